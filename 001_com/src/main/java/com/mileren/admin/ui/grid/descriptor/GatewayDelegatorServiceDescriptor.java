/*
 * Describes a gateway delegator service; it adds nothing to the gateway descriptor.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.core.gateway.GatewayDelegatorServiceDetails;

public class GatewayDelegatorServiceDescriptor extends GatewayServiceDescriptor {

    public GatewayDelegatorServiceDescriptor(GatewayDelegatorServiceDetails details) {
        super(details);
    }
}
