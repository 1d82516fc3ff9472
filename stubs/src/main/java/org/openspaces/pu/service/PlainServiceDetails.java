/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.pu.service;

import java.io.Serializable;

/** One service a processing-unit instance runs: its ID, type ("space", "remoting", ...), subtype and text. */
public class PlainServiceDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String serviceType;
    private final String serviceSubType;
    private final String description;
    private final String longDescription;

    public PlainServiceDetails(String id, String serviceType, String serviceSubType, String description,
                               String longDescription) {
        this.id = id;
        this.serviceType = serviceType;
        this.serviceSubType = serviceSubType;
        this.description = description;
        this.longDescription = longDescription;
    }

    public String getId() {
        return id;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceSubType() {
        return serviceSubType;
    }

    public String getDescription() {
        return description;
    }

    public String getLongDescription() {
        return longDescription;
    }
}
