/*
 * Swing panel that gathers the inputs for deploying a processing unit. These are a name typed into
 * an editable combo box or a jar/war/zip picked with a file chooser, an optional override name,
 * secured-space login details, cluster settings, and a GSM chosen from a table. addGSMs fills the
 * table from the Repository and selects the first row. Selecting a row, or opening the combo
 * popup, reloads the combo items from the "list-pu" resource of the selected GSM. validateEntries
 * must pass before a caller reads the chosen values through the getters; it shows a warning dialog
 * on the first failing check.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.deploy.utils.ClusterDefinitionComponent;
import com.mileren.admin.ui.grid.deploy.utils.UserLoginDetailsBox;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.utils.UIValidationUtils;
import com.mileren.internal.utils.ValidationUtils;
import com.mileren.security.Authentication;
import com.torvelio.core.exception.InvalidServiceNameException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.FileFilterExt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import net.jini.core.lookup.ServiceItem;

import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.resources.servicecore.ServiceAdmin;

public class PUDeploymentPanel extends JPanel {

	private JComboBox puNameComboBox = new JComboBox();
	private JTextField overridePUNameTextField = new JTextField();
	private final int componentHeight = 24;
	/**
	 * Every row shares componentHeight (24 px), and both labels are fixed at 206x24, so the name
	 * field and the override field start at the same x position.
	 */
	private final Dimension labelSize = new Dimension(206, componentHeight);

	private GSMTable gsmTable = new GSMTable();
	private JCheckBox securedSpaceCB = new JCheckBox("Secured Space", false);
	
	protected UserLoginDetailsBox userLoginDetailsBox;
    
    /**
     * Resolved lazily by initParentComponent when a dialog owner is first needed. The cast
     * requires the panel's root to be a JDialog, otherwise it throws ClassCastException.
     */
    private JDialog _parentComponent;
	private DeployControl _deployControl;


	private ClusterDefinitionComponent clusterDefinitionComponent;

	private KeyListener _deployKeyListener;
	
	private JButton browseButton = new JButton("...");
	/**
	 * The same filter instance is removed and re-added by FileChooserAddition when directory mode
	 * is toggled, so it must stay one shared object.
	 */
	private final FileFilterExt jarFilesFilter = new FileFilterExt(new String[] { "jar", "war", "zip" });
	/**
	 * Created on the first browse and then reused, so later browses keep the chooser's current
	 * directory and filter state.
	 */
	private JFileChooser jarFileChooser;
	
	private MainUI _mainUI;

	private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui");


	public PUDeploymentPanel(MainUI mainUI, DeployControl deployControl, KeyListener deployKeyListener) {
		_deployControl = deployControl;
		_deployKeyListener = deployKeyListener;
		_mainUI = mainUI;
		initComponents();
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure after a warning. The order is: a
	 * non-empty name, the cluster settings, the name syntax, the credentials if the GSM is
	 * secured, and finally whether the effective name is already deployed on the selected GSM.
	 */
	public boolean validateEntries() {
        if (puNameComboBox.getSelectedItem() == null || puNameComboBox.getSelectedItem().toString().trim().length() == 0) {
            showWarning("A Processing Unit Name must be provided");
            return false;
        }

        if (!clusterDefinitionComponent.validateEntries())
            return false;
            
        String overridePUName = getOverrideProcessingUnitName();
        String puName = getProcessingUnitName();
        
        if (JSpaceUtilities.isEmpty(overridePUName, true)) {
        	// A value that names an existing file, such as a jar chosen with the browse button, is
        	// a path rather than a service name, so it skips the name syntax check. A plain typed
        	// name like "my pu" is still checked.
        	if (!new File(puName).exists()) {
				try {
					ValidationUtils.checkServiceNameForValidation(puName, "Processing Unit name");
				}
				catch (InvalidServiceNameException exc)	{
		        	showWarning(exc.getMessage());
		        	return false;
				}
        	}
        }
        else {
        	try {
				ValidationUtils.checkServiceNameForValidation(overridePUName, "Override Processing Unit name");
			}
			catch (InvalidServiceNameException exc)	{
	        	showWarning(exc.getMessage());
	        	return false;
			}
        }
		
		// The root dialog is resolved here because it is the owner passed to the credentials
		// validation below.
		if (_parentComponent == null)
			initParentComponent();

		boolean isSecuredService = gsmTable.isSelectedItemSecured();

		if (isSecuredService) {
			Authentication selGsmAuthentication = gsmTable.getAuthenticationOfSelectedGSM();
			ServiceItem selServiceItem = gsmTable.getSelectedServiceItem();
			if (!UIValidationUtils.validateCredentials(
					_parentComponent,
					selGsmAuthentication,
					selServiceItem,
					gsmTable)) {
				return false;
			}
		}

		// The override wins when present. For example, name "data-proc" with override "dp2" makes
		// the deployed-name check look for "dp2".
		String actualPUName = JSpaceUtilities.isEmpty(overridePUName, true) ? puName : overridePUName;
		
        // Any exception from this lookup is only logged, and validation still returns true. That
        // includes one caused by having no selected deploy admin, or a remote failure.
        try {
			if (getSelectedDeployAdmin().hasDeployed(actualPUName)) {
				showWarning("<HTML>A Processing Unit named <FONT color=\"blue\"><B>"
						+ actualPUName + "</B></FONT> is already deployed, "
						+ "please choose a different name.<HTML>");
				return false;
			}
        }
        catch (Exception e) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, e.toString(), e);
			}
		}
        
		return true;
	}
	
	/**
	 * Modal warning owned by the root dialog; it blocks until the user dismisses it.
	 */
	private void showWarning(String message) {
		if (_parentComponent == null)
			initParentComponent();
		JOptionPane.showMessageDialog(_parentComponent, message, "Processing Unit Application", JOptionPane.WARNING_MESSAGE);
	}
	
	private void initParentComponent() {
		_parentComponent = (JDialog) SwingUtilities.getRoot(this);
	}
	

	/**
	 * Builds the rows top to bottom and wires listeners. The deploy key listener is attached to
	 * the name editor, the override field, the login box and the cluster component.
	 */
	private void initComponents() {
		clusterDefinitionComponent = new ClusterDefinitionComponent(_deployKeyListener);
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));		
		
		// processing unit
		JLabel puNameTextLabel = new JLabel("Processing Unit:");
		// The listener goes on the editor component, because keys typed into an editable combo box
		// are delivered to its editor and not to the combo itself.
		puNameComboBox.getEditor().getEditorComponent().addKeyListener(_deployKeyListener);
		overridePUNameTextField.addKeyListener(_deployKeyListener);

		
		puNameTextLabel.setPreferredSize(labelSize);
		puNameTextLabel.setMaximumSize(labelSize);
		puNameTextLabel.setMinimumSize(labelSize);
		puNameComboBox.setPreferredSize(new Dimension(278, componentHeight));
		puNameComboBox.setMaximumSize(new Dimension(278, componentHeight));
		
		overridePUNameTextField.setPreferredSize(new Dimension(310, componentHeight));
		overridePUNameTextField.setMaximumSize(new Dimension(310, componentHeight));
		
		browseButton.setPreferredSize(new Dimension(30, componentHeight));
		browseButton.setMaximumSize(new Dimension(30, componentHeight));
		browseButton.setToolTipText("Select Processing Unit jar file");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				selectPUJarFile();
			}});

		Box puNameBox = new Box(BoxLayout.X_AXIS);
		puNameBox.add(Box.createHorizontalStrut(3));
		puNameBox.add(puNameTextLabel);
		puNameBox.add(puNameComboBox);
		puNameBox.add(Box.createHorizontalStrut(2));
		puNameBox.add(browseButton);
		puNameBox.add(Box.createHorizontalGlue());
		
		// override processing unit
		JLabel overridePUNameTextLabel = new JLabel("Override Processing Unit name:");
		
		overridePUNameTextLabel.setPreferredSize(labelSize);
		overridePUNameTextLabel.setMaximumSize(labelSize);
		overridePUNameTextLabel.setMinimumSize(labelSize);
		
		Box overridePUNameBox = new Box(BoxLayout.X_AXIS);
		overridePUNameBox.add(Box.createHorizontalStrut(3));
		overridePUNameBox.add(overridePUNameTextLabel);
		overridePUNameBox.add(overridePUNameTextField);
		overridePUNameBox.add(Box.createHorizontalGlue());
		
		// secured space
		puNameComboBox.setEditable(true);
		Box securedSpaceBox = new Box(BoxLayout.X_AXIS);
		securedSpaceBox.add(Box.createHorizontalStrut(3));
		securedSpaceBox.add(securedSpaceCB);
		securedSpaceBox.add(Box.createHorizontalGlue());

		//account
		userLoginDetailsBox = new UserLoginDetailsBox(_deployKeyListener);
		// The login fields start in the same state as the unchecked box, so they start disabled,
		// and then follow it through the listener below.
		userLoginDetailsBox.setEnabled(securedSpaceCB.isSelected());
		
		securedSpaceCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				userLoginDetailsBox.setEnabled(securedSpaceCB.isSelected());
			}
		});


		// Each selection change reloads the processing unit names from the newly selected GSM.
		gsmTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					DeployAdmin deployAdmin = gsmTable.getSelectedDeployAdmin();
					updatePUList(deployAdmin);
				}
			});
		
		puNameComboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent event) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
			}

			// Reloaded again every time the popup opens, so the list shows what the GSM serves at
			// that moment.
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
				DeployAdmin deployAdmin = gsmTable.getSelectedDeployAdmin();
				updatePUList(deployAdmin);
			}});


		//// real components
		JScrollPane scrollPane = new JScrollPane(gsmTable);
		scrollPane.setPreferredSize(new Dimension(1000, 150));
		scrollPane.setMaximumSize(new Dimension(1000, 150));		
		
        JLabel explLabel = new JLabel("Select a Grid Service Manager (GSM) for deployment:");

        Box explBox = new Box(BoxLayout.X_AXIS);
        explBox.add(explLabel);
        explBox.add(Box.createHorizontalGlue());

		//// add all components
		add(Box.createVerticalStrut(2));
		add(puNameBox);
		add(Box.createVerticalStrut(4));
		add(overridePUNameBox);
		add(Box.createVerticalStrut(4));
		add(securedSpaceBox);
		add(Box.createVerticalStrut(5));
		add(userLoginDetailsBox);
		add(Box.createVerticalStrut(5));
		add(clusterDefinitionComponent);
		add(Box.createVerticalStrut(10));		
		add(explBox);
		add(Box.createVerticalStrut(2));
		add(scrollPane);
	}
	
	
    /**
     * The chooser is built once, under a wait cursor, starting in the last deploy path kept by
     * DeploymentActionsManager. The finally block restores the cursor even if building the chooser
     * throws.
     */
    private void selectPUJarFile() {
    	if (jarFileChooser == null) {
	    	try {
				if (_parentComponent == null)
					initParentComponent();
		    	_parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    	
	            jarFileChooser = new JFileChooser(DeploymentActionsManager.getInstance(_mainUI).getLastDeployPath());
	            jarFileChooser.setAccessory(new FileChooserAddition(jarFileChooser, false));
	            jarFileChooser.addChoosableFileFilter(jarFilesFilter);
	            jarFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	            jarFileChooser.setPreferredSize(new Dimension(650, 340));
	    	} finally {
	    		_parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
    	}

    	int selectedOption = jarFileChooser.showDialog(_parentComponent, "Select");
            
        if (selectedOption == JFileChooser.APPROVE_OPTION) {
        	File selectedJarFile = jarFileChooser.getSelectedFile();
            if (selectedJarFile != null) {
            	// The absolute path is stored as the next starting location, while the combo
            	// receives getPath as the chooser returned it.
            	String path = selectedJarFile.getAbsolutePath();
            	DeploymentActionsManager.getInstance(_mainUI).setLastDeployPath(path);
            	
            	puNameComboBox.setSelectedItem(selectedJarFile.getPath());
            }
        }
    }
	
	/**
	 * Never null: returns "" when nothing is selected, so callers can test it for emptiness
	 * directly.
	 */
	public String getProcessingUnitName() {
		return puNameComboBox.getSelectedItem() == null ? "" : puNameComboBox.getSelectedItem().toString();
	}
	
	public String getOverrideProcessingUnitName() {
		return overridePUNameTextField.getText();
	}
	
	public DeployAdmin getSelectedDeployAdmin() {
		return gsmTable.getSelectedDeployAdmin();
	}
	
	public GSM getSelectedGSM() {
		return (GSM) gsmTable.getSelectedServiceItem().service;
	}
	
	public ServiceItem getSelectedServiceItem() {
		return gsmTable.getSelectedServiceItem();
	}
	
    /**
     * Falls back to "Unknown" when the selected item carries no aInfo.
     */
    public String getSelectedGSMHostName() {
        GSMTable.Item item = gsmTable.getSelectedItem();
        return item.aInfo == null ? "Unknown" : item.aInfo.hostName;
    }

	/**
	 * Rows follow the order of the repository's provision monitor holders. Selecting row 0 after
	 * clearing changes the selection, which fires the selection listener and loads that GSM's
	 * processing unit list.
	 */
	public void addGSMs() {
		gsmTable.clear();
		Repository.ProvisionMonitorHolder[] pmh = Repository.getInstance()
				.getProvisionMonitorHolders();
		for (int i = 0; i < pmh.length; i++)
			gsmTable.addItem(pmh[i].getServiceItem());
		if (pmh.length > 0)
			gsmTable.setRowSelectionInterval(0, 0);
	}


	public boolean isSpaceSecured() {
		return securedSpaceCB.isSelected();
	}

	public String getNumberOfClusterInstances() {
		return clusterDefinitionComponent.getNumberOfClusterInstances(); 
	}

	public String getNumberOfBackupClusterInstances() {
		return clusterDefinitionComponent.getNumberOfBackupClusterInstances();
	}
	
	public String getClusterSchemaName() {
		return clusterDefinitionComponent.getClusterSchemaName();
	}
	
	public String getMaximumInstancesPerMachine() {
		return clusterDefinitionComponent.getMaximumInstancesPerMachine();
	}
	
	public String getMaximumInstancesPerVM() {
		return clusterDefinitionComponent.getMaximumInstancesPerVM();
	}

	private void updatePUList(DeployAdmin deployAdmin) {
		if (deployAdmin == null) {
			return;
		}
		
		JDialog parentDialog = _deployControl.getDialog();
		
		try {
			
			parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			String selectedPUName = ((JTextComponent) puNameComboBox.getEditor()
					.getEditorComponent()).getText();

			// Cases: empty text gives false. Text equal to an existing item gives false, and
			// setSelectedItem below restores it. Any other text, such as a jar path, gives true
			// and is written back into the editor after the rebuild, which can replace it.
			boolean addFirstComboItem = true;

			if (!JSpaceUtilities.isEmpty(selectedPUName, true)) {
				int itemsCount = puNameComboBox.getItemCount();
				for (int index = 0; index < itemsCount; ++index) {
					if (puNameComboBox.getItemAt(index).equals(selectedPUName)) {
						addFirstComboItem = false;
						break;
					}
				}
			} else {
				addFirstComboItem = false;
			}

			puNameComboBox.removeAllItems();

			URL listPU = new URL(new URL(getCodebase(deployAdmin)), "list-pu");
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(listPU.openStream()));

			String line;
			while ((line = reader.readLine()) != null) {
				// Only the first tab-separated token is used. An empty line makes nextToken throw,
				// which ends the loop in the catch below with only the earlier names added.
				StringTokenizer tokenizer = new StringTokenizer(line, "\t");
				String puName = tokenizer.nextToken();
				puNameComboBox.addItem(puName);
			}

			if (!JSpaceUtilities.isEmpty(selectedPUName, true)) {
				puNameComboBox.setSelectedItem(selectedPUName);
			}

			if (addFirstComboItem)
				((JTextComponent) puNameComboBox.getEditor()
						.getEditorComponent()).setText(selectedPUName);

		} catch (Exception e) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, e.toString(), e);
			}
			return;
		} finally {
			parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private String getCodebase(DeployAdmin deployAdmin)
			throws MalformedURLException, RemoteException {
		URL url = ((ServiceAdmin) deployAdmin).getServiceElement()
				.getExportURLs()[0];

		return url.getProtocol() + "://" + url.getHost() + ":" + url.getPort()
				+ "/";
	}	
	
	
	/**
	 * Accessory shown beside the jar chooser. Checking the box switches the chooser to directories
	 * only and removes the jar filter; unchecking restores files-only mode and the filter. The
	 * fileChooser parameter and jarFileChooser are the same object at the one place this class is
	 * constructed.
	 */
	public class FileChooserAddition extends JPanel {

		private JCheckBox checkBox; 
		
		public FileChooserAddition(final JFileChooser fileChooser, boolean selectDirectoryOnly) {
			
			setLayout(new BorderLayout());
			
			// The mnemonic lets Alt+D toggle the box from the keyboard.
			checkBox = new JCheckBox("<HTML>Select<BR>directory only</HTML>", selectDirectoryOnly);
			checkBox.setMnemonic('d');
			
			JPanel checkBoxPanel = new JPanel();
			
			checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
			checkBoxPanel.add(Box.createHorizontalStrut(5));
			checkBoxPanel.add(checkBox);
				
			Dimension dim = new Dimension(100,40);
			checkBoxPanel.setPreferredSize(dim);
			checkBoxPanel.setMaximumSize(dim);

			add(checkBoxPanel, BorderLayout.SOUTH);
			
			checkBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						jarFileChooser.removeChoosableFileFilter(jarFilesFilter);
					}
					else {
						fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
						jarFileChooser.addChoosableFileFilter(jarFilesFilter);
					}
				}});
		}

		
		public void setCheckBoxEnabled(boolean enable) {
			checkBox.setEnabled(enable);
		}
	}
}
