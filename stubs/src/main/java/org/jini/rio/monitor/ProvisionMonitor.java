/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.monitor;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;

import org.jini.rio.event.EventProducer;

/**
 * The grid manager: sends ProvisionMonitorEvents and has an admin that is both a ProvisionMonitorAdmin and
 * a DeployAdmin.
 */
public interface ProvisionMonitor extends Remote, Administrable, EventProducer {
    void ping() throws RemoteException;

    /** Another manager this one backs up or is backed up by. */
    class PeerInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private final ProvisionMonitor service;

        public PeerInfo(ProvisionMonitor service) {
            this.service = service;
        }

        public ProvisionMonitor getService() {
            return service;
        }
    }
}
