/* Stand-in for the grid platform's JMX helpers: only the members the console calls (see README). */
package com.torvelio.jmx.util;

public class JMXUtilities {
    /** The URL of the JDK's RMI JMX connector registered as "jmxrmi" in the RMI registry at host:port. */
    public static String createJMXUrl(String jndiURL) {
        return "service:jmx:rmi:///jndi/rmi://" + jndiURL + "/jmxrmi";
    }
}
