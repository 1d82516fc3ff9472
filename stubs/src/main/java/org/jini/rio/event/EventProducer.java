/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.event;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.LeaseDeniedException;

/** A service that sends the described events to registered listeners for the lease it grants. */
public interface EventProducer extends Remote {
    EventRegistration register(EventDescriptor descriptor, RemoteEventListener listener, long duration)
            throws UnknownEventException, LeaseDeniedException, RemoteException;
}
