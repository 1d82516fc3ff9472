/*
 * Swing form that collects the settings for a memcached deployment: a space URL, a space schema,
 * cluster settings held by a cluster component, and the GSM to deploy through, chosen in an
 * embedded GSMTable. addGSMs fills the table from the shared Repository and preselects the first
 * row. validateEntries runs its checks in this order: the URL, the cluster settings, the name
 * parsed from the URL, the selected GSM's credentials when it is secured, and that no processing
 * unit with that name is already deployed. The getters expose the entered values and the selected
 * GSM, and getWrappersList packages the URL and the space properties into bean-level wrappers.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;
import com.mileren.admin.ui.grid.deploy.utils.ClusterDefinitionComponent;
import com.mileren.admin.ui.grid.deploy.utils.DeploymentHelper;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.utils.UIValidationUtils;
import com.mileren.security.Authentication;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceItem;

import org.jini.rio.monitor.DeployAdmin;

public class MemcachedDeploymentPanel extends JPanel {

    private JTextField spaceUrlTextField = new JTextField();
    private JComboBox spaceSchemasCombo;

    private final int componentHeight = 24;
    /**
     * Labels, fields and the combo share one height so the rows line up; labels are 150 pixels
     * wide.
     */
    private final Dimension labelSize = new Dimension(150, componentHeight);

    private GSMTable gsmTable = new GSMTable();
    private ClusterDefinitionComponent clusterDefinitionComponent;
    /**
     * Root of this panel's component tree, resolved lazily since it is known only after the panel
     * is placed in a window; it is the parent for warning dialogs.
     */
    private Component _parentComponent;

    /**
     * Supplied by the caller and attached to the URL field and the cluster component.
     */
    private KeyListener _deployKeyListener;
    private final static Logger _logger = Logger.getLogger("com.mileren.admin.ui");

    public MemcachedDeploymentPanel(KeyListener deployKeyListener) {
        super();

        this._deployKeyListener = deployKeyListener;

        initComponents();
    }

    public void updateData() {
    }


    /**
     * Stops at the first failing check and returns false, after showing a warning or after the
     * cluster component or credential check reports the problem; otherwise returns true.
     */
    public boolean validateEntries() {

        if (spaceUrlTextField.getText().trim().length() == 0) {
            showWarning("A Space URL must be provided");
            return false;
        }

        if (!clusterDefinitionComponent.validateEntries()) {
            return false;
        }


        String spaceUrl = getSpaceUrl();
        String spaceName = null;

        try {
            // The name parsed from the URL is what the duplicate checks below look up; a parse
            // error's message is shown as the warning.
            spaceName = DeployControl.extractSpaceNameFromUrl(spaceUrl);
        } catch (IllegalArgumentException exc) {
            showWarning(exc.getMessage());
            return false;
        }


        if (_parentComponent == null)
            initParentComponent();

        // Credential validation runs only for a secured GSM, using the selected row's
        // authentication; with no selection isSelectedItemSecured is false.
        boolean isSecuredService = gsmTable.isSelectedItemSecured();

        if (isSecuredService) { /* selected service is secured */

            // Get authentication of selected GSM for security pre-validation
            Authentication selGsmAuthentication = gsmTable.getAuthenticationOfSelectedGSM();

            ServiceItem selServiceItem = gsmTable.getSelectedServiceItem();

            if (!UIValidationUtils.validateCredentials(_parentComponent, selGsmAuthentication, selServiceItem, gsmTable)) {
                return false;
            }
        }

        // Now actually validate the name
        try {
            // URLs starting with jini: or rmi: skip this check, so only other URLs are tested for
            // a deployed unit under the bare space name. The name with -memcached appended is
            // checked for every URL; a URL naming space foo checks foo-memcached.
            if (!(spaceUrl.startsWith("jini:") ||
                    (spaceUrl.startsWith("rmi:")))

                    && getSelectedDeployAdmin().hasDeployed(spaceName)) {
                showWarning("<HTML>A Processing Unit named <FONT color=\"blue\"><B>" + spaceName + "</B></FONT> is already deployed, please choose a different name.<HTML>");
                return false;
            }

            if (getSelectedDeployAdmin().hasDeployed(spaceName + "-memcached")) {
                showWarning("<HTML>A Processing Unit named <FONT color=\"blue\"><B>" + spaceName + "-memcached" + "</B></FONT> is already deployed, please choose a different name.<HTML>");
                return false;
            }

        } catch (Exception e) {
            // a failed fetch is taken to mean nothing has been deployed under this name yet
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }


        return true;
    }


    /**
     * Shows a modal warning titled Memcached Deployment, with the root window as parent.
     */
    private void showWarning(String message) {
        if (_parentComponent == null)
            initParentComponent();

        JOptionPane.showMessageDialog(_parentComponent,
                message,
                "Memcached Deployment",
                JOptionPane.WARNING_MESSAGE);
    }


    private void initParentComponent() {
        _parentComponent = SwingUtilities.getRoot(this);
    }


    /**
     * Builds a vertical stack separated by struts: the URL row, the schema row, the cluster
     * component (built with the partitioned-sync2backup schema name), a caption, and the GSM table
     * in a scroll pane fixed at 150 pixels high.
     */
    private void initComponents() {
        clusterDefinitionComponent = new ClusterDefinitionComponent("partitioned-sync2backup", _deployKeyListener);

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        JLabel spaceUrlTextLabel = new JLabel("Space URL:");
        spaceUrlTextLabel.setPreferredSize(labelSize);
        spaceUrlTextLabel.setMaximumSize(labelSize);

        Box spaceUrlBox = new Box(BoxLayout.X_AXIS);
        spaceUrlBox.add(Box.createHorizontalStrut(3));
        spaceUrlBox.add(spaceUrlTextLabel);
        spaceUrlBox.add(spaceUrlTextField);
        spaceUrlBox.add(Box.createHorizontalGlue());

        spaceUrlTextField.addKeyListener(_deployKeyListener);
        spaceUrlTextField.setPreferredSize(new Dimension(350, componentHeight));
        spaceUrlTextField.setMaximumSize(new Dimension(350, componentHeight));


        // Filled from DeploymentHelper's schema list; getSpaceSchema casts the selected entry to
        // String.
        spaceSchemasCombo = new JComboBox(DeploymentHelper.getAllSpaceSchemas());
        spaceSchemasCombo.setPreferredSize(new Dimension(350, componentHeight));
        spaceSchemasCombo.setMaximumSize(new Dimension(350, componentHeight));

        Box spaceSchemaBox = new Box(BoxLayout.X_AXIS);

        JLabel spaceSchemaLabel = new JLabel("Space Schema:");
        spaceSchemaLabel.setPreferredSize(labelSize);
        spaceSchemaLabel.setMaximumSize(labelSize);

        spaceSchemaBox.add(Box.createHorizontalStrut(3));
        spaceSchemaBox.add(spaceSchemaLabel);
        spaceSchemaBox.add(spaceSchemasCombo);
        spaceSchemaBox.add(Box.createHorizontalGlue());


        JScrollPane scrollPane = new JScrollPane(gsmTable);
        scrollPane.setPreferredSize(new Dimension(1000, 150));
        scrollPane.setMaximumSize(new Dimension(1000, 150));

        JLabel explLabel = new JLabel("Select a Grid Service Manager (GSM) for deployment:");
        Box explBox = new Box(BoxLayout.X_AXIS);
        explBox.add(explLabel);
        explBox.add(Box.createHorizontalGlue());


        // Add components to main panel
        add(javax.swing.Box.createVerticalStrut(2));
        add(spaceUrlBox);

        add(javax.swing.Box.createVerticalStrut(5));
        add(spaceSchemaBox);


        add(javax.swing.Box.createVerticalStrut(5));
        add(clusterDefinitionComponent);


        add(javax.swing.Box.createVerticalStrut(10));
        add(explBox);

        add(javax.swing.Box.createVerticalStrut(2));
        add(scrollPane);
    }


    public String getSpaceUrl() {
        return spaceUrlTextField.getText();
    }

    public DeployAdmin getSelectedDeployAdmin() {
        return gsmTable.getSelectedDeployAdmin();
    }

    /**
     * Needs a selected row: with none, getSelectedServiceItem returns null and reading its service
     * throws.
     */
    public GSM getSelectedGSM() {
        return (GSM) gsmTable.getSelectedServiceItem().service;
    }

    public ServiceItem getSelectedServiceItem() {
        return gsmTable.getSelectedServiceItem();
    }

    /**
     * Needs a selected row, like getSelectedGSM; a missing ApplianceInfo gives Unknown, as in the
     * table's Machine column.
     */
    public String getSelectedGSMHostName() {
        GSMTable.Item item = gsmTable.getSelectedItem();

        return item.aInfo == null ? "Unknown" : item.aInfo.hostName;
    }


    /**
     * Returns two wrappers in order: Context, carrying url set to the entered space URL, then one
     * named test carrying the caller's spaceProperties. Before they are attached,
     * gs.space.url.arg.schema is set in spaceProperties to the chosen schema, so the caller's
     * object changes.
     */
    public List<BeanLevelWrapper> getWrappersList(Properties spaceProperties) {
        BeanLevelWrapper contextBeanLevelWrapper = new BeanLevelWrapper("Context", true);
        Properties contextProperties = new Properties();
        contextProperties.setProperty("url", getSpaceUrl());
        contextBeanLevelWrapper.setProperties(contextProperties);

        BeanLevelWrapper beanLevelWrapper = new BeanLevelWrapper("test", true);
        String spaceSchema = getSpaceSchema();

        spaceProperties.setProperty("gs.space.url.arg.schema", spaceSchema);
        beanLevelWrapper.setProperties(spaceProperties);

        List<BeanLevelWrapper> wrappersList = new ArrayList<BeanLevelWrapper>(2);

        wrappersList.add(contextBeanLevelWrapper);
        wrappersList.add(beanLevelWrapper);

        return wrappersList;
    }


    /**
     * Rebuilds the table from the Repository's current monitor holders in the array's order, and
     * selects the first row when there is any so the selection accessors have a row to read.
     */
    public void addGSMs() {
        gsmTable.clear();

        Repository.ProvisionMonitorHolder[] pmh = Repository.getInstance().getProvisionMonitorHolders();

        for (int i = 0; i < pmh.length; i++)
            gsmTable.addItem(pmh[i].getServiceItem());

        if (pmh.length > 0)
            gsmTable.setRowSelectionInterval(0, 0);
    }

    private String getSpaceSchema() {
        return (String) spaceSchemasCombo.getSelectedItem();
    }


    /**
     * The cluster getters return the raw strings held by the cluster component.
     */
    public String getNumberOfClusterInstances() {
        return clusterDefinitionComponent.getNumberOfClusterInstances();
    }


    public String getNumberOfBackupClusterInstances() {
        return clusterDefinitionComponent.getNumberOfBackupClusterInstances();
    }


    public String getMaximumInstancesPerMachine() {
        return clusterDefinitionComponent.getMaximumInstancesPerMachine();
    }


    public String getMaximumInstancesPerVM() {
        return clusterDefinitionComponent.getMaximumInstancesPerVM();
    }


    public String getClusterSchemaName() {
        return clusterDefinitionComponent.getClusterSchemaName();
    }

}
