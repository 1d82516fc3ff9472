/*
 * Shows as table rows only the ProvisionMonitorEvents whose action is 12, reusing SLAEventTable
 * for registration and display with its own event descriptor; describe builds the deployment,
 * service and description cells of each row.
 */
package com.mileren.admin.ui.grid;

import javax.swing.JFrame;

import net.jini.config.Configuration;

import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.event.EventDescriptor;
import org.jini.rio.event.RemoteServiceEvent;
import org.jini.rio.monitor.ProvisionMonitorEvent;

/**
 * Lists the service failures the GSMs report: their events whose action is 12 (service failed).
 */
public class ProvisionFailureEventTable extends SLAEventTable {

    public ProvisionFailureEventTable(JFrame parentFrame, Configuration config) {
        super(parentFrame, config, new EventDescriptor(ProvisionMonitorEvent.class, 2764185076071141340L));
    }

    protected String[] describe(RemoteServiceEvent event) {
        // Returning null makes SLAEventTable.notify drop the event, so no row is added.
        if (!(event instanceof ProvisionMonitorEvent) || ((ProvisionMonitorEvent) event).getAction() != 12)
            return null;
        ProvisionMonitorEvent pme = (ProvisionMonitorEvent) event;
        ServiceBeanInstance instance = pme.getServiceBeanInstance();
        String service = pme.getServiceElement() == null ? "" : pme.getServiceElement().getName();
        // The instance ID is appended in brackets, e.g. element "cache" with ID 2 gives "cache
        // [2]".
        if (instance != null && instance.getServiceBeanConfig().getInstanceID() != null)
            service += " [" + instance.getServiceBeanConfig().getInstanceID() + "]";
        return new String[]{pme.getOperationalStringName(), service,
                "Service failed" + (instance == null ? "" : " on " + instance.getHostAddress())
                        + (pme.getReason() == null ? "" : ": " + pme.getReason())};
    }
}
