/*
 * Keeps the Swing tree model of deployments reported by GSMs, of their processing-unit instances
 * as those services are discovered, and of spaces outside any deployment. importOpStrings and
 * addOpStrings add deployment nodes; addServiceHolder places an instance once both the GSM's
 * listing and the discovered service are known, whichever comes last, with _pendingInstances
 * holding the GSM's data meanwhile. syncElementNodes keeps a placeholder for each element with no
 * running instance, and cluster trees wait in _pendingClusters until their space is in the tree.
 * Structural model changes are made while holding the _treeModel lock.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.gsc.HostGSCsComponent;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.admin.ui.grid.treenode.GatewayPUServiceNode;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.jdbc.driver.GDriver;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.Uuid;

import org.cybetro.sql.DatabaseConnection;
import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.openspaces.pu.container.servicegrid.PUServiceBean;

/**
 * Builds and keeps the deployments tree of the "Deployed Processing Units" tab:
 * <pre>
 * Processing Units                      (puRoot)
 *   deployment                          (OpStringHolder)
 *     Processing Unit Instances         (PURootNode)
 *       instance                        (ServiceHolder; its services below, see HostGSCsComponent)
 *       element without instances       (ServiceElementHolder)
 *     cluster                           (copy of the cluster view's tree)
 * Unmanaged Spaces                      (only while there is one)
 *   space                               (SpaceNode, with its operation leaves)
 * </pre>
 * The GSMs report deployments through UI; instances are placed as their services are discovered.
 */
public class TreeWorker {
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * Static, so it is shared by every TreeWorker and read by the static helpers; the constructor
     * makes it the first child of this worker's hidden root, ahead of Unmanaged Spaces.
     */
    public static final DefaultMutableTreeNode puRoot = new DefaultMutableTreeNode("Processing Units");

    private final DefaultMutableTreeNode _root = new DefaultMutableTreeNode("Service Grid Network");
    /**
     * Attached under _root only while it has space nodes: addUnmanagedSpace inserts it,
     * removeService takes it out once empty.
     */
    private final DefaultMutableTreeNode _spacesRoot = new DefaultMutableTreeNode("Unmanaged Spaces");
    /**
     * Also the lock for structural changes, so a lookup and the insert or removal it decides on
     * happen as one step.
     */
    private final DefaultTreeModel _treeModel = new DefaultTreeModel(_root);
    /** Instances a GSM reported whose service is not discovered yet, by service ID. */
    private final Map<ServiceID, Object[]> _pendingInstances = Collections.synchronizedMap(new HashMap<ServiceID, Object[]>());
    /** Cluster trees whose space was not under its deployment yet, by space ID. */
    private final Map<ServiceID, Object[]> _pendingClusters = Collections.synchronizedMap(new HashMap<ServiceID, Object[]>());
    private JTree _tree;
    private TreeServiceNotificationListener _treeServiceNotificationListener;
    private OpStringGraph _opStringGraph;

    public TreeWorker(MainUI mainUI) {
        _root.add(puRoot);
    }

    public JTree makeTree() {
        _tree = new JTree(_treeModel);
        // The root itself is hidden, so Processing Units and Unmanaged Spaces show as top-level
        // nodes with handles.
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        // Only one node can be selected at a time.
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        return _tree;
    }

    public DefaultTreeModel getTreeModel() {
        return _treeModel;
    }

    public void setTreeServiceNotificationListener(TreeServiceNotificationListener listener) {
        _treeServiceNotificationListener = listener;
    }

    public TreeServiceNotificationListener getTreeServiceNotificationListener() {
        return _treeServiceNotificationListener;
    }

    public void setOpStringGraph(OpStringGraph opStringGraph) {
        _opStringGraph = opStringGraph;
    }

    public boolean isServicesDisplayed() {
        // True while either root holds a child, which for _spacesRoot also means it is attached.
        return puRoot.getChildCount() > 0 || _spacesRoot.getChildCount() > 0;
    }

    static ServiceID toServiceID(Uuid uuid) {
        // Copies both 64-bit halves, so the ID a GSM gives an instance can be used to look the
        // service up in the repository and in the tree.
        return new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    private static List<DefaultMutableTreeNode> children(TreeNode node) {
        // Returns a snapshot list, so callers may remove nodes while looping; a null node yields
        // an empty list, which lets lookups chain through a missing deployment or instance node
        // and end in null or an empty result. Every child must be a DefaultMutableTreeNode.
        List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
        if (node != null)
            for (Enumeration<? extends TreeNode> e = node.children(); e.hasMoreElements(); )
                list.add((DefaultMutableTreeNode) e.nextElement());
        return list;
    }

    // ---------------------------------------------------------------- deployments

    public DefaultMutableTreeNode getOpStringTreeNode(String opStringName) {
        // Linear search by name over the cached deployment of each holder, without asking a GSM;
        // every child of puRoot must hold an OpStringHolder.
        for (DefaultMutableTreeNode node : children(puRoot))
            if (((OpStringHolder) node.getUserObject()).getOpString(false).getName().equals(opStringName))
                return node;
        return null;
    }

    private OpStringHolder getOpStringHolder(String opStringName) {
        DefaultMutableTreeNode node = getOpStringTreeNode(opStringName);
        return node == null ? null : (OpStringHolder) node.getUserObject();
    }

    /**
     * Found by type, not by position; null when the deployment node has none.
     */
    private static PURootNode getPURootNode(TreeNode opStringNode) {
        for (DefaultMutableTreeNode node : children(opStringNode))
            if (node instanceof PURootNode)
                return (PURootNode) node;
        return null;
    }

    /** Asks the GSM for all its deployments. */
    public void importOpStrings(ServiceItem item) {
        try {
            // The item must be a ProvisionMonitor whose admin is a DeployAdmin; the host address
            // is passed as null and only appears in the fine log.
            ProvisionMonitor monitor = (ProvisionMonitor) item.service;
            DeployAdmin deployAdmin = (DeployAdmin) monitor.getAdmin();
            addOpStrings(null, monitor, item.serviceID, deployAdmin, deployAdmin.getOperationalStringManagers());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Reading the deployments of GSM " + item.serviceID + " failed", e);
        }
    }

    /**
     * Adds the deployments of the given managers, or adds the GSM to deployments already shown, and
     * places the instances whose services are known.
     */
    public void addOpStrings(String hostAddress, ProvisionMonitor monitor, ServiceID monitorID,
                             DeployAdmin deployAdmin, OperationalStringManager[] managers) {
        // Each manager has its own try, so one deployment that fails to read does not stop the
        // rest.
        for (OperationalStringManager manager : managers) {
            try {
                OperationalString opString = manager.getOperationalString();
                DefaultMutableTreeNode opStringNode;
                synchronized (_treeModel) {
                    // Finding and inserting under the same lock keeps two GSMs reporting one
                    // deployment from creating two nodes for it.
                    opStringNode = getOpStringTreeNode(opString.getName());
                    if (opStringNode == null) {
                        opStringNode = new DefaultMutableTreeNode(new OpStringHolder(opString));
                        // The instances node is added before the deployment node goes into the
                        // model, so every deployment node has one.
                        opStringNode.add(new PURootNode());
                        _treeModel.insertNodeInto(opStringNode, puRoot, puRoot.getChildCount());
                        if (_tree != null)
                            _tree.expandPath(new TreePath(puRoot.getPath()));
                    }
                }
                OpStringHolder holder = (OpStringHolder) opStringNode.getUserObject();
                // Backup GSMs are recorded too, so findPrimary can later choose among them.
                holder.addManager(monitor, monitorID, deployAdmin, manager);
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.fine("Deployment [" + opString.getName() + "] of GSM at " + hostAddress
                            + (manager.isManaging() ? " (managing)" : " (backup)"));
                // Only the managing GSM's view of the deployment and its instance list is used; a
                // backup's stops here.
                if (!manager.isManaging())
                    continue;
                // The managing GSM's copy replaces the one the node was created with, which may
                // have come from a backup.
                holder.setOpString(opString);
                for (ServiceElement element : opString.getServices()) {
                    for (ServiceBeanInstance instance : manager.getServiceBeanInstances(element)) {
                        ServiceID id = toServiceID(instance.getServiceBeanID());
                        ServiceItem item = Repository.getInstance().getServiceItem(id);
                        if (item == null) {
                            // The entry holds the deployment name, element and instance, the
                            // layout addService reads back.
                            _pendingInstances.put(id, new Object[]{opString.getName(), element, instance});
                            // The service may have come meanwhile and found nothing pending.
                            item = Repository.getInstance().getServiceItem(id);
                            // If the service arrived between the two lookups, addService may
                            // already have taken the entry and placed it, and remove returning
                            // null then means skip. Example: discovery runs after the put, removes
                            // the entry and places the instance, so here the item is found but
                            // remove gives null and nothing is placed twice.
                            if (item == null || _pendingInstances.remove(id) == null)
                                continue;
                        }
                        addServiceHolder(opStringNode, item, element, instance);
                    }
                }
                // Placed instances may replace element placeholders, and new elements may need
                // one.
                syncElementNodes(opStringNode);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Reading a deployment of GSM " + monitorID + " failed", e);
            }
        }
    }

    public void updateOpString(OperationalString opString) {
        // Deployments not in the tree are ignored.
        DefaultMutableTreeNode node = getOpStringTreeNode(opString.getName());
        if (node != null) {
            ((OpStringHolder) node.getUserObject()).setOpString(opString);
            syncElementNodes(node);
        }
    }

    /**
     * Found by name; only the first match is removed.
     */
    public void removeOpString(OperationalString opString) {
        synchronized (_treeModel) {
            DefaultMutableTreeNode node = getOpStringTreeNode(opString.getName());
            if (node != null)
                _treeModel.removeNodeFromParent(node);
        }
    }

    /** The GSM that now manages the deployment became primary. */
    public void setManaging(ProvisionMonitor monitor, ServiceID serviceID, String opStringName) {
        // findPrimary asks each known manager again; nodeChanged lets the view redraw the node.
        DefaultMutableTreeNode node = getOpStringTreeNode(opStringName);
        if (node != null) {
            ((OpStringHolder) node.getUserObject()).findPrimary();
            _treeModel.nodeChanged(node);
        }
    }

    /** Drops the GSM from the deployments; those left with no GSM leave the tree. */
    public void removeMonitor(ServiceItem item) {
        // Iterates over a snapshot, so removing deployment nodes inside the loop is allowed; the
        // item must be a ProvisionMonitor, matched by equals.
        for (DefaultMutableTreeNode node : children(puRoot)) {
            OpStringHolder holder = (OpStringHolder) node.getUserObject();
            if (holder.removeManager((ProvisionMonitor) item.service)) {
                synchronized (_treeModel) {
                    _treeModel.removeNodeFromParent(node);
                }
            }
        }
    }

    public void addServiceElementNode(ServiceElement element) {
        // Handled the same as an update: syncElementNodes adds the placeholder when the refreshed
        // deployment lists the element.
        updateServiceElement(element);
    }

    public void updateServiceElement(ServiceElement element) {
        DefaultMutableTreeNode node = getOpStringTreeNode(element.getOperationalStringName());
        if (node == null)
            return;
        ((OpStringHolder) node.getUserObject()).getOpString(true);
        // The deployment was just re-read from the primary GSM; instance holders whose element
        // equals the given one take the passed object in its place.
        for (DefaultMutableTreeNode child : children(getPURootNode(node)))
            if (child.getUserObject() instanceof ServiceHolder && element.equals(((ServiceHolder) child.getUserObject()).element))
                ((ServiceHolder) child.getUserObject()).element = element;
        syncElementNodes(node);
    }

    public void removeServiceElement(ServiceElement element) {
        DefaultMutableTreeNode node = getOpStringTreeNode(element.getOperationalStringName());
        if (node != null) {
            synchronized (_treeModel) {
                // Both instance nodes and placeholders of the element are removed; the deployment
                // is then re-read and placeholders rebuilt.
                for (DefaultMutableTreeNode child : children(getPURootNode(node))) {
                    Object uo = child.getUserObject();
                    if (uo instanceof ServiceHolder && element.equals(((ServiceHolder) uo).element)
                            || uo instanceof ServiceElementHolder && element.equals(((ServiceElementHolder) uo).element))
                        _treeModel.removeNodeFromParent(child);
                }
            }
            ((OpStringHolder) node.getUserObject()).getOpString(true);
            syncElementNodes(node);
        }
        // The graph is told even when the deployment is not in the tree.
        if (_opStringGraph != null)
            _opStringGraph.removeServiceElements(new ServiceElement[]{element});
    }

    /**
     * Shows an element that has no running instance as a ServiceElementHolder under the instances
     * node, and removes that node once an instance runs or the element left the deployment.
     */
    private void syncElementNodes(DefaultMutableTreeNode opStringNode) {
        // Uses the cached deployment, not a fresh read. Example: elements A, B and C, an instance
        // of A running, placeholders for B and D: running is [A], elements becomes [B, C]; B's
        // placeholder stays and B leaves the list, D's is removed, and C gets a new placeholder at
        // the end.
        PURootNode instancesNode = getPURootNode(opStringNode);
        OperationalString opString = ((OpStringHolder) opStringNode.getUserObject()).getOpString(false);
        synchronized (_treeModel) {
            List<ServiceElement> running = new ArrayList<ServiceElement>();
            for (DefaultMutableTreeNode child : children(instancesNode))
                if (child.getUserObject() instanceof ServiceHolder)
                    running.add(((ServiceHolder) child.getUserObject()).element);
            List<ServiceElement> elements = new ArrayList<ServiceElement>();
            for (ServiceElement element : opString.getServices())
                if (!running.contains(element))
                    elements.add(element);
            for (DefaultMutableTreeNode child : children(instancesNode)) {
                // List.remove takes one match, so a second placeholder for the same element is
                // removed as stale.
                if (child.getUserObject() instanceof ServiceElementHolder
                        && !elements.remove(((ServiceElementHolder) child.getUserObject()).element))
                    _treeModel.removeNodeFromParent(child);
            }
            for (ServiceElement element : elements)
                _treeModel.insertNodeInto(new DefaultMutableTreeNode(new ServiceElementHolder(element)),
                        instancesNode, instancesNode.getChildCount());
        }
    }

    // ---------------------------------------------------------------- instances

    /** Places a discovered processing-unit instance under its deployment. */
    public void addService(ServiceItem item) {
        // Services other than processing-unit beans are not placed in this tree.
        if (!(item.service instanceof PUServiceBean))
            return;
        // Data left by a GSM listing wins; otherwise the repository supplies element and instance.
        // An element it does not know leaves the instance unplaced until a GSM lists it and the
        // repository returns its item.
        Object[] pending = _pendingInstances.remove(item.serviceID);
        if (pending == null) {
            ServiceElement element = Repository.getServiceElement(item.serviceID);
            if (element == null)
                return;
            pending = new Object[]{element.getOperationalStringName(), element, Repository.getServiceBeanInstance(item.serviceID)};
        }
        DefaultMutableTreeNode opStringNode = getOpStringTreeNode((String) pending[0]);
        // If the deployment is not in the tree nothing is placed, and the pending entry is already
        // gone.
        if (opStringNode != null) {
            addServiceHolder(opStringNode, item, (ServiceElement) pending[1], (ServiceBeanInstance) pending[2]);
            syncElementNodes(opStringNode);
        }
    }

    /**
     * Synchronized: the GSM import and the instance's discovery may place it at once, and the copy
     * built last would register its space nodes in the repository, outside the tree.
     */
    private synchronized void addServiceHolder(DefaultMutableTreeNode opStringNode, ServiceItem item, ServiceElement element,
                                  ServiceBeanInstance instance) {
        // Instances are matched by service ID, so a second call for one instance places nothing
        // new.
        PURootNode instancesNode = getPURootNode(opStringNode);
        DefaultMutableTreeNode placed = findServiceHolderNode(opStringNode, item.serviceID);
        if (placed != null) {
            // Discovered before the GSM listed it, it was placed with no instance: it takes this one.
            ServiceHolder holder = (ServiceHolder) placed.getUserObject();
            // An instance already set is kept.
            if (holder.instance == null && instance != null) {
                holder.instance = instance;
                _treeModel.nodeChanged(placed);
            }
            return;
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                new ServiceHolder(item, element, instance, (OpStringHolder) opStringNode.getUserObject()));
        try {
            // Child nodes are built before the node enters the model, so it appears complete; on
            // failure it is still inserted with whatever children were added.
            HostGSCsComponent.addDeployedServicesNodes(item, node, true);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Reading the services of " + item.serviceID + " failed", e);
        }
        synchronized (_treeModel) {
            _treeModel.insertNodeInto(node, instancesNode, instancesNode.getChildCount());
        }
        // A cluster waiting for a space inside this instance may now find its deployment through
        // the repository's space node.
        addPendingClusters();
    }

    private static DefaultMutableTreeNode findServiceHolderNode(TreeNode opStringNode, ServiceID serviceID) {
        // Null when the deployment node, its instances node or a match is missing.
        for (DefaultMutableTreeNode child : children(getPURootNode(opStringNode)))
            if (child.getUserObject() instanceof ServiceHolder
                    && ((ServiceHolder) child.getUserObject()).getServiceID().equals(serviceID))
                return child;
        return null;
    }

    private void removeInstance(DefaultMutableTreeNode opStringNode, ServiceID serviceID) {
        // The pending entry goes first, so an instance removed before its service is discovered is
        // not placed later.
        _pendingInstances.remove(serviceID);
        if (opStringNode == null)
            return;
        synchronized (_treeModel) {
            DefaultMutableTreeNode node = findServiceHolderNode(opStringNode, serviceID);
            if (node == null)
                return;
            _treeModel.removeNodeFromParent(node);
        }
        // Outside the lock; it takes the lock itself and adds a placeholder when the element's
        // last instance left.
        syncElementNodes(opStringNode);
    }

    public void removeService(ServiceBeanInstance instance, String opStringName) {
        removeInstance(getOpStringTreeNode(opStringName), toServiceID(instance.getServiceBeanID()));
    }

    public void removePUInstances(List<ServiceID> serviceIDs, String opStringName) {
        // The deployment node is looked up again for each ID.
        for (ServiceID serviceID : serviceIDs)
            removeInstance(getOpStringTreeNode(opStringName), serviceID);
    }

    public void removeService(ServiceItem item) {
        // The service may be an instance in any deployment or an unmanaged space, so every place
        // is checked.
        for (DefaultMutableTreeNode opStringNode : children(puRoot))
            removeInstance(opStringNode, item.serviceID);
        synchronized (_treeModel) {
            for (DefaultMutableTreeNode node : children(_spacesRoot)) {
                if (node instanceof SpaceNode && ((SpaceNode) node).getSpaceID().equals(item.serviceID)) {
                    Repository.getInstance().removeSpace(item.serviceID);
                    _treeModel.removeNodeFromParent(node);
                }
            }
            // The getParent check skips removal when the root is already detached.
            if (_spacesRoot.getParent() != null && _spacesRoot.getChildCount() == 0)
                _treeModel.removeNodeFromParent(_spacesRoot);
        }
    }

    /** The instances of a deployment node, in tree order. */
    public static List<ServiceHolder> getPUServiceHolders(DefaultMutableTreeNode opStringNode) {
        List<ServiceHolder> holders = new ArrayList<ServiceHolder>();
        // Element placeholders are skipped.
        for (DefaultMutableTreeNode child : children(getPURootNode(opStringNode)))
            if (child.getUserObject() instanceof ServiceHolder)
                holders.add((ServiceHolder) child.getUserObject());
        return holders;
    }

    public static boolean hasEmbeddedSpace(TreeNode opStringNode, ServiceID puInstanceID) {
        // False also when the instance is not in the tree, since the null node yields no children.
        return getEmbeddedSpaceNode(findServiceHolderNode(opStringNode, puInstanceID)) != null;
    }

    private static DeployedServiceNode getEmbeddedSpaceNode(TreeNode instanceNode) {
        for (DefaultMutableTreeNode child : children(instanceNode))
            if (child instanceof DeployedServiceNode && ((DeployedServiceNode) child).getType().equals(DeployedServiceNode.TYPE_EMBEDDED))
                return (DeployedServiceNode) child;
        return null;
    }

    public static boolean hasGateway(TreeNode opStringNode, ServiceID puInstanceID) {
        // Only direct children are checked; a missing instance gives false.
        for (DefaultMutableTreeNode child : children(findServiceHolderNode(opStringNode, puInstanceID)))
            if (child instanceof GatewayPUServiceNode)
                return true;
        return false;
    }

    /**
     * 2 when the instance's embedded space is primary, 3 when backup, 1 otherwise (no embedded
     * space, or its mode unknown), -1 when the instance is not in the tree.
     */
    public static short getSpacePrimaryBackupIndication(DefaultMutableTreeNode opStringNode, ServiceID puInstanceID) {
        DefaultMutableTreeNode instanceNode = findServiceHolderNode(opStringNode, puInstanceID);
        if (instanceNode == null)
            return -1;
        DeployedServiceNode spaceNode = getEmbeddedSpaceNode(instanceNode);
        // The mode comes from the listener's record for the embedded space's service ID; an
        // unknown mode falls to 1.
        SpaceMode mode = spaceNode == null ? null : PrimaryBackupIndicationListener.getInstance().getSpaceMode(spaceNode.getServiceID());
        return (short) (mode == SpaceMode.PRIMARY ? 2 : mode == SpaceMode.BACKUP ? 3 : 1);
    }

    // ---------------------------------------------------------------- unmanaged spaces and clusters

    public void addUnmanagedSpace(IJSpace space, ServiceID spaceID) {
        SpaceNode spaceNode = new SpaceNode(space, spaceID);
        // Child nodes are built and the node registered in the repository before it enters the
        // model.
        HostGSCsComponent.addChildNodesToSpace(spaceID, false, spaceNode);
        Repository.getInstance().addSpaceNode(spaceID, spaceNode);
        synchronized (_treeModel) {
            // The spaces root is attached lazily, as the last child of the hidden root.
            if (_spacesRoot.getParent() == null)
                _treeModel.insertNodeInto(_spacesRoot, _root, _root.getChildCount());
            _treeModel.insertNodeInto(spaceNode, _spacesRoot, _spacesRoot.getChildCount());
        }
        // Clusters of unmanaged spaces wait while the spaces root is detached, so they are retried
        // now.
        addPendingClusters();
    }

    /** Where the cluster of a space is shown: under its deployment, or under the unmanaged spaces. */
    private DefaultMutableTreeNode getClusterParent(ServiceID spaceID, boolean isUnmanagedSpace) {
        if (isUnmanagedSpace)
            return _spacesRoot;
        // Walks up from the repository's node for the space to the nearest ancestor holding an
        // OpStringHolder; null when the space has no node or no such ancestor.
        DefaultMutableTreeNode node = Repository.getInstance().getSpaceNode(spaceID);
        while (node != null && !(node.getUserObject() instanceof OpStringHolder))
            node = (DefaultMutableTreeNode) node.getParent();
        return node;
    }

    /** Shows a copy of the cluster view's tree; a cluster shown before is replaced. */
    public void addClusterTree(JTree clusterTree, String clusterName, ServiceID spaceID, boolean isUnmanagedSpace) {
        DefaultMutableTreeNode parent = getClusterParent(spaceID, isUnmanagedSpace);
        // A detached parent counts as missing: the spaces root before its first space, or a
        // deployment node removed from puRoot. A later request for the same space replaces the
        // waiting one.
        if (parent == null || parent.getParent() == null) {
            // The space is not in the tree yet: the cluster is shown once it is.
            _pendingClusters.put(spaceID, new Object[]{clusterTree, clusterName, isUnmanagedSpace});
            return;
        }
        // A new node structure sharing user objects, because a node has one parent and the cluster
        // view keeps its own tree.
        DefaultMutableTreeNode copy = copy((DefaultMutableTreeNode) clusterTree.getModel().getRoot());
        synchronized (_treeModel) {
            DefaultMutableTreeNode old = (DefaultMutableTreeNode) JSpaceUIUtils.getChildTreeNode(parent, clusterName);
            int index = parent.getChildCount();
            // A replaced cluster keeps its position: if the old one sat at index 2, the copy goes
            // in at 2; otherwise it is appended.
            if (old != null) {
                index = parent.getIndex(old);
                _treeModel.removeNodeFromParent(old);
            }
            _treeModel.insertNodeInto(copy, parent, index);
        }
    }

    private void addPendingClusters() {
        // The keys are copied to an array first because addClusterTree may put entries back into
        // the map during the loop; a null from remove means another caller took that entry.
        for (ServiceID spaceID : _pendingClusters.keySet().toArray(new ServiceID[0])) {
            Object[] cluster = _pendingClusters.remove(spaceID);
            if (cluster != null)
                addClusterTree((JTree) cluster[0], (String) cluster[1], spaceID, (Boolean) cluster[2]);
        }
    }

    private static DefaultMutableTreeNode copy(DefaultMutableTreeNode node) {
        // The copy keeps each node's allowsChildren flag, recursively for all descendants.
        DefaultMutableTreeNode copy = new DefaultMutableTreeNode(node.getUserObject(), node.getAllowsChildren());
        for (DefaultMutableTreeNode child : children(node))
            copy.add(copy(child));
        return copy;
    }

    public void selectClusterOperationNode(ServiceID spaceID, String operationName, String clusterName) {
        // Tries the space's deployment first, then the unmanaged spaces root, following the path
        // cluster name, Operations, operation name; a missing step ends that try.
        for (boolean unmanaged : new boolean[]{false, true}) {
            TreeNode node = getClusterParent(spaceID, unmanaged);
            for (String name : new String[]{clusterName, "Operations", operationName})
                node = node == null ? null : JSpaceUIUtils.getChildTreeNode(node, name);
            if (node != null) {
                TreePath path = new TreePath(_treeModel.getPathToRoot(node));
                // makeTree must have been called, since _tree is used here.
                _tree.scrollPathToVisible(path);
                _tree.setSelectionPath(path);
                return;
            }
        }
    }

    // ---------------------------------------------------------------- expanding

    public void expandTree() {
        // getRowCount is read each pass, so rows shown by an expansion are expanded in turn and
        // the whole tree opens.
        for (int row = 0; row < _tree.getRowCount(); row++)
            _tree.expandRow(row);
    }

    public void collapseTree() {
        // Collapsing from the last row up keeps the indexes of rows still to visit unchanged.
        for (int row = _tree.getRowCount() - 1; row >= 0; row--)
            _tree.collapseRow(row);
    }

    public void expandPUs() {
        _tree.expandPath(new TreePath(puRoot.getPath()));
        for (DefaultMutableTreeNode node : children(puRoot))
            _tree.expandPath(new TreePath(node.getPath()));
    }

    public void collapsePUs() {
        for (DefaultMutableTreeNode node : children(puRoot))
            _tree.collapsePath(new TreePath(node.getPath()));
    }

    public void expandPUInstances() {
        expandPUs();
        for (DefaultMutableTreeNode node : children(puRoot))
            _tree.expandPath(new TreePath(getPURootNode(node).getPath()));
    }

    public void collapsePUInstances() {
        for (DefaultMutableTreeNode node : children(puRoot))
            _tree.collapsePath(new TreePath(getPURootNode(node).getPath()));
    }

    // ---------------------------------------------------------------- node kinds and user objects

    /** The "Processing Unit Instances" node of a deployment. */
    public static class PURootNode extends DefaultMutableTreeNode {
        PURootNode() {
            super("Processing Unit Instances");
        }
    }

    /** A space not started by a GSC, with its operation leaves. */
    public static class SpaceNode extends DefaultMutableTreeNode implements IConnectionProvider {
        private final IJSpace _space;
        private final ServiceID _spaceID;
        private DatabaseConnection _connection;

        SpaceNode(IJSpace space, ServiceID spaceID) {
            // The node's text is the full space name built from the container name and the space
            // name.
            super(JSpaceUtilities.createFullSpaceName(space.getURL().getContainerName(), space.getName()));
            _space = space;
            _spaceID = spaceID;
        }

        public IJSpace getSpace() {
            return _space;
        }

        public ServiceID getSpaceID() {
            return _spaceID;
        }

        /** Opened on first use; a failed connect is logged and null returned, to try again later. */
        public synchronized DatabaseConnection getConnection() {
            // Synchronized so concurrent callers share one connection; it is stored only after
            // gsConnect succeeds.
            if (_connection == null) {
                try {
                    DatabaseConnection connection = new DatabaseConnection(new GDriver(),
                            JSpaceUIUtils.createSecuredContextProperties(), _space);
                    connection.gsConnect();
                    _connection = connection;
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Connecting to space " + this + " failed", e);
                }
            }
            return _connection;
        }
    }

    /**
     * A deployment and the GSMs that know it: the managing one (primary) and its backups. The
     * public fields are those of the primary GSM.
     */
    public static class OpStringHolder {
        /**
         * These package fields mirror the primary GSM and are rewritten by findPrimary.
         */
        ProvisionMonitor monitor;
        DeployAdmin deployAdmin;
        /** Deployments made by the grid itself rather than by a user; they are not undeployed here. */
        boolean svcGridDeployment;
        private OperationalString _opString;
        /**
         * Each entry is {monitor, monitor ID, DeployAdmin, manager}; index 3 is the manager, 1 the
         * ID.
         */
        private final List<Object[]> _managers = new ArrayList<Object[]>();
        private Object[] _primary;
        private boolean _isSecured;
        private boolean _undeploying;

        OpStringHolder(OperationalString opString) {
            _opString = opString;
        }

        synchronized void addManager(ProvisionMonitor monitor, ServiceID monitorID, DeployAdmin deployAdmin,
                                     OperationalStringManager manager) {
            // A GSM already listed, matched by equals, is replaced rather than added twice.
            _managers.removeIf(m -> m[0].equals(monitor));
            _managers.add(new Object[]{monitor, monitorID, deployAdmin, manager});
            findPrimary();
        }

        /** Returns true when no GSM is left. */
        synchronized boolean removeManager(ProvisionMonitor monitor) {
            _managers.removeIf(m -> m[0].equals(monitor));
            findPrimary();
            return _managers.isEmpty();
        }

        /** Makes the managing GSM the primary; without one, the first GSM known. */
        public synchronized void findPrimary() {
            // Example: managers [A backup, B managing] make B primary; [A not answering, B backup]
            // keep A, the first. A manager that throws is skipped.
            _primary = _managers.isEmpty() ? null : _managers.get(0);
            for (Object[] m : _managers) {
                try {
                    if (((OperationalStringManager) m[3]).isManaging()) {
                        _primary = m;
                        break;
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.FINE, "GSM " + m[1] + " did not answer", e);
                }
            }
            monitor = _primary == null ? null : (ProvisionMonitor) _primary[0];
            deployAdmin = _primary == null ? null : (DeployAdmin) _primary[2];
            try {
                // If the check throws, the previous secured flag stays.
                _isSecured = monitor instanceof SecuredService && ((SecuredService) monitor).isServiceSecured();
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "GSM did not answer", e);
            }
        }

        /** The deployment as last read, or read again from the primary GSM when refresh is set. */
        public synchronized OperationalString getOpString(boolean refresh) {
            // Without a primary, or when the read fails, the last copy is returned.
            if (refresh && getPrimary() != null) {
                try {
                    _opString = getPrimary().getOperationalString();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Reading deployment [" + _opString.getName() + "] failed", e);
                }
            }
            return _opString;
        }

        synchronized void setOpString(OperationalString opString) {
            _opString = opString;
        }

        public synchronized OperationalStringManager getPrimary() {
            return _primary == null ? null : (OperationalStringManager) _primary[3];
        }

        public ProvisionMonitor getPrimaryProvisioner() {
            return monitor;
        }

        public SecuredService getSecuredService() {
            return monitor instanceof SecuredService ? (SecuredService) monitor : null;
        }

        public synchronized ServiceID getSecuredServiceID() {
            // The ID returned is the primary GSM's.
            return _primary == null ? null : (ServiceID) _primary[1];
        }

        public boolean isSecured() {
            return _isSecured;
        }

        public boolean isUndeploying() {
            return _undeploying;
        }

        public void setUndeploying(boolean undeploying) {
            _undeploying = undeploying;
        }

        public String toString() {
            return _opString.getName();
        }
    }

    /** A running instance of a deployment. */
    public static class ServiceHolder {
        final ServiceItem item;
        /**
         * Null when the service was discovered before a GSM listed it; addServiceHolder fills it
         * in then.
         */
        ServiceBeanInstance instance;
        /**
         * Replaced by updateServiceElement with the equal object it is given.
         */
        ServiceElement element;
        private final OpStringHolder _opStringHolder;

        ServiceHolder(ServiceItem item, ServiceElement element, ServiceBeanInstance instance, OpStringHolder opStringHolder) {
            this.item = item;
            this.element = element;
            this.instance = instance;
            _opStringHolder = opStringHolder;
        }

        public ServiceID getServiceID() {
            return item.serviceID;
        }

        public ServiceElement getServiceElement() {
            return element;
        }

        public ServiceBeanInstance getServiceBeanInstance() {
            return instance;
        }

        /** The element name and instance ID, e.g. "mySpace [2]". */
        public String getDescription() {
            // The ID comes from the instance's config; without an instance only the name is shown.
            Long instanceID = instance == null ? null : instance.getServiceBeanConfig().getInstanceID();
            return element.getName() + (instanceID == null ? "" : " [" + instanceID + "]");
        }

        public String getHostAddress() {
            return instance == null ? null : instance.getHostAddress();
        }

        public String[] getZones() {
            // Zones are read from the repository on each call; none gives an empty array.
            Set<String> zones = Repository.getInstance().getServiceZones(item.serviceID);
            return zones == null ? new String[0] : zones.toArray(new String[zones.size()]);
        }

        /** Instances are guarded by the GSM of their deployment. */
        public SecuredService getSecuredService() {
            return _opStringHolder.getSecuredService();
        }

        public ServiceID getSecuredServiceID() {
            return _opStringHolder.getSecuredServiceID();
        }

        public boolean isSecured() {
            return _opStringHolder.isSecured();
        }

        public String toString() {
            return getDescription();
        }
    }

    /** An element of a deployment that has no running instance. */
    public static class ServiceElementHolder {
        /**
         * Matched with equals by syncElementNodes and removeServiceElement.
         */
        final ServiceElement element;

        ServiceElementHolder(ServiceElement element) {
            this.element = element;
        }

        public String toString() {
            return element.getName() + " (no instance running)";
        }
    }
}
