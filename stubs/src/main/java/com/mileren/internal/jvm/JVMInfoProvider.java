/* Stand-in for the grid platform's services: only the members the console calls (see README). */
package com.mileren.internal.jvm;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface JVMInfoProvider extends Remote {

    JVMDetails getJVMDetails() throws RemoteException;

    JVMStatistics getJVMStatistics() throws RemoteException;
}
