/*
 * Builds the Swing toolbar button and "Deployment" menus for the grid admin UI and drives the
 * deployment wizard. One shared instance comes from getInstance. Its private constructor picks the
 * starting deploy directory, then builds the menus and buttons. performDeploy first checks that
 * some provision monitor grants the PROVISION_PU privilege, then that at least one GSM and one GSC
 * are running. Only then does it open or raise the wizard through getDeploymentControl. The dialog
 * reference stays set until dialogDisposed clears it, and while it is set, later requests raise
 * the existing dialog instead of building another.
 */
package com.mileren.admin.ui.grid.utils;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.DeployFactory;
import com.mileren.admin.ui.DeploymentControl;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.UI;
import com.mileren.admin.ui.grid.deploy.DeployControl;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.internal.utils.SecurityUtils;
import com.mileren.internal.utils.ValidationUtils;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.service.SecuredService;
import com.mileren.start.GSJiniSettings;
import com.mileren.start.Locator;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.beans.Statement;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceID;

import org.jini.rio.core.OperationalString;
import org.jini.rio.monitor.DeployAdmin;

/**
 * This DeploymentActionsManager builder class builds the toolbar and menus associated
 * with deployment functionality.
 */

public class DeploymentActionsManager
        implements DeployFactory {
    /**
     * The runtime-view toolbar array holds the undeploy button. The monitoring-view array built in
     * createToolBarButtons has length zero.
     */
    private JButton[] toolBarButtonsRuntimeView;
    private JMenu[] menusArrayRuntimeView;
    private JButton[] toolBarButtonsMonitoringView;
    private JMenu[] menusArrayMonitoringView;
    /**
     * Holds the undeploy menu item, exposed through getMenuItems.
     */
    private JMenuItem[] menuItemsArray;

    private JButton undeploy;
    private JMenu deploymentMenuRuntimeView;
    private JMenu deploymentMenuMonitoringView;
    private JMenuItem undeployApplicationMennuItem;
    /**
     * Set by performDeploy to the control returned for the wizard.
     */
    private DeploymentControl dc;

    private MainUI _mainUI;

    private JTabbedPane _tabbedPane;
    /**
     * Starting directory handed to each new DeployControl. After performDeploy opens the wizard,
     * it is replaced by the wizard's last selected path.
     */
    private String deployDir;
    private boolean isTerminating = false;
    private static final String UNDEPLOY_APPL_TOOL_TIP = "Undeploy a deployed application";

    private static final String LAST_DEPLOYED_PATH = "ui.lastDeployPath";

    private static final String MESSAGE_THERE_IS_NO_GSM = "Unable to continue. Please make sure you have a running instance of GSM.";
    private static final String MESSAGE_THERE_IS_NO_GSC = "Unable to continue. Please make sure you have a running instance of GSC.";

    final static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * Lazily created shared instance, guarded by the synchronized getInstance.
     */
    private static DeploymentActionsManager deploymentActionsBuilder;

    private DeployControl _deploymentControl;
    /**
     * Non-null while a wizard dialog exists. getDeploymentControl checks it, and dialogDisposed
     * resets it.
     */
    private JDialog _deploymentDialog;


    public void createToolBarButtons() {
        /** undeploy button **/
        final ImageIcon undeployIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/undeploy.gif");
        undeploy = new JButton(undeployIcon);
        undeploy.getAccessibleContext().setAccessibleName("undeploy");
        undeploy.setToolTipText(UNDEPLOY_APPL_TOOL_TIP);

        // One list feeds both toolbars. The undeploy button is removed before the second copy, so
        // the monitoring view gets an empty array rather than null.
        final List<JButton> buttonsList = new ArrayList<JButton>(1);
        buttonsList.add(undeploy);
        toolBarButtonsRuntimeView = new JButton[buttonsList.size()];
        buttonsList.toArray(toolBarButtonsRuntimeView);

        buttonsList.remove(undeploy);
        toolBarButtonsMonitoringView = new JButton[buttonsList.size()];
        buttonsList.toArray(toolBarButtonsMonitoringView);
    }


    /**
     * Both menus share the title and the 'p' mnemonic. Only the runtime menu receives the undeploy
     * item, so the monitoring-view menu has no entries.
     */
    private void createMenu() {
        /*
         * 'Deployment' Menu
         */
        deploymentMenuRuntimeView = new JMenu("Deployment");
        deploymentMenuRuntimeView.setMnemonic('p');

        deploymentMenuMonitoringView = new JMenu("Deployment");
        deploymentMenuMonitoringView.setMnemonic('p');

        undeployApplicationMennuItem = new JMenuItem("Undeploy Application");
        undeployApplicationMennuItem.setToolTipText(UNDEPLOY_APPL_TOOL_TIP);
        deploymentMenuRuntimeView.add(undeployApplicationMennuItem);

        menusArrayRuntimeView = new JMenu[1];
        menusArrayRuntimeView[0] = deploymentMenuRuntimeView;

        menusArrayMonitoringView = new JMenu[1];
        menusArrayMonitoringView[0] = deploymentMenuMonitoringView;

        undeployApplicationMennuItem.getAccessibleContext().setAccessibleName("undeploy");

        menuItemsArray = new JMenuItem[1];
        menuItemsArray[0] = undeployApplicationMennuItem;
    }

    public void performDeploy(short deploymentOption) {

        // Privileges are checked before GSM/GSC presence. Each failing check shows its own dialog
        // and stops the deployment.
        if (!hasProvisionPUPriviliges())
            return;

        if (isDeploymentCanBePerformed()) {
            Repository.getInstance();
            dc = getDeploymentControl(_mainUI, deploymentOption);
            // Remembering the path here makes the next wizard open where the user last browsed.
            deployDir = dc.getLastSelectedPath();
        }
    }

    /**
     * Stops at the first provision monitor whose secured service permits PROVISION_PU. With no
     * monitors at all the result is true, because the failure branch needs length > 0;
     * isDeploymentCanBePerformed then reports the missing GSM.
     */
    private boolean hasProvisionPUPriviliges() {
        boolean hasPermittedProvoisionPermission = false;

        final Repository.ProvisionMonitorHolder[] provisionMonitorHolders = Repository.getInstance().getProvisionMonitorHolders();
        Repository.ProvisionMonitorHolder provisionMonitorHolder = null;
        ServiceID provisionMonitorServiceID = null;
        SecuredService securedService = null;

        for (int index = 0; index < provisionMonitorHolders.length; index++) {
            provisionMonitorHolder = provisionMonitorHolders[index];

            provisionMonitorServiceID = provisionMonitorHolder.getServiceItem().serviceID;
            securedService = (SecuredService) provisionMonitorHolder.getProvisionMonitor();

            if (JSpaceUIUtils.hasPermittedPermission(securedService,
                    provisionMonitorServiceID,
                    GridAuthority.GridPrivilege.PROVISION_PU)) {
                hasPermittedProvoisionPermission = true;
                break;
            }
        }

        // When no monitor permits it, the loop has run to the end. provisionMonitorHolder is then
        // the last element, and that is the one offered for login.
        if (!hasPermittedProvoisionPermission && provisionMonitorHolders.length > 0) {
            if (SecurityServicesRepository.getInstance().isUserLoggedIn()) {
                JOptionPane.showMessageDialog(_mainUI,
                        ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM_ALREADY_LOOGED_IN,
                        "Deployment",
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                final int returnedVal = JOptionPane.showConfirmDialog(_mainUI,
                        ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM,
                        "Deployment",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);

                if (returnedVal == JOptionPane.YES_OPTION && provisionMonitorHolder != null) {
                    SecurityUtils.login(_mainUI, provisionMonitorHolder.getServiceItem());
                }
            }

            return false;
        }

        return true;
    }


    /**
     * Picks a provision monitor, checks PROVISION_PU on it if it is secured, then deploys a
     * one-member data grid named "mySpace" from the "templates/datagrid" template. The deployer
     * class is loaded and driven by reflection.
     */
    private void deploySpace() throws Exception {
        final Repository.ProvisionMonitorHolder[] provisionMonitorHolders = Repository.getInstance().getProvisionMonitorHolders();
        if (provisionMonitorHolders.length == 0)
            return;

        Repository.ProvisionMonitorHolder provisionMonitorHolder = null;

        Authentication authentication = null;
        ServiceID gsmServiceID;
        // The loop stops at the first unsecured monitor or the first secured one whose
        // authentication grants PROVISION_PU. Otherwise it ends on the last monitor together with
        // that monitor's authentication, which may be null.
        for (int index = 0; index < provisionMonitorHolders.length; index++) {
            // Reset on each pass so that authentication always belongs to the monitor now held in
            // provisionMonitorHolder.
            authentication = null;

            provisionMonitorHolder = provisionMonitorHolders[index];

            if (!provisionMonitorHolder.isSecured())
                break;

            gsmServiceID = provisionMonitorHolder.getServiceItem().serviceID;
            authentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(gsmServiceID);
            if (authentication != null) {
                if (authentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.PROVISION_PU)) {
                    break;
                }
            }
        }

        // Only a secured chosen monitor needs a granting authentication. A null authentication and
        // a missing grant both show the same warning and deploy nothing.
        if (provisionMonitorHolder.isSecured()) {
            if (authentication == null) {
                JOptionPane.showMessageDialog(_mainUI,
                        ValidationUtils.MSG_UNABLE_TO_DEPLOY_SINGLE_SPACE,
                        "Space Deployment",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (!authentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.PROVISION_PU)) {
                JOptionPane.showMessageDialog(_mainUI,
                        ValidationUtils.MSG_UNABLE_TO_DEPLOY_SINGLE_SPACE,
                        "Space Deployment",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
        }


        final DeployAdmin deployAdmin = provisionMonitorHolder.getDeployAdmin();

        final String[] argv = new String[]{"-properties",
                "embed://dataGridName=mySpace;",
                "-properties",
                "space",
                "embed://gs.space.url.arg.schema=default;",
                "-cluster",
                "total_members=1",
                "-override-name",
                "mySpace",
                "templates/datagrid"};

        // The deployer class is resolved by name at run time. Loading, instantiation and
        // invocation failures propagate to the caller through the declared Exception.
        final Class deployerClass = Class.forName("org.openspaces.pu.container.servicegrid.deploy.Deploy");
        final Object deployer = deployerClass.newInstance();

        // java.beans.Statement finds a public method by name whose parameters fit the argument
        // types, then invokes it. Lookup groups are set before discovery is initialized.
        final Statement setGroups = new Statement(deployer,
                "setGroups",
                new Object[]{GSJiniSettings.getGroups()});
        setGroups.execute();

        final Statement setDeployAdmin = new Statement(deployer,
                "initializeDiscovery",
                new Object[]{provisionMonitorHolder.getProvisionMonitor()});
        setDeployAdmin.execute();

        final Method method = deployerClass.getMethod("buildOperationalString", new Class[]{String[].class});
        // buildOperationalString turns the argument vector into the OperationalString that
        // DeployAdmin.deploy submits. The second deploy argument is null.
        final OperationalString operationalString = (OperationalString) method.invoke(deployer, new Object[]{argv});
        deployAdmin.deploy(operationalString, null);
    }


    @Override
    public DeploymentControl getDeploymentControl(final Component comp, short selDeploymentOption) {

        if (_deploymentDialog != null) {
            _deploymentDialog.toFront();
            return _deploymentControl;
        }

        final JFrame parentFrame = (JFrame) SwingUtilities.getRoot(comp);
        // The wait cursor covers the construction of the control and dialog. The finally block
        // restores the default cursor even if construction throws.
        try {
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            _deploymentControl = new DeployControl(_mainUI, deployDir, this);
            _deploymentDialog = _deploymentControl.getDialog(parentFrame, "Deployment Wizard", false, selDeploymentOption);
        } finally {
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        _deploymentDialog.setVisible(true);

        // unexport runs right after setVisible returns.
        _deploymentControl.unexport();

        return _deploymentControl;
    }


    /**
     * @return true, if there is GSM and GSC, if not return false and show an error message.
     */
    public boolean isDeploymentCanBePerformed() {
        Repository repository = Repository.getInstance();

        final int gsmCount = repository.getMonitorCount();
        if (gsmCount < 1) {
            JOptionPane.showMessageDialog(_mainUI, MESSAGE_THERE_IS_NO_GSM, "Deployment",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        final int gscCount = repository.getGSCCount();
        if (gscCount < 1) {
            JOptionPane.showMessageDialog(_mainUI, MESSAGE_THERE_IS_NO_GSC, "Deployment",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }


    public JMenu[] getMenusRuntimeView() {
        return menusArrayRuntimeView;
    }

    public JButton[] getToolBarButtonsRuntimeView() {
        return toolBarButtonsRuntimeView;
    }

    public JMenu[] getMenusMonitoringView() {
        return menusArrayMonitoringView;
    }

    public JButton[] getToolBarButtonsMonitoringView() {
        return toolBarButtonsMonitoringView;
    }


    /**
     * Only the first call's mainUI is used. Later calls return the existing instance whatever they
     * pass.
     */
    public static synchronized DeploymentActionsManager getInstance(MainUI mainUI) {
        if (deploymentActionsBuilder == null) {
            deploymentActionsBuilder = new DeploymentActionsManager(mainUI);
        }
        return deploymentActionsBuilder;
    }

    public void setTabbedPane(JTabbedPane tabbedPane) {
        _tabbedPane = tabbedPane;
    }

    /**
     * The saved "ui.lastDeployPath" user property is used only if it names an existing file or
     * directory. Otherwise the path falls back to "deploy" under the com.gs.home directory that
     * Locator derives.
     */
    private DeploymentActionsManager(MainUI mainUI) {
        _mainUI = mainUI;
        Properties lProps = Locator.deriveDirectories(UI.class);

        final String baseDir = (String) lProps.get("com.gs.home");

        final Properties userProps = Repository.getInstance().getProperties();
        String dd = userProps.getProperty(LAST_DEPLOYED_PATH);
        if (dd != null) {
            File ddFile = new File(dd);
            if (ddFile.exists()) {
                deployDir = dd;
            }
        }
        if (deployDir == null) {
            deployDir = Locator.derivePath(baseDir, "deploy");
        }
        // Both builders must run here, because the getters return whatever arrays these calls
        // create.
        this.createMenu();
        this.createToolBarButtons();
    }

    public JMenuItem[] getMenuItems() {
        return menuItemsArray;
    }

    /**
     * @return Returns the lastDeployPath.
     */
    public String getLastDeployPath() {
        return deployDir;
    }

    /**
     * @param lastDeployDir The lastDeployPath to set.
     */
    public void setLastDeployPath(String lastDeployDir) {
        // No check is made on this value. The next new wizard starts from it.
        this.deployDir = lastDeployDir;
    }

    /**
     * Must be called when the wizard closes. Until then, getDeploymentControl only raises the old
     * dialog and returns the old control.
     */
    public void dialogDisposed() {
        this._deploymentDialog = null;
    }
}
