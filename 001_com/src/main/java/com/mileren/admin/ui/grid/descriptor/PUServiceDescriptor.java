package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.pu.service.PlainServiceDetails;

/**
 * One service a processing-unit instance runs, as shown in the deployments tree. The type is the
 * service's subtype (for a space "embedded", "remote", ...; for a web container its kind).
 */
public class PUServiceDescriptor {
    /**
     * Every getter reads through to these details; nothing is copied or cached here.
     */
    private final PlainServiceDetails _details;

    public PUServiceDescriptor(PlainServiceDetails details) {
        _details = details;
    }

    public PlainServiceDetails getPlainServiceDetails() {
        return _details;
    }

    public String getId() {
        return _details.getId();
    }

    public String getType() {
        return _details.getServiceSubType();
    }

    public String getDescription() {
        return _details.getDescription();
    }

    public String getLongDescription() {
        return _details.getLongDescription();
    }

    /**
     * The tree labels the node with the description; a null description gives a null label.
     */
    public String toString() {
        return getDescription();
    }
}
