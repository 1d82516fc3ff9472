package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.remoting.RemotingServiceDetails;

public class RemotingServiceDescriptor extends PUServiceDescriptor {

    public RemotingServiceDescriptor(RemotingServiceDetails details) {
        super(details);
    }

    public RemotingServiceDetails.RemoteService[] getRemoteServices() {
        return ((RemotingServiceDetails) getPlainServiceDetails()).getRemoteServices();
    }
}
