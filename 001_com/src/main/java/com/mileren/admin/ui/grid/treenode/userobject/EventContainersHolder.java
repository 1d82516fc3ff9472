package com.mileren.admin.ui.grid.treenode.userobject;

import com.mileren.admin.ui.grid.descriptor.AsyncPollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.EventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.NotifyEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.PollingEventContainerDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The event containers of a processing-unit instance, grouped by kind.
 */
public class EventContainersHolder {
    private final List<PollingEventContainerDescriptor> _polling = new ArrayList<PollingEventContainerDescriptor>();
    private final List<AsyncPollingEventContainerDescriptor> _asyncPolling = new ArrayList<AsyncPollingEventContainerDescriptor>();
    private final List<NotifyEventContainerDescriptor> _notify = new ArrayList<NotifyEventContainerDescriptor>();

    public void addDescriptor(EventContainerDescriptor descriptor) {
        if (descriptor instanceof PollingEventContainerDescriptor)
            _polling.add((PollingEventContainerDescriptor) descriptor);
        else if (descriptor instanceof AsyncPollingEventContainerDescriptor)
            _asyncPolling.add((AsyncPollingEventContainerDescriptor) descriptor);
        else if (descriptor instanceof NotifyEventContainerDescriptor)
            _notify.add((NotifyEventContainerDescriptor) descriptor);
    }

    public List<PollingEventContainerDescriptor> getPollingEventContainerDecriptorsList() {
        return _polling;
    }

    public List<AsyncPollingEventContainerDescriptor> getAsyncPollingEventContainerDecriptorsList() {
        return _asyncPolling;
    }

    public List<NotifyEventContainerDescriptor> getNotifyEventContainerDecriptorsList() {
        return _notify;
    }

    public int getPollingContainersAmount() {
        return _polling.size();
    }

    public int getAsyncPollingContainersAmount() {
        return _asyncPolling.size();
    }

    public int getNotifyContainersAmount() {
        return _notify.size();
    }
}
