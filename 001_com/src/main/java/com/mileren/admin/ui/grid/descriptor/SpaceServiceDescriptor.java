package com.mileren.admin.ui.grid.descriptor;

import net.jini.core.lookup.ServiceID;

import org.openspaces.core.space.SpaceServiceDetails;

public class SpaceServiceDescriptor extends PUServiceDescriptor {

    public SpaceServiceDescriptor(SpaceServiceDetails details) {
        super(details);
    }

    private SpaceServiceDetails details() {
        return (SpaceServiceDetails) getPlainServiceDetails();
    }

    public ServiceID getServiceID() {
        return details().getServiceID();
    }

    public String getSpaceName() {
        return details().getName();
    }

    public String getSpaceContainerName() {
        return details().getContainerName();
    }

    public String getUrl() {
        return details().getUrl();
    }

    public boolean iSClustered() {
        return details().isClustered();
    }
}
