/* Stand-in for the grid platform's OS details: only the members the console calls (see README). */
package com.mileren.internal.os;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;

import com.sun.management.OperatingSystemMXBean;

public class OSDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String hostName;
    private final String hostAddress;
    private final String name;
    private final String version;
    private final String arch;
    private final int availableProcessors;
    private final long totalPhysicalMemorySize;

    /** Figures of the machine that runs this constructor. */
    public OSDetails() {
        InetAddress host;
        try {
            host = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            host = InetAddress.getLoopbackAddress();
        }
        hostName = host.getHostName();
        hostAddress = host.getHostAddress();
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        name = os.getName();
        version = os.getVersion();
        arch = os.getArch();
        availableProcessors = os.getAvailableProcessors();
        totalPhysicalMemorySize = os.getTotalMemorySize();
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getArch() {
        return arch;
    }

    public int getAvailableProcessors() {
        return availableProcessors;
    }

    public long getTotalPhysicalMemorySize() {
        return totalPhysicalMemorySize;
    }
}
