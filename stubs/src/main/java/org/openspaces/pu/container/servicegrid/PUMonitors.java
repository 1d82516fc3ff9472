/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.pu.container.servicegrid;

import java.io.Serializable;

/** The current statistics of a processing-unit instance, one monitors object per service. */
public class PUMonitors implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object[] monitors;

    public PUMonitors(Object[] monitors) {
        this.monitors = monitors;
    }

    public Object[] getMonitors() {
        return monitors.clone();
    }
}
