/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.entry;

import net.jini.entry.AbstractEntry;

/** Lookup attribute with a container host's load: utilization between 0 and 1. */
public class ComputeResourceUtilization extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public String hostAddress;
    public Double utilization;

    public ComputeResourceUtilization() {
    }

    public ComputeResourceUtilization(String hostAddress, Double utilization) {
        this.hostAddress = hostAddress;
        this.utilization = utilization;
    }
}
