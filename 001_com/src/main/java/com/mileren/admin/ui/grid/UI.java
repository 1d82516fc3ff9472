/*
 * Builds the admin panel for deployed processing units: a service tree on the left, a card-layout
 * detail pane on the right, and a row of event tables below. Service discovery callbacks (added,
 * changed, removed) fan out to the event tables, to every configured tree listener and to the
 * TreeWorker. Remote events from provisioning monitors arrive through the inner
 * ProvisionClientEventConsumer, which updates the tree according to each event's action code. The
 * tree worker, event tables and cached admin objects are also shared through the Repository
 * singleton. Once closeServices runs, the terminating flag turns every later discovery callback
 * into a no-op.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.IServiceGridUIComponent;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.ResourceBundleHandler;
import com.mileren.admin.ui.ServiceNotificationListener;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.admin.ui.tab.ClosableTabbedPane;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.internal.os.OSDetails;
import com.mileren.lrmi.nio.info.NIOInfoProvider;
import com.mileren.security.service.SecuredService;
import com.mileren.start.GSJiniSettings;
import com.mileren.start.SystemConfig;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.spacebrowser.ISpacesView;
import com.torvelio.tools.spacebrowser.SpacesViewPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import net.infonode.docking.View;
import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.Uuid;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringException;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.event.BasicEventConsumer;
import org.jini.rio.event.EventDescriptor;
import org.jini.rio.event.EventProducer;
import org.jini.rio.event.RemoteServiceEvent;
import org.jini.rio.event.RemoteServiceEventListener;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.jini.rio.monitor.ProvisionMonitorEvent;
import org.jini.rio.opstring.OpStringLoader;

public class UI
        extends JPanel
        implements DisplayControl, ServiceNotificationListener, IServiceGridUIComponent {
    /**
     * The inner event consumer also uses this logger, through UI.LOGGER.
     */
    static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * The card layout decides which registered component detailPane shows: addDisplayComponent
     * registers a card under a constraint string, and display switches to it.
     */
    CardLayout selector;
    String hostInfo;
    private TreeWorker treeWorker;
    JPanel detailPane;
    JComponent currentComp;
    /**
     * Set only by terminate; serviceAdded, serviceChanged and serviceRemoved each return at once
     * while it is true, so nothing reaches the tables or tree after shutdown.
     */
    boolean terminating = false;
    JSplitPane topLeftSplitPane;
    JButton update;
    ProvisionClientEventConsumer provisionClientEventConsumer;
    BasicEventConsumer clientEventConsumer;
    /**
     * Comes from configuration and defaults to a single entry holding treeServiceSelectionHandler;
     * each discovery callback and provisioning event is forwarded to every entry in array order.
     */
    TreeServiceNotificationListener[] treeServiceNotificationListeners;
    JScrollPane scrollPane;
    /**
     * These keys hold the same strings as the tab titles added in createBottomPanel.
     */
    static final String PROV_FAILURE_KEY = "Provision Failure Events";
    static final String UI_EXCEPTION_KEY = "UI Exception Table";
    static final String SLA_KEY = "SLA Threshold Events";

    /**
     * Holds the tree/detail split above the event tabs; its divider is read and set through
     * getDividerLocation and setDividerLocation.
     */
    private final JSplitPane verticalSplitPane;

    private final JLabel statusBar = new JLabel();

    private final String[] columnNames = new String[]{"Name", "Value"};

    private JTabbedPane tabbedPane;
    private SLAEventTable slaEventTable;
    private ProvisionFailureEventTable provisionFailureTable;
    private UIExceptionTable uiExceptionTable;
    private final ClusterViewDlg _clusterViewDlg;
    private final MainUI _mainUI;
    private TreeServiceSelectionHandler treeServiceSelectionHandler;
    private SpacesViewPanel _unmanagedSpacesView;

    /**
     * Registers this panel with the cluster view dialog before building anything, so the dialog
     * can call back into it later.
     */
    public UI(MainUI mainUI, ClusterViewDlg clusterViewDlg, Configuration config) {
        super(new BorderLayout(8, 8));

        this._mainUI = mainUI;
        this._clusterViewDlg = clusterViewDlg;
        clusterViewDlg.setUIComponent(this);

        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JPanel sPanel = new JPanel();
        sPanel.setLayout(new BoxLayout(sPanel, 1));
        sPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        selector = new CardLayout(8, 8);
        detailPane = new JPanel(selector);
        detailPane.setBorder(BorderFactory.createEtchedBorder());
        detailPane.setMinimumSize(new Dimension(150, 1));
        // The context class loader is read inside doPrivileged so the read still works when a
        // security manager is installed; the loader is handed to OpStringLoader.
        final Thread currentThread = Thread.currentThread();
        ClassLoader cl = (ClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return currentThread.getContextClassLoader();
            }
        });
        // Any failure while preparing the loader shows an error and exits the JVM, so the panel is
        // never built without it.
        try {
            String[] configParms = SystemConfig.getInstance().getConfigurationParms();
            OpStringLoader opLoader = new OpStringLoader(cl);
            String[] groups = GSJiniSettings.getGroups();
            if (groups != null) {
                opLoader.setDefaultGroups(groups);
            }
            // Only the second configuration parameter is used as the service override; with a
            // single parameter no override is set.
            if (configParms.length > 1) {
                opLoader.setServiceOverride(configParms[1]);
            }
        } catch (Exception e) {
            UIHelper.showError(e, "Loading service-grid.xml");
            System.exit(0);
        }

        // The tree is built and stored in Repository before any listener is wired, so other code
        // can reach the worker through Repository.
        this.treeWorker = new TreeWorker(mainUI);
        JTree systemTree = this.treeWorker.makeTree();
        Repository.getInstance().setTreeWorker(this.treeWorker);

        JPanel treePane = new JPanel();
        treePane.setLayout(new BorderLayout());
        this.scrollPane = new JScrollPane(systemTree);
        this.scrollPane.setBorder(BorderFactory.createEmptyBorder());
        treePane.add(this.scrollPane, "Center");
        // A preferred height of Integer.MAX_VALUE lets the tree take all vertical space, while its
        // width asks for 180 pixels.
        treePane.setPreferredSize(new Dimension(180, 2147483647));
        treePane.setBorder(BorderFactory.createEtchedBorder());

        // The consumer must exist before BasicEventConsumer wraps it; if the wrapper cannot be
        // built, an error is shown and clientEventConsumer stays null.
        this.provisionClientEventConsumer = new ProvisionClientEventConsumer();
        try {
            this.clientEventConsumer =
                    new BasicEventConsumer(
                            new EventDescriptor(ProvisionMonitorEvent.class,
                                    new Long(2764185076071141340L)),
                            this.provisionClientEventConsumer,
                            config);
        } catch (Exception e) {
            UIHelper.showError(e,
                    "Creating BasicEventConsumer for ProvisionFailureEvent notifications");
        }

        View gridTreeView = new View("Service Grid Network", null, treePane);
        // Orientation 1 is a horizontal split with continuous layout, placing the tree view left
        // and the detail pane right.
        this.topLeftSplitPane = new JSplitPane(1, true, gridTreeView, this.detailPane);
        this.topLeftSplitPane.setBorder(BorderFactory.createEmptyBorder());

        // Defaults to 325 and is overridden by the "ui.topLeftSplitPane" property that terminate
        // saves; for example "400" gives 400, while a non-numeric value is ignored and keeps 325.
        int dividerLoc = 325;
        Properties props = Repository.getInstance().getProperties();
        String val = props.getProperty("ui.topLeftSplitPane");
        if (val != null) {
            try {
                dividerLoc = Integer.parseInt(val);
            } catch (NumberFormatException e) {
            }
        }

        List<String> spacesViewColumnNames = new ArrayList<String>(5);
        try {
            String spacesNetworkViewColumns = (String) props.get("SPACES_NETWORK_VIEW_COLUMNS");
            if (spacesNetworkViewColumns != null) {
                StringTokenizer strTokenizer =
                        new StringTokenizer(spacesNetworkViewColumns, ";", false);
                while (strTokenizer.hasMoreTokens()) {
                    String columnName = strTokenizer.nextToken();
                    spacesViewColumnNames.add(columnName);
                }

                if (!spacesViewColumnNames.get(0).equals("\u00A0"))
                    spacesViewColumnNames.add(0, "\u00A0");
            }

            // Falls back to the defaults when the property was absent.
            if (spacesViewColumnNames.size() == 0) {
                for (String columnName : ISpacesView.DEFAULT_COLUMN_NAMES)
                    spacesViewColumnNames.add(columnName);
            }
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.log(Level.FINEST, e.toString(), e);

            // A failure after some tokens were added keeps the partial list; defaults are used
            // only when nothing was collected.
            if (spacesViewColumnNames.size() == 0) {
                for (String columnName : ISpacesView.DEFAULT_COLUMN_NAMES)
                    spacesViewColumnNames.add(columnName);
            }
        }

        // createBottomPanel must run before the vertical split is built, because it is what
        // assigns tabbedPane.
        this.topLeftSplitPane.setDividerLocation(dividerLoc);
        createBottomPanel(config);
        this.verticalSplitPane = new JSplitPane(0, this.topLeftSplitPane, this.tabbedPane);
        // The initial split puts the boundary between the upper panes and the event tabs 650
        // pixels down.
        this.verticalSplitPane.setDividerLocation(650);
        add(this.verticalSplitPane, "Center");

        // The selection handler owns the graph of deployment descriptors, and the tree worker is
        // given that same object, so both read one graph.
        try {
            _unmanagedSpacesView = new SpacesViewPanel(_mainUI, true);
            _unmanagedSpacesView.setColumnNames(spacesViewColumnNames);
            this.treeServiceSelectionHandler =
                    new TreeServiceSelectionHandler(_mainUI,
                            clusterViewDlg,
                            this.treeWorker,
                            _unmanagedSpacesView);
            this.treeWorker.setTreeServiceNotificationListener(this.treeServiceSelectionHandler);
            this.treeWorker.setOpStringGraph(this.treeServiceSelectionHandler.opStringGraph);
            // Looks up a listener array under the "com.mileren.admin.ui" component; when the entry
            // is absent, the default single-handler array is used.
            this.treeServiceNotificationListeners =
                    (TreeServiceNotificationListener[]) (TreeServiceNotificationListener[]) config.getEntry(
                            "com.mileren.admin.ui",
                            "treeServiceNotificationListeners",
                            TreeServiceNotificationListener[].class,
                            new TreeServiceNotificationListener[]{
                                    this.treeServiceSelectionHandler});
            // Each listener gets this panel as display control, the tree, the toolbar buttons and
            // the menu items, and is then registered for tree selection events.
            for (int i = 0; i < this.treeServiceNotificationListeners.length; i++) {
                this.treeServiceNotificationListeners[i].setDisplayControl(this);
                this.treeServiceNotificationListeners[i].setTree(systemTree);

                this.treeServiceNotificationListeners[i].setToolBarButtons(getToolBarButtons());
                this.treeServiceNotificationListeners[i].setMenuItems(DeploymentActionsManager.getInstance(
                        _mainUI).getMenuItems());

                systemTree.addTreeSelectionListener(this.treeServiceNotificationListeners[i]);
            }
        } catch (ConfigurationException e) {
            // On a configuration error only a message is shown; the listener array is not
            // assigned.
            UIHelper.showError(e, "Processing configuration for treeServiceNotificationListeners");
        }

        // Gives the deployment actions the bottom tab pane so they can work with its tabs.
        DeploymentActionsManager.getInstance(_mainUI).setTabbedPane(this.tabbedPane);
    }

    public void clearBenchmarks() {
        this.treeServiceSelectionHandler.clearBenchmarks();
    }

    /**
     * Adds tabs in a fixed order: SLA events, provision failures, UI exceptions. A failure
     * creating either of the first two tables leaves that field null and skips its tab. The UI
     * exception table is always added, and Repository receives all three references, null or not.
     */
    private void createBottomPanel(Configuration config) {
        // The first closable index passed here is 3, but the subclass refuses to close any tab.
        this.tabbedPane = new BottomClosableTabbedPane(3);
        this.tabbedPane.setOpaque(true);
        // Minimum and preferred sizes of 1x1 let the vertical divider shrink the tab area almost
        // to nothing.
        this.tabbedPane.setMinimumSize(new Dimension(1, 1));
        this.tabbedPane.setPreferredSize(new Dimension(1, 1));
        this.uiExceptionTable = new UIExceptionTable(_mainUI);
        // Registered in Repository before the other tables are even created.
        Repository.getInstance().setUIExceptionTable(this.uiExceptionTable);
        try {
            this.slaEventTable = new SLAEventTable(_mainUI, config);
            this.tabbedPane.addTab("SLA Threshold Events", this.slaEventTable);
            this.slaEventTable.setTab(this.tabbedPane, this.slaEventTable);
        } catch (Exception e) {
            UIHelper.showError(e, "Creating SLAEventTable component");
        }
        try {
            this.provisionFailureTable = new ProvisionFailureEventTable(_mainUI, config);
            this.tabbedPane.addTab("Provision Failure Events", this.provisionFailureTable);
            this.provisionFailureTable.setTab(this.tabbedPane, this.provisionFailureTable);
        } catch (Exception e) {
            UIHelper.showError(e, "Creating ProvisionFailureEventTable component");
        }
        this.tabbedPane.addTab("UI Exception Table", this.uiExceptionTable);
        this.uiExceptionTable.setTab(this.tabbedPane, this.uiExceptionTable);

        Repository.getInstance().setProvisionFailureEventTable(this.provisionFailureTable);
        Repository.getInstance().setSLAEventTable(this.slaEventTable);
    }

    public void setDeployDir(String deployDir) {
        DeploymentActionsManager.getInstance(this._mainUI).setLastDeployPath(deployDir);
    }

    public boolean isServicesDisplayed() {
        return this.treeWorker.isServicesDisplayed();
    }

    public void addClusterTree(JTree clusterTree,
                               String clusterName,
                               ServiceID spaceID,
                               boolean isUnmanagedSpace) {
        this.treeWorker.addClusterTree(clusterTree, clusterName, spaceID, isUnmanagedSpace);
    }

    public void selectClusterOperationNode(ServiceID spaceID,
                                           String operationName,
                                           String clusterName) {
        this.treeWorker.selectClusterOperationNode(spaceID, operationName, clusterName);
    }

    /**
     * Reports the current size of the right-hand detail pane, the area where detail components are
     * shown.
     */
    public Dimension getDisplayableSize() {
        return this.topLeftSplitPane.getRightComponent().getSize();
    }

    /**
     * Left empty; each discovery callback and each processed provisioning event still call it at
     * the end.
     */
    public void refresh() {
    }

    /**
     * The component is added to detailPane and registered with the CardLayout under the same
     * constraint string, which display later uses to pick it.
     */
    public void addDisplayComponent(JComponent component, String constraints) {
        this.detailPane.add(constraints, component);
        this.selector.addLayoutComponent(component, constraints);
    }

    /**
     * Switches cards by constraint only; the component argument is just recorded as currentComp
     * and is not checked against the shown card.
     */
    public void display(JComponent component, String constraints) {
        this.selector.show(this.detailPane, constraints);
        this.currentComp = component;
    }

    public JComponent getCurrentDisplay() {
        return this.currentComp;
    }

    public String getLastPath() {
        return DeploymentActionsManager.getInstance(_mainUI).getLastDeployPath();
    }

    /**
     * A service goes to the SLA table if it is an EventProducer and to the failure table if it is
     * a ProvisionMonitor (both if it is both), and then to every tree listener. A monitor is
     * registered for remote events and has its descriptors imported, while any other service is
     * added directly to the tree.
     */
    public void serviceAdded(ServiceItem item) {
        if (this.terminating) {
            return;
        }
        if ((item.service instanceof EventProducer)) {
            this.slaEventTable.addService(item);
        }
        if ((item.service instanceof ProvisionMonitor)) {
            this.provisionFailureTable.addService(item);
        }
        for (int i = 0; i < this.treeServiceNotificationListeners.length; i++) {
            this.treeServiceNotificationListeners[i].serviceAdded(item);
        }
        if ((item.service instanceof ProvisionMonitor)) {
            this.clientEventConsumer.register(item);
            this.treeWorker.importOpStrings(item);
        } else {
            this.treeWorker.addService(item);
        }

        // A space not started within a container is treated as unmanaged and is shown both in the
        // tree and in the unmanaged spaces view.
        if (item.service instanceof IJSpace) {
            IJSpace space = (IJSpace) item.service;
            try {
                if (! space.isStartedWithinGSC())
                    addUnmanagedSpace(space, item.serviceID);
            } catch (RemoteException re) {
                // If the remote check fails, the error is logged and the space is not added.
                if (LOGGER.isLoggable(Level.SEVERE))
                    LOGGER.log(Level.SEVERE, re.toString(), re);
            }
        }

        refresh();
    }

    private void addUnmanagedSpace(IJSpace spaceProxy, ServiceID spaceID) {
        this.treeWorker.addUnmanagedSpace(spaceProxy, spaceID);
        addSpaceToUnmanagedSpacesView(spaceProxy, spaceID);
    }

    /**
     * Caches the container config, the space admin and the space config in Repository, then passes
     * them to the unmanaged view. The space config is derived from the admin object, so the admin
     * must be fetched first.
     */
    private void addSpaceToUnmanagedSpacesView(IJSpace spaceProxy, ServiceID spaceID) {
        IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) spaceProxy.getContainer();
        try {
            final ContainerConfig containerConfig = Repository.addContainerToMap(containerAdmin);
            SpaceConfig spaceConfig = null;
            IRemoteJSpaceAdmin spaceAdmin = null;
            boolean isSecuredSpace = spaceProxy.isSecured();
            spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);
            spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
            _unmanagedSpacesView.addSpace(spaceProxy,
                    spaceAdmin,
                    spaceID,
                    spaceConfig,
                    containerConfig,
                    isSecuredSpace);
        } catch (RemoteException re) {
            // On a remote failure the space is logged and left out of the view.
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, re.toString(), re);
        }
    }

    /**
     * Unlike serviceAdded, the tree worker is updated here before the listeners are told.
     */
    public void serviceChanged(ServiceItem item) {
        if (this.terminating) {
            return;
        }
        this.treeWorker.addService(item);
        for (int i = 0; i < this.treeServiceNotificationListeners.length; i++) {
            this.treeServiceNotificationListeners[i].serviceChanged(item);
        }
        refresh();
    }

    /**
     * The host address is looked up before removal, so the Repository entry is still available; a
     * false flag is passed to the lookup.
     */
    public void serviceRemoved(final ServiceItem item) {
        if (this.terminating) {
            return;
        }
        Repository repo = Repository.getInstance();
        String hostAddress = null;
        OSDetails osDetails = repo.getOSDetails(item, false);
        if (osDetails != null)
            hostAddress = osDetails.getHostAddress();

        // Removal from the event tables runs asynchronously on the admin thread pool, so it may
        // finish after the tree has been updated on the calling thread.
        AdminUIThreadPool.getThreadPool().submit(new Runnable() {
            public void run() {
                if ((item.service instanceof EventProducer)) {
                    UI.this.slaEventTable.removeService(item.serviceID);
                }
                if ((item.service instanceof ProvisionMonitor)) {
                    UI.this.provisionFailureTable.removeService(item.serviceID);
                }
            }
        });
        // The container record is updated only when the host address was found.
        if (hostAddress != null)
            repo.updateGSC(hostAddress, item.serviceID);
        for (int i = 0; i < this.treeServiceNotificationListeners.length; i++) {
            this.treeServiceNotificationListeners[i].serviceRemoved(item);
        }
        this.treeWorker.removeService(item);

        if (item.service instanceof ProvisionMonitor)
            this.treeWorker.removeMonitor(item);

        // Removal from the unmanaged view is attempted for every space, including managed ones.
        if (item.service instanceof IJSpace)
            this._unmanagedSpacesView.removeSpace(item.serviceID);

        refresh();
    }

    /**
     * Receives the monitor events that the BasicEventConsumer delivers once a monitor has been
     * registered in serviceAdded.
     */
    class ProvisionClientEventConsumer
            implements RemoteServiceEventListener {
        ProvisionClientEventConsumer() {
        }

        /**
         * Every tree listener sees the event together with the monitor's host address before it is
         * dispatched by action code; any Throwable is shown as an error, after which refresh still
         * runs.
         */
        public void notify(RemoteServiceEvent event) {
            try {
                ProvisionMonitorEvent pme = (ProvisionMonitorEvent) (Object) event;
                String opStringName = pme.getOperationalStringName();
                ServiceElement sElem = pme.getServiceElement();

                // Get the provisioner that generated this message
                ProvisionMonitor monitor = (ProvisionMonitor) event.getSource();
                DeployAdmin deployAdmin = (DeployAdmin) monitor.getAdmin();
                // The host address comes from the monitor proxy's NIO details, which requires the
                // proxy to implement NIOInfoProvider.
                String hostAddress = ((NIOInfoProvider) monitor).getNIODetails().getHostAddress();

                for (int i = 0; i < UI.this.treeServiceNotificationListeners.length; i++) {
                    UI.this.treeServiceNotificationListeners[i].notify(pme, hostAddress);
                }

                // Action 7 is handled before the switch and returns from inside the try block, so
                // that path skips the final refresh call.
                int action = pme.getAction();
                if (action == 7) {
                    undeploy(pme.getOperationalString(), deployAdmin);
                    return;
                }

                if (UI.LOGGER.isLoggable(Level.FINE)) {
                    UI.LOGGER.log(Level.FINE, "ACTION=" + action + ", " + "opstring=" + opStringName);
                }
                switch (action) {
                    // The element is updated only when the event names its deployment descriptor.
                    case 1:
                        if (opStringName != null) {
                            UI.this.treeWorker.updateServiceElement(sElem);
                            if (UI.LOGGER.isLoggable(Level.FINE)) {
                                UI.LOGGER.log(Level.FINE,
                                        "Updated [" + sElem.getName() + "] " + "in " + ResourceBundleHandler
                                                .getInstance().getResource(
                                                "terminology.DeploymentDescriptor") + " [" + opStringName + "]");
                            }
                        }
                        break;
                    // Actions 11 and 6 share this path, which the log labels OPSTRING_DEPLOYED:
                    // fetch the descriptor manager, find the monitor's holder, re-authenticate if
                    // needed, then add the descriptor to the tree.
                    case 11:
                    case 6:
                        OperationalStringManager opStringMgr =
                                deployAdmin.getOperationalStringManager(opStringName);

                        Repository.ProvisionMonitorHolder provisionMonitorHolder =
                                Repository.getInstance().getProvisionMonitorHolder(monitor);
                        ServiceID serviceID = null;
                        if (provisionMonitorHolder != null)
                            serviceID = provisionMonitorHolder.getServiceItem().serviceID;

                        if (LOGGER.isLoggable(Level.FINE))
                            LOGGER.log(Level.FINE, "%%%%%% OPSTRING_DEPLOYED:" + serviceID);

                        // Re-authentication runs only when a holder exists and the monitor reports
                        // itself secured. The service item is then fetched again by its ID; if
                        // found, it replaces the monitor. The admin and the manager are always
                        // re-read afterwards. A RemoteException is logged at FINEST, and the
                        // values obtained earlier are used.
                        try {
                            // If security is on, re-authenticate
                            if (provisionMonitorHolder != null && ((SecuredService) monitor).isServiceSecured()) {
                                SecurityServicesRepository.getInstance().authenticateUsingExistngAuthentication(
                                        provisionMonitorHolder.getServiceItem(),
                                        false);
                                ServiceItem serviceItem = Repository.getInstance().getServiceItem(serviceID);
                                if (serviceItem != null)
                                    monitor = (ProvisionMonitor) serviceItem.service;
                                deployAdmin = (DeployAdmin) monitor.getAdmin();
                                opStringMgr =
                                        deployAdmin.getOperationalStringManager(opStringName);
                            }
                        } catch (RemoteException re) {
                            if (LOGGER.isLoggable(Level.FINEST))
                                LOGGER.log(Level.FINEST,
                                        "Caught " + re + " while trying to authenticate.",
                                        re);
                        }

                        UI.this.treeWorker.addOpStrings(hostAddress,
                                monitor,
                                serviceID,
                                deployAdmin,
                                new OperationalStringManager[]{opStringMgr});
                        if (UI.LOGGER.isLoggable(Level.FINE)) {
                            UI.LOGGER.log(Level.FINE,
                                    "Added " + ResourceBundleHandler.getInstance().getResource(
                                            "terminology.DeploymentDescriptor") + " [" + opStringName + "]");
                        }
                        // For action 11 only, the service bean instance and element are also
                        // cached under a ServiceID built from the Uuid's two 64-bit halves, so
                        // both IDs carry the same 128-bit value.
                        if (action == 11) {
                            ServiceBeanInstance serviceBeanInstance =
                                    pme.getServiceBeanInstance();
                            Uuid id = serviceBeanInstance.getServiceBeanID();
                            ServiceID servID = new ServiceID(id.getMostSignificantBits(),
                                    id.getLeastSignificantBits());
                            Repository.addServiceBeanInstance(servID, serviceBeanInstance);
                            Repository.addServiceElement(servID, sElem);
                        }
                        break;
                    // Replaces the tree's copy of the descriptor with the one carried by the
                    // event.
                    case 8:
                        OperationalString opString = pme.getOperationalString();
                        if (UI.LOGGER.isLoggable(Level.FINE)) {
                            UI.LOGGER.log(Level.FINE, ResourceBundleHandler.getInstance().getResource(
                                    "terminology.DeploymentDescriptor") + " [" + opString.getName() + "] updated");
                        }
                        UI.this.treeWorker.updateOpString(opString);
                        break;
                    case 4:
                        UI.this.treeWorker.addServiceElementNode(sElem);
                        break;
                    // As in case 1, the element is removed only when the event names its
                    // descriptor.
                    case 5:
                        if (opStringName != null) {
                            UI.this.treeWorker.removeServiceElement(sElem);
                        }
                        break;
                    // The log labels this path SERVICE_FAILURE; with an instance present, it is
                    // removed from the tree and its host's container record is cleared with a null
                    // ID.
                    case 12:
                        ServiceBeanInstance instance = pme.getServiceBeanInstance();
                        if (instance != null) {
                            UI.this.treeWorker.removeService(instance, opStringName);
                            Repository.getInstance().updateGSC(instance.getHostAddress(), null);
                        } else if (UI.LOGGER.isLoggable(Level.FINE)) {
                            UI.LOGGER.log(Level.FINE,
                                    "[" + sElem.getName() + "] " + "SERVICE_FAILURE, " + "unable to remove, " + "instance is null");
                        }

                        break;
                    // servID stays null when the event carries no instance, and setManaging still
                    // receives the monitor and descriptor name.
                    case 13:
                        ServiceID servID = null;

                        ServiceBeanInstance serviceBeanInstance = pme.getServiceBeanInstance();

                        if (serviceBeanInstance != null) {
                            Uuid id =
                                    serviceBeanInstance.getServiceBeanID();
                            servID =
                                    new ServiceID(id.getMostSignificantBits(),
                                            id.getLeastSignificantBits());
                        }
                        UI.this.treeWorker.setManaging(monitor, servID, opStringName);

                        break;
                    // These actions are not handled in the switch; action 7 never reaches it,
                    // because it returns earlier.
                    case 2:
                    case 3:
                    case 7:
                    case 9:
                    case 10:
                }
            } catch (Throwable t) {
                UIHelper.showError(t, "Processing GSM remote event");
            }
            UI.this.refresh();
        }

        /**
         * Decides for this descriptor, then recurses into every nested descriptor with the same
         * DeployAdmin, whatever the parent's decision was.
         */
        void undeploy(OperationalString opString, DeployAdmin deployAdmin) {
            boolean undeploy = true;
            try {
                OperationalStringManager opMgr = deployAdmin.getOperationalStringManager(opString.getName());
                // Removal stays true only when the manager is still managing and the descriptor's
                // status equals 0; any other combination keeps the node.
                if ((opMgr.isManaging()) && (opString.getStatus() == 0))
                    undeploy = true;
                else
                    undeploy = false;
            } catch (RemoteException e) {
                // A RemoteException leaves undeploy at its initial true, so the node is removed.
                e.printStackTrace();
            } catch (OperationalStringException e) {
                // When the manager cannot be obtained for this name, the node is removed.
                undeploy = true;
            }
            if (UI.LOGGER.isLoggable(Level.FINE)) {
                UI.LOGGER.log(Level.FINE,
                        getClass().getName() + " : " + opString.getName() + " undeploy ? " + undeploy);
            }
            if (undeploy) {
                UI.this.treeWorker.removeOpString(opString);
            }
            OperationalString[] nested = opString.getNestedOperationalStrings();
            if (UI.LOGGER.isLoggable(Level.FINE)) {
                UI.LOGGER.log(Level.FINE,
                        getClass().getName() + " : " + opString.getName() + " nested count=" + nested.length + ", " + "status=" + opString.getStatus());
            }
            for (int i = 0; i < nested.length; i++) {
                undeploy(nested[i], deployAdmin);
            }
        }
    }

    /**
     * Sets the flag first so discovery callbacks stop, then terminates whichever tables exist,
     * saves the tree divider for the next constructor to read, and terminates the remote event
     * consumer if one was built.
     */
    private void terminate() {
        this.terminating = true;

        if (this.slaEventTable != null)
            this.slaEventTable.terminate();

        if (this.provisionFailureTable != null)
            this.provisionFailureTable.terminate();

        Repository.getInstance().setProperty("ui.topLeftSplitPane",
                Integer.toString(this.topLeftSplitPane.getDividerLocation()));

        if (this.clientEventConsumer != null)
            this.clientEventConsumer.terminate();
    }

    @Override
    public JLabel getStatusBar() {
        return this.statusBar;
    }

    public String getComponentName() {
        return "Deployed Processing Units";
    }

    public String getComponentToolTip() {
        return "Deployed Processing Units";
    }

    public JMenu[] getMenus() {
        return DeploymentActionsManager.getInstance(_mainUI).getMenusRuntimeView();
    }

    public JButton[] getToolBarButtons() {
        return DeploymentActionsManager.getInstance(_mainUI).getToolBarButtonsRuntimeView();
    }

    /**
     * The public route to terminate.
     */
    public void closeServices() {
        terminate();
    }

    public void resetInternalWindows() {
        _clusterViewDlg.getGroupPanel().resetView();
    }

    /**
     * A tab pane on which no tab can be closed.
     */
    class BottomClosableTabbedPane
            extends ClosableTabbedPane {
        BottomClosableTabbedPane(int firstClosableTabIndex) {
            super(firstClosableTabIndex);
        }

        /**
         * Returns false for every index, overriding the closable index given to the constructor.
         */
        protected boolean isTabCanBeClosed(int tabIndex) {
            return false;
        }
    }

    /**
     * Reads the divider between the upper panes and the event tabs, not the tree/detail divider
     * that terminate saves.
     */
    public int getDividerLocation() {
        return this.verticalSplitPane.getDividerLocation();
    }

    public void setDividerLocation(int mainSplitPaneDivLoc) {
        this.verticalSplitPane.setDividerLocation(mainSplitPaneDivLoc);
    }

    public void selectClusterSQLQueryPanel(String clusterName, String query) {
        this.treeServiceSelectionHandler.selectClusterSQLQueryPanel(clusterName, query);
    }

    /**
     * Passes the removed instance IDs and their descriptor name on to the tree worker.
     */
    public void removePUInstances(List<ServiceID> removedPUInstanceIds, String operStringName) {
        this.treeWorker.removePUInstances(removedPUInstanceIds, operStringName);

    }

    public TreeWorker getTreeWorker() {
        return this.treeWorker;
    }


}
