/* Stand-in for the grid platform's elastic service manager: manages the deployed units that name a deployment isolation (see README). */
package com.mileren.standin;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsm.PUDetails;

/**
 * Reports as managed each deployed processing unit whose context properties set
 * deploymentIsolation, reading them through the manager's details.
 */
class ElasticManager extends ServiceBase implements ESM {
    private final Manager manager;

    ElasticManager(Manager manager) {
        this.manager = manager;
    }

    public String[] getManagedProcessingUnits() throws RemoteException {
        List<String> names = new ArrayList<>();
        for (PUDetails details : manager.getPUsDetails().getDetails()) {
            try {
                if (((Manager.BeanLevelProperties) details.getBeanLevelProperties().get()).getContextProperties()
                        .getProperty("deploymentIsolation") != null)
                    names.add(details.getName());
            } catch (IOException | ClassNotFoundException e) {
                throw new RemoteException("Reading the properties of " + details.getName() + " failed", e);
            }
        }
        return names.toArray(new String[0]);
    }
}
