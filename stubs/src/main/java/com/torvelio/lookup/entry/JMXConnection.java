/* Stand-in for the grid platform's lookup attributes: the service's JMX connector URL (see README). */
package com.torvelio.lookup.entry;

import net.jini.entry.AbstractEntry;

public class JMXConnection extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    /** A "service:jmx:..." URL. */
    public String jmxServiceURL;

    public JMXConnection() {
    }

    public JMXConnection(String jmxServiceURL) {
        this.jmxServiceURL = jmxServiceURL;
    }
}
