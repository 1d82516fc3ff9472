/*
 * Caches what the admin UI learns about a grid. It holds lookup registrars, service items keyed by
 * ServiceID, and data derived per service: zones, JVM and OS details, spaces by name, GSA, GSC and
 * agent mappings, and provision monitors. addService spreads a new ServiceItem over these indexes
 * in a fixed order and removeService clears them again, both under the singleton's lock; most
 * getters then answer from the maps without remote calls, apart from the lazy detail fetches.
 * Container, space admin, MBean connection and config caches are static, filled on the first
 * request and reused afterwards. Space configs of one cluster share one reference-counted
 * SpaceConfigProperties entry.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.gsc.GSCPanel;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.grid.gsa.AgentIdAware;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.lrmi.stubs.LRMISpaceImpl;
import com.mileren.internal.os.OSDetails;
import com.mileren.internal.os.OSInfoProvider;
import com.mileren.management.client.MBeanServerConnectionFactory;
import com.mileren.security.Authentication;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.JSpaceAdminProxy;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.PrimaryBackupIndicationListener;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;
import net.jini.lookup.entry.Name;

import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanConfig;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.jini.rio.monitor.ProvisionMonitorAdmin;

/**
 * Repository: keep references 
 * 
 */
public class Repository implements AuthenticationListener {

    /**
     * Shared logger for the admin UI package; each call below checks isLoggable first, so message
     * strings are built only when that level is on.
     */
    static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");    


    /**
     * Static and synchronized: the services and lookups cache is shared by every caller. The other
     * maps are plain HashMaps, so addService and removeService, which the discovery pool calls
     * from several threads at once, are synchronized.
     */
    private static Map<ServiceID, ServiceItem> servicesMap = Collections.synchronizedMap(new HashMap<ServiceID, ServiceItem>());
    /**
     * Known lookup registrars; addLookup keeps duplicates out by equals, and removeLookup empties
     * servicesMap once the last registrar is gone.
     */
    private static List<ServiceRegistrar> lusList = Collections.synchronizedList(new ArrayList<ServiceRegistrar>());
    /**
     * Eager singleton: it is created when the class loads, so the constructor's registration with
     * SecurityServicesRepository happens then, before any getInstance caller gets the object.
     */
    private static Repository instance = new Repository();

    /**
     * Set by the tree code; while it is null, both getOperationalStringManager overloads return
     * null.
     */
    private TreeWorker treeWorker;

    private ProvisionFailureEventTable provisionFailureTable;
    private SLAEventTable slaEventTable;
    private UIExceptionTable uiExceptionTable;
    /**
     * Provision monitor holders in rotation order, guarded by synchronizing on the list itself;
     * the head is the next holder that getNextDeployAdmin hands out.
     */
    private final LinkedList<ProvisionMonitorHolder> monitorList = new LinkedList<ProvisionMonitorHolder>();
    private GSCPanel gscPanel;
    /**
     * Merged UI properties; getProperties returns a copy, so callers cannot change this set
     * through the returned object.
     */
    private final Properties uiProps = new Properties();
      
    /**
     * Keyed by ServiceID and filled by addOsAndJvmInfoProvider; a missing entry means the service
     * is not a provider or the remote call failed, and the getters with initIfNeeded retry the
     * fetch.
     */
    private final Map<ServiceID, JVMDetails> _jvmDetailsMap = new HashMap<ServiceID, JVMDetails>();
    private final Map<ServiceID, OSDetails> _osDetailsMap = new HashMap<ServiceID, OSDetails>();
    /**
     * Space items grouped by the name taken from their attributes; several instances, such as a
     * primary and its backups, share one list.
     */
    private final Map<String, List<ServiceItem>> _spacesMap = new HashMap<String, List<ServiceItem>>();    

    /**
     * GSA items keyed by the string form of their ServiceID, the same key that _gsaAgentsMap and
     * GSAAgentHolder use.
     */
    private final Map<String, ServiceItem> _gsaMap = new HashMap<String, ServiceItem>(2);
    /**
     * GSC items keyed by the process id taken from JVMDetails, so a GSC whose JVM details could
     * not be fetched has no entry here.
     */
    private final Map<Long, ServiceItem> _gscMap = new HashMap<Long, ServiceItem>();
    //(gsa service id, map of agents)
    private final Map<String, Map<Integer, ServiceItem> > _gsaAgentsMap = new HashMap<String, Map<Integer, ServiceItem>>();
    /**
     * Reverse index from an agent's ServiceID to its agent id and owning GSA id, read by
     * getGSAgentID and getGSAService.
     */
    private final Map<ServiceID, GSAAgentHolder> _gsaAgentsIDsMap = new HashMap<ServiceID, GSAAgentHolder>();
    /**
     * Space tree nodes, registered by the tree code through addSpaceNode and dropped by
     * removeSpace(ServiceID).
     */
    private final Map<ServiceID, DefaultMutableTreeNode> _spacesNodesMap = new HashMap<ServiceID, DefaultMutableTreeNode>();

    /**
     * Zone key for services that report no zones, including lookup registrars.
     */
    public static final String NO_ZONE = "<No Zone>";
    /**
     * Two views of the same membership, zone to items and ServiceID to zone names; handleZones
     * fills both and removeServiceFromZonesMap clears both.
     */
    private Map<String, List<ServiceItem>> _zoneServicesMap = new HashMap<String, List<ServiceItem>>();
    private Map<ServiceID, Set<String>> _servicesZonesMap = new HashMap<ServiceID, Set<String>>(); 
    
    //each container admin with its config
    private static final Map<IJSpaceContainerAdmin, ContainerConfig> containerAdminMap = new HashMap<IJSpaceContainerAdmin, ContainerConfig>();    
    //containers map
    private static HashMap<String, ContainerConfig> containersMap = new HashMap<String, ContainerConfig>(3);        
    /**
     * MBean connections opened lazily per container admin; a failed open stores nothing, so the
     * next request tries to connect again.
     */
    private static Map<IJSpaceContainerAdmin, MBeanServerConnection> _mBeanServerConnectionsMap = new HashMap<IJSpaceContainerAdmin, MBeanServerConnection>();        
    //each space with its admin instance
    private static final Map<ServiceID, IRemoteJSpaceAdmin> spaceAdminMap = new HashMap<ServiceID, IRemoteJSpaceAdmin>();        
    //PUServiceBeanConfig map
    private static Map<ServiceID, ServiceBeanConfig> puServiceBeanConfigMap = new HashMap<ServiceID, ServiceBeanConfig>();
    
    //ServiceElements map
    private static Map<ServiceID, ServiceElement> serviceElementsMap = new HashMap<ServiceID, ServiceElement>();
    
    //ServiceBeanInstances map
    private static Map<ServiceID, ServiceBeanInstance> serviceBeanInstancesMap = new HashMap<ServiceID, ServiceBeanInstance>();

    //Each cluster's space config properties
    private static final Map<String, SpaceConfigProperties> _spaceConfigPropertiesMap = new HashMap<String, SpaceConfigProperties>(3);
    
    /**
     * Snapshot array of the cached items; services added or removed later do not change it.
     */
    public ServiceItem[] getServiceItems() {
        return servicesMap.values().toArray(new ServiceItem[servicesMap.size()]);
    }

    public int getServiceCount() {
        return servicesMap.size();
    }

    /**
     * A null argument is ignored; keys already present are overwritten with the new values.
     */
    public void setProperties(Properties props) {
        if(props != null) {
            uiProps.putAll(props);
        }
    }
    
    /**
     * Properties, being a Hashtable, rejects null keys and values, so such pairs are skipped here
     * instead of throwing.
     */
    public void setProperty(String key, String value) {
        if (key != null && value != null) {
            uiProps.put(key, value);
        }
    }
    
    /**
     * Returns a fresh copy on each call, so changes made by the caller do not reach uiProps.
     */
    public Properties getProperties() {
        Properties props = new Properties();
        props.putAll(uiProps);
        return props;
    }
    
    /**
     * Finds the op-string node named by the element, asks its holder to locate the primary manager
     * and returns that manager; the result is null when there is no tree worker or no such node.
     */
    public OperationalStringManager getOperationalStringManager(ServiceElement sElem) {
        if (treeWorker == null)
            return null;

        OperationalStringManager opMgr = null;
        DefaultMutableTreeNode oNode = treeWorker.getOpStringTreeNode(sElem.getOperationalStringName());
        if (oNode != null) {
            TreeWorker.OpStringHolder osh = (TreeWorker.OpStringHolder) oNode.getUserObject();
            osh.findPrimary();
            opMgr = osh.getPrimary();
        }
        return opMgr;
    }
    
    
    /**
     * Returns the holder itself without calling findPrimary, so the caller decides when to resolve
     * the primary manager.
     */
    public TreeWorker.OpStringHolder getOperationalStringManager(String opStringName) {
        if (treeWorker == null)
            return null;
        
        TreeWorker.OpStringHolder osh = null;
        DefaultMutableTreeNode oNode = treeWorker.getOpStringTreeNode(opStringName);
        if (oNode != null) {
            osh = (TreeWorker.OpStringHolder) oNode.getUserObject();
        }
        return osh;
    }

    /**
     * Builds a ServiceID from the same 128 bits as the Uuid, so a lookup by Uuid and a lookup by
     * ServiceID reach the same entry.
     */
    public ServiceItem getServiceItem(Uuid uuid) {
        return getServiceItem( new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()));
    }

    public ServiceItem getServiceItem(ServiceID serviceID) {
        return (ServiceItem) servicesMap.get(serviceID);
    }

    /**
     * Returns 0 until an SLA table has been set; getNumProvisionFailureEvents below does the same
     * for its table.
     */
    public int getNumSLAThresholdEvents(String opStringName) {
        if(slaEventTable == null)
            return 0;
        return slaEventTable.getNumEvents(opStringName);
    }

    public int getNumProvisionFailureEvents(String opStringName) {
        if(provisionFailureTable == null)
            return 0;
        return provisionFailureTable.getNumEvents(opStringName);
    }


    /**
     * Returns the instance created at class load; no lazy creation or locking is needed.
     */
    public static Repository getInstance() {
        return instance;
    }


    /**
     * Private, so getInstance is the only way to reach the repository; registering here makes it
     * receive authentication callbacks for its whole lifetime.
     */
    private Repository() {
        
        // register to authentication handler 
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);
    }


    /**
     * @param treeWorker The treeWorker to set.
     */
    void setTreeWorker(TreeWorker treeWorker) {
        this.treeWorker = treeWorker;
    }


    /**
     * @return Returns the treeWorker.
     */
    public TreeWorker getTreeWorker() {
        return treeWorker;
    }

    public void setSLAEventTable(SLAEventTable slaEventTable) {
        this.slaEventTable = slaEventTable;
    }

    public SLAEventTable getSLAEventTable() {
        return slaEventTable;
    }

    public void setProvisionFailureEventTable(ProvisionFailureEventTable provisionFailureTable) {
        this.provisionFailureTable = provisionFailureTable;
    }

    public ProvisionFailureEventTable getProvisionFailureEventTable() {
        return provisionFailureTable;
    }

    public void setUIExceptionTable(UIExceptionTable uiExceptionTable) {
        this.uiExceptionTable = uiExceptionTable;
    }

    public UIExceptionTable getUIExceptionTable() {
        return uiExceptionTable;
    }

    /**
     * @param lookup ServiceRegistrar
     */
    public void addLookup(ServiceRegistrar lookup) {
        // The duplicate check compares registrars by equals against a snapshot, so adding the same
        // registrar twice leaves one entry.
        if(haveLookup(lookup)) {
            return;
        }
        lusList.add(lookup);
    }


    /**
     * @param lookup ServiceRegistrar
     */
    public void removeLookup(ServiceRegistrar lookup) {
        // When the last registrar is removed, servicesMap is emptied; the zone, space, GSA and
        // other indexes are not touched here.
        lusList.remove(lookup);
        if (lusList.size() == 0) {
            servicesMap.clear();
        }
    }


    public ServiceRegistrar[] getLookups() {
        return lusList.toArray(new ServiceRegistrar[lusList.size()]);
    }
    
    
    /**
     * @param reg
     * @return whether the lookup is already known
     */
    boolean haveLookup(ServiceRegistrar reg){        
        boolean haveIt = false;
        // Iterates the snapshot from getLookups rather than the synchronized list itself.
        ServiceRegistrar[] items = getLookups();
        for ( int i = 0; i < items.length; i++ ) {
            if ( items[i].equals( reg ) ) {
                haveIt = true;
                break;
            }
        }
        
        return haveIt;
    }
           
    
    /**
     * Adds the service to the repository, unless a service with the same SID
     * is already known
     * @param item
     * @return always false
     */
    public synchronized boolean addService(ServiceItem item) {        
        
        // A service counts as a duplicate by ServiceID alone: a second item with a known ID is
        // ignored even if its proxy or attributes differ.
        if(haveService(item)) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.finer("> Repository: add service , before return:" + item.serviceID);
            }
            return false;
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.finer("> Repository: add service:" + item.serviceID);
        }

        // handle zones
        handleZones(item);                    
        // handle monitor for JVM pid details 
        addOsAndJvmInfoProvider(item);
        // Zones and OS/JVM info are handled before this branch, so addGSCServiceItem usually finds
        // the JVM details already cached and fetches them again only if that first call failed.
        if(item.service instanceof GSA ) {
           addGSAServiceItem(item); 
        } else if(item.service instanceof GSC ) {
            addGSCServiceItem(item); 
        }
        
        // addSpace and addGSAgent check the service type themselves, so every item passes through
        // them and only spaces or agents leave entries.
        addSpace(item);
        
        addGSAgent(item);
 
        // The item enters servicesMap only after the indexes are built; haveService reports it as
        // unknown until this point.
        servicesMap.put(item.serviceID, item);
        
        // Monitors join the rotation last; building their holder makes remote calls for the admin
        // objects and the security flag.
        if (item.service instanceof ProvisionMonitor)           
            addProvisionMonitor(item);                                            

        return false;
    }

    /**
     * Only services exposing a ReferentUuid are registered; others leave no trace. The ServiceID
     * comes from the uuid and the given name becomes a Name attribute, then the item goes through
     * addService and is passed to the security repository, which happens even when addService
     * treated it as a duplicate.
     */
    public void addNonJiniManagedService(Object service, String name) {
        
        if (service instanceof ReferentUuid){

            ServiceID spaceID = JSpaceUtilities.getServiceID((ReferentUuid) service);
            
            Name nameAttr = new Name(name);
            
            ServiceItem serviceItem = new ServiceItem(spaceID, service, new Entry[]{nameAttr});

            addService(serviceItem);
            
            SecurityServicesRepository.getInstance().handleAddedSecuredService(serviceItem);
        }
    }

    /**
     * Handle the zones maps
     *                      {zonename1, servItemsList}
     *                      {zonename2, servItemsList}
     * 
     *                      {ServiceID, Set<zone names>} 
     *                      {ServiceID, Set<zone names>}
     * 
     * @param serviceItem - the new added service item
     * @return the zones of the service, or null if it provides no zones
     */
    private String[] handleZones(final ServiceItem serviceItem) {

        // Stays null when the service is neither a zone provider nor a registrar, or when a remote
        // call fails; addService ignores the result.
        String[] zonesArray = null;
        Set<String> zonesSet = new HashSet<String>();// contains the zones of the service        
        
        try {            
            Object service = serviceItem.service;
            // For a space, zones come from its admin object, so the remote getAdmin call must
            // succeed; a failure is caught below and the space gets no zone entry.
            if (service instanceof IJSpace) {
                IJSpace space = (IJSpace)service;
                service = space.getAdmin();                
            } else if (service instanceof ServiceRegistrar) {
                ServiceRegistrar registrar = (ServiceRegistrar)service;
                service = registrar;                
            }
            
            // Example: a provider returning {"a","b"} is appended to the lists of "a" and "b" and
            // gets the set {a, b}; a registrar is listed under NO_ZONE only.
            if (service instanceof GridZoneProvider || service instanceof ServiceRegistrar) {
                
                // The registrar (reggie's proxy) provides no zones.
                zonesArray = service instanceof GridZoneProvider ? ((GridZoneProvider)service).getZones() : null;
                
                // A service with no zones belongs to the <No Zone> category
                if (zonesArray == null)
                    zonesArray = new String[] {NO_ZONE};
                
                // put the service to all its zones                            
                for (String zone : zonesArray) {
                    
                    // Zone lists are created on demand, and an item is appended without a
                    // duplicate check, which relies on addService rejecting known ServiceIDs.
                    List<ServiceItem> serviceItemsList = _zoneServicesMap.get(zone);
                    if (serviceItemsList == null) {
                        serviceItemsList = new ArrayList<ServiceItem>();
                        _zoneServicesMap.put(zone, serviceItemsList);                                                
                    }
                    zonesSet.add(zone);
                    serviceItemsList.add(serviceItem);
                }
                
                // A service that is neither a GridZoneProvider nor the registrar gets no entry, so
                // getServiceZones returns null for it.
                _servicesZonesMap.put(serviceItem.serviceID, zonesSet);
            }            
        } catch (Exception e) {
            // Failures are logged and swallowed, so addService goes on with the other indexes for
            // this item.
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, e.toString(), e);
            }
        }
        
        return zonesArray;        
    }

    /**
     * return a list of ServiceItem of all services associated with the zone
     * 
     * @param zone - the associated zone
     * @return
     * list of services associated with the zone
     */
    public List<ServiceItem> getServicesItems(String zone) {
        // A missing zone gives a new empty list that is not stored, so adding to it registers
        // nothing; a known zone gives its live list.
        return (_zoneServicesMap.get(zone) != null) ? _zoneServicesMap.get(zone) : new ArrayList<ServiceItem>(1);        
    }    

    /**
     * @return
     * return all zones from the _zoneServicesMap
     */
    public Set<String> getAllZones() {        
        // Live key set view: it changes as services come and go, and removing a key from it
        // removes that zone from the map.
        return _zoneServicesMap.keySet();
    }
    
    

    /**
     * Null for services that were neither zone providers nor registrars, and for services already
     * removed.
     */
    public Set<String> getServiceZones(ServiceID serviceID) {
        return _servicesZonesMap.get(serviceID);
    }

    // checks if the selected serviceItem is also associated with another zones
    // consider only the associated zones against the <selectedZones>
    public boolean isServiceAssociatedWithAnotherZones(ServiceItem serviceItem, Set<String> selectedZones) {
        
        // Reports whether the service's ServiceID appears in any zone of selectedZones; other
        // zones are skipped. Example: a service in {a, b} gives true for the selection {b, c} and
        // false for {c}.
        Set<String> keysSet = _zoneServicesMap.keySet();
        Iterator<String> zonesIterator = keysSet.iterator();
        
        // iterate all zones
        while (zonesIterator.hasNext()) {
            String zone = zonesIterator.next();
            // if the zone is not in the selected zones, ignore it
            if (selectedZones.contains(zone)) {                
                List<ServiceItem> servicesList = _zoneServicesMap.get(zone);
                for (ServiceItem servItem : servicesList) {
                    // if the serviceID found, the selected serviceItem also associated with another zone
                    if (servItem.serviceID.equals(serviceItem.serviceID)) {                                                                        
                        return true;
                    }
                }
            }            
        }
        
        return false;
    }
    
    //Removes from the _zoneServicesMap and the _servicesZonesMap the
    //association of the <serviceItem>
    private void removeServiceFromZonesMap(ServiceItem removedServiceItem) {

        ServiceID removedServiceID = removedServiceItem.serviceID; 
        
        Set<Map.Entry<String, List<ServiceItem>>> entriesSet = _zoneServicesMap.entrySet();
        Iterator<Map.Entry<String, List<ServiceItem>>> iterator = entriesSet.iterator();
        // Empty zones are collected here and removed after the loop, because removing from
        // _zoneServicesMap while iterating its entry set would throw
        // ConcurrentModificationException.
        List<String> removedZonesList = new ArrayList<String>(_zoneServicesMap.size());
                        
        // iterate all entries of the map
        while (iterator.hasNext()) {
            Map.Entry<String, List<ServiceItem>> mapEntry = iterator.next();
            List<ServiceItem> serviceItemsList = mapEntry.getValue();
            int listSize = serviceItemsList.size();
            // remove the removedServiceID            
            for (int index = listSize - 1; index >= 0; index--) {                
                if (serviceItemsList.get(index).serviceID.equals(removedServiceID)) {
                    serviceItemsList.remove(index);
                    // Example: zone "a" holds only [X]; removing X empties the list, so "a" is
                    // queued for deletion and disappears from getAllZones.
                    if (serviceItemsList.isEmpty()) {
                        String zone = mapEntry.getKey();
                        removedZonesList.add(zone);
                    }
                }
            }            
        }

        // remove empty entries
        for (String removedZone : removedZonesList) {
            _zoneServicesMap.remove(removedZone);
        }
        
        //Removes the entry that associated with the removedService
        _servicesZonesMap.remove(removedServiceItem.serviceID);        
    }

    /**
     * Undoes addService for every index even when the ID is no longer in servicesMap, so partial
     * entries left by a failed add are cleared too.
     */
    public synchronized void removeService(ServiceItem item) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.finer("> Repository: remove service:" + item.serviceID);
        }        
        
        ServiceID serviceID = item.serviceID;        
        ServiceItem removedService = servicesMap.remove(serviceID);        
                
        // removeGSC finds the pid through _jvmDetailsMap, so it has to run before the JVM details
        // are removed below.
        if (item.service instanceof ProvisionMonitor)            
            removeProvisionMonitor(item);
        else if (item.service instanceof GSC)
            removeGSC(item);
                
        
        removeServiceBeanConfig(serviceID);
        removeServiceBeanInstance(serviceID);
        // The two removeSpace overloads clear different maps: the ID form drops the tree node, the
        // item form drops the entry in the space name list.
        removeSpace(serviceID);
        removeSpace(item);
        _jvmDetailsMap.remove(serviceID);
        _osDetailsMap.remove(serviceID);
                        
        removeGSA(item);
        removeGSAAgent(item);      
        removeServiceFromZonesMap(item);        
    }

    
    /**
     * @param pid the GSC process id
     */
    public ServiceItem getGSCServiceItem(long pid) {
        return _gscMap.get(pid);
    }

    /**
     * With initIfNeeded false there is no remote call; if the details are already gone, the GSC
     * stays in _gscMap under its pid.
     */
    private void removeGSC(ServiceItem item){
        // get the PID
        JVMDetails jvmDetails = getJVMDetails(item, false);
        if (jvmDetails != null)
            _gscMap.remove(jvmDetails.getPid());
    }
    
    /**
     * @param item ServiceItem 
     */
    boolean haveService(ServiceItem item) {
        // Compares by ServiceID only, the same rule addService uses to reject duplicates.
        return servicesMap.containsKey(item.serviceID);
    }


    public void setGSCPanel(GSCPanel gscPanel) {
        this.gscPanel = gscPanel;
        
    }
    
    /**
     * Counts come from the GSC panel; the result is 0 until setGSCPanel has been called.
     */
    public int getGSCCount() {
        if(gscPanel == null)
            return 0;
        
        return gscPanel.getGSCCount();
    }
    
    public void updateGSC(String hostAddress, ServiceID removedServiceID) {
        if (gscPanel != null)
            gscPanel.update(hostAddress,removedServiceID);
    }
    

    /**
     * gets the next DeployAdmin to use
     * @return DeployAdmin
     */
    public DeployAdmin getNextDeployAdmin() {
        // Round robin: the head holder is taken and moved to the tail. Example: [A, B, C] returns
        // A's deploy admin and leaves [B, C, A]. With no monitors, removeFirst throws
        // NoSuchElementException, and a holder whose construction failed yields null.
        DeployAdmin deployAdmin = null;
        synchronized(monitorList) {
            ProvisionMonitorHolder pmh = monitorList.removeFirst();
            deployAdmin = pmh.deployAdmin;
            if (monitorList.contains(pmh))
                monitorList.remove(pmh);
            monitorList.addLast(pmh);
        }
        return deployAdmin;
    }
    
    void addProvisionMonitor(ServiceItem item) {
        synchronized(monitorList) {
            // Holders are equal when they share this repository and ServiceID, so adding a known
            // monitor again replaces its old holder and moves it to the tail.
            ProvisionMonitorHolder pmh = new ProvisionMonitorHolder(item);
            if (monitorList.contains(pmh))
                monitorList.remove(pmh);
            monitorList.add(pmh);
        }
    }

    public void removeProvisionMonitor(ServiceItem item) {
        // Matches by proxy equals rather than by ServiceID and removes only the first match; the
        // search runs on a snapshot and the lock is held only around the removal.
        ProvisionMonitorHolder[] pmh = getProvisionMonitorHolders();
        for (int i= 0; i < pmh.length; i++) {
            if (pmh[i].item.service.equals(item.service)) {
                synchronized(monitorList) {
                    monitorList.remove(pmh[i]);
                }
                break;
            }
        }
    }
    
    public int getMonitorCount() {
        return monitorList.size();
    }

    public ProvisionMonitorHolder[] getProvisionMonitorHolders() {
        ProvisionMonitorHolder[] pmh = null;
        synchronized (monitorList) {
            pmh = monitorList.toArray(new ProvisionMonitorHolder[monitorList.size()]);
        }
        return pmh;
    }
    
    /**
     * Returns the head of the rotation without moving it; null when no monitor is registered.
     */
    public ProvisionMonitor getProvisionMonitor() {
        if (monitorList.size() > 0)
            return monitorList.get(0).getProvisionMonitor();
        
        return null;
    }
    
    /**
     * Linear search under the list lock, comparing monitor proxies by equals; null when none
     * matches.
     */
    public ProvisionMonitorHolder getProvisionMonitorHolder(ProvisionMonitor provisionMonitor) {
        ProvisionMonitorHolder[] pmh = null;
        synchronized (monitorList) {
            for (ProvisionMonitorHolder provisionMonitorHolder : monitorList) {
                if (provisionMonitorHolder.getProvisionMonitor().equals(provisionMonitor))
                    return provisionMonitorHolder;
            }
        }

        return null;
    }
        
    /**
     * 
     * @param serviceID
     *            The serviceID of a Space
     * @param treeNode
     *            The DefaultMutableTreeNode of the Space
     */
     public void addSpaceNode(ServiceID serviceID, DefaultMutableTreeNode treeNode) {
        _spacesNodesMap.put(serviceID,treeNode);
    }
       
    public void removeSpace(ServiceID serviceID) {
        _spacesNodesMap.remove(serviceID);
    }

    /**
     * Get the space tree node
     * 
     * @param serviceID
     *            The serviceID of a Space
     * @return The DefaultMutableTreeNode of the Space
     */
    public DefaultMutableTreeNode getSpaceNode(ServiceID serviceID) {
        DefaultMutableTreeNode treeNode = _spacesNodesMap.get(serviceID);
        return treeNode;
    }
    
      
    /**
     * Keyed by admin proxy equality; null until addContainerToMap has cached a config for that
     * admin.
     */
    public static ContainerConfig getContainerConfig(IJSpaceContainerAdmin containerAdmin) {
        return containerAdminMap.get(containerAdmin);
    }

    public static ContainerConfig addContainerToMap(IJSpaceContainerAdmin admin) throws RemoteException {
            
        ContainerConfig config;
        // Only the first call for an admin makes the remote getConfig call; later calls reuse the
        // cached config until removeContainerConfigFromMap drops it.
        config = containerAdminMap.get(admin);
        if(config == null) {
            config = admin.getConfig();
            containerAdminMap.put(admin, config);
        }            
        String containerName = config.containerName;
        String containerHostName = config.containerHostName;
        String containerDisplayName = JSpaceUtilities.createContainerPresentName(containerHostName, containerName);
        
        // The first config stored under a host-and-name display name is kept; a later config with
        // the same display name does not replace it.
        if(!containersMap.containsKey(containerDisplayName)){
            containersMap.put(containerDisplayName, config);
        }
        return config;        
    }  
    
    
    public static void removeContainerConfigFromMap(IJSpaceContainerAdmin admin) {
        containerAdminMap.remove(admin);
    }

    /**
     * Returns null when admin is null, no container config is cached, JMX is disabled or the
     * connection fails, so addContainerToMap has to run for the admin first; a success is cached
     * for later calls.
     */
    public static MBeanServerConnection getMBeanServerConnection(IJSpaceContainerAdmin admin)
            throws RemoteException {

        MBeanServerConnection mbeanServerConnection = null;
        if (admin != null) {
            mbeanServerConnection = _mBeanServerConnectionsMap.get(admin);
            if (mbeanServerConnection == null) {
                ContainerConfig containerConfig = Repository.getContainerConfig(admin);
                if (containerConfig != null && containerConfig.isJMXEnabled()) {
                    String jndiURL = containerConfig.jndiUrl; 
                    try {
                        mbeanServerConnection = MBeanServerConnectionFactory.createMBeanServerConnection(jndiURL);
                        _mBeanServerConnectionsMap.put(admin, mbeanServerConnection);                        
                    } catch (Exception e) {
                        if (LOGGER.isLoggable(Level.SEVERE)) {
                            LOGGER.log(Level.SEVERE, "Failed to initilize MBeanServer connection with URL:" + jndiURL, e);
                        }
                    }

                }
            }
        }

        return mbeanServerConnection;
    }    

    public static void removeMBeanServerConnectionFromMap(IJSpaceContainerAdmin admin) {
        _mBeanServerConnectionsMap.remove(admin);
    }    
    
    
    
    public static IRemoteJSpaceAdmin addSpaceAdminObjectToMap(IJSpace space) throws RemoteException {
        // Keyed by the space's ServiceID; the first call fetches the admin remotely and later
        // calls return the cached object.
        ServiceID spaceID = JSpaceUtilities.getSpaceServiceID(space);
        IRemoteJSpaceAdmin spaceAdmin = spaceAdminMap.get(spaceID);
        if(spaceAdmin == null)
        {
            spaceAdmin = (IRemoteJSpaceAdmin) space.getAdmin();
            spaceAdminMap.put(spaceID, spaceAdmin);
        }
        return spaceAdmin;
    }

    public static IRemoteJSpaceAdmin getSpaceAdmin(ServiceID spaceID) {
        return spaceAdminMap.get(spaceID);
    } 

    public static IRemoteJSpaceAdmin removeSpaceAdminObjectFromMap(IJSpace space) {
        ServiceID spaceID = JSpaceUtilities.getSpaceServiceID(space);            
        // Also drops the cached SpaceConfig and its cluster count; when no admin was cached, the
        // null key matches nothing in _spaceConfigsMap.
        IRemoteJSpaceAdmin removedSpaceAdminInstance = spaceAdminMap.remove(spaceID);
        removeSpaceConfigFromMap(removedSpaceAdminInstance);
        return removedSpaceAdminInstance;
    }

    //remove all SpaceConfigProperties
    public static void clearSpaceConfigProperties() {
        _spaceConfigPropertiesMap.clear();
    }
    
    public static void removeSpaceConfigProperties(String clusterName) {
        _spaceConfigPropertiesMap.remove(clusterName);
    }
    /**
     * Keeps spaces configs values like ClusterPolicy, DCache properties & filters info 
     * @param clusterName - the cluster name of the space
     * @return SpaceConfigProperties (ClusterPolicy, DCache properties & filters info)
     */
    public static SpaceConfigProperties getSpaceConfigProperties(String clusterName) {
        return _spaceConfigPropertiesMap.get(clusterName);
    }
    
    public static void addSpaceConfigProperties(SpaceConfigProperties spaceConfigProperties, String clusterName) {
        _spaceConfigPropertiesMap.put(clusterName, spaceConfigProperties);        
    }

    /**
     * Per-admin SpaceConfig cache; each cached config that has a cluster policy adds one to its
     * cluster's SpaceConfigProperties count.
     */
    private static final Map<IRemoteJSpaceAdmin, SpaceConfig> _spaceConfigsMap = new HashMap<IRemoteJSpaceAdmin, SpaceConfig>();
    public static SpaceConfig addSpaceConfigToMap(IRemoteJSpaceAdmin spaceAdmin) throws RemoteException {
            
        // On a miss, the proxy's own getConfig is tried first, and the admin interface's getConfig
        // only if that gives null.
        SpaceConfig spaceConfig = _spaceConfigsMap.get(spaceAdmin);
        if (spaceConfig == null) {
                        
            if (spaceAdmin instanceof JSpaceAdminProxy) {           
                JSpaceAdminProxy spaceAdminProxy = (JSpaceAdminProxy) spaceAdmin;
                spaceConfig = spaceAdminProxy.getConfig();
            }

            //If getConfig() returned null from the JSpaceAdminProxy,
            //try to call getConfig() directly from the spaceAdmin.           
            if (spaceConfig == null) {
                spaceConfig = spaceAdmin.getConfig();
            }
                        
            // LRMISpaceImpl configs are not cached
            if (spaceAdmin instanceof LRMISpaceImpl)
                return spaceConfig;
            
            // Counting happens only for configs that get cached, so the count matches the cached
            // configs of the cluster. Example: the first space of cluster c creates properties
            // with count 0 and raises it to 1; the second reuses them and reaches 2.
            String clusterName = handleSpaceConfigProperties(spaceConfig);
            if (clusterName != null) {
                SpaceConfigProperties spaceConfigProperties = getSpaceConfigProperties(clusterName);
                spaceConfigProperties.incrementSpacesCount();
            }
            _spaceConfigsMap.put(spaceAdmin, spaceConfig);            
        }
        
        return spaceConfig;
    }

    //Handle the SpaceConfigProperties for the space
    //from the <spaceConfig> fetch the ClusterName
    //If the ClusterName value is not in the _spaceConfigPropertiesMap
    //add it to the map.
    //If the ClusterName is already in the _spaceConfigPropertiesMap modifies the
    //SpaceConfig to contain the cached SpaceConfigProperties values.
    private static String handleSpaceConfigProperties(SpaceConfig spaceConfig) {
        // A config without a cluster policy is neither shared nor counted.
        ClusterPolicy clusterPolicy = spaceConfig.getClusterPolicy();
        if (clusterPolicy == null)
            return null;
        
        String clusterName = clusterPolicy.m_ClusterName;
        
        SpaceConfigProperties cachedSpaceConfigProperties = getSpaceConfigProperties(clusterName);
        // if already in the map, reuse the cached values for this space
        if (cachedSpaceConfigProperties != null) {
            // Each later space of the cluster gets the first space's policy, DCache properties and
            // filters set into its config, so all cached configs of one cluster refer to the same
            // objects.
            ClusterPolicy cachedClusterPolicy = cachedSpaceConfigProperties.getClusterPolicy();
            JSpaceAttributes cachedDCacheProperties = cachedSpaceConfigProperties.getDCacheProperties();
            FiltersInfo[] cachedFiltersInfo = cachedSpaceConfigProperties.getFiltersInfo();
            
            spaceConfig.setClusterPolicy(cachedClusterPolicy);
            spaceConfig.setDCacheProperties(cachedDCacheProperties);
            spaceConfig.setFiltersInfo(cachedFiltersInfo);
        } else {
            SpaceConfigProperties spaceConfigProperties = new SpaceConfigProperties(clusterPolicy, 
                    spaceConfig.getDCacheProperties(), spaceConfig.getFiltersInfo());
            addSpaceConfigProperties(spaceConfigProperties, clusterName);
        }
        
        return clusterName;        
    }

    //remove the SpaceConfig from the _spaceConfigsMap
    //If the SpaceConfig found decrement the the spaces count
    //if the spaces count is 0 remove the SpaceConfigProperties 
    //for this cluster from the configurations repository
    public static void removeSpaceConfigFromMap(IRemoteJSpaceAdmin spaceAdmin) {
        // Example: cluster c has count 2; removing one admin leaves 1, and removing the second
        // reaches 0 and drops the entry, so the next space of c starts fresh.
        SpaceConfig spaceConfig = _spaceConfigsMap.remove(spaceAdmin);
        if (spaceConfig != null) {
            ClusterPolicy clusterPolicy = spaceConfig.getClusterPolicy();
            if (clusterPolicy != null) {
                String clusterName = clusterPolicy.m_ClusterName;
                if (clusterName != null) {
                    SpaceConfigProperties spaceConfigProperties = getSpaceConfigProperties(clusterName);
                    // Expects properties to exist for any cluster name in a cached config, which
                    // addSpaceConfigToMap sets up before caching.
                    if (spaceConfigProperties.decrementSpacesCount() == 0) {
                        removeSpaceConfigProperties(clusterName);
                    }
                }
            }
        }
    }

    /**
     * Clears both caches together, so no cluster count refers to configs that are no longer
     * cached.
     */
    public static void clearSpaceConfigs() {
        _spaceConfigsMap.clear();
        clearSpaceConfigProperties();
    }
    
    
    /**
     * Unlike addContainerToMap(admin), this overwrites any config already stored under the display
     * name.
     */
    public static void addContainerToMap(ContainerConfig config, String containerDisplayName) {
        containersMap.put(containerDisplayName, config);        
    }

    
    public static void removeContainerConfigFromMap(String containerDisplayName) {
        containersMap.remove(containerDisplayName);
    }   
    
    public static void clearContainersMap() {
        containersMap.clear();        
    }
    
    public static ContainerConfig getContainerConfig(String containerNodeName) {        
        return containersMap.get(containerNodeName);        
    }    
    
    /**
     * These three static maps are filled by callers; removeService clears the bean config and bean
     * instance for the removed ID.
     */
    public static void addServiceBeanConfig(ServiceID serviceID, ServiceBeanConfig serviceBeanConfig) {
        puServiceBeanConfigMap.put(serviceID, serviceBeanConfig);
    }    
    
    public static ServiceBeanConfig getServiceBeanConfig(ServiceID serviceID) {
        return puServiceBeanConfigMap.get(serviceID);
    }
    
    private static void removeServiceBeanConfig(ServiceID serviceID) {
        puServiceBeanConfigMap.remove(serviceID);
    }
    
    public static void addServiceElement(ServiceID serviceID, ServiceElement serviceElement) {
        serviceElementsMap.put(serviceID, serviceElement);
    }    
    
    public static ServiceElement getServiceElement(ServiceID serviceID) {
        return serviceElementsMap.get(serviceID);
    }
    
    private static void removeServiceElement(ServiceID serviceID) {
        serviceElementsMap.remove(serviceID);
    }
    
    public static void addServiceBeanInstance(ServiceID serviceID, ServiceBeanInstance serviceElement) {
        serviceBeanInstancesMap.put(serviceID, serviceElement);
    }    
    
    public static ServiceBeanInstance getServiceBeanInstance(ServiceID serviceID) {
        return serviceBeanInstancesMap.get(serviceID);
    }
    
    private static void removeServiceBeanInstance(ServiceID serviceID) {
        serviceBeanInstancesMap.remove(serviceID);
    }
    
    /**
     * Keyed by the ServiceID string, matching getGSAServiceItem and the GSA ids that agents
     * report.
     */
    public void addGSAServiceItem(ServiceItem gsaServiceItem) {
        _gsaMap.put(gsaServiceItem.serviceID.toString(), gsaServiceItem);
    }
    
    public void addGSCServiceItem(ServiceItem gscServiceItem) {
        // initIfNeeded is true, so missing details are fetched remotely; if that fetch fails, the
        // details stay null and the GSC is not recorded by pid.
        JVMDetails jvmDetails = getJVMDetails(gscServiceItem, true);         
        if (jvmDetails != null)
            _gscMap.put(jvmDetails.getPid(), gscServiceItem);
    }    
    
    public ServiceItem getGSAServiceItem(String gsaServiceID) {
        return _gsaMap.get(gsaServiceID);
    }

    /**
     * Live view of the _gsaMap values, not a copy.
     */
    public Collection<ServiceItem> getGSAServices() {
        return _gsaMap.values();
    }

    
    public void removeGSAAgent(ServiceItem serviceItem) {
        // The reverse index entry is dropped for any service; the forward maps are searched only
        // for AgentIdAware services.
        _gsaAgentsIDsMap.remove(serviceItem.serviceID);
        Object service = serviceItem.service;
        if (service instanceof ServiceRegistrar) {
            ServiceRegistrar registrar = (ServiceRegistrar)service;
            service = registrar;
        }

        // Each GSA's agent map is searched for this ServiceID; the break after one removal stops
        // using that iterator once its map has changed, while the outer loop goes on to the other
        // GSAs.
        if (service instanceof AgentIdAware) {
            Collection<Map<Integer, ServiceItem> > values = _gsaAgentsMap.values();
            Iterator<Map<Integer, ServiceItem> > iterator = values.iterator();
            while (iterator.hasNext()) {
                Map<Integer,ServiceItem> gsAgentsMap = iterator.next();
                Set<Map.Entry<Integer, ServiceItem>> entrySet = gsAgentsMap.entrySet();
                Iterator<Map.Entry<Integer, ServiceItem>> iteratorAgents = entrySet.iterator();
                while (iteratorAgents.hasNext()) {
                    Map.Entry<Integer, ServiceItem> mapEntry = iteratorAgents.next();
                    if (serviceItem.serviceID.equals(mapEntry.getValue().serviceID)) {
                        gsAgentsMap.remove(mapEntry.getKey());
                        break;
                    }
                }
            }
        }
    }    
    
    public void removeGSA(ServiceItem serviceItem) {
        // Drops the GSA's item and its whole agent map; its agents keep their _gsaAgentsIDsMap
        // entries, and getGSAService returns null for them because the GSA item is gone.
        if (serviceItem.service instanceof GSA) {
            _gsaMap.remove(serviceItem.serviceID.toString());
            _gsaAgentsMap.remove(serviceItem.serviceID.toString());
        }
    }
    
    public void addSpace(ServiceItem serviceItem) {        
        // Only spaces are indexed; the name comes from retrieveName on the attributes, and each
        // instance is appended to that name's list.
        if (serviceItem.service instanceof IJSpace){            
            String spaceName = JSpaceUtilities.retrieveName(serviceItem.attributeSets);            
            List<ServiceItem> spacesList = _spacesMap.get(spaceName);
            if (spacesList == null) {
                spacesList = new ArrayList<ServiceItem>();
                _spacesMap.put(spaceName, spacesList);
            }
            spacesList.add(serviceItem);
        }        
    }
    
    public void removeSpace(ServiceItem removedServiceItem) {
        // Runs for every removed item; returning right after the removal means the for-each loop
        // never continues over the changed list. Name lists that become empty stay in the map.
        String spaceName = JSpaceUtilities.retrieveName(removedServiceItem.attributeSets);
        List<ServiceItem> spacesList = _spacesMap.get(spaceName);
        if (spacesList != null) {
            for (ServiceItem serviceItem : spacesList) {
                if (serviceItem.serviceID.equals(removedServiceItem.serviceID)) {
                    spacesList.remove(serviceItem);
                    return;
                }
            }
        }
    }
    
    public IJSpace getPrimarySpace(String spaceName) {

        // Expects spaceName to have a list in _spacesMap. Picks the first instance whose mode is
        // known and not BACKUP; null when all are backups or have no mode yet.
        List<ServiceItem> spacesList = _spacesMap.get(spaceName);
        IJSpace resultSpace = null;
        
        for (ServiceItem spaceService : spacesList) {
             ServiceID spaceId = spaceService.serviceID;
             SpaceMode spaceMode = PrimaryBackupIndicationListener.getInstance().getSpaceMode(spaceId);
             
             if (spaceMode != null && !spaceMode.equals(SpaceMode.BACKUP)) {
                 resultSpace = (IJSpace)spaceService.service;    
                 break;
             }
        }
        
        return resultSpace;
    }

    public void addGSAgent(ServiceItem serviceItem) {
        Object service = serviceItem.service;
        if (service instanceof ServiceRegistrar) {
            ServiceRegistrar registrar = (ServiceRegistrar)service;
            service = registrar;
        }
        
        // AgentIdAware services that report a negative agent id are not indexed.
        if (service instanceof AgentIdAware) {
            AgentIdAware agentIdAware = (AgentIdAware)service;
            try {                    
                int agentId = agentIdAware.getAgentId();
                if (agentId >= 0) {
                    String gsaServiceId = agentIdAware.getGSAServiceID();                        
                    // Records both directions, agent ServiceID to holder and GSA id to agent id to
                    // item; an agent id reused under the same GSA replaces the earlier item.
                    _gsaAgentsIDsMap.put(serviceItem.serviceID, new GSAAgentHolder(agentId, gsaServiceId));
                                                
                    String gsaServiceID = agentIdAware.getGSAServiceID();
                    Map<Integer, ServiceItem> agentsMap = _gsaAgentsMap.get(gsaServiceID);
                    if (agentsMap == null) {
                        agentsMap = new HashMap<Integer, ServiceItem>();
                        _gsaAgentsMap.put(gsaServiceID, agentsMap);
                    }
                    agentsMap.put(new Integer(agentId), serviceItem);
                }                                            
            } catch (ConnectException ce) {
                if (LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.log(Level.WARNING, ce.toString(), ce);
                }
            } catch (Exception exc) {
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.log(Level.SEVERE, exc.toString(), exc);
                }
            }
        }            
    }
    
    /**
     * Converts the ServiceID to the string key used by _gsaAgentsMap; null when no agent of that
     * GSA has been recorded.
     */
    public Map<Integer, ServiceItem> getGSAgents(ServiceID gsaServiceID) {
        return _gsaAgentsMap.get(gsaServiceID.toString());
    }

    /**
     * Number of GSA ids that have an agent map; a map is created by the first agent of a GSA and
     * removed together with the GSA.
     */
    public int getGSACount() {
        return _gsaAgentsMap.size();
    }
    
    /**
     * Returns -1 when the ServiceID is not a known agent.
     */
    public int getGSAgentID(ServiceID gsAgentServiceID) {
        GSAAgentHolder gsaAgentHolder = _gsaAgentsIDsMap.get(gsAgentServiceID);
        
        return gsaAgentHolder == null ? -1 : gsaAgentHolder.getAgentId();           
    }
    
    /**
     * Resolves agent, then GSA id, then GSA item, then proxy; any missing link gives null.
     */
    public GSA getGSAService(ServiceID gsAgentServiceID) {
        GSAAgentHolder gsaAgentHolder = _gsaAgentsIDsMap.get(gsAgentServiceID);
        String gsaServiceIdStr =  gsaAgentHolder == null ? null : gsaAgentHolder.getGSAServiceId();
        
        return gsaServiceIdStr == null ? null : (getGSAServiceItem(gsaServiceIdStr) == null ? null : (GSA)getGSAServiceItem(gsaServiceIdStr).service);
    }
    
    /*
    Add the OS & JVM info of the <serviceItem> to the _osDetailsMap and _jvmDetailsMap
    if the <serviceItem> associated with the OSInfoProvider\JVMInfoProvider
    */
    public void addOsAndJvmInfoProvider(ServiceItem serviceItem) {
        Object service = serviceItem.service;
        ServiceID serviceID = serviceItem.serviceID;
        
        if (service instanceof ServiceRegistrar) {
            ServiceRegistrar registrar = (ServiceRegistrar)service;
            service = registrar;
        }
        
        // For spaces, the info providers are on the admin object; if getAdmin fails, service stays
        // the space proxy and the checks below apply to that proxy.
        if (service instanceof IJSpace) {
            try {
                service = ((IJSpace)service).getAdmin();
            } catch (ConnectException ce) {
                if (LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.log(Level.WARNING, ce.toString(), ce);
                }
            } catch (Exception exc) {
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.log(Level.SEVERE, exc.toString(), exc);
                }
            }
        }
        
        // JVM and OS details are fetched independently: a failure in one does not stop the other
        // and leaves only that map without an entry.
        if (service instanceof JVMInfoProvider) {
            JVMInfoProvider jvmInfoProvider = (JVMInfoProvider) service;
              try {
                  JVMDetails jvmDetails = jvmInfoProvider.getJVMDetails();
                  _jvmDetailsMap.put(serviceID, jvmDetails);
              } catch (ConnectException ce) {
                  if (LOGGER.isLoggable(Level.WARNING)) {
                      LOGGER.log(Level.WARNING, ce.toString(), ce);
                  }
              } catch (Exception exc) {
                  if (LOGGER.isLoggable(Level.SEVERE)) {
                      LOGGER.log(Level.SEVERE, exc.toString(), exc);
                  }
              }                                
        }

        if (service instanceof OSInfoProvider) {
            OSInfoProvider osInfoProvider = (OSInfoProvider) service;
              try {
                  OSDetails osDetails = osInfoProvider.getOSDetails();
                  _osDetailsMap.put(serviceID, osDetails);
              } catch (ConnectException ce) {
                  if (LOGGER.isLoggable(Level.WARNING)) {
                      LOGGER.log(Level.WARNING, ce.toString(), ce);
                  }
              } catch (Exception exc) {
                  if (LOGGER.isLoggable(Level.SEVERE)) {
                      LOGGER.log(Level.SEVERE, exc.toString(), exc);
                  }
              }                                
        }    
    }    
    
    //If no JVMDetails for the <serviceItem> found 
    //and <initIfNeeded> == true 
    //try to reload individually <OSInfo, JVMInfo> of the <serviceItem>
    //add the result to the maps (_osDetailsMap, _jvmDetailsMap)
    public JVMDetails getJVMDetails(ServiceItem serviceItem, boolean initIfNeeded) {
        // Example: an item with no cached details and initIfNeeded true triggers
        // addOsAndJvmInfoProvider, which fetches both JVM and OS details, then the map is read
        // again; the result is null if it is still missing.
        JVMDetails jvmDetails = _jvmDetailsMap.get(serviceItem.serviceID);
        if (jvmDetails == null && initIfNeeded) {            
            addOsAndJvmInfoProvider(serviceItem);
            jvmDetails = _jvmDetailsMap.get(serviceItem.serviceID);
        }
        return jvmDetails;
    }
    
    /**
     * Cache-only lookup with no remote call.
     */
    public JVMDetails getJVMDetails(ServiceID serviceID) {
        return _jvmDetailsMap.get(serviceID);
    }
    
    //If no OSDetails for the <serviceItem> found 
    //and <initIfNeeded> == true 
    //try to reload individually <OSInfo, JVMInfo> of the <serviceItem>
    //add the result to the maps (_osDetailsMap, _jvmDetailsMap)
    public OSDetails getOSDetails(ServiceItem serviceItem, boolean initIfNeeded) {
        OSDetails osDetails = _osDetailsMap.get(serviceItem.serviceID);
        if (osDetails == null && initIfNeeded) {
            addOsAndJvmInfoProvider(serviceItem);
            osDetails = _osDetailsMap.get(serviceItem.serviceID);
        }
        return osDetails;        
    }

    
    /**
     * Pair of agent id and GSA service id string, set once in the constructor.
     */
    public static class GSAAgentHolder {        
        private int _agentId;
        private String _gsaServiceId;
        public GSAAgentHolder(int agentId, String gsaServiceId) {
            _gsaServiceId = gsaServiceId;
            _agentId = agentId;                        
        }
        
        public int getAgentId() {
            return _agentId;
        }

        public String getGSAServiceId() {
            return _gsaServiceId;
        }                        
    }
    
    /**
     * Inner class, so equality includes the owning repository; it keeps the monitor proxy, its
     * admin objects and the security flag fetched when the holder is built.
     */
    public class ProvisionMonitorHolder {        
        ServiceItem item;
        ProvisionMonitor monitor;
        ProvisionMonitorAdmin admin;
        DeployAdmin deployAdmin;
        boolean isSecured = false;
        
        /**
         * Keep the item & monitor
         * @param item
         */
        ProvisionMonitorHolder(ServiceItem item) {
            this.item = item;
            this.monitor = (ProvisionMonitor)item.service;            
            try {
                // Any failure is shown through UIHelper.showError and leaves admin and deployAdmin
                // null and isSecured false; the holder is still created and added.
                admin = (ProvisionMonitorAdmin) monitor.getAdmin();
                deployAdmin = (DeployAdmin) admin;
                // The security flag is read by casting the monitor proxy to SecuredService.
                isSecured = ((SecuredService)(monitor)).isServiceSecured();
            } catch (Exception e) {
                UIHelper.showError(e, "Getting remote GSM objects");
            }
            
        }

        public boolean isSecured() {
            return isSecured;
        }
        
        public ServiceItem getServiceItem() {
            return item;
        }
        
        public ProvisionMonitor getProvisionMonitor() {
            return monitor;
        }
        
        public DeployAdmin getDeployAdmin() {
            return deployAdmin;
        }
        
        /**
         * Fetches the admin objects again; unlike the constructor, errors reach the caller, and
         * isSecured is not refreshed.
         */
        public void reload() throws RemoteException{
            admin = (ProvisionMonitorAdmin) monitor.getAdmin();
            deployAdmin = (DeployAdmin) admin;            
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Built from the outer repository and the ServiceID, the same two parts equals
            // compares, so equal holders hash alike.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((item == null) ? 0 : item.serviceID.hashCode());
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final ProvisionMonitorHolder other = (ProvisionMonitorHolder) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (item == null) {
                if (other.item.serviceID != null)
                    return false;
            } else if (!item.serviceID.equals(other.item.serviceID))
                return false;
            return true;
        }

        private Repository getOuterType() {
            return Repository.this;
        }

    }

    @Override
    public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication, String failureMessage) {
    }

    /**
     * Keeps spaces configs values like ClusterPolicy, DCache properties &
     * filters info 
     * 
     */
    private static class SpaceConfigProperties {
        
        /**
         * Values shared by all cached configs of one cluster, taken from the first config cached
         * for it.
         */
        private ClusterPolicy _clusterPolicy;
        private JSpaceAttributes _dCacheProperties;
        private FiltersInfo[] _filtersInfo;
        /**
         * Number of cached SpaceConfigs of the cluster; it starts at 0 and addSpaceConfigToMap
         * raises it right after creation.
         */
        private int _spacesCount = 0;
        
        public SpaceConfigProperties(ClusterPolicy clusterPolicy, 
                JSpaceAttributes dCacheProperties, FiltersInfo[] filtersInfo) {
            _clusterPolicy = clusterPolicy;
            _dCacheProperties = dCacheProperties; 
            _filtersInfo = filtersInfo;
        }
        
        public void incrementSpacesCount() {
            _spacesCount++;
        }
        
        /**
         * Returns the new count, so the caller can drop the cluster entry when it reaches 0.
         */
        public int decrementSpacesCount() {
            _spacesCount--;
            return _spacesCount;
        }
        
        public ClusterPolicy getClusterPolicy() {
            return _clusterPolicy;
        }
        
        public JSpaceAttributes getDCacheProperties() {
            return _dCacheProperties;
        }

        public FiltersInfo[] getFiltersInfo() {
            return _filtersInfo;
        }
    }
    
}
