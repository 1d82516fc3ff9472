/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.monitor;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.event.RemoteServiceEvent;

/** What changed on a manager: an action code with the deployment, element and instance concerned, and why a service failed. */
public class ProvisionMonitorEvent extends RemoteServiceEvent {
    private static final long serialVersionUID = 1L;
    public static final long ID = 2764185076071141340L;

    public static final int SERVICE_ELEMENT_UPDATED = 1;
    public static final int SERVICE_ELEMENT_ADDED = 4;
    public static final int SERVICE_ELEMENT_REMOVED = 5;
    public static final int OPSTRING_DEPLOYED = 6;
    public static final int OPSTRING_UNDEPLOYED = 7;
    public static final int OPSTRING_UPDATED = 8;
    public static final int SERVICE_PROVISIONED = 11;
    public static final int SERVICE_FAILED = 12;
    public static final int MANAGER_CHANGED = 13;

    private final int action;
    private final OperationalString opString;
    private final ServiceElement element;
    private final ServiceBeanInstance instance;
    private final String reason;

    public ProvisionMonitorEvent(ProvisionMonitor source, long seqNum, int action, OperationalString opString,
                                 ServiceElement element, ServiceBeanInstance instance, String reason) {
        super(source, ID, seqNum);
        this.action = action;
        this.opString = opString;
        this.element = element;
        this.instance = instance;
        this.reason = reason;
    }

    public int getAction() {
        return action;
    }

    public OperationalString getOperationalString() {
        return opString;
    }

    public String getOperationalStringName() {
        if (opString != null)
            return opString.getName();
        return element == null ? null : element.getOperationalStringName();
    }

    public ServiceElement getServiceElement() {
        return element;
    }

    public ServiceBeanInstance getServiceBeanInstance() {
        return instance;
    }

    /** Why the service failed, or null. */
    public String getReason() {
        return reason;
    }
}
