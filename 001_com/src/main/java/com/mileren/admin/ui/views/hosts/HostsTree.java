/*
 * Maintains a Swing tree whose root holds a fixed utilization node at index 0, followed by one
 * node per host, each with a child node for every grid service found on it. serviceAdded
 * classifies the service and resolves its host on the calling thread. Both serviceAdded and
 * serviceRemoved change the model only inside SwingUtilities.invokeLater, so every tree change
 * runs on the event thread. Hosts are matched by address and services by ServiceID, and a host
 * node is removed when its last service goes. ServiceTreeObject and its five subclasses are the
 * user objects of service nodes, carrying details read from the service plus figures filled in
 * later.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.cli.ServiceFinder;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsa.AgentIdAware;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.os.OSDetails;
import com.mileren.security.service.SecuredService;

import java.awt.Component;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

import org.jini.rio.entry.ApplianceInfo;

/**
 * The hosts tree: under the root, the utilization summary node and one node per host, each
 * holding the grid services (agents, managers, containers, lookup services) running on it.
 */
public class HostsTree {
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

    /**
     * Static, so every HostsTree instance shares these two nodes; the utilization node is expected
     * at index 0, which is why the host scans below start at 1.
     */
    static final DefaultMutableTreeNode _rootNode = new DefaultMutableTreeNode("Hosts");
    static final DefaultMutableTreeNode _utilizationNode = new DefaultMutableTreeNode("Hosts Utilization");

    private final DefaultTreeModel _model = new DefaultTreeModel(_rootNode);
    private final JTree _tree = new JTree(_model);

    public HostsTree(MainUI mainUI, HostsViewPanel hostsViewPanel) {
        // Inserted first so it takes index 0; getHostsCount subtracts one for it.
        _model.insertNodeInto(_utilizationNode, _rootNode, 0);
        _tree.setRootVisible(true);
        _tree.setShowsRootHandles(true);
        final Icon hostIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/pc_on_network.gif");
        _tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                // Only host nodes get the host icon; if the image could not be loaded the renderer
                // keeps its default icon.
                if (((DefaultMutableTreeNode) value).getUserObject() instanceof HostTreeObject && hostIcon != null) {
                    setIcon(hostIcon);
                }
                return this;
            }
        });
    }

    public JTree getTree() {
        return _tree;
    }

    public void selectRoot() {
        _tree.setSelectionPath(new TreePath(_rootNode));
    }

    public int getHostsCount() {
        // Example: the utilization node plus three host nodes gives 4 - 1 = 3.
        return _rootNode.getChildCount() - 1;
    }

    public boolean isServicesDisplayed() {
        return getHostsCount() > 0;
    }

    public TreeNode[] getPathToRoot(TreeNode node) {
        return _model.getPathToRoot(node);
    }

    public void scrollPathToVisible(TreePath path) {
        _tree.scrollPathToVisible(path);
    }

    public void setSelectionPath(TreePath path) {
        _tree.setSelectionPath(path);
    }

    /**
     * One service of each host, through which the host's OS figures are read.
     */
    public List<ServiceTreeObject> getHostsServicesObjects() {
        List<ServiceTreeObject> result = new ArrayList<ServiceTreeObject>();
        for (int i = 0; i < _rootNode.getChildCount(); i++) {
            TreeNode hostNode = _rootNode.getChildAt(i);
            // Skips the utilization node; the child-count check keeps getChildAt(0) from failing
            // on a host node that has no services.
            if (hostNode != _utilizationNode && hostNode.getChildCount() > 0) {
                // Child 0 is the host's first service; since serviceAdded keeps lookup services
                // last, this is a non-lookup service whenever the host has one.
                result.add((ServiceTreeObject) ((DefaultMutableTreeNode) hostNode.getChildAt(0)).getUserObject());
            }
        }
        return result;
    }

    /**
     * Builds the tree object off the event thread (it asks the service for its details) and adds
     * it under its host on the event thread.
     */
    public void serviceAdded(ServiceItem serviceItem) {
        Object service = serviceItem.service;
        final ServiceTreeObject treeObject;
        // Checked in this order, so a service implementing more than one of these types takes the
        // first matching label.
        if (service instanceof ServiceRegistrar) {
            treeObject = new LUSTreeObject(serviceItem);
        } else if (service instanceof GSA) {
            treeObject = new GSATreeObject(serviceItem);
        } else if (service instanceof GSM) {
            treeObject = new GSMTreeObject(serviceItem);
        } else if (service instanceof ESM) {
            treeObject = new ESMTreeObject(serviceItem);
        } else if (service instanceof GSC) {
            treeObject = new GSCTreeObject(serviceItem);
        } else {
            // Any other kind of service is ignored and never shown in the tree.
            return;
        }
        // Resolved before queuing because it can involve InetAddress lookups that may block;
        // inside invokeLater they would stall painting.
        final HostTreeObject host = resolveHost(serviceItem);
        SwingUtilities.invokeLater(() -> {
            // Checked again on the event thread so a service reported twice still gets only one
            // node.
            if (findServiceNode(serviceItem.serviceID) != null) {
                return;
            }
            DefaultMutableTreeNode hostNode = null;
            // Starts at 1 to skip the utilization node and stops at the first host whose
            // HostTreeObject has the same address.
            for (int i = 1; i < _rootNode.getChildCount() && hostNode == null; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) _rootNode.getChildAt(i);
                if (host.equals(node.getUserObject())) {
                    hostNode = node;
                }
            }
            if (hostNode == null) {
                hostNode = new DefaultMutableTreeNode(host);
                // A new host is appended after the existing ones, so hosts appear in the order
                // they were first seen.
                _model.insertNodeInto(hostNode, _rootNode, _rootNode.getChildCount());
            }
            DefaultMutableTreeNode serviceNode = new DefaultMutableTreeNode(treeObject);
            // This back-reference lets LUSTreeObject reach its host node and sibling services.
            treeObject._node = serviceNode;
            // Lookup services go last: the host's figures are read from its first service, which a lookup service may not give.
            int at = hostNode.getChildCount();
            // Example: children [GSC, LUS, LUS] and a new GSM: at starts at 3 and steps back over
            // both lookup services to 1, giving [GSC, GSM, LUS, LUS]; a new LUS skips the loop and
            // goes at the end.
            while (!(treeObject instanceof LUSTreeObject) && at > 0
                    && ((DefaultMutableTreeNode) hostNode.getChildAt(at - 1)).getUserObject() instanceof LUSTreeObject) {
                at--;
            }
            _model.insertNodeInto(serviceNode, hostNode, at);
            // Only the root is expanded, so host nodes are visible but their services stay folded
            // until the user opens them.
            _tree.expandPath(new TreePath(_rootNode));
        });
    }

    public void serviceRemoved(final ServiceItem serviceItem) {
        // Tasks queued by invokeLater run in order, so an add already queued for this service is
        // undone by this removal.
        SwingUtilities.invokeLater(() -> {
            DefaultMutableTreeNode serviceNode = findServiceNode(serviceItem.serviceID);
            if (serviceNode != null) {
                DefaultMutableTreeNode hostNode = (DefaultMutableTreeNode) serviceNode.getParent();
                _model.removeNodeFromParent(serviceNode);
                // An emptied host node is dropped too, so no host node without services stays
                // under the root.
                if (hostNode.getChildCount() == 0) {
                    _model.removeNodeFromParent(hostNode);
                }
            }
        });
    }

    private DefaultMutableTreeNode findServiceNode(ServiceID serviceID) {
        // Linear scan of every service under every host, skipping index 0; null means the ID is
        // not in the tree.
        for (int i = 1; i < _rootNode.getChildCount(); i++) {
            TreeNode hostNode = _rootNode.getChildAt(i);
            for (int j = 0; j < hostNode.getChildCount(); j++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) hostNode.getChildAt(j);
                if (((ServiceTreeObject) node.getUserObject()).getServiceItem().serviceID.equals(serviceID)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * The host from the service's OS details, its ApplianceInfo attribute or, for a lookup service,
     * its locator. A loopback address stands for this machine, so all names of the local host meet
     * under one node.
     */
    private static HostTreeObject resolveHost(ServiceItem serviceItem) {
        // Any failure, such as a host name that cannot be resolved, files the service under an
        // unknown host instead of losing it.
        try {
            OSDetails osDetails = Repository.getInstance().getOSDetails(serviceItem, true);
            ApplianceInfo applianceInfo = ServiceFinder.getApplianceInfo(serviceItem.attributeSets);
            String host;
            // OS details come first, then the ApplianceInfo attribute, then a lookup service's own
            // locator.
            if (osDetails != null) {
                host = osDetails.getHostAddress();
            } else if (applianceInfo != null) {
                host = applianceInfo.hostAddress;
            } else if (serviceItem.service instanceof ServiceRegistrar) {
                host = ((ServiceRegistrar) serviceItem.service).getLocator().getHost();
            } else {
                return new HostTreeObject("unknown", "unknown");
            }
            InetAddress address = InetAddress.getByName(host);
            if (address.isLoopbackAddress()) {
                address = InetAddress.getLocalHost();
            }
            // The OS-reported name is kept when present; otherwise the name comes from the
            // address, which may need a reverse lookup.
            String hostName = osDetails != null ? osDetails.getHostName() : address.getHostName();
            return new HostTreeObject(hostName, address.getHostAddress());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, e.toString(), e);
            return new HostTreeObject("unknown", "unknown");
        }
    }

    /**
     * User object of a host node: equality and hash use the address alone, and the tree shows the
     * name.
     */
    public static class HostTreeObject {
        private final String _hostName;
        private final String _hostAddress;

        HostTreeObject(String hostName, String hostAddress) {
            _hostName = hostName;
            _hostAddress = hostAddress;
        }

        public String getHostAddress() {
            return _hostAddress;
        }

        @Override
        public boolean equals(Object obj) {
            // Two services with the same address but different reported names share one node,
            // labelled with the name of whichever service created it.
            return obj instanceof HostTreeObject && _hostAddress.equals(((HostTreeObject) obj)._hostAddress);
        }

        @Override
        public int hashCode() {
            return _hostAddress.hashCode();
        }

        @Override
        public String toString() {
            return _hostName;
        }
    }

    /**
     * A service under a host. Its groups, locators, zones, agent and security are read when it is
     * created; its process details on first need. The host view fills a clone with the memory and
     * CPU figures of each refresh.
     */
    public abstract static class ServiceTreeObject extends BasicWrapper implements Cloneable {
        private final ServiceItem _serviceItem;
        private final String _label;
        private final int _agentId;
        /**
         * Set only for agent-managed services that expose their agent's ID; otherwise, or if
         * reading fails, it stays null.
         */
        private String _gsaOwnerServiceID;
        private String _lookupGroups = "n/a";
        private String _lookupLocators = "n/a";
        private final String _zones;
        private boolean _secured;
        /**
         * Becomes true only once JVM details were obtained, so a null answer is asked for again on
         * the next getter call.
         */
        private boolean _lazyFieldsInitialized;
        /**
         * -1 and n/a mean not yet known; the memory and CPU fields below use the same markers.
         */
        private long _pid = -1;
        private String _jvmVersion = "n/a";
        private long _memoryUsed = -1;
        private String _memoryUtil = "n/a";
        private double _cpuUsed = -1;
        private String _cpuUtil = "n/a";
        /**
         * Set by serviceAdded when the node is created; null before that.
         */
        DefaultMutableTreeNode _node;

        ServiceTreeObject(ServiceItem serviceItem, String label) {
            _serviceItem = serviceItem;
            _label = label;
            Object service = serviceItem.service;
            // An agent ID below 0 means the service is not managed by an agent, as isManagedByGSA
            // shows.
            _agentId = Repository.getInstance().getGSAgentID(serviceItem.serviceID);
            Set<String> zones = Repository.getInstance().getServiceZones(serviceItem.serviceID);
            // No zones give an empty string, not n/a.
            _zones = zones == null ? "" : String.join(", ", zones);
            // One try covers every remote read, so a failure keeps what was set before it: a
            // failure while formatting locators leaves groups filled but locators at n/a and
            // _secured false.
            try {
                if (_agentId >= 0 && service instanceof AgentIdAware) {
                    _gsaOwnerServiceID = ((AgentIdAware) service).getGSAServiceID();
                }
                String[] groups;
                LookupLocator[] locators;
                if (service instanceof ServiceRegistrar) {
                    groups = ((ServiceRegistrar) service).getGroups();
                    locators = new LookupLocator[] {((ServiceRegistrar) service).getLocator()};
                } else {
                    // A service that is not Administrable, or whose admin is not a JoinAdmin,
                    // throws ClassCastException, which the catch below logs.
                    JoinAdmin joinAdmin = (JoinAdmin) ((Administrable) service).getAdmin();
                    groups = joinAdmin.getLookupGroups();
                    locators = joinAdmin.getLookupLocators();
                }
                // A null groups array is shown as ALL_GROUPS; an empty array gives an empty
                // string.
                _lookupGroups = groups == null ? "ALL_GROUPS" : String.join(", ", groups);
                StringBuilder sb = new StringBuilder();
                for (LookupLocator locator : locators) {
                    // Example: two locators give "x:10, y:20"; the separator is added only once
                    // something is already in the builder.
                    sb.append(sb.length() == 0 ? "" : ", ").append(locator.getHost()).append(':').append(locator.getPort());
                }
                _lookupLocators = sb.toString();
                // The instanceof test runs first, so the cast is reached only for SecuredService
                // instances.
                _secured = service instanceof SecuredService && ((SecuredService) service).isServiceSecured();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Failed to read the details of " + serviceItem.serviceID + ": " + e, e);
            }
        }

        /**
         * Synchronized so concurrent getters do not fetch the JVM details twice; until they
         * arrive, every call asks the repository again.
         */
        public synchronized void initilizeLazyFieldsIfNeeded() {
            if (!_lazyFieldsInitialized) {
                JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(_serviceItem, true);
                if (jvmDetails != null) {
                    _pid = jvmDetails.getPid();
                    _jvmVersion = jvmDetails.getVmVendor() + " " + jvmDetails.getVmVersion();
                    _lazyFieldsInitialized = true;
                }
            }
        }

        public ServiceItem getServiceItem() {
            return _serviceItem;
        }

        public String getLabel() {
            return _label;
        }

        public int getGSAgentID() {
            return _agentId;
        }

        public boolean isManagedByGSA() {
            return _agentId >= 0;
        }

        public String getGSAOwnerServiceID() {
            return _gsaOwnerServiceID;
        }

        public String getLookupGroups() {
            return _lookupGroups;
        }

        public String getLookupLocators() {
            return _lookupLocators;
        }

        public String getZones() {
            return _zones;
        }

        public boolean isSecured() {
            return _secured;
        }

        public long getPid() {
            initilizeLazyFieldsIfNeeded();
            return _pid;
        }

        public String getJVMVersion() {
            initilizeLazyFieldsIfNeeded();
            return _jvmVersion;
        }

        public long getMemoryUsed() {
            return _memoryUsed;
        }

        public void setMemoryUsed(long memoryUsed) {
            _memoryUsed = memoryUsed;
        }

        public String getMemoryUtil() {
            return _memoryUtil;
        }

        public void setMemoryUtil(String memoryUtil) {
            _memoryUtil = memoryUtil;
        }

        public double getCpuUsed() {
            return _cpuUsed;
        }

        public void setCpuUsed(double cpuUsed) {
            _cpuUsed = cpuUsed;
        }

        public String getCpuUtil() {
            return _cpuUtil;
        }

        public void setCpuUtil(String cpuUtil) {
            _cpuUtil = cpuUtil;
        }

        @Override
        public Object clone() {
            try {
                // Shallow copy: the clone shares _serviceItem and _node but has its own memory and
                // CPU fields, so setting figures on it leaves the tree's object unchanged.
                return super.clone();
            } catch (CloneNotSupportedException e) {
                // Not reached in practice, since the class implements Cloneable.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean compareRuntimeDetails(BasicWrapper wrapper) {
            // The cast runs only after equals confirmed a ServiceTreeObject; only the numeric
            // figures are compared, not the utilization strings.
            return equals(wrapper) && _memoryUsed == ((ServiceTreeObject) wrapper)._memoryUsed
                    && _cpuUsed == ((ServiceTreeObject) wrapper)._cpuUsed;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof ServiceTreeObject
                    && _serviceItem.serviceID.equals(((ServiceTreeObject) obj)._serviceItem.serviceID);
        }

        @Override
        public int hashCode() {
            return _serviceItem.serviceID.hashCode();
        }

        @Override
        public String toString() {
            // Example: a GSC under agent 2 shows as GSC-2; without an agent, as GSC.
            return _agentId >= 0 ? _label + "-" + _agentId : _label;
        }
    }

    public static class GSATreeObject extends ServiceTreeObject {
        GSATreeObject(ServiceItem serviceItem) {
            super(serviceItem, "GSA");
        }
    }

    public static class GSMTreeObject extends ServiceTreeObject {
        GSMTreeObject(ServiceItem serviceItem) {
            super(serviceItem, "GSM");
        }
    }

    public static class GSCTreeObject extends ServiceTreeObject {
        GSCTreeObject(ServiceItem serviceItem) {
            super(serviceItem, "GSC");
        }
    }

    public static class ESMTreeObject extends ServiceTreeObject {
        ESMTreeObject(ServiceItem serviceItem) {
            super(serviceItem, "ESM");
        }
    }

    public static class LUSTreeObject extends ServiceTreeObject {
        LUSTreeObject(ServiceItem serviceItem) {
            super(serviceItem, "LUS");
        }

        /**
         * The manager on the same host whose process also runs this lookup service, or null when
         * the lookup service runs on its own.
         */
        public GSMTreeObject getGsmOwnerTreeObject() {
            // A node not yet attached has no parent, so no owner is found.
            TreeNode hostNode = _node == null ? null : _node.getParent();
            // Triggers the JVM details fetch; if it fails, pid stays -1 and null is returned.
            long pid = getPid();
            if (hostNode != null && pid >= 0) {
                for (int i = 0; i < hostNode.getChildCount(); i++) {
                    Object sibling = ((DefaultMutableTreeNode) hostNode.getChildAt(i)).getUserObject();
                    // Only manager siblings are compared, and each getPid call may fetch that
                    // manager's JVM details.
                    if (sibling instanceof GSMTreeObject && ((GSMTreeObject) sibling).getPid() == pid) {
                        return (GSMTreeObject) sibling;
                    }
                }
            }
            return null;
        }
    }
}
