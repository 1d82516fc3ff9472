/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.events;

import java.io.Serializable;

/** Event counts and status ("started", "stopped", ...) of one event container. */
public class EventContainerServiceMonitors implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final long processedEvents;
    private final long failedEvents;
    private final String status;

    public EventContainerServiceMonitors(String id, long processedEvents, long failedEvents, String status) {
        this.id = id;
        this.processedEvents = processedEvents;
        this.failedEvents = failedEvents;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public long getProcessedEvents() {
        return processedEvents;
    }

    public long getFailedEvents() {
        return failedEvents;
    }

    public String getStatus() {
        return status;
    }
}
