/* Stand-in for the grid platform: what every stand-in service answers, from its own JVM and log records (see README). */
package com.mileren.standin;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.LogRecord;

import com.mileren.internal.dump.InternalDumpProvider;
import com.mileren.internal.dump.InternalDumpResult;
import com.mileren.grid.gsa.AgentIdAware;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.mileren.internal.log.InternalLogProvider;
import com.mileren.internal.os.OSDetails;
import com.mileren.internal.os.OSInfoProvider;
import com.mileren.internal.os.OSStatistics;
import com.mileren.log.LogEntries;
import com.mileren.log.LogEntryMatcher;
import com.mileren.lrmi.nio.info.NIODetails;
import com.mileren.lrmi.nio.info.NIOInfoProvider;
import com.mileren.security.SecurityFactory;
import com.mileren.security.service.SecuredService;
import com.mileren.security.service.SecurityContext;
import com.mileren.security.directory.CredentialsProvider;
import com.torvelio.lookup.entry.JMXConnection;
import com.sun.management.HotSpotDiagnosticMXBean;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.export.Exporter;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;
import net.jini.lookup.JoinManager;
import net.jini.lookup.entry.Name;

import org.jini.rio.core.ServiceBeanConfig;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.jsb.ServiceBeanAdmin;
import org.jini.rio.entry.ApplianceInfo;

abstract class ServiceBase implements JVMInfoProvider, OSInfoProvider, InternalLogProvider, GridZoneProvider, AgentIdAware,
        SecuredService, InternalDumpProvider, NIOInfoProvider, StandInAdmin, ServiceBeanAdmin {
    final Uuid uuid;
    String name;
    String[] zones;
    int agentId = -1;
    String gsaServiceID;
    boolean secured = GridStandIn.secured;
    ServiceElement element;
    Remote proxy;
    private Exporter exporter;
    private JoinManager joinManager;

    ServiceBase() {
        this(UuidFactory.generate());
    }

    ServiceBase(Uuid uuid) {
        this.uuid = uuid;
    }

    ServiceID serviceID() {
        return new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    /** Exports this service on localhost and registers it (or the given proxy of it) with the lookup service. */
    void start(String name, String[] zones, int agentId, String gsaServiceID) throws Exception {
        this.name = name;
        this.zones = zones;
        this.agentId = agentId;
        this.gsaServiceID = gsaServiceID;
        if (element == null)
            element = new ServiceElement(name, new ServiceBeanConfig(name, null, new String[]{GridStandIn.group},
                    Collections.emptyMap(), null));
        export();
        join(proxy);
    }

    void export() throws RemoteException {
        exporter = new BasicJeriExporter(TcpServerEndpoint.getInstance("localhost", 0), new BasicILFactory());
        proxy = exporter.export(this);
        GridStandIn.LIVE.add(this);
    }

    void join(Object service, Entry... extra) throws Exception {
        OSDetails os = new OSDetails();
        List<Entry> entries = new ArrayList<>(Arrays.asList(new Name(name),
                new ApplianceInfo(os.getHostName(), os.getHostAddress(), os.getName(), os.getVersion(), os.getArch(),
                        os.getAvailableProcessors()),
                new JMXConnection(GridStandIn.jmxUrl)));
        entries.addAll(Arrays.asList(extra));
        joinManager = new JoinManager(service, entries.toArray(new Entry[0]), serviceID(), GridStandIn.discovery,
                GridStandIn.LEASES);
        GridStandIn.LOGGER.info("Registered " + name + " (" + getClass().getSimpleName() + ", " + serviceID() + ")");
    }

    /** Unregisters from the lookup service and unexports. */
    void stop() {
        if (joinManager != null)
            joinManager.terminate();
        if (exporter != null)
            exporter.unexport(true);
        GridStandIn.LIVE.remove(this);
        GridStandIn.LOGGER.info("Unregistered " + name);
    }

    public Object getAdmin() {
        return proxy;
    }

    public ServiceElement getServiceElement() {
        return element;
    }

    public JVMDetails getJVMDetails() {
        return new JVMDetails();
    }

    public JVMStatistics getJVMStatistics() {
        return new JVMStatistics();
    }

    public OSDetails getOSDetails() {
        return new OSDetails();
    }

    public OSStatistics getOSStatistics() {
        return new OSStatistics();
    }

    public NIODetails getNIODetails() {
        OSDetails os = new OSDetails();
        return new NIODetails(os.getHostAddress(), os.getHostName());
    }

    public LogEntries logEntriesDirect(LogEntryMatcher matcher) {
        return matcher.apply(GridStandIn.LOG.records());
    }

    public String[] getZones() {
        return zones;
    }

    public int getAgentId() {
        return agentId;
    }

    public String getGSAServiceID() {
        return gsaServiceID;
    }

    public boolean isServiceSecured() {
        return secured;
    }

    /** With security on, the credentials are checked against the security directory. */
    public SecurityContext login(CredentialsProvider credentials) {
        if (!secured)
            return new SecurityContext(null);
        Properties p = GridStandIn.settings;
        return SecurityFactory.createSecurityManager(p).authenticate(credentials);
    }

    /** A zip of this JVM's summary, threads, network interfaces, log, the processing-unit instances this service runs and
     * heap, each only when its option (summary, thread, network, log, processingUnits, heap) is asked for. */
    public InternalDumpResult generateDump(String cause, Map<String, Object> context, String[] options) throws RemoteException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        List<String> asked = Arrays.asList(options);
        if (asked.contains("summary"))
            files.put("summary.txt", (name + " " + serviceID() + "\ncause: " + cause + "\n" + getJVMDetails().getVmVendor()
                    + " " + getJVMDetails().getVmVersion() + "\n").getBytes(StandardCharsets.UTF_8));
        if (asked.contains("thread")) {
            StringBuilder threads = new StringBuilder();
            for (ThreadInfo t : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false))
                threads.append(t);
            files.put("threads.txt", threads.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (asked.contains("log")) {
            StringBuilder log = new StringBuilder();
            for (LogRecord r : GridStandIn.LOG.records())
                log.append(new com.mileren.log.LogEntry(r).getTextWithLF());
            files.put("log.txt", log.toString().getBytes(StandardCharsets.UTF_8));
        }
        try {
            if (asked.contains("network")) {
                StringBuilder network = new StringBuilder();
                for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
                    network.append(n).append(' ').append(n.getInterfaceAddresses()).append('\n');
                files.put("network.txt", network.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (asked.contains("processingUnits")) {
                StringBuilder units = new StringBuilder();
                for (PUInstance pu : processingUnits())
                    units.append(pu.name).append(" [").append(pu.instanceId()).append("] ").append(pu.uuid)
                            .append(pu.space == null ? "" : " " + pu.space.url.getURL() + " " + pu.space.mode()).append('\n');
                files.put("processingUnits.txt", units.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (asked.contains("heap")) {
                File heap = File.createTempFile("heap", ".hprof");
                heap.delete();
                ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(heap.getPath(), true);
                files.put("heap.hprof", Files.readAllBytes(heap.toPath()));
                heap.delete();
            }
        } catch (IOException e) {
            throw new RemoteException("Dump of " + name + " failed", e);
        }
        return new InternalDumpResult(name + "-" + serviceID(), files);
    }

    /** The processing-unit instances this service runs: only a container runs any. */
    List<PUInstance> processingUnits() {
        return Collections.emptyList();
    }

    public Entry[] getLookupAttributes() {
        return joinManager.getAttributes();
    }

    public void addLookupAttributes(Entry[] attrs) {
        joinManager.addAttributes(attrs);
    }

    public void modifyLookupAttributes(Entry[] templates, Entry[] attrs) {
        joinManager.modifyAttributes(templates, attrs);
    }

    public String[] getLookupGroups() {
        return new String[]{GridStandIn.group};
    }

    /**
     * In this stub, adding, removing or setting lookup groups always throws, because remove and
     * set also call this method; Jini's JoinAdmin methods of these names change the groups the
     * service joins.
     */
    public void addLookupGroups(String[] groups) {
        throw new UnsupportedOperationException("the stand-in joins its lookup service by locator");
    }

    public void removeLookupGroups(String[] groups) {
        addLookupGroups(groups);
    }

    public void setLookupGroups(String[] groups) {
        addLookupGroups(groups);
    }

    public LookupLocator[] getLookupLocators() {
        return GridStandIn.discovery.getLocators();
    }

    public void addLookupLocators(LookupLocator[] locators) {
        GridStandIn.discovery.addLocators(locators);
    }

    public void removeLookupLocators(LookupLocator[] locators) {
        GridStandIn.discovery.removeLocators(locators);
    }

    public void setLookupLocators(LookupLocator[] locators) {
        GridStandIn.discovery.setLocators(locators);
    }

    public void ping() {
    }
}
