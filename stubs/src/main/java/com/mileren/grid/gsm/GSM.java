/* Stand-in for the grid platform's manager: only the members the console calls (see README). */
package com.mileren.grid.gsm;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

import net.jini.core.lookup.ServiceID;

import org.jini.rio.core.ServiceProvisionListener;

public interface GSM extends Remote {

    PUsDetails getPUsDetails() throws RemoteException;

    void relocate(String opStringName, ServiceID service, ServiceID targetContainer, ServiceProvisionListener listener)
            throws RemoteException;

    Set<String> getExportCodebasesSet() throws RemoteException;
}
