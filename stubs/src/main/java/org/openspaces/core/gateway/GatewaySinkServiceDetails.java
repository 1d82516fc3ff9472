/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.core.gateway;

import org.openspaces.pu.service.PlainServiceDetails;

/** The gateway sink of a processing unit, named by its local gateway. */
public class GatewaySinkServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    public GatewaySinkServiceDetails(String id, String localGatewayName) {
        super(id, "gateway", "gateway-sink", localGatewayName, "Gateway sink " + localGatewayName);
    }
}
