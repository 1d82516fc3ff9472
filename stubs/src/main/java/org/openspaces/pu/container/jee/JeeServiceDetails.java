/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.pu.container.jee;

import org.openspaces.pu.service.PlainServiceDetails;

/** A web application served by a processing unit; the subtype names the web container. */
public class JeeServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final String host;
    private final int port;
    private final int sslPort;
    private final String contextPath;
    private final boolean shared;

    public JeeServiceDetails(String id, String containerType, String host, int port, int sslPort, String contextPath,
                             boolean shared) {
        super(id, "jee-container", containerType, host + ":" + port + contextPath, containerType + " " + contextPath);
        this.host = host;
        this.port = port;
        this.sslPort = sslPort;
        this.contextPath = contextPath;
        this.shared = shared;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getSslPort() {
        return sslPort;
    }

    public String getContextPath() {
        return contextPath;
    }

    public boolean isShared() {
        return shared;
    }
}
