package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.events.EventContainerServiceMonitors;

/**
 * The current counters and status of one event container, read from the instance's monitors.
 */
public class EventContainerServiceDescriptor {
    private final EventContainerServiceMonitors _monitors;

    /**
     * Takes Object and casts here. A non-null object of another type fails at construction with
     * ClassCastException, not on a later read.
     */
    public EventContainerServiceDescriptor(Object monitors) {
        _monitors = (EventContainerServiceMonitors) monitors;
    }

    public String getId() {
        return _monitors.getId();
    }

    public long getProcessedEvents() {
        return _monitors.getProcessedEvents();
    }

    public long getFailedEvents() {
        return _monitors.getFailedEvents();
    }

    public String getStatus() {
        return _monitors.getStatus();
    }
}
