/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.event;

import java.rmi.server.ExportException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceItem;
import net.jini.export.Exporter;
import net.jini.lease.LeaseRenewalManager;

import org.jini.rio.config.ExporterConfig;

/**
 * Exports itself as a RemoteEventListener (exporter: entry "eventConsumerExporter" of component
 * "org.jini.rio.event", default BasicJeriExporter), registers for the described events with each
 * EventProducer it is given, keeps those leases renewed, and hands every RemoteServiceEvent it receives
 * to its listener.
 */
public class BasicEventConsumer implements RemoteEventListener {
    private static final Logger LOGGER = Logger.getLogger("org.jini.rio.event");

    private final EventDescriptor descriptor;
    private final RemoteServiceEventListener listener;
    private final Exporter exporter;
    private final RemoteEventListener proxy;
    private final LeaseRenewalManager leaseManager = new LeaseRenewalManager();
    private final List<Lease> leases = new CopyOnWriteArrayList<>();

    public BasicEventConsumer(EventDescriptor descriptor, RemoteServiceEventListener listener, Configuration config)
            throws ConfigurationException, ExportException {
        this.descriptor = descriptor;
        this.listener = listener;
        exporter = ExporterConfig.getExporter(config, "org.jini.rio.event", "eventConsumerExporter");
        proxy = (RemoteEventListener) exporter.export(this);
    }

    /** Registers with the item's service, an EventProducer; returns null (logged) when that fails. */
    public EventRegistration register(ServiceItem item) {
        try {
            EventRegistration reg = ((EventProducer) item.service).register(descriptor, proxy, Lease.FOREVER);
            leases.add(reg.getLease());
            leaseManager.renewUntil(reg.getLease(), Lease.FOREVER, null);
            return reg;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Registering for events with " + item.serviceID + " failed", e);
            return null;
        }
    }

    @Override
    public void notify(RemoteEvent event) {
        if (event instanceof RemoteServiceEvent)
            listener.notify((RemoteServiceEvent) event);
    }

    /** Cancels the registrations and unexports. */
    public void terminate() {
        for (Lease lease : leases) {
            try {
                leaseManager.cancel(lease);
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "Cancelling an event lease failed", e);
            }
        }
        leases.clear();
        exporter.unexport(true);
    }
}
