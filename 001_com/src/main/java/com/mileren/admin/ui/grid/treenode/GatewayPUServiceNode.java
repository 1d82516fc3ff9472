/*
 * Processing-unit node for a gateway service descriptor, with no behaviour beyond the base node.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.GatewayServiceDescriptor;

public class GatewayPUServiceNode extends BasicPUServiceNode {

    public GatewayPUServiceNode(GatewayServiceDescriptor gatewayServiceDescriptor) {
        super(gatewayServiceDescriptor);
    }
}
