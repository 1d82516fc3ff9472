/* Stand-in for the grid platform's agent: only the members the console calls (see README). */
package com.mileren.grid.gsa;

import java.io.Serializable;

public class AgentProcessesDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AgentProcessDetails[] processDetails;

    public AgentProcessesDetails(AgentProcessDetails[] processDetails) {
        this.processDetails = processDetails;
    }

    public AgentProcessDetails[] getProcessDetails() {
        return processDetails;
    }
}
