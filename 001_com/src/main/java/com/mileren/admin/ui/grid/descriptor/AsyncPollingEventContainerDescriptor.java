/*
 * Exposes the async polling container's consumer count, transaction flag and receive timeout by
 * casting the base descriptor's details to the async polling type.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.events.asyncpolling.AsyncPollingEventContainerServiceDetails;

public class AsyncPollingEventContainerDescriptor extends EventContainerDescriptor {

    public AsyncPollingEventContainerDescriptor(AsyncPollingEventContainerServiceDetails details) {
        super(details);
    }

    /**
     * The cast holds because the constructor only accepts async polling details.
     */
    private AsyncPollingEventContainerServiceDetails details() {
        return (AsyncPollingEventContainerServiceDetails) getPlainServiceDetails();
    }

    public int getConcCustomers() {
        return details().getConcurrentConsumers();
    }

    public boolean isTransactional() {
        return details().isTransactional();
    }

    public long getReceiveTimeout() {
        return details().getReceiveTimeout();
    }
}
