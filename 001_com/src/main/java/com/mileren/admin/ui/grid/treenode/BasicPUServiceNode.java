/*
 * Tree node that holds a processing-unit service descriptor as its user object and copies its
 * description, long description, type and id into protected fields at construction. Subclasses
 * read these fields, _type above all, to vary their behaviour.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.PUServiceDescriptor;

import javax.swing.tree.DefaultMutableTreeNode;

public class BasicPUServiceNode extends DefaultMutableTreeNode {
    protected String _type;
    protected String _description;
    protected String _longDescription;
    protected String _id;

    public BasicPUServiceNode(PUServiceDescriptor puServiceDescriptor) {
        super(puServiceDescriptor);
        _description = puServiceDescriptor.getDescription();
        _longDescription = puServiceDescriptor.getLongDescription();
        _type = puServiceDescriptor.getType();
        _id = puServiceDescriptor.getId();
    }

    public String getType() {
        return _type;
    }

    public String getDescription() {
        return _description;
    }

    public String getLongDescription() {
        return _longDescription;
    }

    public String getId() {
        return _id;
    }

    /**
     * The tree renders a node through toString, so the short description becomes the node's label.
     */
    public String toString() {
        return _description;
    }
}
