/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.config;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.export.Exporter;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;

public class ExporterConfig {
    private ExporterConfig() {
    }

    /**
     * The Exporter configured under component/entry, or else a BasicJeriExporter on an anonymous TCP port of
     * the host named by java.rmi.server.hostname (the local host when unset). A null config gives the default.
     */
    public static Exporter getExporter(Configuration config, String component, String entry)
            throws ConfigurationException {
        Exporter def = new BasicJeriExporter(
                TcpServerEndpoint.getInstance(System.getProperty("java.rmi.server.hostname"), 0), new BasicILFactory());
        return config == null ? def : (Exporter) config.getEntry(component, entry, Exporter.class, def);
    }
}
