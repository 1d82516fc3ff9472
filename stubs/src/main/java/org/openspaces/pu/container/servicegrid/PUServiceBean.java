/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.pu.container.servicegrid;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.torvelio.core.client.SpaceURL;

import org.openspaces.pu.service.PlainServiceDetails;

/** A running processing-unit instance. */
public interface PUServiceBean extends Remote {
    SpaceURL[] listSpacesURLs() throws RemoteException;

    PlainServiceDetails[] listServiceDetails() throws RemoteException;

    PUMonitors getPUMonitors() throws RemoteException;
}
