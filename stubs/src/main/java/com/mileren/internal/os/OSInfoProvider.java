/* Stand-in for the grid platform's services: only the members the console calls (see README). */
package com.mileren.internal.os;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface OSInfoProvider extends Remote {

    OSDetails getOSDetails() throws RemoteException;

    OSStatistics getOSStatistics() throws RemoteException;
}
