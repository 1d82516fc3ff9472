/*
 * Bridges Jini lookup services to a list of IServiceManager callbacks. When discovery reports
 * registrars, each one is queried for container services (IJSpaceContainer plus
 * IJSpaceContainerAdmin) and space services (IJSpace), and every non-null match is handed to every
 * manager. The listener then registers for match/no-match transition events, and those leases are
 * renewed indefinitely. Later remote events, and the ServiceDiscoveryListener callbacks, feed the
 * same managers' addService and removeService. The constructor exports this object, and registrars
 * call back through that exported stub.
 */
package com.torvelio.tools;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.service.ServiceConfigLoader;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceEvent;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.export.Exporter;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;

/**
 * This class registers itself as a DiscoveryListener and thus is notified when
 * new Lookup Services become visible. When new LookupServices are discovered,
 * it looks in them for Service Registrations, and then calls an instance of
 * IServiceManager to deal with them.
 *
 */

public class LookupServiceListener implements DiscoveryListener,
        RemoteEventListener, ServiceDiscoveryListener {
    /**
     * Keeps the event-registration leases obtained in doEventReg alive.
     */
    private transient LeaseRenewalManager _leaseManager;

    /**
     * Each add or remove callback is fanned out to all managers, in the order they were added.
     */
    private final List<IServiceManager> _serviceManagers;
    /**
     * A container match must implement both listed interfaces, since a Jini ServiceTemplate
     * matches only services of all its types.
     */
    private static final Class[] CONTAINER_CLASSTYPE =
            new Class[] {IJSpaceContainer.class, IJSpaceContainerAdmin.class};
    private static final Class[] SPACE_CLASSTYPE = new Class[]{IJSpace.class};

    private final ServiceTemplate _containerServiceTemplate;
    private final ServiceTemplate _spaceServiceTemplate;

    /**
     * Exported remote reference given to registrars as the event listener, so callbacks arrive at
     * notify().
     */
    private final RemoteEventListener _stub;
    /**
     * Initialized before the constructor body runs, so it is ready when export is called.
     */
    private final Exporter _exporter =
            ServiceConfigLoader.getExporter();

    private static final Logger _logger = Logger.getLogger("com.mileren.admin.ui.spacebrowser");

    /**
     * @param serviceClassType service class type, can be null
     */
    public LookupServiceListener(IServiceManager serviceManager,
                                 Class[] serviceClassType)
            throws RemoteException {
        _serviceManagers = new Vector<IServiceManager>();
        // A null manager is skipped, so the no-argument form starts with an empty list and relies
        // on addServiceManager.
        if (serviceManager != null)
            _serviceManagers.add(serviceManager);

        _leaseManager = new LeaseRenewalManager();

        _containerServiceTemplate = new ServiceTemplate(null, CONTAINER_CLASSTYPE, null);
        _spaceServiceTemplate = new ServiceTemplate(null, SPACE_CLASSTYPE, null);
        // Export comes last, after all fields are set, because doEventReg needs the stub.
        _stub = (RemoteEventListener) _exporter.export(this);
    }

    public LookupServiceListener(IServiceManager serviceManager)
            throws RemoteException {
        this(serviceManager, null);
    }

    public LookupServiceListener()
            throws RemoteException {
        this(null, null);
    }

    /**
     * discovered method - called when a new LookupService is discovered.
     */
    public synchronized void discovered(DiscoveryEvent e) {

        // Only the first registrar's host is logged. Any failure here, including an empty array,
        // is printed and does not stop the lookup and registration below.
        ServiceRegistrar[] registrars = e.getRegistrars();
        try {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("LookupServiceListener | discovered() | "
                        + registrars[0].getLocator().getHost());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Existing services are reported first, then event registration covers later arrivals and
        // departures.
        doLookupWork(registrars);
        doEventReg(registrars);

    }

    /**
     * discarded method - when a discovery event reports that a LookupService
     * is no longer available, we need to do nothing.
     */
    public void discarded(DiscoveryEvent e) {
    }

    /**
     * For each registrar, runs both template lookups with Integer.MAX_VALUE so that all matches
     * are returned. A RemoteException on one registrar is printed and the loop moves on to the
     * next.
     */
    public void doLookupWork(ServiceRegistrar[] registrars) {
        for (int i = 0; i < registrars.length; i++) {
            try {
                ServiceMatches csm = registrars[i].lookup(_containerServiceTemplate,
                        Integer.MAX_VALUE);
                ServiceMatches ssm = registrars[i].lookup(_spaceServiceTemplate,
                        Integer.MAX_VALUE);

                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("csm: " + csm + " total:" + csm.totalMatches
                            + "\nssm: " + ssm + " total:" + ssm.totalMatches);

                // Items with a null service are skipped, so managers only ever receive usable
                // proxies.
                for (int k = 0; k < csm.items.length; k++) {
                    if (csm.items[k].service != null) {
                        for (IServiceManager serviceManager : _serviceManagers)
                            serviceManager.addService(csm.items[k]);
                    }
                }

                for (int k = 0; k < ssm.items.length; k++) {
                    if (ssm.items[k].service != null) {
                        for (IServiceManager serviceManager : _serviceManagers) {
                            serviceManager.addService(ssm.items[k]);
                        }
                    }
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
    }

    /**
     * For each registrar, asks for events whenever a service starts or stops matching either
     * template, with the registrar itself as the marshalled handback and a lease requested for
     * Lease.FOREVER.
     */
    public void doEventReg(ServiceRegistrar[] registrars) {
        EventRegistration conReg = null;
        EventRegistration spaceReg = null;

        for (int i = 0; i < registrars.length; i++) {
            try {
                conReg = registrars[i].notify(new ServiceTemplate(null,
                                CONTAINER_CLASSTYPE, null),
                        ServiceRegistrar.TRANSITION_MATCH_NOMATCH
                                | ServiceRegistrar.TRANSITION_NOMATCH_MATCH,
                        _stub,
                        new MarshalledObject(registrars[i]),
                        Lease.FOREVER);

                spaceReg = registrars[i].notify(new ServiceTemplate(null,
                                SPACE_CLASSTYPE, null),
                        ServiceRegistrar.TRANSITION_MATCH_NOMATCH
                                | ServiceRegistrar.TRANSITION_NOMATCH_MATCH,
                        _stub,
                        new MarshalledObject(registrars[i]),
                        Lease.FOREVER);
            } catch (Exception ex) {
                // A ClassNotFoundException is logged along with the current
                // java.rmi.server.codebase property. Other failures are logged at FINE with their
                // stack trace. Neither one ends the loop.
                if (ex instanceof ClassNotFoundException) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("Wrong definition of java.rmi.server.codebase="
                                + System.getProperty("java.rmi.server.codebase"));
                } else
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, ex.getMessage(), ex);
            }

            // Renewal runs until Lease.FOREVER with no listener, so a failed renewal is not
            // reported back here.
            if (conReg != null)
                _leaseManager.renewUntil(conReg.getLease(), Lease.FOREVER,
                        null);
            if (spaceReg != null)
                _leaseManager.renewUntil(spaceReg.getLease(), Lease.FOREVER,
                        null);
        }
    }

    /**
     * In a MATCH_NOMATCH transition the event carries no service item, so a null item means
     * removal by service ID; otherwise the item is added. It is synchronized with discovered() so
     * that event handling does not interleave with discovery processing.
     */
    public synchronized void notify(RemoteEvent inEvt)
            throws UnknownEventException, RemoteException {
        ServiceEvent srvEvt = (ServiceEvent) inEvt;
        if (srvEvt.getServiceItem() == null) {
            for (IServiceManager serviceManager : _serviceManagers)
                serviceManager.removeService(srvEvt.getServiceID(), null);
        } else {
            for (IServiceManager serviceManager : _serviceManagers)
                serviceManager.addService(srvEvt.getServiceItem());
        }
    }

    /**
     * Affects only callbacks that arrive after this call.
     */
    public void addServiceManager(IServiceManager serviceManager) {
        _serviceManagers.add(serviceManager);
    }

    public void removeServiceManager(IServiceManager serviceManager) {
        _serviceManagers.remove(serviceManager);
    }

    /**
     * Uses the post-event item because that is the one populated when a service appears.
     */
    @Override
    public void serviceAdded(ServiceDiscoveryEvent event) {
        ServiceItem item = event.getPostEventServiceItem();
        serviceAdded(item);
    }

    /**
     * Uses the pre-event item, the only one still describing a service that has gone.
     */
    @Override
    public void serviceRemoved(ServiceDiscoveryEvent event) {
        ServiceItem item = event.getPreEventServiceItem();
        serviceRemoved(item);
    }

    @Override
    public void serviceChanged(ServiceDiscoveryEvent event) {
        //should work though nothing will happen
    }

    /**
     * Null items are ignored; otherwise every manager receives the item.
     */
    public void serviceAdded(ServiceItem item) {
        if (item != null) {
            if (_logger.isLoggable(Level.FINER))
                _logger.finer("%%%| Service ADDED: " + item.toString());
            for (IServiceManager serviceManager : _serviceManagers)
                serviceManager.addService(item);
        }
    }

    public void serviceRemoved(ServiceItem item) {
        if (item != null) {
            for (IServiceManager serviceManager : _serviceManagers) {
                // Logged inside the loop, so the message repeats once per manager.
                if (_logger.isLoggable(Level.FINEST))
                    _logger.finest("%%%| Service Removed: " + item.toString());
                serviceManager.removeService(item.serviceID, null);
            }
        }
    }

    public void serviceChanged(ServiceItem item) {
        //should work though nothing will happen

    }

}
