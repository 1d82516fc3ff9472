/* Stand-in for the grid platform's space container API: only the members the console calls (see README). */
package com.torvelio.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IJSpaceContainer extends Remote {
    String getName() throws RemoteException;

    String[] getSpaceNames() throws RemoteException;

    IJSpace getSpace(String spaceName) throws NoSuchNameException, RemoteException;

    IJSpace getClusteredSpace(String spaceName) throws NoSuchNameException, RemoteException;

    void ping() throws RemoteException;
}
