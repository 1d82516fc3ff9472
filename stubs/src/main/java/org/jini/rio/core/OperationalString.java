/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core;

import java.io.Serializable;
import java.net.URL;

/** A deployment: its services, nested deployments and where it was loaded from. */
public class OperationalString implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int UNDEPLOYED = 0;
    public static final int DEPLOYED = 1;

    private final String name;
    private final ServiceElement[] services;
    private final OperationalString[] nested;
    private final URL loadedFrom;
    private int status = UNDEPLOYED;

    public OperationalString(String name, ServiceElement[] services, OperationalString[] nested, URL loadedFrom) {
        this.name = name;
        this.services = services;
        this.nested = nested;
        this.loadedFrom = loadedFrom;
    }

    public String getName() {
        return name;
    }

    public ServiceElement[] getServices() {
        return services.clone();
    }

    public OperationalString[] getNestedOperationalStrings() {
        return nested.clone();
    }

    public URL loadedFrom() {
        return loadedFrom;
    }

    public int getStatus() {
        return status;
    }

    public void setDeployed(int status) {
        this.status = status;
    }

    /** Deployments are told apart by name, whichever copy a remote call handed out. */
    @Override
    public boolean equals(Object o) {
        return o instanceof OperationalString && name.equals(((OperationalString) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
