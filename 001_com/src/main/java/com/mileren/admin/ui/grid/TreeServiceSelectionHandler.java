/*
 * Drives the right-hand view of the admin tree. When a node is selected, it decides which panel to
 * show from the node's class and from the user objects of the node, its parent and its
 * grandparent, fills that panel with the chosen deployment, space, cluster or service, and shows
 * it through a DisplayControl by name. Selection work runs on a background executor, and panels
 * other than the fixed ones registered in setDisplayControl are created lazily, cached in fields
 * or in per-cluster and per-space maps, and reused. Shared state includes the current cluster, the
 * refresh flags of the panels, and the undeploy button and menu item, which are enabled only when
 * the selection allows it. The same object reacts to service arrival and removal, monitor events
 * and login results, and it owns the right-click menus and the confirm-then-background undeploy
 * flow. setTree and setDisplayControl must both run before the first selection event, because the
 * selection logic uses both.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.ResourceBundleHandler;
import com.mileren.admin.ui.grid.deploy.DeployUpdate;
import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.SpaceServiceDescriptor;
import com.mileren.admin.ui.grid.gsc.HostGSCsComponent;
import com.mileren.admin.ui.grid.space.SpaceViewPanel;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.admin.ui.grid.treenode.EventContainersNode;
import com.mileren.admin.ui.grid.treenode.JeePUServiceNode;
import com.mileren.admin.ui.grid.treenode.RemoteServicesNode;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;
import com.mileren.admin.ui.grid.treenode.userobject.RemoteServicesHolder;
import com.mileren.admin.ui.grid.views.EventContainersPanel;
import com.mileren.admin.ui.grid.views.JEEConfigurationPanelsContainer;
import com.mileren.admin.ui.grid.views.NoPermissionsView;
import com.mileren.admin.ui.grid.views.PUConfigurationPanel;
import com.mileren.admin.ui.grid.views.PUInstancePropertiesPanel;
import com.mileren.admin.ui.grid.views.PUInstancesPanel;
import com.mileren.admin.ui.grid.views.RemoteServicesPanel;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.authorities.Privilege;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.jmx.util.JMXUtilities;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ClusterPanel;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.ClusterConnectionsPanel;
import com.torvelio.tools.spacebrowser.ClusterSpaceRuntimePanel;
import com.torvelio.tools.spacebrowser.ClusterTransactionsPanel;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.SpaceConnectionsPanel;
import com.torvelio.tools.spacebrowser.SpaceRuntimePanel;
import com.torvelio.tools.spacebrowser.SpaceTransactionsPanel;
import com.torvelio.tools.spacebrowser.SpacesViewPanel;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;
import com.torvelio.tools.spacebrowser.benchmark.ClusterBenchMarkPanel;
import com.torvelio.tools.spacebrowser.statistics.ClusterStatisticPanel;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.cybetro.sql.DatabaseConnection;
import org.cybetro.ui.MainFrame;
import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringException;
import org.jini.rio.core.provision.ServiceRecord;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.jini.rio.monitor.ProvisionMonitorEvent;
import org.openspaces.pu.container.servicegrid.PUServiceBean;

/**
 * Gets its collaborators through setters after construction: the tree through setTree, the view
 * switcher through setDisplayControl, and the undeploy controls through setToolBarButtons and
 * setMenuItems. Service, monitor and authentication callbacks come in through the two implemented
 * listener interfaces.
 */
public class TreeServiceSelectionHandler
    implements TreeServiceNotificationListener, AuthenticationListener
{
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * Package-visible and read by every selection, popup and authentication path, so it must be
     * set through setTree before any of those run.
     */
    JTree theTree;
    /**
     * Switches the right-hand area between components by name. Every panel shown here is first
     * registered with addDisplayComponent under the same name that is later passed to display.
     */
    private DisplayControl displayControl;
    private BlankPanel blankPanel;
    OpStringGraph opStringGraph;
    /**
     * Set by showClusterPanel and cleared by most non-cluster selections. Because of this,
     * consecutive selections of members in the same cluster can skip rebuilding the cluster view.
     */
    private EditCluster currentCluster; //holds the current cluster (Edit Panel)

    /**
     * Created once by createSpaceViewPanel in the constructor and retargeted with setSpace each
     * time a deployed space node is selected.
     */
    private SpaceViewPanel spaceViewPanel;
    private SpacesViewPanel  unmanagedSpacesViewPanel;
    /**
     * Two denial views. The first is shown when a single required privilege is missing, the second
     * when no privilege in an array is granted; see the two handleSecuredServiceView overloads.
     */
    private NoPermissionsView noPermissionsView;
    private NoPermissionsView noSpaceOperationsPermissionsView;


    /**
     * Supplies the service manager, browser, cluster trees and cluster panel used by every cluster
     * branch; the service manager's awakeThread is called after most cluster selections.
     */
    private ClusterViewDlg _clusterViewDialog;
    /**
     * Lazily filled caches of per-cluster and per-space panels, keyed by cluster name or by space
     * ServiceID. Hashtable methods are synchronized, and selections are handled on background
     * threads.
     */
    private Map<String, ClusterStatisticPanel> statisticsPerCluster = new Hashtable<String, ClusterStatisticPanel>();
    private Map<String, BenchMarkPanel> benchmarkPanelsPerCluster = new Hashtable<String, BenchMarkPanel>();
    private Map<ServiceID, BenchMarkPanel> benchmarkPanelsPerSpace = new Hashtable<ServiceID, BenchMarkPanel>();
    /**
     * Single cluster-wide panels, created on first use and pointed at the selected cluster on each
     * selection. They stay null until then, which is why the refresh-flag updates test them for
     * null.
     */
    private ClusterSpaceRuntimePanel clusterRuntimePanel;
    private ClusterTransactionsPanel clusterTransactionPanel;
    private ClusterConnectionsPanel clusterConnectionsPanel;
    /**
     * One query frame shared by all clusters and another shared by all single spaces, each created
     * and registered on first use by its show method.
     */
    private MainFrame clusterSQLPane;
    //single space
    private MainFrame _iSQLPane;
    /**
     * Single-space panels shared by all spaces and retargeted with setSpace, setSpaceAdmin or
     * initPanel on each selection.
     */
    private SpaceTransactionsPanel spaceTransactionsPanel;
    private SpaceConnectionsPanel spaceConnectionsPanel;
    private SpaceRuntimePanel spaceRuntimePanel;
    /**
     * Keyed by object type, although only space ServiceIDs are put into it.
     */
    private Map<Object, StatisticPanel> statisticsPerSpace = new Hashtable<Object, StatisticPanel>();

    /**
     * Built once in the constructor and shown for the Processing Units node instead of a per-node
     * menu.
     */
    private JPopupMenu _rootsPopupMenu;

    /**
     * Created on the first click of a Show details item by initAdminLaunchHelper and reused for
     * later clicks.
     */
    private OpStringControl.AdminLaunchHelper adminLaunchHelper;

    /**
     * Display names used with displayControl. The graph's name is read from the resource bundle
     * when the class is initialized.
     */
    static final String BLANK = "BLANK";
    static final String OPSTRING_GRAPH = ResourceBundleHandler.getInstance().getResource("label.DeploymentDescriptorGraph");
    private static final String CONFIRM_MESSAGE_COMMON = "\nAre you sure you want to continue?";
    /**
     * Public confirmation text, composed at class initialization from the shared question suffix.
     */
    public static final String CONFIRM_MESSAGE_CLEAN_CLUSTER = "All space instances will be cleaned and all data currently in the space will be deleted." +
            "\nYou will not be able to undo this operation." +
            CONFIRM_MESSAGE_COMMON;
    /**
     * Found by accessible name in setToolBarButtons and setMenuItems. Either one may stay null if
     * no control carries that name, so most paths test for null before changing it.
     */
    private JButton undeploy;
    private JMenuItem undeployMenuItem;

    /**
     * Recomputed each time a menu is built for a service holder; it holds the last JMX URL
     * resolved, or null.
     */
    private String jmxServiceUrl;
    private MainUI _mainUI;
    private TreeWorker _treeWorker;

    /**
     * Guards the one-time registration of the cluster graph panel in showClusterPanel.
     */
    private boolean isClusterViewInitialized = false;

    private EventContainersPanel eventContainersPanel;

    private RemoteServicesPanel remoteServicesPanel;

    private PUInstancesPanel puInstancesPanel;
    private PUConfigurationPanel puConfigurationPanel;
    private JEEConfigurationPanelsContainer jEEConfigurationPanelsContainer;
    private PUInstancePropertiesPanel puInstancePropertiesPanel;

    /**
     * Empty placeholder shown when the selection has no view of its own, for local cache and local
     * view nodes, and when no monitor remains.
     */
    class BlankPanel extends JPanel
    {
    }

    /**
     * Builds the fixed panels and the roots popup, and subscribes to the two event tables and to
     * authentication events. Nothing is displayed here, because displayControl is only supplied
     * later through setDisplayControl.
     */
    public TreeServiceSelectionHandler(MainUI mainUI, ClusterViewDlg clusterViewDialog, TreeWorker treeWorker, SpacesViewPanel unmanagedSpacesViewPanel)
    {

        _mainUI = mainUI;
        _treeWorker = treeWorker;
        _clusterViewDialog = clusterViewDialog;
        this.unmanagedSpacesViewPanel = unmanagedSpacesViewPanel;

        blankPanel = new BlankPanel();
        // BorderLayout on the placeholder so any child added later fills it.
        blankPanel.setLayout(new BorderLayout());
        opStringGraph = new OpStringGraph(_mainUI);
        opStringGraph.setPreferredSize(new Dimension(90, 200));

        // Must come after _mainUI and _treeWorker are assigned, because the space view is built
        // from both.
        createSpaceViewPanel();

        // The general denial view is labelled with the MONITOR_PU privilege's name; the second
        // view carries a fixed label for space operations.
        noPermissionsView = new NoPermissionsView(MonitorAuthority.MonitorPrivilege.MONITOR_PU.toString());
        noSpaceOperationsPermissionsView = new NoPermissionsView("Space Operation");

        // The panel below is built from the constructor parameter; the other panels use the
        // _mainUI field, which holds the same value at this point.
        puInstancesPanel = new PUInstancesPanel(mainUI);
        puConfigurationPanel = new PUConfigurationPanel(_mainUI);
        eventContainersPanel = new EventContainersPanel();

        remoteServicesPanel = new RemoteServicesPanel();
        jEEConfigurationPanelsContainer = new JEEConfigurationPanelsContainer(_mainUI);
        puInstancePropertiesPanel = new PUInstancePropertiesPanel();
        //don't refresh until you have to, use an Observer
        TableChangeListener changeListener = new TableChangeListener();
        // One listener serves both tables. Each change refreshes the whole display, and it does
        // nothing until setDisplayControl has run.
        Repository.getInstance().getSLAEventTable().addObserver(changeListener);
        Repository.getInstance().getProvisionFailureEventTable().addObserver(changeListener);

        // Makes serviceAuthenticated run after each login so the current view can be rebuilt.
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);

        // The menu lists three collapse and expand pairs, whole tree, processing units and
        // instances, divided by separators.
        _rootsPopupMenu = new JPopupMenu();
        JMenuItem collapseTreeMenuItem = new JMenuItem("Collapse Tree");
        collapseTreeMenuItem.setToolTipText("Collapse the entire tree");
        JMenuItem expandTreeMenuItem = new JMenuItem("Expand Tree");
        expandTreeMenuItem.setToolTipText("Expand the entire tree");
        JMenuItem expandPUsMenuItem = new JMenuItem("Expand Processing Units");
        expandPUsMenuItem.setToolTipText("Expand Processing Units");
        JMenuItem collapsePUsMenuItem = new JMenuItem("Collapse Processing Units");
        collapsePUsMenuItem.setToolTipText("Collapse Processing Units");
        JMenuItem expandPUInstancesMenuItem = new JMenuItem("Expand Processing Unit Instances");
        expandPUInstancesMenuItem.setToolTipText("Expand Processing Unit Instances");
        JMenuItem collapsePUInstancesMenuItem = new JMenuItem("Collapse Processing Unit Instances");
        collapsePUInstancesMenuItem.setToolTipText("Collapse Processing Unit Instances");
        _rootsPopupMenu.add(collapseTreeMenuItem);
        _rootsPopupMenu.add(expandTreeMenuItem);
        _rootsPopupMenu.addSeparator();
        _rootsPopupMenu.add(collapsePUsMenuItem);
        _rootsPopupMenu.add(expandPUsMenuItem);
        _rootsPopupMenu.addSeparator();
        _rootsPopupMenu.add(collapsePUInstancesMenuItem);
        _rootsPopupMenu.add(expandPUInstancesMenuItem);

        // Each item delegates to the TreeWorker given to the constructor; the anonymous listeners
        // capture the parameter, not the field.
        collapseTreeMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                treeWorker.collapseTree();
            }
         });
        expandTreeMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                treeWorker.expandTree();
            }
         });
        collapsePUsMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                treeWorker.collapsePUs();
            }
         });
        expandPUsMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                treeWorker.expandPUs();
            }
         });
        collapsePUInstancesMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                treeWorker.collapsePUInstances();
            }
         });
        expandPUInstancesMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                treeWorker.expandPUInstances();
            }
         });
    }

    private void createSpaceViewPanel() {
        spaceViewPanel = new SpaceViewPanel(_mainUI, _treeWorker);
    }

    /**
     * Finds the cluster member by the info's memberName in the cluster view's service manager and
     * returns its clustered proxy. It returns null when no member of that name is known.
     */
    private IJSpace getSpaceProxy(ClusterMemberInfo clusterMemberInfo)
            throws RemoteException, NoSuchNameException {
        String memberName = clusterMemberInfo.memberName;
        IJSpace spaceProxy = null;
        ServiceManagerImpl.ClusterMember clusterMember = _clusterViewDialog.getServiceManager().getClusterMember(memberName);
        if (clusterMember != null) {
            spaceProxy = clusterMember.getClusteredProxy();
        }
        return spaceProxy;
    }

    /**
     * Stores the tree and attaches the mouse handler that opens JEE links on double-click and
     * context menus on right-click.
     */
    public void setTree(JTree theTree)
    {
        this.theTree = theTree;
        theTree.addMouseListener(new TreeMouseHandler());
    }

    /**
     * Takes the button whose accessible name is exactly "undeploy", disables it until an
     * undeployable deployment is selected, and sends its clicks to UndeployHandler. Other buttons
     * are ignored.
     */
    public void setToolBarButtons(JButton[] toolbarButtons)
    {
        for (JButton button : toolbarButtons)
        {
            String name = button.getAccessibleContext().getAccessibleName();
            if (name.equals("undeploy"))
            {
                undeploy = button;
                undeploy.setEnabled(false);
                undeploy.addActionListener(new UndeployHandler());
            }
        }
    }

    /**
     * Registers every fixed panel under its display name and starts on the blank panel. It must
     * run before any selection is processed, because the selection branches and the permission
     * helpers all display through this control.
     */
    public void setDisplayControl(DisplayControl displayControl)
    {
        this.displayControl = displayControl;
        opStringGraph.setDisplayControl(displayControl);
        //render controller
        displayControl.addDisplayComponent(blankPanel, TreeServiceSelectionHandler.BLANK);
        displayControl.addDisplayComponent(opStringGraph, TreeServiceSelectionHandler.OPSTRING_GRAPH);
        // These literal names must match the ones passed to display in the selection branches,
        // including the spelling of the event-containers name.
        displayControl.addDisplayComponent(spaceViewPanel, "SpaceView");
        displayControl.addDisplayComponent(unmanagedSpacesViewPanel, "UnmanagedSpaces");
        displayControl.addDisplayComponent(puInstancesPanel, "PUInstances");
        displayControl.addDisplayComponent(puConfigurationPanel, "PUConfiguration");
        displayControl.addDisplayComponent(eventContainersPanel, "EventContaienrs");
        displayControl.addDisplayComponent(remoteServicesPanel, "RemoteServices");
        displayControl.addDisplayComponent(jEEConfigurationPanelsContainer, "JEEConfiguration");
        displayControl.addDisplayComponent(puInstancePropertiesPanel, "PUInstanceProperties");
        displayControl.addDisplayComponent(noPermissionsView, "ViewNoPermissions");
        displayControl.addDisplayComponent(noSpaceOperationsPermissionsView, "ViewNoSpaceOperationsPermissions");

        displayControl.display(blankPanel, TreeServiceSelectionHandler.BLANK);
    }

    /**
     * Selection-change callback. It always passes true, so user selections are queued on the
     * tree-selections executor.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        initViewForSelectedTreeNode(true);
    }

    /**
     * Resolves the selected node and runs the view-building work off the calling thread. User
     * selections go to the main UI's tree-selections executor, submitted with the node, while
     * re-runs triggered by authentication go to the shared admin thread pool. Any exception from
     * the work is logged at SEVERE and not passed on.
     */
    private void initViewForSelectedTreeNode(boolean isNodeSelectionEvent) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) theTree.getLastSelectedPathComponent();
        if ( node == null )
        {
            // With nothing selected, the Processing Units root is both used and selected, so the
            // tree and the view agree.
            node = TreeWorker.puRoot;
            theTree.setSelectionPath(new TreePath(TreeWorker.puRoot.getPath()));
        }
        // Final copy so the anonymous task can capture the node.
        final DefaultMutableTreeNode selTreeNode = node;
        Runnable initSelectionTask = new Runnable() {
            public void run() {
                try {
                    initViewForSelectedTreeNode(selTreeNode, true);
                } catch (Exception e) {
                    if (LOGGER.isLoggable(Level.SEVERE))
                        LOGGER.log(Level.SEVERE, e.toString(), e);
                }
            }
        };
        if (isNodeSelectionEvent) {
            _mainUI.getTreeSelectionsExecutor().submit(selTreeNode, initSelectionTask);
        } else {
            AdminUIThreadPool.getThreadPool().execute(initSelectionTask);
        }
    }


    /**
     * Chooses and fills the right-hand view for one node. The first matching branch wins, tested
     * in order: the Processing Units label, the Processing Unit Instances label, deployment
     * holders, service elements and records, PU instance holders, deployed space nodes, clusters,
     * children of clusters, grandchildren of clusters, operations under a deployed or plain space,
     * and event-container, remote-service and JEE nodes. Anything else gets the blank panel. The
     * wait cursor set first is restored in the finally block, even on an early return or
     * exception.
     */
    private void initViewForSelectedTreeNode(DefaultMutableTreeNode node, boolean isPerformedWithinThread) throws Exception
    {
        try
        {
            _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Object uo = node.getUserObject();
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();

            // Every selection resets each panel's refresh flag so that only the panel matching the
            // new node has it set. For example, selecting a RemoteServicesNode turns
            // remote-services refresh on and event-containers refresh off.
            if (spaceViewPanel != null)
                spaceViewPanel.setInvokeRefresh(node instanceof DeployedServiceNode || node instanceof TreeWorker.SpaceNode);
            remoteServicesPanel.setInvokeRefresh(node instanceof RemoteServicesNode);
            eventContainersPanel.setInvokeRefresh(node instanceof EventContainersNode);
            // uo is tested for null because tree nodes may carry no user object.
            puInstancesPanel.setInvokeRefresh((uo != null && uo.equals("Processing Unit Instances")));

            // For operation children of a deployed space, selecting "Connections" sets the
            // connections flag true and the transactions and data-types flags false. Panels not
            // yet created are skipped.
            if (parentNode instanceof DeployedServiceNode)
            {
                if (spaceTransactionsPanel != null)
                    spaceTransactionsPanel.setInvokeRefresh(uo.equals("Transactions"));
                if (spaceConnectionsPanel != null)
                    spaceConnectionsPanel.setInvokeRefresh(uo.equals("Connections"));
                if (spaceRuntimePanel != null)
                    spaceRuntimePanel.setInvokeRefresh(uo.equals("Data Types"));
            }
            // The same is done for cluster-level operations, recognized by a parent whose text is
            // "Operations".
            if (parentNode != null && parentNode.toString().equals("Operations"))
            {

                if (clusterConnectionsPanel != null)
                    clusterConnectionsPanel.setInvokeRefresh(uo.equals("Connections"));
                if (clusterRuntimePanel != null)
                    clusterRuntimePanel.setInvokeRefresh(uo.equals("Data Types"));
                if (clusterTransactionPanel != null)
                    clusterTransactionPanel.setInvokeRefresh(uo.equals("Transactions"));
            }

            // Both stay null for the root node, so the later branches that test the parent's or
            // grandparent's object do not match it.
            DefaultMutableTreeNode granNode = null;
            Object parentObj = null;
            if (parentNode != null)
            {
                granNode = (DefaultMutableTreeNode) parentNode.getParent();
                parentObj = parentNode.getUserObject();
            }

            // Path of the selected node, handed to the cluster trees' performNodeAction in the
            // cluster branches.
            TreePath selPath = new TreePath(node.getPath());

            // The graph shows every deployment with none singled out, so both undeploy controls
            // are turned off before it is redrawn.
            if (uo instanceof String && uo.equals("Processing Units")) //show graph
            {

                //disable undeploy button
                if (undeploy != null)
                    undeploy.setEnabled(false);
                if (undeployMenuItem != null)
                    undeployMenuItem.setEnabled(false);

                // Tells the graph whether the work is already on a worker thread; the task always
                // passes true.
                opStringGraph.display(isPerformedWithinThread);
                displayControl.display(opStringGraph,
                                       TreeServiceSelectionHandler.OPSTRING_GRAPH);
                currentCluster = null;
            } else if (uo != null && uo.equals("Processing Unit Instances")) {
                // This label sits directly under a deployment node, so the parent's user object is
                // cast to the deployment holder whose instances are listed.
                TreeWorker.OpStringHolder opStringHolder = (TreeWorker.OpStringHolder) parentObj;
                puInstancesPanel.setPUInstancesDefinition(parentNode, opStringHolder);
                displayControl.display(puInstancesPanel, "PUInstances");
            } else if (uo instanceof TreeWorker.OpStringHolder) {

                //show this opstring's SLA
                TreeWorker.OpStringHolder opStringHolder = (TreeWorker.OpStringHolder) uo;
                puConfigurationPanel.setPUConfiguration(opStringHolder);
                //enable/disable undeploy
                JComponent panel = puConfigurationPanel;
                String componentName = "PUConfiguration";
                // Undeploy is enabled only when the user may provision processing units for this
                // deployment and no undeploy of it is already running. Otherwise this branch
                // leaves both controls as they were.
                if (hasProvisionPUPermission(opStringHolder) && !opStringHolder.isUndeploying()) {
                    if (undeploy != null)
                        undeploy.setEnabled(true);
                    if (undeployMenuItem != null)
                        undeployMenuItem.setEnabled(true);
                }
                displayControl.display(panel, componentName);
                currentCluster = null;

            } else if (uo instanceof TreeWorker.ServiceElementHolder)
            {
                // Service elements and records have no view of their own: undeploy is turned off
                // and the panel already on screen stays.
                buttonsFalse();
                currentCluster = null;
            } else if (uo instanceof ServiceRecord)
            {
                buttonsFalse();
                currentCluster = null;
            } else if (uo instanceof TreeWorker.ServiceHolder)
            {
                // A PU instance: undeploy is turned off first, then the properties panel is shown
                // only if the MONITOR_PU check passes.
                buttonsFalse();
                if (handleSecuredServiceView(((TreeWorker.ServiceHolder) uo).getSecuredService(),
                        ((TreeWorker.ServiceHolder) uo).getSecuredServiceID(), MonitorAuthority.MonitorPrivilege.MONITOR_PU,
                        ((TreeWorker.ServiceHolder) uo).isSecured())) {
                    displayControl.display(puInstancePropertiesPanel, "PUInstanceProperties");
                    EventContainersHolder eventContainersHolder = null;
                    RemoteServicesHolder remoteServicesHolder = null;
                    java.util.List<JEEPUServiceDescriptor> jeeServiceDescriptorList = new ArrayList<JEEPUServiceDescriptor>();
                    java.util.List<SpaceServiceDescriptor> remoteSpacesList = new ArrayList<SpaceServiceDescriptor>();
                    java.util.List<SpaceServiceDescriptor> embeddedSpacesList = new ArrayList<SpaceServiceDescriptor>();
                    // One pass over the children sorts them by user-object type. For
                    // event-container and remote-service holders the last one found is kept, JEE
                    // descriptors are collected, and space nodes are split by type string into
                    // embedded and remote lists. Children of other kinds, and spaces of other
                    // types, are ignored.
                    int childrenNodesCount = node.getChildCount();
                    for (int index = 0; index < childrenNodesCount; index++) {
                        DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode)node.getChildAt(index);
                        Object userObject = childTreeNode.getUserObject();
                        if (userObject instanceof EventContainersHolder) {
                            eventContainersHolder = (EventContainersHolder) userObject;
                        } else if(userObject instanceof RemoteServicesHolder) {
                            remoteServicesHolder = (RemoteServicesHolder)userObject;
                        } else if (userObject instanceof JEEPUServiceDescriptor) {
                            jeeServiceDescriptorList.add((JEEPUServiceDescriptor)userObject);
                        } else if (childTreeNode instanceof DeployedServiceNode) {
                            DeployedServiceNode spaceNode = (DeployedServiceNode)childTreeNode;
                            String type = spaceNode.getType();
                            if (type.equals("embedded")) {
                                embeddedSpacesList.add((SpaceServiceDescriptor)userObject);
                            } else if(type.equals("remote")) {
                                remoteSpacesList.add((SpaceServiceDescriptor)userObject);
                            }
                        }
                    }
                    puInstancePropertiesPanel.setPUInstanceProperties(eventContainersHolder, remoteServicesHolder, jeeServiceDescriptorList, embeddedSpacesList, remoteSpacesList);
                }
                currentCluster = null;
            } else if (node instanceof DeployedServiceNode) //a deployed space
            {
                buttonsFalse();
                // Local cache and local view nodes get the blank panel. Other spaces are loaded
                // into the space view before the permission check, which may show the denial view
                // instead.
                String type = ((DeployedServiceNode) node).getType();
                if (!type.equals("localcache") && !type.equals("localview"))
                {
                    ServiceID serviceID = ((DeployedServiceNode) node).getServiceID();
                    IJSpace space = ((DeployedServiceNode) node).getSpaceProxy();
                    // For a remote space, the ServiceID is taken from its proxy, not from the tree
                    // node.
                    if (type.equals("remote"))
                        serviceID = JSpaceUtilities.getSpaceServiceID(space);
                    spaceViewPanel.setSpace(space, serviceID, type, (IConnectionProvider)node);
                    if (handleSecuredServiceView((SecuredService)space, serviceID, MonitorAuthority.MonitorPrivilege.MONITOR_PU, space.isSecured()))
                        displayControl.display(spaceViewPanel, "SpaceView");
                } else
                {

                    displayControl.display(blankPanel, TreeServiceSelectionHandler.BLANK);
                }
                currentCluster = null;
            } else if (uo instanceof EditCluster) //a cluster
            {
                EditCluster edCluster = (EditCluster) uo;
                // Resets the cluster view with no member selected and the Operations node added,
                // then highlights this node in the cluster's tree. currentCluster is set inside
                // showClusterPanel.
                showClusterPanel(edCluster, false, false, true);
                String clusterName = edCluster.getClusterName();
                _clusterViewDialog.getClusterTree(clusterName).showHighLevelNode(node, null);
                //awake thread to check that cluster member changes reflected later in cluster view
                _clusterViewDialog.getServiceManager().awakeThread();
            } else if (parentObj instanceof EditCluster) //cluster operation
            {
                // For a child of a cluster, the Operations node itself only clears the view. Any
                // other child runs its action in the cluster view's tree for the same path, and
                // failures there are logged as warnings.
                if (node.toString().equals("Operations"))
                {
                    clearRightSplitPanel();
                    currentCluster = null;
                } else
                {
                    //performing cluster operation action
                    try
                    {
                        EditCluster edCluster = (EditCluster) parentObj;
                        showClusterPanel(edCluster, false, false, true);
                        String clusterName = edCluster.getClusterName();
                        _clusterViewDialog.getClusterTree(clusterName).performNodeAction(selPath);
                        //awake thread to check that cluster member changes reflected later in cluster view
                        _clusterViewDialog.getServiceManager().awakeThread();
                    } catch (Exception exc)
                    {
                        if (LOGGER.isLoggable(Level.WARNING))
                            LOGGER.log(Level.WARNING, exc.toString(), exc);
                    }
                }
            } else if (granNode != null && granNode.getUserObject() instanceof EditCluster) //cluster member operation
            {
                // Grandchildren of a cluster are either operations under Operations or entries
                // under a cluster member.
                EditCluster edCluster = (EditCluster) granNode.getUserObject();
                if (parentNode.toString().equals("Operations"))
                {
                    ClusterMemberInfo[] clusterMemberInfo = edCluster.getClusterMembers();
                    // The service manager is given this cluster's members before the alive members
                    // are read. The first alive member's proxy and ID are then used for the whole
                    // cluster's permission check.
                    _clusterViewDialog.getServiceManager().setCurrentClusterMembers(clusterMemberInfo, false);
                    String clusterName = edCluster.getClusterName();
                    ServiceManagerImpl.ClusterMember[] aliveClusterMembers = _clusterViewDialog.getServiceManager().getClusterMembers(clusterName, false);
                    // With no alive member, nothing is displayed and the previous view stays.
                    if (aliveClusterMembers.length > 0)
                    {
                        IJSpace space = aliveClusterMembers[0].getClusteredProxy();
                        ServiceID serviceID = aliveClusterMembers[0].getServiceID();
                        // These four operations need MONITOR_PU; Query and Benchmark below need at
                        // least one of the space browser's privileges instead.
                        if (node.toString().equals("Data Types") ||
                                node.toString().equals("Transactions") ||
                                node.toString().equals("Connections") ||
                                node.toString().equals("Statistics"))
                        {
                            if (handleSecuredServiceView((SecuredService)space, serviceID,
                                    MonitorAuthority.MonitorPrivilege.MONITOR_PU, space.isSecured()))
                            {
                                if (node.toString().equals("Data Types"))
                                    selectClusterRuntimePanel(edCluster);
                                else if (node.toString().equals("Transactions"))
                                    selectClusterTransactionsPanel(clusterName);
                                else if (node.toString().equals("Connections"))
                                    selectClusterConnectionsPanel(clusterName);
                                else if (node.toString().equals("Statistics"))
                                {
                                    // The member list is read again just before statistics are
                                    // shown. If it has become empty, a warning dialog appears and
                                    // the method returns; the finally block still restores the
                                    // cursor and currentCluster keeps its value.
                                    ServiceManagerImpl.ClusterMember[] curClusterMembers = _clusterViewDialog.getServiceManager().getClusterMembers(clusterName, false);
                                    if (curClusterMembers.length == 0)
                                    {
                                        JOptionPane.showMessageDialog(_mainUI, "Unable to display Cluster Statistics since there are no any alive cluster member in cluster.",
                                                "Cluster Statistics", JOptionPane.WARNING_MESSAGE);
                                        return;
                                    } else
                                        selectClusterStatisticsPanel(edCluster);
                                }
                            }
                        }
                        else if (node.toString().equals("Query") || node.toString().equals("Benchmark"))
                        {
                            if (handleSecuredServiceView((SecuredService)space, serviceID,
                                    SpaceBrowser.SPACE_PRIVILIGIES, space.isSecured()))
                            {
                                if (node.toString().equals("Query"))
                                    selectClusterSQLQueryPanel(clusterName, "SELECT * FROM SYSTABLES");
                                else if (node.toString().equals("Benchmark"))
                                    selectClusterBenchmarkPanel(edCluster);
                            }
                        }
                    }
                    currentCluster = null;
                } else
                {

                    try
                    {
                        // The cluster view is rebuilt with a member selected only when no cluster
                        // or a different cluster is current, compared by reference. Repeated
                        // clicks within one cluster reuse the view and only run the node's action.
                        if ( currentCluster == null || currentCluster != edCluster )
                            showClusterPanel( edCluster, true, false, true);
                        _clusterViewDialog.getClusterTree(edCluster.getClusterName()).performNodeAction(selPath);
                        //awake thread to check that cluster member changes reflected later in cluster view
                        _clusterViewDialog.getServiceManager().awakeThread();
                    } catch (Exception exc)
                    {
                        if (LOGGER.isLoggable(Level.SEVERE))
                            LOGGER.log(Level.SEVERE, exc.toString(), exc);
                    }
                }
            } else if (parentNode instanceof DeployedServiceNode)
            {
                // Operations under a managed space: each checks the privilege it needs against the
                // space proxy and then shows the shared panel for that operation. A label that
                // matches none of them leaves the view unchanged.
                DeployedServiceNode spaceNode = (DeployedServiceNode) parentNode;
                IJSpace spaceProxy = spaceNode.getSpaceProxy();
                ServiceID spaceID = spaceNode.getServiceID();

                if (uo.equals("Data Types"))
                {
                    if (handleSecuredServiceView((SecuredService)spaceProxy, spaceID,
                            MonitorAuthority.MonitorPrivilege.MONITOR_PU, spaceProxy.isSecured()))
                        selectSpaceClassesPanel(spaceProxy, spaceID, spaceNode);
                }
                else if (uo.equals("Transactions"))
                {
                    if (handleSecuredServiceView((SecuredService)spaceProxy, spaceID,
                            MonitorAuthority.MonitorPrivilege.MONITOR_PU, spaceProxy.isSecured()))
                        selectSpaceTransactionPanel(spaceProxy);
                }
                else if (uo.equals("Query"))
                {
                    if (handleSecuredServiceView((SecuredService)spaceProxy, spaceID,
                            SpaceBrowser.SPACE_PRIVILIGIES, spaceProxy.isSecured()))
                        selectSpaceSQLQueryPanel(spaceNode.getConnection(), spaceProxy.getName());
                }
                else if (uo.equals("Statistics"))
                {
                    if (handleSecuredServiceView((SecuredService)spaceProxy, spaceID,
                            MonitorAuthority.MonitorPrivilege.MONITOR_PU, spaceProxy.isSecured()))
                        selectSpaceStatisticsPanel(spaceProxy, spaceID, spaceNode.toString());
                }
                else if (uo.equals("Connections"))
                {
                    if (handleSecuredServiceView((SecuredService)spaceProxy, spaceID,
                            MonitorAuthority.MonitorPrivilege.MONITOR_PU, spaceProxy.isSecured()))
                        selectSpaceConnectionsPanel(spaceProxy);
                }
                else if (uo.equals("Benchmark"))
                {
                    if (handleSecuredServiceView((SecuredService)spaceProxy, spaceID,
                            SpaceBrowser.SPACE_PRIVILIGIES, spaceProxy.isSecured()))
                        selectSpaceBenchmarkPanel(spaceProxy, spaceID);
                }
                currentCluster = null;
            } else if (parentNode instanceof TreeWorker.SpaceNode)
            {
                // Operations under a plain space node use the same label dispatch but show the
                // panels without any permission check.
                TreeWorker.SpaceNode spaceNode = (TreeWorker.SpaceNode) parentNode;
                IJSpace space = spaceNode.getSpace();
                ServiceID spaceID = spaceNode.getSpaceID();
                if (uo.equals("Data Types"))
                {
                    selectSpaceClassesPanel(space, spaceID, spaceNode);
                }
                else if (uo.equals("Transactions"))
                {
                    selectSpaceTransactionPanel(space);
                }
                else if (uo.equals("Query"))
                {
                    selectSpaceSQLQueryPanel(spaceNode.getConnection(), space.getName());
                }
                else if (uo.equals("Statistics"))
                {
                    selectSpaceStatisticsPanel(space, spaceID, spaceNode.toString());
                }
                else if (uo.equals("Connections"))
                {
                    selectSpaceConnectionsPanel(space);
                }
                else if (uo.equals("Benchmark"))
                {
                    selectSpaceBenchmarkPanel(space, spaceID);
                }
                currentCluster = null;
            } else if (node instanceof EventContainersNode) {
                // Event-container, remote-service and JEE nodes hang under a PU instance, so the
                // parent's object is the ServiceHolder whose lookup item carries the service. The
                // panel is filled and shown only when that service is a PUServiceBean.
                TreeWorker.ServiceHolder serviceHolder = ((TreeWorker.ServiceHolder) parentObj);
                SecuredService securedService = serviceHolder.getSecuredService();
                ServiceID securedServiceID = serviceHolder.getSecuredServiceID();
                boolean isSecured = serviceHolder.isSecured();
                if (handleSecuredServiceView(securedService, securedServiceID,
                        MonitorAuthority.MonitorPrivilege.MONITOR_PU, isSecured)) {
                    Object puServiceBean = serviceHolder.item.service;
                    if (puServiceBean instanceof PUServiceBean) {
                        eventContainersPanel.setEventContainersHolder((EventContainersHolder) uo, (PUServiceBean)puServiceBean);
                        displayControl.display(eventContainersPanel, "EventContaienrs");
                    }
                }
            } else if (node instanceof RemoteServicesNode) {
                TreeWorker.ServiceHolder serviceHolder = ((TreeWorker.ServiceHolder) parentObj);
                SecuredService securedService = serviceHolder.getSecuredService();
                ServiceID securedServiceID = serviceHolder.getSecuredServiceID();
                boolean isSecured = serviceHolder.isSecured();
                if (handleSecuredServiceView(securedService, securedServiceID,
                        MonitorAuthority.MonitorPrivilege.MONITOR_PU, isSecured)) {
                    Object puServiceBean = serviceHolder.item.service;
                    if (puServiceBean instanceof PUServiceBean) {
                        remoteServicesPanel.setRemoteServicesHolder((RemoteServicesHolder) uo, (PUServiceBean)puServiceBean);
                        displayControl.display(remoteServicesPanel, "RemoteServices");
                    }
                }
            } else if (node instanceof JeePUServiceNode) {
                // Unlike the two branches above, the JEE branch makes no permission check.
                TreeWorker.ServiceHolder serviceHolder = ((TreeWorker.ServiceHolder) parentObj);
                Object puServiceBean = serviceHolder.item.service;
                JEEPUServiceDescriptor jeeDescriptor = (JEEPUServiceDescriptor) uo;
                if (puServiceBean instanceof PUServiceBean) {
                    jEEConfigurationPanelsContainer.setJEEConfiguration(jeeDescriptor, (PUServiceBean)puServiceBean);
                    displayControl.display(jEEConfigurationPanelsContainer, "JEEConfiguration");
                }
            }
            else
            {
                // Unrecognized nodes turn undeploy off and show the placeholder.
                buttonsFalse();
                displayControl.display(blankPanel, TreeServiceSelectionHandler.BLANK);
            }
        }
        finally
        {
            _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Returns whether JSpaceUIUtils reports the privilege as granted for this service. When it is
     * refused, the view is also switched to the general denial panel, so callers only display
     * their own panel when true comes back.
     */
    private boolean handleSecuredServiceView(SecuredService securedService, ServiceID securedServiceId,
                                                          Privilege permittedPrivilege, boolean isSecured) {
        if (!JSpaceUIUtils.hasPermittedPermission(securedService, securedServiceId, permittedPrivilege, isSecured)) {
            displayControl.display(noPermissionsView, "ViewNoPermissions");
            return false;
        }
        return true;
    }

    /**
     * Passes when any privilege in the array is granted, stopping at the first one that is. For
     * example, with three privileges of which only the second is granted, it returns true after
     * two checks. An empty array returns false and shows the space-operations denial view.
     */
    private boolean handleSecuredServiceView(SecuredService securedService, ServiceID securedServiceId,
                                             Privilege[] permittedPrivilegesArray, boolean isSecured) {
        boolean isAtLeastOneSpaceOperationPermitted = false;
        for (Privilege privilege : permittedPrivilegesArray) {
            isAtLeastOneSpaceOperationPermitted = JSpaceUIUtils.hasPermittedPermission(securedService, securedServiceId, privilege, isSecured);
            if (isAtLeastOneSpaceOperationPermitted)
                break;
        }
        if (!isAtLeastOneSpaceOperationPermitted) {
            displayControl.display(noSpaceOperationsPermissionsView, "ViewNoSpaceOperationsPermissions");
            return false;
        }
        return true;
    }

    /**
     * Stops refreshing the named cluster's cached statistics panel and does nothing if that panel
     * was never created. The next selection of that cluster's Statistics node starts the refresh
     * again.
     */
    public void stopStatisticsClusterComponent(String clusterName) {
        ClusterStatisticPanel clusterStatisticPanel = statisticsPerCluster.get(clusterName);
        if (clusterStatisticPanel != null)
            clusterStatisticPanel.stopRefresh();
    }

    /**
     * Creates and registers the cluster's statistics panel on first use, for example under
     * ClusterStatistics_c1 for cluster c1, then starts its refresh and shows it on every call.
     * Errors are logged only at FINE and leave the previous view.
     */
    private void selectClusterStatisticsPanel(EditCluster editCluster)
    {
        try
        {
            String clusterName = editCluster.getClusterName();
            ClusterStatisticPanel statistic = statisticsPerCluster.get(clusterName);
            if (statistic == null)
            {
                statistic = new ClusterStatisticPanel(_mainUI, _clusterViewDialog.getServiceManager(), editCluster);
                statisticsPerCluster.put(clusterName, statistic);
                displayControl.addDisplayComponent(statistic, createClusterStatisticsPanelName(clusterName));
            } 
            statistic.startRefresh();
            //awake thread to check that cluster member changes reflected later in cluster statistics display
            _clusterViewDialog.getServiceManager().awakeThread();
            displayControl.display(statistic, createClusterStatisticsPanelName(clusterName));
        } catch (Exception e)
        {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.log(Level.FINE, e.toString(), e);
        }
    }

    protected void selectClusterSQLQueryPanel(String clusterName, String query)
    {
        showClusterQueryPanel(query, clusterName);
    }

    /**
     * Synchronized so two selection tasks cannot both create the shared frame. On every call the
     * frame gets the cluster's database connection from the space browser, and multi-space query
     * is selected with its toggle disabled, before initClusterQueryPanel shows it.
     */
    public synchronized void showClusterQueryPanel( String query, String clusterName )
    {
        try
        {
            if (clusterSQLPane == null)
            {
                clusterSQLPane = new MainFrame();
                // The cluster name and default query are set on the workbench only when the frame
                // is created.
                clusterSQLPane.getWorkBench().setQueryString(clusterName, "SELECT * FROM SYSTABLES");
                displayControl.addDisplayComponent(clusterSQLPane.getPanel(), "ClusterQuery");
            }
            clusterSQLPane.setDBConnection(SpaceBrowser.getInstance().getClusterDBConnection(clusterName));
            clusterSQLPane.getWorkBench().setMultiSpaceQuerySelected(true);
            clusterSQLPane.getWorkBench().setMultiSpaceQueryEnabled(false);
            initClusterQueryPanel(query, clusterName, "CLUSTER [" + clusterName + "]");
        } catch (Exception e)
        {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);
        }
    }

    /**
     * The default SYSTABLES query only sets the workbench's space name. Any other query runs at
     * once with a rownum clause appended, so "SELECT * FROM Person" runs as "SELECT * FROM Person
     * WHERE rownum<5000". From showClusterQueryPanel the space name has the form "CLUSTER [c1]".
     */
    private void initClusterQueryPanel(String query, String clusterName, String spaceName)
    {
        clusterSQLPane.setClusterName(clusterName);
        displayControl.display(clusterSQLPane.getPanel(),
                "ClusterQuery");
        if (query.equals("SELECT * FROM SYSTABLES"))
            clusterSQLPane.getWorkBench().setSpaceName(spaceName);
        else
            clusterSQLPane.getWorkBench().runQuery(spaceName, query + " WHERE rownum<5000");
    }

    /**
     * Created on first use with refresh on, then pointed at the given cluster on every call,
     * shown, and followed by a wake-up of the service manager's thread.
     */
    private void selectClusterConnectionsPanel(String clusterName)
    {
        if (clusterConnectionsPanel == null)
        {
            clusterConnectionsPanel = new ClusterConnectionsPanel(_clusterViewDialog.getBrowser(), _clusterViewDialog.getServiceManager());
            clusterConnectionsPanel.setInvokeRefresh(true);
            displayControl.addDisplayComponent(clusterConnectionsPanel, "ClusterConnections");
        }
        clusterConnectionsPanel.setCurrentClusterName(clusterName);
        displayControl.display(clusterConnectionsPanel, "ClusterConnections");
        //awake thread to check that cluster member changes reflected later in connections panel
        _clusterViewDialog.getServiceManager().awakeThread();
    }

    /**
     * Same lazy pattern as the connections panel, without waking the service manager.
     */
    private void selectClusterTransactionsPanel(String clusterName)
    {
        if (clusterTransactionPanel == null)
        {
            clusterTransactionPanel = new ClusterTransactionsPanel(_mainUI, _clusterViewDialog.getServiceManager());
            clusterTransactionPanel.setInvokeRefresh(true);
            displayControl.addDisplayComponent(clusterTransactionPanel, "ClusterTransactions");
        }
        clusterTransactionPanel.setCurrentClusterName(clusterName);
        displayControl.display(clusterTransactionPanel, "ClusterTransactions");
    }

    /**
     * The runtime panel takes the whole cluster definition, not just its name.
     */
    private void selectClusterRuntimePanel(EditCluster editCluster)
    {
        if (clusterRuntimePanel == null)
        {
            clusterRuntimePanel = new ClusterSpaceRuntimePanel(_mainUI, _mainUI.getUIComponent(), _clusterViewDialog.getBrowser(), true, _clusterViewDialog.getServiceManager());
            clusterRuntimePanel.setInvokeRefresh(true);
            displayControl.addDisplayComponent(clusterRuntimePanel, "ClusterClasses");
        }
        clusterRuntimePanel.setCurrentClusterDefinition(editCluster);
        displayControl.display(clusterRuntimePanel, "ClusterClasses");
        //awake thread to check that cluster member changes reflected later in corresponsing panel
        _clusterViewDialog.getServiceManager().awakeThread();
    }

    /**
     * One benchmark panel per cluster name, registered for cluster c1 under ClusterBenchmark_c1.
     * Errors are logged only at FINE.
     */
    private void selectClusterBenchmarkPanel(EditCluster editCluster)
    {
        try
        {
            String clusterName = editCluster.getClusterName();
            BenchMarkPanel benchmarkPanel = benchmarkPanelsPerCluster.get(clusterName);
            if (benchmarkPanel == null)
            {
                benchmarkPanel = new ClusterBenchMarkPanel(_mainUI, _clusterViewDialog.getServiceManager(), clusterName);
                benchmarkPanelsPerCluster.put(clusterName, benchmarkPanel);
                displayControl.addDisplayComponent(benchmarkPanel, createClusterBenchmarkPanelName(clusterName));
            }
            //awake thread to check that cluster member changes reflected later in corresponsing panel
            _clusterViewDialog.getServiceManager().awakeThread();
            displayControl.display(benchmarkPanel, createClusterBenchmarkPanelName(clusterName));
        } catch (Exception e)
        {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.log(Level.FINE, e.toString(), e);
        }
    }

    /**
     * Selects a space's child node by its label, finding the space node in the repository by
     * ServiceID, and scrolls it into view. It does nothing when the repository has no node for
     * that ID. The view itself is not built here; it comes from the tree's selection handling.
     */
    public void selectSpaceOperationNode(ServiceID spaceID, String childNodeName)
    {
        DefaultMutableTreeNode spaceNode = Repository.getInstance().getSpaceNode(spaceID);
        if (spaceNode != null)
        {
            TreeNode childNode = JSpaceUIUtils.getChildTreeNode(spaceNode, childNodeName);
            TreeNode [] pn = _treeWorker.getTreeModel().getPathToRoot(childNode);
            TreePath selPath = new TreePath(pn);
            theTree.scrollPathToVisible(selPath);
            theTree.setSelectionPath(selPath);
        }
    }

    /**
     * One benchmark panel per space ServiceID, named by createSpaceBenchmarkPanelName. The proxy
     * is bound only when the panel is first created.
     */
    private void selectSpaceBenchmarkPanel(IJSpace spaceProxy, ServiceID spaceServiceID)
    {
        try
        {
            BenchMarkPanel benchmarkPanel = benchmarkPanelsPerSpace.get(spaceServiceID);
            if (benchmarkPanel == null)
            {
                benchmarkPanel = new BenchMarkPanel(_mainUI, false, spaceProxy);
                benchmarkPanelsPerSpace.put(spaceServiceID, benchmarkPanel);
                displayControl.addDisplayComponent(benchmarkPanel, createSpaceBenchmarkPanelName(spaceServiceID));
            }
            displayControl.display(benchmarkPanel, createSpaceBenchmarkPanelName(spaceServiceID));
        } catch (Exception e)
        {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.log(Level.FINE, e.toString(), e);
        }
    }

    /**
     * The shared panel is shown first, then set up for this space through an MBean server
     * connection obtained from the space's container admin. If that fails, the error is logged and
     * the panel keeps its previous content.
     */
    private void selectSpaceConnectionsPanel(IJSpace spaceProxy)
    {
        if (spaceConnectionsPanel == null)
        {
            spaceConnectionsPanel = new SpaceConnectionsPanel(SpaceBrowser.getInstance());
            spaceConnectionsPanel.setInvokeRefresh(true);
            displayControl.addDisplayComponent(spaceConnectionsPanel, "SingleSpaceConnections");
        }
        displayControl.display(spaceConnectionsPanel, "SingleSpaceConnections");
        try
        {
            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)spaceProxy.getContainer();
            MBeanServerConnection mBeanServerConnection  = Repository.getMBeanServerConnection(containerAdmin);
            spaceConnectionsPanel.initPanel(mBeanServerConnection, spaceProxy);
        } catch (Exception e)
        {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);
        }
    }

    /**
     * The shared transactions panel is shown and then pointed at the new space proxy.
     */
    private void selectSpaceTransactionPanel(IJSpace spaceProxy)
    {
        if (spaceTransactionsPanel == null)
        {
            spaceTransactionsPanel = new SpaceTransactionsPanel(_mainUI);
            spaceTransactionsPanel.setInvokeRefresh(true);
            displayControl.addDisplayComponent(spaceTransactionsPanel, "SingleSpaceTransactions");
        }
        displayControl.display(spaceTransactionsPanel, "SingleSpaceTransactions");
        spaceTransactionsPanel.setSpace(spaceProxy);
    }

    /**
     * Registers the space's remote admin object with the repository and gives it to the shared
     * runtime panel. A RemoteException leaves spaceAdmin null, so the panel is shown but not
     * switched to this space.
     */
    private void selectSpaceClassesPanel(IJSpace spaceProxy, ServiceID spaceID, IConnectionProvider connectionProvider)
    {
        IRemoteJSpaceAdmin spaceAdmin = null;

        if (spaceRuntimePanel == null)
        {
            spaceRuntimePanel = new SpaceRuntimePanel(_mainUI, SpaceBrowser.getInstance(), true);
            spaceRuntimePanel.setInvokeRefresh(true);
            displayControl.addDisplayComponent(spaceRuntimePanel, "SingleSpaceClasses");
        }
        displayControl.display(spaceRuntimePanel, "SingleSpaceClasses");
        try
        {
            spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);
        } catch (RemoteException re)
        {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, re.toString(), re);
        }
        if (spaceAdmin != null)
            spaceRuntimePanel.setSpaceAdmin(spaceProxy, spaceAdmin, spaceID, connectionProvider);
    }

    /**
     * Opens the single-space query frame on the default system-tables query.
     */
    public void selectSpaceSQLQueryPanel(DatabaseConnection databaseConnection, String spaceName)
    {
        showSpaceQueryPanel("SELECT * FROM SYSTABLES", databaseConnection, spaceName);
    }

    /**
     * Synchronized for the same reason as the cluster version. Here multi-space query stays
     * enabled, its selection is restored from the workbench's remembered choice for regular
     * spaces, and the connection passed in is used directly.
     */
    public synchronized void showSpaceQueryPanel( String query, DatabaseConnection dbConnection, String spaceName)
    {
        try
        {
            if (_iSQLPane == null)
            {
                _iSQLPane = new MainFrame();
                _iSQLPane.getWorkBench().setQueryString(spaceName, "SELECT * FROM SYSTABLES");
                displayControl.addDisplayComponent(_iSQLPane.getPanel(), "SingleSpaceQuery");
            }
            _iSQLPane.getWorkBench().setMultiSpaceQueryEnabled(true);
            _iSQLPane.setDBConnection(dbConnection);
            _iSQLPane.getWorkBench().setMultiSpaceQuerySelected(_iSQLPane.getWorkBench().isMultiSpaceQuerySelectedForRegularSpace());
            initQueryPanel(query, spaceName);
        } catch (Exception e)
        {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);
        }
    }

    /**
     * Same query rule as initClusterQueryPanel: the default query only sets the space name, and
     * any other query runs with " WHERE rownum<5000" appended.
     */
    private void initQueryPanel(String query, String spaceName)
    {
        displayControl.display(_iSQLPane.getPanel(),
                "SingleSpaceQuery");

        if (query.equals("SELECT * FROM SYSTABLES"))
            _iSQLPane.getWorkBench().setSpaceName(spaceName);
        else
            _iSQLPane.getWorkBench().runQuery(spaceName, query + " WHERE rownum<5000");
    }

    private void clearRightSplitPanel()
    {
        displayControl.display(blankPanel, TreeServiceSelectionHandler.BLANK);
    }

    /**
     * Display name for a space's benchmark panel: the prefix joined with the string form of the
     * ServiceID.
     */
    private String createSpaceBenchmarkPanelName(ServiceID spaceServiceID) {
        return "ClusterBenchmark_" + spaceServiceID;
    }

    private String createClusterBenchmarkPanelName(String clusterName) {
        return "ClusterBenchmark_" + clusterName;
    }

    private String createClusterStatisticsPanelName(String clusterName) {
        return "ClusterStatistics_" + clusterName;
    }

    private String createStatisticsPanelName(ServiceID serviceID) {
        return "SingleSpaceStatistics_" + serviceID;
    }

    /**
     * Disables whichever undeploy controls were found and skips any that are null.
     */
    void buttonsFalse()
    {
        if (undeploy != null)
            undeploy.setEnabled(false);
        if (undeployMenuItem != null)
            undeployMenuItem.setEnabled(false);
    }

    /**
     * Records the cluster as current and has the cluster dialog rebuild its view with the given
     * flags. The dialog's cluster panel is registered under ClusterGraph only the first time, then
     * shown.
     */
    public void showClusterPanel(EditCluster editCluster, boolean isClusterMemberSelected, boolean isServiceManagerThreadPaused, boolean isAddOperationsNode) {
        currentCluster = editCluster;
        _clusterViewDialog.setClusterView(editCluster, true, isClusterMemberSelected, isServiceManagerThreadPaused, isAddOperationsNode);
        if (!isClusterViewInitialized) {
            displayControl.addDisplayComponent(_clusterViewDialog.getClusterPanel(), "ClusterGraph");
            isClusterViewInitialized = true;
        }
        displayControl.display(_clusterViewDialog.getClusterPanel(), "ClusterGraph");
    }

    /**
     * One statistics panel per space ID, named SingleSpaceStatistics_ followed by the ID. The
     * space and its label are bound only when the panel is created; errors are logged at FINE.
     */
    private void selectSpaceStatisticsPanel(IJSpace spaceProxy, ServiceID spaceID, String spaceName) {
        try {
            StatisticPanel statistic = statisticsPerSpace.get(spaceID);
            String statisticsPanelName = createStatisticsPanelName(spaceID);
            if (statistic == null ) {
                statistic = new StatisticPanel(_mainUI);
                statistic.setSpace(spaceProxy, spaceName);
                statisticsPerSpace.put(spaceID, statistic);
                displayControl.addDisplayComponent(statistic, statisticsPanelName);
            }
            displayControl.display(statistic, statisticsPanelName);
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.log(Level.FINE, e.toString(), e);
        }
    }

    /**
     * Both cursor helpers act on the component currently displayed, while the selection path
     * changes the main window's cursor.
     */
    void setWaitCursor() {
        UIHelper.setWaitCursor(displayControl.getCurrentDisplay());
    }


    void setDefaultCursor() {
        UIHelper.setDefaultCursor(displayControl.getCurrentDisplay());
    }

    ///////////////////////////////////////////////////////////////////////
    // TreeServiceNotificationListener
    ///////////////////////////////////////////////////////////////////////

    public void serviceAdded(ServiceItem item)
    {
        // A provisioning monitor is added to the deployment graph, and any failure is shown in an
        // error dialog. A space is passed to the cluster panel only when the cluster dialog has
        // one.
        if (item.service instanceof ProvisionMonitor)
        {
            try
            {
                //add to the graph
                opStringGraph.addMonitor(item);
            } catch (Exception e)
            {
                UIHelper.showError(e, "Adding a GSM to the graph");
            }
        } else if (item.service instanceof IJSpace)
        {
            //do this always
            ClusterPanel clusterPanel = _clusterViewDialog.getClusterPanelComponent();
            if (clusterPanel != null)
                clusterPanel.spaceAdded(item);
        }

        //now refresh
        JComponent currentComp = displayControl.getCurrentDisplay();

        // The graph is redrawn only when it is the visible component and the new service is a
        // monitor or a processing-unit bean; other arrivals cause no refresh.
        if (currentComp != null && currentComp instanceof OpStringGraph &&
                (item.service instanceof ProvisionMonitor || item.service instanceof PUServiceBean
                        )) {
            opStringGraph.display(true);
        }
    }

    public void serviceRemoved(ServiceItem item)
    {
        // Removes monitors from the graph and spaces from the cluster panel by ServiceID.
        // Afterwards, whatever kind of service left, the view falls back to the blank panel once
        // the repository counts zero monitors.
        if (item.service instanceof ProvisionMonitor)
        {
            opStringGraph.removeMonitor((ProvisionMonitor) item.service);
        } else if (item.service instanceof IJSpace)
        {
            ClusterPanel clusterPanel = _clusterViewDialog.getClusterPanelComponent();
            // As in serviceAdded, the cluster panel is notified only if it exists.
            if (clusterPanel != null)
                clusterPanel.removeSpace(item.serviceID);
        }

        //now refresh
        //if zero, switch to blank
        if (Repository.getInstance().getMonitorCount() == 0)
            displayControl.display(blankPanel, TreeServiceSelectionHandler.BLANK);
    }

    /**
     * Attribute changes of existing services are ignored.
     */
    public void serviceChanged(ServiceItem item) {
    }


    /**
     * Only action code 7 is handled: the event's operational string is passed to the graph's
     * undeploy, and the graph is redrawn under a wait cursor if it is on screen. Other actions are
     * ignored, and any Throwable is shown in an error dialog and not passed on.
     */
    public void notify(ProvisionMonitorEvent pme, String host) {
        try {
            int action = pme.getAction();
            JComponent currentComp = displayControl.getCurrentDisplay();
            switch (action) {
                case 7:
                    opStringGraph.undeploy(pme.getOperationalString());
                    if (currentComp != null && currentComp instanceof OpStringGraph) {
                        setWaitCursor();
                        opStringGraph.display(false);
                        setDefaultCursor();
                    }
                    break;
            }
        } catch (Throwable t) {
            UIHelper.showError(t, "Processing a RemoteEvent from a GSM");
        }
    }

    /**
     * Removes the first node whose deployment name matches and signals a structure change from the
     * root, holding the model's lock during both steps. When the root has no children left, both
     * undeploy controls are disabled. A name with no match changes nothing.
     */
    void removeOpStringTreeNodes(String name)
    {
        //get the tree model
        DefaultTreeModel treeModel = (DefaultTreeModel) theTree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        DefaultMutableTreeNode node = findOpStringTreeNode(root, name);
        //remove opStng from the tree
        if (node != null)
        {
            synchronized (treeModel)
            {
                treeModel.removeNodeFromParent(node);
                treeModel.nodeStructureChanged(root);
                if (root.getChildCount() == 0)
                {
                    undeploy.setEnabled(false);
                    undeployMenuItem.setEnabled(false);
                }
            }
        }
    }

    /**
     * Depth-first pre-order search: a node is tested before its children, and the first match ends
     * the search. With root holding deployments A and B, where B contains C, a search for C visits
     * root, A and A's subtree, then B, then C. Returns null when nothing matches.
     */
    DefaultMutableTreeNode findOpStringTreeNode(DefaultMutableTreeNode node, String name)
    {
        DefaultMutableTreeNode opNode = null;
        Object uo = node.getUserObject();
        if (uo instanceof TreeWorker.OpStringHolder)
        {
            TreeWorker.OpStringHolder ops = (TreeWorker.OpStringHolder) uo;
            if(ops.getOpString(false).getName().equals(name))
            {
                opNode = node;
            }
        }

        if (opNode == null && node.getChildCount() >= 0)
        {
            for (Enumeration e = node.children(); e.hasMoreElements();)
            {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                opNode = findOpStringTreeNode(n, name);
                if (opNode != null)
                    break;
            }
        }

        return opNode;
    }

    /**
     * Shared by the toolbar button and the menu item. It acts only while the deployment
     * configuration panel is on screen and the selected node holds a deployment; otherwise the
     * click does nothing.
     */
    class UndeployHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JComponent currentComp = displayControl.getCurrentDisplay();
            if (currentComp != null && currentComp instanceof PUConfigurationPanel)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) theTree.getLastSelectedPathComponent();
                if (node == null)
                    return;
                Object uo = node.getUserObject();
                if (uo instanceof TreeWorker.OpStringHolder)
                {
                    TreeWorker.OpStringHolder oh = (TreeWorker.OpStringHolder) uo;
                    // The single null argument arrives as a one-element array, and handleUndeploy
                    // skips its null entry.
                    handleUndeploy(oh, (AbstractButton)null);
                }
            }
        }
    }

    /**
     * Ignores deployments already being undeployed. After the user confirms, it marks the holder
     * as undeploying and disables the given extra controls as well as the toolbar and menu
     * controls, so the same deployment cannot be started twice from any of them.
     */
    private void handleUndeploy(TreeWorker.OpStringHolder oh, AbstractButton... undeployButtons) {
        if (!oh.isUndeploying()) {
            if (doUndeploy(oh.getOpString(false), oh.deployAdmin)) {
                oh.setUndeploying(true); 
                    if ( undeployButtons != null )
                        for (AbstractButton undeployButton : undeployButtons )
                        {
                            if ( undeployButton != null )
                                undeployButton.setEnabled(false);
                        }
                    undeploy.setEnabled(false);
                undeployMenuItem.setEnabled(false);
            }
        }
    }

    /**
     * Asks for confirmation and returns false on anything but Yes. Otherwise the undeploy runs on
     * a new thread while a timer waits to show a progress dialog. The method returns true as soon
     * as the user confirms, whether or not a DeployAdmin was available to act.
     */
    boolean doUndeploy(final OperationalString opString, final DeployAdmin deployAdmin)
    {
        final String opStringName = opString.getName();
        int option = JOptionPane.showConfirmDialog(_mainUI, "Undeploy the [" + opStringName + "] " +
                "application ?",
                "Undeploy Confirmation",
                JOptionPane.YES_NO_OPTION);
        if (option != JOptionPane.YES_OPTION)
        {
            return false;
        }

        if (deployAdmin != null)
        {
            // Daemon timer, so a pending task does not keep the JVM running.
            final Timer taskTimer = new Timer(true);
            long now = System.currentTimeMillis();
            final WaitingToUndeployTask waitingToUndeployTask = new WaitingToUndeployTask(opString.getName());
            // An undeploy that returns after two seconds cancels the timer before the task runs,
            // so no dialog appears. One that takes eight seconds shows the dialog at five and
            // disposes it in the finally block.
            taskTimer.schedule(waitingToUndeployTask, new Date(now + 5000));
            Runnable doUndeploy = new Runnable()
            {
                public void run()
                {

                    try
                    {
                        deployAdmin.undeploy(opStringName);
                    } catch (OperationalStringException e1)
                    {
                        if (LOGGER.isLoggable(Level.SEVERE))
                            LOGGER.log(Level.SEVERE, e1.toString(), e1);
                    } catch (Exception e1)
                    {
                        if (LOGGER.isLoggable(Level.SEVERE))
                            LOGGER.log(Level.SEVERE, e1.toString(), e1);

                        // Any other failure cancels the pending dialog and offers forced removal.
                        // On Yes, the deployed value is set to 0, the deployment leaves the graph,
                        // and its tree node and those of each nested deployment are removed by
                        // name.
                        waitingToUndeployTask.cancel();
                        int option = JOptionPane.showConfirmDialog(_mainUI,
                                "<html>Exception: <font color=red>" +
                                        e1.getClass().getName() +
                                        "</font><br> " +
                                        "undeploying [<font color=blue>" + opStringName + "</font>] " +
                                        "application,<br>" +
                                        "force removal?</html>",
                                "Undeploy Removal Confirmation",
                                JOptionPane.YES_NO_OPTION);
                        if (option != JOptionPane.YES_OPTION)
                        {
                            return;
                        }
                        opString.setDeployed(0);
                        opStringGraph.undeploy(opString);
                        removeOpStringTreeNodes(opString.getName());
                        OperationalString[] nested = opString.getNestedOperationalStrings();
                        for (int i = 0; i < nested.length; i++)
                        {
                            removeOpStringTreeNodes(nested[i].getName());
                        }
                    } finally
                    {
                        // Runs on success, on failure and when forced removal is declined, so the
                        // timer always stops and any dialog already shown is closed.
                        taskTimer.cancel();
                        if (waitingToUndeployTask.dialog != null)
                            waitingToUndeployTask.dialog.dispose();
                    }
                }
            };
            Thread t = new Thread(doUndeploy);
            t.start();
        } else
        {
            if (LOGGER.isLoggable(Level.INFO))
                LOGGER.log(Level.INFO, "Unknown DeployAdmin, unable to undeploy");
        }

        return true;
    }

    class TreeMouseHandler extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() > 1) {
                TreePath path = theTree.getPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return;
                }
                Object selTreeComponent = path.getLastPathComponent();
                if (selTreeComponent instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) selTreeComponent;
                    if (selNode instanceof JeePUServiceNode) {
                        String url = "http://" + selNode.toString();
                        JSpaceUIUtils.showInBrowser(_mainUI, url, LOGGER);
                    }
                }
            }
        }

        /**
         * Context menus are checked on mouse release.
         */
        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup( e );
        }

        /**
         * Right button only. A click outside any row is logged at FINE and ignored. The clicked
         * row becomes the selection before the menu is built, so the menu's actions refer to the
         * row that was clicked.
         */
        private void maybeShowPopup( MouseEvent e )
        {
            if ( ! SwingUtilities.isRightMouseButton( e ) )
            {
                return;
            }
            
            // get the JTree path for the the coordinates of this MouseEvent.
            final TreePath path = theTree.getPathForLocation( e.getX(), e.getY() );
            if ( path == null )
            {
                if (LOGGER.isLoggable( Level.FINE ))
                    LOGGER.log(Level.FINE, "Selected TreePath is NULL" );
                return;
            }

            Object selNode = path.getLastPathComponent();
            if ( selNode instanceof DefaultMutableTreeNode )
            {
                theTree.setSelectionPath( path );
                Object uo = ((DefaultMutableTreeNode) selNode).getUserObject();
                doShowPopup( e, uo, (TreeNode)selNode);
            }
        }

        private void initAdminLaunchHelper() {
            if (adminLaunchHelper == null) {
                adminLaunchHelper = new OpStringControl.AdminLaunchHelper();
            }
        }


        /**
         * Builds a context menu from the clicked node. The Processing Units node reuses the shared
         * roots menu; other nodes get items according to their user object, and nothing is shown
         * when no item applies.
         */
        private void doShowPopup(MouseEvent e, Object uo, TreeNode selNode)
        {
            JPopupMenu popup = null;

            if (selNode.toString().equals("Processing Units"))
            {
                _rootsPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                return;
            }

            if (uo instanceof TreeWorker.OpStringHolder)
            {
                final TreeWorker.OpStringHolder oh = (TreeWorker.OpStringHolder) uo;

                // Deployments flagged as service-grid deployments get no menu.
                if (!oh.svcGridDeployment)
                {
                    final JMenuItem undeploy = new JMenuItem("Undeploy");
                    undeploy.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            handleUndeploy(oh, undeploy);
                        }
                    });
                    // The item is still shown, but disabled without provisioning permission or
                    // while an undeploy is running.
                    if (!hasProvisionPUPermission(oh) || oh.isUndeploying())
                        undeploy.setEnabled(false);

                    JMenuItem update = new JMenuItem("Update");
                    // Update is disabled when the deployment has no source URL. Unless the
                    // java.version string contains "1.4", it is also disabled when the URL cannot
                    // be turned into a file through a URI or that file does not exist. On a "1.4"
                    // match, the URL's external form is used as a path with no existence check.
                    URL loadedFrom = oh.getOpString(false).loadedFrom();
                    if (loadedFrom == null)
                    {
                        update.setEnabled(false);
                    } else
                    {
                        File f = null;
                        String jvmVersion = System.getProperty("java.version");
                        if (jvmVersion.indexOf("1.4") != -1)
                        {
                            f = new File(loadedFrom.toExternalForm());
                        } else
                        {
                            try
                            {
                                f = new File(new URI(loadedFrom.toString()));
                                if (!f.exists())
                                    update.setEnabled(false);
                            } catch (Exception e1)
                            {
                                update.setEnabled(false);
                            }
                        }
                    }
                    update.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Runs the update with the window holding the current display as
                            // parent, the last path chosen and the deployment's primary monitor;
                            // errors are shown in a dialog.
                            Component comp = SwingUtilities.getRoot(displayControl.getCurrentDisplay());
                            try
                            {
                                DeployUpdate.exec(comp, displayControl.getLastPath(), oh.getOpString(false), oh.getPrimary());
                            } catch (Exception e1)
                            {
                                UIHelper.showError(e1, "Updating Deployment");
                            }
                        }
                    });

                    if (popup == null)
                        popup = new JPopupMenu();

                    popup.add(undeploy);
                    popup.add(update);
                }
            } else if (uo instanceof TreeWorker.ServiceHolder)
            {
                final TreeWorker.ServiceHolder sh = (TreeWorker.ServiceHolder) uo;
                // The JMX URL comes from the lookup item's attributes when present. Otherwise it
                // is built from the JNDI URL in the container configuration of the space behind
                // the holder, taken from the instance when there is one and from the lookup item
                // otherwise. Failures are logged as warnings and leave the URL null.
                jmxServiceUrl = ( sh.item == null ? null : JSpaceUtilities.getJMXConnection(sh.item.attributeSets));
                try {
                    if (jmxServiceUrl == null) {
                        IJSpaceContainerAdmin containerAdmin = null;
                        if (sh.instance != null)
                        {
                            if (sh.instance.getService() instanceof IJSpace) {
                                IJSpace spaceProxy = (IJSpace) sh.instance.getService();
                                containerAdmin = (IJSpaceContainerAdmin)spaceProxy.getContainer();
                            }
                        } else if (sh.item != null && sh.item.service instanceof IJSpace) {
                            IJSpace spaceProxy = (IJSpace) sh.item.service;
                            containerAdmin = (IJSpaceContainerAdmin)spaceProxy.getContainer();
                        }
                        if (containerAdmin != null) {
                            ContainerConfig containerConfig = containerAdmin.getConfig();
                            jmxServiceUrl = JMXUtilities.createJMXUrl(containerConfig.jndiUrl);
                        }
                    }
                } catch (Exception exc) {
                    LOGGER.log(Level.WARNING, exc.toString(), exc);
                }
                // An empty string replaces a missing description so the menu labels never read
                // "null".
                final String descr = (sh.getDescription() != null ? sh.getDescription() : "");
                TreeNode parentNode = selNode.getParent();
                // Direct children of a PU root node get Restart and Show details items, with
                // Restart first.
                if ( parentNode != null && parentNode instanceof TreeWorker.PURootNode ) {
                    final JMenuItem serviceUIMenuItem = new JMenuItem("Show details of " + descr + " ...");
                    final SecuredService securedServiceOwner = sh.getSecuredService();
                    if (popup == null)
                        popup = new JPopupMenu();

                    serviceUIMenuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            initAdminLaunchHelper();
                            OpStringControl.doShowAdminUI(_mainUI, sh.getDescription(), sh.item, adminLaunchHelper);
                        }
                    });
                    final JMenuItem restartPUInstanceMenuItem = new JMenuItem("Restart " + descr);
                    popup.add(restartPUInstanceMenuItem);
                    popup.add(serviceUIMenuItem);
                    try {
                        // Permissions are checked only when the owning service reports itself
                        // secured: restart needs MANAGE_PU and details need MONITOR_PU. An
                        // unsecured owner, or a failed check, which is logged, leaves both items
                        // enabled.
                        if (securedServiceOwner != null && securedServiceOwner.isServiceSecured()) {
                            ServiceID securedServiceID = sh.getSecuredServiceID();
                            SecuredService securedService = sh.getSecuredService();
                            boolean isManagePUPermitted = JSpaceUIUtils.hasPermittedPermission(securedService, securedServiceID, GridAuthority.GridPrivilege.MANAGE_PU, true);
                            boolean isMonitorPUPermitted = JSpaceUIUtils.hasPermittedPermission(securedService, securedServiceID, MonitorAuthority.MonitorPrivilege.MONITOR_PU, true);
                            restartPUInstanceMenuItem.setEnabled(isManagePUPermitted);
                            serviceUIMenuItem.setEnabled(isMonitorPUPermitted);
                        }
                    } catch (Exception exc) {
                        if (LOGGER.isLoggable(Level.SEVERE))
                            LOGGER.log(Level.SEVERE, exc.toString(), exc);
                    }

                    // The restart action is attached only when the grandparent holds a deployment;
                    // in other cases the Restart item is shown with no action.
                    DefaultMutableTreeNode parentParentTreeNode = (DefaultMutableTreeNode)parentNode.getParent();
                    if (parentParentTreeNode != null) {
                        final Object userObject = parentParentTreeNode.getUserObject();
                        if (userObject instanceof TreeWorker.OpStringHolder) {
                            restartPUInstanceMenuItem.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent actionEvent) {
                                    int returnValue = JOptionPane.showConfirmDialog(_mainUI, "<HTML>Are you sure you want to restart <FONT COLOR=BLUE>" + descr + "</FONT>" +
                                            " Processing Unit Instance?<HTML>",
                                            "Restart Processing Unit Instance",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
                                    if (returnValue != JOptionPane.YES_OPTION)
                                        return;

                                    TreeWorker.OpStringHolder opStringHolder = (TreeWorker.OpStringHolder)userObject;
                                    String opStringName = opStringHolder.getOpString(false).getName();
                                    GSM gsm = (GSM)opStringHolder.monitor;
                                    ServiceID serviceToRelocate = sh.item.serviceID;
                                    // After confirmation, the deployment's monitor is cast to GSM
                                    // and asked to relocate this instance. The target container is
                                    // the one the main UI records as the instance's current owner,
                                    // and failures are only logged.
                                    ServiceID gscToRelocateTo = _mainUI.getGscOwnerServiceID(serviceToRelocate);
                                    try {
                                        gsm.relocate(opStringName, serviceToRelocate, gscToRelocateTo, null);
                                    } catch (Exception exc) {
                                        if (LOGGER.isLoggable(Level.SEVERE))
                                            LOGGER.log(Level.SEVERE, exc.toString(), exc);
                                    }
                                }
                            });
                        }
                    }
                }

                // Nodes exactly three levels below the PU root, with a lookup item and a service,
                // also get the launch-to-spaces items for that service.
                if (sh != null && sh.item != null && (selNode.getParent() != null) && (selNode.getParent().getParent() != null)
                        && (selNode.getParent().getParent().getParent() != null)
                        && selNode.getParent().getParent().getParent().equals(TreeWorker.puRoot)) {
                    Object serviceObj = sh.item.service;
                    if (serviceObj != null) {
                        if (popup == null)
                            popup = new JPopupMenu();

                        HostGSCsComponent.addLaunchToSpacesMenuItems(popup, serviceObj, _mainUI);
                    }
                }

            } else if (uo instanceof SpaceServiceDescriptor) {
                SpaceServiceDescriptor spaceServiceDescriptor = (SpaceServiceDescriptor)uo;
                String type = spaceServiceDescriptor.getType();
                // Only embedded spaces get a go-to-space item, built from the container name,
                // space name and ServiceID.
                if (type.equals("embedded")) {

                    if (popup == null)
                        popup = new JPopupMenu();

                    String spaceContainerName = spaceServiceDescriptor.getSpaceContainerName();
                    String spaceName = spaceServiceDescriptor.getSpaceName();
                    ServiceID spaceID = spaceServiceDescriptor.getServiceID();

                    HostGSCsComponent.addGoToSpaceMenuItem(spaceContainerName, spaceName, null, spaceID, _mainUI, popup);
                }

            }

            if (popup != null)
            {
                // Packed before showing so the size fits the items added for this node.
                popup.pack();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Refreshes the whole display on any change in the observed event tables and ignores changes
     * that arrive before setDisplayControl.
     */
    class TableChangeListener implements Observer
    {
        public void update(Observable o, Object arg)
        {
            if (displayControl == null)
                return;
            displayControl.refresh();
        }
    }


    /**
     * Runs once on the timer thread after the delay. It builds a non-modal information dialog and
     * keeps it in dialog so the undeploy thread's finally block can dispose of it. If the timer is
     * cancelled first, dialog stays null.
     */
    class WaitingToUndeployTask extends TimerTask
    {
        String deployName;
        JDialog dialog;

        WaitingToUndeployTask(String deployName)
        {
            this.deployName = deployName;
        }

        public void run()
        {
            JOptionPane pane = new JOptionPane(
                    "<html>" +
                            "<font color=black>Undeploying the </font><font color=blue>" + deployName + "</font> " +
                            "<font color=black>deployment, " +
                            "<br>" +
                            "service termination " +
                            "in process ..." +
                            "</font>" +
                            "</html>",
                    JOptionPane.INFORMATION_MESSAGE);
            dialog = pane.createDialog(_mainUI, "Undeployment In Progress");
            dialog.setModal(false);
            dialog.setVisible(true);
        }
    }

    /**
     * Same matching as setToolBarButtons: the item named "undeploy" is kept, disabled and sent to
     * UndeployHandler.
     */
    public void setMenuItems(JMenuItem[] menuItems)
    {
        for (JMenuItem menuItem : menuItems)
        {
            String name = menuItem.getAccessibleContext().getAccessibleName();
            if (name.equals("undeploy"))
            {
                undeployMenuItem = menuItem;
                undeployMenuItem.setEnabled(false);
                undeployMenuItem.addActionListener(new UndeployHandler());
            }
        }
    }

    /**
     * Unsecured deployments always allow provisioning. For a secured one, the stored
     * authentication for its secured service must grant PROVISION_PU; with no authentication
     * stored yet, the answer is false.
     */
    protected boolean hasProvisionPUPermission(TreeWorker.OpStringHolder oh) {
        if (oh.isSecured()) {
            ServiceID securedServiceID = oh.getSecuredServiceID();
            Authentication authentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(securedServiceID);
            if (authentication != null) {
                if (authentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.PROVISION_PU)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * After a login result, successful or not, re-runs the view for the current selection when
     * that selection depends on the service that logged in, so a view refused earlier is rebuilt
     * with the new permissions. It needs a selection at least two levels deep and re-runs through
     * the thread pool in four cases: a space login with a cluster operation selected; a login for
     * the space described by the node or its parent; a GSM or GSC login with a PU instance
     * selected; and a GSM login with a deployment, event-container or remote-services node
     * selected.
     */
    public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication, String failureMessage) {
        TreePath selTreePath = theTree.getSelectionPath();
        if (selTreePath != null) {
            DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) selTreePath.getLastPathComponent();
            if (selTreeNode != null) {
                DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) selTreeNode.getParent();
                if (parentTreeNode != null) {
                    DefaultMutableTreeNode parentParentTreeNode = (DefaultMutableTreeNode) parentTreeNode.getParent();
                    if (parentParentTreeNode != null) {
                        Object userObj = selTreeNode.getUserObject();
                        Object userParentObj = parentTreeNode.getUserObject();
                        Object userParentParentObj = parentParentTreeNode.getUserObject();
                        if (serviceItem.service instanceof IJSpace && (userParentObj.equals("Operations") && userParentParentObj instanceof EditCluster)) {
                            initViewForSelectedTreeNode(false);
                        } else if (((userParentObj instanceof SpaceServiceDescriptor) && (((SpaceServiceDescriptor)userParentObj).getServiceID().equals(serviceItem.serviceID)))
                                || ((userObj instanceof SpaceServiceDescriptor) && (((SpaceServiceDescriptor)userObj).getServiceID().equals(serviceItem.serviceID)))) {
                            initViewForSelectedTreeNode(false);
                        } else if (((serviceItem.service instanceof GSM) || (serviceItem.service instanceof GSC)) && ((userObj instanceof TreeWorker.ServiceHolder)
                                && userParentObj.toString().equals("Processing Unit Instances"))) {
                            initViewForSelectedTreeNode(false);
                        } else if (serviceItem.service instanceof GSM && ((userObj instanceof TreeWorker.OpStringHolder) || (selTreeNode instanceof EventContainersNode)
                                || selTreeNode instanceof RemoteServicesNode)) {
                            initViewForSelectedTreeNode(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the cached benchmark panels, so the next benchmark selection for any cluster or space
     * builds a new panel and registers it again under the same display name.
     */
    public void clearBenchmarks() {
        benchmarkPanelsPerCluster.clear();
        benchmarkPanelsPerSpace.clear();
    }
}
