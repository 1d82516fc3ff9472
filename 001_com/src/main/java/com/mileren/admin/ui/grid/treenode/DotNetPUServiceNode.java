/*
 * Processing-unit node for this descriptor kind; it adds only the type constants "interop" and
 * "pure", and takes all its state from the base node.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.DotNetPUServiceDescriptor;

public class DotNetPUServiceNode extends BasicPUServiceNode {
    public static final String TYPE_INTEROP = "interop";
    public static final String TYPE_PURE = "pure";

    public DotNetPUServiceNode(DotNetPUServiceDescriptor dotNetPUServiceDescriptor) {
        super(dotNetPUServiceDescriptor);
    }

}
