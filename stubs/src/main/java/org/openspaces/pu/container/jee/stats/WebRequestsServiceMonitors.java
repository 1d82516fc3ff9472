/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.pu.container.jee.stats;

import java.io.Serializable;

/** Request counts of a web application; the total duration is in milliseconds. */
public class WebRequestsServiceMonitors implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final long total;
    private final long active;
    private final long totalDuration;

    public WebRequestsServiceMonitors(String id, long total, long active, long totalDuration) {
        this.id = id;
        this.total = total;
        this.active = active;
        this.totalDuration = totalDuration;
    }

    public String getId() {
        return id;
    }

    public Long getTotal() {
        return total;
    }

    public Long getActive() {
        return active;
    }

    public Long getTotalDuration() {
        return totalDuration;
    }
}
