/* Stand-in for the grid platform's container admin API: only the members the console calls (see README). */
package com.torvelio.core.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IJSpaceContainerAdmin extends Remote {
    String getName() throws RemoteException;

    ContainerConfig getConfig() throws RemoteException;

    String getRuntimeConfigReport() throws RemoteException;

    void restart() throws RemoteException;
}
