package com.torvelio.tools.cluster.view;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.mileren.cluster.replication.MirrorServiceConfig;
import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.mileren.internal.client.spaceproxy.ISpaceProxy;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.ScheduledRunner;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.IServiceManager;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

public class ServiceManagerImpl extends GSThread implements IServiceManager {
    /**
     * Name of the system property read in the constructor; its value is parsed as the loop's wait
     * in milliseconds.
     */
    public static final String PROPERTY_TIME_INTERVAL =
            "com.torvelio.cluster.view.service_manager.interval";


    /**
     * Candidate intervals in milliseconds for setUpdateSpeed; run passes the chosen value directly
     * to wait.
     */
    public static final int          UPDATE_SPEED_HIGH = 1000; // 1 sec
    public static final int            UPDATE_SPEED_NORMAL = 5000;
    public static final int			 UPDATE_SPEED_LOW = 10000;		// 10 sec.

	//Live view of possible cluster members and not only for current cluster
	static private Vector  m_membersOnline = new Vector();
    /**
     * Member name to its latest ReplicationStatus, filled by updateReplicationsStatus and cleared
     * per member when it is found unavailable or unregistered; static so getReplicationStatus
     * needs no instance.
     */
    static Hashtable  m_replicationStatus = new Hashtable();

    // the update speed
    int m_updateSpeed;

    /** Pause Ping updater */
    private boolean m_paused;

    // This variable refers to the current cluster members found in SpaceBrowser's View.
    private final Hashtable<String, ClusterMember> _curClusterSpaces;

    // This variable refer to all possible spaces whose could be cluster members.
    private final Hashtable<String, ClusterMember> _allClusterSpaces;

    /**
     * Cluster name to the set of members found for it, mirrors included once
     * addMirrorSpaceToAppropriateCluster places them; getClusterMembers and
     * getClusterMemberProxies read from here.
     */
    private final Hashtable<String, Set<ClusterMember>> _allClusterMembers;

    /**
     * Service id to member name ("container:space") for each registered space; addService and
     * addClusterSpace use it to skip services already registered, and removeService uses it to
     * find the name to drop.
     */
    private final Hashtable<ServiceID, String> m_servicesID;

    /**
     * Cluster name taken from the first entry given to setCurrentClusterMembers; addClusterSpace
     * compares new members against it to decide whether they enter the current view.
     */
    private String _curClusterName;

    // The refreshable module
    IRefreshable[] m_module;

    // the alive cluster tree
    ClusterTree m_clusterTree;

    /**
     * Discovered items not yet registered. The set is wrapped as synchronized, but its iterators
     * are not, so every iteration below also locks on the set. Items leave when registered, when
     * found to be non-clustered, or through removeService.
     */
    private final Set<ServiceItem> m_serviceCollector;

    /**
     * Every mirror registered so far; each new non-mirror retries placing all of them, because a
     * mirror can be found before any member of the cluster that names it.
     */
    private final Set<ClusterMember> _allMirrorSpacesSet = new HashSet<ClusterMember>(1);
    /**
     * Cluster name to the member name of that cluster's mirror, or to null when the replication
     * policy has no mirror config; read once from the first non-mirror member of each cluster.
     */
    private final Map<String, String> _mirrorServicesConfigMap = new HashMap<String, String>(1);

    /**
     * One scheduled finder per cluster name, so a FindSpaceTask is created only the first time a
     * cluster is selected.
     */
    private final Map<String, ScheduledRunner> _findersThreadsMap = new HashMap<String, ScheduledRunner>();

    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.cluster.view");


    /**
     * Finds members of one cluster directly by their URLs, for members not yet discovered through
     * lookup, registering each through addClusterSpace and adding its container to the
     * SpaceBrowser if the browser lacks it. A ScheduledRunner runs it repeatedly.
     */
    private class FindSpaceTask implements Runnable
    {
        private final String _clusterName;
        private final ClusterMemberInfo[] _clusterMembersInfo;


        FindSpaceTask(final String clusterName, final ClusterMemberInfo[] membersInfo)
        {
            _clusterName = clusterName;
            _clusterMembersInfo = membersInfo;
        }


        public void run()
        {
            // A null or empty member array leaves nothing to look up.
            if (_clusterMembersInfo == null || _clusterMembersInfo.length == 0)
                return;

            // Locks the member array so two runs of this task over the same array do not overlap.
            synchronized (_clusterMembersInfo)
            {
                for ( int i = 0; i < _clusterMembersInfo.length; ++i)
                {
                    // Members already registered under their name are skipped, so once every
                    // member is known a run makes no remote calls.
                    if (_allClusterSpaces.containsKey(_clusterMembersInfo[i].memberName)) continue;

                    // Currently we support different Space-Finder codes only for RMI protocols.
                    if(!_clusterMembersInfo[i].memberURL.getProtocol().equalsIgnoreCase("rmi:"))
                        continue;

                    try
                    {
                        // Resolves the member URL to a proxy; any failure here or below falls to
                        // the catch and the member is tried again on the next scheduled run.
                        IJSpace spaceProxy = (IJSpace)SpaceFinder.find(_clusterMembersInfo[i].memberURL);
                        // The mirror flag comes from the ClusterMemberInfo here, not from the
                        // space config; addClusterSpace ignores the call if the id or name is
                        // already registered.
                        addClusterSpace(_clusterMembersInfo[i].memberName, spaceProxy, JSpaceUtilities.getSpaceServiceID( spaceProxy ), _clusterName, _clusterMembersInfo[i].isMirror());

                        IJSpaceContainer containerProxy = spaceProxy.getContainer();
                        // The container is added to the browser once; its ServiceID is built from
                        // the two 64-bit halves of the container's referent Uuid.
                        if ( !SpaceBrowser.getInstance().isProxyExists(containerProxy))
                        {
                            Uuid containerUuid = ((ReferentUuid)containerProxy).getReferentUuid();

                            if (_logger.isLoggable(Level.FINEST))
                            {
                                _logger.finest("> ContainerUuid=" + containerUuid +
                                        "Thread id:" + Thread.currentThread().getId());
                            }

                            SpaceBrowser.getInstance().addContainerTree( containerProxy,
                                                         new ServiceID( containerUuid.getMostSignificantBits(),
                                                         containerUuid.getLeastSignificantBits()), "rmi:", false);
                            SpaceBrowser.getInstance().addRMIContainer(containerProxy, _clusterMembersInfo[i].memberURL.getURL());
                        }
                    }
                    catch( Exception ex)
                    {
                        // Failures are only logged at FINE, so a member that never resolves is
                        // retried quietly on every run.
                        if(_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, ex.toString(), ex);
                    }
                }
            } // synchronized
        }// run()
    }


    /**
     * One registered space: its remote admin reference, service id and "container:space" name,
     * plus either a clustered or a non-clustered proxy depending on what the discovered proxy
     * reports; the non-clustered one can be derived later from the clustered one.
     */
    public static class ClusterMember {
        private IRemoteJSpaceAdmin spaceRemoteRef = null;
        private IJSpace regularProxy = null;
        private IJSpace clusteredProxy = null;
        private final ServiceID serviceID;
        private final String clusterMemberName;
        private  boolean isMirror = false;

        /**
         * Only a non-clustered proxy reads the mirror flag from the space config through
         * Repository; a RemoteException there is logged and leaves isMirror false. A clustered
         * proxy never sets the flag, so it stays false.
         */
        public ClusterMember(IRemoteJSpaceAdmin spaceRemoteRef, IJSpace spaceProxy, ServiceID serviceID, String clusterMemberName)
        {
            this.spaceRemoteRef = spaceRemoteRef;
            this.serviceID = serviceID;
            this.clusterMemberName = clusterMemberName;
            // The proxy must implement ISpaceProxy, otherwise the ClassCastException reaches the
            // caller, where addClusterSpace catches it and reports failure.
            if (((ISpaceProxy)spaceProxy).isClustered())
                this.clusteredProxy = spaceProxy;
            else
            {
                this.regularProxy = spaceProxy;
                try
                {
                    isMirror = Repository.addSpaceConfigToMap(Repository.addSpaceAdminObjectToMap(this.regularProxy)).isMirrorServiceEnabled();
                }
                catch (RemoteException re)
                {
                    _logger.log(Level.SEVERE, re.toString(), re);
                }
            }
        }

        public boolean isMirror()
        {
            return this.isMirror;
        }
        public IRemoteJSpaceAdmin getSpaceRemoteRef() {
            return this.spaceRemoteRef;
        }
        public IJSpace getClusteredProxy() {
            return this.clusteredProxy;
        }
        public String getClusterMemberName() {
            return this.clusterMemberName;
        }
        /**
         * Lazily fills the regular proxy: when only the clustered proxy is held, init asks its
         * container for the space of the same name; if neither proxy is set the result is null.
         */
        public IJSpace getRegularProxy() throws RemoteException, NoSuchNameException {
            if (this.regularProxy == null)
                init();

            return this.regularProxy;
        }
        private void init() throws RemoteException, NoSuchNameException {
            // Makes a remote call through the container, so RemoteException or NoSuchNameException
            // go to the caller of getRegularProxy.
            if (this.clusteredProxy != null)
                this.regularProxy = this.clusteredProxy.getContainer().getSpace(this.clusteredProxy.getName());
        }
        public ServiceID getServiceID() {
            return this.serviceID;
        }
    }

    /**
     * Wraps the two-element array returned by a space's getReplicationStatus: element 0 holds the
     * target names and element 1 their status codes, matched by index.
     */
    public static class ReplicationStatus {
        public String[] targets;
        public int[] tstatus;

        public ReplicationStatus(Object[] arr) {
            this.targets = (String[]) arr[0];
            this.tstatus = (int[]) arr[1];
        }

        /**
         * Compares target names only, never status codes: each side's names are joined, turned
         * into bytes with the default charset and sorted, so equality means the same multiset of
         * characters. Example: {"ab","c"} and {"ca","b"} both give sorted bytes a,b,c and compare
         * equal. The parameter type makes this an overload, so collections still use
         * Object.equals.
         */
        public boolean equals(ReplicationStatus replStat) {
            StringBuilder bufTargets = new StringBuilder();
            StringBuilder bufNewTargets = new StringBuilder();
            for (int i = 0; i < targets.length; i++)
                bufTargets.append(targets[i]);

            for (int i = 0; i < replStat.targets.length; i++)
                bufNewTargets.append(replStat.targets[i]);

            byte[] byteTargets = bufTargets.toString().getBytes();
            byte[] byteNewTargets = bufNewTargets.toString().getBytes();
            Arrays.sort(byteTargets);
            Arrays.sort(byteNewTargets);

            return Arrays.equals(byteTargets, byteNewTargets);
        }

        /**
         * Gives "none" when targets is null or empty or the index is at or past its length.
         */
        public String getMemberName(int index) {
            if (targets != null && targets.length > 0 && index < targets.length)
                return targets[index];

            return "none";
        }

        /**
         * Logs each "target: status" pair at INFO level.
         */
        public void show() {
            for (int i = 0; i < targets.length; i++)
                if (_logger.isLoggable(Level.INFO))
                    _logger.info(targets[i] + ": " + tstatus[i]);
        }
    }

    /**
     * Builds the maps, starts in the paused state, reads the interval and only then starts the
     * thread, so run sees every field set. Because m_paused begins true, the first pass runs once
     * and then blocks until awakeThread, setUpdateSpeed or paused(false, false) notifies.
     */
    public ServiceManagerImpl(String threadName, IRefreshable[] module)
    {
        super( threadName );

        m_module = module;

        _allClusterSpaces = new Hashtable<String, ClusterMember>();
        _allClusterMembers = new Hashtable<String, Set<ClusterMember>>();
        _curClusterSpaces = new Hashtable<String, ClusterMember>();
        m_servicesID = new Hashtable<ServiceID, String>();

        m_serviceCollector = Collections.synchronizedSet(new HashSet<ServiceItem>());

        m_paused = true;

        try
        {
            // Example: property "2000" gives a 2000 ms wait; "abc" throws NumberFormatException,
            // which is caught and gives 5000.
            m_updateSpeed = Integer.parseInt(System.getProperty(ServiceManagerImpl.PROPERTY_TIME_INTERVAL,
                                                            String.valueOf(ServiceManagerImpl.UPDATE_SPEED_NORMAL)));
        }
        catch( Exception ex )
        {
            m_updateSpeed = ServiceManagerImpl.UPDATE_SPEED_NORMAL;
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }

        start();
    }

    public ServiceManagerImpl(String threadName)
    {
        this( threadName, null );
    }

    public ServiceManagerImpl()
    {
        this("UI-cluster-view-service-manager");
    }

    /**
     * Only queues the item; reading attributes and remote config happens later in
     * validateServices. Services that are not spaces, and ids already registered, are ignored.
     */
    public void addService( ServiceItem si )
    {
        if (si.service == null || !(si.service instanceof IJSpace))
            return;

		if( !m_servicesID.containsKey( si.serviceID ) )
		{
            synchronized(m_serviceCollector)
            {
                m_serviceCollector.add( si );
            }

            if (_logger.isLoggable(Level.FINE))
                _logger.fine( "addService() | " + si );
        }
    }

    /**
     * Drains the queue: for each item it reads the ClusterName and ContainerName lookup
     * attributes, decides whether the space is clustered, and registers it as "container:space".
     * Registered and non-clustered items are removed; items whose registration fails stay queued
     * and are tried on the next pass. Synchronized on the manager, like addClusterSpace and
     * removeClusterMemberInfo, so those map updates do not interleave.
     */
    private synchronized void validateServices()
    {
		Iterator iter = m_serviceCollector.iterator();

        synchronized(m_serviceCollector)
        {
            while( iter.hasNext() )
            {
                ServiceItem srvItem = (ServiceItem)iter.next();

                boolean         isAddedSuccessfully = false;
                boolean            isMirrorSpace = false;

                try
                {
                    if (srvItem.service != null) {
                        if(srvItem.service instanceof IJSpace)
                        {
                            Entry[]      attr = srvItem.attributeSets;
                            String  containerName = null;
                            boolean  isClusteredSpace = false;
                            String    tmpClusterName = null;

                            // A null attribute array skips the loop, leaving the space
                            // non-clustered so it is dropped from the queue.
                            for( int i = 0; ( attr != null ) && i < attr.length; ++i ) {
                                if ( attr[i] != null && attr[ i ] instanceof ClusterName ) {
                                    tmpClusterName = ((ClusterName)attr[ i ]).name;
                                    // A name other than "NONE" marks a clustered space. "NONE"
                                    // still counts when the space config enables the mirror
                                    // service, and that is how a mirror is recognised; a null name
                                    // leaves the flag false.
                                    if (tmpClusterName != null)
                                        if (!tmpClusterName.equals("NONE"))
                                            isClusteredSpace = true;
                                        else
                                        {
                                            IRemoteJSpaceAdmin admin = Repository.addSpaceAdminObjectToMap((IJSpace)srvItem.service);
                                            isClusteredSpace = Repository.addSpaceConfigToMap(admin).isMirrorServiceEnabled();
                                            if (isClusteredSpace)
                                                isMirrorSpace = true;
                                        }
                                }

                                // With no ContainerName attribute the key below starts with
                                // "null:".
                                if ( attr[ i ] != null && attr[ i ] instanceof ContainerName )
                                    containerName = ((ContainerName)attr[ i ]).name;
                            }

                            if (isClusteredSpace)
                            {
                                IJSpace spaceProxy = (IJSpace)srvItem.service;
                                // Example: container "c1" and space "s" give the key "c1:s".
                                String clusterGroupMember = containerName + ":" + spaceProxy.getName();

                                // Only the current view is checked for staleness; a member
                                // registered in another cluster is left to addClusterSpace, which
                                // refuses it as a duplicate name.
                                ClusterMember member = (ClusterMember)_curClusterSpaces.get(clusterGroupMember);
                                if (member != null)// check if the cluster member's remote reference is stale.
                                {
                                    // When the ping succeeds isAddedSuccessfully stays false, so
                                    // the item stays queued and is checked again next pass.
                                    try
                                    {
                                        member.getSpaceRemoteRef().ping();
                                        //If there isn't a remote reference exception, we have nothing more to do here.
                                    }
                                    catch (Exception ex)
                                    {
                                        // receiving exception would indicate on staleness of the remote reference
                                        // to the cluster member in question; so we must reassign its value. This is
                                        // why we have NOT included in the previous try block few lines ago.
                                        if (_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, "receive expected exception: ", ex);
                                        // The stale entry is removed from every map first because
                                        // addClusterSpace refuses a name or id that is still
                                        // present; the re-added member takes the new item's
                                        // service id.
                                        m_servicesID.remove(member.getServiceID());
                                        removeClusterMemberInfo(clusterGroupMember, null);
                                        isAddedSuccessfully = addClusterSpace(clusterGroupMember, spaceProxy, srvItem.serviceID, tmpClusterName, isMirrorSpace);
                                    }
                                }
                                else {
                                    isAddedSuccessfully = addClusterSpace(clusterGroupMember, spaceProxy, srvItem.serviceID, tmpClusterName, isMirrorSpace);
                                }
                            }
                            else
                                //remove non-cluster spaces
                                iter.remove();
                        }
                    }
                }
                catch( Exception ex )
                {
                    // Any failure, such as a remote config read or getName, is only logged and the
                    // item stays queued.
                    if( _logger.isLoggable(Level.FINE ) )
                        _logger.log(Level.FINE, ex.toString(), ex);
                }

                if (isAddedSuccessfully)
                    iter.remove();
            }
		}
	}

    /**
     * Returns false without changes when the id or name is already registered, or when building
     * the member throws. A non-mirror records its cluster's mirror name if not yet known, retries
     * placing every known mirror, and joins its cluster's set; a mirror is kept in the mirror set
     * and placed into whichever cluster already names it. Either kind enters the current view when
     * it belongs to _curClusterName or is that cluster's mirror.
     */
    private synchronized boolean addClusterSpace(String clusterGroupMember, IJSpace spaceProxy, ServiceID serviceID,
                                    String clusterName, boolean isMirrorSpace)
    {
        boolean isAddedSuccessfully = false;

        if (_logger.isLoggable(Level.FINEST))
            _logger.finest("~~~~addClusterSpace() BEFORE IF() clusterGroupMember=" + clusterGroupMember + " ,serviceID=" + serviceID);

        if ( m_servicesID.containsKey( serviceID ) || _allClusterSpaces.containsKey( clusterGroupMember ) )
            return isAddedSuccessfully;

        if (_logger.isLoggable(Level.FINEST))
            _logger.finest("~~~~addClusterSpace() AFTER IF() clusterGroupMember=" + clusterGroupMember + " ,serviceID=" + serviceID);

        try
        {
            // Requires an IDirectSpaceProxy; any other proxy type throws into the catch and the
            // call returns false.
            IRemoteJSpaceAdmin remoteAdminSpace = (IRemoteJSpaceAdmin)((IDirectSpaceProxy)spaceProxy).getRemoteJSpace();
            ClusterMember clusterMemberObj = new ClusterMember(remoteAdminSpace, spaceProxy, serviceID, clusterGroupMember);

            if (!isMirrorSpace) // Not a mirror.
            {
                // Only the first non-mirror of a cluster reads the config; when its replication
                // policy is null nothing is stored and the next member reads it again.
                if (!_mirrorServicesConfigMap.containsKey(clusterName))
                {
                    SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(remoteAdminSpace);
                    ReplicationPolicy replicationPolicy = spaceConfig.getClusterPolicy().getReplicationPolicy();
                    if (replicationPolicy != null)
                    {
                        MirrorServiceConfig mirrorServiceConfig = replicationPolicy.getMirrorServiceConfig();
                        String mirrorMemberName = (mirrorServiceConfig == null ? null : mirrorServiceConfig.memberName);
                        _mirrorServicesConfigMap.put(clusterName, mirrorMemberName);
                    }
                }

                // Rechecks all mirrors now that this cluster's mirror name may have just been
                // recorded.
                Iterator<ClusterMember> allMirrorSpacesIterator = _allMirrorSpacesSet.iterator();
                while(allMirrorSpacesIterator.hasNext())
                {
                    final ClusterMember mirrorClusterMember = allMirrorSpacesIterator.next();
                    addMirrorSpaceToAppropriateCluster(mirrorClusterMember);
                }
                _allClusterSpaces.put(clusterGroupMember, clusterMemberObj);
                updateClusterMembersMap(clusterMemberObj, clusterName);
            }
            else
            {
                // A mirror whose cluster has no recorded mirror name yet stays unplaced until a
                // non-mirror of that cluster arrives.
                _allMirrorSpacesSet.add(clusterMemberObj);
                addMirrorSpaceToAppropriateCluster(clusterMemberObj);
                _allClusterSpaces.put(clusterGroupMember, clusterMemberObj);
            }

            // Two ways in: a mirror whose name equals the current cluster's recorded mirror, or
            // any member whose cluster name equals the current one. A mirror found through
            // validateServices carries "NONE" as its cluster name, so only the first case can
            // admit it.
            if ((isMirrorSpace && _mirrorServicesConfigMap.get(_curClusterName) != null &&
                    _mirrorServicesConfigMap.get(_curClusterName).equals(clusterGroupMember)) ||
                (clusterName != null && clusterName.equals(_curClusterName)))
            {
                    _curClusterSpaces.put(clusterGroupMember, clusterMemberObj);
                    // Clears the pause and wakes the loop so the new member is pinged without
                    // waiting out the interval.
                    awakeThread(); //The current cluster has changed in SpaceBrowser View.
            }

            // This mapping makes addService and later calls skip the same service.
            m_servicesID.put( serviceID, clusterGroupMember );

            if( _logger.isLoggable( Level.FINE ) )
                _logger.fine( "clustered space: " + clusterGroupMember );

            isAddedSuccessfully = true;
        }
        catch( Exception ex )
        {
            if( _logger.isLoggable(Level.FINE ) )
                _logger.log(Level.FINE, ex.toString(), ex);
        }

        return isAddedSuccessfully;
    }

    /**
     * Searches the cluster-to-mirror-name map for a cluster that names this member as its mirror,
     * adds the member to that cluster's set, and stops at the first match. ClusterMember keeps
     * Object equality, so placing the same object again leaves the set unchanged; callers ignore
     * the returned flag.
     */
    private boolean addMirrorSpaceToAppropriateCluster(ClusterMember mirrorClusterMemberObj)
    {
        boolean isAdded = false;
        Set<Map.Entry<String, String>> mirrorServiceConfigSet = _mirrorServicesConfigMap.entrySet();
        Iterator<Map.Entry<String, String>> iterator = mirrorServiceConfigSet.iterator();
        String mirrorMemberName = mirrorClusterMemberObj.getClusterMemberName();
        while(iterator.hasNext())
        {
            Map.Entry<String, String> mapEntry = iterator.next();
            String mirrorClusterMemberName = mapEntry.getValue();
            if ((mirrorClusterMemberName != null) && (mirrorClusterMemberName.equals(mirrorMemberName)))
            {
                String clusterName = mapEntry.getKey();
                updateClusterMembersMap(mirrorClusterMemberObj, clusterName);
                isAdded = true;
                break;
            }
        }
        return isAdded;
    }

    /**
     * Creates the set on first use of a cluster name, then adds the member.
     */
    private void updateClusterMembersMap(ClusterMember clusterMemberObj, String clusterName)
    {
        Set<ClusterMember> clusterMembersSet = _allClusterMembers.get(clusterName);
        if (clusterMembersSet == null)
        {
            clusterMembersSet = new HashSet<ClusterMember>();
            _allClusterMembers.put(clusterName, clusterMembersSet);
        }
        clusterMembersSet.add(clusterMemberObj);
    }

    /**
     * @param srvID   Remove cluster space by serverID
     */
    public void removeService( ServiceID srvID, String clusterName)
    {
        if (_logger.isLoggable(Level.FINE))
            _logger.fine( "removeService() | " + srvID.toString() );

        // Removes the service from the pending queue and, if it was registered, from every member
        // map. A non-null clusterName limits set removal to that cluster and also forgets its
        // recorded mirror name.
        String clusterMemberName = null;

        clusterMemberName = (String)m_servicesID.get( srvID );

        synchronized(m_serviceCollector)
        {
            Iterator<ServiceItem> iterator = m_serviceCollector.iterator();
            while(iterator.hasNext())
            {
                ServiceItem serviceItem = iterator.next();
                if(serviceItem.serviceID.equals( srvID ))
                {
                    iterator.remove();
                    break;
                }
            }
        }

        if( clusterMemberName != null )
        {
            synchronized( m_servicesID )
            {
                m_servicesID.remove( srvID );
            }
            removeClusterMemberInfo(clusterMemberName, clusterName);
            if( _logger.isLoggable( Level.FINE ) )
                _logger.fine( "remove clustered space: " + clusterMemberName );
        }

    }

    /**
     * Pings each member of the current view. Success adds the name to the static online list;
     * SpaceUnavailableException takes it off the online list and replication table but keeps it
     * registered; other RemoteExceptions, NoSuchObjectException among them, unregister it so it
     * must be rediscovered; InactiveSpaceException is only logged. Works on a clone taken under
     * the table's lock, so remote calls run without holding it.
     */
    private void ping()
    {
        if(_curClusterSpaces.isEmpty()) return;

		String clusterMemberName = null;
        IJSpace spaceProxy = null;
        Map<String, ClusterMember> clonedMap = _curClusterSpaces;


        synchronized( _curClusterSpaces )
		{
            clonedMap = (Map<String, ClusterMember>)_curClusterSpaces.clone();
        }

		// check all cluster servers for shutdown
        for (Iterator iter = clonedMap.keySet().iterator(); iter.hasNext(); ) {
            clusterMemberName = (String)iter.next();
            ClusterMember clusterMember = (ClusterMember)clonedMap.get(clusterMemberName);

            try {
                // May make a remote call to derive the regular proxy from the clustered one.
                spaceProxy = clusterMember.getRegularProxy();

    			// When no proxy is available the ping is skipped and the member is still marked
    			// online.
    			if (spaceProxy != null)
    				spaceProxy.ping();

    			if (!m_membersOnline.contains(clusterMemberName)) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, "---add cluster member:" + clusterMemberName);

    				m_membersOnline.addElement(clusterMemberName);
    			}

	    		if (_logger.isLoggable(Level.FINER)) _logger.finer("ping to " + clusterMemberName + " successful");
            } catch (InactiveSpaceException ise) {
    			if (_logger.isLoggable(Level.FINE)) {
    			    _logger.log(Level.FINE, "Cluster member \"" + clusterMemberName +
    			        "\" could be backup, waiting for space indication.\n" + ise.toString(), ise);
			    }
    		} catch (Exception ex) {
    			if (_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, ex.toString(), ex);
                if (ex instanceof SpaceUnavailableException) {
                    handleStoppedClusterMembers(clusterMemberName);
                    continue;
                }
				else if (ex instanceof SpaceUnavailableException) {
				    if (_logger.isLoggable(Level.FINE))
	                    _logger.log(Level.FINE, "---SpaceUnavailableException, remove cluster member:" + clusterMemberName);

					m_membersOnline.remove(clusterMemberName);
    				m_replicationStatus.remove(clusterMemberName);
                    continue;
				}
                if (ex instanceof RemoteException || ex instanceof NoSuchObjectException) {
                    // Removes the name from the clone only; removeClusterMemberInfo does the real
                    // removal.
                    iter.remove();
					m_servicesID.remove(clusterMember.getServiceID());
                    removeClusterMemberInfo(clusterMemberName, null);

					if (_logger.isLoggable(Level.FINE))
						_logger.fine("ping to " + clusterMemberName + " failed");
                }
            }
		}
	}

    /**
     * Marks a member offline without unregistering it, so it shows as unreachable and returns to
     * the online list after a later successful ping.
     */
    private void handleStoppedClusterMembers(String clusterMemberName)
    {
        if (_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, "---handleStoppedClusterMembers, remove cluster member:" + clusterMemberName);

        m_membersOnline.remove(clusterMemberName);
        m_replicationStatus.remove(clusterMemberName);
    }

    /**
     * Forgets a member everywhere it is recorded. With a null clusterName it is removed from every
     * cluster's set; with a name, only from that cluster's set, and the cluster's recorded mirror
     * name is dropped so the next non-mirror re-reads it. An unknown name passes null to the
     * mirror set's remove, which changes nothing.
     */
    private synchronized void removeClusterMemberInfo( String clusterMemberName, String clusterName )
	{
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("--- removeClusterMemberInfo, clusterMemberName: " + clusterMemberName);
            // Logs the caller's stack at FINE to show what triggered the removal.
            _logger.fine("Debug Trace Call: " + JSpaceUtilities.getStackTrace( new Exception()));
        }
        ClusterMember removedCLusterMember = _allClusterSpaces.remove(clusterMemberName);
        _curClusterSpaces.remove(clusterMemberName);
        _allMirrorSpacesSet.remove(removedCLusterMember);
        m_membersOnline.remove(clusterMemberName);
        m_replicationStatus.remove(clusterMemberName);
        // Dropping the cached policy makes a re-registered member read its policy again.
        _clusterPoliciesWrappersMap.remove(clusterMemberName);

        if (clusterName == null)
        {
            Collection<Set<ClusterMember>> allClusterMembersCollections = _allClusterMembers.values();
            Iterator<Set<ClusterMember>> iterator = allClusterMembersCollections.iterator();
            while(iterator.hasNext())
            {
                Set<ClusterMember> clusterMembersSet = iterator.next();
                removeClusterMemberFromSet(clusterMembersSet, clusterMemberName);
            }
        }
        else
        {
            _mirrorServicesConfigMap.remove(clusterName);
            Set<ClusterMember> clusterMembersSet = _allClusterMembers.get(clusterName);
            removeClusterMemberFromSet(clusterMembersSet, clusterMemberName);
        }
    }

    /**
     * Matches by name because the caller only has the name; removes at most one entry.
     */
    private void removeClusterMemberFromSet(Set<ClusterMember> clusterMembersSet, String clusterMemberName)
    {
        ClusterMember removedMember = null;
        Iterator<ClusterMember> setIterator = clusterMembersSet.iterator();
        while(setIterator.hasNext())
        {
            ClusterMember clusterMember = setIterator.next();
            if(clusterMember.getClusterMemberName().equals(clusterMemberName))
            {
                removedMember = clusterMember;
                break;
            }
        }
        if (removedMember != null)
        {
            clusterMembersSet.remove(removedMember);
        }
    }

    /**
     * Member name to its cached cluster policy, so updateReplicationsStatus reads the config
     * remotely once per member until removeClusterMemberInfo drops the entry.
     */
    private final Map<String, ClusterPolicyInitializationWrapper> _clusterPoliciesWrappersMap =
                                                                        Collections.synchronizedMap(new HashMap<String, ClusterPolicyInitializationWrapper>());

    /**
     * For each current member with an admin reference, gets its cluster policy from the cache, the
     * space config or the admin reference, and when replication is on stores a fresh
     * ReplicationStatus in the static table. Holds the lock on _curClusterSpaces for the whole
     * loop, remote calls included, so Hashtable calls on it from other threads, such as ping's
     * clone and clearCurMembersInfo's clear, wait for the loop to end.
     */
    public void updateReplicationsStatus()
    {
        if (_logger.isLoggable(Level.FINER))
            _logger.finer("----updateReplicationsStatus()");

        String clusterMemberName = null;
        IRemoteJSpaceAdmin space = null;
        ReplicationStatus replStatus = null;
        ClusterPolicy clusterPolicy = null;
        synchronized(_curClusterSpaces) {
            if (_curClusterSpaces.isEmpty())
                return;

            for (Iterator iter = _curClusterSpaces.keySet().iterator(); iter.hasNext(); ) {
                clusterMemberName = (String)iter.next();

                ClusterMember clusterMember = (ClusterMember)_curClusterSpaces.get(clusterMemberName);

                space = clusterMember.getSpaceRemoteRef();

                try
                {
                    if (space == null)
                        continue;

                    ClusterPolicyInitializationWrapper clusterPolicyWrapper = _clusterPoliciesWrappersMap.get(clusterMemberName);
                    if (clusterPolicyWrapper != null && clusterPolicyWrapper.isClusterPolicyInitialized()) {
                        clusterPolicy = clusterPolicyWrapper.getClusterPolicy();
                    }
                    else
                    {
                        IJSpace spaceProxy = clusterMember.getRegularProxy();
                        IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);
                        SpaceConfig spaceCfg = Repository.addSpaceConfigToMap(spaceAdmin);
                        if (spaceCfg != null) {
                            clusterPolicy = spaceCfg.getClusterPolicy();
                        }
                        if (clusterPolicy == null)
                            clusterPolicy = space.getClusterPolicy();   // Default method (no Admin API).
                        // Cached as initialised even when the policy is null, so such a member is
                        // not queried for its policy again.
                        ClusterPolicyInitializationWrapper initializationWrapper =
                                new ClusterPolicyInitializationWrapper(clusterPolicy, true, clusterMemberName);
                        _clusterPoliciesWrappersMap.put(clusterMemberName, initializationWrapper);
                    }

                    // Replication status is read only for replicated members; others keep no entry
                    // in the table.
                    if (clusterPolicy != null && clusterPolicy.m_Replicated) {
                        replStatus = new ReplicationStatus(space.getReplicationStatus());
                        m_replicationStatus.put(clusterMemberName, replStatus);
                    }
                }
                catch (Exception ex)
                {
                    // Unavailable spaces are expected here and not logged; ping handles them.
                    if (!(ex instanceof SpaceUnavailableException)) {
                        if (_logger.isLoggable(Level.SEVERE))
                            _logger.log(Level.SEVERE, ex.toString(), ex);
                    }
                }
            }
        }
    }

    /**
     * Cache entry for one member's cluster policy; updateReplicationsStatus reuses the policy only
     * when the flag is set.
     */
    private class ClusterPolicyInitializationWrapper
    {
        private final ClusterPolicy _clusterPolicy;
        private final boolean _isClusterPolicyInitialized;
        private final String _clusterMemberName;

        ClusterPolicyInitializationWrapper(final ClusterPolicy clusterPolicy, final boolean isClusterPolicyInitialized, final String clusterMemberName)
        {
            _clusterPolicy = clusterPolicy;
            _isClusterPolicyInitialized = isClusterPolicyInitialized;
            _clusterMemberName = clusterMemberName;
        }

        public ClusterPolicy getClusterPolicy()
        {
            return _clusterPolicy;
        }

        public boolean isClusterPolicyInitialized()
        {
            return _isClusterPolicyInitialized;
        }
    }

    public void setClusterTreeReference( ClusterTree tree )
	{
	    m_clusterTree = tree;
	}

    /**
     * Set refreshable modules.
     *
     * @param modules
     */
    public void setRefreshModules( IRefreshable[] modules )
    {
        // The modules are refreshed at the end of every pass of the run loop.
        m_module = modules;
    }

	/**
	 * Refreshes only modules that report isRunning, and runs after ping and the replication
	 * update, so the modules read this pass's online and replication data.
	 */
	private void refreshing()
	{
        if( m_module != null )
        {
            synchronized( m_module )
            {
                for( int i = 0; i < m_module.length; ++i )
                {
                    if( m_module[ i ].isRunning() )
                        m_module[ i ].refresh();
                }
            }
        }
    }

	/** Return a number of members in a cluster. */
    public static int getAliveClusterMembersCount() {
        // The online list is filled only by ping on the current view and emptied by
        // clearCurMembersInfo on a cluster switch, so this counts the current cluster's reachable
        // members.
        return m_membersOnline.size();
    }

    public boolean isAliveClusterMember( String clusterMemberName )
	{
		return m_membersOnline.contains( clusterMemberName );
	}

	/**
	 * Example: "c1:s" in the online list with isMirror true gives "MirrorAlive"; a name not in the
	 * list gives "Unreachable", or "MirrorUnreachable" for a mirror.
	 */
	public static String getMemberStatus( String clusterMemberName, boolean isMirror )
	{
        String aliveStatus = isMirror ? "MirrorAlive" : "Alive";
        String unreachableStatus = isMirror ? "MirrorUnreachable" : "Unreachable";
		return m_membersOnline.contains( clusterMemberName ) ? aliveStatus : unreachableStatus;
	}

	public static ReplicationStatus getReplicationStatus( String clusterMemberName )
	{
		return ( ReplicationStatus )m_replicationStatus.get( clusterMemberName );
	}

    /**
     * Resuming without shutdown notifies the waiting loop; pausing without shutdown runs one ping
     * right away on the calling thread. With shutdown set only the flag changes, so the loop
     * blocks at its next paused check.
     */
    public synchronized void paused( boolean paused, boolean shutdown )
    {
        m_paused = paused;
        if( !paused && !shutdown )
            notify();

        if( paused && !shutdown )
            ping();
    }

    public boolean isPaused()
    {
        return m_paused;
    }


    /**
     * Sets a new interval, clears the pause and wakes the loop: the current wait ends early and
     * the next wait uses the new value.
     */
    public synchronized void setUpdateSpeed( int millis )
    {
        m_updateSpeed = millis;
        m_paused = false;

        notify();
    }

    /**
     * Uses notifyAll, unlike setUpdateSpeed and paused, so every thread waiting on the manager
     * wakes.
     */
    public void awakeThread()
    {
        synchronized( this )
        {
            m_paused = false;
            notifyAll();
        }
    }


    public int getUpdateSpeed()
    {
        return m_updateSpeed;
    }

    /**
     * Pauses without the extra ping and without interrupting, so the thread stays alive, blocked
     * in wait until something resumes it.
     */
    public synchronized void shutdown()
    {
        paused( true, true );
    }

    /**
     * Each pass waits up to the interval, or less when notified, then waits without timeout while
     * paused. An InterruptedException restores the interrupt flag so the loop condition ends the
     * thread; any other exception is logged and the loop goes on.
     */
    public void run()
    {
        if( _logger.isLoggable(Level.FINE ) )
            _logger.fine( "run()" );

        while( !isInterrupted() )
        {
            try
            {
                validateServices();
                ping();

                updateReplicationsStatus();

				refreshing();

                synchronized( this )
                {
                    // A speed of 0 makes this wait with no timeout, per Object.wait, until a
                    // notify arrives.
                    wait( m_updateSpeed );
                }

                synchronized( this )
                {
                    if( m_paused )
                        wait();
                }
            }
            catch( InterruptedException ie )
            {
                if( _logger.isLoggable( Level.FINEST ) )
                    _logger.log(Level.FINEST, getName() + " interrupted.", ie);

                // wait clears the interrupt flag when it throws, so the flag is set again for
                // isInterrupted to see.
                interrupt();
            }
            catch( Exception ex )
            {
                if( _logger.isLoggable( Level.FINE ) )
                    _logger.log(Level.FINE, ex.toString(), ex);
            }
        }
    }

    /**
     * Clears only the online list and the current view; registered members stay, so a later
     * cluster switch can reuse them.
     */
    public void clearCurMembersInfo()
	{
        // DEBUG
        if (_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, "---CLEAR---");

		m_membersOnline.clear();
        _curClusterSpaces.clear();
    }

    /**
     * True when any member's protocol equals "rmi:" ignoring case; an empty array gives false.
     */
    private boolean isClusterMembersURLUsesRMIProtocol(ClusterMemberInfo[] clusterMembers)
    {
        for( ClusterMemberInfo clusterMemberInfo : clusterMembers)
        {
            if(clusterMemberInfo.memberURL.getProtocol().equalsIgnoreCase("rmi:"))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Set the new cluster members map.
     *
     * @param membersInfo
     * @param isPaused
     */
    public void setCurrentClusterMembers(ClusterMemberInfo[] membersInfo, boolean isPaused)
    {
        // Switches the current cluster: clears the views, takes the cluster name from the first
        // entry, registers pending discoveries if this cluster has nothing yet, copies known
        // members into the view by name, creates a finder once per cluster, and pings on the pool
        // unless paused. Members not yet registered join the view later through addClusterSpace's
        // current-cluster check; null or empty input only clears.
        clearCurMembersInfo();

        if (membersInfo != null && membersInfo.length > 0) {
            ClusterMemberInfo  clusterMemberInfo = null;


            _curClusterName = membersInfo[0].getClusterName();
            // Runs validateServices on the caller's thread; being synchronized, it waits for any
            // pass the manager thread is running.
            if (_allClusterSpaces.isEmpty() || _allClusterMembers.get(_curClusterName) == null) {
                validateServices();
            }


            for (int index = 0; index < membersInfo.length; index++)
            {
                clusterMemberInfo = membersInfo[index];
				final String clusterMemberName = clusterMemberInfo.memberName;
                // Only members already registered under this exact name can enter the view now.
                ClusterMember clusterMember = _allClusterSpaces.get(clusterMemberName);
                _logger.finest("---In setCurrentClusterMembers() method,  clusterMember=" + clusterMember +
                         ", clusterMemberName=" + clusterMemberName);
                if (clusterMember != null)
                {
                    _curClusterSpaces.put(clusterMemberName, clusterMember);
                }
            }

            if( !_findersThreadsMap.containsKey(_curClusterName) && isClusterMembersURLUsesRMIProtocol(membersInfo))
            {
                // Created only for the first selection of a cluster name; later selections of the
                // same cluster reuse the stored runner and its original member array.
                ScheduledRunner finder = new ScheduledRunner(new FindSpaceTask(_curClusterName, membersInfo), 2000, 5000);
                _findersThreadsMap.put(_curClusterName, finder);
            }

    	    if (!isPaused)
            {
    			// ping immediately
            	AdminUIThreadPool.getThreadPool().execute(new Runnable() {
    			    public void run() {
    				    ServiceManagerImpl.this.ping();
    			    }
    		    });
    	    }
        }// if
    }

    /**
     * Looks only in the current view, so members of other clusters give null.
     */
    public ClusterMember getClusterMember(final String memberName)
    {
        return _curClusterSpaces.get(memberName);
    }

    /**
     * The returned array is a copy; the mirror is left out unless includeMirror is set, and an
     * unknown cluster name gives an empty array.
     */
    public ClusterMember[] getClusterMembers(final String clusterName, final boolean includeMirror)
    {
        // When mirrors are excluded only the first mirror met is removed, because the loop stops
        // after one removal; it iterates the original set while removing from the copy.
        Set<ClusterMember> clusterMembersSet = _allClusterMembers.get(clusterName);
        if (clusterMembersSet == null)
            return new ClusterMember[0];
        Set<ClusterMember> resultSet = new HashSet<ClusterMember>(clusterMembersSet);
        for (ClusterMember clusterMember : clusterMembersSet)
        {
            if(includeMirror  || !clusterMember.isMirror()) continue;
            resultSet.remove(clusterMember);
            break;
        }
        int size = resultSet.size();
        ClusterMember[] resultArray = new ClusterMember[size];
        resultSet.toArray(resultArray);
        return resultArray;
    }

    /**
     * Unlike getClusterMembers, an unknown cluster gives null. The array is sized for every
     * member, so excluded mirrors leave null slots at the end. An exception stops filling; it is
     * logged and the partly filled array is returned.
     */
    public IJSpace[] getClusterMemberProxies(final String clusterName, final boolean includeMirror)
    {
        Set<ClusterMember> clusterMembersSet = _allClusterMembers.get(clusterName);
        if (clusterMembersSet == null)
        	return null;
        
        int size = clusterMembersSet.size();
        IJSpace[] resultArray = new IJSpace[size];
        Iterator<ClusterMember> iterator = clusterMembersSet.iterator();
        try
        {
            int index = 0;
            while(iterator.hasNext())
            {
                ClusterMember clusterMember = iterator.next();
                // The proxy is fetched, possibly remotely, before the mirror filter, so even
                // skipped mirrors are resolved.
                IJSpace spaceProxy = retrieveSpaceProxy(clusterMember);
                // The condition reduces to !includeMirror && clusterMember.isMirror().
                if (!includeMirror && (includeMirror || clusterMember.isMirror() ) )  continue;
                resultArray[index++] = spaceProxy;
            }
        }
        catch(Exception e)
        {
            if (_logger.isLoggable(Level.SEVERE))
            {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
        return resultArray;
    }

    /**
     * Prefers the clustered proxy; otherwise returns the regular proxy, which getRegularProxy may
     * derive remotely.
     */
    public static IJSpace retrieveSpaceProxy(ClusterMember clusterMember)
        throws NoSuchNameException, RemoteException {

        IJSpace spaceProxy = (clusterMember.getClusteredProxy() == null) ?
                              clusterMember.getRegularProxy() : clusterMember.getClusteredProxy();

        return spaceProxy;
    }
}
