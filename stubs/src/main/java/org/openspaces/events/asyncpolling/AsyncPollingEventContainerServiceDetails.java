/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.events.asyncpolling;

import org.openspaces.pu.service.PlainServiceDetails;

/** An event container taking events from a space with asynchronous receive operations. */
public class AsyncPollingEventContainerServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final int concurrentConsumers;
    private final long receiveTimeout;
    private final boolean transactional;

    public AsyncPollingEventContainerServiceDetails(String id, String spaceName, int concurrentConsumers,
                                                    long receiveTimeout, boolean transactional) {
        super(id, "event-container", "async-polling", spaceName, "Async polling container on " + spaceName);
        this.concurrentConsumers = concurrentConsumers;
        this.receiveTimeout = receiveTimeout;
        this.transactional = transactional;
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
}
