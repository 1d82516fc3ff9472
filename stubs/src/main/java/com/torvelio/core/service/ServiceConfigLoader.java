/* Stand-in for the grid platform's service configuration: only the members the console calls (see README). */
package com.torvelio.core.service;

import net.jini.export.Exporter;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;

public class ServiceConfigLoader {
    /** A fresh exporter for one remote object of this JVM, on the host named by java.rmi.server.hostname (else the local host). */
    public static Exporter getExporter() {
        return new BasicJeriExporter(TcpServerEndpoint.getInstance(System.getProperty("java.rmi.server.hostname"), 0),
                new BasicILFactory());
    }
}
