package com.mileren.admin.ui.security;

import com.mileren.admin.ui.security.utils.PropertiesFileFilter;
import com.mileren.security.AccessDeniedException;
import com.mileren.security.AuthenticationException;
import com.mileren.security.SecurityFactory;
import com.mileren.security.directory.DirectoryAccessDeniedException;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.RoleManager;
import com.mileren.security.directory.User;
import com.mileren.security.directory.UserManager;
import com.torvelio.kernel.Environment;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * This panel is used to login as an administrator and has the components to manage
 * users, roles and communication with such.<p>
 * The various components are located the login dialog at {@link SecurityManagementLoginDialog}<p>
 *
 */
public class AdminLoginPanel extends Box implements ActionListener{

	private JTextField _securityPropertiesFileTextField;
	private JTextField _adminUsernameTextField;
	private JPasswordField _adminPasswordTextField;
	private JButton _browseButton;
    private JButton _submitButton;
    private JFileChooser _fileChooser;
	private final SecurityManagementLoginDialog _parentDialog;
    private JLabel _infoLabel;
    private JRadioButton _defaultSecurityRB;
	private JRadioButton _customDecurityRB;
	private static final Dimension _labelSize = new Dimension(180,21);
	private static final Dimension _maxLabelSize = new Dimension(470,21);
	private static final Dimension _textFieldSize = new Dimension(280,23);
    private static final Dimension _maxTextFieldSize = new Dimension(750,23);
    private static final Dimension _minTextFieldSize = new Dimension(20,23);
    private static final String DISPLAY_INFO = "ViewInfo";
    private static final String HIDE_INFO = "HideInfo";
    private PropertiesFileFilter _propertiesFileFilter;
	private UserManager _userManager;
	private RoleManager _roleManager;
	private DirectoryManager _directoryManager;
    final static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    //left indentation (in pixels) of the rows in this panel
    private static final int LEFT_ALLIGN = 3;
    private JLabel _securityFileLabel;
	private ManageSecurityFrame _manageSecurityFrame;
    private CardLayout _infoCardLayout;
    private JPanel _infoPanel;


	/**
	 * Constructs an AdminLoginPanel
	 * @param parentDialog the parent dialog

	 */
	public AdminLoginPanel(SecurityManagementLoginDialog parentDialog) {
		// Box is created with a vertical axis, so rows added in init() stack top to bottom in the
		// order they are added.
		super(BoxLayout.Y_AXIS);
		_parentDialog = parentDialog;
		// init() must run before anything else touches the fields, since clear(), isAllDataValid()
		// and the listeners all assume the components exist.
		init();
		setBorder(BorderFactory.createTitledBorder(""));
	}

	/**
	 * creates components and inits them
	 */
	private void init() {
		_browseButton = new JButton("Browse...");
		_browseButton.addActionListener(this);
		_submitButton = new JButton("Submit");
		_submitButton.addActionListener(this);
		Dimension buttonSize = new Dimension(80,23);
		_browseButton.setPreferredSize(buttonSize);
		_submitButton.setPreferredSize(buttonSize);

		_securityFileLabel = createLabel("Security Properties File:",new Dimension(153,21),_maxLabelSize);
		_securityPropertiesFileTextField = createTextField();
        Box securityFileBox = new Box(BoxLayout.X_AXIS);
		securityFileBox.add(Box.createHorizontalStrut(25));
		securityFileBox.add(_securityFileLabel);
		securityFileBox.add(_securityPropertiesFileTextField);
		securityFileBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		securityFileBox.add(_browseButton);
        securityFileBox.add(Box.createHorizontalGlue());

		//Admin username
		JLabel adminUsernameLabel = createLabel("Administrator Username:");
		_adminUsernameTextField = createTextField();
		Box adminUsernameBox = new Box(BoxLayout.X_AXIS);
		adminUsernameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		adminUsernameBox.add(adminUsernameLabel);
		adminUsernameBox.add(_adminUsernameTextField);
		adminUsernameBox.add(Box.createHorizontalGlue());

		//Admin password
		JLabel adminPasswordLabel = createLabel("Administrator Password:");
		_adminPasswordTextField = createPasswordField();
        // One listener is shared by both login fields, so Enter in either field submits the same
        // way the Submit button does.
        CustomKeyListener cutsomKeyListener = new CustomKeyListener();
        _adminUsernameTextField.addKeyListener(cutsomKeyListener);
        _adminPasswordTextField.addKeyListener(cutsomKeyListener);
		Box adminPasswordBox = new Box(BoxLayout.X_AXIS);
		adminPasswordBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		adminPasswordBox.add(adminPasswordLabel);
		adminPasswordBox.add(_adminPasswordTextField);
		adminPasswordBox.add(Box.createHorizontalGlue());

		JLabel defaultLoginPropsLabel = createLabel("[Default: admin/admin]");
		Box defaultLoginDetailsBox = new Box(BoxLayout.X_AXIS);
		defaultLoginDetailsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		defaultLoginDetailsBox.add(defaultLoginPropsLabel);
		defaultLoginDetailsBox.add(Box.createHorizontalGlue());

		//apply button
        Box applyButtonBox = new Box(BoxLayout.X_AXIS);
        applyButtonBox.add(Box.createHorizontalGlue());
        applyButtonBox.add(_submitButton);
	    applyButtonBox.add(Box.createHorizontalGlue());

        _infoLabel = new JLabel(IconsRepository.getInstance().getIcon(100));
        _infoLabel.setForeground(Color.RED);
        // deriveFont(20) passes an int, so it resolves to deriveFont(int style) and not to a size
        // change. The label ends up with the style set by the second call, bold, at its original
        // size.
        _infoLabel.setFont(_infoLabel.getFont().deriveFont(20).deriveFont(Font.BOLD));

        _defaultSecurityRB = new JRadioButton("Use default configuration",true);
		_customDecurityRB = new JRadioButton("Use the following security file:");
        // The default radio button starts selected, so the file row starts disabled to match. This
        // call needs _securityFileLabel, _browseButton and the text field to exist already, which
        // is why it comes after they are built.
        setConfigurationFileComponentEnabled(false);
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(_defaultSecurityRB);
		buttonGroup.add(_customDecurityRB);
		_defaultSecurityRB.addActionListener(this);
		_customDecurityRB.addActionListener(this);

		Box defaultSecurityRbBox = new Box(BoxLayout.X_AXIS);
		defaultSecurityRbBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		defaultSecurityRbBox.add(_defaultSecurityRB);
        defaultSecurityRbBox.add(Box.createHorizontalGlue());

		Box customSecurityRbBox = new Box(BoxLayout.X_AXIS);
		customSecurityRbBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		customSecurityRbBox.add(_customDecurityRB);
        customSecurityRbBox.add(Box.createHorizontalGlue());

        Box infoBox = new Box(BoxLayout.X_AXIS);
        infoBox.add(_infoLabel);
        infoBox.add(Box.createHorizontalGlue());

        // The info area is a card layout that switches between a message card and an empty card.
        // This lets the message appear and disappear while the panel keeps its fixed 700x20 size,
        // so the rows above do not shift.
        _infoCardLayout = new CardLayout();
        _infoPanel = new JPanel(_infoCardLayout);
        _infoPanel.add(infoBox,DISPLAY_INFO);
        _infoPanel.add(new Box(BoxLayout.X_AXIS),HIDE_INFO);
        _infoPanel.setPreferredSize(new Dimension(700, 20));
        _infoPanel.setMaximumSize(new Dimension(700, 20));

		//add components to layout
        Box securityConfigFileBox = new Box(BoxLayout.Y_AXIS);
        securityConfigFileBox.setBorder(BorderFactory.createTitledBorder("Security Configuration File"));
        securityConfigFileBox.add(defaultSecurityRbBox);
        securityConfigFileBox.add(Box.createVerticalStrut(6));
        securityConfigFileBox.add(customSecurityRbBox);
        securityConfigFileBox.add(Box.createVerticalStrut(6));
        securityConfigFileBox.add(securityFileBox);
        securityConfigFileBox.add(Box.createVerticalStrut(6));

		add(Box.createVerticalStrut(7));
		add(securityConfigFileBox);
		add(Box.createVerticalStrut(7));
		add(adminUsernameBox);
        add(Box.createVerticalStrut(7));
		add(adminPasswordBox);
		add(Box.createVerticalStrut(5));
		add(defaultLoginDetailsBox);
		add(Box.createVerticalStrut(4));
        add(new JSeparator());
		add(Box.createVerticalStrut(1));
		add(applyButtonBox);
		add(_infoPanel);
        // The panel starts on the empty card, so no message shows until validation or login fails.
        _infoCardLayout.show(_infoPanel,HIDE_INFO);
	}

	/**
	 * resets the various components and reloads the default configuration
	 */
	public void clear() {
		_defaultSecurityRB.setSelected(true);
		_adminUsernameTextField.setText("");
		_adminPasswordTextField.setText("");
		_securityPropertiesFileTextField.setText("");
        // The radio selection, the enabled state of the file row, and the value returned by
        // getSecurityPropertiesFilePath() must stay in step. The setter here keeps the file row
        // disabled to match the default selection.
        setConfigurationFileComponentEnabled(false);
	}

	/**
	 * Creates a text field and returns it.<br>
	 * The text field gets its dimensions from: <br>
	 * {@link #_textFieldSize _textFieldSize},
	 * {@link #_maxTextFieldSize _maxTextFieldSize},
	 * {@link #_minTextFieldSize _minTextFieldSize}.
	 *
	 * @return the text field
	 */
	private JTextField createTextField() {
		JTextField textField = new JTextField();
		textField.setPreferredSize(_textFieldSize);
		textField.setMaximumSize(_maxTextFieldSize);
		textField.setMinimumSize(_minTextFieldSize);
		return textField;
	}

	/**
	 * Creates a password field and returns it.<br>
	 * The text field gets its dimensions from: <br>
	 * {@link #_textFieldSize _textFieldSize},
	 * {@link #_maxTextFieldSize _maxTextFieldSize},
	 * {@link #_minTextFieldSize _minTextFieldSize}.
	 *
	 * @return  the password field
	 */
	private JPasswordField createPasswordField() {
		JPasswordField passwordField = new JPasswordField();
		passwordField.setPreferredSize(_textFieldSize);
		passwordField.setMaximumSize(_maxTextFieldSize);
		passwordField.setMinimumSize(_minTextFieldSize);
		return passwordField;
	}

	/**
	 * Creates a label, modifies its size to {@link #_labelSize _labelSize},
	 * assigns {@link #_labelSize _labelSize} to minimum size and
	 * assigns {@link #_maxLabelSize _maxLabelSize} to maximum size and returns it.
	 *
	 * @param text  the text to be displayed in the label
	 * @return the label
	 */
	private JLabel createLabel(String text) {
		return createLabel(text,_labelSize,_maxLabelSize);
	}
	/**
	 * Creates a label, modifies its size to <code>labelSize</code>,
	 * assigns <code>labelSize</code> to minimum size and
	 * assigns <code>maxLabelSize</code> to maximum size and returns it.
	 *
	 * @param text  the text to be displayed in the label
	 * @param labelSize  the size of th label
	 * @param maxLabelSize  the maximum size of the label
	 * @return the label
	 */
	private JLabel createLabel(String text, Dimension labelSize, Dimension maxLabelSize) {
		JLabel label = new JLabel(text);
		label.setPreferredSize(labelSize);
		label.setMinimumSize(labelSize);
		label.setMaximumSize(maxLabelSize);
		return label;
	}

	/**
	 * Opens the browse dialog to select a properties file.
	 * If a file is chosen, its path is set into the security file text field.
	 */
	private void openBrowseDialog() {

		// The chooser is created lazily and kept, so later browse dialogs reopen in the folder the
		// user last visited rather than the config folder.
		if ( _fileChooser == null) {
			_fileChooser = new JFileChooser( Environment.getHomeDirectory() + File.separatorChar + "config");
			_fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
			_propertiesFileFilter = new PropertiesFileFilter("Properties File( *.properties )");
			_fileChooser.setFileFilter(_propertiesFileFilter);
		}

		int returnState = _fileChooser.showOpenDialog(_parentDialog);
		if ( returnState == JFileChooser.APPROVE_OPTION) {
			File selectedFile = _fileChooser.getSelectedFile();
			_securityPropertiesFileTextField.setText(selectedFile.getPath());
		}
	}

	/**
	 * Checks whether the provided data is valid.<p>
	 * <ul>
	 * <li>In case the custom configuration was chosen - the security file must be provided,
	 * must exist and must be a .properties file</li>
	 * <li>Administrator username must be provided</li>
	 * </ul>
	 *
	 * @return true if data is valid, else false
	 */
	public boolean isAllDataValid() {
        // Checks run in a fixed order and only the first failure is shown. For example, a custom
        // file that does not exist is reported before an empty username is. On failure the message
        // card is shown, and a later success does not hide it again.
        boolean isValid = false;
		String securityFilePath = getSecurityPropertiesFilePath();
		String adminUserName = getAdminUserName();

		if (_customDecurityRB.isSelected() &&
			JSpaceUtilities.isEmpty(securityFilePath,true) && JSpaceUtilities.isEmpty(adminUserName,true)) {
            _infoLabel.setText("Both security file and administrator username must be provided");
            setInfoVisible(true);
		}
		else if (_customDecurityRB.isSelected() && JSpaceUtilities.isEmpty(securityFilePath,true)) {
            _infoLabel.setText("Security file must be provided");
            setInfoVisible(true);
        }
        else if (_customDecurityRB.isSelected() && !new File(securityFilePath).exists()) {
            _infoLabel.setText("The security file you provided does not exist");
            setInfoVisible(true);
        }
        else if (_customDecurityRB.isSelected() && !securityFilePath.toLowerCase().endsWith(".properties")) {
            _infoLabel.setText("The security file you provided is not a .properties file");
            setInfoVisible(true);
        }
        else if (JSpaceUtilities.isEmpty(adminUserName,true)) {
            _infoLabel.setText("Administrator username must be provided");
            setInfoVisible(true);
        }
        else {
            isValid = true;
		}
		return isValid;
	}

	/**
	 * Returns the selected security properties file path.<br>
	 * The method returns null in case default security configuration was selected.
	 *
	 * @return  selected security properties file path
	 * @see #isAllDataValid()
	 */
	public String getSecurityPropertiesFilePath() {
		//a custom security file was selected
		if (_customDecurityRB.isSelected())
			return _securityPropertiesFileTextField.getText();
		//default configuration is used
		else
			return null;
	}

	/**
	 * Returns the provided administrator username
	 *
	 * @return provided administrator username
	 * @see #isAllDataValid()
	 */
	public String getAdminUserName() {
		return _adminUsernameTextField.getText();
	}

	/**
	 * Returns the provided administrator password
	 *
	 * @return  provided administrator password
	 * @see #isAllDataValid()
	 */
	public String getAdminPassword() {
	    // getPassword() returns a char array, and it is turned into a String here because User
	    // takes strings.
	    return String.valueOf(_adminPasswordTextField.getPassword());
	}

	/**
	 * Receives action events from the AdminLoginPanel components and calls the 
	 * supplied operation
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source.equals(_defaultSecurityRB)) {
			setConfigurationFileComponentEnabled(false);
		}
		else if (source.equals(_customDecurityRB)) {
			setConfigurationFileComponentEnabled(true);
		}
		else if (source.equals(_browseButton)) {
			openBrowseDialog();
		}
        else if (source.equals(_submitButton)) {
			applySecurityConfiguration();
		}
	}
	
	/**
	 * Activate the security configuration in order to proceed to the manage security UI
	 */
	private void applySecurityConfiguration() {
		// The finally block puts the default cursor back even when login throws an unchecked
		// exception. Validation failures return normally and reset it the same way.
		try {
			_parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (isAllDataValid()) {	        	
				performLogin();
			}
		}
		finally {
			_parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Execute the login procedure and get an initialized User Manager to handle the user management
	 */    
	private void performLogin() {
		String path = getSecurityPropertiesFilePath();
		try {    		
			// A null path means default configuration: an empty Properties object is handed to the
			// factory and no file is loaded.
			Properties securityProperties =
				path == null ? new Properties() : SecurityFactory.loadSecurityProperties(path);
			
			com.mileren.security.SecurityManager create = SecurityFactory.createSecurityManager(securityProperties);
			String username = getAdminUserName();
			String password = getAdminPassword();
			// This flag starts true and is cleared by each of the three handled failures. Only
			// when it stays true is the management frame opened and this dialog hidden.
			boolean isDirectoryManagerInitialized = true;
			User loginUser = new User(username, password);
			try {				
				_directoryManager = create.createDirectoryManager(loginUser);
				_userManager = _directoryManager.getUserManager();
				_roleManager = _directoryManager.getRoleManager();
			}
			catch(DirectoryAccessDeniedException e) {    			
                isDirectoryManagerInitialized = false;
                _infoLabel.setText("Access denied - Restricted to external tool");
                setInfoVisible(true);

				if (LOGGER.isLoggable(Level.WARNING)) {
					LOGGER.log(Level.WARNING, e.toString(), e);
				}
			}
    		catch(AccessDeniedException ade) {
    			isDirectoryManagerInitialized = false;
                _infoLabel.setText("Access denied - Insufficient privileges to manage security directory");
                setInfoVisible(true);

    			if (LOGGER.isLoggable(Level.WARNING)) {
					LOGGER.log(Level.WARNING, ade.toString(), ade);
				}
    		}
			catch (AuthenticationException ae) {
				isDirectoryManagerInitialized = false;
                _infoLabel.setText("Authentication failure");
                setInfoVisible(true);

				if (LOGGER.isLoggable(Level.WARNING)) {
					LOGGER.log(Level.WARNING, ae.toString(), ae);
				}
			}
			// On success the login dialog is only hidden, not disposed. The directory manager
			// stays open until closeServices() is called.
			if (isDirectoryManagerInitialized)
			{
				_parentDialog.setVisible(false);
				JFrame parentFrame = _parentDialog.getParentFrame();
				_manageSecurityFrame = new ManageSecurityFrame(parentFrame,_directoryManager, _userManager, _roleManager);
                // The frame reference is cleared on both closing and closed events, so
                // getManageSecurityFrame() returns null once the user closes the frame.
                _manageSecurityFrame.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent windowEvent) {
                        _manageSecurityFrame = null;
                    }

                    public void windowClosed(WindowEvent e) {
                        _manageSecurityFrame = null;
                    }
                });
				_manageSecurityFrame.setLocationRelativeTo(parentFrame);
				_manageSecurityFrame.setVisible(true);
			}			
    	} catch(Exception e) {    		
    		if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.log(Level.SEVERE, e.toString(), e);
			}
            setInfoVisible(true);
            _infoLabel.setText("Failed to login with the provided credentials. User and Role management are not available");
    	}
    }
	    
	public ManageSecurityFrame getManageSecurityFrame() {
		return _manageSecurityFrame;
	}

    /**
     * Show or hide the message card. The text is set separately by the callers.
     */
    public void setInfoVisible(boolean visible) {
        if (visible)
            _infoCardLayout.show(_infoPanel,DISPLAY_INFO);
        else
            _infoCardLayout.show(_infoPanel,HIDE_INFO);
    }

    /**
	 * Enables/Disables the custom security configuration components<br>
	 * The components involve: <br>
	 * {@link #_securityPropertiesFileTextField _securityPropertiesFileTextField},
	 * {@link #_securityFileLabel _securityFileLabel},
	 * {@link #_browseButton _browseButton}.
	 * 
	 * @param enabled
	 */
	private void setConfigurationFileComponentEnabled(boolean enabled) {
		_securityPropertiesFileTextField.setEnabled(enabled);
		_browseButton.setEnabled(enabled);
		_securityFileLabel.setEnabled(enabled);
	}  
	
	/**
	 * This releases the directory manager held from the last successful login. It does nothing if
	 * login never succeeded.
	 */
	public void closeServices() {    	
    	if (_directoryManager != null)
    		_directoryManager.close();
	}

	/**
	 * Key listener used receive key-pressations for the login fields.<br>
	 *
	 */
	public class CustomKeyListener extends KeyAdapter {
	          /**
	           * keyPressed fires on auto-repeat, so holding Enter can run the submit path more
	           * than once.
	           */
	          public void keyPressed(KeyEvent e) {
                  if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                      applySecurityConfiguration();
                  }
	          }
     }
}
