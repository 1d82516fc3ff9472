/* Stand-in for the grid platform's OS statistics: only the members the console calls (see README). */
package com.mileren.internal.os;

import java.io.Serializable;
import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

public class OSStatistics implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double cpuPerc;
    private final long freePhysicalMemorySize;

    /** Figures of the machine that runs this constructor; the CPU share is from 0 to 1, or negative when unknown. */
    public OSStatistics() {
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        cpuPerc = os.getCpuLoad();
        freePhysicalMemorySize = os.getFreeMemorySize();
    }

    public double getCpuPerc() {
        return cpuPerc;
    }

    public long getFreePhysicalMemorySize() {
        return freePhysicalMemorySize;
    }
}
