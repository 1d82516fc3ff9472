/* Stand-in for the grid platform's space: keeps its objects in memory by class and answers from them (see README). */
package com.mileren.standin;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.document.SpaceDocument;
import com.mileren.internal.metadata.ITypeDesc;
import com.mileren.internal.metadata.PropertyInfo;
import com.mileren.management.transport.ITransportConnection;
import com.mileren.metadata.StorageType;
import com.mileren.metadata.index.AddTypeIndexesResult;
import com.mileren.metadata.index.SpaceIndex;
import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.filters.StatisticsHolder;
import com.torvelio.core.JSpaceAttributes;
import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.mileren.security.service.SecuredService;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.export.ServerContext;
import net.jini.io.context.ClientHost;

class Space extends ServiceBase implements SpaceRemote, IInternalRemoteJSpaceAdmin, StatisticsAdmin {
    static final int WRITE = 0, READ = 2, TAKE = 3, UPDATE = 9, READ_MULTIPLE = 12, TAKE_MULTIPLE = 14;

    final String spaceName;
    final SpaceContainer container;
    final Cluster cluster;
    final int partition;
    /** Entries by class name; the backups of a partition share the primary's. */
    final Map<String, List<Map<String, Object>>> objects;
    final SpaceURL url;
    Object wrapper;
    private SpaceMode mode;
    private final Map<String, Map<String, SpaceIndex>> indexes = new HashMap<>();
    private final Map<Integer, AtomicLong> statistics = new ConcurrentHashMap<>();
    private final Map<Object, List<UnderTxnLockedObject>> transactions = new LinkedHashMap<>();
    private final Map<Object, Long> transactionStarts = new HashMap<>();
    private final List<TemplateInfo> waiting = new ArrayList<>();
    private final List<ISpaceModeListener> modeListeners = new CopyOnWriteArrayList<>();
    final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private static final AtomicLong CONNECTION_IDS = new AtomicLong();

    Space(String spaceName, SpaceContainer container, Cluster cluster, int partition, boolean primary,
          Map<String, List<Map<String, Object>>> objects) {
        this.spaceName = spaceName;
        this.container = container;
        this.cluster = cluster;
        this.partition = partition;
        this.objects = objects;
        this.mode = primary ? SpaceMode.PRIMARY : SpaceMode.BACKUP;
        this.secured = container.secured;
        url = new SpaceURL("jini://localhost:" + GridStandIn.port + "/" + container.name + "/" + spaceName + "?groups="
                + GridStandIn.group + "&machineHostname=" + GridStandIn.hostName() + "&schema=default"
                + (cluster != null ? "&clustered=true&id=" + partition
                + (container.owner.backup > 0 ? "&backup_id=" + container.owner.backup : "") : ""));
    }

    void start() throws Exception {
        name = spaceName;
        zones = container.zones;
        agentId = container.agentId;
        gsaServiceID = container.gsaServiceID;
        element = container.element;
        export();
        Map<String, Object> local = new HashMap<>();
        local.put("getName", spaceName);
        local.put("getURL", url);
        local.put("getContainer", container.wrapper);
        local.put("isSecured", secured);
        local.put("isClustered", cluster != null);
        wrapper = RemoteWrapper.create(proxy, uuid, local, IDirectSpaceProxy.class, SecuredService.class);
        List<Entry> entries = new ArrayList<>();
        entries.add(new ContainerName(container.name));
        if (cluster != null)
            entries.add(new ClusterName(cluster.name));
        join(wrapper, entries.toArray(new Entry[0]));
    }

    SpaceMode mode() {
        return mode;
    }

    void changeMode(SpaceMode newMode) {
        for (ISpaceModeListener l : modeListeners) {
            try {
                l.beforeSpaceModeChange(newMode);
            } catch (RemoteException e) {
                modeListeners.remove(l);
            }
        }
        mode = newMode;
        GridStandIn.LOGGER.info("Space " + container.name + ":" + spaceName + " is now " + newMode);
        for (ISpaceModeListener l : modeListeners) {
            try {
                l.afterSpaceModeChange(newMode);
            } catch (RemoteException e) {
                modeListeners.remove(l);
            }
        }
    }

    /** Counts the operation and records the calling host as a connection. */
    private void count(int operation, Transaction txn, String className, String lockType) {
        statistics.computeIfAbsent(operation, k -> new AtomicLong()).incrementAndGet();
        try {
            ClientHost host = (ClientHost) ServerContext.getServerContextElement(ClientHost.class);
            if (host != null)
                connections.computeIfAbsent(host.getClientHost().getHostAddress(),
                        a -> new Connection(a, CONNECTION_IDS.incrementAndGet()));
        } catch (Exception notInARemoteCall) {
        }
        if (txn != null) {
            transactionStarts.putIfAbsent(txn, System.currentTimeMillis());
            transactions.computeIfAbsent(txn, t -> new ArrayList<>()).add(new UnderTxnLockedObject(
                    Long.toHexString(System.nanoTime()), className, lockType));
        }
    }

    static String typeOf(Object entry) {
        return entry instanceof SpaceDocument ? ((SpaceDocument) entry).getTypeName() : entry.getClass().getName();
    }

    static Map<String, Object> properties(Object entry) {
        Map<String, Object> p = new LinkedHashMap<>();
        if (entry instanceof SpaceDocument)
            return p;
        for (Class<?> c = entry.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                try {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        p.putIfAbsent(f.getName(), f.get(entry));
                    }
                } catch (RuntimeException | IllegalAccessException unreadable) {
                }
            }
        }
        return p;
    }

    static boolean matches(Map<String, Object> entry, Map<String, Object> template) {
        for (Map.Entry<String, Object> t : template.entrySet())
            if (t.getValue() != null && !t.getValue().equals(entry.get(t.getKey())))
                return false;
        return true;
    }

    private Object answer(Object template, Map<String, Object> entry) {
        return template instanceof SpaceDocument ? new SpaceDocument(typeOf(template)) : new HashMap<>(entry);
    }

    public Object getAdmin() {
        return proxy;
    }

    public boolean isStartedWithinGSC() {
        return true;
    }

    public String getName() {
        return spaceName;
    }

    public void write(Object entry, Transaction txn, long lease) {
        synchronized (objects) {
            count(WRITE, txn, typeOf(entry), "write");
            objects.computeIfAbsent(typeOf(entry), k -> new ArrayList<>()).add(new StoredEntry(properties(entry)));
            objects.notifyAll();
        }
    }

    public Object read(Object template, Transaction txn, long timeout) {
        return find(template, txn, timeout, false);
    }

    public Object take(Object template, Transaction txn, long timeout) {
        return find(template, txn, timeout, true);
    }

    private Object find(Object template, Transaction txn, long timeout, boolean take) {
        String type = typeOf(template);
        Map<String, Object> props = properties(template);
        long end = System.currentTimeMillis() + timeout;
        synchronized (objects) {
            count(take ? TAKE : READ, txn, type, take ? "take" : "read");
            TemplateInfo info = null;
            try {
                while (true) {
                    for (Iterator<Map<String, Object>> it = objects.getOrDefault(type, List.of()).iterator(); it.hasNext(); ) {
                        Map<String, Object> entry = it.next();
                        if (matches(entry, props)) {
                            if (take)
                                it.remove();
                            return answer(template, entry);
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                        return null;
                    if (info == null) {
                        info = new TemplateInfo(type + "#" + System.nanoTime(), take ? "take" : "read", end);
                        waiting.add(info);
                    }
                    objects.wait(left);
                }
            } catch (InterruptedException e) {
                return null;
            } finally {
                waiting.remove(info);
            }
        }
    }

    public Object update(Object entry, Transaction txn, long lease, long timeout) {
        synchronized (objects) {
            count(UPDATE, txn, typeOf(entry), "update");
            List<Map<String, Object>> list = objects.computeIfAbsent(typeOf(entry), k -> new ArrayList<>());
            Map<String, Object> previous = list.isEmpty() ? null : list.set(0, new StoredEntry(properties(entry)));
            if (previous == null)
                list.add(new StoredEntry(properties(entry)));
            objects.notifyAll();
            return previous == null ? null : answer(entry, previous);
        }
    }

    public void clear(Object template, Transaction txn) {
        synchronized (objects) {
            count(TAKE_MULTIPLE, txn, typeOf(template), "take");
            Map<String, Object> props = properties(template);
            List<Map<String, Object>> list = objects.get(typeOf(template));
            if (list != null)
                list.removeIf(e -> matches(e, props));
        }
    }

    public void dropClass(String className) throws DropClassException {
        synchronized (objects) {
            if (objects.remove(className) == null)
                throw new DropClassException("No class " + className + " in space " + spaceName);
            indexes.remove(className);
        }
    }

    /** allMembers on a cluster member: a SELECT reads every partition, UPDATE and DELETE run on each; INSERT stays here. */
    public Object executeSql(String sql, Object[] params, boolean allMembers) throws SQLException {
        Object[] values = params == null ? new Object[0] : params;
        String verb = sql.trim().toUpperCase();
        if (allMembers && cluster != null && !verb.startsWith("INSERT")) {
            List<Space> members;
            synchronized (cluster) {
                members = new ArrayList<>(cluster.members);
            }
            Map<String, List<Map<String, Object>>> all = new HashMap<>();
            int count = 0;
            for (Space s : members) {
                if (s.mode() != SpaceMode.PRIMARY)
                    continue;
                if (verb.startsWith("SELECT"))
                    synchronized (s.objects) {
                        s.objects.forEach((type, entries) -> all.computeIfAbsent(type, t -> new ArrayList<>()).addAll(entries));
                    }
                else
                    count += (Integer) s.executeSql(sql, values, false);
            }
            return verb.startsWith("SELECT") ? SqlEngine.execute(all, sql, values) : count;
        }
        synchronized (objects) {
            Object result = SqlEngine.execute(objects, sql, values);
            count(result instanceof Integer ? UPDATE : READ_MULTIPLE, null, null, null);
            objects.notifyAll();
            return result;
        }
    }

    public AddTypeIndexesResult addIndexes(String typeName, SpaceIndex[] added) {
        synchronized (objects) {
            Map<String, SpaceIndex> typeIndexes = indexes.computeIfAbsent(typeName, k -> new LinkedHashMap<>());
            for (SpaceIndex index : added)
                typeIndexes.put(index.getName(), index);
        }
        return new AddTypeIndexesResult();
    }

    public SpaceConfig getConfig() {
        SpaceConfig config = new SpaceConfig(spaceName, container.name);
        config.setSchemaName("default");
        config.setProperty(SpaceConfig.SCHEMA_PATH, "default");
        config.setProperty(SpaceConfig.CACHE_POLICY, "1");
        config.setProperty(SpaceConfig.CACHE_SIZE, "100000");
        config.setProperty(SpaceConfig.MEMORY_USAGE + "enabled", "true");
        config.setProperty(SpaceConfig.MEMORY_USAGE + "high_watermark_percentage", "95");
        config.setProperty(SpaceConfig.MEMORY_USAGE + "low_watermark_percentage", "85");
        config.setProperty(SpaceConfig.MEMORY_USAGE + "write_only_block_percentage", "85");
        config.setProperty(SpaceConfig.MEMORY_USAGE + "write_only_check_percentage", "76");
        config.setPersistent(false);
        config.setLoadOnStartup(false);
        config.setPrivate(false);
        config.setClustered(cluster != null);
        if (cluster != null) {
            config.setClusterConfigURL(cluster.configUrl());
            config.setClusterPolicy(cluster.policy());
        }
        config.setDCacheProperties(new JSpaceAttributes());
        config.setFiltersInfo(new FiltersInfo[0]);
        return config;
    }

    public SpaceRuntimeInfo getRuntimeInfo() {
        synchronized (objects) {
            List<String> names = new ArrayList<>(new TreeMap<>(objects).keySet());
            List<Integer> counts = new ArrayList<>();
            List<Integer> templates = new ArrayList<>();
            for (String n : names) {
                counts.add(objects.get(n).size());
                templates.add((int) waiting.stream().filter(t -> t.getUID().startsWith(n + "#")).count());
            }
            return new SpaceRuntimeInfo(names, counts, templates);
        }
    }

    public ClusterPolicy getClusterPolicy() {
        return cluster == null ? null : cluster.policy();
    }

    public Object[] getReplicationStatus() {
        List<String> targets = cluster == null ? List.of() : cluster.replicationTargets(this);
        return new Object[]{targets.toArray(new String[0]), new int[targets.size()]};
    }

    public TransactionInfo[] getTransactionsInfo(int type, int status) {
        List<TransactionInfo> result = new ArrayList<>();
        synchronized (objects) {
            for (Iterator<Map.Entry<Object, List<UnderTxnLockedObject>>> it = transactions.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Object, List<UnderTxnLockedObject>> t = it.next();
                int state = 1;
                try {
                    if (t.getKey() instanceof ServerTransaction)
                        state = ((ServerTransaction) t.getKey()).getState();
                } catch (Exception gone) {
                    state = 6;
                }
                if (state >= 4) {
                    it.remove();
                    continue;
                }
                if ((type == 0 || type == 2) && (status == 0 || status == state))
                    result.add(new TransactionInfo(2, state, t.getKey(), -1, transactionStarts.get(t.getKey()),
                            t.getValue().size()));
            }
        }
        return result.toArray(new TransactionInfo[0]);
    }

    public List<UnderTxnLockedObject> getLockedObjects(Object transaction) {
        synchronized (objects) {
            return new ArrayList<>(transactions.getOrDefault(transaction, List.of()));
        }
    }

    public ITypeDesc getClassDescriptor(String className) {
        synchronized (objects) {
            Map<String, String> properties = new LinkedHashMap<>();
            for (Map<String, Object> entry : objects.getOrDefault(className, List.of()))
                for (Map.Entry<String, Object> p : entry.entrySet())
                    if (p.getValue() != null || !properties.containsKey(p.getKey()))
                        properties.put(p.getKey(), p.getValue() == null ? Object.class.getName() : p.getValue().getClass().getName());
            List<PropertyInfo> fixed = new ArrayList<>();
            properties.forEach((n, t) -> fixed.add(new PropertyInfo(n, t, StorageType.OBJECT)));
            return new TypeDesc(className, fixed, new LinkedHashMap<>(indexes.getOrDefault(className, Map.of())));
        }
    }

    public List<TemplateInfo> getTemplatesInfo(String className) {
        synchronized (objects) {
            List<TemplateInfo> result = new ArrayList<>();
            for (TemplateInfo t : waiting)
                if (t.getUID().startsWith(className + "#"))
                    result.add(t);
            return result;
        }
    }

    public byte[] getClusterConfigFile() {
        return cluster == null ? null : cluster.configXml().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public SpaceMode addSpaceModeListener(ISpaceModeListener listener) {
        modeListeners.add(listener);
        return mode;
    }

    public boolean isStatisticsAvailable() {
        return true;
    }

    public Map<Integer, StatisticsContext> getStatistics(Integer[] operationCodes) {
        Map<Integer, StatisticsContext> result = new HashMap<>();
        for (Integer code : operationCodes)
            result.put(code, new StatisticsContext(statistics.getOrDefault(code, new AtomicLong()).get()));
        return result;
    }

    public StatisticsHolder getHolder() {
        return new StatisticsHolder(null, null);
    }

    /** An entry as the space keeps it: its properties, under the UID it was given when written. */
    static class StoredEntry extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;
        private static final AtomicLong UIDS = new AtomicLong();
        final String uid = Long.toString(UIDS.incrementAndGet());

        StoredEntry(Map<String, Object> properties) {
            super(properties);
        }
    }

    /** A type as the space knows it from its entries: the union of their properties. */
    static class TypeDesc implements ITypeDesc, Serializable {
        private static final long serialVersionUID = 1L;
        private final String typeName;
        private final ArrayList<PropertyInfo> properties;
        private final LinkedHashMap<String, SpaceIndex> indexes;

        TypeDesc(String typeName, List<PropertyInfo> properties, LinkedHashMap<String, SpaceIndex> indexes) {
            this.typeName = typeName;
            this.properties = new ArrayList<>(properties);
            this.indexes = indexes;
        }

        public String getTypeName() {
            return typeName;
        }

        public String[] getSuperClassesNames() {
            return new String[]{typeName, Object.class.getName()};
        }

        public boolean isFifoSupported() {
            return false;
        }

        public boolean isReplicable() {
            return true;
        }

        public String getIdPropertyName() {
            return null;
        }

        public String getRoutingPropertyName() {
            return null;
        }

        public int getNumOfFixedProperties() {
            return properties.size();
        }

        public PropertyInfo getFixedProperty(int index) {
            return properties.get(index);
        }

        public Map<String, SpaceIndex> getIndexes() {
            return indexes;
        }
    }

    /** A client host that called the space, shown as a transport connection. */
    static class Connection implements ITransportConnection, Serializable {
        private static final long serialVersionUID = 1L;
        private final Date connectTime = new Date();
        private final String clientAddress;
        private final long id;

        Connection(String clientAddress, long id) {
            this.clientAddress = clientAddress;
            this.id = id;
        }

        public Date getConnectTime() {
            return connectTime;
        }

        public String getClientIPAddress() {
            return clientAddress;
        }

        public int getClientPort() {
            return 0;
        }

        public String getServerIPAddress() {
            return "127.0.0.1";
        }

        public int getServerPort() {
            return 0;
        }

        public long getConnectionID() {
            return id;
        }
    }
}
