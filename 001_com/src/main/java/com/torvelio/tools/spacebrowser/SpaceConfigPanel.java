/*
 * Builds the panel that shows a space's configuration and lets the user save it as a space schema
 * file. updateDialog loads a SpaceConfig, either from a per-container, per-space cache or through
 * Repository. It pushes that config into the top fields and into a standard and an advanced
 * sub-panel, which are shown one at a time in a CardLayout. getConfig goes the other way: the
 * advanced panel builds the config, with the standard panel's values merged in when standard mode
 * is active, and then the name, schema and attribute checkboxes are applied on top. invokeSaveAs
 * combines getConfig with a file chooser and hands the result to SpaceConfigFactory.performSaveAs.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.SpaceConfigFactory;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.kernel.Environment;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/*
 * SpaceConfigPanel is the space configuration view/edit panel
 */
public class SpaceConfigPanel extends JPanel implements ActionListener {
	/**
	 * Each name serves as both a CardLayout card key and a label of the mode button, so the button
	 * text can be passed straight to show().
	 */
	private final String MODE_STANDARD = "Standard";
	private final String MODE_ADVANCED = "Advanced";
	
	private static final String DIALOG_NEWSPACE_CLASSES = "dialog.newspace.rdbms.classes";
    public static final String MSG_ERROR_SA = "Please define storage adapter class and url value.";
	public static final String MSG_ERROR_CLUSTER_URL = "Please define cluster configuration file name.";
	public static final String MSG_ERROR_CLUSTER_REPLICATION_GROUP = "Please define replication group for dynamic member.";
    
	private final JPanel panNorth = new JPanel();
	private final JPanel panAttributes = new JPanel();
	private final JPanel panSouth = new JPanel();
	private final JPanel panCenter = new JPanel();

	private final JLabel labSpaceName = new JLabel();
	JTextField txtfSpaceName = new JTextField();
    private final JTextField schemaTextField = new JTextField();
	private final JButton butViewMode = new JButton();
    private final JButton saveAsButton = new JButton();

	private final JCheckBox chboxPrivate = new JCheckBox();
	JCheckBox chboxPersistent = new JCheckBox();
	JCheckBox chboxClustered = new JCheckBox();
	private final JCheckBox chboxLoadOnStartup = new JCheckBox();

	private final BorderLayout borderLayout1 = new BorderLayout();
	private final GridBagLayout gridBagLayout_NorthPanel = new GridBagLayout();
	private final GridBagLayout gridBagLayout_AttributesPanel = new GridBagLayout();
	private final GridBagLayout gridBagLayout_SouthPanel = new GridBagLayout();
	private final CardLayout cardLayout_panCenter = new CardLayout();
    private TitledBorder titledBorder1;
    private final JTextField schemaFilePathField = new JTextField();

	private final  SpaceBrowser m_spaceBrowser;
    private final JFrame _parentFrame;

    /**
     * True while the advanced card is shown. It starts false because CardLayout displays the first
     * card added, which is the standard one.
     */
    private boolean m_isAdvancedMode;
	SpaceConfigAdvancedPanel advancedPanel;
	private SpaceConfigStandardPanel standardPanel;

	private String [] storAdapterClasses;

	/**
	 * Cache keyed by container name, then by space name. In this class it is filled by
	 * updateDialog and emptied only by cleanup.
	 */
	Hashtable<String, Hashtable<String,SpaceConfig>> conConfigTable = 
		new Hashtable<String, Hashtable<String,SpaceConfig>>();

	SpaceConfig m_defaultSpaceConfig;
    private IJSpace m_spaceProxy;
    /**
     * The configuration last passed to updateDialog. getConfig, invokeSaveAs and getContainerName
     * read it, so an updateDialog call must have run first.
     */
    private SpaceConfig curSpaceConfig;
    
    private static final Logger _logger  = Logger.getLogger("com.mileren.admin.ui.spacebrowser"); 

    private JFileChooser fileChooser;
    
    /**
     * Appears only in the filter description; invokeSaveAs appends the same suffix without the
     * asterisk.
     */
    private static final String SPACE_SCHEMA_POSTFIX_FILE_NAME = "*-space-schema.xml";
    
	/**
	 * The order matters: jbInit lays out the fixed parts, and init creates the two sub-panels that
	 * setFirstEnableComponentsMode then configures. Any exception is printed and not rethrown.
	 */
	public SpaceConfigPanel(JFrame parentFrame, SpaceBrowser browser) 
	{
		m_spaceBrowser = browser;
        _parentFrame = parentFrame;
		try 
		{
			jbInit();
			init();
			setFirstEnableComponentsMode();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Component initialization.
	 *
	 * @throws java.lang.Exception
	 */
	private void jbInit() throws Exception {
        panNorth.setLayout(gridBagLayout_NorthPanel);
        panSouth.setLayout(gridBagLayout_SouthPanel);
		labSpaceName.setText("Space Name:");
		butViewMode.setText("Advanced");
		chboxPrivate.setText("Private");
		chboxPersistent.setText("Persistent");
		chboxClustered.setText("Clustered");
		chboxLoadOnStartup.setText("Load On Startup");
		chboxLoadOnStartup.setMnemonic('L');
		chboxPrivate.setMnemonic('v');
        this.saveAsButton.setText("Save As...");
        
		// North panel rows 1 to 3 hold the name, schema and schema path, each with a label in
		// column 0 and a horizontally stretching field in column 1. Row 4 holds the attributes box
		// across both columns.
		panNorth.add(labSpaceName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        panNorth.add(txtfSpaceName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 3), 0, 0));
        
        JLabel schemasLabel = new JLabel("Schema:");
        panNorth.add(schemasLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 6), 0, 0));
        panNorth.add(schemaTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 3), 0, 0));
        
        JLabel explSchemaPathLabel  = new JLabel("Schema loaded from:");
        panNorth.add(explSchemaPathLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        panNorth.add(schemaFilePathField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 3), 0, 0));
        
		panNorth.add(panAttributes, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panAttributes.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(142, 142, 142)), "Attributes"));
        panAttributes.setLayout(gridBagLayout_AttributesPanel);
        panAttributes.add(chboxPrivate, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panAttributes.add(chboxPersistent, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panAttributes.add(chboxClustered, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panAttributes.add(chboxLoadOnStartup, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        
        // One constraints object is reused, which works because add copies the constraints. After
        // the view-mode button goes into column 0, only gridx changes to place Save As next to it.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy =0;
        gridBagConstraints.weightx = 0;  
		panSouth.add(butViewMode, gridBagConstraints);
        
        gridBagConstraints.gridx = 1;
		panSouth.add(saveAsButton, gridBagConstraints);
        
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)),
            "Space Configuration - Standard");
		this.setBorder(titledBorder1);
        this.setLayout(borderLayout1);
        this.add(panNorth, BorderLayout.NORTH);
        this.add(panSouth, BorderLayout.SOUTH);
	}

	/**
	 * Only the Save As button registers this panel as its listener, so any other source is
	 * ignored.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource();
		if (source == saveAsButton)
		{
            invokeSaveAs();
		}
    }
    
	/**
     * Panel Initialization
     *
     * @throws java.lang.Exception
     */
	private void init() throws Exception {
		this.storAdapterClasses = JSpaceUIUtils.getResources(DIALOG_NEWSPACE_CLASSES);
        
        // Both sub-panels get a reference back to this panel. The standard card is added first, so
        // it is the one shown initially.
        advancedPanel = new SpaceConfigAdvancedPanel(this, _parentFrame, m_spaceBrowser);
		standardPanel = new SpaceConfigStandardPanel(this, _parentFrame, m_spaceBrowser);

        panCenter.setLayout(cardLayout_panCenter);
        panCenter.add(MODE_STANDARD, standardPanel);
        panCenter.add(MODE_ADVANCED, advancedPanel);
        this.add(panCenter, BorderLayout.CENTER);
        
		saveAsButton.addActionListener(this);

		chboxClustered.setMnemonic(KeyEvent.VK_T);
		// the checkbox is display-only: revert any user toggle
		chboxClustered.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				chboxClustered.setSelected(!chboxClustered.isSelected());
			}
		});
        // Same reversal as for the clustered box, so the persistent state changes through
        // updateDialog rather than by clicking.
        chboxPersistent.setMnemonic(KeyEvent.VK_P);
		chboxPersistent.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				chboxPersistent.setSelected(!chboxPersistent.isSelected());
			}
		});
		butViewMode.setMnemonic(KeyEvent.VK_A);
		butViewMode.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The button text names the mode to switch to. For example, with the text
				// Advanced, the advanced card is shown, the text becomes Standard and the border
				// reads Space Configuration - Advanced. Because the mode being left is standard,
				// the standard settings are copied into the advanced panel. The card being shown
				// always receives the edits of the one being left.
				String mode = butViewMode.getText();
				cardLayout_panCenter.show(panCenter, mode);

				String newMode = mode.equals(MODE_STANDARD) ? MODE_ADVANCED : MODE_STANDARD;
				butViewMode.setText(newMode);
                titledBorder1.setTitle("Space Configuration - " + mode);
                
				// Flips on every click, mirroring the single card change made above.
				m_isAdvancedMode = !m_isAdvancedMode;

				if (mode.equals(MODE_STANDARD))
					advancedPanel.copySettingsTo(standardPanel);
				else 
					standardPanel.copySettingsTo(advancedPanel);
				
				// validate and repaint refresh the layout after the card and title change.
				validate();
				repaint();    
			}
		});
        
        chboxPrivate.setToolTipText("A private space is a space that does not allow users to access it using an rmi or Jini address.");
        chboxPersistent.setToolTipText("A persistent space keeps its data in a persistent backend and can therefore survive server crashes.");
        chboxClustered.setToolTipText("Allows building clustered spaces with Replication, Fail Over and Load Balancing schemes.");
        chboxLoadOnStartup.setToolTipText("Automatically start up space within container when container starts");
	}
	
    /**
     * Runs once after init. The name, schema and schema path fields become read-only. The
     * persistence and cluster parts of both sub-panels follow the checkbox states, which are still
     * unchecked at this point, so false is passed for them.
     */
    private void setFirstEnableComponentsMode()
    {
           this.txtfSpaceName.setEditable(false);
           this.schemaTextField.setEditable(false);
           
           this.schemaFilePathField.setEditable(false);
            
           advancedPanel.setPersistenceTabEnabled(chboxPersistent.isSelected(), false);
           standardPanel.setPersistenceEnabled(chboxPersistent.isSelected());

           advancedPanel.setClusterTabEnabled(chboxClustered.isSelected(), false); 
           standardPanel.setClusterEnabled(chboxClustered.isSelected());

    }
		
	public SpaceConfig getConfig() {
		return getConfig(null);
	}

	/**
	 * A null result means the sub-panel rejected the settings, and the message has already been
	 * shown to the user.
	 */
	public SpaceConfig getConfig(String spaceName) {
		SpaceConfig config = null;
		try {
			// In standard mode the standard panel's values are copied into the advanced panel
			// first, because only the advanced panel builds the SpaceConfig. updateConfig then
			// writes the standard panel's own values onto the result.
			if (!m_isAdvancedMode)
				standardPanel.copySettingsTo(advancedPanel);

			config = advancedPanel.getConfig(spaceName);

			if (!m_isAdvancedMode)
				standardPanel.updateConfig(config);    
			
		} catch (SpaceConfigException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());

            this.saveAsButton.setEnabled(true);
			return null;
		}

		// Top-level fields always come from this panel and override whatever the sub-panels set.
		// The space name is trimmed, and the schema name is taken from the loaded config, not from
		// the read-only schema field.
		config.setPrivate(chboxPrivate.isSelected());
		config.setSpaceName(txtfSpaceName.getText().trim());
		config.setSchemaName(this.curSpaceConfig.getSchemaName());
		config.setLoadOnStartup(chboxLoadOnStartup.isSelected());
        config.setPersistent(chboxPersistent.isSelected());

		return config;
	}

	public SpaceConfigAdvancedPanel getAdvanced() {
		return advancedPanel;
	}

	public SpaceConfigStandardPanel getStandard() {
		return standardPanel;
	}

	/**
	 * Adds the editor's text as a new item and selects it, but only when the text is non-empty and
	 * not already in the list. Entering a new value adds it once; entering it again changes
	 * nothing. The cast requires the combo box to use a DefaultComboBoxModel.
	 */
	public void updateComboBoxModel(JComboBox combobox) 
	{
		String item = (String) combobox.getEditor().getItem();
		DefaultComboBoxModel comboModel = (DefaultComboBoxModel) combobox.getModel();

		if (item != null && item.length() > 0 && comboModel.getIndexOf(item) == -1) {
			combobox.addItem(item);
			combobox.setSelectedItem(item);
		}
	}
    
    /**
     * A single filter instance is kept so invokeSaveAs can compare the chooser's current filter
     * against it with equals.
     */
    private final XMLFileFilter spaceSchemaFileFilter = new XMLFileFilter("Schema File( " + SPACE_SCHEMA_POSTFIX_FILE_NAME + " )");
    
    private void invokeSaveAs()
    {
        // The chooser is built once, with the wait cursor shown while the schemas folder is
        // located or created. The finally block restores the cursor even if that fails.
        if (fileChooser == null)
        {
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try
            {
                fileChooser = new JFileChooser();
                fileChooser.addChoosableFileFilter(spaceSchemaFileFilter);
                
                // Removing the accept-all filter leaves the schema filter as the only choice
                // offered.
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setFileFilter(spaceSchemaFileFilter);
                
                fileChooser.setDialogTitle("Save Space As");
                
                //get schemas folder location
                File schemasDir = new File(Environment.createSchemasFolderIfNotExists());
                fileChooser.setCurrentDirectory(schemasDir);
            }finally{
                _parentFrame.setCursor(Cursor.getDefaultCursor());    
            }
            
        }//if (fileChooser == null) 

        
        int returnVal = fileChooser.showSaveDialog(_parentFrame);
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;
        FileFilter selectedFileFilter = fileChooser.getFileFilter();
        
        File selFile = fileChooser.getSelectedFile(); 
        String spaceName = null;
        if (selFile != null)
        {
            String selPath = selFile.getPath();
            String schemaName ="";
            // With the schema filter chosen, the suffix is appended and the space name comes from
            // the name field. For example, entering mySpace gives the file
            // mySpace-space-schema.xml and the schema name mySpace. Otherwise spaceName stays null
            // and schemaName stays empty.
            if (selectedFileFilter.equals(this.spaceSchemaFileFilter))
            {
                selPath += "-space-schema.xml";
                spaceName = this.txtfSpaceName.getText();
                schemaName = selFile.getName();
            }
            
            // getConfig returns null after showing its own message, and in that case nothing is
            // written.
            JSpaceAttributes selSpaceAttributes  = this.getConfig(spaceName); 
            if (selSpaceAttributes == null)
                return;
            // The schema name is stored both as the space-config.schema property and through
            // setSchemaName before saving.
            selSpaceAttributes.setProperty("space-config.schema", schemaName);
            selSpaceAttributes.setSchemaName(schemaName);
            
            // The File is rebuilt from the path that carries the appended suffix.
            selFile = new File(selPath);
        
        
            // The container name comes from the loaded configuration, not from the chooser.
            SpaceConfigFactory.performSaveAs(selFile, spaceName, this.curSpaceConfig.getContainerName(),  selSpaceAttributes);
        }
    }
    
    public void updateDialog(String containerName, IJSpace spaceProxy) 
    {
        updateDialog(containerName, spaceProxy, true /*cacheConfiguration*/);
        
    }
	/**
	 * Save As is enabled at the start and disabled again if loading fails or the loaded config has
	 * no schema name.
	 */
	public void updateDialog(String containerName, IJSpace spaceProxy, boolean cacheConfiguration) 
	{
        this.m_spaceProxy = spaceProxy;
        this.saveAsButton.setEnabled(true);

        try 
		{
			String spaceName = spaceProxy.getName();
			// The per-container table is created on first use, so the lookup below always has a
			// table to search.
			Hashtable<String,SpaceConfig> spaceConfigTable = conConfigTable.get(containerName);
			if (spaceConfigTable == null)
			{
				spaceConfigTable = new Hashtable<String,SpaceConfig>();
				conConfigTable.put(containerName, spaceConfigTable);
			}	
			
            SpaceConfig spaceConfig = spaceConfigTable.get(spaceName);

			// A fresh fetch happens when caching is off or the space has no cached entry. The
			// result replaces any cached entry, so later calls with caching on see it.
			if (!cacheConfiguration || spaceConfig == null){
                //update IRemoteJSpaceAdmin Object & SpaceConfig cache
                IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);

                // Repository is asked for the admin object first, and the configuration is then
                // read through that admin object.
                spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);

				spaceConfigTable.put(spaceName, spaceConfig);
            }
            
            this.schemaFilePathField.setText(spaceConfig.getSchemaPath());
			// resetMode false keeps the persistent checkbox in line with the config.
			updateDialog(spaceConfig, false /* resetMode */);
		}
		catch (Exception ex)
		{
            this.saveAsButton.setEnabled(false);
			// Any failure is shown in the browser's exception dialog.
			SpaceBrowser.expDialog.showException("updating space configuration", ex);	
		}
	}
	
    public IJSpace getSpaceProxy(){ 
        return this.m_spaceProxy; 
    }
	public String getSpaceName()
	{
		return this.txtfSpaceName.getText();
	}
    /**
     * Reads from the last loaded configuration, not from a field of the panel.
     */
    public String getContainerName()
    {
    	return this.curSpaceConfig.getContainerName();
    }
	public void updateDialog(SpaceConfig spaceConfig, boolean resetMode) 
	{
		try 
        {
            this.curSpaceConfig = spaceConfig;
			txtfSpaceName.setText(spaceConfig.getSpaceName());
			chboxPrivate.setSelected(spaceConfig.isPrivate());
			chboxClustered.setSelected(spaceConfig.isClustered());
            this.schemaFilePathField.setText(spaceConfig.getSchemaPath());
			chboxLoadOnStartup.setSelected(spaceConfig.isLoadOnStartup());
			// Checked only for a persistent config loaded with resetMode false. For example, a
			// persistent config loaded with resetMode true shows unchecked.
			chboxPersistent.setSelected(spaceConfig.isPersistent() ? !resetMode : false);
			
			String schemaName  = spaceConfig.getSchemaName(); 
			// A null schema name leaves the previous text in the schema field and disables Save
			// As.
			if (schemaName != null)
		        this.schemaTextField.setText(schemaName);
            else{
                this.saveAsButton.setEnabled(false);
            }
		    
            // Both sub-panels receive the same config and reset flag.
            advancedPanel.updateSettings(spaceConfig, resetMode);
			standardPanel.updateSettings(spaceConfig, resetMode);
		} catch (Exception e) {
            // Errors here are only logged at SEVERE and not shown. Fields set before the failure
            // keep their new values.
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
		}
	}
    
	/**
	 * Emptying the cache makes the next updateDialog fetch fresh configurations. Save As stays
	 * disabled until updateDialog enables it again.
	 */
	public void cleanup() {
		conConfigTable.clear();
		advancedPanel.cleanup();
		standardPanel.cleanup();
		
		txtfSpaceName.setText("");
        this.schemaFilePathField.setText("");
		JSpaceUIUtils.cleanAWTContainer(panAttributes);
		saveAsButton.setEnabled(false);
	}
}
