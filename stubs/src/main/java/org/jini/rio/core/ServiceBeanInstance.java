/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core;

import java.io.Serializable;

import net.jini.id.Uuid;

/** A running instance of a service element: its ID, configuration, host and service proxy. */
public class ServiceBeanInstance implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Uuid serviceBeanID;
    private final ServiceBeanConfig config;
    private final String hostAddress;
    private final Object service;

    public ServiceBeanInstance(Uuid serviceBeanID, ServiceBeanConfig config, String hostAddress, Object service) {
        this.serviceBeanID = serviceBeanID;
        this.config = config;
        this.hostAddress = hostAddress;
        this.service = service;
    }

    public Uuid getServiceBeanID() {
        return serviceBeanID;
    }

    public ServiceBeanConfig getServiceBeanConfig() {
        return config;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public Object getService() {
        return service;
    }
}
