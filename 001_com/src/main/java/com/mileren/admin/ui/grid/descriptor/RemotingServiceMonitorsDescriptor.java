package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.remoting.RemotingServiceMonitors;

/**
 * The invocation counters of one remote service bean, read from the instance's monitors.
 */
public class RemotingServiceMonitorsDescriptor {
    private final RemotingServiceMonitors.RemoteServiceStats _stats;

    public RemotingServiceMonitorsDescriptor(Object stats) {
        _stats = (RemotingServiceMonitors.RemoteServiceStats) stats;
    }

    public String getId() {
        return _stats.getBeanId();
    }

    public long getProcessed() {
        return _stats.getProcessed();
    }

    public long getFailed() {
        return _stats.getFailed();
    }
}
