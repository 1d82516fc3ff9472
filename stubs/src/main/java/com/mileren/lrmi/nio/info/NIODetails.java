/* Stand-in for the grid platform's transport info API: only the members the console calls (see README). */
package com.mileren.lrmi.nio.info;

import java.io.Serializable;

public class NIODetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String hostAddress;
    private final String hostName;

    public NIODetails(String hostAddress, String hostName) {
        this.hostAddress = hostAddress;
        this.hostName = hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getHostName() {
        return hostName;
    }
}
