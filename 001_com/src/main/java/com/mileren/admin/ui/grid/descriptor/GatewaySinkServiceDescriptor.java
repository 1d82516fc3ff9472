/*
 * Describes a gateway sink service, with nothing beyond the gateway descriptor's values.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.core.gateway.GatewaySinkServiceDetails;

public class GatewaySinkServiceDescriptor extends GatewayServiceDescriptor {

    public GatewaySinkServiceDescriptor(GatewaySinkServiceDetails details) {
        super(details);
    }
}
