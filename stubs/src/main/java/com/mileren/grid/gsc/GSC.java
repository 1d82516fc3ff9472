/* Stand-in for the grid platform's container: only the members the console calls (see README). */
package com.mileren.grid.gsc;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GSC extends Remote {

    boolean isServiceSecured() throws RemoteException;
}
