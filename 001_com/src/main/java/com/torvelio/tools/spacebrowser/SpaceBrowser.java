package com.torvelio.tools.spacebrowser;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.IServiceGridUIComponent;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.UIBenchmarkHandler;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.views.NoPermissionsView;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.authorities.Privilege;
import com.mileren.security.authorities.SpaceAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.Constants;
import com.torvelio.core.CreateException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.LostConnectionException;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.jmx.util.JMXUtilities;
import com.torvelio.kernel.Environment;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.SecurityPolicyLoader;
import com.torvelio.tools.IServiceManager;
import com.torvelio.tools.LookupServiceListener;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.FileFilterExt;
import com.torvelio.tools.cluster.view.ClusterTree;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanelFactory;
import com.torvelio.tools.spacebrowser.benchmark.ClusterBenchMarkPanel;
import com.torvelio.tools.spacebrowser.statistics.ClusterStatisticPanel;
import com.torvelio.tools.spacebrowser.statistics.ColorMap;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;
import com.torvelio.tools.spacebrowser.utils.ProgressThread;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

import org.cybetro.sql.DatabaseConnection;
import org.cybetro.ui.MainFrame;
import org.jini.rio.boot.BootUtil;
import org.w3c.dom.Document;

/**
 * SpaceBrowser tool which displays all available containers and spaces and
 * provides admin operations on them. In addition it displays all configurations.
 */
public class SpaceBrowser implements Constants.LookupManager, ActionListener,
        AuthenticationListener, UIBenchmarkHandler {

    /**
     * Components that make sense only for a selected, started space: the ping toolbar button, the
     * ping menu item and the ping popup item, collected in initEnabledComponts and switched
     * together through setEnable.
     */
    protected Vector<JComponent> spaceEnableComp;

    /**
     * Components that make sense only for a selected container; it holds just the refresh popup
     * item, and updateContainerConfig enables it only when a container proxy is given.
     */
    protected Vector<JComponent> containerEnableComp;

    /**
     * The node doNodeSelected handled last; a repeated selection of the same node is ignored, so
     * refreshCurSelectedRigthPanel and serviceAuthenticated set it to null first to force the
     * right panel to be rebuilt.
     */
    private DefaultMutableTreeNode curSelectedNode;

    /**
     * The path passed to doNodeSelected(TreePath); the cluster tree's performNodeAction receives
     * it for cluster member nodes, and closeCluster selects its parent path after a cluster is
     * closed.
     */
    private TreePath curSelPath;

    private ViewMap viewMap;

    /**
     * Receives every space node removeSpaceNode turns stale; restartSelectedContainer calls
     * gotoSleep before starting its worker thread and wakeUp right after.
     */
    private StaleServiceCleanerThread m_StaleServiceCleaner;

    // containers table - contains container mutable nodes.
    private final Hashtable<DefaultMutableTreeNode, ServiceID> m_containerMutableNode = new Hashtable<DefaultMutableTreeNode, ServiceID>();
    /**
     * Maps a lookup service ID to its tree node for both containers and spaces;
     * m_containerMutableNode above is the reverse map for containers only, and addContainerTree
     * and cleanContainerTables write and clear the two as a pair.
     */
    private final Hashtable<ServiceID, DefaultMutableTreeNode> m_serviceIDtable = new Hashtable<ServiceID, DefaultMutableTreeNode>();

    /**
     * Maps a container or space proxy to its tree node; a key present here is the "already in the
     * tree" test used by isProxyExists, addContainerTree(ServiceItem), addSpaceNodes and
     * addSpaceNode.
     */
    final Hashtable<Object, DefaultMutableTreeNode> m_proxyServiceTable = new Hashtable<Object, DefaultMutableTreeNode>();

    /**
     * Keys into the UI resource bundle; JSpaceUIUtils.getResources returns a string array for
     * each, and createToolbar, createMenus and createTree read fixed positions in those arrays.
     */
    private static final String TOOLBAR_ICONS = "toolbar.icons";
    private static final String TOOLBAR_TIPS = "toolbar.tips";
    private static final String CONTAINER_MENU = "container.menu";
    private static final String CONTAINER_MENU_ICON = "container.menu.icon";
    private static final String SPACE_MENU = "space.menu";
    private static final String SPACE_MENU_ICON = "space.menu.icon";
    private static final String SPACE_CONFIG = "space.config";
    private static final String CONFIG_LABEL = "config.label";
    /**
     * The operation leaf labels are plain strings held as user objects; doNodeSelected, the mouse
     * listener and TreeRenderer compare node values against these constants, so changing one
     * changes which branch handles the node and which icon it gets.
     */
    public static final String CLASSES_LABEL = "Data Types";
    public static final String TRANSACTIONS_LABEL = "Transactions";
    public static final String SQL_LABEL = "Query";
    public static final String STATISTICS_LABEL = "Statistics";
    public static final String CONNECTIONS_LABEL = "Connections";
    public static final String BENCHMARK_LABEL = "Benchmark";
    public static final String OPERATIONS_NODE_LABEL = "Operations";
    private static final String SPACES_LABEL = "Spaces";
    public static final String CLUSTER_ROOT = "Clusters";

    /** The select statement for the CybeTro	 */
    public static final String SELECT = "SELECT * FROM SYSTABLES";

    /**
     * Appended by initQueryPanel to every query other than SELECT, e.g. "SELECT * FROM Person" is
     * run as "SELECT * FROM Person WHERE rownum<5000"; the suffix is added for single-space
     * queries as well as cluster queries.
     */
    public static final String QUERY_CLUSTER_LIMIT = " WHERE rownum<5000";

    public static final String PERSISTENT_LRU_MENU_ITEM_NAME = "Display Persistent LRU Space Metrics";

    public static final String MESSAGE_OBJECT_DOES_NOT_EXIST =
            "Unable to inspect object. It can not be found, probably was already been removed from the space.";

    /**
     * Used with the array overload of handleSecuredServiceView, which lets the Query and Benchmark
     * views open when any one of these five privileges is permitted.
     */
    public static final SpaceAuthority.SpacePrivilege [] SPACE_PRIVILIGIES = new SpaceAuthority.SpacePrivilege[] {
        SpaceAuthority.SpacePrivilege.ALTER,
        SpaceAuthority.SpacePrivilege.EXECUTE,
        SpaceAuthority.SpacePrivilege.READ,
        SpaceAuthority.SpacePrivilege.TAKE,
        SpaceAuthority.SpacePrivilege.WRITE};

	/** question warning icon*/
	ImageIcon QUESTION_ICON ;
    /**
     * Both icons are loaded from the classpath in the constructor; QUESTION_ICON is shown in the
     * restart confirmation dialog.
     */
    ImageIcon EXCEPTION_ICON;
    /**
     * Set in createTree from the boot host address, falling back to the literal "localhost" when
     * the host cannot be resolved.
     */
    String localhost;

    /**
     * Updated by doNodeSelected whenever a space node or a leaf directly under a space node is
     * selected; the space operation branches read their proxy and service ID from it, and cluster
     * leaves leave it unchanged.
     */
    private SpaceTreeNode selectedSpaceNode = null;

    /**
     * One statistics panel per space, keyed by the space node's getSpaceObjectID;
     * selectStatisticsPanel creates it on first use and removeSpaceNode stops its refresh and
     * drops it.
     */
    private final Map<Object, StatisticPanel> statisticsPerSpace = new Hashtable<Object, StatisticPanel>();

    /**
     * One statistics panel per cluster name; doNodeSelected turns refresh off for every cluster
     * except the one whose Statistics leaf is selected, and stopClusterStatisticsPanel stops one
     * on close or removal.
     */
    private final Map<String, ClusterStatisticPanel> statisticsPerCluster = new Hashtable<String, ClusterStatisticPanel>();

    /**
     * Benchmark panels cached per cluster name until clearBenchmarks empties the map.
     */
    private final Map<String, BenchMarkPanel> benchmarkPanelsPerCluster = new Hashtable<String, BenchMarkPanel>();

    /**
     * Cluster name to the set of that cluster's space proxies currently in the tree; when
     * cleanDestroyedSpaceFromInternalMaps empties a set, the cluster node is removed from the
     * tree.
     */
    private final Map<String, Set<IJSpace>> _allClusteredSpaces = new Hashtable<String, Set<IJSpace>>();

    /**
     * Caches, per cluster name, the space tree node whose DB connection getClusterDBConnection
     * returned; removeSpaceNode drops the entry when that node goes away so the next query
     * searches again.
     */
    private final Map<String, DefaultMutableTreeNode> _availableClusteredSpaceTreeNodeMap = new HashMap<String, DefaultMutableTreeNode>(1); /* clusterName, clustered space tree node*/

    /**
     * Containers added through addRMIContainer, with the registry URL each came from;
     * removeContainerTree drops a container's entry and removeRMIContainers drains the whole map.
     */
    private final Map<IJSpaceContainer, String> _rmiContainersMap = new Hashtable<IJSpaceContainer, String>(); /* container proxy, registry url, pair */

    /**
     * mainContainer hosts the docking root window; mainConfigPanel is the right-hand panel that
     * every select and update method clears and refills.
     */
    private final SpaceBrowserMainContainer mainContainer = new SpaceBrowserMainContainer();
    private final JPanel mainConfigPanel = new JPanel();

    /**
     * The exception dialog which is used for handling exceptions in the system and displaying info to the user.
     */
    public static ExceptionDialog expDialog;

    private SpaceRuntimePanel runtimePanel;
    private SpaceTransactionsPanel spaceTransactionsPanel;
    private SpaceConnectionsPanel spaceConnectionsPanel;
    private ClusterTransactionsPanel clusterTransactionPanel;
    private ClusterSpaceRuntimePanel clusterRuntimePanel;
    private ClusterConnectionsPanel clusterConnectionsPanel;
    /**
     * Shown by the single-privilege handleSecuredServiceView; noSpacePermissionsView below is
     * shown by the privilege-array overload.
     */
    private NoPermissionsView noMonitorPUPermissionsView;
    private NoPermissionsView noSpacePermissionsView;

    ContainerConfigPanel containerConfigPanel;

    /**  the browser configuration dialog   */
    SpaceConfigPanel spaceConfigPanel;

    private SpacesViewPanel spacesViewPanel;

    // Toolbar

    private JButton pingButton;

    // Components

    private JLabel _statusBar = new JLabel();

    private final JLabel configLabel = new JLabel();

    private final JTextArea configText = new JTextArea();
    JTree conTree;
    /**
     * Besides being the tree's model, this object is the monitor held while the tree and the
     * lookup tables are changed together by the add and remove methods.
     */
    private DefaultTreeModel conTreeModel;

    // Border Panels

    private final BorderLayout mainConBorderLayout = new BorderLayout();
    private final BorderLayout configConBorderLayout = new BorderLayout();

    // Popups

    private final JPopupMenu popupTree = new JPopupMenu();
    /**
     * Holds only the Close item; the mouse listener shows it for a cluster node that has at least
     * one alive member, and actionPerformed handles the click.
     */
    private final JPopupMenu clusterManagementPopupMenu = new JPopupMenu();

    // View menu popups

    private JMenuItem refreshPopupMenuItem;

    private JMenuItem showDumpPopupMenuItem;

    private JMenuItem launchJConsoleMenuItem;

    private JMenuItem closeClusterMenuItem;

    // Space menu

    JMenu spaceMenu;

    private JMenuItem pingMenuItem;

    JMenuItem pingPopupMenuItem;

    /**
     * _clusterViewApplications is passed in by the caller, while _clusterViewBrowser is created in
     * createDialogs; clusters and member space IDs are registered with both.
     */
    private ClusterViewDlg _clusterViewApplications;
    private ClusterViewDlg _clusterViewBrowser;

    /**
     * Created lazily by chooseFile and kept, so later dialogs reuse the same chooser.
     */
    JFileChooser m_fileChooser;

    /**
     * Created in discoveryListenerInit with a reference back to this browser and registered with
     * the lookup listener.
     */
    IServiceManager m_srvManager;

    /**
     * Created lazily by the first space or cluster query and shared by both; its initial query
     * text is set only at creation.
     */
    private MainFrame _iSQLPane;

    private static SpaceBrowser instance;

    public final static String PROP_SPACE_NETWORK_VIEW_COLUMNS = "SPACES_NETWORK_VIEW_COLUMNS";

    public final static String PROP_SPACE_CLUSTER_VIEW_COLUMNS = "SPACES_CLUSTER_VIEW_COLUMNS";

    /**
     * Display name to container node; static so the static getContainerTreeNode can look
     * containers up, and its keys are the container nodes' toString values.
     */
    private static final Hashtable<String, DefaultMutableTreeNode> containerTreeNodeTable = new Hashtable<String, DefaultMutableTreeNode>(3);

    /**
     * Service ID to member name for mirror spaces; isClusterHasOnlyInactiveMembers counts these as
     * active members, and new clusters get all of them re-registered.
     */
    private final Map<ServiceID, String> _mirrorSpacesMap = new HashMap<ServiceID, String>(1);

    private final DefaultMutableTreeNode spacesRoot = new DefaultMutableTreeNode(SPACES_LABEL);

    private final DefaultMutableTreeNode clusterRoot = new DefaultMutableTreeNode(CLUSTER_ROOT);

    private ShowDumpResultsFrame dumpResultsFrame;

    /**
     * The cluster whose view is showing, set by showClusterPanel and by member selection; the
     * Close action reads its members, and it is cleared whenever a non-cluster panel is shown.
     */
    private EditCluster currentCluster = null;

    private static Logger _logger;

    /**
     * The menu and toolbar arrays are built once and handed out through SpaceBrowserMainContainer.
     */
    private JMenu[] _menusArray;

    private JButton[] _toolbarButtonsArray;

    private MainUI _parentFrame;

    private View treeView;

    private View serviceView;

    private RootWindowProperties rootWindowProperties;

    private RootWindow rootWindow;

    /**
     * Java home worked out by manageJConsoleMenuItem in createMenus; LaunchJconsoleAction passes
     * it on when building the JConsole command.
     */
    private String _calculatedJavaHome;

    /**
     * Column names for the spaces view, restored in the constructor from the saved properties and
     * handed to the spaces view panel.
     */
    private List<String> spacesViewColumnNames;

    /**
     * The constructor.
     */
    private SpaceBrowser(MainUI parentFrame, ClusterViewDlg clusterViewApplications) {
        // install the security policy or the security manager
        ensureSecurity();

        //prepare the rmi dgc system property
        prepareRmiGC();

        // Everything from here to the discovery start sits in one try block, so a failure in the
        // UI build is logged as SEVERE and the constructor still registers the authentication
        // listener and hands itself to the cluster view below.
        try {
            _parentFrame = parentFrame;

            _clusterViewApplications = clusterViewApplications;

            // Class-relative resource lookups with a leading slash, so both icons are searched
            // from the classpath root.
            URL questionIconName = this.getClass().getResource("/image/cluster-wizard/question.gif");
            URL exceptionIconName = this.getClass().getResource("/image/browser/exceptionIcon.gif");

            QUESTION_ICON = new ImageIcon(questionIconName);
            EXCEPTION_ICON = new ImageIcon(exceptionIconName);

            // build the UI
            jbInit();

            // Restores the spaces view columns: the saved value is split on ";", and a leading
            // non-breaking-space column is forced to index 0, e.g. "Name;Host" becomes [U+00A0,
            // "Name", "Host"].
            Properties serializing = new Properties();
            try {
                serializing = Repository.getInstance().getProperties();
                String spacesNetworkViewColumns = (String) serializing.get(PROP_SPACE_NETWORK_VIEW_COLUMNS);

                spacesViewColumnNames = new ArrayList<String>(5);
                if (spacesNetworkViewColumns != null) {
                    StringTokenizer strTokenizer = new StringTokenizer(spacesNetworkViewColumns, ";", false);
                    while (strTokenizer.hasMoreTokens()) {
                        String columnName = strTokenizer.nextToken();
                        spacesViewColumnNames.add(columnName);
                    }
                    // The non-breaking-space entry is the first column that doSave writes back
                    // out, so a value saved by doSave already starts with it and nothing is
                    // inserted.
                    if (!spacesViewColumnNames.get(0).equals("\u00a0")) {
                        spacesViewColumnNames.add(0, "\u00a0");
                    }
                }
                // With no saved value the list stays empty and the default column names are used
                // instead.
                if (spacesViewColumnNames.size() == 0) {
                    for (String columnName : ISpacesView.DEFAULT_COLUMN_NAMES) {
                        spacesViewColumnNames.add(columnName);
                    }
                }
            } catch (Exception e) {
                if (_logger.isLoggable(Level.FINEST))
                    _logger.log(Level.FINEST, e.toString(), e);
            } finally {
                // In finally, so the spaces view gets the column list even when reading the saved
                // properties failed.
                spacesViewPanel.setColumnNames(spacesViewColumnNames);
            }
            // Selects the Spaces root before discovery starts, which makes the right panel show
            // the spaces view first.
            setSelectedTreeNode(spacesRoot, true, false);
            // init the SDMListener
            discoveryListenerInit();

            //start the stale cleaner thread
            m_StaleServiceCleaner = new StaleServiceCleanerThread(this);
            // The cleaner runs on its own named thread for the life of the browser.
            new Thread(m_StaleServiceCleaner, "GS-UI-stale-service-cleaner").start();

        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }

        // Registered outside the try, so authentication results reach serviceAuthenticated even if
        // the UI build failed.
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);

        _clusterViewApplications.setSpaceBrowser(this);
    }

    /**
     * Hashtable.clone is a shallow copy: callers such as getBrowserInfo can iterate the copy while
     * the live table keeps changing, but the node objects are shared.
     */
    public static Hashtable<String, DefaultMutableTreeNode> cloneContainerTreeNodeTable() {
        return (Hashtable<String, DefaultMutableTreeNode>) containerTreeNodeTable.clone();
    }

    /**
     * Keyed by display name, so a second container with the same display name replaces the first
     * entry.
     */
    public static void addTreeNodeToContainerTreeNodeTable(DefaultMutableTreeNode treeNode, String containerDisplayName) {
        if (_logger.isLoggable(Level.FINE))
            _logger.fine("-- ADD container node to map for container: " + containerDisplayName);
        containerTreeNodeTable.put(containerDisplayName, treeNode);
    }

    public static DefaultMutableTreeNode removeTreeNodeFromContainerTreeNodeTable(String containerDisplayName) {
        return containerTreeNodeTable.remove(containerDisplayName);
    }

    /**
     * Looks the container node up by display name and, when its user object is a live proxy
     * wrapper, returns it only if its service ID matches the container of the given space; a
     * non-matching ID gives null, a missing entry gives null, and a node with any other user
     * object is returned unchecked.
     */
    public static DefaultMutableTreeNode getContainerTreeNode(String containerDisplayName, IJSpace spaceProxy) {
        DefaultMutableTreeNode containerTreeNode = containerTreeNodeTable.get(containerDisplayName);
        if (containerTreeNode != null) {
            // The container's service ID is rebuilt from the two 64-bit halves of its Uuid, the
            // same form lookup service IDs take, so equals below compares like with like.
            Uuid spaceUuid = ((ReferentUuid) spaceProxy.getContainer()).getReferentUuid();
            ServiceID containerServiceID = new ServiceID(
                    spaceUuid.getMostSignificantBits(),
                    spaceUuid.getLeastSignificantBits());
            if (_logger.isLoggable(Level.FINEST))
                _logger.finest("%%%@@ IN getContainerTreeNode, containerServiceID=" + containerServiceID);
            Object userObject = containerTreeNode.getUserObject();
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.finest("%%%@@ IN getContainerTreeNode , containerTreeNode=" + containerTreeNode);
                _logger.finest("%%%@@ IN getContainerTreeNode , userObject class name=" + userObject.getClass().getName());
            }
            if (userObject instanceof JSpaceProxyWrapper) {
                ServiceID containerID = ((JSpaceProxyWrapper) userObject).getServiceID();
                if (_logger.isLoggable(Level.FINEST))
                    _logger.finest("%%%@@ IN getContainerTreeNode containerID=" + containerID);

                if (containerServiceID.equals(containerID)) {
                    if (_logger.isLoggable(Level.FINEST))
                        _logger.finest("%%%@@ IN getContainerTreeNode EQUALS!!!");
                    return containerTreeNode;
                } else {
                    return null;
                }

            }
        }
        return containerTreeNode;
    }

    public static SpaceBrowser getInstance() {
        return instance;
    }

    public MainUI getParentFrame() {
        return _parentFrame;
    }

    /**
     * Validates the new panel before the container so it is laid out when the container is
     * repainted.
     */
    public void replaceRightPanel(JComponent aPanel) {
        mainConfigPanel.removeAll();
        mainConfigPanel.add(aPanel, BorderLayout.CENTER);
        aPanel.validate();
        aPanel.repaint();
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
    }

    public SpaceTreeNode getSelectedSpaceNode() {
        return selectedSpaceNode;
    }

    /**
     * Finds a space of the cluster to query through: it starts from the cached node and, while
     * that node is missing, not a SpaceTreeNode, or has space mode 3, takes the node of the next
     * member proxy from the service manager.
     */
    public DatabaseConnection getClusterDBConnection(String clusterName) {
        DefaultMutableTreeNode spaceTreeNode = _availableClusteredSpaceTreeNodeMap.get(clusterName);
        IJSpace[] curClusterSpaceProxies = _clusterViewBrowser.getServiceManager().getClusterMemberProxies(clusterName, false);
        int index = 0;
        if (_logger.isLoggable(Level.FINER))
            _logger.log(Level.FINER, "getClusterDBConnection(), curClusterSpaceProxies length=" + curClusterSpaceProxies.length + ", spaceTreeNode=" + spaceTreeNode);
        // look for a tree node of a non backup cluster member
        while (spaceTreeNode == null ||
                !(spaceTreeNode.getUserObject() instanceof SpaceTreeNode) ||
                (((SpaceTreeNode) spaceTreeNode.getUserObject()).getSpaceMode() == 3)) {
            if (_logger.isLoggable(Level.FINER))
                _logger.log(Level.FINER, "Within while, spaceTreeNode=" + spaceTreeNode);
            // When member proxies run out the loop stops with whatever the last lookup returned,
            // e.g. proxies [A, B] with A's node in mode 3 move on to B, and if B's node is in
            // another mode the loop ends on B.
            if (index >= curClusterSpaceProxies.length)
                break;
            spaceTreeNode = m_proxyServiceTable.get(curClusterSpaceProxies[index++]);
            if (_logger.isLoggable(Level.FINER)) {
                _logger.log(Level.FINER, "Within while, spaceTreeNode=" + spaceTreeNode);
                if (spaceTreeNode != null) {
                    if (spaceTreeNode.getUserObject() instanceof SpaceTreeNode) {
                        _logger.log(Level.FINER, "Within while, spaceMode=" + ((SpaceTreeNode) spaceTreeNode.getUserObject()).getSpaceMode());
                    }
                }
            }
        }
        // Only the first node found for a cluster is cached; removeSpaceNode clears the entry when
        // that node is removed.
        if (!_availableClusteredSpaceTreeNodeMap.containsKey(clusterName) && spaceTreeNode != null)
            _availableClusteredSpaceTreeNodeMap.put(clusterName, spaceTreeNode);

        if (_logger.isLoggable(Level.FINER))
            _logger.log(Level.FINER, "getClusterDBConnection, Before return spaceTreeNode=" + spaceTreeNode);

        if (spaceTreeNode == null && _logger.isLoggable(Level.WARNING))
            _logger.log(Level.WARNING, "No primary space was found in [" + clusterName + "] cluster");
        // Gives null when no node was found; showClusterQueryPanel passes the result straight to
        // the query frame.
        return spaceTreeNode == null ? null : ((SpaceTreeNode) spaceTreeNode.getUserObject()).getConnection();
    }

    /**
     * Creates a tree node holding a space node of the given space proxy.
     */
    private synchronized DefaultMutableTreeNode createSpaceNode(Object spaceProxy, IJSpaceContainer containerOwnerProxy) {
        // Synchronized on the browser instance; the wrapper holds both the space proxy and the
        // container that owns it.
        SpaceTreeNode spaceNode = new SpaceTreeNode(spaceProxy, containerOwnerProxy);
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(spaceNode);
        return treeNode;
    }

    public synchronized void showQueryPanel(String query, DatabaseConnection dbConnection, String spaceName) {
        try {
            // The frame is built on first use only, so the initial SELECT text is set once and
            // later calls keep what the user typed.
            if (_iSQLPane == null) {
                _iSQLPane = new MainFrame();
                _iSQLPane.getWorkBench().setQueryString(spaceName, SELECT);
            }

            // A single-space query leaves the multi-space option enabled and restores the choice
            // remembered for regular spaces, unlike showClusterQueryPanel, which forces it on and
            // locks it.
            _iSQLPane.getWorkBench().setMultiSpaceQueryEnabled(true);
            _iSQLPane.setDBConnection(dbConnection);

            _iSQLPane.getWorkBench().setMultiSpaceQuerySelected(_iSQLPane.getWorkBench().isMultiSpaceQuerySelectedForRegularSpace());

            initQueryPanel(query, null, spaceName);
        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
    }

    /**
     * Shares the query frame with showQueryPanel; the connection comes from a space chosen by
     * getClusterDBConnection.
     */
    public synchronized void showClusterQueryPanel(String query, String clusterName) {
        try {
            if (_iSQLPane == null) {
                _iSQLPane = new MainFrame();
                _iSQLPane.getWorkBench().setQueryString(clusterName, SELECT);
            }
            // A cluster query is always a multi-space query and the option cannot be turned off.
            _iSQLPane.setDBConnection(getClusterDBConnection(clusterName));
            _iSQLPane.getWorkBench().setMultiSpaceQuerySelected(true);
            _iSQLPane.getWorkBench().setMultiSpaceQueryEnabled(false);

            initQueryPanel(query, clusterName, "CLUSTER [" + clusterName + "]");
        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
    }

    /**
     * Shows the query frame in the right panel; the default SELECT only fills in the space name,
     * while any other query is run at once with the row limit suffix.
     */
    private void initQueryPanel(String query, String clusterName, String spaceName) {
        _iSQLPane.setClusterName(clusterName);
        mainConfigPanel.removeAll();
        mainConfigPanel.add(_iSQLPane.getPanel(), BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
        if (query.equals(SELECT))
            _iSQLPane.getWorkBench().setSpaceName(spaceName);
        else
            _iSQLPane.getWorkBench().runQuery(spaceName, query + QUERY_CLUSTER_LIMIT);
    }

    public MainFrame getISQLPane() {
        return _iSQLPane;
    }

    /**
     * Fans lookup events out to three service managers: the two cluster views and SrvManager,
     * which calls back into this browser; _clusterViewBrowser must already exist, which holds
     * because createDialogs runs inside jbInit before this is called.
     */
    private void discoveryListenerInit() {
        try {
            sdmListener = new LookupServiceListener();
            m_srvManager = new SrvManager(this);

            sdmListener.addServiceManager(_clusterViewBrowser.getServiceManager());
            sdmListener.addServiceManager(_clusterViewApplications.getServiceManager());
            sdmListener.addServiceManager(m_srvManager);

        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
        }
    }

    /**
     * Stays null until discoveryListenerInit succeeds; SpaceBrowserMainContainer forwards service
     * events to it.
     */
    private LookupServiceListener sdmListener = null;

    /**
     * Builds the UI in dependency order: dialogs first (they create expDialog and
     * _clusterViewBrowser), then toolbar and menus, then the tree, because initActions attaches
     * listeners to those buttons, menu items and the tree and initEnabledComponts collects them.
     */
    private void jbInit()
            throws Exception {

        mainContainer.setLayout(mainConBorderLayout);
        mainConfigPanel.setLayout(configConBorderLayout);

        configText.setBorder(BorderFactory.createEtchedBorder());

        configLabel.setPreferredSize(new Dimension(140, 27));
        createDialogs();
        createToolbar();
        createMenus();
        initLabels();
        createTree();
        initActions();
        createClusterManagementPopuMenu();
        initEnabledComponts();

        // Preferred size of the right panel, which sits inside a scroll pane so larger panels can
        // scroll.
        Dimension mainConfigPanelSize = new Dimension(570, 450);
        mainConfigPanel.setPreferredSize(mainConfigPanelSize);
        JScrollPane rightComponent = new JScrollPane(mainConfigPanel);

        rightComponent.setBorder(null);

        //----------------- init docking windows -----------------------

        // Create a map where child windows can be stored at index 0 and 1
        viewMap = new ViewMap();

        // The tree view wraps the already created conTree, so createTree must have run before this
        // point.
        Icon titleIcon = JSpaceUIUtils.getDockTitleIcon();
        // Create the two views with corresponding titles and components
        treeView = new View("Grid Tree", titleIcon, new JScrollPane(conTree));
        serviceView = new View("Service View", titleIcon, rightComponent);

        // Put views to the view map: 0 => treeView, 1 => serviceView
        viewMap.addView(0, treeView);
        viewMap.addView(1, serviceView);

        // Create root window properties
        rootWindowProperties = new RootWindowProperties();

        // Choose a theme
        DockingWindowsTheme currentTheme = new ShapedGradientDockingTheme();

        // Add the theme's properties to the root window properties
        rootWindowProperties.addSuperObject(currentTheme.getRootWindowProperties());

        // Disable closing of the windows and enable maximizing them
        rootWindowProperties.getDockingWindowProperties().setCloseEnabled(false);
        // Windows can be maximized but not closed, so neither the tree nor the service view can be
        // lost from the layout.
        rootWindowProperties.getDockingWindowProperties().setMaximizeEnabled(true);

        // Create the root window
        rootWindow = DockingUtil.createRootWindow(viewMap, false);

        // initRootWindow is also called by resetInternalWindows to rebuild the layout from the
        // same views.
        initRootWindow();

        //------------------------ end init docking windows ------------

        spacesViewPanel = new SpacesViewPanel(_parentFrame);
        // Both control groups start disabled until a node is selected.
        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, false);

    }

    /**
     * Adds the themed properties to the root window and splits it horizontally, the tree taking a
     * quarter of the width and the service view the rest.
     */
    private void initRootWindow() {
        rootWindow.getRootWindowProperties().addSuperObject(rootWindowProperties);

        // Set a window as the content of the root window
        rootWindow.setWindow(new SplitWindow(true, 0.25f, treeView, serviceView));

        // Add the root window to the content panel
        mainContainer.add(rootWindow, BorderLayout.CENTER);
    }


    /**
     * The Close item is routed to this class's actionPerformed.
     */
    private void createClusterManagementPopuMenu() {
        closeClusterMenuItem = new MenuWithIcon("Close", null);
        closeClusterMenuItem.addActionListener(this);

        clusterManagementPopupMenu.add(closeClusterMenuItem);
    }

    /**
     * Sets initial values to labels
     */
    private void initLabels() {
        // The label text is the resource string with a leading space.
        configLabel.setText(" " + JSpaceUIUtils.getResource().getString
                (CONFIG_LABEL));

        // A fresh label replaces the one built with the field, so getStatusBar hands out this
        // instance.
        _statusBar = new JLabel();
    }

    /**
     * This method initializes all the dialogs of the SpaceBrowser
     */
    private void createDialogs()
            throws Exception {

        // expDialog is static and is set here; the static showException methods do nothing until
        // it exists.
        expDialog = new ExceptionDialog(_parentFrame, "/image/browser");
        // Init the RuntimePanel dialog
        runtimePanel = new SpaceRuntimePanel(_parentFrame, this, true);
        // Init the container configuration panel
        containerConfigPanel = new ContainerConfigPanel(_parentFrame, this);
        // Init the space configuration panel
        spaceConfigPanel = new SpaceConfigPanel(_parentFrame, this);

        // The browser's own cluster view dialog; its service manager is used for all cluster
        // member lookups in this class.
        _clusterViewBrowser = new ClusterViewDlg(_parentFrame, this);
        spaceTransactionsPanel = new SpaceTransactionsPanel(_parentFrame);
        spaceConnectionsPanel = new SpaceConnectionsPanel(this);
        noMonitorPUPermissionsView = new NoPermissionsView(MonitorAuthority.MonitorPrivilege.MONITOR_PU.toString());
        noSpacePermissionsView = new NoPermissionsView("Space Operation");
    }

    /**
     * Offers the schema names of the selected container's configuration, falls back to the full
     * built-in schema list when no container is selected, and also falls back, after showing the
     * exception, when the configuration cannot be read.
     */
    public ComboBoxModel getSchemasComboBoxModel() {
        IJSpaceContainerAdmin containerAdmin = getCurrentContainer();
        String[] allSchemasArray;
        if (containerAdmin != null) {
            Map<String, SpaceConfig> spaceSchemasMap = null;
            try {
                spaceSchemasMap = Repository.getContainerConfig(containerAdmin).
                        getSpaceSchemasMap();
            } catch (Exception e) {
                showException(e.toString(), e);
                return new DefaultComboBoxModel(Constants.Schemas.ALL_SCHEMAS_ARRAY);
            }
            // The names appear in the key set's iteration order, which depends on the map type the
            // repository returns.
            Set<String> keysSet = spaceSchemasMap.keySet();
            allSchemasArray = new String[keysSet.size()];
            keysSet.toArray(allSchemasArray);
        } else {
            allSchemasArray = Constants.Schemas.ALL_SCHEMAS_ARRAY;
        }
        ComboBoxModel comboBoxModel = new DefaultComboBoxModel(allSchemasArray);
        return comboBoxModel;
    }

    private void createMenus() {
        // The menu resources are arrays read by position: spaceMenus[0] is the menu title with its
        // mnemonic marker, spaceMenus[2] the ping entry, and conMenus[4] to [6] the refresh, dump
        // and JConsole entries.
        String[] conMenus = JSpaceUIUtils.getResources(CONTAINER_MENU);
        String[] conMenuIcons = JSpaceUIUtils.getResources(CONTAINER_MENU_ICON);
        String[] spaceMenus = JSpaceUIUtils.getResources(SPACE_MENU);
        String[] spaceMenuIcons = JSpaceUIUtils.getResources(SPACE_MENU_ICON);

        // The mnemonic marker is stripped from the title and used as the menu's keyboard mnemonic.
        spaceMenu = new JMenu(MenuWithIcon.getMenuNameWithoutMnemonicsChar(spaceMenus[0]));
        spaceMenu.setMnemonic(MenuWithIcon.getMnemonics(spaceMenus[0]));

        pingMenuItem = new MenuWithIcon(spaceMenus[2],
                spaceMenuIcons[2]);

        spaceMenu.add(pingMenuItem);

        List<JMenu> menusList = new ArrayList<JMenu>(1);
        menusList.add(spaceMenu);
        _menusArray = new JMenu[menusList.size()];
        menusList.toArray(_menusArray);
        // The popup entries for the tree are separate menu item objects built from the same
        // resources as the main menu.
        refreshPopupMenuItem = new MenuWithIcon(conMenus[4],
                conMenuIcons[4]);

        showDumpPopupMenuItem = new MenuWithIcon(conMenus[5],
                conMenuIcons[5]);
        launchJConsoleMenuItem = new MenuWithIcon(conMenus[6],
                conMenuIcons[6]);

        pingPopupMenuItem = new MenuWithIcon(spaceMenus[2],
                spaceMenuIcons[2]);

        popupTree.add(refreshPopupMenuItem);
        popupTree.add(pingPopupMenuItem);
        popupTree.addSeparator();
        popupTree.add(showDumpPopupMenuItem);
        popupTree.add(launchJConsoleMenuItem);
        // Sets up the JConsole popup item and returns the Java home that LaunchJconsoleAction
        // later uses to start JConsole.
        _calculatedJavaHome = JConsoleUIUtils.manageJConsoleMenuItem(
                _parentFrame, launchJConsoleMenuItem, "", _logger, false, false, _parentFrame);
    }

    public boolean isRetrieveRuntimeForPersistentLRUSpace() {
        return _parentFrame.isRetrieveRuntimeForPersistentLRUSpace();
    }

    /**
     * Only position 5 of the toolbar icon and tooltip arrays is used, for the ping button.
     */
    private void createToolbar() {
        String[] tooltipText = JSpaceUIUtils.getResources(TOOLBAR_TIPS);
        String[] icons = JSpaceUIUtils.getResources(TOOLBAR_ICONS);
        pingButton = new ButtonWithFixedTooltip
                (icons[5], tooltipText[5]);

        List<JButton> buttonsList = new ArrayList<JButton>(1);
        buttonsList.add(pingButton);
        _toolbarButtonsArray = new JButton[buttonsList.size()];
        buttonsList.toArray(_toolbarButtonsArray);
    }


    /**
     * initializes the SpaceBrowser tree components
     */
    private void createTree() {
        // Reads the space configuration resources; the returned array is not kept.
        JSpaceUIUtils.getResources(SPACE_CONFIG);

        try {
            // The host address is resolved once here; an unknown host leaves the fallback
            // "localhost".
            localhost = BootUtil.getHostAddress();
        } catch (UnknownHostException ex) {
            localhost = "localhost";
        }

        // The hidden root is not displayed, so Spaces and Clusters appear as the two top-level
        // nodes, Spaces at index 0 and Clusters at index 1.
        DefaultMutableTreeNode hiddenRoot = new DefaultMutableTreeNode("Hidden Root");

        conTree = new JTree(hiddenRoot);
        conTree.setRootVisible(false);
        conTreeModel = (DefaultTreeModel) conTree.getModel();
        conTreeModel.insertNodeInto(spacesRoot, hiddenRoot, hiddenRoot.getChildCount());
        conTreeModel.insertNodeInto(clusterRoot, hiddenRoot, hiddenRoot.getChildCount());
        conTreeModel.reload();

        conTree.setCellRenderer(new TreeRenderer());
        conTree.setAutoscrolls(true);
    }

    /**
     * Saves the UI properties, including the spaces view columns.
     */
    private void doSave() {
        // The properties object is taken from ColorMap, so colour settings and the column list are
        // stored together in one repository write.
        Properties serializing = ColorMap.instance().getProperties();

        // The address bar dialog saves its own properties only if it was already created, so
        // saving never builds it.
        if (AddressBarDialog.isInstanceInitialized())
            AddressBarDialog.getInstance(_parentFrame).saveProperties();

        // Columns are joined with a trailing ";", e.g. [U+00A0, "Name"] is stored as
        // "U+00A0;Name;", which the constructor splits back.
        String[] columnNames = spacesViewPanel.getColumnNames();
        String resultColumnNamesStr = "";
        for (String columnName : columnNames) {
            resultColumnNamesStr += columnName + ";";
        }
        serializing.put(PROP_SPACE_NETWORK_VIEW_COLUMNS, resultColumnNamesStr);

        Repository.getInstance().setProperties(serializing);
    }


    /**
     * init all the input listeners of the browser
     */
    private void initActions() {
        // One ping listener serves the menu item, the popup item and the toolbar button, so all
        // three act on the current selection the same way.
        PingSpaceAL pingSpaceAL = new PingSpaceAL();
        pingMenuItem.addActionListener(pingSpaceAL);
        pingPopupMenuItem.addActionListener(pingSpaceAL);

        RefreshContainerAL refreshConAL = new RefreshContainerAL();
        refreshPopupMenuItem.addActionListener(refreshConAL);

        ShowContainerDumpAction showDumpAL = new ShowContainerDumpAction();
        showDumpPopupMenuItem.addActionListener(showDumpAL);

        LaunchJconsoleAction launchJconsoleAction = new LaunchJconsoleAction();
        launchJConsoleMenuItem.addActionListener(launchJconsoleAction);

        pingButton.addActionListener(pingSpaceAL);

        // Keyboard navigation changes the selection without a mouse press, so releasing an arrow
        // or page key dispatches the new selection here.
        conTree.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                int keyCode = evt.getKeyCode();
                if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP ||
                        keyCode == KeyEvent.VK_PAGE_DOWN || keyCode == KeyEvent.VK_PAGE_UP) {
                    try {
                        // The wait cursor is set and the toolkit synced so the cursor change is
                        // shown before the selection work starts; finally restores it even if
                        // dispatch throws.
                        _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        Toolkit.getDefaultToolkit().sync();
                        doNodeSelected(conTree.getSelectionPath());
                    } finally {
                        _parentFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
        });

        // Every press on a node selects and dispatches it; a right click then also decides which
        // popup, if any, to show.
        conTree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {

                // A press on empty tree space has no path and is ignored.
                TreePath selPath = conTree.getPathForLocation(e.getX(), e.getY());
                if (selPath == null)
                    return;

                try {
                    _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    conTree.setSelectionPath(selPath);

                    doNodeSelected(conTree.getSelectionPath());
                } finally {
                    _parentFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
                if (SwingUtilities.isRightMouseButton(e)) {
                    if (selPath != null) {

                        // the selected node
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                selPath.getPath()[selPath.getPath().length - 1];

                        Object objNode = node.getUserObject();
                        Object parentObjNode = null;
                        Object granObjNode = null;

                        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
                        DefaultMutableTreeNode granNode = null;
                        if (parentNode != null) {
                            granNode = (DefaultMutableTreeNode) parentNode.getParent();
                            parentObjNode = parentNode.getUserObject();
                        }
                        if (granNode != null) {
                            granObjNode = granNode.getUserObject();
                        }

                        // Container and space nodes hold proxy wrappers, so the proxy is unwrapped
                        // before the type checks below.
                        if (objNode instanceof JSpaceProxyWrapper) {
                            JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper) objNode;
                            objNode = proxyWrapper.proxy();
                        }

                        // A stale node clears the selection state, which disables both control
                        // groups.
                        if (objNode instanceof StaleSpaceService || objNode instanceof StaleContainerService) {
                            setSelectedTreeNode(null);
                        } else {
                            setSelectedTreeNode(node);
                            if (objNode instanceof IJSpaceContainer) {
                                setEnable(spaceEnableComp, false);
                                setEnable(containerEnableComp, true);
                            } else if (objNode instanceof IJSpace) {
                                setEnable(containerEnableComp, false);
                            }
                        }
                        // A cluster node gets the Close popup only when the service manager
                        // reports at least one alive member of that cluster.
                        if (objNode instanceof EditCluster) {
                            handleClusterMenuState();
                            String clusterName = ((EditCluster) objNode).getClusterName();
                            ServiceManagerImpl.ClusterMember[] aliveClusterMembers =
                                    _clusterViewBrowser.getServiceManager().getClusterMembers(clusterName, false);
                            // With no alive members no popup appears at all for a cluster node.
                            if (aliveClusterMembers.length > 0)
                                clusterManagementPopupMenu.show(conTree, e.getX(), e.getY());
                        }
                        else if (objNode.equals(CLASSES_LABEL) ||
                                objNode.equals(TRANSACTIONS_LABEL) ||
                                objNode.equals(SQL_LABEL) ||
                                objNode.equals(STATISTICS_LABEL) ||
                                objNode.equals(CONNECTIONS_LABEL) ||
                                objNode.equals(SPACES_LABEL) ||
                                objNode.equals(BENCHMARK_LABEL) ||
                                (parentObjNode instanceof EditCluster) ||
                                (granObjNode instanceof EditCluster) ||
                                node.equals(clusterRoot)) {
                            // no popup menu for operation and cluster nodes
                        } else {
                            // On a 1.4 runtime the JConsole item is disabled and no permission
                            // checks are made.
                            if (JSpaceUtilities.isJDK_1_4Runtime()) {
                                launchJConsoleMenuItem.setEnabled(false);
                            } else {

                                SpaceTreeNode spaceUserObj = null;
                                // A container node with children borrows its first child as the
                                // space for permission checks, enabling the container group and
                                // disabling the space group; PingSpaceAL pings that same first
                                // child.
                                if ((node.getUserObject() instanceof JSpaceProxyWrapper) &&
                                        (((JSpaceProxyWrapper) node.getUserObject()).proxy() instanceof IJSpaceContainer) &&
                                        (node.getChildCount() > 0)) {

                                    DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode) node.getChildAt(0);
                                    spaceUserObj = (SpaceTreeNode) spaceNode.getUserObject();
                                    objNode = spaceUserObj.proxy();
                                    setEnable(containerEnableComp, true);
                                    setEnable(spaceEnableComp, false);
                                } else {
                                    if (node.getUserObject() instanceof SpaceTreeNode) {
                                        spaceUserObj = (SpaceTreeNode) node.getUserObject();
                                        setEnable(containerEnableComp, false);
                                        setEnable(spaceEnableComp, true);
                                    }
                                }

                                // JConsole needs the MONITOR_JVM privilege and the dump item
                                // MONITOR_PU, both checked for the chosen space;
                                // setEnableSpaceControls enables ping only for a space in the
                                // started state.
                                if (spaceUserObj != null && objNode instanceof IJSpace) {
                                    boolean isSpaceSecured = spaceUserObj.isSecured();
                                    setEnableSpaceControls((IJSpace) objNode);
                                    launchJConsoleMenuItem.setEnabled(JSpaceUIUtils.isSpaceHasPermittedPermission
                                            (spaceUserObj.getServiceID(),
                                                    isSpaceSecured, MonitorAuthority.MonitorPrivilege.MONITOR_JVM));
                                    showDumpPopupMenuItem.setEnabled(
                                            JSpaceUIUtils.isSpaceHasPermittedPermission
                                                    (spaceUserObj.getServiceID(),
                                                            isSpaceSecured, MonitorAuthority.MonitorPrivilege.MONITOR_PU));
                                }
                            }
                            // Shown for container and space nodes; the items' enabled states were
                            // set just above.
                            popupTree.show(conTree, e.getX(), e.getY());
                        }

                    } else {
                        conTree.clearSelection();
                    }
                }
            }
        });
    }

    /**
     * Each URL gets its own progress thread on the admin pool, so a failure to submit one URL is
     * logged and the rest still run.
     */
    public void findRMIServices(String[] findURLs) {
        for (String loopURL : findURLs) {
            ProgressThread findThread = new ProgressThread(_parentFrame);
            try {
                findThread.setURL(loopURL);
                AdminUIThreadPool.getThreadPool().execute(findThread);
            } catch (Exception e) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    public void addRMIContainer(IJSpaceContainer containerProxy, String url) {
        _rmiContainersMap.put(containerProxy, url);
    }

    /**
     * Collects the registry URLs into a set, so containers sharing a URL yield it once, and the
     * containers into a list; removal happens after the loop because removeContainerTree deletes
     * entries from _rmiContainersMap.
     */
    public String[] removeRMIContainers() {
        Set<String> rmiURLsSet = new HashSet<String>();
        Iterator<Map.Entry<IJSpaceContainer, String>> iterator = _rmiContainersMap.entrySet().iterator();
        int size = _rmiContainersMap.size();
        List<IJSpaceContainerAdmin> removedContainersList = new ArrayList<IJSpaceContainerAdmin>(size);
        for (; iterator.hasNext();) {
            Map.Entry<IJSpaceContainer, String> mapEntry = iterator.next();
            rmiURLsSet.add(mapEntry.getValue());
            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) mapEntry.getKey();
            removedContainersList.add(containerAdmin);
        }
        // Containers are removed from the last collected to the first.
        for (int index = size - 1; index >= 0; index--) {
            removeContainerTree(removedContainersList.get(index));
        }
        // The distinct URLs are returned so the caller can look the containers up again.
        String[] resultArray = new String[rmiURLsSet.size()];
        rmiURLsSet.toArray(resultArray);
        return resultArray;
    }

    /**
     * handleCluster Menu state
     */
    private void handleClusterMenuState() {
        // Scans the current cluster's members for one alive and one unreachable status, mirror
        // states included.
        ClusterMemberInfo[] clusterMemberInfoArray = currentCluster.getClusterMembers();
        boolean isAtLeastOneClusterMemberAlive = false;
        boolean isAtLeastOneClusterMemberUnreachable = false;
        for (int i = 0; i < clusterMemberInfoArray.length; i++) {
            ClusterMemberInfo clusterMemberInfo = clusterMemberInfoArray[i];
            String memberName = clusterMemberInfo.memberName;
            boolean isMirror = clusterMemberInfo.isMirror();
            String status = ServiceManagerImpl.getMemberStatus(memberName, isMirror);
            if (status.equals("Alive") || status.equals("MirrorAlive")) {
                // The scan stops as soon as both kinds of member have been seen.
                if (!isAtLeastOneClusterMemberAlive) {
                    isAtLeastOneClusterMemberAlive = true;
                    if (isAtLeastOneClusterMemberUnreachable)
                        break;
                }
            }
            if (status.equals("Unreachable") || status.equals("MirrorUnreachable")) {
                if (!isAtLeastOneClusterMemberUnreachable) {
                    isAtLeastOneClusterMemberUnreachable = true;
                    if (isAtLeastOneClusterMemberAlive)
                        break;
                }
            }

        }
    }

    /**
     * quit from the SpaceBrowser
     */
    private void onClose() {
        // Saves the UI properties before shutting down the cluster service manager.
        doSave();
        exit(0);
    }

    /**
     * Finds the container of the selected node by walking up the tree, e.g. a Data Types leaf goes
     * to its space, whose proxy is not a container admin, and then to the container node, whose
     * unwrapped proxy is returned.
     */
    private IJSpaceContainerAdmin getCurrentContainer() {

        // With no container nodes under Spaces there can be no current container.
        if (spacesRoot.getChildCount() == 0)
            return null;
        Object userObject = null;
        // With no selection the user object stays null and null is returned.
        TreePath selTreePath = conTree.getSelectionPath();
        if (selTreePath != null) {
            DefaultMutableTreeNode selTreeNode =
                    (DefaultMutableTreeNode) selTreePath.getPath()[selTreePath.getPath().length - 1];
            userObject = selTreeNode.getUserObject();
            // The two root nodes have no container.
            if (userObject == null || userObject.equals(SPACES_LABEL) || userObject.equals(CLUSTER_ROOT))
                return null;
            if (userObject instanceof JSpaceProxyWrapper)
                userObject = ((JSpaceProxyWrapper) userObject).proxy();
            // The walk ends with null when it passes the top of the tree without meeting a
            // container admin, e.g. from a stale container node.
            while (!(userObject instanceof IJSpaceContainerAdmin) && userObject != null) {
                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selTreeNode.getParent();
                if (parentNode != null) {
                    userObject = parentNode.getUserObject();
                    if (userObject instanceof JSpaceProxyWrapper)
                        userObject = ((JSpaceProxyWrapper) userObject).proxy();
                } else
                    userObject = null;
                selTreeNode = parentNode;
            }
        }
        return (IJSpaceContainerAdmin) userObject;
    }


    /**
     * Handles the selection of a tree node. The selected node is handled by the
     * tree selections executor, which displays the suitable panel in the configuration panel (right side).
     *
     * @param selPath	the selection path
     */
    public void doNodeSelected(final TreePath selPath) {

        // The path is recorded synchronously, before the work is queued, so cluster member actions
        // and closeCluster see the latest path.
        curSelPath = selPath;

        // the selected node
        final DefaultMutableTreeNode selectedNode =
                (DefaultMutableTreeNode) selPath.getPath()[selPath.getPath().length - 1];

        // The handling itself runs through the parent frame's tree-selection executor, submitted
        // with the selected node.
        _parentFrame.getTreeSelectionsExecutor().submit(selectedNode, new Runnable() {
            public void run() {
                doNodeSelected(selectedNode);
            }
        });
    }

    /**
     * Dispatches on the selected node's position and type to fill the right panel; any Throwable
     * is caught and logged so a failing panel does not escape to the executor.
     */
    public void doNodeSelected(DefaultMutableTreeNode selNode) {
        try {
            // Selecting the node already handled does nothing.
            if (selNode.equals(curSelectedNode)) {
                return;
            }

            curSelectedNode = selNode;
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selNode.getParent();
            DefaultMutableTreeNode granNode = null;

            // The runtime panel's controls are disabled on every new selection.
            runtimePanel.setControlEnabled(false);

            Object parentObj = null;
            if (parentNode != null) {

                granNode = (DefaultMutableTreeNode) parentNode.getParent();
                parentObj = parentNode.getUserObject();
            }

            Object objNode = selNode.getUserObject();

            // The selected space is remembered for a space node or for a leaf directly under one.
            if (objNode instanceof SpaceTreeNode) {
                selectedSpaceNode = (SpaceTreeNode) objNode;
            } else if (parentObj instanceof SpaceTreeNode) {
                selectedSpaceNode = (SpaceTreeNode) parentObj;
            }

            // pause the cluster service manager unless a cluster node is selected
            if (!(objNode instanceof EditCluster) &&
                    !(parentObj instanceof EditCluster) &&
                    !(granNode != null && granNode.getUserObject() instanceof EditCluster))
                _clusterViewBrowser.getServiceManager().paused(true, true);

            // Each panel refreshes only while its leaf is selected; the cluster panels also
            // require the leaf's parent to be the Operations node, while the space runtime panel
            // follows any Data Types leaf, including one under a cluster.
            spaceTransactionsPanel.setInvokeRefresh(objNode.equals(TRANSACTIONS_LABEL));
            spaceConnectionsPanel.setInvokeRefresh(objNode.equals(CONNECTIONS_LABEL));
            runtimePanel.setInvokeRefresh(objNode.equals(CLASSES_LABEL));
            if (clusterRuntimePanel != null) {
                clusterRuntimePanel.setInvokeRefresh(objNode.equals(CLASSES_LABEL) &&
                        parentObj != null && parentObj.equals(OPERATIONS_NODE_LABEL));
            }
            if (clusterConnectionsPanel != null) {
                clusterConnectionsPanel.setInvokeRefresh(objNode.equals(CONNECTIONS_LABEL) &&
                        parentObj != null && parentObj.equals(OPERATIONS_NODE_LABEL));
            }
            if (clusterTransactionPanel != null) {
                clusterTransactionPanel.setInvokeRefresh(objNode.equals(TRANSACTIONS_LABEL) &&
                        parentObj != null && parentObj.equals(OPERATIONS_NODE_LABEL));
            }

            // For a cluster's Statistics leaf (Statistics, under Operations, under a cluster node,
            // under the Clusters root), refresh is turned on for that cluster's panel; the loop
            // below turns off every other cluster's panel, and all of them when anything else is
            // selected.
            String curClusterName = null;
            if (objNode.equals(STATISTICS_LABEL) &&
                    parentObj != null && parentObj.equals(OPERATIONS_NODE_LABEL) &&
                    parentNode.getParent() != null && clusterRoot.equals(parentNode.getParent().getParent())) {
                EditCluster editCluster = (EditCluster) granNode.getUserObject();
                curClusterName = editCluster.getClusterName();
                ClusterStatisticPanel selectedclusterStatisticPanel = statisticsPerCluster.get(curClusterName);
                if (selectedclusterStatisticPanel != null)
                    selectedclusterStatisticPanel.setInvokeRefresh(true);
            }
            if (statisticsPerCluster.size() > 0) {
                Set<Map.Entry<String, ClusterStatisticPanel>> statisticsEntrySet = statisticsPerCluster.entrySet();
                Iterator<Map.Entry<String, ClusterStatisticPanel>> iterator = statisticsEntrySet.iterator();
                for (; iterator.hasNext();) {
                    Map.Entry<String, ClusterStatisticPanel> mapEntry = iterator.next();
                    String clusterName = mapEntry.getKey();
                    if (!clusterName.equals(curClusterName)) {
                        mapEntry.getValue().setInvokeRefresh(false);
                    }
                }
            }

            // The spaces view refreshes only while the Spaces root is selected.
            spacesViewPanel.setInvokeRefresh(selNode.equals(spacesRoot));

            // objNode is still the raw user object here, so wrapped container and space nodes are
            // disabled too and are enabled again later by updateContainerConfig and
            // updateSpaceConfig.
            if (!(objNode instanceof IJSpaceContainerAdmin) && !(objNode instanceof IJSpace)) {
                setEnable(spaceEnableComp, false);
                setEnable(containerEnableComp, false);
            }

            // A cluster node shows the cluster panel, highlights the matching node in the cluster
            // view, wakes the service manager and returns.
            if (objNode instanceof EditCluster) {
                EditCluster edCluster = (EditCluster) objNode;
                showClusterPanel(edCluster, false, false, true);
                String clusterName = edCluster.getClusterName();
                _clusterViewBrowser.getClusterTree(clusterName).showHighLevelNode(selNode, null);
                // revalidate
                mainConfigPanel.validate();
                mainConfigPanel.repaint();
                ServiceManagerImpl serviceManagerImpl = _clusterViewBrowser.getServiceManager();
                serviceManagerImpl.awakeThread();
                return;
            }

            // A direct child of a cluster: the Operations node shows an empty panel, any other
            // child shows the cluster panel and lets the cluster tree act on the selected path.
            if (parentObj instanceof EditCluster) {
                if (selNode.toString().equals(OPERATIONS_NODE_LABEL)) {
                    clearRightSplitPanel();
                    setEnable(spaceEnableComp, false);
                    setEnable(containerEnableComp, false);
                    currentCluster = null;
                    return;
                }
                try {
                    EditCluster edCluster = (EditCluster) parentObj;
                    showClusterPanel(edCluster, false, false, true);
                    String clusterName = edCluster.getClusterName();
                    _clusterViewBrowser.getClusterTree(clusterName).performNodeAction(curSelPath);
                    mainConfigPanel.validate();
                    mainConfigPanel.repaint();

                    ServiceManagerImpl serviceManagerImpl = _clusterViewBrowser.getServiceManager();
                    serviceManagerImpl.awakeThread();
                    return;
                }
                catch (Exception e) {
                    showException(e.toString(), e);
                    return;
                }

            } else if (granNode != null && granNode.getUserObject() instanceof EditCluster) {
                EditCluster edCluster = (EditCluster) granNode.getUserObject();
                // Leaves under a cluster's Operations node need an alive member; its clustered
                // proxy and service ID are used for the permission check, and with no alive member
                // nothing is shown.
                if (parentNode.toString().equals(OPERATIONS_NODE_LABEL)) {
                    ClusterMemberInfo[] clusterMemberInfo = edCluster.getClusterMembers();
                    _clusterViewBrowser.getServiceManager().
                            setCurrentClusterMembers(clusterMemberInfo, false);

                    String clusterName = edCluster.getClusterName();

                    ServiceManagerImpl.ClusterMember[] aliveClusterMembers =
                            _clusterViewBrowser.getServiceManager().getClusterMembers(clusterName, false);
                    if (aliveClusterMembers.length > 0) {
                        IJSpace space = aliveClusterMembers[0].getClusteredProxy();
                        ServiceID serviceID = aliveClusterMembers[0].getServiceID();
                        // Monitoring views (Data Types, Transactions, Connections, Statistics)
                        // need MONITOR_PU; Query and Benchmark need any one of the space
                        // privileges.
                        if (selNode.toString().equals(CLASSES_LABEL) ||
                                selNode.toString().equals(TRANSACTIONS_LABEL) ||
                                selNode.toString().equals(CONNECTIONS_LABEL) ||
                                selNode.toString().equals(STATISTICS_LABEL)) {
                            if (handleSecuredServiceView(space, serviceID, MonitorAuthority.MonitorPrivilege.MONITOR_PU)) {
                                if (selNode.toString().equals(CLASSES_LABEL)) {
                                    selectClusterRuntimePanel(edCluster);
                                } else if (selNode.toString().equals(TRANSACTIONS_LABEL)) {
                                    selectClusterTransactionsPanel(clusterName);
                                } else if (selNode.toString().equals(CONNECTIONS_LABEL)) {
                                    selectClusterConnectionsPanel(clusterName);
                                } else if (selNode.toString().equals(STATISTICS_LABEL)) {
                                    ServiceManagerImpl.ClusterMember[] curClusterMembers =
                                            _clusterViewBrowser.getServiceManager().getClusterMembers(clusterName, false);
                                    if (curClusterMembers.length == 0) {
                                        JOptionPane.showMessageDialog(_parentFrame,
                                                "Unable to display Cluster Statistics since there are no any alive cluster member in cluster.",
                                                "Cluster Statistics",
                                                JOptionPane.WARNING_MESSAGE);
                                        return;
                                    }
                                    selectClusterStatisticsPanel(edCluster);
                                }
                            }
                        } else if (selNode.toString().equals(SQL_LABEL) ||
                                selNode.toString().equals(BENCHMARK_LABEL)) {
                            if (handleSecuredServiceView(space, serviceID, SPACE_PRIVILIGIES)) {
                                if (selNode.toString().equals(SQL_LABEL)) {
                                    selectClusterSQLQueryPanel(clusterName, SELECT);
                                } else if (selNode.toString().equals(BENCHMARK_LABEL)) {
                                    selectClusterBenchmarkPanel(edCluster);
                                }
                            }
                        }
                    }
                    // Operation views are not cluster member views, so the current cluster is
                    // cleared.
                    currentCluster = null;
                    return;
                }
                // Deeper nodes of a cluster: the cluster panel is rebuilt only when a different
                // cluster, or none, is current, so moving between nodes of one cluster keeps it,
                // and the cluster is recorded as current even if the action failed.
                try {
                    if (currentCluster == null || currentCluster != edCluster)
                        showClusterPanel(edCluster, true, false, true);
                    String clusterName = edCluster.getClusterName();
                    _clusterViewBrowser.getClusterTree(clusterName).performNodeAction(curSelPath);
                    mainConfigPanel.validate();
                    mainConfigPanel.repaint();
                    ServiceManagerImpl serviceManagerImpl = _clusterViewBrowser.getServiceManager();
                    serviceManagerImpl.awakeThread();
                }
                catch (Exception e) {
                    showException(e.toString(), e);
                }
                currentCluster = edCluster;
                return;
            } else if (objNode.equals(TRANSACTIONS_LABEL) ||
                    objNode.equals(CONNECTIONS_LABEL) ||
                    objNode.equals(STATISTICS_LABEL) ||
                    objNode.equals(CLASSES_LABEL)) {
                // Space operation leaves act on the space remembered above from their parent node.
                IJSpace space = selectedSpaceNode.getSpaceProxy();
                ServiceID serviceID = selectedSpaceNode.getServiceID();
                if (handleSecuredServiceView(space, serviceID, MonitorAuthority.MonitorPrivilege.MONITOR_PU)) {
                    if (objNode.equals(CLASSES_LABEL)) {
                        selectRuntimePanel(selectedSpaceNode);
                    } else if (objNode.equals(TRANSACTIONS_LABEL)) {
                        selectTransactionsPanel(selectedSpaceNode);
                    } else if (objNode.equals(CONNECTIONS_LABEL)) {
                        // The grandparent of a space leaf is the container node, whose proxy
                        // supplies the JMX connection for the connections view.
                        selectConnectionsPanel(selectedSpaceNode,
                                (IJSpaceContainerAdmin) ((JSpaceProxyWrapper) granNode.getUserObject()).proxy());
                    } else if (objNode.equals(STATISTICS_LABEL)) {
                        selectStatisticsPanel(selectedSpaceNode);
                    }
                }
            } else if (objNode.equals(SQL_LABEL)) {
                IJSpace space = selectedSpaceNode.getSpaceProxy();
                ServiceID serviceID = selectedSpaceNode.getServiceID();
                if (handleSecuredServiceView(space, serviceID, SPACE_PRIVILIGIES)) {
                    selectSQLQueryPanel(selectedSpaceNode);
                }
            } else if (selNode.equals(clusterRoot)) {
                // The Clusters root has no view of its own.
                clearRightSplitPanel();
                setEnable(spaceEnableComp, false);
                setEnable(containerEnableComp, false);
            } else if (selNode.equals(spacesRoot)) {
                // The Spaces root shows the spaces view and refreshes it at once.
                mainConfigPanel.removeAll();
                mainConfigPanel.add(spacesViewPanel, BorderLayout.CENTER);
                spacesViewPanel.refresh();
                mainConfigPanel.validate();
                mainConfigPanel.repaint();

                currentCluster = null;

            } else if (objNode.equals(BENCHMARK_LABEL)) {
                IJSpace space = selectedSpaceNode.getSpaceProxy();
                ServiceID serviceID = selectedSpaceNode.getServiceID();
                if (handleSecuredServiceView(space, serviceID, SPACE_PRIVILIGIES)) {
                    mainConfigPanel.removeAll();
                    SpaceTreeNode spaceTreeNode = getSelectedSpaceNode();
                    // The benchmark panel comes from the factory per space proxy.
                    BenchMarkPanel benchMarkPanel =
                            BenchMarkPanelFactory.instance().getPanel(_parentFrame, spaceTreeNode.getSpaceProxy());
                    mainConfigPanel.add(benchMarkPanel, BorderLayout.CENTER);

                    mainConfigPanel.validate();
                    mainConfigPanel.repaint();
                }
                currentCluster = null;
            }


            // Only container and space nodes carry proxy wrappers; leaves and roots reach this
            // point as strings and skip it.
            if (objNode instanceof JSpaceProxyWrapper) {
                JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper) objNode;
                objNode = proxyWrapper.proxy();
                currentCluster = null;
            }

            // A stale node clears the selection state and stops here.
            if (objNode instanceof StaleSpaceService || (objNode instanceof StaleContainerService)) {
                setSelectedTreeNode(null);
                currentCluster = null;
                return;
            } else {
                setSelectedTreeNode(selNode);
            }

            if (objNode instanceof IJSpaceContainerAdmin) {
                try {
                    // A container whose connection is lost is removed from the tree, turning its
                    // node stale.
                    updateContainerConfig((IJSpaceContainerAdmin) objNode);
                } catch (LostConnectionException ex) {
                    removeContainerTree(selNode, false);
                }
                return;
            } else if (objNode instanceof IJSpace) {
                try {
                    // The parent of a space node is its container, whose display string serves as
                    // the container name; a lost connection removes the space node.
                    updateSpaceConfig(selNode.getParent().toString(), (IJSpace) objNode);
                } catch (LostConnectionException ex) {
                    removeSpaceNode(selNode);
                }
                return;
            }

            // get the parent of the current node
            if (selNode.getParent() == null) {
                return;
            }
            // A leaf under a stale container or space clears the selection state.
            Object o = ((DefaultMutableTreeNode) selNode.getParent()).getUserObject();
            if (o instanceof StaleContainerService || (o instanceof StaleSpaceService)) {
                setSelectedTreeNode(null);
                return;
            } else {
                currentCluster = null;
            }
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, t.toString(), t);
        }
    }

    /**
     * Returns false and replaces the right panel with the no-permission view when the space does
     * not permit the privilege; callers open their view only on true.
     */
    private boolean handleSecuredServiceView(IJSpace space, ServiceID serviceId,
                                             Privilege permittedPrivilege) {
        if (!JSpaceUIUtils.hasPermittedPermission(
                (SecuredService) space, serviceId, permittedPrivilege, space.isSecured())) {
            setEnable(spaceEnableComp, false);
            setEnable(containerEnableComp, false);
            mainConfigPanel.removeAll();
            mainConfigPanel.add(noMonitorPUPermissionsView, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops at the first permitted privilege, e.g. with only READ permitted it checks ALTER,
     * EXECUTE and READ and returns true; an empty array gives false.
     */
    private boolean handleSecuredServiceView(IJSpace space, ServiceID serviceId,
                                             Privilege[] permittedPrivilegesArray) {
        boolean isAtLeastOneSpaceOperationPermitted = false;
        for (Privilege privilege : permittedPrivilegesArray) {
            isAtLeastOneSpaceOperationPermitted =
                    JSpaceUIUtils.hasPermittedPermission((SecuredService) space,
                            serviceId, privilege, space.isSecured());
            if (isAtLeastOneSpaceOperationPermitted)
                break;
        }
        if (!isAtLeastOneSpaceOperationPermitted) {
            setEnable(spaceEnableComp, false);
            setEnable(containerEnableComp, false);
            mainConfigPanel.removeAll();
            mainConfigPanel.add(noSpacePermissionsView, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The runtime panel is shown before its data is fetched, so it is visible even when the remote
     * admin call fails and the panel keeps its previous admin.
     */
    private void selectRuntimePanel(SpaceTreeNode spaceNode) {
        IRemoteJSpaceAdmin spaceAdmin = null;
        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, false);
        mainConfigPanel.removeAll();
        mainConfigPanel.add(runtimePanel, BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();

        if (spaceNode == null)
            return;

        // A SpaceTreeNode is cast to its proxy wrapper to reach the space proxy.
        IJSpace spaceProxy = (IJSpace) ((JSpaceProxyWrapper) spaceNode).proxy();
        ServiceID spaceID = null;

        try {
            // The admin object comes from the repository's per-space map; a RemoteException leaves
            // it null and the panel is not updated.
            spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);
        } catch (RemoteException re) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, re.toString(), re);
        }

        spaceID = ((JSpaceProxyWrapper) spaceNode).getServiceID();
        if (spaceAdmin != null) {
            runtimePanel.setSpaceAdmin(spaceProxy, spaceAdmin, spaceID, spaceNode);
        }
    }

    private void selectClusterRuntimePanel(EditCluster editCluster) {
        // Created once with refresh on and reused for every cluster; only its cluster definition
        // changes per call.
        if (clusterRuntimePanel == null) {
            clusterRuntimePanel = new ClusterSpaceRuntimePanel(_parentFrame, null, this, true,
                    _clusterViewBrowser.getServiceManager());

            clusterRuntimePanel.setInvokeRefresh(true);
        }
        clusterRuntimePanel.setCurrentClusterDefinition(editCluster);

        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, false);
        mainConfigPanel.removeAll();
        mainConfigPanel.add(clusterRuntimePanel, BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();

        // Wakes the service manager so the panel gets fresh member data.
        _clusterViewBrowser.getServiceManager().awakeThread();
    }

    /**
     * Like the cluster runtime panel: built once and pointed at a cluster name on each call.
     */
    private void selectClusterConnectionsPanel(String clusterName) {
        if (clusterConnectionsPanel == null) {
            clusterConnectionsPanel =
                    new ClusterConnectionsPanel(this, _clusterViewBrowser.getServiceManager());

            clusterConnectionsPanel.setInvokeRefresh(true);
        }
        clusterConnectionsPanel.setCurrentClusterName(clusterName);

        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, false);
        mainConfigPanel.removeAll();
        mainConfigPanel.add(clusterConnectionsPanel, BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();

        _clusterViewBrowser.getServiceManager().awakeThread();
    }

    private void selectConnectionsPanel(SpaceTreeNode spaceNode, IJSpaceContainerAdmin containerProxy) {
        selectedSpaceNode = spaceNode;
        mainConfigPanel.removeAll();
        mainConfigPanel.add(spaceConnectionsPanel, BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
        try {
            IJSpace spaceProxy = (IJSpace) ((JSpaceProxyWrapper) spaceNode).proxy();
            // The JMX connection comes from the repository's per-container map; any failure is
            // logged and the panel is left showing without new data.
            MBeanServerConnection mBeanServerConnection = Repository.getMBeanServerConnection(containerProxy);
            spaceConnectionsPanel.initPanel(mBeanServerConnection, spaceProxy);
        }
        catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
        currentCluster = null;
    }

    /**
     * Statistics panels are cached per space, so setSpace runs only when the panel is first
     * created; later selections reuse it with its collected data.
     */
    private void selectStatisticsPanel(SpaceTreeNode spaceTreeNode) {
        try {
            selectedSpaceNode = spaceTreeNode;
            mainConfigPanel.removeAll();
            StatisticPanel statistic = statisticsPerSpace.get(selectedSpaceNode.getSpaceObjectID());
            if (statistic == null) {
                statistic = new StatisticPanel(_parentFrame);
                statistic.setSpace((IJSpace) spaceTreeNode.proxy(),
                        spaceTreeNode.getProxyName());
                statisticsPerSpace.put(selectedSpaceNode.getSpaceObjectID(), statistic);
            }
            mainConfigPanel.add(statistic, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
            currentCluster = null;
        } catch (Exception e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, e.toString(), e);
        }

    }

    private void selectClusterStatisticsPanel(EditCluster editCluster) {
        try {
            String clusterName = editCluster.getClusterName();
            mainConfigPanel.removeAll();
            ClusterStatisticPanel statistic = statisticsPerCluster.get(clusterName);
            if (statistic == null) {
                statistic = new ClusterStatisticPanel(_parentFrame,
                        _clusterViewBrowser.getServiceManager(), editCluster);
                statisticsPerCluster.put(clusterName, statistic);
            }
            // Refresh is restarted on every display because stopClusterStatisticsPanel may have
            // stopped it.
            statistic.startRefresh();
            _clusterViewBrowser.getServiceManager().awakeThread();

            mainConfigPanel.add(statistic, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
        } catch (Exception e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, e.toString(), e);
        }
    }

    /**
     * Benchmark panels are cached per cluster name until clearBenchmarks runs.
     */
    private void selectClusterBenchmarkPanel(EditCluster editCluster) {
        try {
            String clusterName = editCluster.getClusterName();
            mainConfigPanel.removeAll();
            BenchMarkPanel benchmarkPanel = benchmarkPanelsPerCluster.get(clusterName);
            if (benchmarkPanel == null) {
                benchmarkPanel = new ClusterBenchMarkPanel(_parentFrame,
                        _clusterViewBrowser.getServiceManager(), clusterName);
                benchmarkPanelsPerCluster.put(clusterName, benchmarkPanel);
            }
            _clusterViewBrowser.getServiceManager().awakeThread();

            mainConfigPanel.add(benchmarkPanel, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
        } catch (Exception e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, e.toString(), e);
        }
    }

    private void selectSQLQueryPanel(SpaceTreeNode spaceNode) {
        selectedSpaceNode = spaceNode;

        // The space node's connection and display name drive the query frame; the default SELECT
        // only fills in the space name.
        showQueryPanel(SELECT, spaceNode.getConnection(), spaceNode.toString());
        currentCluster = null;
    }

    protected void selectClusterSQLQueryPanel(String clusterName, String query) {
        showClusterQueryPanel(query, clusterName);
    }

    /**
     * Shows the transactions panel before pointing it at the space.
     */
    private void selectTransactionsPanel(SpaceTreeNode spaceNode) {
        selectedSpaceNode = spaceNode;
        mainConfigPanel.removeAll();
        mainConfigPanel.add(spaceTransactionsPanel, BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
        IJSpace spaceProxy = (IJSpace) ((JSpaceProxyWrapper) spaceNode).proxy();
        spaceTransactionsPanel.setSpace(spaceProxy);
        currentCluster = null;
    }

    /**
     * Unlike the other cluster views it leaves the control groups and the current cluster as they
     * are.
     */
    private void selectClusterTransactionsPanel(String clusterName) {
        mainConfigPanel.removeAll();
        if (clusterTransactionPanel == null) {
            clusterTransactionPanel = new ClusterTransactionsPanel(_parentFrame,
                    _clusterViewBrowser.getServiceManager());

            clusterTransactionPanel.setInvokeRefresh(true);
        }
        clusterTransactionPanel.setCurrentClusterName(clusterName);
        mainConfigPanel.add(clusterTransactionPanel, BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
    }


    /**
     * clear the right splitter.
     */
    private void clearRightSplitPanel() {
        mainConfigPanel.removeAll();
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
    }

    private void returnToSpacePanel(String containerName, DefaultMutableTreeNode granNode,
                                    DefaultMutableTreeNode parentNode, TreePath selPath) {
        setSelectedTreeNode(parentNode, true, false);
        Object userObj = parentNode.getUserObject();
        if (userObj instanceof JSpaceProxyWrapper) {
            updateSpaceConfig(containerName, (IJSpace) ((JSpaceProxyWrapper) userObj).proxy());
        }
    }

    /**
     * Lets the user choose a cluster XML file.
     *
     * @return the chosen file, or null if none was approved
     */
    public File chooseFile() {
        // The chooser is built once, starting in the config folder of the home directory and
        // offering an XML filter, and is reused afterwards.
        if (m_fileChooser == null) {
            m_fileChooser = new JFileChooser(Environment.getHomeDirectory()
                    + File.separatorChar + "config");
            FileFilterExt xmlFilter = new FileFilterExt("xml",
                    "Cluster XML file");
            m_fileChooser.addChoosableFileFilter(xmlFilter);

        }
        int state = m_fileChooser.showOpenDialog(_parentFrame);
        File file = m_fileChooser.getSelectedFile();
        // null is returned when the dialog was cancelled or no file was chosen.
        if ((file != null) && (state == JFileChooser.APPROVE_OPTION))
            return file;

        return null;
    }

    /**
     * Returns a table containing the necessary data to be able to reconnect all the spaces again
     *
     * @return containers info table
     */
    private Hashtable<String, String[]> getBrowserInfo() {
        // Works on a clone of the container table; each live container is asked for its space
        // names, stale containers are skipped, and a container that fails is logged and left out.
        Hashtable<String, DefaultMutableTreeNode> srvTable = cloneContainerTreeNodeTable();
        Hashtable<String, String[]> conTable = new Hashtable<String, String[]>();

        // fill the Hashtable with the space names of each container
        for (DefaultMutableTreeNode conNode : srvTable.values()) {
            try {
                if (conNode.getUserObject() instanceof JSpaceProxyWrapper) {
                    IJSpaceContainer conProxy = ((IJSpaceContainer) ((JSpaceProxyWrapper) conNode.getUserObject()).proxy());
                    String spacesNames[] = conProxy.getSpaceNames();
                    conTable.put(conNode.toString(), spacesNames);
                }
            } catch (Exception ex) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }
        return conTable;
    }

    /**
     * initializing all the enable/disable components which are relevant to the SpaceBrowser
     */
    private void initEnabledComponts() {
        // Runs after the toolbar and menus exist, since it collects their components.
        spaceEnableComp = new Vector<JComponent>();
        containerEnableComp = new Vector<JComponent>();

        spaceEnableComp.add(pingButton);
        spaceEnableComp.add(pingMenuItem);
        spaceEnableComp.add(pingPopupMenuItem);

        containerEnableComp.add(refreshPopupMenuItem);
    }

    /**
     * Shows the container configuration, or clears the panel when the proxy is null; the container
     * group is enabled only for a non-null proxy.
     */
    void updateContainerConfig(IJSpaceContainerAdmin containerProxy) {
        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, containerProxy != null);

        if (containerProxy != null) {
            containerConfigPanel.updateConfig(containerProxy);
        } else {
            containerConfigPanel.cleanup();
        }
        mainConfigPanel.removeAll();
        mainConfigPanel.add(containerConfigPanel, BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
    }

    /**
     * Ping is enabled only for a started space, the container group is disabled, and a null proxy
     * clears the panel.
     */
    void updateSpaceConfig(String containerName, IJSpace spaceProxy) {
        setEnableSpaceControls(spaceProxy);

        setEnable(containerEnableComp, false);
        if (spaceProxy != null) {
            spaceConfigPanel.updateDialog(containerName, spaceProxy);
        } else {
            spaceConfigPanel.cleanup();
        }
        mainConfigPanel.removeAll();
        mainConfigPanel.add(spaceConfigPanel, BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
    }

    public boolean isProxyExists(Object proxy) {
        return m_proxyServiceTable.containsKey(proxy);
    }

    /**
     * Adds or refreshes a container node in two phases: a known proxy is handled under the lock
     * and returns, while a new proxy first has its configuration read remotely outside the lock
     * and is then matched or inserted under the lock.
     */
    public void addContainerTree(
            IJSpaceContainer containerProxy, ServiceID serviceID,
            String protocolName, boolean isSelectContainerNode) {
        String spaceNames[] = null;


        synchronized (conTreeModel) {

            if (_logger.isLoggable(Level.FINE))
                _logger.fine("> Add container: " + serviceID);

            // A proxy already in the table means the container is already in the tree.
            DefaultMutableTreeNode conNode = m_proxyServiceTable.get(containerProxy);

            //If the container already exist in the tree do....
            if (conNode != null) {
                try {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("addContainerTree: This container already exists: " + containerProxy.getName() + " serviceID: " + serviceID);
                    // With a service ID the call only records the ID mappings and returns without
                    // touching the space nodes.
                    if (serviceID != null) {
                        m_serviceIDtable.put(serviceID, conNode);
                        m_containerMutableNode.put(conNode, serviceID);
                        return;
                    }

                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("add space nodes 1");
                    // add spaces if needs to.
                    addSpaceNodes(conTreeModel, conNode, containerProxy, protocolName, isSelectContainerNode);
                    // The container configuration panel is refreshed only when
                    // runtimePanel.isStop() returns true.
                    if (runtimePanel.isStop())
                        containerConfigPanel.updateConfig((IJSpaceContainerAdmin) containerProxy);
                    if (isSelectContainerNode) {
                        setSelectedTreeNode(conNode, true, true);
                        setEnable(spaceEnableComp, false);
                        setEnable(containerEnableComp, true);
                    }
                } catch (Exception ex) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, ex.toString(), ex);
                }
                return;
            }
        }
        // else -------- first time container appears in the tree
        try {
            // adds container to the repository.
            String hostName = Repository.addContainerToMap((IJSpaceContainerAdmin) containerProxy).containerHostName;
            DefaultMutableTreeNode containerTreeNode = new DefaultMutableTreeNode(new JSpaceProxyWrapper(containerProxy, hostName));

            // The repository call above reads container data remotely before this lock is taken,
            // so the tree is locked only for the local matching and insertion.
            synchronized (conTreeModel) {
                // Check if the container was already in use (added to tree)
                boolean isFound = false;
                // With no containers under Spaces the new node is added without a search.
                if (spacesRoot.getChildCount() != 0) {
                    int i = 0;
                    while (i < spacesRoot.getChildCount()) {
                        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) spacesRoot.getChildAt(i);
                        // Stale children are skipped, so a container coming back beside its stale
                        // node gets a new node.
                        if (!(childNode.getUserObject() instanceof StaleContainerService)) {
                            // already exists.
                            if (containerTreeNode.toString().equals(childNode.toString())) {
                                // A match needs both the same display string and an equal proxy;
                                // the existing node is then reused and its space nodes rebuilt
                                // only if the proxy was not yet in the table.
                                if (((Object) containerProxy).equals(((JSpaceProxyWrapper) childNode.getUserObject()).proxy())) {
                                    containerTreeNode = childNode;

                                    // check if container is already exists in the proxy table. if not add it.
                                    if (!m_proxyServiceTable.containsKey(containerProxy)) {
                                        // access by proxy
                                        m_proxyServiceTable.put(containerProxy, containerTreeNode);
                                        spaceNames = addSpaceNodes(conTreeModel, childNode, containerProxy, protocolName, isSelectContainerNode);
                                    }
                                    isFound = true;
                                    break;
                                }
                            }
                        }
                        i++;
                    }

                    // An unmatched container is filled with its space nodes before it is inserted,
                    // so it appears under Spaces complete.
                    if (!isFound) {
                        spaceNames = addSpaceNodes(conTreeModel, containerTreeNode, containerProxy, protocolName, isSelectContainerNode);
                        // access by key
                        addTreeNodeToContainerTreeNodeTable(containerTreeNode, containerTreeNode.toString());
                        // access by proxy
                        m_proxyServiceTable.put(containerProxy, containerTreeNode);

                        conTreeModel.insertNodeInto(containerTreeNode, spacesRoot, spacesRoot.getChildCount());
                    }
                } else {
                    spaceNames = addSpaceNodes(conTreeModel, containerTreeNode, containerProxy, protocolName, isSelectContainerNode);
                    // access by key
                    addTreeNodeToContainerTreeNodeTable(containerTreeNode, containerTreeNode.toString());
                    conTreeModel.insertNodeInto(containerTreeNode, spacesRoot, spacesRoot.getChildCount());
                    // access by proxy
                    m_proxyServiceTable.put(containerProxy, containerTreeNode);
                }
                if (spaceNames != null && _logger.isLoggable(Level.FINE)) {
                    _logger.fine("containerTree=" + containerTreeNode + " spaceNames=" + Arrays.asList(spaceNames));
                }
            }

            // The service ID is recorded in both directions so removal by service ID and refresh
            // by node can find each other.
            if (serviceID != null) {
                // access by serviceID
                m_serviceIDtable.put(serviceID, containerTreeNode);
                m_containerMutableNode.put(containerTreeNode, serviceID);
            }

            // The configuration panel is refreshed for a new container only when it is to be
            // selected and runtimePanel.isStop() returns true.
            if (runtimePanel.isStop() && isSelectContainerNode)
                containerConfigPanel.updateConfig((IJSpaceContainerAdmin) containerProxy);

            // The container node is expanded so its space nodes are visible.
            TreeNode[] pn = conTreeModel.getPathToRoot(containerTreeNode);
            TreePath containerPath = new TreePath(pn);
            conTree.expandPath(containerPath);

            TreePath selPath = conTree.getSelectionPath();
            DefaultMutableTreeNode selNode = null;
            if (selPath != null)
                selNode = (DefaultMutableTreeNode) selPath.getPath()[selPath.getPath().length - 1];

            // The container group stays enabled only when the existing selection is itself a
            // container admin.
            setEnable(spaceEnableComp, false);
            if ((selNode != null) && (selNode.getUserObject() instanceof IJSpaceContainerAdmin))
                setEnable(containerEnableComp, true);
            else
                setEnable(containerEnableComp, false);

            // Selecting the new node, when asked or when nothing is selected, dispatches it
            // through doNodeSelected.
            if (isSelectContainerNode || selNode == null)
                setSelectedTreeNode(containerTreeNode, true, true);
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
        }

    }

    void addContainerTree(ServiceItem srvItem) {

        // A container known by proxy or by service ID is not added again; new ones use the "jini:"
        // protocol, so addSpaceNodes adds no space nodes for them.
        if (!m_proxyServiceTable.containsKey(srvItem.service) && !m_serviceIDtable.containsKey(srvItem.serviceID)) {
            addContainerTree((IJSpaceContainer) srvItem.service, srvItem.serviceID, "jini:", false);
        } else
        if (_logger.isLoggable(Level.FINER))
            _logger.finer("--- CONTAINER IS NOT ADDED: " + srvItem);
    }

    /**
     * The ID mapping is removed first, so a second removal for the same ID finds nothing.
     */
    void removeContainerTree(ServiceID serviceID) {
        // Removal of the node which is disconnected.
        DefaultMutableTreeNode removedNode = m_serviceIDtable.remove(serviceID);
        if (removedNode != null) {
            removeContainerTree(removedNode, false);
        }
    }

    /**
     * Restarts the selected container after the user confirms it, and removes
     * the container from the tree.
     */
    void restartSelectedContainer() {

        // Works on the selected node; getSelectedTreeNode gives null for stale or missing
        // selections.
        final DefaultMutableTreeNode containerNode = getSelectedTreeNode();
        if (containerNode == null)
            return;
        final String containerName = containerNode.toString();

        runtimePanel.isStop();
        int rc = JOptionPane.showConfirmDialog(_parentFrame,
                "Restart <" + containerName + "> container, are you sure?", "Question",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, QUESTION_ICON);

        // Anything but Yes cancels.
        if (rc != JOptionPane.YES_OPTION) return;

        // Runtime status polling is stopped and the right panel cleared before the container goes
        // away.
        runtimePanel.stopStatusRuntime();
        mainConfigPanel.removeAll();
        mainConfigPanel.validate();

        final ProgressMonitorBar pb = new ProgressMonitorBar(_parentFrame, "Restart container:", containerName);

        // The tree cleanup and the remote restart run on their own thread while the progress bar
        // shows.
        final Thread restartThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // restart.
                    IJSpaceContainerAdmin containerProxy =
                            (IJSpaceContainerAdmin) ((JSpaceProxyWrapper) containerNode.getUserObject()).proxy();

                    DefaultMutableTreeNode root = spacesRoot;
                    DefaultMutableTreeNode firstContainerNode = null;
                    DefaultMutableTreeNode secondContainerNode = null;
                    DefaultMutableTreeNode childNode;
                    DefaultMutableTreeNode selNode;
                    Object userObj;

                    // Counts the live containers under Spaces and remembers the first two, so the
                    // other one can be selected when the restarted container is the first.
                    int childCount = root.getChildCount();
                    int spacesCount = 0;
                    for (int i = 0; i < childCount; i++) {

                        childNode = (DefaultMutableTreeNode) root.getChildAt(i);

                        userObj = childNode.getUserObject();
                        if ((userObj instanceof JSpaceProxyWrapper)) {
                            spacesCount++;
                            if (firstContainerNode == null) {
                                firstContainerNode = childNode;
                            } else if (secondContainerNode == null) {
                                secondContainerNode = childNode;
                            }
                        }
                    }

                    synchronized (conTreeModel) {
                        // With several containers another is selected, e.g. restarting A among [A,
                        // B, C] selects B and restarting B selects A; with one, the tree is
                        // reloaded and both config panels are cleared.
                        if (spacesCount > 1) {
                            if (containerNode != firstContainerNode)
                                selNode = firstContainerNode;
                            else
                                selNode = secondContainerNode;

                            removeContainerTree(containerNode, true);

                            setSelectedTreeNode(selNode, true, true);
                            userObj = selNode.getUserObject();
                            if ((userObj instanceof JSpaceProxyWrapper)) {
                                containerConfigPanel.updateConfig((IJSpaceContainerAdmin) ((JSpaceProxyWrapper) userObj).proxy());
                            }
                        } else {
                            removeContainerTree(containerNode, true);
                            conTreeModel.reload();
                            containerConfigPanel.cleanup();
                            spaceConfigPanel.cleanup();

                            setEnable(spaceEnableComp, false);
                            setEnable(containerEnableComp, false);
                        }
                        // The configuration cache and container tables are cleared by name as
                        // well, so a restarted container is read afresh when it reappears.
                        Repository.removeContainerConfigFromMap(containerProxy);
                        cleanContainerTables(containerName, true);
                    }
                    // The restart is requested only after the node has left the tree; a
                    // RemoteException here ends the progress bar and shows the error.
                    containerProxy.restart();
                    pb.terminate();
                    showStatus(containerName + " container restarted successfully");
                    JOptionPane.showMessageDialog(_parentFrame, "<" + containerName +
                                    "> container restarted successfully.",
                            "Restart container", JOptionPane.INFORMATION_MESSAGE);
                } catch (RemoteException ex) {

                    showStatus("Restart " + containerName + " container failed: " + ex.getMessage());
                    pb.terminate();
                    expDialog.showException("Restart " + containerName + " container ", ex);
                }
            }
        });
        // The stale cleaner is paused only around starting the worker thread, not for the restart
        // itself.
        m_StaleServiceCleaner.gotoSleep();
        pb.start();
        restartThread.start();
        m_StaleServiceCleaner.wakeUp();
    }

    /**
     * An unknown proxy gives a null node, which the overload below ignores.
     */
    public void removeContainerTree(IJSpaceContainerAdmin proxy) {
        removeContainerTree(
                m_proxyServiceTable.get(proxy), false);
    }

    /**
     * Marks the container node as stale, removes its space nodes and removes it from the tree.
     *
     * @param containerNode        the containerNode tree
     */
    void removeContainerTree(DefaultMutableTreeNode containerNode, boolean isShutdownOperation) {
        // Removes the container's node, its space nodes and its table entries; a null node or an
        // already stale node is ignored, so a second call does nothing.
        if (containerNode == null) {
            return;
        }

        if (containerNode.getUserObject() instanceof StaleContainerService) {
            return;
        }

        JSpaceProxyWrapper containerWrapperProxy;
        synchronized (conTreeModel) {
            containerWrapperProxy = (JSpaceProxyWrapper) containerNode.getUserObject();
            // The node's user object becomes a stale marker carrying the display name before the
            // spaces are removed, because removeSpaceNode reads the container name from that
            // marker.
            containerNode.setUserObject(new StaleContainerService(containerWrapperProxy.toString()));
            m_proxyServiceTable.remove(containerWrapperProxy.proxy());
            _rmiContainersMap.remove(containerWrapperProxy.proxy());
            Repository.removeMBeanServerConnectionFromMap((IJSpaceContainerAdmin) containerWrapperProxy.proxy());
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("removeContainerTree() - ContainerName: " + containerWrapperProxy.getProxyName());
            if (_logger.isLoggable(Level.FINER))
                _logger.finer("removeContainerTree() - DEBUG: " + JSpaceUtilities.getStackTrace(new Exception("DEBUG")));
            Repository.removeContainerConfigFromMap((IJSpaceContainerAdmin) containerWrapperProxy.proxy());
            DefaultMutableTreeNode removedSpaceNode;
            // Children are removed from the last index down, since each removeSpaceNode detaches
            // its node and shifts the indices after it.
            for (int i = containerNode.getChildCount() - 1; i >= 0; i--) {
                removedSpaceNode = (DefaultMutableTreeNode) containerNode.getChildAt(i);
                removeSpaceNode(removedSpaceNode);
            }
        }

        // The container node leaves the tree outside the lock; the tables are then cleaned under
        // its display name, which is also the key of containerTreeNodeTable.
        conTreeModel.removeNodeFromParent(containerNode);
        cleanContainerTables(containerWrapperProxy.toString(), false);
        conTree.repaint();
        // If the removal left nothing selected, the Spaces root is selected.
        final boolean isSelectionEmpty = conTree.isSelectionEmpty();
        if (isSelectionEmpty) {
            setSelectedTreeNode(spacesRoot, true, false);
        }
    }

    /**
     * will clean internal Hashtables when container is closed.
     *
     * @param containerId
     */
    void cleanContainerTables(String containerId, boolean isRemoveObjectFromProxiesMap) {
        // Cleans every table keyed by container display name; with the flag set it also removes
        // the node's proxy and JMX connection, using the unwrapped proxy for a live node and the
        // user object itself otherwise.
        ServiceID srvID = null;
        //spaceConfigPanel internal Hashtable
        Repository.removeContainerConfigFromMap(containerId);
        spaceConfigPanel.conConfigTable.remove(containerId);
        // A missing entry skips the node-based cleanup, as when removeContainerTree has already
        // cleaned the same name.
        DefaultMutableTreeNode tn = removeTreeNodeFromContainerTreeNodeTable(containerId);
        // containerTable internal Hashtables
        if (tn != null) {
            // The service ID found here is the one removed from m_serviceIDtable at the end.
            srvID = m_containerMutableNode.remove(tn);
            if (isRemoveObjectFromProxiesMap) {
                Object userObject = tn.getUserObject();
                if (userObject instanceof JSpaceProxyWrapper) {
                    JSpaceProxyWrapper wrapper = (JSpaceProxyWrapper) userObject;
                    m_proxyServiceTable.remove(wrapper.proxy());
                    Repository.removeMBeanServerConnectionFromMap((IJSpaceContainerAdmin) wrapper.proxy());
                } else {
                    m_proxyServiceTable.remove(userObject);
                    Repository.removeMBeanServerConnectionFromMap((IJSpaceContainerAdmin) userObject);
                }
            }
        }
        if (srvID != null) {
            m_serviceIDtable.remove(srvID);
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Close acts on the current cluster's members and on the node handled last, which is the
        // cluster node the right click selected.
        if (source == closeClusterMenuItem) {
            closeCluster(currentCluster.getClusterMembers(), curSelectedNode, true);
        }
    }

    private int showConfirmMultiSpaceOperationDialog(String message) {
        return JOptionPane.showConfirmDialog(_parentFrame,
                message,
                "Clean Space",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);

    }

    /**
     * Removes the cluster's members from the service manager, stops its statistics, removes it
     * from the cluster view and the tree, and with isSelectNode selects the parent of the last
     * selected path.
     */
    private void closeCluster(ClusterMemberInfo[] clusterMemberInfoArray, MutableTreeNode selectedCluster,
                              boolean isSelectNode) {
        String clusterName = selectedCluster.toString();

        //close cluster members
        closeClusterServices(clusterMemberInfoArray, clusterName);
        // -- stops the inner clustered statistic panel.
        stopClusterStatisticsPanel(clusterName);
        // The parent path is taken before the node is removed.
        TreePath selectPath = null;
        if (curSelPath != null)
            selectPath = curSelPath.getParentPath();
        _clusterViewBrowser.removeCluster(selectedCluster.toString());

        conTreeModel.removeNodeFromParent(selectedCluster);
        if (selectPath != null && isSelectNode) {
            conTree.setSelectionPath(selectPath);
            doNodeSelected(selectPath);
        }
    }

    private void closeClusterServices(ClusterMemberInfo[] clusterMemberInfoArray, String clusterName) {
        ServiceManagerImpl serviceManagerImpl = _clusterViewBrowser.getServiceManager();
        // The current member list is cleared before the members are removed one by one.
        serviceManagerImpl.setCurrentClusterMembers(null, true);
        ServiceID serviceId;
        for (int i = 0; i < clusterMemberInfoArray.length; i++) {
            serviceId = getServiceId(serviceManagerImpl, clusterMemberInfoArray[i]);
            // Members the service manager does not know have no service ID and are skipped.
            if (serviceId != null) {

                serviceManagerImpl.removeService(serviceId, clusterName);
            }
        }
    }

    /**
     * Gives null when the service manager has no member of that name.
     */
    private IRemoteJSpaceAdmin getIRemoteJSpaceAdmin(ClusterMemberInfo clusterMemberInfo) {
        String memberName = clusterMemberInfo.memberName;

        ServiceManagerImpl.ClusterMember clusterMember =
                _clusterViewBrowser.getServiceManager().getClusterMember(memberName);
        IRemoteJSpaceAdmin jspaceAdmin = null;
        if (clusterMember != null) {
            jspaceAdmin = clusterMember.getSpaceRemoteRef();
        }
        return jspaceAdmin;
    }

    /**
     * Gives null when the service manager has no member of that name.
     */
    private IJSpace getSpaceProxy(ClusterMemberInfo clusterMemberInfo)
            throws RemoteException, NoSuchNameException {
        String memberName = clusterMemberInfo.memberName;
        IJSpace spaceProxy = null;
        ServiceManagerImpl.ClusterMember clusterMember;
        clusterMember = _clusterViewBrowser.getServiceManager().getClusterMember(memberName);
        if (clusterMember != null) {
            spaceProxy = clusterMember.getClusteredProxy();
        }
        return spaceProxy;
    }

    /**
     * Gives null when the service manager has no member of that name.
     */
    private ServiceID getServiceId(ServiceManagerImpl serviceManagerImpl,
                                   ClusterMemberInfo clusterMemberInfo) {
        String memberName = clusterMemberInfo.memberName;
        ServiceManagerImpl.ClusterMember clusterMember;
        clusterMember = serviceManagerImpl.getClusterMember(memberName);
        ServiceID serviceID = null;
        if (clusterMember != null) {
            serviceID = clusterMember.getServiceID();
        }
        return serviceID;
    }

    /**
     * Drops one space's cached configuration under its container; a container with no cached table
     * is ignored.
     */
    private void cleanSpaceConfigTable(String containerName, String spaceName) {
        Hashtable spaceConfigTable = spaceConfigPanel.conConfigTable.get(containerName);
        if (spaceConfigTable != null)
            spaceConfigTable.remove(spaceName);
    }

    public IRemoteJSpaceAdmin getSpaceAdminObject(ServiceID spaceServiceID) {
        return spacesViewPanel.getSpaceAdminObject(spaceServiceID);
    }

    public String getJndiURL(ServiceID spaceServiceID) {
        return spacesViewPanel.getJndiURL(spaceServiceID);
    }

    public DefaultMutableTreeNode getServiceTreeeNode(ServiceID serviceID) {
        return m_serviceIDtable.get(serviceID);
    }

    /**
     * Gives null for an unknown ID or a node that is not a space node, such as a container.
     */
    public IJSpace getSpace(ServiceID serviceID) {
        DefaultMutableTreeNode treeNode = m_serviceIDtable.get(serviceID);
        IJSpace space = null;
        if (treeNode != null) {
            Object userObject = treeNode.getUserObject();
            if (userObject instanceof SpaceTreeNode)
                space = ((SpaceTreeNode) userObject).getSpaceProxy();
        }
        return space;
    }

    public boolean isPersistentLRUSpace(ServiceID spaceServiceID) {
        return spacesViewPanel.isPersistentLRUSpace(spaceServiceID);
    }

    public boolean isMirrorService(ServiceID spaceServiceID) {
        return spacesViewPanel.isMirrorService(spaceServiceID);
    }

    public List<SpacesViewPanel.SpaceViewWrapper> getAllSpaces() {
        return spacesViewPanel.getAllSpaces();
    }

    /**
     * Reads the cached configuration by container and space name; null when the container has no
     * cached table or the space is absent.
     */
    public SpaceConfig getSpaceConfig(String containerName, String spaceName) {
        Hashtable spaceConfigTable = spaceConfigPanel.conConfigTable.get(containerName);
        if (spaceConfigTable != null) {
            return (SpaceConfig) spaceConfigTable.get(spaceName);
        }
        return null;
    }

    /**
     * Records the cluster as current before building the view; callers repaint the panel
     * afterwards.
     */
    public void showClusterPanel(EditCluster editCluster, boolean isClusterMemberSelected, boolean isServiceManagerThreadPaused, boolean isAddOperationsNode) {
        currentCluster = editCluster;
        mainConfigPanel.removeAll();

        _clusterViewBrowser.setClusterView(editCluster, true, isClusterMemberSelected, isServiceManagerThreadPaused, isAddOperationsNode);
        mainConfigPanel.add(_clusterViewBrowser.getClusterPanel(), BorderLayout.CENTER);
        mainConfigPanel.validate();
    }

    public boolean isClustersTreeNodeSelected() {
        return JSpaceUIUtils.isRootInHierarchyOfSelectedNode(clusterRoot, conTree);
    }

    /**
     * Inserts the cluster node under the clusters root when the cluster has no active members,
     * and expands it.
     *
     * @param clusterTree
     * @param clusterTreeNode
     * @param editCluster
     * @param isSelectAddedClusterNode
     */

    public void addClusterTree(ClusterTree clusterTree,
                               DefaultMutableTreeNode clusterTreeNode, EditCluster editCluster,
                               boolean isSelectAddedClusterNode) {

        // The node is inserted only when isClusterHasOnlyInactiveMembers says so; that call may
        // close an old node of the same name first.
        String clusterName = editCluster.getClusterName();
        if (isClusterHasOnlyInactiveMembers(clusterName, true)) {
            conTreeModel.insertNodeInto(clusterTreeNode, clusterRoot, clusterRoot.getChildCount());
            _clusterViewBrowser.putCluster(editCluster, clusterTree);
        } else {
            // When the node was not inserted, it is not selected; its path is still expanded
            // below.
            isSelectAddedClusterNode = false;
        }

        TreeNode[] pn = conTreeModel.getPathToRoot(clusterTreeNode);
        TreePath clusterTreeNodePath = new TreePath(pn);
        conTree.expandPath(clusterTreeNodePath);
        if (isSelectAddedClusterNode) {
            conTree.setSelectionPath(clusterTreeNodePath);
        }

    }

    public DefaultMutableTreeNode getClustersRootNode() {
        return clusterRoot;
    }

    public DefaultMutableTreeNode getSpacesRootNode() {
        return spacesRoot;
    }

    /**
     * Returns true for a cluster the browser's cluster view does not hold; for a known cluster it
     * returns false while the cluster node is younger than 25000 ms or any member's space ID is in
     * the ID table or the mirror map, and otherwise true, closing the node when asked.
     */
    private boolean isClusterHasOnlyInactiveMembers(String clusterName, boolean closeClusterNodeIfNeed) {
        boolean returnedVal = true;
        if (_clusterViewBrowser.containsCluster(clusterName)) {
            int childrenNodesCount = clusterRoot.getChildCount();
            for (int i = 0; i < childrenNodesCount; i++) {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) clusterRoot.getChildAt(i);
                // Only the first child node with the cluster's name is checked; a known cluster
                // with no such node gives true.
                if (treeNode.toString().equals(clusterName)) {
                    Object objNode = treeNode.getUserObject();
                    EditCluster editCluster = (EditCluster) objNode;
                    long curTime = System.currentTimeMillis();
                    // Example: a cluster created 30 seconds ago whose members' IDs are all unknown
                    // gives true and, with closeClusterNodeIfNeed, is closed without moving the
                    // selection.
                    if (curTime - editCluster.getCreationTime() > 25000) {
                        ClusterMemberInfo[] clusterMemberInfoArray = editCluster.getClusterMembers();
                        for (int j = 0; j < clusterMemberInfoArray.length; j++) {
                            ClusterMemberInfo clusterMemberInfo = clusterMemberInfoArray[j];
                            ServiceID spaceMemberID = clusterMemberInfo.getSpaceID();
                            if (spaceMemberID != null &&
                                    (m_serviceIDtable.containsKey(spaceMemberID) ||
                                            _mirrorSpacesMap.containsKey(spaceMemberID))) {
                                returnedVal = false;
                                break;
                            }
                        }
                        if (returnedVal && closeClusterNodeIfNeed) {
                            closeCluster(clusterMemberInfoArray, treeNode, false);
                        }
                    } else {
                        returnedVal = false;
                    }
                    break;
                }
            }
        }
        return returnedVal;
    }

    /**
     * Adds the space nodes of the container to the browser tree, together with their operation nodes.
     * Containers found through the "jini:" protocol get no space nodes here.
     *
     * @return the space names of the container, or null for the "jini:" protocol
     */
    private String[] addSpaceNodes(DefaultTreeModel treeModel, DefaultMutableTreeNode containerNode,
                                   IJSpaceContainer containerProxy,
                                   String protocolName, boolean isRestructNodes)
            throws LostConnectionException, RemoteException, NoSuchNameException {
        // Rebuilds a container's space nodes: old child proxies are dropped from the table and the
        // children removed, then, except for "jini:" containers, each space name gets a node with
        // its operation leaves.
        IJSpace spaceProxy;
        String spaceName;
        ServiceID spaceID;
        String[] spaceNames = null;

        DefaultMutableTreeNode selNode = null;
        DefaultMutableTreeNode spaceTreeNode;

        //reset existing nodes from the map to be able to reinitialize
        for (int i = 0; i < containerNode.getChildCount(); i++) {
            // Children already turned stale no longer carry a wrapper and are skipped.
            selNode = (DefaultMutableTreeNode) containerNode.getChildAt(i);
            Object obj = selNode.getUserObject();   // if null - already removed
            if (obj != null && obj instanceof JSpaceProxyWrapper) {
                m_proxyServiceTable.remove(((JSpaceProxyWrapper) obj).proxy());
            }
        }

        // All children go at once, so spaces that vanished from the container do not survive the
        // rebuild.
        containerNode.removeAllChildren();
        if (_logger.isLoggable(Level.FINE))
            _logger.fine("Protocol Name:" + protocolName);
        if (protocolName.startsWith("jini:")) {
            return null;
        } else {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("Bringing spaces from container");
            // The container is asked for its space names remotely before the lock is taken.
            spaceNames = containerProxy.getSpaceNames();
            if (_logger.isLoggable(Level.FINEST))
                _logger.finest("> added spaceNames: " + Arrays.toString(spaceNames) + " to container node:" + containerNode + ", THERAD: " + Thread.currentThread().toString());

            synchronized (conTreeModel) {
                // The model is reloaded for the container node only when isRestructNodes is set.
                if (isRestructNodes)
                    treeModel.reload(containerNode);
                // clean this container config from the spaces state Table
                // (Hashtable).
                Repository.removeContainerConfigFromMap(containerNode.toString());
                // Cached configurations of this container are dropped so they are read afresh
                // below.
                spaceConfigPanel.conConfigTable.remove(containerNode.toString());

                IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) containerProxy;
                ContainerConfig containerConfig = Repository.addContainerToMap(containerAdmin);
                for (int i = 0; i < spaceNames.length; i++) {
                    spaceProxy = null;
                    spaceName = spaceNames[i];
                    // The children were just removed, so this only matches a name repeated in the
                    // list, e.g. ["a", "a"] adds "a" once.
                    DefaultMutableTreeNode childTreeNode = getChildTreeNodeByName(containerNode, spaceName);
                    if (childTreeNode == null) {
                        try {
                            // A failure to get a space proxy skips that space only; errors and
                            // connection failures are logged as SEVERE, everything else at FINE.
                            spaceProxy = ((IJSpaceContainer) containerProxy).getClusteredSpace(spaceName);
                        } catch (Throwable e) {
                            String msg = "Failed to retrieve space proxy for \"" + spaceName + "\" space:\n" + e.toString();
                            if (e instanceof Error || e instanceof ConnectException) {
                                if (_logger.isLoggable(Level.SEVERE))
                                    _logger.log(Level.SEVERE, msg, e);
                                continue;
                            } else {
                                if (_logger.isLoggable(Level.FINE))
                                    _logger.log(Level.FINE, msg, e);
                                continue;
                            }
                        }

                        // Without a clustered proxy the plain space proxy is used.
                        if (spaceProxy == null)
                            spaceProxy = (IJSpace) containerProxy.getSpace(spaceName);

                        // The proxy is put into m_proxyServiceTable as the last step, so it is
                        // recorded only when every step for the space succeeded; a failing space
                        // is logged and the loop moves on.
                        if (!m_proxyServiceTable.containsKey(spaceProxy)) {
                            try {
                                spaceTreeNode = createSpaceNode(spaceProxy, containerProxy);

                                // The space is registered with the repository under its own name.
                                Repository.getInstance().addNonJiniManagedService(spaceProxy, spaceProxy.getName());

                                spaceID = null;
                                // The service ID comes from the node's wrapper when it has one.
                                if (spaceTreeNode.getUserObject() instanceof JSpaceProxyWrapper)
                                    spaceID = ((JSpaceProxyWrapper) spaceTreeNode.getUserObject()).getServiceID();
                                IRemoteJSpaceAdmin spaceAdmin = null;
                                SpaceConfig spaceConfig = null;
                                boolean isSecuredSpace = spaceProxy.isSecured();
                                spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);
                                spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
                                spacesViewPanel.addSpace(spaceProxy, spaceAdmin, spaceID, spaceConfig, containerConfig, isSecuredSpace);

                                // Mirror spaces get only a Connections leaf; other spaces, or ones
                                // without configuration, get Data Types, Transactions, Query,
                                // Statistics, Connections and Benchmark in that order.
                                boolean addSpaceOperationsNodes = spaceConfig == null || !spaceConfig.isMirrorServiceEnabled();
                                DefaultMutableTreeNode runtimeLeaf;
                                DefaultMutableTreeNode transactionsLeaf;
                                DefaultMutableTreeNode queryLeaf;
                                DefaultMutableTreeNode statisticsLeaf;
                                DefaultMutableTreeNode connectionsLeaf;
                                DefaultMutableTreeNode benchMarkLeaf;

                                if (addSpaceOperationsNodes) {
                                    runtimeLeaf = new DefaultMutableTreeNode(CLASSES_LABEL);
                                    treeModel.insertNodeInto(runtimeLeaf, spaceTreeNode, spaceTreeNode.getChildCount());
                                    transactionsLeaf = new DefaultMutableTreeNode(TRANSACTIONS_LABEL);
                                    treeModel.insertNodeInto(transactionsLeaf, spaceTreeNode, spaceTreeNode.getChildCount());
                                    queryLeaf = new DefaultMutableTreeNode(SQL_LABEL);
                                    treeModel.insertNodeInto(queryLeaf, spaceTreeNode, spaceTreeNode.getChildCount());
                                    statisticsLeaf = new DefaultMutableTreeNode(STATISTICS_LABEL);
                                    treeModel.insertNodeInto(statisticsLeaf, spaceTreeNode, spaceTreeNode.getChildCount());
                                }
                                connectionsLeaf = new DefaultMutableTreeNode(CONNECTIONS_LABEL);
                                treeModel.insertNodeInto(connectionsLeaf, spaceTreeNode, spaceTreeNode.getChildCount());
                                if (addSpaceOperationsNodes) {
                                    benchMarkLeaf = new DefaultMutableTreeNode(BENCHMARK_LABEL);
                                    treeModel.insertNodeInto(benchMarkLeaf, spaceTreeNode, spaceTreeNode.getChildCount());
                                }

                                if (_logger.isLoggable(Level.FINER))
                                    _logger.finer("> insert space: " + spaceTreeNode + " to container node:"
                                            + containerNode + ", spaceID: " + spaceID);

                                // The space node is inserted only after its leaves are attached,
                                // so it enters the tree complete.
                                treeModel.insertNodeInto(spaceTreeNode, containerNode,
                                        containerNode.getChildCount());

                                m_serviceIDtable.put(spaceID, spaceTreeNode);
                                // The space may belong to a cluster, which is then added to or
                                // updated in the Clusters branch.
                                checkForClusterdSpaceAndAddClusterToTree(spaceProxy, spaceID);

                                if (_logger.isLoggable(Level.FINE))
                                    _logger.fine("addSpaceNodes:  ContainerName: [" + containerProxy.getName() + "] SpaceName: [" + spaceProxy.getName() + "] HashCode: " + spaceProxy.hashCode());

                                // set the primary/backup mode of the space node
                                if (spaceTreeNode.getUserObject() instanceof JSpaceProxyWrapper) {
                                    // The primary or backup mode reported by the indication
                                    // listener is converted and stored on the node's wrapper,
                                    // where the renderer picks its icon from it.
                                    JSpaceProxyWrapper spaceProxyWrapper = (JSpaceProxyWrapper) spaceTreeNode.getUserObject();
                                    SpaceMode spaceModeVal =
                                            PrimaryBackupIndicationListener.getInstance().getSpaceMode(spaceID);

                                    short newSpaceMode = JSpaceUIUtils.getSpaceModeValue(spaceModeVal);
                                    spaceProxyWrapper.setSpaceMode(newSpaceMode);
                                }
                                // access by proxy
                                m_proxyServiceTable.put(spaceProxy, spaceTreeNode);
                            } catch (Exception e) {
                                if (_logger.isLoggable(Level.SEVERE)) {
                                    _logger.log(Level.SEVERE, "*** addSpaceNodes(), adding space node " + JSpaceUtilities.createFullSpaceName(containerNode.toString(), spaceName) + " + failed:" + e.toString(), e);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Never returns null in this branch; an empty array stands for no names.
        return spaceNames == null ? new String[0] : spaceNames;
    }

    /**
     * Linear search for the first child whose text equals the name; null when none matches.
     */
    private synchronized DefaultMutableTreeNode getChildTreeNodeByName(TreeNode parentNode, String nameToAdd) {
        int nodeIndex;
        boolean isChildNodeAlreadyExists = false;
        DefaultMutableTreeNode childNode = null;
        for (nodeIndex = 0; nodeIndex < parentNode.getChildCount(); nodeIndex++) {
            childNode = (DefaultMutableTreeNode) parentNode.getChildAt(nodeIndex);
            if (childNode.toString().equals(nameToAdd)) {
                isChildNodeAlreadyExists = true;
                break;
            }
        }
        return isChildNodeAlreadyExists ? childNode : null;
    }

    /**
     * Cleans the cluster view, the spaces view and the mirror map before looking up the node, so
     * those entries are dropped even if no node is known for the ID.
     */
    void removeSpaceNode(ServiceID spaceID) {
        _clusterViewBrowser.removeSpace(spaceID);
        spacesViewPanel.removeSpace(spaceID);
        _mirrorSpacesMap.remove(spaceID);
        DefaultMutableTreeNode spaceNode = m_serviceIDtable.remove(spaceID);
        if (spaceNode != null)
            removeSpaceNode(spaceNode);
    }

    void removeSpaceNode(IJSpace spaceProxy) {
        removeSpaceNode(m_proxyServiceTable.get(spaceProxy));
    }

    /**
     * Removes the space node from its container and cleans the internal maps of the space.
     * The node is kept as a stale service node.
     *
     * @param spaceNode
     */
    void removeSpaceNode(DefaultMutableTreeNode spaceNode) {
        // Detaches a space node and cleans its tables, leaving the node marked stale for the
        // cleaner thread; a null node, an already stale node or a node with no parent is ignored.
        if (spaceNode == null) return;

        if (_logger.isLoggable(Level.FINEST)) {
            _logger.finest("%%% Space Node removed:" + spaceNode.toString() +
                    " Space node hash code:" + spaceNode.hashCode());
            String callTrace = JSpaceUtilities.getStackTrace(new Exception());
            _logger.finest("%%% Debug call trace during space node removing \"" + spaceNode.toString() + "\":" +
                    callTrace);
        }

        IJSpace removedProxy = null;
        ServiceID spaceID = null;
        String containerName;
        // The check for an already stale node runs under the lock, so two removals of the same
        // node do not both clean up.
        synchronized (conTreeModel) {
            // check if space node already removed.
            if (spaceNode.getUserObject() instanceof StaleSpaceService)
                return;

            // Only the first cached cluster entry pointing at this node is removed, letting
            // getClusterDBConnection search again.
            if (_availableClusteredSpaceTreeNodeMap.containsValue(spaceNode)) {
                Set<Map.Entry<String, DefaultMutableTreeNode>> entriesSet = _availableClusteredSpaceTreeNodeMap.entrySet();
                Iterator<Map.Entry<String, DefaultMutableTreeNode>> iterator = entriesSet.iterator();
                for (; iterator.hasNext();) {
                    Map.Entry<String, DefaultMutableTreeNode> mapEntry = iterator.next();
                    if (spaceNode.equals(mapEntry.getValue())) {
                        _availableClusteredSpaceTreeNodeMap.remove(mapEntry.getKey());
                        break;
                    }
                }
            }

            Object spaceProxy = spaceNode.getUserObject();
            DefaultMutableTreeNode conNode = (DefaultMutableTreeNode) spaceNode.getParent();
            if (conNode == null) {
                return;
            }

            // The node leaves the tree before its tables are cleaned, so the tree stops showing it
            // first.
            conTreeModel.removeNodeFromParent(spaceNode);
            // A space's statistics panel is stopped and dropped together with the node.
            if (spaceProxy instanceof SpaceTreeNode) {
                Object spaceId = ((SpaceTreeNode) spaceProxy).getSpaceObjectID();
                StatisticPanel statisticsPanel = statisticsPerSpace.get(spaceId);
                if (statisticsPanel != null) {
                    statisticsPanel.stopRefresh();
                    statisticsPerSpace.remove(spaceId);
                }
            }
            Object conProxy = conNode.getUserObject();

            // The parent may already be a stale container, as when removeContainerTree removes its
            // spaces, so the name is taken from whichever object is there.
            if (conProxy instanceof JSpaceProxyWrapper) {
                containerName = ((JSpaceProxyWrapper) conProxy).getProxyName();
            } else {
                containerName = ((StaleContainerService) conProxy).getContainerName();
            }

            if (spaceProxy instanceof JSpaceProxyWrapper) {
                removedProxy = (IJSpace) ((JSpaceProxyWrapper) spaceProxy).proxy();
                spaceID = ((JSpaceProxyWrapper) spaceProxy).getServiceID();
            }

            // The space is also dropped from the cluster view and the primary/backup listener.
            _clusterViewBrowser.removeSpace(spaceID);
            PrimaryBackupIndicationListener.getInstance().removeSpace(spaceID);

            cleanDestroyedSpaceFromInternalMaps(removedProxy, spaceID, containerName);

            spacesViewPanel.removeSpace(spaceID);
            _mirrorSpacesMap.remove(spaceID);

            // The stale marker keeps the space and container names for the display.
            spaceNode.setUserObject(new StaleSpaceService(removedProxy.getName(), containerName));
        }
        if (_logger.isLoggable(Level.FINER))
            _logger.finer("removeSpaceNode() - ContainerName: " + containerName +
                    " SpaceName: " + removedProxy.getName() +
                    ", spaceID:" + spaceID);

        // The detached node is handed to the stale service cleaner.
        m_StaleServiceCleaner.addServiceNode(spaceNode);
        conTree.repaint();
        // If nothing is selected after the removal, the Spaces root is selected.
        final boolean isSelectionEmpty = conTree.isSelectionEmpty();
        if (isSelectionEmpty) {
            setSelectedTreeNode(spacesRoot, true, false);
        }
    }

    /**
     * Drops the removed space from the lookup maps, its container's cached configuration, the
     * admin map and every cluster statistics panel, then from its cluster's space set.
     */
    private void cleanDestroyedSpaceFromInternalMaps(IJSpace removedProxy, ServiceID spaceID, String containerName) {
        m_proxyServiceTable.remove(removedProxy);
        m_serviceIDtable.remove(spaceID);

        //remove this space from the container config table
        Hashtable spaceConfigTable = spaceConfigPanel.conConfigTable.get(containerName);
        if (spaceConfigTable != null)
            spaceConfigTable.remove(removedProxy.getName());
        Repository.removeSpaceAdminObjectFromMap(removedProxy);
        //remove this space from any existing statistic panel.
        Collection<ClusterStatisticPanel> clusterStaticPanels = statisticsPerCluster.values();
        // Every cluster statistics panel is told, since the panels are not indexed by space.
        Iterator<ClusterStatisticPanel> iterator = clusterStaticPanels.iterator();
        for (; iterator.hasNext();) {
            ClusterStatisticPanel clusterStatisticPanel = iterator.next();
            clusterStatisticPanel.removedSpace(spaceID);
        }

        // Only the first set containing the proxy is changed; when it becomes empty, e.g. cluster
        // "c" holding {p1} loses p1, its statistics stop and its node leaves the tree and both
        // cluster views.
        Set<Map.Entry<String, Set<IJSpace>>> allSpacesEntriesSet = _allClusteredSpaces.entrySet();
        Iterator<Map.Entry<String, Set<IJSpace>>> allSpacesEntriesIterator = allSpacesEntriesSet.iterator();
        for (; allSpacesEntriesIterator.hasNext();) {
            Map.Entry<String, Set<IJSpace>> mapEntry = allSpacesEntriesIterator.next();
            Set<IJSpace> set = mapEntry.getValue();
            if (set.remove(removedProxy)) {
                if (set.size() == 0) {
                    String clusterName = mapEntry.getKey();
                    stopClusterStatisticsPanel(clusterName);
                    removeClusterNode(clusterName);
                }
                break;
            }
        }
    }

    /**
     * A cluster without a statistics panel is ignored.
     */
    private void stopClusterStatisticsPanel(String clusterName) {
        ClusterStatisticPanel clusterStatisticPanel = statisticsPerCluster.get(clusterName);
        if (clusterStatisticPanel != null)
            clusterStatisticPanel.stopRefresh();
    }

    private void removeClusterNode(String clusterName) {
        ClusterTree clusterTree = _clusterViewBrowser.getClusterTree(clusterName);
        // The root of the cluster's ClusterTree is the node that sits under Clusters in this tree.
        DefaultMutableTreeNode clusterNode = clusterTree.getRoot();
        conTreeModel.removeNodeFromParent(clusterNode);
        _clusterViewBrowser.removeCluster(clusterName);
        _clusterViewApplications.removeCluster(clusterName);
    }

    /**
     * Adds one discovered space under its container; the container must already be in the proxy
     * table, otherwise the space is ignored.
     */
    void addSpaceNode(IJSpaceContainer containerProxy, IJSpace spaceProxy, ServiceID spaceID)
            throws RemoteException {
        DefaultMutableTreeNode spaceTreeNode = null;

        // A container not yet added means the space waits until addSpaceNodes or a later event
        // brings it in.
        DefaultMutableTreeNode conNode = m_proxyServiceTable.get(containerProxy);
        if (conNode == null) {
            return;
        }

        String spaceName = spaceProxy.getName();

        synchronized (conTreeModel) {

            // a node with the same space name already exists
            if ((spaceTreeNode = getChildTreeNodeByName(conNode, spaceName)) != null) {
                // A node with this name already exists, so only the ID and proxy mappings are
                // pointed at it.
                if (spaceID != null) {
                    m_serviceIDtable.put(spaceID, spaceTreeNode);
                }
                m_proxyServiceTable.put(spaceProxy, spaceTreeNode);
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("> before RETURN 1:" + spaceID + " , for second check if hashtable contains space: " + m_proxyServiceTable.containsKey(spaceProxy));
                return;
            }

            if (_logger.isLoggable(Level.FINE))
                _logger.fine("addSpaceNode: ContainerName: " + conNode.toString() +
                        " SpaceName: " + spaceProxy.getName() + " HashCode: " + spaceProxy.hashCode());

            // A proxy already mapped to another node is not added twice.
            if (m_proxyServiceTable.containsKey(spaceProxy)) {
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("> before RETURN 2:" + spaceID);
                return;
            }
            spaceTreeNode = createSpaceNode(spaceProxy, containerProxy);
            // access by proxy
            m_proxyServiceTable.put(spaceProxy, spaceTreeNode);
            // The maps are filled before the remote calls below; the node joins the tree only at
            // the end.
            m_serviceIDtable.put(spaceID, spaceTreeNode);

            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) containerProxy;
            ContainerConfig containerConfig = Repository.addContainerToMap(containerAdmin);
            IRemoteJSpaceAdmin spaceAdmin = null;
            SpaceConfig spaceConfig = null;
            // The space's security flag, admin object and configuration are read remotely while
            // the lock is held.
            boolean isSecuredSpace = spaceProxy.isSecured();
            spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);
            spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);

            // The leaves are attached with add while the node is still outside the model, so no
            // tree events fire for them.
            DefaultMutableTreeNode runtimeLeaf = new DefaultMutableTreeNode(CLASSES_LABEL);
            DefaultMutableTreeNode transactionsLeaf = new DefaultMutableTreeNode(TRANSACTIONS_LABEL);
            DefaultMutableTreeNode queryLeaf = new DefaultMutableTreeNode(SQL_LABEL);
            DefaultMutableTreeNode statisticsLeaf = new DefaultMutableTreeNode(STATISTICS_LABEL);
            DefaultMutableTreeNode connectionsLeaf = new DefaultMutableTreeNode(CONNECTIONS_LABEL);

            // Mirror spaces get only the Connections leaf, as in addSpaceNodes.
            boolean addSpaceOperationsNodes = spaceConfig == null || !spaceConfig.isMirrorServiceEnabled();
            if (addSpaceOperationsNodes) {
                spaceTreeNode.add(runtimeLeaf);
                spaceTreeNode.add(transactionsLeaf);
                spaceTreeNode.add(queryLeaf);
                spaceTreeNode.add(statisticsLeaf);
            }
            spaceTreeNode.add(connectionsLeaf);
            if (addSpaceOperationsNodes) {
                DefaultMutableTreeNode benchmarkLeaf = new DefaultMutableTreeNode(BENCHMARK_LABEL);
                spaceTreeNode.add(benchmarkLeaf);
            }

            if (_logger.isLoggable(Level.FINE))
                _logger.fine("> before addSpace to spaces list, insert space: " + spaceID);
            // The spaces view gets the space before the tree does.
            spacesViewPanel.addSpace(spaceProxy, spaceAdmin, spaceID, spaceConfig, containerConfig, isSecuredSpace);

            int nodeIndex = conNode.getChildCount();
            if (_logger.isLoggable(Level.FINER))
                _logger.finer("> addSpaceNode, insert space: " + spaceTreeNode + " to container node: " +
                        conNode + ", THERAD: " + Thread.currentThread().toString());

            // A single model insert announces the space node with all its leaves.
            conTreeModel.insertNodeInto(spaceTreeNode, conNode, nodeIndex);

            // A clustered space also registers or updates its cluster in the Clusters branch.
            checkForClusterdSpaceAndAddClusterToTree(spaceProxy, spaceID);
        }

        // The container is expanded outside the lock so the new space is visible.
        TreeNode[] nodes = conTreeModel.getPathToRoot(conNode);
        TreePath path = new TreePath(nodes);
        if (!conTree.isExpanded(path))
            conTree.expandPath(path);
    }

    /**
     * Creates the cluster's set on first use; a set does not keep the same proxy twice.
     */
    private void addSpaceToAllClusteredSpacesHashtable(IJSpace space, String clusterName) {
        Set<IJSpace> clusterdSpacesSet = _allClusteredSpaces.get(clusterName);
        if (clusterdSpacesSet == null) {
            clusterdSpacesSet = new HashSet<IJSpace>();
            _allClusteredSpaces.put(clusterName, clusterdSpacesSet);
        }
        clusterdSpacesSet.add(space);
    }

    /**
     * The method checks if the space is clustered, and if so, adds it to the cluster tree.
     * Mirror services are only registered by their member name.
     *
     * @param spaceProxy
     * @param spaceID
     */
    private void checkForClusterdSpaceAndAddClusterToTree(IJSpace spaceProxy,
                                                          ServiceID spaceID) {

        // Reads the space's admin, configuration and container configuration; a space that is
        // private, unclustered or without configuration is only recorded as a mirror when mirror
        // service is enabled, and returns.
        if (spaceProxy == null) return;

        try {

            Object adminObj = Repository.addSpaceAdminObjectToMap(spaceProxy);
            SpaceConfig spaceConfig = Repository.addSpaceConfigToMap((IRemoteJSpaceAdmin) adminObj);
            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) spaceProxy.getContainer();
            ContainerConfig containerConfig = Repository.addContainerToMap(containerAdmin);
            if (spaceConfig == null || spaceConfig.isPrivate() || !spaceConfig.isClustered()) {
                if (spaceConfig != null && spaceConfig.isMirrorServiceEnabled()) {
                    // The member name is built from the container and space names, the same form
                    // used for cluster members below.
                    String memberName = JSpaceUtilities.createFullSpaceName(containerConfig.containerName, spaceConfig.getSpaceName());
                    _clusterViewBrowser.setSpaceID(spaceID, memberName);
                    _clusterViewApplications.setSpaceID(spaceID, memberName);
                    _mirrorSpacesMap.put(spaceID, memberName);
                }
                return;
            }

            ClusterPolicy clusterPolicy = spaceConfig.getClusterPolicy();
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ">> add cluster=" + spaceID +
                        ", jini enabled:" + containerConfig.isJiniLusEnabled() + ", is cluster policy null: " + (clusterPolicy == null));
            // A clustered configuration without a cluster policy is left out of the Clusters
            // branch.
            if (clusterPolicy != null) {
                String clusterName = clusterPolicy.m_ClusterName;

                // Spaces in a container with the Jini lookup enabled get their mode from the
                // primary/backup listener; other spaces are wrapped in a service item and added to
                // the repository and the service manager directly.
                if (containerConfig.isJiniLusEnabled())
                    PrimaryBackupIndicationListener.getInstance().addSpace(spaceProxy, spaceID);
                else {
                    ServiceItem serviceItem =
                            JSpaceUIUtils.createSpaceServiceItem(spaceProxy, spaceID,
                                    spaceConfig.getSpaceName(), containerConfig.containerName, clusterName);
                    Repository.getInstance().addService(serviceItem);
                    _clusterViewBrowser.getServiceManager().addService(serviceItem);
                }

                // When the selected node is this space's cluster, the cluster view's spaces are
                // refreshed at once.
                if (curSelectedNode != null && curSelectedNode.getUserObject() instanceof EditCluster) {
                    EditCluster curSelectedCluster = (EditCluster) curSelectedNode.getUserObject();
                    String selctedClusterName = curSelectedCluster.getClusterName();
                    if (clusterName.equals(selctedClusterName))
                        _clusterViewBrowser.refreshClusterSpaces();
                }

                // For a new or stale cluster the cluster XML is read from the space; otherwise the
                // existing cluster node is only expanded.
                if (isClusterHasOnlyInactiveMembers(clusterName, true)) {
                    byte[] array = ((IInternalRemoteJSpaceAdmin) adminObj).getClusterConfigFile();
                    // A space that returns no cluster file still has its membership recorded
                    // below.
                    if (array != null) {
                        InputStream in = new ByteArrayInputStream(array);
                        String clusterConfigUrl = spaceConfig.getClusterConfigURL();

                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // the cluster config comes from a remote space; don't resolve external entities
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder docBuilder = factory.newDocumentBuilder();
                        Document doc = docBuilder.parse(in);
                        // A space started outside a container service is marked unmanaged for the
                        // cluster views.
                        boolean isUnmanagedSpace = !spaceProxy.isStartedWithinGSC();
                        // The cluster is added to both views when either lacks it.
                        if (!_clusterViewBrowser.containsCluster(clusterName) ||
                                !_clusterViewApplications.containsCluster(clusterName)) {
                            EditCluster editCluster = new EditCluster(clusterConfigUrl, doc, clusterPolicy);
                            _clusterViewBrowser.addCluster(editCluster, clusterName, false, spaceID, isUnmanagedSpace);
                            _clusterViewApplications.addCluster(editCluster, clusterName, false, spaceID, isUnmanagedSpace);
                        }

                        // All known mirrors are registered again so mirrors seen before the
                        // cluster existed are linked to its members.
                        Iterator<Map.Entry<ServiceID, String>> iterator = _mirrorSpacesMap.entrySet().iterator();
                        for (; iterator.hasNext();) {
                            Map.Entry<ServiceID, String> mapEntry = iterator.next();
                            ServiceID mirrorServiceID = mapEntry.getKey();
                            String mirrorMemberName = mapEntry.getValue();
                            _clusterViewBrowser.setSpaceID(mirrorServiceID, mirrorMemberName);
                            _clusterViewApplications.setSpaceID(mirrorServiceID, mirrorMemberName);
                        }
                    }
                } else {
                    expandClusterTree(clusterName);
                }

                // register the space as a member of its cluster
                String memberName = JSpaceUtilities.createFullSpaceName(containerConfig.containerName, spaceConfig.getSpaceName());
                // The member registration happens for every clustered space, whether its cluster
                // was just created or already present.
                _clusterViewBrowser.setSpaceID(clusterName, spaceID, memberName);
                _clusterViewApplications.setSpaceID(clusterName, spaceID, memberName);
                addSpaceToAllClusteredSpacesHashtable(spaceProxy, clusterName);
            }
        } catch (CreateException e) {
            // A CreateException is shown to the user; any other failure is only logged.
            showException(e.toString(), e);
        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
    }

    private void expandClusterTree(String clusterName) {
        int i, childCount;
        // Falls back to expanding the Clusters root when no node has that name.
        childCount = clusterRoot.getChildCount();
        TreeNode desiredClusterNode = clusterRoot;
        String name;
        TreeNode clusterNode;
        for (i = 0; i < childCount; i++) {
            clusterNode = clusterRoot.getChildAt(i);
            name = clusterNode.toString();
            if (name.equals(clusterName)) {
                desiredClusterNode = clusterNode;
                break;
            }
        }
        TreeNode[] pn = conTreeModel.getPathToRoot(desiredClusterNode);
        TreePath clusterTreeNodePath = new TreePath(pn);
        conTree.expandPath(clusterTreeNodePath);
    }

    /**
     * Applies the same enabled state to each component in the group.
     */
    void setEnable(Vector<JComponent> componets, boolean enabled) {
        for (JComponent comp : componets) {
            comp.setEnabled(enabled);
        }
    }

    public boolean isServicesDisplayed() {
        return spacesRoot.getChildCount() > 0;
    }

    /**
     * Reads the space's state from its node wrapper, defaulting to 4 when no node or wrapper is
     * found; a null proxy leaves the controls unchanged.
     */
    private void setEnableSpaceControls(IJSpace spaceProxy) {
        if (spaceProxy == null)
            return;
        int state = 4;
        Object treeNode = m_proxyServiceTable.get(spaceProxy);
        if (treeNode instanceof DefaultMutableTreeNode) {
            Object userObj = ((DefaultMutableTreeNode) treeNode).getUserObject();
            if (userObj instanceof JSpaceProxyWrapper) {
                JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper) userObj;
                state = proxyWrapper.getState();
            }
        }
        // the space controls are enabled only for a started space
        boolean started = state == 1;
        // Ping and the other space controls follow this single flag.
        setEnable(spaceEnableComp, started);
    }

    void showStatus(String message) {
    }

    /**
     * Renders the browser tree nodes with their icons.
     */
    class TreeRenderer extends DefaultTreeCellRenderer {
        /**
         * Icons are loaded once per renderer from the "tree.icons" resource array and fixed image
         * paths.
         */
        final ImageIcon spacesRootIcon;
        final ImageIcon containerTreeIcon;
        final ImageIcon runtimeIcon;
        final ImageIcon containerStaleIcon;
        final ImageIcon spaceStaleIcon;
        final ImageIcon transactionsIcon;
        final ImageIcon sqlIcon;
        final ImageIcon statisticsIcon;
        final ImageIcon connectionsIcon;
        final ImageIcon benchmarkIcon;
        final ImageIcon clustersRootIcon;
        final ImageIcon operationsIcon;
        final ImageIcon clusterIcon;
        final ImageIcon groupIcon;

        public TreeRenderer() {
            // The array is read by position (0, 1, 3, 4, 6, 7, 8, 10, 11), each position naming an
            // image file under /image/browser.
            String[] treeIcons = JSpaceUIUtils.getResources("tree.icons");
            runtimeIcon = new ImageIcon(getClass().getResource("/image/browser/" + treeIcons[0]));
            containerTreeIcon = new ImageIcon(getClass().getResource("/image/browser/" + treeIcons[1]));
            containerStaleIcon = new ImageIcon(getClass().getResource("/image/browser/" + treeIcons[3]));
            spaceStaleIcon = new ImageIcon(getClass().getResource("/image/browser/" + treeIcons[4]));
            transactionsIcon = new ImageIcon(getClass().getResource("/image/browser/" + treeIcons[10]));
            sqlIcon = new ImageIcon(getClass().getResource("/image/browser/" + treeIcons[6]));
            statisticsIcon = new ImageIcon(getClass().getResource("/image/browser/" + treeIcons[7]));
            connectionsIcon = new ImageIcon(getClass().getResource("/image/browser/" + treeIcons[11]));
            benchmarkIcon = new ImageIcon(getClass().getResource("/image/browser/" + treeIcons[8]));
            clusterIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/clustered_space.gif"));
            groupIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/cluster_groups.gif"));
            operationsIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/operations.gif"));
            spacesRootIcon = new ImageIcon(getClass().getResource("/image/browser/spaces.gif"));
            clustersRootIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/clustersRoot.gif"));
        }

        /**
         * Sets the icon and, for cluster nodes, appends " [Space Cluster]" to the label; a
         * LostConnectionException while rendering is swallowed so the row still paints.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            try {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                ImageIcon icon = getIcon(value);
                setIcon(icon);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                Object objNode = node.getUserObject();
                if (objNode instanceof EditCluster) {
                    setText(objNode.toString() + " [Space Cluster]");
                }
            } catch (LostConnectionException ex) {
            }
            return this;
        }

        /**
         * Chooses a node's icon: the two roots first, then cluster, container, space, stale and
         * string nodes in turn.
         */
        private ImageIcon getIcon(Object value) {
            ImageIcon icon = null;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object objNode = node.getUserObject();
            int state = 2;
            int spaceMode = 1;
            if (value.equals(spacesRoot)) {
                icon = spacesRootIcon;
                return icon;
            }
            if (value.equals(clusterRoot)) {
                icon = clustersRootIcon;
                return icon;
            }
            // Wrapped nodes are unwrapped, and the space mode is taken from the wrapper for the
            // space icon.
            if (objNode instanceof JSpaceProxyWrapper) {
                JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper) objNode;
                objNode = proxyWrapper.proxy();
                state = proxyWrapper.getState();
                spaceMode = proxyWrapper.getSpaceMode();
            }
            // A cluster node keeps this icon, since none of the checks below match it.
            if (objNode instanceof EditCluster) {
                icon = clusterIcon;
            }
            if (objNode instanceof IJSpaceContainer) {
                icon = containerTreeIcon;
            } else if (objNode instanceof IJSpace) {
                // A space's icon depends on its mode, whether it is secured and its service ID.
                icon = JSpaceUIUtils.getSpaceIcon(spaceMode, ((SpaceTreeNode) node.getUserObject()).isSecured(),
                        ((SpaceTreeNode) node.getUserObject()).getServiceID());
            } else if (objNode instanceof StaleContainerService) {
                icon = containerStaleIcon;
            } else if (objNode instanceof StaleSpaceService) {
                icon = spaceStaleIcon;
            } else if (objNode instanceof String) {
                // Operation labels map to their own icons; other string nodes are checked by
                // shape.
                String str = (String) objNode;
                if (SQL_LABEL.equals(str)) {
                    icon = sqlIcon;
                } else if (TRANSACTIONS_LABEL.equals(str)) {
                    icon = transactionsIcon;
                } else if (STATISTICS_LABEL.equals(str)) {
                    icon = statisticsIcon;
                } else if (CONNECTIONS_LABEL.equals(str)) {
                    icon = connectionsIcon;
                } else if (BENCHMARK_LABEL.equals(str)) {
                    icon = benchmarkIcon;
                } else if (CLASSES_LABEL.equals(str)) {
                    icon = runtimeIcon;
                } else if (node.isLeaf()) {
                    // Any other string leaf, e.g. an Operations node with no children, gets icon
                    // 50 from the shared repository.
                    icon = IconsRepository.getInstance().getIcon(50);
                } else if (value.toString().equals(OPERATIONS_NODE_LABEL) && node.getParent() != null
                        && clusterRoot.equals(node.getParent().getParent())) {
                    // A non-leaf Operations node whose grandparent is the Clusters root gets the
                    // operations icon; other inner string nodes get the group icon.
                    icon = operationsIcon;
                } else {
                    icon = groupIcon;
                }
            }
            return icon;
        }
    }

    /**
     * Returns null for no selection and for stale nodes, which is why the popup actions check for
     * null first.
     */
    public DefaultMutableTreeNode getSelectedTreeNode() {
        if (curSelectedNode != null && !(curSelectedNode.getUserObject() instanceof StaleSpaceService)
                && !(curSelectedNode.getUserObject() instanceof StaleContainerService))
            return curSelectedNode;
        return null;
    }

    /**
     * Reads the remembered space, which may lag behind the tree selection when a cluster leaf is
     * selected.
     */
    public IJSpace getSelectedSpace() {
        SpaceTreeNode spaceNode = getSelectedSpaceNode();
        if (spaceNode != null)
            return (IJSpace) spaceNode.proxy();
        return null;
    }

    public void refreshCurSelectedRigthPanel(boolean isExpandTreeNode) {
        if (curSelectedNode != null) {
            TreeNode[] pn = conTreeModel.getPathToRoot(curSelectedNode);
            TreePath selPath = new TreePath(pn);
            // The last node is cleared so doNodeSelected does not skip the same node.
            curSelectedNode = null;
            // The current cluster is dropped from both this browser and the cluster view so the
            // cluster panel is rebuilt.
            if (currentCluster != null) {
                currentCluster = null;
                _clusterViewBrowser.clearCurrentCluster();
            }
            doNodeSelected(selPath);
            if (isExpandTreeNode && !conTree.isExpanded(selPath))
                conTree.expandPath(selPath);
        }
    }

    /**
     * Switches to the browser tab and selects a space's child leaf by label, or the space node
     * itself when no label is given; the wait cursor is restored in finally.
     */
    public void selectSpaceOperationNode(ServiceID spaceID, String childNodeName) {
        try {
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            _parentFrame.selectSpaceBrowserTab();
            DefaultMutableTreeNode spaceNode = m_serviceIDtable.get(spaceID);
            if (spaceNode != null) {
                // An unknown label selects nothing.
                if (childNodeName != null) {
                    int childCount = spaceNode.getChildCount();
                    for (int childIndex = 0; childIndex < childCount; childIndex++) {
                        TreeNode childNode = spaceNode.getChildAt(childIndex);
                        if (childNode.toString().equals(childNodeName)) {
                            setSelectedTreeNode((DefaultMutableTreeNode) childNode, true, true);
                            return;
                        }
                    }
                    return;
                }
                setSelectedTreeNode(spaceNode, true, true);
            }
        } finally {
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void selectClusterOperationNode(String clusterName, String childNodeName) {
        try {
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Each level is looked up by label: cluster, then its Operations node, then the
            // requested leaf; any missing level selects nothing.
            TreeNode clusterNode = JSpaceUIUtils.getChildTreeNode(clusterRoot, clusterName);
            if (clusterNode != null) {
                TreeNode operationsNode = JSpaceUIUtils.getChildTreeNode(clusterNode, OPERATIONS_NODE_LABEL);
                if (operationsNode != null) {
                    TreeNode searchedOperationNode = JSpaceUIUtils.getChildTreeNode(operationsNode, childNodeName);
                    if (searchedOperationNode != null) {
                        setSelectedTreeNode((DefaultMutableTreeNode) searchedOperationNode, true, true);
                    }
                }
            }
        } finally {
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void selectSpaceNode(String hostName, String containerName, String spaceName) {
        // The display name is built the same way the container table's keys are, from host and
        // container names.
        String containerDisplayName = JSpaceUtilities.createContainerPresentName(hostName, containerName);
        DefaultMutableTreeNode containerNode = containerTreeNodeTable.get(containerDisplayName);
        if (containerNode != null) {
            int childCount = containerNode.getChildCount();
            for (int i = 0; i < childCount; i++) {
                DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode) containerNode.getChildAt(i);
                if (spaceNode.toString().equals(spaceName)) {
                    setSelectedTreeNode(spaceNode, true, true);
                    return;
                }
            }
        }
    }

    public short getSpaceMode(ServiceID serviceID) {
        // -1 stands for an unknown ID or a node without a wrapper.
        short spaceMode = -1;
        DefaultMutableTreeNode treeNode = m_serviceIDtable.get(serviceID);
        if (treeNode != null) {
            Object userObject = treeNode.getUserObject();
            if (userObject instanceof JSpaceProxyWrapper) {
                JSpaceProxyWrapper spaceProxyWrapper = (JSpaceProxyWrapper) userObject;
                spaceMode = spaceProxyWrapper.getSpaceMode();
            }
        }
        return spaceMode;
    }

    /**
     * Nodes without a wrapper, such as stale ones, are left unchanged.
     */
    public void setSpaceMode(ServiceID spaceID, short spaceMode) {
        DefaultMutableTreeNode treeNode = m_serviceIDtable.get(spaceID);
        if (treeNode != null) {
            Object userObject = treeNode.getUserObject();
            if (userObject instanceof JSpaceProxyWrapper) {
                JSpaceProxyWrapper spaceProxyWrapper = (JSpaceProxyWrapper) userObject;
                spaceProxyWrapper.setSpaceMode(spaceMode);
            }
        }
    }

    /**
     * A null node disables both control groups; otherwise, when asked, the node is scrolled into
     * view, selected and dispatched, and expanded only if it was selected.
     */
    public void setSelectedTreeNode(DefaultMutableTreeNode selectedNode, boolean isSelectTreeNode,
                                    boolean isExpandTreeNode) {
        TreePath selPath = null;
        if (selectedNode == null) {
            setEnable(spaceEnableComp, false);
            setEnable(containerEnableComp, false);
            return;
        }
        if (isSelectTreeNode) {
            TreeNode[] pn = conTreeModel.getPathToRoot(selectedNode);
            selPath = new TreePath(pn);
            conTree.scrollPathToVisible(selPath);
            conTree.setSelectionPath(selPath);
            doNodeSelected(selPath);
        }
        if (selPath != null && isExpandTreeNode && !conTree.isExpanded(selPath))
            conTree.expandPath(selPath);
    }

    /**
     * Selects nothing by itself; a null node still disables both control groups.
     */
    public void setSelectedTreeNode(DefaultMutableTreeNode selectedNode) {
        setSelectedTreeNode(selectedNode, false, false);
    }

    /**
     * Pings the selected space.
     */
    class PingSpaceAL implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The selected node must hold a proxy wrapper; stale or empty selections are filtered
            // out by getSelectedTreeNode.
            final DefaultMutableTreeNode selNode = getSelectedTreeNode();
            if (selNode == null)
                return;
            // A container pings its first space, the one its popup items were enabled for. The
            // ping runs on its own thread so the UI is not blocked while the remote call waits.
            final DefaultMutableTreeNode spaceNode = ((JSpaceProxyWrapper) selNode.getUserObject()).proxy() instanceof IJSpaceContainer
                    ? (DefaultMutableTreeNode) selNode.getChildAt(0) : selNode;
            // The proxy of the chosen space node is used for the remote ping.
            final IJSpace spaceAdmin = (IJSpace) ((JSpaceProxyWrapper) spaceNode.getUserObject()).proxy();
            final ProgressMonitorBar pb = new ProgressMonitorBar(_parentFrame, "Ping to space:",
                    spaceNode.toString());
            Thread pingThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        spaceAdmin.ping();
                        pb.terminate();
                        showStatus(spaceNode + " space is alive!");
                        JOptionPane.showMessageDialog(_parentFrame, spaceNode + " space is alive!",
                                "Ping to Server...", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception ex) {
                        showStatus("Ping to " + spaceNode + " space failed: " + ex.getMessage());
                        pb.terminate();
                        expDialog.showException("ping to " + spaceNode + " space", ex);
                    }
                }
            });
            // The progress bar starts before the ping thread, and the thread ends it on success or
            // failure.
            pb.start();
            pingThread.start();
        }
    }

    /**
     * Shows the runtime configuration report of the selected container.
     */
    class ShowContainerDumpAction implements ActionListener {
        /**
         * A space node is traced to its parent container so the report always comes from a
         * container.
         */
        public void actionPerformed(ActionEvent event) {
            DefaultMutableTreeNode selTreeNode = getSelectedTreeNode();
            if (selTreeNode == null)
                return;
            DefaultMutableTreeNode containerNode = null;
            Object proxy = ((JSpaceProxyWrapper) selTreeNode.getUserObject()).proxy();
            if (proxy instanceof IJSpaceContainer) {
                containerNode = selTreeNode;
            } else if (proxy instanceof IJSpace) {
                containerNode = (DefaultMutableTreeNode) selTreeNode.getParent();
                proxy = ((JSpaceProxyWrapper) containerNode.getUserObject()).proxy();
            }
            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) proxy;
            try {
                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The report frame is created once and placed relative to the main window.
                if (dumpResultsFrame == null) {
                    dumpResultsFrame = new ShowDumpResultsFrame();
                    dumpResultsFrame.setLocationRelativeTo(_parentFrame);
                }
                // The report is fetched remotely; a failure is shown with the container's name and
                // the cursor is restored in finally.
                String dumpStr = containerAdmin.getRuntimeConfigReport();
                dumpResultsFrame.setDump(dumpStr, containerNode.toString());
                dumpResultsFrame.setVisible(true);
            } catch (Exception e) {
                expDialog.showException("Configuration report results for <" + containerNode.toString()
                        + " >", e);
            } finally {
                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Launches JConsole connected to the container of the selected service.
     */
    class LaunchJconsoleAction implements ActionListener {
        /**
         * Finds the container of the selected node, directly or through a space's container, and
         * starts JConsole against its JMX address; other node types do nothing.
         */
        public void actionPerformed(ActionEvent event) {
            DefaultMutableTreeNode selectedServiceNode = getSelectedTreeNode();
            if (selectedServiceNode == null)
                return;
            Object proxyObject = ((JSpaceProxyWrapper) selectedServiceNode.getUserObject()).proxy();
            IJSpaceContainerAdmin containerAdmin;
            if (proxyObject instanceof IJSpaceContainerAdmin) {
                containerAdmin = (IJSpaceContainerAdmin) proxyObject;
            } else if (proxyObject instanceof IJSpace) {
                containerAdmin = (IJSpaceContainerAdmin) ((IJSpace) proxyObject).getContainer();
            } else {
                return;
            }
            try {
                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The JMX service URL is derived from the container's JNDI URL kept in its
                // configuration.
                ContainerConfig containerConfig = Repository.getContainerConfig(containerAdmin);
                String jndiURL = containerConfig.jndiUrl;
                String jmxServiceURL = JMXUtilities.createJMXUrl(jndiURL);
                String[] commandArray = JConsoleUIUtils.createJConsoleCommand(getParentFrame(),
                        jmxServiceURL, _calculatedJavaHome);
                // A null command starts nothing; an exec failure is logged and other failures are
                // shown in the exception dialog.
                if (commandArray != null) {
                    try {
                        Runtime.getRuntime().exec(commandArray);
                    } catch (IOException ioe) {
                        if (_logger.isLoggable(Level.SEVERE))
                            _logger.log(Level.SEVERE, ioe.toString(), ioe);
                    }
                }
            } catch (Exception e) {
                expDialog.showException(e.toString(), e);
            } finally {
                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Refreshes the selected container by removing it and adding it again.
     */
    class RefreshContainerAL implements ActionListener {
        /**
         * Refreshes a container by removing its node and adding it back as an "rmi:" container
         * with its old service ID.
         */
        public void actionPerformed(ActionEvent e) {
            final DefaultMutableTreeNode containerNode = getSelectedTreeNode();
            if (containerNode == null)
                return;
            final IJSpaceContainer containerAdmin =
                    (IJSpaceContainer) ((JSpaceProxyWrapper) containerNode.getUserObject()).proxy();
            // The service ID is read before removal, since removal clears m_containerMutableNode.
            final ServiceID serviceID = m_containerMutableNode.get(containerNode);
            final ProgressMonitorBar pb = new ProgressMonitorBar(_parentFrame, "Refresh Container:",
                    containerNode.toString());
            Thread refreshThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The thread waits 1.5 seconds before removing the node; an interrupt only
                        // cuts the wait short.
                        Thread.sleep(1500);
                    } catch (InterruptedException ex) {
                    }
                    removeContainerTree((IJSpaceContainerAdmin) containerAdmin);
                    // Re-added with "rmi:", so its spaces are listed directly from the container,
                    // and with its service ID, so that its removal from the lookup still finds it.
                    addContainerTree(containerAdmin, serviceID, "rmi:", true);
                    showStatus(containerNode + " container refreshed successfully");
                    pb.terminate();
                }
            });
            // The worker starts before the progress bar, which the worker ends when done.
            refreshThread.start();
            pb.start();
        }
    }

    public SpaceConfigPanel getSpaceConfigDialog() {
        return spaceConfigPanel;
    }

    public ContainerConfigPanel getContainerConfigPanel() {
        return containerConfigPanel;
    }

    /**
     * Stores the schema in the map held by the container's cached configuration, so a container
     * with no cached configuration cannot take one.
     */
    public void addSpaceConfigToContainerConfig(String containerName, String spaceSchemaName, SpaceConfig spaceConfig) {
        ContainerConfig containerConfig = Repository.getContainerConfig(containerName);
        containerConfig.getSpaceSchemasMap().put(spaceSchemaName, spaceConfig);
    }

    /**
     * Shuts down the cluster browser's service manager.
     */
    private void exit(int status) {
        _clusterViewBrowser.getServiceManager().shutdown();
    }

    public void debug(Throwable th) {
        if (_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, th.getMessage(), th);
    }

    /**
     * Quietly does nothing before expDialog is created.
     */
    public static void showException(String msg, Throwable ex) {
        if (expDialog != null)
            expDialog.showException(msg, ex);
    }

    public static void showException(String messagePrefix, String msg, Throwable ex) {
        if (expDialog != null)
            expDialog.showException(messagePrefix, msg, ex);
    }

    public JTree getContainerTree() {
        return conTree;
    }

    /**
     * The first call creates the browser and later calls return the same panel, ignoring their
     * arguments; the logger is set on every call, before the constructor, which logs through it.
     */
    public static SpaceBrowserMainContainer getMainPanel(MainUI parentFrame, ClusterViewDlg clusterViewDialog) {
        _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");
        if (instance == null) {
            instance = new SpaceBrowser(parentFrame, clusterViewDialog);
        }
        return instance.getMainContainer();
    }

    /**
     * Sets the client and server RMI distributed-GC intervals to 36000000 ms (10 hours) unless
     * already set; a failure, such as a SecurityException from setProperty, is logged as a
     * warning.
     */
    private static void prepareRmiGC() {
        try {
            if (System.getProperty("sun.rmi.dgc.client.gcInterval") == null)
                System.setProperty("sun.rmi.dgc.client.gcInterval", "36000000");
            if (System.getProperty("sun.rmi.dgc.server.gcInterval") == null)
                System.setProperty("sun.rmi.dgc.server.gcInterval", "36000000");
        } catch (Exception secExc) {
            if (_logger.isLoggable(Level.WARNING))
                _logger.log(Level.WARNING, "Failed to set sun.rmi.dgc.xxx system properties. \n", secExc);
        }
    }

    /**
     * Without a security policy property the bundled policy file is loaded; with one, an RMI
     * security manager is installed.
     */
    private static void ensureSecurity() {
        if (System.getProperty("java.security.policy") == null) {
            SecurityPolicyLoader.loadPolicy("policy/policy.all");
        } else {
            System.setSecurityManager(new RMISecurityManager());
        }
    }

    public SpaceBrowserMainContainer getMainContainer() {
        return mainContainer;
    }

    /**
     * Binds a server socket on the port and closes it at once; a bind failure counts as busy, e.g.
     * a port another process listens on gives true.
     */
    private static boolean isPortBusy(int port) {
        try {
            new ServerSocket(port).close();
            return false;
        } catch (IOException ex) {
            return true;
        }
    }

    /**
     * A non-numeric string throws NumberFormatException from parseInt.
     */
    private static boolean isPortBusy(String port) {
        return isPortBusy(Integer.parseInt(port));
    }

    /**
     * The main panel of the space browser.
     */
    public class SpaceBrowserMainContainer extends JPanel implements IServiceGridUIComponent {
        /**
         * Only space and container services are passed on to the lookup listener; other services
         * and change events are ignored.
         */
        public void serviceAdded(ServiceItem item) {
            if (item.service instanceof IJSpace || item.service instanceof IJSpaceContainer)
                sdmListener.serviceAdded(item);
        }

        public void serviceRemoved(ServiceItem item) {
            if (item.service instanceof IJSpace || item.service instanceof IJSpaceContainer)
                sdmListener.serviceRemoved(item);
        }

        public void serviceChanged(ServiceItem item) {
        }

        public JMenu[] getMenus() {
            return _menusArray;
        }

        public JLabel getStatusBar() {
            return _statusBar;
        }

        public JButton[] getToolBarButtons() {
            return _toolbarButtonsArray;
        }

        public String getComponentName() {
            return "Space Browser";
        }

        public String getComponentToolTip() {
            return "Space View";
        }

        /**
         * Closing saves the UI properties and shuts down the cluster service manager.
         */
        public void closeServices() {
            if (_logger.isLoggable(Level.FINEST))
                _logger.finest("!!!! closeServices()");
            onClose();
        }

        /**
         * Clears the panel and rebuilds the docking split from the same two views, then resets the
         * group panel's view.
         */
        public void resetInternalWindows() {
            mainContainer.removeAll();
            initRootWindow();
            _clusterViewBrowser.getGroupPanel().resetView();
        }
    }

    public DefaultTreeModel getContainersTreeModel() {
        return conTreeModel;
    }

    /**
     * After authentication for a space, re-dispatches the current selection when it is an
     * operation leaf of a cluster or of that same space, so the panel is rebuilt and the
     * permission view is replaced when access is now granted.
     */
    public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication,
                                     String failureMessage) {
        TreePath selTreePath = conTree.getSelectionPath();
        // Only space services are considered, and only while something is selected.
        if (serviceItem.service instanceof IJSpace && selTreePath != null) {
            DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) selTreePath.getLastPathComponent();
            if (selTreeNode != null) {
                DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) selTreeNode.getParent();
                if (parentTreeNode != null) {
                    DefaultMutableTreeNode parentParentTreeNode = (DefaultMutableTreeNode) parentTreeNode.getParent();
                    if (parentParentTreeNode != null) {
                        Object userParentObj = parentTreeNode.getUserObject();
                        Object userParentParentObj = parentParentTreeNode.getUserObject();
                        // reselect the operation node of the authenticated space or cluster
                        if ((userParentObj.equals(OPERATIONS_NODE_LABEL) && userParentParentObj instanceof EditCluster)
                                || (userParentObj instanceof SpaceTreeNode
                                && ((SpaceTreeNode) userParentObj).getServiceID().equals(serviceItem.serviceID))) {
                            // Clearing the last node makes doNodeSelected handle the same node
                            // again.
                            curSelectedNode = null;
                            setSelectedTreeNode(selTreeNode, true, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the cluster benchmark cache and the factory's per-space panels together.
     */
    public void clearBenchmarks() {
        benchmarkPanelsPerCluster.clear();
        BenchMarkPanelFactory.instance().clear();
    }

    /**
     * Unlike the static showException, this uses expDialog without checking it for null.
     */
    public void displayException(String description, Throwable exc) {
        expDialog.showException(description, exc);
    }

    public void stopTest() {
    }
}
