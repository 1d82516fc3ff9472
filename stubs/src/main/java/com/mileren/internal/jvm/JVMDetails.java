/* Stand-in for the grid platform's JVM details: only the members the console calls (see README). */
package com.mileren.internal.jvm;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.HashMap;
import java.util.Map;

public class JVMDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long pid;
    private final String vmVendor;
    private final String vmVersion;
    private final long memoryHeapMax;
    private final HashMap<String, String> systemProperties;

    /** Figures of the JVM that runs this constructor. */
    public JVMDetails() {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        pid = runtime.getPid();
        vmVendor = runtime.getVmVendor();
        vmVersion = runtime.getVmVersion();
        memoryHeapMax = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax();
        systemProperties = new HashMap<String, String>(runtime.getSystemProperties());
    }

    public long getPid() {
        return pid;
    }

    public String getVmVendor() {
        return vmVendor;
    }

    public String getVmVersion() {
        return vmVersion;
    }

    public long getMemoryHeapMax() {
        return memoryHeapMax;
    }

    public Map<String, String> getSystemProperties() {
        return systemProperties;
    }
}
