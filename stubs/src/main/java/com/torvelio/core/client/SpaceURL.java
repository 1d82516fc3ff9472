/* Stand-in for the grid platform's space URL: only the members the console calls (see README). */
package com.torvelio.core.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A parsed space URL, "protocol://host:port/container/space?name=value&..." (e.g. "jini://localhost:4174/c1/s1?id=1"). */
public class SpaceURL implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String protocol;
    final String hostAndPort;
    private final String containerName;
    private final String spaceName;
    private final Map<String, String> properties = new HashMap<String, String>();

    public SpaceURL(String url) {
        this.url = url;
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        if (query >= 0) {
            for (String pair : url.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (pair.length() > 0)
                    properties.put((eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        int colon = path.indexOf(':');
        protocol = path.substring(0, colon + 1);
        String[] parts = path.substring(colon + 1).replaceFirst("^//", "").split("/", -1);
        hostAndPort = parts[0];
        containerName = parts.length > 1 ? parts[1] : null;
        spaceName = parts.length > 2 ? parts[2] : null;
    }

    /** The protocol with its colon, e.g. "jini:". */
    public String getProtocol() {
        return protocol;
    }

    public String getURL() {
        return url;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getSpaceName() {
        return spaceName;
    }

    /** A query parameter of the URL (names are case-insensitive), or null. */
    public String getProperty(String name) {
        return properties.get(name.toLowerCase());
    }

    @Override
    public String toString() {
        return url;
    }
}
