/*
 * Plain tree node holding a MemcachedDescriptor as its user object; its label comes from that
 * descriptor's toString.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.MemcachedDescriptor;

import javax.swing.tree.DefaultMutableTreeNode;

public class MemcachedNode extends DefaultMutableTreeNode {
    public MemcachedNode(MemcachedDescriptor memcachedDescriptor) {
        super(memcachedDescriptor);
    }
}
