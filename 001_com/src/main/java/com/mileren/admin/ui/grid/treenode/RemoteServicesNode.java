/*
 * Tree node with the fixed label "Remote Services" whose user object is a RemoteServicesHolder
 * built from the descriptor's remote services; the descriptor itself is not kept.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.RemotingServiceDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.RemoteServicesHolder;

import javax.swing.tree.DefaultMutableTreeNode;

public class RemoteServicesNode extends DefaultMutableTreeNode {
    private static final String NODE_NAME = "Remote Services";

    public RemoteServicesNode(RemotingServiceDescriptor remoteServiceDescriptor) {
        super(new RemoteServicesHolder(remoteServiceDescriptor.getRemoteServices()));
    }

    public String toString() {
        return NODE_NAME;
    }

}
