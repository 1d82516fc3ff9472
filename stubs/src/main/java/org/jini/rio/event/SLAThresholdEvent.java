/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.event;

import org.jini.rio.core.ServiceElement;

/** An SLA threshold crossed by a deployed service: the element concerned and a description. */
public class SLAThresholdEvent extends RemoteServiceEvent {
    private static final long serialVersionUID = 1L;
    public static final long ID = 0x534C41L;

    private final ServiceElement element;
    private final String description;

    public SLAThresholdEvent(Object source, long seqNum, ServiceElement element, String description) {
        super(source, ID, seqNum);
        this.element = element;
        this.description = description;
    }

    public ServiceElement getServiceElement() {
        return element;
    }

    public String toString() {
        return description;
    }
}
