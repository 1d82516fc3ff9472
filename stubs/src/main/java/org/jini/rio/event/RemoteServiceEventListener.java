/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.event;

import java.util.EventListener;

public interface RemoteServiceEventListener extends EventListener {
    void notify(RemoteServiceEvent event);
}
