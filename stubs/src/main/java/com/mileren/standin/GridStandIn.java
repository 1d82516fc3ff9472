/* Stand-in for the grid platform: starts a lookup service, an agent, a manager and containers in one JVM (see README). */
package com.mileren.standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import com.mileren.management.local_time.LocalTimeConstants;

import net.jini.config.ConfigurationFile;
import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseRenewalManager;

public class GridStandIn {
    static final Logger LOGGER = Logger.getLogger("com.mileren.standin");
    static final LogBuffer LOG = new LogBuffer();

    static Properties settings;
    static String group;
    static int port;
    static String jmxUrl;
    static String jndiUrl;
    static boolean secured;
    static LookupDiscoveryManager discovery;
    static final LeaseRenewalManager LEASES = new LeaseRenewalManager();
    /** The exported services, held here since the exporter does not keep them from being collected. */
    static final java.util.Set<Object> LIVE = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        settings = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : GridStandIn.class.getResourceAsStream("/standin.properties")) {
            settings.load(in);
        }
        System.setProperty("java.rmi.server.hostname", "localhost");
        Logger.getLogger("").addHandler(LOG);
        group = settings.getProperty("lookup.group", "mileren-standin");
        port = Integer.parseInt(settings.getProperty("lookup.port", "4174"));
        secured = Boolean.parseBoolean(settings.getProperty("security", "false"));
        String zones = settings.getProperty("zones", "").trim();
        String[] zoneArray = zones.isEmpty() ? null : zones.split("\\s*,\\s*");

        startReggie();
        startJmx(Integer.parseInt(settings.getProperty("jmx.port", "4175")));
        discovery = new LookupDiscoveryManager(DiscoveryGroupManagement.NO_GROUPS,
                new LookupLocator[]{new LookupLocator("jini://localhost:" + port)}, null,
                new ConfigurationFile(new String[]{"-",
                        "net.jini.discovery.LookupDiscovery.multicastInterfaces=new java.net.NetworkInterface[] {}"}));

        Agent agent = new Agent();
        agent.start("gsa", null, -1, null);
        List<Container> containers = new ArrayList<>();
        Manager manager = new Manager(containers);
        int count = Integer.parseInt(settings.getProperty("containers", "2"));
        for (int i = 1; i <= count; i++) {
            Container container = new Container();
            container.start("gsc-" + i, zoneArray, agent.add("gsc"), agent.serviceID().toString());
            containers.add(container);
        }
        manager.start("gsm", null, agent.add("gsm"), agent.serviceID().toString());
        if (Boolean.parseBoolean(settings.getProperty("esm", "false")))
            new ElasticManager(manager).start("esm", null, agent.add("esm"), agent.serviceID().toString());
        LOGGER.info("Grid stand-in running: lookup service at localhost:" + port + " (group " + group + "), "
                + count + " containers, JMX at " + jmxUrl + (secured ? ", secured" : ""));
    }

    /** The real lookup service (reggie), transient, on localhost, multicast off. */
    private static void startReggie() throws Exception {
        String[] config = {"-",
                "com.sun.jini.reggie.initialMemberGroups=new String[]{\"" + group + "\"}",
                "com.sun.jini.reggie.initialUnicastDiscoveryPort=" + port,
                "com.sun.jini.reggie.unicastDiscoveryHost=\"localhost\"",
                "com.sun.jini.reggie.multicastInterfaces=new java.net.NetworkInterface[] {}",
                "com.sun.jini.reggie.serverExporter=new net.jini.jeri.BasicJeriExporter("
                        + "net.jini.jeri.tcp.TcpServerEndpoint.getInstance(\"localhost\",0), new net.jini.jeri.BasicILFactory())"};
        Constructor<?> c = Class.forName("com.sun.jini.reggie.TransientRegistrarImpl")
                .getDeclaredConstructor(String[].class, com.sun.jini.start.LifeCycle.class);
        c.setAccessible(true);
        LIVE.add(c.newInstance(config, null));
    }

    /** The JDK's JMX connector on localhost, with the MBeans the console's views read. */
    private static void startJmx(int port) throws Exception {
        RMIServerSocketFactory local = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
        LocateRegistry.createRegistry(port, null, local);
        jndiUrl = "localhost:" + port;
        jmxUrl = "service:jmx:rmi:///jndi/rmi://" + jndiUrl + "/jmxrmi";
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        server.registerMBean(new StandardMBean(new LocalTime() {}, LocalTime.class), LocalTimeConstants.MBEAN_NAME);
        Map<String, Object> env = new HashMap<>();
        env.put("jmx.remote.rmi.server.socket.factory", local);
        JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(jmxUrl), env, server).start();
    }

    public interface LocalTime {
        default Date localCurrentTime() {
            return new Date();
        }
    }

    /** The last log records of this JVM, which every stand-in service hands out as its log. */
    static class LogBuffer extends Handler {
        private final ArrayDeque<LogRecord> records = new ArrayDeque<>();

        {
            setLevel(Level.INFO);
        }

        @Override
        public synchronized void publish(LogRecord record) {
            if (isLoggable(record)) {
                if (records.size() == 2000)
                    records.removeFirst();
                records.addLast(record);
            }
        }

        synchronized List<LogRecord> records() {
            return new ArrayList<>(records);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }
}
