/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.boot;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringJoiner;

import net.jini.core.discovery.LookupLocator;

public class BootUtil {
    private BootUtil() {
    }

    /** The address of the host named by java.rmi.server.hostname, or of the local host when unset. */
    public static String getHostAddress() throws UnknownHostException {
        String host = System.getProperty("java.rmi.server.hostname");
        return (host == null ? InetAddress.getLocalHost() : InetAddress.getByName(host)).getHostAddress();
    }

    /** The locators joined by ",": as "host:port" when hostPortOnly, else as "jini://host:port/". */
    public static String toLookupLocatorURLs(LookupLocator[] locators, boolean hostPortOnly) {
        StringJoiner urls = new StringJoiner(",");
        for (LookupLocator l : locators)
            urls.add(hostPortOnly ? l.getHost() + ":" + l.getPort() : l.toString());
        return urls.toString();
    }
}
