package com.mileren.admin.ui.grid.treenode.userobject;

import org.openspaces.remoting.RemotingServiceDetails;

public class RemoteServicesHolder {
    private final RemotingServiceDetails.RemoteService[] _remoteServices;

    public RemoteServicesHolder(RemotingServiceDetails.RemoteService[] remoteServices) {
        _remoteServices = remoteServices;
    }

    public RemotingServiceDetails.RemoteService[] getRemoteServices() {
        return _remoteServices;
    }
}
