/*
 * Common type for gateway services, reading its values through the base descriptor.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.pu.service.PlainServiceDetails;

public class GatewayServiceDescriptor extends PUServiceDescriptor {

    public GatewayServiceDescriptor(PlainServiceDetails details) {
        super(details);
    }
}
