/*
 * Processing-unit node for a JEE descriptor; isJetty compares the copied type with "jetty",
 * ignoring case.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;

public class JeePUServiceNode extends BasicPUServiceNode {

    public JeePUServiceNode(JEEPUServiceDescriptor j2eePUServiceDescriptor) {
        super(j2eePUServiceDescriptor);
    }

    public boolean isJetty() {
        return _type.equalsIgnoreCase("jetty");
    }
}
