/* Stand-in for the grid platform's JVM statistics: only the members the console calls (see README). */
package com.mileren.internal.jvm;

import java.io.Serializable;
import java.lang.management.ManagementFactory;

public class JVMStatistics implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long uptime;
    private final long cpuTime;
    private final int processors;
    private final long memoryHeapUsed;
    private final int threadCount;

    /** Figures of the JVM that runs this constructor. */
    public JVMStatistics() {
        uptime = ManagementFactory.getRuntimeMXBean().getUptime();
        cpuTime = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime();
        processors = Runtime.getRuntime().availableProcessors();
        memoryHeapUsed = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed();
        threadCount = ManagementFactory.getThreadMXBean().getThreadCount();
    }

    public long getUptime() {
        return uptime;
    }

    public long getMemoryHeapUsed() {
        return memoryHeapUsed;
    }

    public int getThreadCount() {
        return threadCount;
    }

    /** Share of the machine's processors used by the JVM since the earlier sample, from 0 to 1, or -1. */
    public double computeCpuPerc(JVMStatistics earlier) {
        long elapsedMillis = uptime - earlier.uptime;
        if (cpuTime < 0 || earlier.cpuTime < 0 || elapsedMillis <= 0) {
            return -1;
        }
        return Math.min(1, (cpuTime - earlier.cpuTime) / 1e6 / elapsedMillis / processors);
    }
}
