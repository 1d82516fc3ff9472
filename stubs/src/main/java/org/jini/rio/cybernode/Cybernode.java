/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.cybernode;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;

import org.jini.rio.core.provision.ServiceRecord;

/** A container of processing-unit instances; its admin is a CybernodeAdmin. */
public interface Cybernode extends Remote, Administrable {
    int ACTIVE = 1;

    void ping() throws RemoteException;

    /** The records of the given type; ACTIVE gives the instances running now. */
    ServiceRecord[] getServiceRecords(int type) throws RemoteException;
}
