/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core;

import net.jini.core.lookup.ServiceID;

public interface FaultDetectionListener {
    void serviceFailure(Object proxy, ServiceID serviceID);
}
