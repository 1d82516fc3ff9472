/*
 * Builds the form that gathers what a data grid deployment needs: a grid name, a space schema, a
 * secured-space option with login details, a cluster definition and a Grid Service Manager picked
 * from a table. addGSMs fills that table from the Repository's provision monitor holders.
 * validateEntries checks the entries in a fixed order and shows a warning dialog at the first
 * failure. The getters expose the chosen values, and getWrappersList packages the name and schema
 * as Context and space bean-level wrappers. The key listener passed in is attached to the name
 * field, the cluster definition and the login details box.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;
import com.mileren.admin.ui.grid.deploy.utils.ClusterDefinitionComponent;
import com.mileren.admin.ui.grid.deploy.utils.DeploymentHelper;
import com.mileren.admin.ui.grid.deploy.utils.UserLoginDetailsBox;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.utils.UIValidationUtils;
import com.mileren.internal.utils.ValidationUtils;
import com.mileren.security.Authentication;
import com.torvelio.core.exception.InvalidServiceNameException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceItem;

import org.jini.rio.monitor.DeployAdmin;

public class DataGridDeploymentPanel extends JPanel
{
    private JTextField dataGridNameTextField = new JTextField();
    /**
     * A raw combo box filled from DeploymentHelper.getAllSpaceSchemas. Its selection is read back
     * with a cast to String.
     */
    private JComboBox spaceSchemasCombo;
    private JCheckBox securedSpaceCB = new JCheckBox("Secured Space", false);

    protected UserLoginDetailsBox userLoginDetailsBox;

    private final int componentHeight = 24;
    /**
     * A fixed label width of 150 lines up the name field and schema combo under each other.
     */
    private final Dimension labelSize = new Dimension(150, componentHeight);
    private GSMTable gsmTable = new GSMTable();
    private ClusterDefinitionComponent clusterDefinitionComponent;
    /**
     * Set from SwingUtilities.getRoot on first use, for the parent of dialogs and credential
     * prompts.
     */
    private Component _parentComponent;
    private KeyListener _deployKeyListener;
    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui");

    public DataGridDeploymentPanel(KeyListener deployKeyListener)
    {
        _deployKeyListener = deployKeyListener;
        initComponents();
    }

    public void updateData()
    {

    }

    /**
     * Checks run in order: a non-blank name, then the cluster definition, then name syntax, then
     * credentials if the selected GSM is secured, and finally that the name is not already
     * deployed. If the deployed-name query throws, the exception is logged at SEVERE and the
     * method returns true, so that failure alone does not block deployment.
     */
    public boolean validateEntries()
    {
        // Only the trimmed text is tested for emptiness. getDataGridName still returns the
        // untrimmed text, which is what the later checks receive.
        if (dataGridNameTextField.getText().trim().length() == 0)
        {
            showWarning("A Data Grid Name must be provided");
            return false;
        }

        // Fails without any warning from this class; the decision rests with the cluster
        // definition component.
        if (!clusterDefinitionComponent.validateEntries())
        {
            return false;
        }

        String dataGridName = getDataGridName();
        try
        {
            ValidationUtils.checkServiceNameForValidation(dataGridName, "Data Grid name");
        }
        catch (InvalidServiceNameException exc)
        {
            showWarning(exc.getMessage());
            return false;
        }

        if (_parentComponent == null)
        {
            initParentComponent();
        }

        // Credentials are checked when the selected GSM row is marked secured, regardless of the
        // "Secured Space" checkbox.
        boolean isSecuredService = gsmTable.isSelectedItemSecured();
        if (isSecuredService)
        {
            final Authentication selGsmAuthentication = gsmTable.getAuthenticationOfSelectedGSM();
            final ServiceItem selServiceItem = gsmTable.getSelectedServiceItem();
            if (!UIValidationUtils.validateCredentials(_parentComponent, selGsmAuthentication, selServiceItem, gsmTable))
            {
                return false;
            }
        }

        try
        {
            // Asks the selected GSM's DeployAdmin whether a unit with this name is already
            // deployed. The answer decides between passing and warning.
            if (!getSelectedDeployAdmin().hasDeployed(dataGridName))
            {
                return true;
            }
            // The HTML message shows the conflicting name in bold blue inside the dialog.
            showWarning("<HTML>A Processing Unit named <FONT color=\"blue\"><B>" + dataGridName
                    + "</B></FONT> is already deployed, please choose a different name.<HTML>");
            return false;
        }
        catch (Exception e)
        {
            if (_logger.isLoggable(Level.SEVERE))
            {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
            return true;
        }
    }

    private void showWarning(String message)
    {
        if (_parentComponent == null)
        {
            initParentComponent();
        }
        JOptionPane.showMessageDialog(_parentComponent, message, "Data Grid Deployment", JOptionPane.WARNING_MESSAGE);
    }

    private void initParentComponent()
    {
        _parentComponent = SwingUtilities.getRoot(this);
    }

    private void initComponents()
    {
        // Created first, with a fixed schema string and the deploy key listener, because
        // initComponents later adds it to the layout.
        clusterDefinitionComponent = new ClusterDefinitionComponent("partitioned-sync2backup", _deployKeyListener);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JLabel dataGridNameTextLabel = new JLabel("Data Grid name:");
        dataGridNameTextLabel.setPreferredSize(labelSize);
        dataGridNameTextLabel.setMaximumSize(labelSize);
        Box dataGridNameBox = new Box(BoxLayout.X_AXIS);
        dataGridNameBox.add(Box.createHorizontalStrut(3));
        dataGridNameBox.add(dataGridNameTextLabel);
        dataGridNameBox.add(dataGridNameTextField);
        dataGridNameBox.add(Box.createHorizontalGlue());
        dataGridNameTextField.addKeyListener(_deployKeyListener);
        dataGridNameTextField.setPreferredSize(new Dimension(350, 24));
        dataGridNameTextField.setMaximumSize(new Dimension(350, 24));

        spaceSchemasCombo = new JComboBox(DeploymentHelper.getAllSpaceSchemas());
        spaceSchemasCombo.setPreferredSize(new Dimension(350, 24));
        spaceSchemasCombo.setMaximumSize(new Dimension(350, 24));
        Box spaceSchemaBox = new Box(BoxLayout.X_AXIS);
        JLabel spaceSchemaLabel = new JLabel("Space Schema:");
        spaceSchemaLabel.setPreferredSize(labelSize);
        spaceSchemaLabel.setMaximumSize(labelSize);
        spaceSchemaBox.add(Box.createHorizontalStrut(3));
        spaceSchemaBox.add(spaceSchemaLabel);
        spaceSchemaBox.add(spaceSchemasCombo);
        spaceSchemaBox.add(Box.createHorizontalGlue());

        Box securedSpaceBox = new Box(BoxLayout.X_AXIS);
        securedSpaceBox.add(Box.createHorizontalStrut(3));
        securedSpaceBox.add(securedSpaceCB);
        securedSpaceBox.add(Box.createHorizontalGlue());
        userLoginDetailsBox = new UserLoginDetailsBox(_deployKeyListener);
        // The login box starts disabled because the checkbox starts unchecked. The listener below
        // keeps its enabled state matching the checkbox from then on.
        userLoginDetailsBox.setEnabled(securedSpaceCB.isSelected());
        securedSpaceCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                userLoginDetailsBox.setEnabled(securedSpaceCB.isSelected());
            }
        });

        JScrollPane scrollPane = new JScrollPane(gsmTable);
        scrollPane.setPreferredSize(new Dimension(1000, 150));
        scrollPane.setMaximumSize(new Dimension(1000, 150));
        JLabel explLabel = new JLabel("Select a Grid Service Manager (GSM) for deployment:");
        Box explBox = new Box(BoxLayout.X_AXIS);
        explBox.add(explLabel);
        explBox.add(Box.createHorizontalGlue());

        // Components stack top to bottom in this order, separated by fixed struts, with the GSM
        // table last.
        add(Box.createVerticalStrut(2));
        add(dataGridNameBox);
        add(Box.createVerticalStrut(5));
        add(spaceSchemaBox);
        add(Box.createVerticalStrut(5));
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

    public String getDataGridName()
    {
        return dataGridNameTextField.getText();
    }

    public DeployAdmin getSelectedDeployAdmin()
    {
        return gsmTable.getSelectedDeployAdmin();
    }

    public GSM getSelectedGSM()
    {
        // Needs a selected row, because it dereferences the selected service item and casts its
        // service to GSM.
        return (GSM) gsmTable.getSelectedServiceItem().service;
    }

    public ServiceItem getSelectedServiceItem()
    {
        return gsmTable.getSelectedServiceItem();
    }

    public String getSelectedGSMHostName()
    {
        GSMTable.Item item = gsmTable.getSelectedItem();

        // Falls back to "Unknown" when the selected item has no aInfo.
        return item.aInfo == null ? "Unknown" : item.aInfo.hostName;
    }

    /**
     * Builds two new wrappers on each call: "Context" holding dataGridName, and "space" holding
     * the caller's properties plus the selected schema. The caller's Properties object is modified
     * in place. For example, with the name "orders", Context gets dataGridName=orders, and the
     * space properties gain gs.space.url.arg.schema set to the combo's selection.
     */
    public List<BeanLevelWrapper> getWrappersList(Properties spaceProperties)
    {
        BeanLevelWrapper contextBeanLevelWrapper = new BeanLevelWrapper("Context", true);
        Properties contextProperties = new Properties();
        contextProperties.setProperty("dataGridName", getDataGridName());
        contextBeanLevelWrapper.setProperties(contextProperties);

        BeanLevelWrapper spaceBeanLevelWrapper = new BeanLevelWrapper("space", false);
        if (spaceProperties == null)
        {
            spaceProperties = new Properties();
        }
        String spaceSchema = getSpaceSchema();
        spaceProperties.setProperty("gs.space.url.arg.schema", spaceSchema);
        spaceBeanLevelWrapper.setProperties(spaceProperties);

        List<BeanLevelWrapper> wrappersList = new ArrayList<BeanLevelWrapper>(2);
        wrappersList.add(contextBeanLevelWrapper);
        wrappersList.add(spaceBeanLevelWrapper);

        return wrappersList;
    }

    /**
     * Rebuilds the table rather than appending, so it can be called again to refresh it. Service
     * items are added in holder order, and the first row is selected only if at least one holder
     * exists.
     */
    public void addGSMs()
    {
        gsmTable.clear();
        Repository.ProvisionMonitorHolder[] pmh = Repository.getInstance().getProvisionMonitorHolders();
        for (int i = 0; i < pmh.length; i++)
        {
            gsmTable.addItem(pmh[i].getServiceItem());
        }
        if (pmh.length > 0)
        {
            gsmTable.setRowSelectionInterval(0, 0);
        }
    }

    public boolean isSpaceSecured()
    {
        return securedSpaceCB.isSelected();
    }

    private String getSpaceSchema()
    {
        return (String) spaceSchemasCombo.getSelectedItem();
    }

    /**
     * This and the following getters return the cluster definition component's values as strings,
     * with no parsing or checks here.
     */
    public String getNumberOfClusterInstances()
    {
        return clusterDefinitionComponent.getNumberOfClusterInstances();
    }

    public String getNumberOfBackupClusterInstances()
    {
        return clusterDefinitionComponent.getNumberOfBackupClusterInstances();
    }

    public String getMaximumInstancesPerMachine()
    {
        return clusterDefinitionComponent.getMaximumInstancesPerMachine();
    }

    public String getMaximumInstancesPerVM()
    {
        return clusterDefinitionComponent.getMaximumInstancesPerVM();
    }

    public String getClusterSchemaName()
    {
        return clusterDefinitionComponent.getClusterSchemaName();
    }
}
