package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.pu.service.PlainServiceDetails;

/**
 * An event container of a processing-unit instance. Its counters and status are not part of the
 * details; they are copied in from the instance's monitors on each refresh.
 */
public class EventContainerDescriptor extends PUServiceDescriptor {
    /**
     * The counters start at 0 and the status as empty, not null, until they are set.
     */
    private long _processed;
    private long _failed;
    private String _status = "";

    public EventContainerDescriptor(PlainServiceDetails details) {
        super(details);
    }

    public long getProcessed() {
        return _processed;
    }

    public void setProcessed(long processed) {
        _processed = processed;
    }

    public long getFailed() {
        return _failed;
    }

    public void setFailed(long failed) {
        _failed = failed;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        _status = status;
    }
}
