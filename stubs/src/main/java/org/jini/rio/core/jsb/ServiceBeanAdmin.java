/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core.jsb;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.jini.rio.core.ServiceElement;

/** The admin of a grid service: tells the element the service runs as. */
public interface ServiceBeanAdmin extends Remote {
    ServiceElement getServiceElement() throws RemoteException;
}
