/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core.provision;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/** A container that instances can be placed on, named by its Uuid in relocations. */
public interface ServiceBeanInstantiator extends Remote {
    Uuid getInstantiatorUuid() throws RemoteException;
}
