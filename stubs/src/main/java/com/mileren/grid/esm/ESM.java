/* Stand-in for the grid platform's elastic service manager: only the members the console calls (see README). */
package com.mileren.grid.esm;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ESM extends Remote {

    String[] getManagedProcessingUnits() throws RemoteException;
}
