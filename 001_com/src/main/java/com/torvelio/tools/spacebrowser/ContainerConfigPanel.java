/*
 * Shows one container's configuration in a three-tab Swing panel (General, Directory Services,
 * JMS) with a save-as button underneath. updateConfig fills every field from the ContainerConfig
 * that Repository.addContainerToMap returns for an admin and enables saving, while cleanup resets
 * the fields to defaults and disables saving. The panel is its own listener: checkbox events
 * switch the enabled or editable state of the fields that depend on them. The save button opens a
 * file chooser that is built on first use, looks up the container for the node selected in the
 * SpaceBrowser, writes the field values onto its repository config through getConfig and passes
 * the result to ContainerConfigFactory.performSaveAs. The constructor runs init and then cleanup,
 * so a new panel starts empty with saving disabled.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.ContainerConfigFactory;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.kernel.Environment;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * the ContainerConfigPanel is a part of the SpaceBrowser class. responsible of displaying a container
 * configuration panel.
 */
public class ContainerConfigPanel extends JPanel
    implements ActionListener
 {
	/** labels resource file identifier */
	private static final String DIALOG_CONTAINERCONFIG_LABEL   = "dialog.containerconfig.labels";
	/** labels resource file tooltip */
	private static final String DIALOG_CONTAINERCONFIG_TOOLTIP = "dialog.containerconfig.tooltip";
	/** labels resource button */
	private static final String DIALOG_CONTAINERCONFIG_BUTTON  = "dialog.containerconfig.button";
	
	/**
	 * Resource string arrays loaded in init; the code reads labels at indices 1 to 9, the button
	 * at index 1 and tooltips at 0 to 7, so a shorter array throws an index exception, which the
	 * constructor catches and prints.
	 */
	String []resLabel;
    String []resButton;
	String []resTooltip;
    /**
     * Each tab holds a BorderLayout wrapper with the real grid panel at NORTH, so the rows stay at
     * the top of the tab instead of stretching to fill it.
     */
    JTabbedPane tabPanContainer = new JTabbedPane();
    private JPanel generalPropsPanel = new JPanel(new BorderLayout());
    private JPanel directoryServicesPanel = new JPanel(new BorderLayout());
    private JPanel jmsServicesPanel = new JPanel(new BorderLayout());
	JPanel panControlButtons = new JPanel();
	JPanel panDirServices = new JPanel();
	JPanel panGeneral = new JPanel();
	/**
	 * The JNDI and lookup option groups are switched as a whole through
	 * JSpaceUIUtils.setAWTComponentsStatus when their checkbox changes or a config is loaded.
	 */
	JPanel panJndiOptions = new JPanel();
	JPanel panLookupOptions = new JPanel();
    JPanel panJms = new JPanel();
    JCheckBox jndiCheckBox = new JCheckBox();
	JCheckBox lusCheckBox = new JCheckBox();
	/**
	 * Counts as on only when it is both enabled and selected, both in getConfig and in the lookup
	 * checkbox handler; cleanup turns it off and disables it.
	 */
	JCheckBox unicastCheckBox = new JCheckBox();
	private final JTextField unicastHostTextField = new JTextField();
	private final JTextField jndiUrlTextField = new JTextField();
	private final JTextField groupTextField = new JTextField();
	private final JTextField licenseTextField = new JTextField();
	private final JTextField homeDirTextField = new JTextField();
	private final JTextField containerNameTxtField = new JTextField();
	private final JTextField hostNameTxtField = new JTextField();
	JLabel unicastLabel = new JLabel();
	JLabel groupLabel = new JLabel();
	JLabel jndiUrlLabel = new JLabel();
	JLabel licenseLabel = new JLabel();
	JLabel homeDirLabel = new JLabel();
	ButtonGroup rbuttonGroup = new ButtonGroup();
	private final JButton saveAsButton = new JButton();
    JCheckBox chboxJmsExtJndiEnabled = new JCheckBox();
    JCheckBox chboxJmsEnabled = new JCheckBox();
    JCheckBox chboxJmsIntJndiEnabled = new JCheckBox();

    /**
     * Used only by invokeSaveAs to get the selected tree node, whose toString is the key for the
     * repository lookup.
     */
    private final SpaceBrowser m_spaceBrowser;
	/**
	 * Owner of the save dialog, and the frame that shows a wait cursor while the chooser is being
	 * built.
	 */
	private final JFrame _parentFrame;
    
	static final int JNDI_MODE=1;
	static final int LUS_MODE=2;
	static final int JNDI_MODE_AND_LUS_MODE=3;
	
	/**
	 * Created on the first save-as and reused afterwards, so later dialogs open where the previous
	 * one left off.
	 */
	private JFileChooser fileChooser;
	
	/**
	 * The filter description shows this pattern; with the "*" removed it is the suffix added to
	 * the chosen path, e.g. "/schemas/prod" becomes "/schemas/prod-container-schema.xml".
	 */
	private static final String CONTAINER_SCHEMA_POSTFIX_FILE_NAME = "*-container-schema.xml";  
	
	/**
	 * Ctor.
	 * @param parentFrame - parent frame for modality
	 * @param spaceBrowser - the main panel
	 */
    public ContainerConfigPanel(JFrame parentFrame, SpaceBrowser spaceBrowser) {
		m_spaceBrowser =spaceBrowser;
		_parentFrame = parentFrame;
		// init must finish before cleanup because cleanup works on the components init sets up; an
		// Exception from either is printed and swallowed, so the panel may be only partly built.
		try {
			init();
			cleanup();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
    }
	
    /**
      * Button peformed.
      * initiates save as and updates the enabled state of dependent components.
      * @param e - action event
      */
	@Override
	public void actionPerformed(ActionEvent e) {
		// One listener serves the save button and four checkboxes, so the source is matched by
		// identity.
		Object source = e.getSource();
		if (source == saveAsButton) {
			invokeSaveAs();
		}else if (source ==  chboxJmsEnabled) {
			    // The two JNDI options under JMS can be used only while JMS itself is selected.
			    chboxJmsExtJndiEnabled.setEnabled(chboxJmsEnabled.isSelected());
			    chboxJmsIntJndiEnabled.setEnabled(chboxJmsEnabled.isSelected());
		} else if (source ==  jndiCheckBox) {
			    // Enabling the option group does not make the URL field editable, so its editable
			    // state is set on its own.
			    JSpaceUIUtils.setAWTComponentsStatus(panJndiOptions, jndiCheckBox.isSelected());
				jndiUrlTextField.setEditable(jndiCheckBox.isSelected());
		} else if (source ==  lusCheckBox) {
			JSpaceUIUtils.setAWTComponentsStatus(panLookupOptions, lusCheckBox.isSelected());
			// The unicast host field becomes editable only if the unicast box is both enabled and
			// selected, the same test getConfig applies.
			unicastHostTextField.setEditable(unicastCheckBox.isEnabled() && unicastCheckBox.isSelected());
		} else if (source ==  unicastCheckBox) {
		    	unicastHostTextField.setEditable(unicastCheckBox.isSelected());
		}

    }

    /**
     * Initialise sub items.
     * called on construction
     */
    public void init() throws Exception {        	
    	// Loaded first because all the texts and tooltips below read from these arrays.
    	resLabel=JSpaceUIUtils.getResources(DIALOG_CONTAINERCONFIG_LABEL);
    	resButton= JSpaceUIUtils.getResources(DIALOG_CONTAINERCONFIG_BUTTON);
    	resTooltip=JSpaceUIUtils.getResources(DIALOG_CONTAINERCONFIG_TOOLTIP);
    	saveAsButton.setText(resButton[1]);
		// Stays disabled until updateConfig has loaded a container.
		saveAsButton.setEnabled(false);
		panControlButtons.setLayout(new GridBagLayout());
		homeDirLabel.setText(resLabel[1]);
		licenseLabel.setText(resLabel[2]);
		groupLabel.setText(resLabel[7]);
		unicastLabel.setText(resLabel[9]);
        // Name, host, home dir and groups are read-only here, but getConfig still copies home dir,
        // host and a non-blank group back into the config.
        homeDirTextField.setEditable(false);
        containerNameTxtField.setEditable(false);
        hostNameTxtField.setEditable(false);
		groupTextField.setEditable(false);
		homeDirTextField.setToolTipText(resTooltip[0]);
		licenseTextField.setToolTipText(resTooltip[1]);
		jndiCheckBox.setToolTipText(resTooltip[2]);
		jndiUrlTextField.setToolTipText(resTooltip[3]);
		lusCheckBox.setToolTipText(resTooltip[4]);
		groupTextField.setToolTipText(resTooltip[5]);
		unicastCheckBox.setToolTipText(resTooltip[6]);
		unicastHostTextField.setToolTipText(resTooltip[7]);
		jndiUrlLabel.setText(resLabel[5]);
		jndiCheckBox.setText(resLabel[4]);
		lusCheckBox.setText(resLabel[6]);
		unicastCheckBox.setText(resLabel[8]);
		panGeneral.setLayout(new GridBagLayout());
		panDirServices.setLayout(new GridBagLayout());
		panLookupOptions.setLayout(new GridBagLayout());
		panJndiOptions.setLayout(new BorderLayout());
        panJms.setLayout(new GridBagLayout());
        
		// The JNDI and lookup titles are literal text; the directory services title comes from
		// resLabel[3].
		panJndiOptions.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)),"JNDI Options")
		     , BorderFactory.createEmptyBorder(2,2,2,2)));
		panLookupOptions.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)),"Lookup Service Options")
		     , BorderFactory.createEmptyBorder(2,2,2,2)));
		panDirServices.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)),resLabel[3])
		     , BorderFactory.createEmptyBorder(2,2,2,2)));
		unicastCheckBox.setBorder(BorderFactory.createEmptyBorder(4,0,4,0));
		jndiUrlLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));

		// General grid: column 0 holds labels with no weight, column 1 holds fields with weightx 1
		// that fill horizontally; rows 0 to 3 are name, host, home dir and license.
		panGeneral.add(new JLabel("Container name: "), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panGeneral.add(containerNameTxtField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));

		panGeneral.add(new JLabel("Host name: "), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panGeneral.add(hostNameTxtField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));


		panGeneral.add(homeDirLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panGeneral.add(licenseLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panGeneral.add(homeDirTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));
		panGeneral.add(licenseTextField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));
		panJndiOptions.add(jndiUrlLabel, BorderLayout.WEST);
		panJndiOptions.add(jndiUrlTextField, BorderLayout.CENTER);
		
		// Lookup grid rows: groups with its field, the unicast checkbox alone, then the unicast
		// host with its field.
		panLookupOptions.add(groupLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panLookupOptions.add(unicastCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		panLookupOptions.add(unicastLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panLookupOptions.add(groupTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panLookupOptions.add(unicastHostTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		// A single column alternating each service checkbox with its option group; the extra top
		// inset separates the lookup block from the JNDI block.
		panDirServices.add(jndiCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		panDirServices.add(panJndiOptions, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
							, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panDirServices.add(lusCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 5, 0), 0, 0));
		panDirServices.add(panLookupOptions, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
							,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        chboxJmsEnabled.setText("JMS Enabled");
        chboxJmsIntJndiEnabled.setText("Internal JNDI Enabled");
        chboxJmsExtJndiEnabled.setText("External JNDI Enabled");
		
        panJms.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)),"JMS")
			     , BorderFactory.createEmptyBorder(2,2,2,2)));
        panJms.setLayout(new GridBagLayout());
        panJms.add(chboxJmsEnabled, new GridBagConstraints(0,0, 1,1, 0.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0));
        panJms.add(chboxJmsIntJndiEnabled, new GridBagConstraints(0,1, 1,1, 0.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0));
        // Giving only the last row horizontal weight takes up the spare width, so the three boxes
        // stay aligned at the left.
        panJms.add(chboxJmsExtJndiEnabled, new GridBagConstraints(0,2, 1,1, 1.0, 0.0
                                                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0));
        // The JMS listener is added here; the other listeners are added at the end of init.
        chboxJmsEnabled.addActionListener(this);

        generalPropsPanel.add(panGeneral,BorderLayout.NORTH);
        directoryServicesPanel.add(panDirServices,BorderLayout.NORTH);
        jmsServicesPanel.add(panJms,BorderLayout.NORTH);
        tabPanContainer.add(generalPropsPanel, "General");
        tabPanContainer.add(directoryServicesPanel,"Directory Services");
        tabPanContainer.add(jmsServicesPanel,"JMS");
        panControlButtons.add(saveAsButton);
		// Buttons along the bottom, tabs filling the rest of the panel.
		setLayout(new BorderLayout());
		add(panControlButtons,BorderLayout.SOUTH);
		add(tabPanContainer,BorderLayout.CENTER);
		// Defaults: both directory services selected with an editable JNDI URL, and the unicast
		// host read-only.
		jndiCheckBox.setSelected(true);
		lusCheckBox.setSelected(true);
		unicastHostTextField.setEditable(false);
		jndiUrlTextField.setEditable(jndiCheckBox.isSelected());
		unicastCheckBox.setRequestFocusEnabled(false);
		lusCheckBox.setRequestFocusEnabled(false);
		jndiCheckBox.setRequestFocusEnabled(false);
        // Calling setSelected from code does not fire ActionEvents, so updateConfig and cleanup
        // set the dependent enabled and editable states themselves instead of relying on these
        // handlers.
        saveAsButton.addActionListener(this);
        jndiCheckBox.addActionListener(this);
		lusCheckBox.addActionListener(this);
		unicastCheckBox.addActionListener(this);
    }

    /**
     * Gets the properties of the container.
     * @param containerNodeName container name
     * @return the container config
     */
    private ContainerConfig getConfig(String containerNodeName) {
		// Returns null if the repository has no entry for the name; otherwise the panel's values
		// are written onto the returned object.
		ContainerConfig config = Repository.getContainerConfig(containerNodeName);
		if (config == null)
			return null;

		// Home dir and host are copied even when empty. The JNDI URL, groups, license and unicast
		// URL are copied only when not blank, so a field cleared to "  " keeps the config's
		// earlier value.
		config.homeDir = (homeDirTextField.getText());
		config.containerHostName = (hostNameTxtField.getText());
		if (jndiUrlTextField.getText().trim().length()!=0)
			config.jndiUrl =(jndiUrlTextField.getText());
		if (groupTextField.getText().trim().length()!=0)
			config.lookupGroups = groupTextField.getText();
        if (licenseTextField.getText().trim().length()!=0)
			config.license = licenseTextField.getText();
		config.setJndiEnabled(jndiCheckBox.isSelected());
		config.setJiniLusEnabled(lusCheckBox.isSelected());
		// Unicast is stored as on only if the box is enabled and selected; a disabled but selected
		// box stores false.
		if (unicastCheckBox.isEnabled() && unicastCheckBox.isSelected()) {
			config.unicastEnabled = true;
		} else {
			config.unicastEnabled = false;
		} 
		if (unicastHostTextField.getText().trim().length()!=0)
		   config.unicastURL = unicastHostTextField.getText();
        // The JMS flags are copied as they are, whether or not their boxes are enabled.
        config.jmsEnabled = chboxJmsEnabled.isSelected();
		config.jmsInternalJndiEnabled = chboxJmsIntJndiEnabled.isSelected();
		config.jmsExtJndiEnabled = chboxJmsExtJndiEnabled.isSelected();
		return config;
    }

    /**
     * The same instance is compared with the chooser's current filter in invokeSaveAs to decide
     * whether the schema suffix is added.
     */
    private final XMLFileFilter containerSchemaFileFilter = new XMLFileFilter("Schema File( " + CONTAINER_SCHEMA_POSTFIX_FILE_NAME + " )");   
	
    /**
     * Save a container schema XML as given file name.
     */
    private void invokeSaveAs() {
	   // The chooser is built only once; the wait cursor covers its construction and the creation
	   // of the schemas folder, and finally restores the default cursor even if one of them
	   // throws.
	   if (fileChooser == null)
		  try {
			 _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		     fileChooser = new JFileChooser();
		     fileChooser.addChoosableFileFilter(containerSchemaFileFilter);
		     // With the accept-all filter removed, the schema filter is the only choice the dialog
		     // offers.
		     fileChooser.setAcceptAllFileFilterUsed(false);
		     fileChooser.setDialogTitle("Save Container As");
		     fileChooser.setFileFilter(containerSchemaFileFilter);
		     String schemasFolder = Environment.createSchemasFolderIfNotExists();
		     fileChooser.setCurrentDirectory(new File(schemasFolder));
		   } finally {
			  _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));	
		   }
	   // Nothing is saved unless the dialog is approved and getSelectedFile is non-null.
	   if (fileChooser.showSaveDialog(_parentFrame) != JFileChooser.APPROVE_OPTION)
	       return;
	   // The filter and file are read before the node checks; if there is no selected node or it
	   // is stale, nothing is saved.
	   FileFilter selectedFileFilter = fileChooser.getFileFilter();
       File selFile = fileChooser.getSelectedFile();	
	   DefaultMutableTreeNode conNode = m_spaceBrowser.getSelectedTreeNode();
	   if(conNode == null)
	       return;
	   
	   Object nodeObject = conNode.getUserObject();
	   // A node whose user object is a StaleContainerService is skipped without any message.
	   if(nodeObject instanceof StaleContainerService)
		   return;
	   
	   // The node's display text is the key for the repository config that getConfig fills from
	   // the fields.
	   ContainerConfig config = getConfig(conNode.toString());
	   if (selFile != null) {
		   String selFileName = selFile.getName();
		   String selPath = selFile.getPath();
		   if (selectedFileFilter.equals(containerSchemaFileFilter)) {
				// E.g. a selected path "/schemas/prod" becomes
				// "/schemas/prod-container-schema.xml".
				selPath = selPath + CONTAINER_SCHEMA_POSTFIX_FILE_NAME.replace("*", "");
		   }
		   // The file name passed on is the name as chosen, without the suffix, e.g. "prod", while
		   // the path carries the suffix.
		   ContainerConfigFactory.performSaveAs(selFileName, selPath, config);
	   }
   }

    /**
     * Update the container properties.
     * @param admin admin of the container
     */
    public void updateConfig(IJSpaceContainerAdmin admin) {
        // A null admin leaves the panel exactly as it was.
        if(admin == null)
            return;
        
        // Enabled before loading starts; the catch block disables it again if loading fails.
        saveAsButton.setEnabled(true);
        String containerName=null;
		try {
		    containerName=admin.getName();
		    // Registers the admin in the repository and returns its config, which getConfig later
		    // looks up by container name.
		    ContainerConfig config = Repository.addContainerToMap(admin);
		    // Both boxes are cleared and then set from the config, and each option group's enabled
		    // state is made to match its flag.
		    jndiCheckBox.setSelected(false);
		    lusCheckBox.setSelected(false);
		    boolean isJndiEnabled = config.isJndiEnabled();
		    boolean isJiniLUSEnabled=config.isJiniLusEnabled();
		    jndiCheckBox.setSelected(isJndiEnabled);
		    JSpaceUIUtils.setAWTComponentsStatus(panJndiOptions, isJndiEnabled);
			jndiUrlTextField.setEditable(isJndiEnabled);
            lusCheckBox.setSelected(isJiniLUSEnabled);
            JSpaceUIUtils.setAWTComponentsStatus(panLookupOptions, isJiniLUSEnabled);
			containerNameTxtField.setText(containerName);
		    hostNameTxtField.setText(config.containerHostName);
		    homeDirTextField.setText(config.homeDir);
		    licenseTextField.setText(config.license);
		    jndiUrlTextField.setText(config.jndiUrl);
		    groupTextField.setText(config.lookupGroups);	    
		    unicastCheckBox.setSelected(config.unicastEnabled);
		    unicastHostTextField.setText(config.unicastURL);
		    // Editable follows the stored flag directly, without checking whether the unicast box
		    // is enabled.
		    unicastHostTextField.setEditable(config.unicastEnabled);
		    chboxJmsEnabled.setSelected(config.jmsEnabled);
            chboxJmsIntJndiEnabled.setSelected(config.jmsInternalJndiEnabled);
            chboxJmsExtJndiEnabled.setSelected(config.jmsExtJndiEnabled);
            // The JMS children are enabled to match the JMS flag, and the JMS box itself is then
            // re-enabled so the user can still switch it.
            JSpaceUIUtils.setAWTComponentsStatus(panJms, chboxJmsEnabled.isSelected());
            chboxJmsEnabled.setEnabled(true);
		} catch (Exception ex) {
		    // Fields set before the failure keep their new values; saving is disabled and the
		    // error is shown.
		    saveAsButton.setEnabled(false);
			SpaceBrowser.expDialog.showException("updating container configuration", ex);
		}
    }

    /**
     * clean up panel contents.
     */
    void cleanup() {
		// Returns to the defaults init sets, and also deselects and disables unicast so the
		// unicast host field stays read-only.
		saveAsButton.setEnabled(false);
		jndiCheckBox.setSelected(true);
		lusCheckBox.setSelected(true);
        unicastCheckBox.setSelected(false);
        unicastCheckBox.setEnabled(false);
        unicastHostTextField.setEditable(false);
        containerNameTxtField.setText("");
        hostNameTxtField.setText("");
        homeDirTextField.setText("");
        licenseTextField.setText("");
        groupTextField.setText("");
        jndiUrlTextField.setText("");
        unicastHostTextField.setText("");
        // The JMS children follow the JMS box's current selection, which cleanup does not reset.
        JSpaceUIUtils.setAWTComponentsStatus(panJms, chboxJmsEnabled.isSelected());
    }

	/** return container name **/
	public String getContainerName() {
		// Reads the displayed name, which is empty after cleanup.
		return containerNameTxtField.getText();
	}
}
