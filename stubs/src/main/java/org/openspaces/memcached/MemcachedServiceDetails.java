/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.memcached;

import org.openspaces.pu.service.PlainServiceDetails;

/** A memcached endpoint over a space. */
public class MemcachedServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final String spaceUrl;
    private final int port;

    public MemcachedServiceDetails(String id, String spaceUrl, int port) {
        super(id, "memcached", "memcached", "port " + port, "Memcached on port " + port + " over " + spaceUrl);
        this.spaceUrl = spaceUrl;
        this.port = port;
    }

    public String getSpaceUrl() {
        return spaceUrl;
    }

    public int getPort() {
        return port;
    }
}
