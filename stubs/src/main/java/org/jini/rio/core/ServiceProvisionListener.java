/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Told of the outcome of each instance a deployment, relocation or increment provisions. */
public interface ServiceProvisionListener extends Remote {
    void succeeded(ServiceBeanInstance instance) throws RemoteException;

    void failed(ServiceElement element, boolean resubmitted) throws RemoteException;
}
