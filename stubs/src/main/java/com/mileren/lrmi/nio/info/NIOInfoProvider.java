/* Stand-in for the grid platform's transport info API: only the members the console calls (see README). */
package com.mileren.lrmi.nio.info;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NIOInfoProvider extends Remote {
    NIODetails getNIODetails() throws RemoteException;
}
