/* Stand-in for the grid platform's container configuration: only the members the console calls (see README). */
package com.torvelio.core.admin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ContainerConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public String containerName;
    public String containerHostName;
    public String homeDir;
    /** The host:port of the RMI registry that serves the container's JMX connector. */
    public String jndiUrl;
    public String lookupGroups;
    public String license;
    public boolean unicastEnabled;
    public String unicastURL;
    public boolean jmsEnabled;
    public boolean jmsInternalJndiEnabled;
    public boolean jmsExtJndiEnabled;

    private boolean jndiEnabled;
    private boolean jiniLusEnabled;
    private final Map<String, SpaceConfig> spaceSchemasMap = new HashMap<String, SpaceConfig>();

    public boolean isJndiEnabled() {
        return jndiEnabled;
    }

    public void setJndiEnabled(boolean jndiEnabled) {
        this.jndiEnabled = jndiEnabled;
    }

    public boolean isJiniLusEnabled() {
        return jiniLusEnabled;
    }

    public void setJiniLusEnabled(boolean jiniLusEnabled) {
        this.jiniLusEnabled = jiniLusEnabled;
    }

    /** JMX is reachable when the container serves a JNDI registry at jndiUrl. */
    public boolean isJMXEnabled() {
        return jndiEnabled && jndiUrl != null && jndiUrl.length() > 0;
    }

    public Map<String, SpaceConfig> getSpaceSchemasMap() {
        return spaceSchemasMap;
    }
}
