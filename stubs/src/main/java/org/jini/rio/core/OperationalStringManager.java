/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import net.jini.id.Uuid;

/** Manages one deployed OperationalString on a manager (primary when managing, backup otherwise). */
public interface OperationalStringManager extends Remote {
    boolean isManaging() throws RemoteException;

    OperationalString getOperationalString() throws RemoteException;

    /** Applies a reloaded descriptor of the same name; returns errors by element name (empty when none). */
    Map<String, Throwable> updateOperationalString(OperationalString opString)
            throws OperationalStringException, RemoteException;

    ServiceBeanInstance[] getServiceBeanInstances(ServiceElement element)
            throws OperationalStringException, RemoteException;

    /** Moves the instance to the container with the given instantiator Uuid (its own one restarts it). */
    void relocate(ServiceBeanInstance instance, ServiceProvisionListener listener, Uuid instantiatorUuid)
            throws OperationalStringException, RemoteException;

    void increment(ServiceElement element, boolean permanent, ServiceProvisionListener listener)
            throws OperationalStringException, RemoteException;

    void decrement(ServiceBeanInstance instance, boolean mandate, boolean destroy)
            throws OperationalStringException, RemoteException;
}
