/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.monitor;

import java.rmi.RemoteException;

import org.jini.rio.resources.servicecore.ServiceAdmin;

public interface ProvisionMonitorAdmin extends ServiceAdmin {
    ProvisionMonitor.PeerInfo[] getBackupInfo() throws RemoteException;
}
