/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.event;

import net.jini.core.event.RemoteEvent;

public class RemoteServiceEvent extends RemoteEvent {
    private static final long serialVersionUID = 1L;

    public RemoteServiceEvent(Object source, long eventID, long seqNum) {
        super(source, eventID, seqNum, null);
    }
}
