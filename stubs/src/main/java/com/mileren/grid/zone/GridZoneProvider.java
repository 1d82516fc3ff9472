/* Stand-in for the grid platform's zoned services: only the members the console calls (see README). */
package com.mileren.grid.zone;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GridZoneProvider extends Remote {

    String[] getZones() throws RemoteException;
}
