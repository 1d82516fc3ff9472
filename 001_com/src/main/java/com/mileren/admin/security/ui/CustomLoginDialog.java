/*
 * Modal dialog that collects a user details provider class name and a table of login properties,
 * turns them into a CredentialsProvider and logs in through SecurityServicesRepository. Pressing
 * OK copies the table rows into Properties, checks the class name, builds the provider and lets
 * the properties panel validate its rows. It then logs in for all services and, when a ServiceItem
 * was given, also for that service. Only a successful run sets isOkPressed and hides the dialog;
 * Cancel or closing the window hides it with isOkPressed false. Callers read isOKPressed and
 * getLoginProperties after the modal dialog returns.
 */
package com.mileren.admin.security.ui;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.directory.CredentialsProviderHelper;
import com.torvelio.tools.spacebrowser.utils.TableChangedListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.jini.core.lookup.ServiceItem;

/**
 * Acts as its own button listener and as the properties panel's row-count listener, which keeps OK
 * enabled only while the table has rows.
 */
public class CustomLoginDialog extends EscapeDialog
        implements ActionListener, TableChangedListener {

    private JButton _okButton;
    private JButton _cancelButton;
    private Properties _resultLoginProperties;

    private JTextField _userDetailsProviderClassTextField;

    private CustomLoginPropertiesPanel _customLoginPropertiesPanel;

    private Component _parentComponent;

    /**
     * Set only after a successful login from OK, and reset by every cancel path. windowClosed
     * reads it to tell a successful close from a cancel.
     */
    private boolean isOkPressed = false;

    private ServiceItem _serviceItem;

    /**
     * Built by isDataValid from the class name and properties, then passed to both logins in
     * performLogin.
     */
    private CredentialsProvider _credentialsProvider;

    static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    private final int COMPONENT_HEIGHT = 22;

    private static String TITLE = "Custom Login";

    public CustomLoginDialog(JFrame parentFrame) {
        this(parentFrame, null);
    }

    /**
     * With a null serviceItem, OK performs only the repository's global login.
     */
    public CustomLoginDialog(JFrame parentFrame, ServiceItem serviceItem) {
        super(parentFrame, TITLE, true);

        _serviceItem = serviceItem;

        _parentComponent = parentFrame;

        // The panel starts from MainUI's saved login properties. It must exist before init runs,
        // because init adds it and counts its rows.
        _customLoginPropertiesPanel = new CustomLoginPropertiesPanel(this, MainUI.getUserLoginProperties());
        _customLoginPropertiesPanel.addTableChangeListener(this);

        init();
    }

    public CustomLoginDialog(JDialog parentDialog) {
        this(parentDialog, null);
    }

    public CustomLoginDialog(JDialog parentFrame, ServiceItem serviceItem) {
        super(parentFrame, TITLE, true);

        _parentComponent = parentFrame;
        _serviceItem = serviceItem;

        _customLoginPropertiesPanel = new CustomLoginPropertiesPanel(this, MainUI.getUserLoginProperties());
        _customLoginPropertiesPanel.addTableChangeListener(this);

        init();
    }

    /**
     * Holds the properties from the last OK attempt, including a failed one, and is null until OK
     * is first pressed.
     */
    public Properties getLoginProperties() {
        return _resultLoginProperties;
    }

    private void init() {
        // Created first because handleOkButtonState below needs _okButton to exist.
        Box buttonsBox = createButtonsBox();

        Container contentPane = this.getContentPane();

        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(Box.createVerticalStrut(5));
        contentPane.add(createTextFieldBox());

        contentPane.add(Box.createVerticalStrut(4));
        contentPane.add(_customLoginPropertiesPanel);

        contentPane.add(Box.createVerticalStrut(7));
        contentPane.add(new JSeparator(SwingConstants.HORIZONTAL));
        contentPane.add(Box.createVerticalStrut(5));

        contentPane.add(buttonsBox);
        contentPane.add(Box.createVerticalStrut(5));

        //enable the OK button only when there are login properties
        handleOkButtonState(_customLoginPropertiesPanel.getLoginProperties().size());

        // Closing the window counts as cancel. windowClosed also fires after a successful OK, so
        // it cancels only when OK was not pressed.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                performCancel();
            }

            public void windowClosed(WindowEvent we) {
                if (!isOkPressed)
                    performCancel();
            }
        });

        this.setSize(550, 350);
        this.setResizable(true);
        this.setLocationRelativeTo(_parentComponent);
    }

    private Box createTextFieldBox() {
        Box hBox = new Box(BoxLayout.X_AXIS);
        JLabel label = new JLabel("User details provider class:");
        _userDetailsProviderClassTextField = new JTextField();


        hBox.add(hBox.add(Box.createHorizontalStrut(2)));
        hBox.add(label);
        hBox.add(hBox.add(Box.createHorizontalStrut(2)));
        hBox.add(_userDetailsProviderClassTextField);
        hBox.add(Box.createHorizontalGlue());

        // Prefilled with the provider class name held by MainUI.
        _userDetailsProviderClassTextField.setText(MainUI.getUserDetailsProviderClass());

        return hBox;
    }

    /**
     * Zero rows disables OK and any positive count enables it; deleting the last row, for example,
     * disables it.
     */
    private void handleOkButtonState(int numOfIndexes) {
        _okButton.setEnabled(numOfIndexes > 0 ? true : false);
    }

    private Box createButtonsBox() {
        _okButton = new JButton("OK");
        _cancelButton = new JButton("Cancel");

        Dimension buttonSize = new Dimension(75, COMPONENT_HEIGHT);
        _okButton.setPreferredSize(buttonSize);
        _okButton.setMinimumSize(buttonSize);

        _cancelButton.setPreferredSize(buttonSize);
        _cancelButton.setMinimumSize(buttonSize);

        _okButton.addActionListener(this);
        _cancelButton.addActionListener(this);

        Box hBox = new Box(BoxLayout.X_AXIS);

        hBox.add(Box.createHorizontalGlue());
        hBox.add(_okButton);
        hBox.add(Box.createHorizontalStrut(10));
        hBox.add(_cancelButton);

        hBox.add(Box.createHorizontalGlue());

        return hBox;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(_okButton))
            okButtonPressed();
        else if (e.getSource().equals(_cancelButton))
            performCancel();
    }

    /**
     * Hiding a modal dialog returns control to the code that showed it, which then sees
     * isOKPressed as false.
     */
    private void performCancel() {
        isOkPressed = false;
        this.setVisible(false);
    }

    public boolean isOKPressed() {
        return isOkPressed;
    }

    /**
     * If the login fails, the dialog stays visible so the user can correct the input.
     */
    private void okButtonPressed() {
        if (performLogin()) {
            isOkPressed = true;
            this.setVisible(false);
        }
    }

    /**
     * A blank or whitespace-only class name warns first. Next the provider class is instantiated
     * with the properties, and a failure shows the class name and the exception. Only after that
     * does the panel validate its own rows, so the provider field is set even if the panel check
     * then fails.
     */
    private boolean isDataValid(String className, Properties properties) {
        if ((className.trim().length() == 0)) {
            JOptionPane.showMessageDialog(this,
                    "Unable to continue.\n" +
                            "Please provide user details provider class.",
                    "Login",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        } else {
            try {
                _credentialsProvider =
                        CredentialsProviderHelper.fromClassName(className, properties);
            } catch (Exception e) {

                if (LOGGER.isLoggable(Level.SEVERE))
                    LOGGER.log(Level.SEVERE, e.toString(), e);

                JOptionPane.showMessageDialog(this,
                        "<HTML>Failed to initialize <FONT color=\"blue\">" + className +
                                "</FONT> class due to<BR><FONT color=\"red\">" + e.toString() +
                                "</FONT></HTML>",
                        "Login",
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        return _customLoginPropertiesPanel.isDataValid();
    }

    private boolean performLogin() {

        java.util.List<CustomLoginPropertiesPanel.LoginPropertyWrapper> loginProperties
                = _customLoginPropertiesPanel.getLoginProperties();

        // Rebuilt on each attempt. With duplicate keys the later row wins, so rows a=1 then a=2
        // give a=2.
        _resultLoginProperties = new Properties();

        for (CustomLoginPropertiesPanel.LoginPropertyWrapper loginPropertyWrapper : loginProperties) {
            String propertyKey = loginPropertyWrapper.getPropertyKey();
            String propertyValue = loginPropertyWrapper.getPropertyValue();

            _resultLoginProperties.setProperty(propertyKey, propertyValue);
        }

        if (!isDataValid(_userDetailsProviderClassTextField.getText(), _resultLoginProperties))
            return false;

        try {
            // A failed login here shows a warning and returns false, so the dialog stays open.
            SecurityServicesRepository.getInstance().login(_credentialsProvider);
        } catch (Exception e) {

            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);

            JOptionPane.showMessageDialog(this,
                    "<HTML>Failed to login due to <FONT color=\"red\">" + e.toString() +
                            "</FONT></HTML>",
                    "Login",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // The boolean from the per-service login is not checked here, so its failure, already
        // logged by the repository, does not keep the dialog open.
        if (_serviceItem != null)
            SecurityServicesRepository.getInstance().login(_serviceItem, _credentialsProvider);

        return true;
    }

    /**
     * Called by the properties panel whenever its row count changes.
     */
    public void rowsNumChanged(int rowsCount) {
        handleOkButtonState(rowsCount);
    }
}
