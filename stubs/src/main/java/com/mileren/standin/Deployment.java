/* Stand-in for the grid platform's deployment manager: places and tracks the instances of one deployment (see README). */
package com.mileren.standin;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jini.export.Exporter;
import net.jini.id.Uuid;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringException;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.ServiceProvisionListener;
import org.jini.rio.monitor.ProvisionMonitorEvent;

class Deployment implements OperationalStringManager {
    final Manager manager;
    OperationalString opString;
    final List<PUInstance> instances = new ArrayList<>();
    private final Map<String, Cluster> clusters = new HashMap<>();
    private final Map<String, Map<String, List<Map<String, Object>>>> partitions = new HashMap<>();
    private final Exporter exporter = new BasicJeriExporter(TcpServerEndpoint.getInstance("localhost", 0), new BasicILFactory());
    final OperationalStringManager proxy;

    Deployment(Manager manager, OperationalString opString) throws RemoteException {
        this.manager = manager;
        this.opString = opString;
        proxy = (OperationalStringManager) exporter.export(this);
    }

    /** Places every planned instance of every element; returns the errors by element name. */
    Map<String, Throwable> deploy(ServiceProvisionListener listener) {
        Map<String, Throwable> errors = new LinkedHashMap<>();
        for (ServiceElement element : opString.getServices()) {
            int backups = element.getNumberOfBackups();
            for (int i = 0; i < element.getPlanned(); i++) {
                Throwable error = provision(element, i + 1, i / (1 + backups) + 1, i % (1 + backups), null, listener);
                if (error != null)
                    errors.put(element.getName(), error);
            }
        }
        return errors;
    }

    private Throwable provision(ServiceElement element, long id, int partition, int backup, Container target,
                                ServiceProvisionListener listener) {
        Container container = target != null ? target : manager.place(element);
        try {
            if (container == null)
                throw new OperationalStringException("No container can take another instance of " + element.getName());
            PUInstance instance = new PUInstance(this, element.forInstance(id), container, partition, backup);
            String key = element.getName() + "#" + partition;
            Cluster cluster = element.getClusterSchema() == null && element.getNumberOfInstances() == 1
                    && element.getNumberOfBackups() == 0 ? null : clusters.computeIfAbsent(element.getName(),
                    n -> new Cluster(n, element.getClusterSchema(), element.getNumberOfBackups()));
            instance.start(cluster, partitions.computeIfAbsent(key, k -> new HashMap<>()));
            synchronized (instances) {
                instances.add(instance);
            }
            ServiceBeanInstance bean = instance.beanInstance();
            manager.event(ProvisionMonitorEvent.SERVICE_PROVISIONED, opString, instance.element, bean);
            if (listener != null)
                listener.succeeded(bean);
            return null;
        } catch (Exception e) {
            GridStandIn.LOGGER.warning("Provisioning " + element.getName() + " [" + id + "] failed: " + e);
            manager.event(ProvisionMonitorEvent.SERVICE_FAILED, opString, element, null, e.getMessage());
            manager.sla(element, "Instances of " + opString.getName() + "/" + element.getName() + " below the planned "
                    + element.getPlanned() + ": " + running(element).size() + " running");
            try {
                if (listener != null)
                    listener.failed(element, false);
            } catch (RemoteException unreachable) {
                GridStandIn.LOGGER.fine("Provision listener unreachable: " + unreachable);
            }
            return e;
        }
    }

    /** Stops an instance the user took away (terminate, relocate, update, undeploy): no failure, so no failure event. */
    private void remove(PUInstance instance) {
        synchronized (instances) {
            instances.remove(instance);
        }
        instance.stopAll();
    }

    void undeploy() {
        for (PUInstance instance : new ArrayList<>(instances))
            remove(instance);
        exporter.unexport(true);
    }

    /** Restarts the instance on the target container, with the same ID and its space's objects. */
    synchronized void relocate(PUInstance instance, Container target) {
        leave(instance);
        provision(template(instance.element), instance.instanceId(), instance.partition, instance.backup, target, null);
    }

    /** Stops the instance and waits a while, so its services have left (for lookup clients too) before a new one registers. */
    private void leave(PUInstance instance) {
        remove(instance);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private ServiceElement template(ServiceElement element) {
        for (ServiceElement e : opString.getServices())
            if (e.equals(element))
                return e;
        return element;
    }

    PUInstance find(Uuid id) throws OperationalStringException {
        synchronized (instances) {
            for (PUInstance instance : instances)
                if (instance.uuid.equals(id))
                    return instance;
        }
        throw new OperationalStringException("No instance " + id + " in " + opString.getName());
    }

    public boolean isManaging() {
        return true;
    }

    public OperationalString getOperationalString() {
        return opString;
    }

    /** Takes the new descriptor and adds or removes instances to reach each element's planned count. */
    public synchronized Map<String, Throwable> updateOperationalString(OperationalString updated) throws OperationalStringException {
        if (!updated.getName().equals(opString.getName()))
            throw new OperationalStringException("Deployment " + opString.getName() + " cannot take " + updated.getName());
        updated.setDeployed(OperationalString.DEPLOYED);
        opString = updated;
        Map<String, Throwable> errors = new LinkedHashMap<>();
        for (ServiceElement element : updated.getServices()) {
            List<PUInstance> running = running(element);
            for (int i = running.size(); i < element.getPlanned(); i++) {
                Throwable error = provision(element, nextId(), nextPartition(element), 0, null, null);
                if (error != null)
                    errors.put(element.getName(), error);
            }
            for (int i = running.size() - 1; i >= element.getPlanned(); i--)
                remove(running.get(i));
        }
        for (PUInstance instance : new ArrayList<>(instances))
            if (!List.of(updated.getServices()).contains(instance.element))
                remove(instance);
        manager.event(ProvisionMonitorEvent.OPSTRING_UPDATED, opString, null, null);
        return errors;
    }

    private List<PUInstance> running(ServiceElement element) {
        List<PUInstance> result = new ArrayList<>();
        synchronized (instances) {
            for (PUInstance instance : instances)
                if (instance.element.equals(element))
                    result.add(instance);
        }
        return result;
    }

    private long nextId() {
        long id = 0;
        for (PUInstance instance : instances)
            id = Math.max(id, instance.instanceId());
        return id + 1;
    }

    private int nextPartition(ServiceElement element) {
        int partition = 0;
        for (PUInstance instance : running(element))
            partition = Math.max(partition, instance.partition);
        return partition + 1;
    }

    public ServiceBeanInstance[] getServiceBeanInstances(ServiceElement element) {
        List<ServiceBeanInstance> result = new ArrayList<>();
        for (PUInstance instance : running(element))
            result.add(instance.beanInstance());
        return result.toArray(new ServiceBeanInstance[0]);
    }

    public void relocate(ServiceBeanInstance instance, ServiceProvisionListener listener, Uuid instantiatorUuid)
            throws OperationalStringException {
        PUInstance current = find(instance.getServiceBeanID());
        Container target = instantiatorUuid == null ? current.container : manager.container(instantiatorUuid);
        if (target != current.container && !target.canTake(current.element))
            throw new OperationalStringException("Container " + target.name + " cannot take another instance of "
                    + current.element.getName());
        synchronized (this) {
            leave(current);
            Throwable error = provision(template(current.element), current.instanceId(), current.partition, current.backup,
                    target, listener);
            if (error != null)
                throw new OperationalStringException("Relocating failed: " + error.getMessage());
        }
    }

    public synchronized void increment(ServiceElement element, boolean permanent, ServiceProvisionListener listener)
            throws OperationalStringException {
        ServiceElement template = template(element);
        if (permanent) {
            template.setPlanned(template.getPlanned() + 1);
            manager.event(ProvisionMonitorEvent.SERVICE_ELEMENT_UPDATED, opString, template, null);
        }
        Throwable error = provision(template, nextId(), nextPartition(template), 0, null, listener);
        if (error != null)
            throw new OperationalStringException("Adding an instance failed: " + error.getMessage());
    }

    public synchronized void decrement(ServiceBeanInstance instance, boolean mandate, boolean destroy)
            throws OperationalStringException {
        PUInstance current = find(instance.getServiceBeanID());
        ServiceElement template = template(current.element);
        template.setPlanned(Math.max(0, template.getPlanned() - 1));
        remove(current);
        manager.event(ProvisionMonitorEvent.SERVICE_ELEMENT_UPDATED, opString, template, null);
    }
}
