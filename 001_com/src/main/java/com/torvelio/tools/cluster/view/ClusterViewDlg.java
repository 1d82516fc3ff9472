package com.torvelio.tools.cluster.view;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.UI;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;

/**
 * Represents the main GUI panel of the cluster view.
 **/

public class ClusterViewDlg {
    private String m_clusterName;
    private GroupInfo[] m_groupsInfo;
    private ClusterMemberInfo[] m_membersInfo;
    private ClusterPanel m_clusterPanel;//the cluster statistics
    //center panel = groupPanel + clusterPanel
    private JPanel m_panCenter;

    private ClusterViewMenuBar m_menuBar; //the main menu bar

    // the SpaceBrowser instance.
    private SpaceBrowser _spaceBrowserInstance;

    /* the basic application frame, needed for example to determine the system cursor from */
    private MainUI _parentFrame;

    private UI _uiComponent;

    // the ServiceManager instance.
    private ServiceManagerImpl m_serviceManager;

    private EditCluster curEditCluster;

    private Map<String, ClusterWrapper> _clusterWrappersMap;

    // the card layout of the m_panCenter (the center panel)
    private CardLayout centerPanelCardLayout = new CardLayout();
    //the graphical panel
    private GroupPanel groupPanel = null;

    //the number of members at the cluster tree that switch from member view to + view
    private static final int CLUSTERS_MEMBER_COUNT_SWITCH_ZOOM = 5;

    // center panel cards names
    public static final String CLUSTER_MEMBERS_VIEW = "CLUSTER_MEMEBER_VIEW";
    public static final String CLUSTER_ROOT_VIEW = "CLUSTER_ROOT_VIEW";

    /** The logger of the ClusterView. */
    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.cluster.view");

    /**
     * Creates an instance of the Cluster View.
     *
     * @param parentFrame         the parent window.
     * @param spaceBrowserInstance instance of SpaceBrowser.java that created this instance.
     */
    public ClusterViewDlg(final MainUI parentFrame, final SpaceBrowser spaceBrowserInstance) {
        try {
            this._parentFrame = parentFrame;
            this._spaceBrowserInstance = spaceBrowserInstance;

            m_serviceManager = new ServiceManagerImpl();

            m_menuBar = new ClusterViewMenuBar(this);

            this._clusterWrappersMap = new HashMap<String, ClusterWrapper>();
            init();

            // The group graph panel is the only module refreshed by the service manager.
            IRefreshable[] module = new IRefreshable[1];
            module[0] = groupPanel.getGraphPanel();
            m_serviceManager.setRefreshModules(module);
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
        }
    }

    /**
     * Sets the SpaceBrowser which would activate the Cluster Tree.
     */
    public void setSpaceBrowser(SpaceBrowser spaceBrowser) {
        this._spaceBrowserInstance = spaceBrowser;
    }

    public SpaceBrowser getBrowser() {
        return _spaceBrowserInstance;
    }

    /**
     * For internal use only.
     * Intialize the Cluster View Gui.
     */
    private void init() {
        m_clusterPanel = new ClusterPanel(_parentFrame);
        // The default speed menu is selected here, before the panels are created.
        m_menuBar.selectDefaultSpeedMenu();

        //set the main panel with card layout
        m_panCenter = new JPanel(centerPanelCardLayout);

        //the group panel
        groupPanel = new GroupPanel(this);

        /* cluster members view, graphical view + legend pane, all other find views are defined here */
        JPanel membersPanel = new JPanel(new BorderLayout());
        membersPanel.add(groupPanel, BorderLayout.CENTER);

        //populate the main panel with content
        m_panCenter.add(CLUSTER_MEMBERS_VIEW, membersPanel);
        // Card names are the constants above; callers switch cards with CLUSTER_MEMBERS_VIEW or
        // CLUSTER_ROOT_VIEW.
        m_panCenter.add(CLUSTER_ROOT_VIEW, m_clusterPanel);

    }


    /**
     * Clear all GUI component and members that are contain an current cluster.
     *
     */
    public void clearCurrentCluster()
    {
        //current cluster not exist
        this.curEditCluster = null;

        // Clears the panels and the service manager's members, but the map of open cluster trees
        // is kept.
        m_clusterPanel.clearCurGroupInfo();
        groupPanel.clearCurGroupInfo();
        m_serviceManager.clearCurMembersInfo();
    }

    public EditCluster getCurEditCluster() {
        return curEditCluster;
    }

    /**
     * @return a reference to the container frame holding this Cluster View component.
     */
    public JFrame getParentFrame() {
        return this._parentFrame;
    }

    /**
     * @return  The main panel which holds the cluster panel and hidden group panel.
     */
    public JPanel getClusterPanel() {
        return m_panCenter;
    }

     /**@return the cluster panel component
     * containes the table summary panel and the chart graph component
	     */
    public ClusterPanel getClusterPanelComponent() {
        return m_clusterPanel;
    }


    /**
     * Sets the cluster panel to the given edit cluster.
     *
     * @param editCluster       the cluster to use for the cluster panel.
     * @param isRefreshClusterView refresh operation (True) OR set cluster operation ( False).
     * @param isClusterMemberSelected Is cluster member tree node selected.
     * @param isServiceManagerThreadPaused Indicates whether the service manager thread is paused or activated
     */

    public void setClusterView(final EditCluster editCluster, final boolean isRefreshClusterView, final boolean isClusterMemberSelected, final boolean isServiceManagerThreadPaused, boolean isAddOperationsNode) {
        try {
            // A null editCluster counts as another cluster, so the block below runs and throws on
            // getClusterName; the exception is then only passed to the browser's debug output.
            final boolean isAnotherClusterSelected = editCluster == null || curEditCluster != editCluster;

            // do not update the graphical view (cluster panel + group panel) if not a show operation and
            // also the same cluster have been selected
            if (isAnotherClusterSelected || isRefreshClusterView) {

                this.curEditCluster = editCluster;

                this.m_clusterName = editCluster.getClusterName();
                this.m_groupsInfo = editCluster.getClusterGroups();
                this.m_membersInfo = editCluster.getClusterMembers();

                // The scanning thread and alive-member count are reset only when the cluster
                // object changes; a refresh of the same cluster keeps the running member scan.
                if (isAnotherClusterSelected) {
                    //set the members for the scanning thread
                    m_serviceManager.setCurrentClusterMembers(m_membersInfo, isServiceManagerThreadPaused);

                    //refresh connections info
                    m_clusterPanel.updateAliveMembersCount();

                }


                // Example: 4 primaries with a mirror defined gives primariesCount 3, since the
                // mirror occupies one extra group.
                if (isRefreshClusterView) {
                    //TODO this should reside in edit cluster info
                    int primariesCount = editCluster.getPrimaryMemers().length;
                    if (editCluster.isMirrorDefined()) {
                        //if mirror has been defined then we have one more group (the mirror's)
                        primariesCount -= 1;
                    }

                    //set an updated summary panel (with connectivity and other info)
                    m_clusterPanel.setClusterPanel(this, m_groupsInfo, m_membersInfo, primariesCount, editCluster.getBackupsPerMember());

                    // The group panel stays disabled here; re-enabling it is left to the code that
                    // rebuilds its base image.
                    groupPanel.setPanelEnabled(false); //disable the graphics during recreation of the base image

                }

                ClusterTree clusterTree = null;
                // Trees are cached by cluster name, so a second EditCluster with the same name
                // reuses the existing tree and stores the new EditCluster in the wrapper map.
                ClusterWrapper clusterWrapper = _clusterWrappersMap.get(m_clusterName);

                // putCluster only inserts when the name is absent, so this branch is the only
                // place a new wrapper is created during a view update.
                if(clusterWrapper == null) { // Add operation
                    clusterTree = new ClusterTree(this, m_clusterName, m_groupsInfo, _spaceBrowserInstance, isAddOperationsNode);
                    putCluster(editCluster, clusterTree);
                } else {
                    clusterTree = getClusterTree(m_clusterName);
                    clusterWrapper.setEditCluster(editCluster);
                }

                m_serviceManager.setClusterTreeReference(clusterTree);

            }

            //make the ServiceManager thread wait for the rescan operation
            this.m_serviceManager.paused(isServiceManagerThreadPaused, true);

        } catch (Exception ex) {
            _spaceBrowserInstance.debug(ex);
        }
    }

    /**
     * Refreahes the cluster panel with updated connectivity numbers.
     *
     */
    public void refreshClusterSpaces() {
        m_clusterPanel.refreshClusterSpaces();
    }

    /**
     * Sets the graphical representation of the members according to the given state.
     *
     * @param isOvalShape indicates whether to show an oval shape or an icon.
     */
    public void setOvalShapeMode(boolean isOvalShape) {
        groupPanel.setOvalShapeMode(isOvalShape);
    }

    public void increaseZoom() {
        groupPanel.increaseZoom();
    }

    public void decreaseZoom() {
        groupPanel.decreaseZoom();
    }

    @Override
    public String toString() {
        return m_clusterName;
    }

    /**
     * @return the name of the cluster.
     */

    public String getClusterName() {
        return m_clusterName;
    }

    /**
     * @return the groups of the cluster.
     */

    public GroupInfo[] getAllGroups() {
        return m_groupsInfo;
    }

    /**
     * @return the members of the cluster.
     */
    public ClusterMemberInfo[] getAllMembers() {
        return m_membersInfo;
    }

    /**
     * @return the current ServiceManager instance.
     */
    public ServiceManagerImpl getServiceManager() {
        return m_serviceManager;
    }

    /**
     * Prompts the user to select a cluster xml file.
     */
    public void selectClusterFile() {
        // getting a configuration file from the client
        File file = _spaceBrowserInstance.chooseFile();

        if (file == null)
            return;

        String configFileName = file.getPath();

        // if user didn't supply the extension, we add it for him.
        if (!configFileName.endsWith(".xml"))
            configFileName += ".xml";


        try {
            // set the hourglass cursor
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            EditCluster editCluster = new EditCluster(configFileName);
            DefaultMutableTreeNode clusterRootNode = setClusterToBrowser(editCluster, null, true, true, false,false);

            String clusterName = editCluster.getClusterName();
            // Shows the root node returned above within the tree cached for this cluster's name.
            getClusterTree(clusterName).showHighLevelNode(clusterRootNode, null);

        } catch (Exception ex) {
            // Parsing and display failures are reported in a dialog; the finally block still
            // restores the cursor.
            SpaceBrowser.expDialog.showException("cluster configuration parsing", ex);
            return;
        } finally {
            // reverting to the default cursor
            _parentFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

    }

    /**
     * Creates the Container Tree for the cluster if such a tree does not already exist.
     *
     * @param editCluster       the cluster to set.
     * @param spaceID           the space ServiceId.
     * @param isRefreshClusterView refresh operation (True) OR set cluster operation ( False).
     * @param isBrowserViewOnly if true, the cluster tree is not added to the UI component.
     * @return the cluster root node
     */

    private DefaultMutableTreeNode setClusterToBrowser(EditCluster editCluster, ServiceID spaceID, boolean isRefreshClusterView, boolean isBrowserViewOnly, boolean isAddOperationsNode,boolean isUnmanagedSpace) {

        final boolean isClusterNodesSelected = _spaceBrowserInstance.isClustersTreeNodeSelected();

        // The service manager thread is paused whenever the clusters tree node is not the selected
        // browser node.
        setClusterView(editCluster, isRefreshClusterView, false, ! isClusterNodesSelected, isAddOperationsNode);

        String clusterName = editCluster.getClusterName();
        // Safe lookup only because setClusterView above has just put a wrapper for this name; if
        // it failed, getClusterTree throws NullPointerException.
        ClusterTree clusterTreeObj = getClusterTree(clusterName);

        JTree clusterTree = clusterTreeObj.getTree();

        DefaultTreeModel treeModel = (DefaultTreeModel) clusterTree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        // The root node carries the EditCluster as its user object, so the tree root reflects the
        // most recently set cluster.
        root.setUserObject(editCluster);
        _spaceBrowserInstance.addClusterTree(clusterTreeObj, root, editCluster, isRefreshClusterView);

        if (isRefreshClusterView) // Display Cluster panel only if not a show operation
            _spaceBrowserInstance.showClusterPanel(editCluster, false, ! isClusterNodesSelected, isAddOperationsNode);


        // selectClusterFile passes isBrowserViewOnly as true, so only addCluster adds the tree to
        // the UI component, and only once one has been set.
        if (!isBrowserViewOnly && _uiComponent != null) {
            _uiComponent.addClusterTree(clusterTree, editCluster.getClusterName(), spaceID,isUnmanagedSpace);

        }

        return root;


    }

    /**
     * Updates the ServiceID of a space. This is done for spaces that originally were created externally,
     * and were later included in a cluster xml file.
     *
     * @param clusterName the cluster name.
     * @param spaceID     the space ServiceId.
     * @param memberName  the member name.
     */
    public void setSpaceID(String clusterName, ServiceID spaceID, String memberName) {
        ClusterWrapper clusterWrapper = _clusterWrappersMap.get(clusterName);

        if (clusterWrapper != null) {
            EditCluster editCluster = clusterWrapper.getEditCluster();
            editCluster.setSpaceIDToMember(spaceID, memberName);
        }

        // The group panel is updated even when no cluster of that name is open.
        groupPanel.setSpaceIDToNode(spaceID, memberName);
    }

    /**
     * Updates the ServiceID of a space. This is done for spaces that originally were created externally,
     * and were later included in a cluster xml file.
     *
     * @param spaceID    the space ServiceId.
     * @param memberName the member name.
     */
    public void setSpaceID(ServiceID spaceID, String memberName) {
        Collection<ClusterWrapper> clusterWrappersCollection = _clusterWrappersMap.values();

        Iterator<ClusterWrapper> iterator = clusterWrappersCollection.iterator();

        while (iterator.hasNext()) {
            ClusterWrapper clusterWrapper = iterator.next();

            if (clusterWrapper != null) {
                EditCluster editCluster = clusterWrapper.getEditCluster();
                editCluster.setSpaceIDToMember(spaceID, memberName);
            }

            // The group panel is updated once per wrapper, so with several open clusters the same
            // node update repeats; with no clusters it is never updated.
            groupPanel.setSpaceIDToNode(spaceID, memberName);
        }

    }

    /**
     * Adds a cluster file.
     *
     * @param editCluster       the cluster to use for the cluster panel.
     * @param clusterName       the cluster name.
     * @param isRefreshClusterView refresh operation (True) OR set cluster operation ( False).
     * @param spaceID           the space ServiceId.
     * @throws Exception
     */

    public void addCluster(EditCluster editCluster, String clusterName, boolean isRefreshClusterView, ServiceID spaceID,boolean isUnmanagedSpace)
            throws Exception {
        // Adding a cluster whose name is already open is silently ignored, even if editCluster is
        // a different object.
        if (containsCluster(clusterName))
            return;

        setClusterToBrowser(editCluster, spaceID, isRefreshClusterView, false, true, isUnmanagedSpace);
    }


    /**
     * Adds the edit cluster and cluster tree.
     *
     * @param editCluster the cluster to use for the cluster panel.
     * @param clusterTree the cluster tree component.
     */
    public void putCluster(EditCluster editCluster, ClusterTree clusterTree) {
        String clusterId = editCluster.getClusterName();
        if (!_clusterWrappersMap.containsKey(clusterId)) {
            _clusterWrappersMap.put(clusterId, new ClusterWrapper(clusterTree, editCluster));
        }
    }


    /**
     * Remove the cluster from this instance.
     *
     * @param clusterId the cluster identity.
     */
    public void removeCluster(String clusterId) {
        // The current cluster is cleared even when a different cluster is removed, so the next
        // setClusterView treats any cluster as newly selected.
        _clusterWrappersMap.remove(clusterId);

        //remove the relationship between the showed Edit Cluster and Services Manager
        this.curEditCluster = null;

    }

    public void removeSpace(ServiceID serviceID) {
        m_clusterPanel.removeSpace(serviceID);
    }

    /**
     * Checks if a cluster file is already used in the tree (opened).
     *
     * @param clusterId the cluster identity.
     */
    public boolean containsCluster(String clusterId) {
        return _clusterWrappersMap.containsKey(clusterId);
    }


    /**
     * @return the curernt cluster tree object
     */
    public ClusterTree getClusterTree(String clusterName) {
        // Throws NullPointerException when no cluster with this name has been added; check
        // containsCluster first.
        return _clusterWrappersMap.get(clusterName).getClusterTree();

    }

    public void setGroupInfo(GroupInfo groupInfo) {
        groupPanel.setGroupInfo(groupInfo);
    }

    public void setUIComponent(UI uiComponent) {
        this._uiComponent = uiComponent;
    }


    /**
     * Set the cluster tree node selected.
     *
     * @param nodeId The node id.
     */
    public void setClusterTreeNode(String nodeId) {
        try {
            // set the hourglass cursor
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // do an immediate display of the cursor
            Toolkit.getDefaultToolkit().sync();


            // now find the node in the tree with a path
            JTree conTree = _spaceBrowserInstance.getContainerTree();

            int i = 0;
            String lastComponentName = "";
            TreePath treePath = null;
            boolean isClusterNodeFound = false;
            Object secondComponent = null;

            // first find the current cluster node under the clusters root
            for (; !isClusterNodeFound && i < conTree.getRowCount(); i++) {
                treePath = conTree.getPathForRow(i);
                if (treePath != null) {
                    lastComponentName = treePath.getLastPathComponent().toString();
                    secondComponent = treePath.getPathComponent(1);

                    if (lastComponentName.equals(this.m_clusterName) &&
                            secondComponent.toString().equals("Clusters")) {
                        isClusterNodeFound = true;
                    }
                }
            }

            // Returns only when the last row had no path; if no cluster matched, treePath holds
            // the last row and the search goes on from the end of the tree.
            if (treePath == null) {
                return;
            }

            conTree.expandPath(treePath);

            // then look for the node with the requested cluster guiID
            for (; conTree.getPathForRow(i) != null; i++) {
                treePath = conTree.getPathForRow(i);
                Object memberNode = treePath.getLastPathComponent();
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) memberNode;
                TreeNode[] nodePath = treeNode.getPath();
                String clusterId = JSpaceUIUtils.createClusterGuiId(nodePath);
                boolean isRequiredMember = clusterId.equals(nodeId);
                if (isRequiredMember)
                    break;
            }

            // When no row matches, i is past the last row, the path is null and nothing is
            // selected.
            TreePath path = conTree.getPathForRow(i);
            if (path != null) {
                conTree.expandPath(path);
                conTree.setSelectionPath(path);

                // find out if this is an overview node, and open it up if it is.
                if (!((DefaultMutableTreeNode) path.getLastPathComponent()).isLeaf())
                    _spaceBrowserInstance.doNodeSelected(path);

            }
        } catch (Exception e) {
            _spaceBrowserInstance.debug(e);
        } finally {

            // reverting to the default cursor
            _parentFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public GroupPanel getGroupPanel() {
        return groupPanel;
    }

    public void stopAllGraphTreads() {
        groupPanel.getGraphPanel().stop();
    }

    public void startGraphTread(String groupName) {
        // groupName is not used; the single graph panel is always stopped, then restarted.
        stopAllGraphTreads();
        groupPanel.getGraphPanel().start();
    }

    /**
     * Checks if a member exists in the cluster.
     *
     * @param memberName the space name to search for
     */
    public boolean isExistMember(String memberName) {
        // m_membersInfo is null until a cluster view has been set, so calling this earlier throws
        // NullPointerException.
        for (int i = 0; i < m_membersInfo.length; i++) {
            if (m_membersInfo[i].memberName.equals(memberName))
                return true;
        }
        return false;
    }

    private class ClusterWrapper {

        private ClusterTree _clusterTree;
        private EditCluster _editCluster;

        public ClusterWrapper(ClusterTree clusterTree, EditCluster editCluster) {
            this._clusterTree = clusterTree;
            this._editCluster = editCluster;
        }

        public EditCluster getEditCluster() {
            return _editCluster;
        }

        public void setEditCluster(EditCluster editCluster) {
            this._editCluster = editCluster;
        }

        public ClusterTree getClusterTree() {
            return _clusterTree;
        }

    } // class ClusterWrapper


}
