/* Stand-in for the grid platform's agent: only the members the console calls (see README). */
package com.mileren.grid.gsa;

import java.io.Serializable;

public class AgentProcessDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int agentId;
    private final String serviceType;

    public AgentProcessDetails(int agentId, String serviceType) {
        this.agentId = agentId;
        this.serviceType = serviceType;
    }

    public int getAgentId() {
        return agentId;
    }

    public String getServiceType() {
        return serviceType;
    }
}
