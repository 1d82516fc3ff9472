/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.events.polling;

import org.openspaces.pu.service.PlainServiceDetails;

/** An event container polling a space; the receive operation handler names how it takes events. */
public class PollingEventContainerServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final int concurrentConsumers;
    private final long receiveTimeout;
    private final boolean transactional;
    private final String receiveOperationHandler;
    private final boolean passArrayAsIs;

    public PollingEventContainerServiceDetails(String id, String spaceName, int concurrentConsumers,
                                               long receiveTimeout, boolean transactional,
                                               String receiveOperationHandler, boolean passArrayAsIs) {
        super(id, "event-container", "polling", spaceName, "Polling container on " + spaceName);
        this.concurrentConsumers = concurrentConsumers;
        this.receiveTimeout = receiveTimeout;
        this.transactional = transactional;
        this.receiveOperationHandler = receiveOperationHandler;
        this.passArrayAsIs = passArrayAsIs;
    }

    public int getConcurrentConsumers() {
        return concurrentConsumers;
    }

    public long getReceiveTimeout() {
        return receiveTimeout;
    }

    public boolean isTransactional() {
        return transactional;
    }

    public String getReceiveOperationHandler() {
        return receiveOperationHandler;
    }

    public boolean isPassArrayAsIs() {
        return passArrayAsIs;
    }
}
