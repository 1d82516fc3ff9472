package com.torvelio.tools;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Receives the services that the lookup listener discovers and loses.
 */
public interface IServiceManager {
    void addService(ServiceItem si);

    /**
     * A lost service is identified by its ID, with its cluster name.
     */
    void removeService(ServiceID srvID, String clusterName);
}
