/* Stand-in for the grid platform's manager: only the members the console calls (see README). */
package com.mileren.grid.gsm;

import java.io.Serializable;
import java.rmi.MarshalledObject;

public class PUDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final int numberOfInstances;
    private final int numberOfBackups;
    private final int status;
    private final MarshalledObject<?> sla;
    private final MarshalledObject<?> beanLevelProperties;

    public PUDetails(String name, int numberOfInstances, int numberOfBackups, int status,
                     MarshalledObject<?> sla, MarshalledObject<?> beanLevelProperties) {
        this.name = name;
        this.numberOfInstances = numberOfInstances;
        this.numberOfBackups = numberOfBackups;
        this.status = status;
        this.sla = sla;
        this.beanLevelProperties = beanLevelProperties;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfInstances() {
        return numberOfInstances;
    }

    public int getNumberOfBackups() {
        return numberOfBackups;
    }

    public int getStatus() {
        return status;
    }

    public MarshalledObject<?> getSla() {
        return sla;
    }

    public MarshalledObject<?> getBeanLevelProperties() {
        return beanLevelProperties;
    }
}
