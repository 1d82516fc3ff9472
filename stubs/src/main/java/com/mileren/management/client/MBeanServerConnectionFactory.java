/* Stand-in for the grid platform's JMX client helper: only the members the console calls (see README). */
package com.mileren.management.client;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import com.torvelio.jmx.util.JMXUtilities;

public class MBeanServerConnectionFactory {
    /** Connects through the JDK's JMX connector to the MBean server registered at the given JNDI host:port. */
    public static MBeanServerConnection createMBeanServerConnection(String jndiURL) throws IOException {
        return JMXConnectorFactory.connect(new JMXServiceURL(JMXUtilities.createJMXUrl(jndiURL))).getMBeanServerConnection();
    }
}
