/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.monitor;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringException;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceProvisionListener;

/** Deploys and undeploys OperationalStrings on a manager. Deploy results map element names to errors. */
public interface DeployAdmin extends Remote {
    Map<String, Throwable> deploy(OperationalString opString) throws OperationalStringException, RemoteException;

    /** The listener (may be null) hears of each instance provisioned or failed. */
    Map<String, Throwable> deploy(OperationalString opString, ServiceProvisionListener listener)
            throws OperationalStringException, RemoteException;

    void undeploy(String name) throws OperationalStringException, RemoteException;

    boolean hasDeployed(String name) throws RemoteException;

    OperationalStringManager[] getOperationalStringManagers() throws RemoteException;

    OperationalStringManager getOperationalStringManager(String name)
            throws OperationalStringException, RemoteException;
}
