/* Stand-in for the grid platform's manager: deploys onto the stand-in containers and tells listeners (see README). */
package com.mileren.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mileren.grid.gsm.GSM;
import com.mileren.grid.gsm.PUDetails;
import com.mileren.grid.gsm.PUsDetails;
import com.sun.net.httpserver.HttpServer;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringException;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.ServiceProvisionListener;
import org.jini.rio.event.EventDescriptor;
import org.jini.rio.event.SLAThresholdEvent;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.jini.rio.monitor.ProvisionMonitorAdmin;
import org.jini.rio.monitor.ProvisionMonitorEvent;

/**
 * Keeps deployments by name and hands them out as operational-string managers and processing-unit
 * details, while place puts each new instance on the container that has the fewest instances and
 * can still take it. Deploy and undeploy send provision events, and SLA notices go to their own
 * set of listeners. Both kinds of event run on one single-thread executor, so listeners get them
 * in order, and a listener whose notify throws is dropped. Start also serves the processing-unit
 * names from the processing-units setting over HTTP on localhost.
 */
class Manager extends ServiceBase implements GSM, ProvisionMonitor, ProvisionMonitorAdmin, DeployAdmin, EventLeases {
    private final List<Container> containers;
    private final Map<String, Deployment> deployments = new LinkedHashMap<>();
    private final Map<Long, RemoteEventListener> listeners = new ConcurrentHashMap<>();
    private final Map<Long, RemoteEventListener> slaListeners = new ConcurrentHashMap<>();
    private final ExecutorService events = Executors.newSingleThreadExecutor();
    private long sequence;

    Manager(List<Container> containers) {
        this.containers = containers;
    }

    /** The container with the fewest instances that still takes one more of the element, or null. */
    synchronized Container place(ServiceElement element) {
        Container best = null;
        for (Container c : containers)
            if (c.canTake(element) && (best == null || c.count(null) < best.count(null)))
                best = c;
        return best;
    }

    Container container(Uuid id) throws OperationalStringException {
        for (Container c : containers)
            if (c.uuid.equals(id))
                return c;
        throw new OperationalStringException("No container " + id);
    }

    /** Also starts its code server, the first export URL of its element, which lists the processing units it offers. */
    @Override
    void start(String name, String[] zones, int agentId, String gsaServiceID) throws Exception {
        byte[] list = String.join("\n", GridStandIn.settings.getProperty("processing-units", "").trim().split("\\s*,\\s*"))
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/list-pu", exchange -> {
            exchange.sendResponseHeaders(200, list.length == 0 ? -1 : list.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(list);
            }
        });
        server.start();
        super.start(name, zones, agentId, gsaServiceID);
        element.setExportURLs(new URL[]{new URL("http://localhost:" + server.getAddress().getPort() + "/")});
    }

    /** Sends the event to every registered listener, in order, off the caller's thread. */
    void event(int action, OperationalString opString, ServiceElement element, ServiceBeanInstance instance) {
        event(action, opString, element, instance, null);
    }

    /** The same, with the reason a service failed. */
    void event(int action, OperationalString opString, ServiceElement element, ServiceBeanInstance instance, String reason) {
        events.execute(() -> {
            ProvisionMonitorEvent event = new ProvisionMonitorEvent((ProvisionMonitor) proxy, ++sequence, action,
                    opString, element, instance, reason);
            listeners.forEach((id, listener) -> {
                try {
                    listener.notify(event);
                } catch (Exception e) {
                    GridStandIn.LOGGER.info("Dropping an event listener: " + e);
                    listeners.remove(id);
                }
            });
        });
    }

    public EventRegistration register(EventDescriptor descriptor, RemoteEventListener listener, long duration) {
        // The requested duration is ignored: the registration lasts until its lease is cancelled,
        // and an event ID other than the provision or SLA one gets a lease but no listener entry.
        long id = System.nanoTime();
        if (descriptor.getEventID() == null || descriptor.getEventID() == ProvisionMonitorEvent.ID)
            listeners.put(id, listener);
        else if (descriptor.getEventID() == SLAThresholdEvent.ID)
            slaListeners.put(id, listener);
        return new EventRegistration(descriptor.getEventID() == null ? ProvisionMonitorEvent.ID : descriptor.getEventID(),
                proxy, new EventLease((EventLeases) proxy, id), sequence);
    }

    public void cancelListener(long id) {
        listeners.remove(id);
        slaListeners.remove(id);
    }

    /** Tells the SLA listeners that the element crossed a threshold, off the caller's thread. */
    void sla(ServiceElement element, String description) {
        events.execute(() -> slaListeners.forEach((id, listener) -> {
            try {
                listener.notify(new SLAThresholdEvent(proxy, ++sequence, element, description));
            } catch (Exception e) {
                slaListeners.remove(id);
            }
        }));
    }

    public Map<String, Throwable> deploy(OperationalString opString) throws OperationalStringException, RemoteException {
        return deploy(opString, null);
    }

    public Map<String, Throwable> deploy(OperationalString opString, ServiceProvisionListener listener)
            throws OperationalStringException, RemoteException {
        Deployment deployment;
        synchronized (deployments) {
            if (deployments.containsKey(opString.getName()))
                throw new OperationalStringException(opString.getName() + " is already deployed");
            opString.setDeployed(OperationalString.DEPLOYED);
            deployment = new Deployment(this, opString);
            deployments.put(opString.getName(), deployment);
        }
        GridStandIn.LOGGER.info("Deploying " + opString.getName());
        event(ProvisionMonitorEvent.OPSTRING_DEPLOYED, opString, null, null);
        Map<String, Throwable> errors = deployment.deploy(listener);
        for (OperationalString nested : opString.getNestedOperationalStrings())
            if (!hasDeployed(nested.getName()))
                errors.putAll(deploy(nested, listener));
        return errors;
    }

    public void undeploy(String name) throws OperationalStringException {
        Deployment deployment;
        synchronized (deployments) {
            deployment = deployments.remove(name);
        }
        if (deployment == null)
            throw new OperationalStringException(name + " is not deployed");
        deployment.undeploy();
        deployment.opString.setDeployed(OperationalString.UNDEPLOYED);
        GridStandIn.LOGGER.info("Undeployed " + name);
        event(ProvisionMonitorEvent.OPSTRING_UNDEPLOYED, deployment.opString, null, null);
    }

    public boolean hasDeployed(String name) {
        synchronized (deployments) {
            return deployments.containsKey(name);
        }
    }

    public OperationalStringManager[] getOperationalStringManagers() {
        synchronized (deployments) {
            List<OperationalStringManager> managers = new ArrayList<>();
            for (Deployment d : deployments.values())
                managers.add(d.proxy);
            return managers.toArray(new OperationalStringManager[0]);
        }
    }

    public OperationalStringManager getOperationalStringManager(String name) throws OperationalStringException {
        synchronized (deployments) {
            Deployment d = deployments.get(name);
            if (d == null)
                throw new OperationalStringException(name + " is not deployed");
            return d.proxy;
        }
    }

    public PUsDetails getPUsDetails() throws RemoteException {
        List<PUDetails> details = new ArrayList<>();
        synchronized (deployments) {
            for (Deployment d : deployments.values()) {
                for (ServiceElement e : d.opString.getServices()) {
                    try {
                        int running = d.getServiceBeanInstances(e).length;
                        details.add(new PUDetails(e.getName(), e.getPlanned() / (1 + e.getNumberOfBackups()),
                                e.getNumberOfBackups(), running >= e.getPlanned() ? 5 : running == 0 ? 3 : 4, // intact, broken, compromised
                                new MarshalledObject<>(e),
                                new MarshalledObject<>(new BeanLevelProperties(e.getServiceBeanConfig().getBeanProperties()))));
                    } catch (IOException ex) {
                        throw new RemoteException("Marshalling the details of " + e.getName() + " failed", ex);
                    }
                }
            }
        }
        return new PUsDetails(details.toArray(new PUDetails[0]));
    }

    public void relocate(String opStringName, ServiceID service, ServiceID targetContainer, ServiceProvisionListener listener)
            throws RemoteException {
        try {
            Deployment d = (Deployment) getOperationalStringManagerImpl(opStringName);
            Uuid target = null;
            for (Container c : containers)
                if (c.serviceID().equals(targetContainer))
                    target = c.uuid;
            d.relocate(d.find(net.jini.id.UuidFactory.create(service.getMostSignificantBits(),
                    service.getLeastSignificantBits())).beanInstance(), listener, target);
        } catch (OperationalStringException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    private Object getOperationalStringManagerImpl(String name) throws OperationalStringException {
        synchronized (deployments) {
            Deployment d = deployments.get(name);
            if (d == null)
                throw new OperationalStringException(name + " is not deployed");
            return d;
        }
    }

    public Set<String> getExportCodebasesSet() {
        Set<String> codebases = new LinkedHashSet<>();
        codebases.add(element.getExportURLs()[0].toString());
        synchronized (deployments) {
            for (Deployment d : deployments.values())
                for (ServiceElement e : d.opString.getServices())
                    for (java.net.URL url : e.getExportURLs())
                        codebases.add(url.toString());
        }
        return codebases;
    }

    public PeerInfo[] getBackupInfo() {
        return new PeerInfo[0];
    }

    /** The properties a processing unit was deployed with, as the console reads them. */
    public static class BeanLevelProperties implements Serializable {
        private static final long serialVersionUID = 1L;
        private final LinkedHashMap<String, Properties> beans = new LinkedHashMap<>();
        private final Properties context = new Properties();

        BeanLevelProperties(Map<String, Properties> properties) {
            properties.forEach((bean, p) -> {
                if (bean.isEmpty())
                    context.putAll(p);
                else
                    beans.put(bean, p);
            });
        }

        public Map<String, Properties> getBeans() {
            return new LinkedHashMap<>(beans);
        }

        public Properties getContextProperties() {
            return (Properties) context.clone();
        }
    }

    /** A lease on an event registration that lasts until it is cancelled. */
    static class EventLease implements Lease, Serializable {
        private static final long serialVersionUID = 1L;
        private final EventLeases manager;
        private final long id;
        private int serialFormat = DURATION;

        EventLease(EventLeases manager, long id) {
            this.manager = manager;
            this.id = id;
        }

        /**
         * The lease never expires and renew ignores its duration, unlike the Lease contract, where
         * renew asks for a new expiration and an expired lease ends the registration.
         */
        public long getExpiration() {
            return Lease.FOREVER;
        }

        public void cancel() throws RemoteException {
            manager.cancelListener(id);
        }

        public void renew(long duration) {
        }

        public void setSerialFormat(int format) {
            serialFormat = format;
        }

        public int getSerialFormat() {
            return serialFormat;
        }

        /**
         * Throws where the Lease contract returns a map for batched renewal; canBatch answers
         * false even for the lease itself.
         */
        @SuppressWarnings("rawtypes")
        public LeaseMap createLeaseMap(long duration) {
            throw new UnsupportedOperationException("event leases are not batched");
        }

        public boolean canBatch(Lease lease) {
            return false;
        }
    }
}
