/*
 * Backs a one-column Swing tree table of grid services. The root's children are container (GSC)
 * nodes, kept together ahead of other service nodes (GSM, GSA, lookup, ESM), and each container
 * node holds processing-unit instance nodes. Items enter through addService(ServiceItem), which
 * sends containers to createGSCNodeIfNeededGSC and other services to createServiceNode;
 * addService(ServiceID, ServiceRecord, ServiceItem) hangs a PU instance under its container. Three
 * ServiceID-keyed maps index the container, service and PU instance nodes, and removeService and
 * clear update them together with the tree, firing nodesWereInserted/nodesWereRemoved so the view
 * follows. GSCHolder wraps a container's remote proxy and caches its service records, and
 * ServiceRecordWrapper snapshots those records per container.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.ResourceBundleHandler;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.treenode.BasicPUServiceNode;
import com.mileren.admin.ui.jtreetable.AbstractTreeTableModel;
import com.mileren.admin.ui.jtreetable.TreeTableModel;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsa.AgentIdAware;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.lrmi.nio.info.NIOInfoProvider;
import com.mileren.security.service.SecuredService;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.lookup.entry.Name;

import org.jini.rio.core.provision.ServiceRecord;
import org.jini.rio.cybernode.Cybernode;
import org.jini.rio.cybernode.CybernodeAdmin;
import org.jini.rio.entry.ApplianceInfo;
import org.jini.rio.entry.ComputeResourceUtilization;

/**
 * TreeModel
 *
 */
public class ServiceTreeTableModel
	extends AbstractTreeTableModel
{
    /**
     * Only one column exists; getColumnCount and getColumnName read this array, so cTypes must
     * stay the same length.
     */
    final String[] columnNames =
	{
	    "Services"
	};
    /**
     * Column 0 reports TreeTableModel as its class, the type the tree table uses to pick the
     * column it draws as the tree.
     */
    private Class[] cTypes = new Class[]
	{
	  TreeTableModel.class  
	};
    
    /**
     * Supplies the JTree that newly added nodes are expanded in, and is handed to every GSCHolder
     * this model creates.
     */
    private HostGSCsComponent _hostGSCsComponent;
    
    //stores <ServiceRecord.getServiceId, treeNode>
    private Map<ServiceID, DefaultMutableTreeNode> _serviceRecordsNodesMap = new HashMap<ServiceID, DefaultMutableTreeNode>();
    
    /**
     * Container nodes keyed by the container's ServiceID; createGSCNodeIfNeededGSC also
     * synchronizes on this map so that its lookup and put happen as one step.
     */
    private ConcurrentMap<ServiceID, ServiceTreeTable.GSCNode> _gscsNodesMap = new ConcurrentHashMap<ServiceID, ServiceTreeTable.GSCNode>();
    
    /**
     * Nodes for GSM, GSA, lookup and ESM services keyed by ServiceID; createServiceNode guards its
     * check-and-put by synchronizing on this map.
     */
    private Map<ServiceID, DefaultMutableTreeNode> _servicesNodesMap = new HashMap<ServiceID, DefaultMutableTreeNode>();

    /**
     * logger for this class
     */
    private static final Logger _logger = 
	Logger.getLogger("com.mileren.admin.ui");
    
    /**
     * Told which PU instances disappeared, grouped by operational string, when a container is
     * removed.
     */
    private MainUI _mainUI;

    public ServiceTreeTableModel(
	    HostGSCsComponent hostGSCsComponent,
	    MainUI mainUI)
    {
	// The root is a labelled placeholder whose direct children are all the container and service
	// nodes.
	super(new DefaultMutableTreeNode("JTreeTableRoot"));
	_hostGSCsComponent = hostGSCsComponent;
	_mainUI = mainUI;
    }

    /**
     * Looks only in the services map, so container and PU instance IDs give null, as do unknown
     * IDs.
     */
    public ServiceUserObject getServiceUserObject(ServiceID serviceID)
    {
	DefaultMutableTreeNode treeNode = _servicesNodesMap.get(serviceID);
	if ( treeNode != null)
	    return (ServiceUserObject) treeNode.getUserObject();
	
	return null;
    }
    
    /**
     * Returns the numer of columns
     */
    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getChildCount(Object node)
    {
        // Nodes must be TreeNode instances; anything else fails the cast.
        return ((TreeNode) node).getChildCount();
    }

    public Object getChild(Object node, int i)
    {
        return ((TreeNode) node).getChildAt(i);
    }

    public Class getColumnClass(int column)
    {
        return cTypes[column];
    }

    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    /**
     * Column 0 is the only column; a PUNode shows its presentation name, other node kinds their
     * toString, and a null node an empty string.
     */
    public Object getValueAt(Object node, int column)
    {
	{
	    if (node instanceof ServiceTreeTable.PUNode)
	    {
		ServiceTreeTable.PUNode puNode = (ServiceTreeTable.PUNode) node;
		switch (column)
		{
		    case 0 :
			return puNode.getPresentationName();
		}
	    }
	    if (node instanceof ServiceTreeTable.GSCNode)
	    {
		ServiceTreeTable.GSCNode gscNode = (ServiceTreeTable.GSCNode) node;
		switch (column)
		{
		    case 0 :
			return gscNode.toString();
		}
	    }
	    if (node instanceof BasicPUServiceNode)
	    {
		switch (column)
		{
		    case 0 :
			return node.toString();
		}
	    }
	}
	// Reached for node types not matched above and for null.
	return node == null ? "" : node.toString();
    }

    public boolean isLeaf(Object node)
    {
	TreeNode treeNode = (TreeNode) node;
	return treeNode.isLeaf();
    }

    public MutableTreeNode getGSCNode(ServiceID gscID)
    {
	// Returns null when no container with this ID has been added.
	return _gscsNodesMap.get(gscID);
    }

    public Collection<ServiceTreeTable.GSCNode> getGSCNodes()
    {
	// This is the concurrent map's live values view, so it reflects later additions and removals
	// rather than being a copy.
	return _gscsNodesMap.values();
    }

    public int getGSCCount()
    {
	return _gscsNodesMap.size();
    }
    
    public int getServicesCount()
    {
	// Counts containers plus other services; PU instance nodes are not included.
	return _servicesNodesMap.size() + getGSCCount();
    }

    /**
     * Gets or creates the container node, then reuses the PU node already stored for serviceID or
     * appends a new PUNode for the record. Returns null and adds nothing when the container node
     * cannot be built. Every current child of the PU node is then reported as inserted; for three
     * children the indexes are {0, 1, 2}.
     */
    public DefaultMutableTreeNode addService(ServiceID serviceID, ServiceRecord record, ServiceItem gscServiceItem)
    {
	MutableTreeNode gscNode = createGSCNodeIfNeededGSC(gscServiceItem);
	if (gscNode == null)
	    return null;
	
	DefaultMutableTreeNode puNode = _serviceRecordsNodesMap.get(serviceID);
	if (puNode == null)
	{
	    puNode = new ServiceTreeTable.PUNode(record);
	    // insertNodeInto appends at the end and fires the insert event itself.
	    insertNodeInto(puNode, gscNode, gscNode.getChildCount());
	    _serviceRecordsNodesMap.put(serviceID, puNode);
	}
	
	int childCount = puNode.getChildCount();
	if (childCount > 0)
	{
	    int[] childIndexes = new int[childCount];
	    for (int index = 0; index < childCount; index++)
		childIndexes[index] = index;
	    
	    nodesWereInserted(puNode, childIndexes);
	}
	
	return puNode;
    }
    
    /**
     * Lookup and creation happen under the map lock, so two callers for one container cannot both
     * create it; the GSCHolder constructor makes remote calls while that lock is held. If
     * construction throws, the error is logged, nothing is stored and null is returned. Only the
     * caller that created the node adds it to the tree and refreshes the view, and it does so
     * outside the lock.
     */
    public MutableTreeNode createGSCNodeIfNeededGSC(ServiceItem gscServiceItem)
    {
	ServiceID gscID = gscServiceItem.serviceID;
	ServiceTreeTable.GSCNode gscNode = null;
	GSCHolder gscHolder = null;
	boolean gscFound = true;
	synchronized(_gscsNodesMap)
	{
	    gscNode = _gscsNodesMap.get(gscID);
	    if (gscNode == null)
	    {
		gscFound = false;
		try
		{
		    gscHolder = new GSCHolder(gscServiceItem, _hostGSCsComponent);
		    gscNode = new ServiceTreeTable.GSCNode(gscHolder);
		    _gscsNodesMap.put(gscID, gscNode);
		}
		catch (Exception e)
		{
		    if (_logger.isLoggable(Level.SEVERE))
		    {
			_logger.log(Level.SEVERE, e.toString());
		    }
		}
	    }
	}
	if (false == gscFound)
	{
	    // gscHolder is non-null only in the call that built it, so existing nodes are never added
	    // twice.
	    if (gscNode != null && gscHolder != null)
	    {
		    addTreeNode(gscNode);
		    
		    // Makes the host component reload its services and repaint.
		    gscHolder.updateHolder();
		    
		    TreePath treePath = new TreePath(gscNode.getPath());
		    JTree tree = _hostGSCsComponent.getServiceTreeTable().getTree();
		    // Collapsing and then expanding leaves the new node's path shown expanded.
		    tree.collapsePath(treePath);
		    tree.expandPath(treePath);
	    }
	}
	
	return gscNode;
    }
    
    /**
     * Works like createGSCNodeIfNeededGSC for non-container services. Unrecognized service types
     * get no user object, so no node is stored and null is returned; a later call for the same ID
     * tries again.
     */
    public MutableTreeNode createServiceNode(ServiceItem serviceItem)
    {
	ServiceID serviceID = serviceItem.serviceID;
	DefaultMutableTreeNode serviceNode = null;
	ServiceUserObject serviceUserObject = null;
	boolean serviceNodeFound = true;
	synchronized(_servicesNodesMap)
	{
	    serviceNode = _servicesNodesMap.get(serviceID);
	    if (serviceNode == null)
	    {
		serviceNodeFound = false;
		try
		{
		    serviceUserObject = createServiceUserObject(serviceItem);
		    if (serviceUserObject != null)
		    {
			serviceNode = new DefaultMutableTreeNode(serviceUserObject);
			_servicesNodesMap.put(serviceID, serviceNode);
		    }
		}
		catch (Exception e)
		{
		    if (_logger.isLoggable(Level.SEVERE))
		    {
			_logger.log(Level.SEVERE, e.toString());
		    }
		}
	    }
	}
	
	if (false == serviceNodeFound && serviceNode != null)
	{
	    addTreeNode(serviceNode);
	    
	    TreePath treePath = new TreePath(serviceNode.getPath());
	    JTree tree = _hostGSCsComponent.getServiceTreeTable().getTree();
	    tree.collapsePath(treePath);
	    tree.expandPath(treePath);
	}
	
	return serviceNode;
    }
    
    /**
     * Synchronized on the model so concurrent additions do not compute indexes against a changing
     * root. A container goes in front of the first non-container child: for root children [GSC,
     * GSC, GSM] the index is 2. If no such child exists, the index stays 0 and the new container
     * goes first; for [GSC, GSC] it is inserted at 0.
     */
    private synchronized void addTreeNode(DefaultMutableTreeNode newTreeNode)
    {
	// for GSCs
	if (newTreeNode instanceof ServiceTreeTable.GSCNode)
	{
	    int lastGSCNodeIndex = 0;
	    int childCount = ((DefaultMutableTreeNode)getRoot()).getChildCount();
	    for (int index = 0; index < childCount; index++)
	    {
		TreeNode childNode = ((DefaultMutableTreeNode)getRoot()).getChildAt(index);
		if (false == (childNode instanceof ServiceTreeTable.GSCNode))
		{
		    lastGSCNodeIndex = index;
		    break;
		}
	    }
	    
	    ((DefaultMutableTreeNode)getRoot()).insert(newTreeNode, lastGSCNodeIndex);
	    nodesWereInserted((TreeNode)getRoot(), new int[] {lastGSCNodeIndex});
	}
	else //for services
	{
	    ((DefaultMutableTreeNode)getRoot()).add(newTreeNode);
	    // Services are appended, so the reported index is the new last position, childCount - 1.
	    nodesWereInserted((TreeNode)getRoot(), new int[] {((TreeNode)getRoot()).getChildCount() - 1});    
	}
	
    }
    
    /**
     * The first matching interface decides the label, so the order matters for a proxy that
     * implements several. Other types return null.
     */
    private ServiceUserObject createServiceUserObject(ServiceItem serviceItem)
    {
	Object service = serviceItem.service;
	ServiceUserObject serviceUserObject = null;
	if (service instanceof GSM)
	{
	    serviceUserObject = new ServiceUserObject(serviceItem, "gsm");
	}
	else if (service instanceof GSA)
	{
	    serviceUserObject = new ServiceUserObject(serviceItem, "gsa");
	}
	else if (service instanceof ServiceRegistrar)
	{
	    serviceUserObject = new ServiceUserObject(serviceItem, "lus");
	}
	else if (service instanceof ESM)
	{
	    serviceUserObject = new ServiceUserObject(serviceItem, "esm");
	}
	return serviceUserObject;
    }
    
    /**
     * @return true if really removed
     */
    protected boolean removeService(ServiceID removedServiceID)
    {
	MutableTreeNode serviceNode = _servicesNodesMap.remove(removedServiceID);
	if (serviceNode != null)
	{
	    removeNodeFromParent(serviceNode);
	    return true;
	}
	
	boolean isRemoved = false;
	MutableTreeNode gscNode = _gscsNodesMap.remove(removedServiceID);
	if (gscNode != null)
	{
	    Map<String, List<ServiceID>> operStringNameMap = new HashMap<String, List<ServiceID>>();
	    int childCount = gscNode.getChildCount();
	    // The children are copied first because clear() detaches each PUNode from gscNode, which
	    // would shift the indexes of the loop that follows.
	    List<ServiceTreeTable.PUNode> puChildNodes = new ArrayList<ServiceTreeTable.PUNode>(childCount); //child nodes for the gsc
	    for (int childIndex = 0; childIndex < childCount; childIndex++)
	    {
		// Every child of a container node is expected to be a PUNode; any other child fails the
		// cast.
		puChildNodes.add((ServiceTreeTable.PUNode) gscNode.getChildAt(childIndex));
	    }
	    for (int childIndex = 0; childIndex < childCount; childIndex++)
	    {
		ServiceTreeTable.PUNode puNode = puChildNodes.get(childIndex);
		String operStringName = puNode.getOperationalStringName();
		ServiceRecord serviceRecord = (ServiceRecord) puNode.getUserObject();
		Uuid uuid = serviceRecord.getServiceID();
		// The record's Uuid becomes a ServiceID built from the same two halves, the same
		// conversion GSCHolder and ServiceRecordWrapper use.
		ServiceID puInstanceID = new ServiceID( uuid.getMostSignificantBits(), uuid.getLeastSignificantBits() );
		
		List<ServiceID> removedPUInstanceIds = operStringNameMap.get(operStringName);
		if (removedPUInstanceIds == null)
		{
		    removedPUInstanceIds = new ArrayList<ServiceID>();
		    operStringNameMap.put(operStringName, removedPUInstanceIds);
		}
		removedPUInstanceIds.add(puInstanceID);
		
		if (_logger.isLoggable(Level.FINE))
		{
		    _logger.log(Level.FINE, "--removeService method, serviceID="+removedServiceID);
		    // At FINE level this logs a full stack trace for each PU instance removed.
		    _logger.log(Level.FINE, ""+removedServiceID+" "+ JSpaceUtilities.getStackTrace(new Exception("DEBUG removeService")));
		}

		clear(puInstanceID);
	    }
	    
	    Set<Map.Entry<String, List<ServiceID>>> entrySet = operStringNameMap.entrySet();
	    Iterator<Map.Entry<String, List<ServiceID>>> iterator = entrySet.iterator();
	    while (iterator.hasNext())
	    {
		Map.Entry<String, List<ServiceID>> mapEntry = iterator.next();
		String opStringName = mapEntry.getKey();
		List<ServiceID> removedPUInstanceIds = mapEntry.getValue();

		// One call per operational string, carrying all instance IDs removed from this container
		// under that name.
		_mainUI.removePUInstances(removedPUInstanceIds, opStringName);
	    }
	    
	    // The container is detached only after its PU children have been cleared and reported.
	    removeNodeFromParent(gscNode);
	    
	    isRemoved = true;
	}

	// Handles IDs that belong to PU instances, and also runs after a container removal.
	if (clear(removedServiceID))
	    isRemoved = true;
	
	return isRemoved;
    }
    
    /**
     * Removes a PU instance node and its map entry. Its children are removed from last to first so
     * that each reported index is still correct; three children are removed at 2, 1, then 0. The
     * node's index is read before it is detached from its parent. A node without a parent has only
     * its map entry dropped. Returns whether the ID was found.
     */
    public boolean clear(ServiceID removedServiceID)
    {
	boolean isRemoved = false;
	MutableTreeNode treeNode = _serviceRecordsNodesMap.remove(removedServiceID);
	if (_logger.isLoggable(Level.FINE))
	{
	    _logger.fine("---BEFORE IF( treeNode != null ) removeService method,  treeNode="+treeNode +",  serviceid="+removedServiceID);
	}
	
	if (treeNode != null)
	{
	    isRemoved = true;
	    int childCount = treeNode.getChildCount();
	    for (int index = childCount - 1; index >= 0 ; index--)
	    {
		MutableTreeNode childNode = (MutableTreeNode) treeNode.getChildAt(index);
		treeNode.remove(childNode);
		nodesWereRemoved(treeNode, new int[] {index}
		, new TreeNode[] {childNode});
	    }
	    
	    MutableTreeNode parentTreeNode = (MutableTreeNode) treeNode.getParent();
	    if (_logger.isLoggable(Level.FINE))
	    {
		_logger.fine("---removeService method,  treeNode="+treeNode +",  BEFORE IF  parentTreeNode="+parentTreeNode);
	    }
	    
	    if (parentTreeNode != null)
	    {
		int index = parentTreeNode.getIndex(treeNode);
		parentTreeNode.remove(treeNode);
		nodesWereRemoved(parentTreeNode, new int[] {index}
		, new TreeNode[] {treeNode});
	    }
	}

	return isRemoved;
    }
    
    /**
     * A container counts as in use when its records are non-empty. Passing false uses the cache,
     * but a container with no cached records is still fetched remotely once.
     */
    public int getGSCsInUseCount()
    {
	int inUse = 0;
	Iterator<ServiceTreeTable.GSCNode> it = _gscsNodesMap.values().iterator();
	while (it.hasNext())
	{
	    DefaultMutableTreeNode gscTreeNode = it.next();
	    GSCHolder gscHolder = (GSCHolder) gscTreeNode.getUserObject();
	    ServiceRecord[] gscRecords = gscHolder.getServiceRecords(false);
	    if (gscRecords != null && gscRecords.length > 0)
	    {
		inUse++;
	    }
	}
	return inUse;
    }
    
    /**
     * @return list of the GSC service items
     */
    public List<ServiceItem> getGSCItemsList()
    {
		List<ServiceItem> list = new ArrayList<ServiceItem>();
	Iterator<ServiceTreeTable.GSCNode> it = _gscsNodesMap.values().iterator();
	while (it.hasNext())
	{
	    DefaultMutableTreeNode gscTreeNode = it.next();
	    GSCHolder gscHolder = (GSCHolder) gscTreeNode.getUserObject();
	    list.add(gscHolder.getServiceItem());
	}
	return list;
    }

	
    /**
     * @return serviceRecords
     */
    public ServiceRecordWrapper[] getServiceRecords(boolean b) {
		List<ServiceRecordWrapper> serviceRecordWrappersList = new ArrayList<ServiceRecordWrapper>();
		Iterator<ServiceTreeTable.GSCNode> it = _gscsNodesMap.values().iterator();
		while (it.hasNext())
		{
		    DefaultMutableTreeNode gscTreeNode = it.next();
		    GSCHolder gscHolder = (GSCHolder) gscTreeNode.getUserObject();
		    ServiceRecord[] serviceRecords = gscHolder.getServiceRecords(b);
		    serviceRecordWrappersList.add(new ServiceRecordWrapper(gscHolder.getServiceItem() ,serviceRecords));
		}
		
		ServiceRecordWrapper[] resultArray = new ServiceRecordWrapper[serviceRecordWrappersList.size()]; 
		return serviceRecordWrappersList.toArray(resultArray);
	}
    
    /**
     * User object for non-container service nodes. The constructor gathers pid, agent ID, zones,
     * owning GSA and the secured flag; remote failures are logged and the fields keep their
     * defaults (0, false, null).
     */
    static class ServiceUserObject
    {
	private ServiceItem _serviceItem;
	private long _pid;
	private boolean _isSecured;
	// what is the ID of the GSA that started this service.
	private int _gsaAgentID;
	// the instance id of the GSA that started this service (if started).
	private String _gsaOwnerServiceID;
	private String _serviceName;
	private String[] _zones;

	public ServiceUserObject(ServiceItem serviceItem, String serviceName)
	{
	    _serviceItem = serviceItem;
	    _serviceName = serviceName;
	    
	    Object service = serviceItem.service;

	    // The pid stays 0 when no JVM details are available.
	    JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(serviceItem, true);
	    _gsaAgentID = Repository.getInstance().getGSAgentID(_serviceItem.serviceID);
	    
	    if (jvmDetails != null)
	    {
		_pid = jvmDetails.getPid();
	    }
	    
	    
	    if (service instanceof GridZoneProvider)
	    {
		try
		{
		    _zones = ((GridZoneProvider)service).getZones();
		}
		catch (RemoteException re)
		{
		    if (_logger.isLoggable(Level.SEVERE))
		    {
			_logger.log(Level.SEVERE, re.toString(), re);
		    }
		}
	    }
	    // The owner GSA ID read here is used just below to find the secured flag for lookup
	    // services.
	    if(service instanceof AgentIdAware)
	    {
		try
	    {
		_gsaOwnerServiceID = ((AgentIdAware)service).getGSAServiceID();
	    }
	    catch (RemoteException re)
	    {
		if (_logger.isLoggable(Level.SEVERE))
		{
		    _logger.log(Level.SEVERE, re.toString(), re);
		}
	    }
	    }
	    if(service instanceof SecuredService)
	    {
		try
	    {
		_isSecured = ((SecuredService)service).isServiceSecured();
	    }
	    catch (RemoteException re)
	    {
		if (_logger.isLoggable(Level.SEVERE))
		{
		    _logger.log(Level.SEVERE, re.toString(), re);
		}
	    }
	    }
	    
	    // For a lookup service the secured flag is taken from its owning GSA. The GSA is looked up
	    // in the repository first and, failing that, by parsing a non-blank owner ID as a Uuid and
	    // searching for it through MainUI.
	    if (_serviceItem.service instanceof ServiceRegistrar)
	    {
		service = (ServiceRegistrar)_serviceItem.service;
		{
		    ServiceItem gsaOwnerServiceItem = Repository.getInstance().getGSAServiceItem(_gsaOwnerServiceID);
		    if (gsaOwnerServiceItem == null && _gsaOwnerServiceID != null && _gsaOwnerServiceID.trim().length() > 0)
		    {
			Uuid uuid =  UuidFactory.create(_gsaOwnerServiceID);
			ServiceID gsaOwnerServiceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
			gsaOwnerServiceItem = MainUI.lookupServiceItem(gsaOwnerServiceID);
		    }
		    if (gsaOwnerServiceItem != null)
		    {
			try
			{
			    // Assumes the GSA proxy implements SecuredService.
			    _isSecured = ((SecuredService)gsaOwnerServiceItem.service).isServiceSecured();
			}
			catch (RemoteException re)
			{
			    if (_logger.isLoggable(Level.SEVERE))
			    {
				_logger.log(Level.SEVERE, re.toString(), re);
			    }
			}
		    }
		}
	    }

	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
	    return _serviceItem.serviceID.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
	    // Equal when both items carry equal ServiceIDs; the classes must match exactly, so
	    // subclasses never compare equal.
	    if (this == obj)
		return true;
	    if (obj == null)
		return false;
	    if (getClass() != obj.getClass())
		return false;
	    final ServiceUserObject other = (ServiceUserObject) obj;
	    if (_serviceItem == null)
	    {
		if (other._serviceItem != null)
		    return false;
	    }
	    else if (!_serviceItem.serviceID.equals(other._serviceItem.serviceID))
		return false;
	    return true;
	}

	public long getPid()
	{
	    return _pid;
	}
	
	public String getGSAOwnerServiceID()
	{
	    return _gsaOwnerServiceID;
	}

	public int getGSAAgentID()
	{
	    return _gsaAgentID;
	}

	public ServiceItem getServiceItem()
	{
	    return _serviceItem;
	}

	public boolean isSecured()
	{
	    return _isSecured;
	}
	
	public void setSecured(boolean isSecured)
	{
	    _isSecured = isSecured;
	}
	
	public String toString()
	{
	    // Builds the display label from the type label, agent ID, pid and zones.
	    return JSpaceUtilities.createServiceName(_serviceName, _gsaAgentID, _pid, _zones);
	}
    }
    
    /**
     * User object of container nodes. It holds the remote Cybernode proxy, its admin, host
     * details, zones and a cached copy of the container's service records.
     */
    public static class GSCHolder
    {
	ServiceItem item;
	Cybernode cybernode;
	CybernodeAdmin admin;
	ComputeResourceUtilization cru;
	ApplianceInfo aInfo;
	
	String hostName;
	String hostAddress;
	/**
	 * Null until the first successful fetch; getServiceRecords refills it and removeService
	 * replaces it with a shorter copy.
	 */
	ServiceRecord[] records; // from cybernode.
	String[] zones;
	private JMenuItem _jConsoleMenuItem;
	private HostGSCsComponent _hostGSCsComponent;
	private Name serviceName;
	private boolean isManuallyRemovedFromPanel;
	private boolean isSecuredService = false;
	

	/**
	 * The proxy must be a Cybernode, or the cast throws. A RemoteException from getAdmin
	 * propagates to the caller. The later remote calls share one try block, so a failure in
	 * isServiceSecured also leaves the host address, host name and zones null.
	 */
	public GSCHolder(ServiceItem item, HostGSCsComponent hostGSCsComponent) 
		throws RemoteException
	{
	    this.item=item;
	    _hostGSCsComponent = hostGSCsComponent;
	    cybernode = (Cybernode) item.service;
	    updateHolder(item);

	    admin = (CybernodeAdmin) cybernode.getAdmin();
	    try
	    {
	    isSecuredService = ((SecuredService)cybernode).isServiceSecured();
		hostAddress = JSpaceUtilities.retriveHostAddress((NIOInfoProvider) cybernode);
		hostName = JSpaceUtilities.retriveHostName((NIOInfoProvider) cybernode);
		zones = ((GridZoneProvider) cybernode).getZones();
	    }
	    catch (RemoteException re)
	    {
		if (_logger.isLoggable(Level.SEVERE))
		{
		    _logger.log(Level.SEVERE, re.toString(), re);
		}
    	    }
	    // The JMX connection string taken from the item's attributes is passed to JConsoleUIUtils,
	    // which sets up the JConsole menu item.
	    String jmxServiceUrl = JSpaceUtilities.getJMXConnection(item.attributeSets);
	    _jConsoleMenuItem = new JMenuItem("Launch JConsole...");
	    
	    JConsoleUIUtils.manageJConsoleMenuItem(
		    hostGSCsComponent.getParentFrame(),
		    _jConsoleMenuItem,
		    jmxServiceUrl,
		    _logger,
		    true, true,
		    hostGSCsComponent.getParentFrame());
	}
	
	public JMenuItem getJConsoelMenuItem()
	{
	    return _jConsoleMenuItem;
	}
	
	public HostGSCsComponent getHostGSCsComponent()
	{
	    return _hostGSCsComponent;
	}

	/**
	 * Drops the first cached record whose Uuid converts to serviceID and rebuilds the array
	 * without it. The records must already have been loaded, because a null array fails in the
	 * loop.
	 */
	public void removeService(ServiceID serviceID)
	{
		for (ServiceRecord serviceRecord : records) {
			Uuid uuid = serviceRecord.getServiceID();
			ServiceID servID = new ServiceID( uuid.getMostSignificantBits(), uuid.getLeastSignificantBits() );
			if (serviceID.equals(servID)) {
				List<ServiceRecord> list = copyServiceRecordArrayToList();
				list.remove(serviceRecord);

				records = list.toArray(new ServiceRecord[list.size()]);
				break;
			}
		}
	}

	private List copyServiceRecordArrayToList()
	{
	    List<ServiceRecord> list = new ArrayList<ServiceRecord>(records.length);
	    for (ServiceRecord serviceRecord : records) {
		list.add(serviceRecord);
	    }
	    return list;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
	    // Compares by the ServiceID of the wrapped item; obj must be a GSCHolder.
	    GSCHolder gscHolder = (GSCHolder) obj;

	    return item.serviceID.equals(gscHolder.getServiceItem().serviceID);
	}

	public int hashCode()
	{
	    return item.serviceID.hashCode();
	}

	public boolean isSecuredService()
	{
	    return isSecuredService;
	}

	/**
	 * Replaces the service item and rereads its Name attribute.
	 */
	void updateHolder(ServiceItem item) {
	    this.item = item;
	    initServiceBasicProperties();
	}
	
	/**
	 * Does not touch this holder's data; it only makes the host component reload and repaint.
	 */
	public void updateHolder()
	{
	    _hostGSCsComponent.reloadServices();
	    _hostGSCsComponent.repaint();
	}
	
	/**
	 * Fetches when a refresh is forced or nothing is cached yet. On RemoteException the item is
	 * removed from the GSC panel, an unreachable message naming the host address (or "unknown") is
	 * printed, and the previous cache, possibly null, is returned.
	 */
	public ServiceRecord[] getServiceRecords(boolean isRefreshOn)
	{
	    if (isRefreshOn || records == null)
	    {
		try
		{
		    records = cybernode.getServiceRecords(1);
		}
		catch(RemoteException e)
		{
		    if (_logger.isLoggable(Level.WARNING))
		    {
			_logger.log(Level.WARNING, e.toString(), e);
		    }
		    _hostGSCsComponent.getGSCPanel().remove(item);
		    String addr = "unknown";
		    if (_hostGSCsComponent.getHostAddress() != null)
		    {
			addr = _hostGSCsComponent.getHostAddress();
		    }
		    String s = ResourceBundleHandler.getInstance().getResource("tooltip.GridServiceContainerAt");
			System.out.println(s+"["+addr+"] unreachable");
		}
	    }
	    
	    return records;
	}

	/**
	 * Linear search of the cached records by Uuid, returning null when none matches; the records
	 * must already be loaded.
	 */
	public ServiceRecord getServiceRecord(Uuid serviceUid)
	{
	    ServiceRecord serviceRecord;
	    int recordsAmount = records.length;
	    
	    for (int i=0; i<recordsAmount; i++)
	    {
		serviceRecord = records[i];
		Uuid serviceRecordUid = serviceRecord.getServiceID();
		if (serviceRecordUid.equals(serviceUid))
		{
		    return serviceRecord;
		}
	    }
	    
	    return null;
	}
	
	/**
	 * Takes the first Name attribute; if none is present, serviceName keeps its previous value,
	 * which is null at first.
	 */
	private void initServiceBasicProperties()
	{
	    for (int i=0; i<item.attributeSets.length; i++)
	    {
		if (item.attributeSets[i] instanceof Name)
		{
		    serviceName = (Name)item.attributeSets[i];
		    break;
		}
	    }
	}

	public ServiceItem getServiceItem()
	{
	    return item;
	}

	public Name getServiceName()
	{
	    return serviceName;
	}

	public boolean isManuallyRemovedFromPanel()
	{
	    return isManuallyRemovedFromPanel;
	}

	public void setManuallyRemovedFromPanel(boolean isManuallyRemovedFromPanel)
	{
	    this.isManuallyRemovedFromPanel = isManuallyRemovedFromPanel;
	}

	/**
	 * The pid is -1 when JVM details are unavailable, unlike ServiceUserObject, which keeps 0.
	 */
	public String getPresentationName(boolean includingZones)
	{
	    int gsAgentId = Repository.getInstance().getGSAgentID(item.serviceID);
	    JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(item, true);
	    long pid = -1L;

	    if (jvmDetails != null)
	    {
		pid = jvmDetails.getPid();
	    }
	    
	    if (includingZones)
	    {
		return JSpaceUtilities.createServiceName("gsc", gsAgentId, pid, zones);
	    }

		return JSpaceUtilities.createServiceName("gsc", gsAgentId, pid);
	}

    }
    
    /**
     * Pairs a container item with its records and a set of their IDs converted to ServiceID, for
     * quick membership tests; null records give an empty set.
     */
    public static class ServiceRecordWrapper
    {
	private ServiceItem _gscItem;
	private ServiceRecord[] _serviceRecords;
	private Set<ServiceID> _serviceRecordIDsSet = new HashSet<ServiceID>();
	
	public ServiceRecordWrapper(ServiceItem gscItem, ServiceRecord[] serviceRecords)
	{
	    _gscItem = gscItem;
	    _serviceRecords = serviceRecords;
	    if (_serviceRecords != null)
	    {
		for (ServiceRecord serviceRecord : _serviceRecords)
		{
		    Uuid id = serviceRecord.getServiceID();
		    _serviceRecordIDsSet.add(new ServiceID(id.getMostSignificantBits(), id.getLeastSignificantBits()));
		}
	    }
	}
	/**
	 * @return the gscItem
	 */
	public ServiceItem getGscItem()
	{
	    return _gscItem;
	}
	/**
	 * @return the serviceRecords
	 */
	public ServiceRecord[] getServiceRecords()
	{
	    return _serviceRecords;
	}
	/**
	 * @return the _serviceRecordIDsSet
	 */
	public Set<ServiceID> getServiceRecordIDsSet()
	{
	    return _serviceRecordIDsSet;
	}
    }

    public String getGscOwnerName(ServiceID puInstanceServiceID)
    {
	// Works only for PU instance IDs; the PU node's parent is taken to be its container node.
	DefaultMutableTreeNode puInstanceNode = _serviceRecordsNodesMap.get(puInstanceServiceID);
	
	String gscName = null;
	
	if (puInstanceNode != null)
	{
	    DefaultMutableTreeNode gscNode = (DefaultMutableTreeNode) puInstanceNode.getParent();
	    GSCHolder gscHolder = (GSCHolder) gscNode.getUserObject();
	    // Returns the container's name without zones, or null for an unknown PU instance.
	    gscName = gscHolder.getPresentationName(false);
	}
	
	return gscName;
    }    
    
    public ServiceID getGscOwnerServiceID(ServiceID puInstanceServiceID)
    {
	DefaultMutableTreeNode puInstanceNode = _serviceRecordsNodesMap.get(puInstanceServiceID);
	
	ServiceID serviceID = null;
	
	if (puInstanceNode != null)
	{
	    DefaultMutableTreeNode gscNode = (DefaultMutableTreeNode) puInstanceNode.getParent();
	    GSCHolder gscHolder = (GSCHolder) gscNode.getUserObject();
	    // Gives the ServiceID of the container holding this PU instance, or null when the instance
	    // is unknown.
	    serviceID = gscHolder.getServiceItem().serviceID;
	}
	
	return serviceID;
    }
    
    
    /**
     * Containers go to createGSCNodeIfNeededGSC and every other item to createServiceNode, which
     * ignores types it does not recognize.
     */
    public void addService(ServiceItem item)
    {
	if( item.service instanceof GSC )
	{
	    createGSCNodeIfNeededGSC(item);
	}
	else
	{
	    createServiceNode(item);
	}
	
    }
}
