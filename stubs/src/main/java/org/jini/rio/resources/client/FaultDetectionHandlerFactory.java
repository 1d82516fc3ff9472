/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.resources.client;

import org.jini.rio.core.FaultDetectionHandler;
import org.jini.rio.core.ServiceElement;

public class FaultDetectionHandlerFactory {
    private static final long PING_INTERVAL = 10_000;
    private static final int RETRIES = 3;
    private static final long RETRY_DELAY = 1_000;

    private FaultDetectionHandlerFactory() {
    }

    /** A handler pinging every 10 s that reports a failure after 3 more failed pings, 1 s apart. */
    public static FaultDetectionHandler getFaultDetectionHandler(ServiceElement element, ClassLoader loader) {
        // This stub ignores both the element and the loader, so every element gets these fixed
        // settings; Rio builds the handler the element's own fault detection configuration names.
        return new FaultDetectionHandler(PING_INTERVAL, RETRIES, RETRY_DELAY);
    }
}
