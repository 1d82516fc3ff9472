/* Stand-in for the grid platform's manager: cancels event registrations (see README). */
package com.mileren.standin;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EventLeases extends Remote {
    void cancelListener(long id) throws RemoteException;
}
