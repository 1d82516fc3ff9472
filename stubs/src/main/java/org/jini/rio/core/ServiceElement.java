/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core;

import java.io.Serializable;
import java.net.URL;
import java.util.Objects;

/**
 * One service of a deployment: the processing unit it runs (a template such as "templates/datagrid", a
 * name the manager serves, or a path), how many instances, clustered how, and placement limits
 * (0 = no limit). Equal elements have the same deployment and name.
 */
public class ServiceElement implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public static final int EXTERNAL = 0;
    public static final int DYNAMIC = 1;

    private final String name;
    private final String pu;
    private ServiceBeanConfig config;
    private int provisionType = DYNAMIC;
    private String clusterSchema;
    private int instances = 1;
    private int backups;
    private int planned = 1;
    private int maxInstancesPerVM;
    private int maxInstancesPerMachine;
    private URL[] exportURLs = new URL[0];

    public ServiceElement(String pu, ServiceBeanConfig config) {
        this.name = config.getName();
        this.pu = pu;
        this.config = config;
    }

    /** A copy whose configuration carries the given instance ID. */
    public ServiceElement forInstance(long instanceID) {
        try {
            ServiceElement copy = (ServiceElement) super.clone();
            copy.config = config.forInstance(instanceID);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getName() {
        return name;
    }

    public String getOperationalStringName() {
        return config.getOperationalStringName();
    }

    public String getPU() {
        return pu;
    }

    public ServiceBeanConfig getServiceBeanConfig() {
        return config;
    }

    public int getProvisionType() {
        return provisionType;
    }

    public void setProvisionType(int provisionType) {
        this.provisionType = provisionType;
    }

    public String getClusterSchema() {
        return clusterSchema;
    }

    public int getNumberOfInstances() {
        return instances;
    }

    public int getNumberOfBackups() {
        return backups;
    }

    /** Sets the cluster layout; the planned count becomes instances * (1 + backups). */
    public void setCluster(String schema, int instances, int backups) {
        this.clusterSchema = schema;
        this.instances = instances;
        this.backups = backups;
        this.planned = instances * (1 + backups);
    }

    public int getPlanned() {
        return planned;
    }

    public void setPlanned(int planned) {
        this.planned = planned;
    }

    public int getMaxInstancesPerVM() {
        return maxInstancesPerVM;
    }

    public int getMaxInstancesPerMachine() {
        return maxInstancesPerMachine;
    }

    public void setMaxInstances(int perVM, int perMachine) {
        this.maxInstancesPerVM = perVM;
        this.maxInstancesPerMachine = perMachine;
    }

    public URL[] getExportURLs() {
        return exportURLs.clone();
    }

    public void setExportURLs(URL[] exportURLs) {
        this.exportURLs = exportURLs.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceElement && name.equals(((ServiceElement) o).name)
                && Objects.equals(getOperationalStringName(), ((ServiceElement) o).getOperationalStringName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, getOperationalStringName());
    }

    @Override
    public String toString() {
        return name;
    }
}
