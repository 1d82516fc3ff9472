/*
 * Reads polling container settings (consumer count, transactions, receive timeout, operation
 * handler and array passing) from the polling details passed to the constructor.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.events.polling.PollingEventContainerServiceDetails;

public class PollingEventContainerDescriptor extends EventContainerDescriptor {

    public PollingEventContainerDescriptor(PollingEventContainerServiceDetails details) {
        super(details);
    }

    /**
     * Each getter recasts the base descriptor's details; the cast holds because only polling
     * details are accepted.
     */
    private PollingEventContainerServiceDetails details() {
        return (PollingEventContainerServiceDetails) getPlainServiceDetails();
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

    public String getReceiveOperationsHandler() {
        return details().getReceiveOperationHandler();
    }

    public boolean isPassArrayAsIs() {
        return details().isPassArrayAsIs();
    }
}
