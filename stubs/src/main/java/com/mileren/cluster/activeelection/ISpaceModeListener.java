/* Stand-in for the grid platform's primary/backup election API: only the members the console calls (see README). */
package com.mileren.cluster.activeelection;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ISpaceModeListener extends Remote {
    void beforeSpaceModeChange(SpaceMode newMode) throws RemoteException;

    void afterSpaceModeChange(SpaceMode newMode) throws RemoteException;
}
