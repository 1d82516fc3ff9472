/*
 * Tree node with the fixed label "Event Containers" whose user object, an EventContainersHolder,
 * collects event container descriptors passed to addDescriptor.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.EventContainerDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;

import javax.swing.tree.DefaultMutableTreeNode;

public class EventContainersNode extends DefaultMutableTreeNode {
    private static final String NODE_NAME = "Event Containers";

    public EventContainersNode() {
        super(new EventContainersHolder());
    }

    /**
     * The cast holds only while the holder set by the constructor has not been replaced through
     * setUserObject.
     */
    public void addDescriptor(EventContainerDescriptor eventContainerDescriptor) {
        ((EventContainersHolder) getUserObject()).addDescriptor(eventContainerDescriptor);
    }

    public String toString() {
        return NODE_NAME;
    }
}
