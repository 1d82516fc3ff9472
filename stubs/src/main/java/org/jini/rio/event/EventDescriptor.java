/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.event;

import java.io.Serializable;

/** Names a kind of event a producer sends: the event class and its event ID. */
public class EventDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Class<?> eventClass;
    private final Long eventID;

    public EventDescriptor(Class<?> eventClass, Long eventID) {
        this.eventClass = eventClass;
        this.eventID = eventID;
    }

    public Class<?> getEventClass() {
        return eventClass;
    }

    public Long getEventID() {
        return eventID;
    }
}
