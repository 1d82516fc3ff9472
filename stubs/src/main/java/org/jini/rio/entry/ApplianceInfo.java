/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.entry;

import net.jini.entry.AbstractEntry;

/** Lookup attribute naming the machine a service runs on. */
public class ApplianceInfo extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public String hostName;
    public String hostAddress;
    public String osName;
    public String osVersion;
    public String arch;
    public Integer availableProcessors;

    public ApplianceInfo() {
    }

    public ApplianceInfo(String hostName, String hostAddress, String osName, String osVersion, String arch,
                         Integer availableProcessors) {
        this.hostName = hostName;
        this.hostAddress = hostAddress;
        this.osName = osName;
        this.osVersion = osVersion;
        this.arch = arch;
        this.availableProcessors = availableProcessors;
    }
}
