/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.core.gateway;

import org.openspaces.pu.service.PlainServiceDetails;

/** The gateway delegator of a processing unit, named by its local gateway. */
public class GatewayDelegatorServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    public GatewayDelegatorServiceDetails(String id, String localGatewayName) {
        super(id, "gateway", "gateway-delegator", localGatewayName, "Gateway delegator " + localGatewayName);
    }
}
