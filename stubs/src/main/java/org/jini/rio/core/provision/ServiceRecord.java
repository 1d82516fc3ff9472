/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core.provision;

import java.io.Serializable;

import net.jini.id.Uuid;

import org.jini.rio.core.ServiceElement;

/** A container's record of one instance it runs. */
public class ServiceRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Uuid serviceID;
    private final ServiceElement element;
    private final String hostName;
    private final String hostAddress;

    public ServiceRecord(Uuid serviceID, ServiceElement element, String hostName, String hostAddress) {
        this.serviceID = serviceID;
        this.element = element;
        this.hostName = hostName;
        this.hostAddress = hostAddress;
    }

    public Uuid getServiceID() {
        return serviceID;
    }

    public ServiceElement getServiceElement() {
        return element;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    /** The element name and instance ID, e.g. "mySpace [1]". */
    public String getPresentationName() {
        Long id = element.getServiceBeanConfig().getInstanceID();
        return id == null ? element.getName() : element.getName() + " [" + id + "]";
    }
}
