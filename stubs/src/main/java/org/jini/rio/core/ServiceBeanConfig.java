/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

/**
 * What a service instance is started with: its lookup groups and its properties by bean name ("" holds the
 * context-level properties). The instance ID is null on the element of a deployment and set per instance.
 */
public class ServiceBeanConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String operationalStringName;
    private final String[] groups;
    private final Map<String, Properties> beanProperties;
    private final Long instanceID;

    public ServiceBeanConfig(String name, String operationalStringName, String[] groups,
                             Map<String, Properties> beanProperties, Long instanceID) {
        this.name = name;
        this.operationalStringName = operationalStringName;
        this.groups = groups;
        this.beanProperties = beanProperties;
        this.instanceID = instanceID;
    }

    public ServiceBeanConfig forInstance(long id) {
        return new ServiceBeanConfig(name, operationalStringName, groups, beanProperties, id);
    }

    public String getName() {
        return name;
    }

    public String getOperationalStringName() {
        return operationalStringName;
    }

    /** null means all groups. */
    public String[] getGroups() {
        return groups;
    }

    public Map<String, Properties> getBeanProperties() {
        return beanProperties;
    }

    public Long getInstanceID() {
        return instanceID;
    }
}
