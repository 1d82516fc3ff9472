/* Stand-in for the grid platform's processing-unit instance: runs on a container, with a space for data grids (see README).
 * Context properties of the deployment add services: event-containers=polling:id,notify:id,async-polling:id,
 * remote-services=beanId:className,... and web=/contextPath (a jetty web application). */
package com.mileren.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.client.SpaceURL;

import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.provision.ServiceRecord;
import org.openspaces.core.space.SpaceServiceDetails;
import org.openspaces.events.EventContainerServiceMonitors;
import org.openspaces.events.asyncpolling.AsyncPollingEventContainerServiceDetails;
import org.openspaces.events.notify.NotifyEventContainerServiceDetails;
import org.openspaces.events.polling.PollingEventContainerServiceDetails;
import org.openspaces.memcached.MemcachedServiceDetails;
import org.openspaces.pu.container.jee.JeeServiceDetails;
import org.openspaces.pu.container.jee.stats.WebRequestsServiceMonitors;
import org.openspaces.pu.container.servicegrid.PUMonitors;
import org.openspaces.remoting.RemotingServiceDetails;
import org.openspaces.remoting.RemotingServiceMonitors;
import org.openspaces.pu.container.servicegrid.PUServiceBean;
import org.openspaces.pu.service.PlainServiceDetails;

/**
 * Runs one processing-unit instance on a container. For a datagrid or memcached element it first
 * starts a space container and a space, which joins a cluster partition as primary only if no
 * space in that partition is primary yet. The instance then exports itself, joins and enters the
 * container's instance list, and stopAll leaves that list before it stops the service and then its
 * space. Service details and monitors come from context properties rather than from running
 * services, and all counts are zero except an event container's, which is its space's take or
 * write count.
 */
class PUInstance extends ServiceBase implements PUServiceBean {
    final Deployment deployment;
    final Container container;
    final int partition;
    final int backup;
    SpaceContainer spaceContainer;
    Space space;

    PUInstance(Deployment deployment, ServiceElement element, Container container, int partition, int backup) {
        this.deployment = deployment;
        this.element = element;
        this.container = container;
        this.partition = partition;
        this.backup = backup;
        Map<String, java.util.Properties> beans = element.getServiceBeanConfig().getBeanProperties();
        String securedProperty = beans.containsKey("") ? beans.get("").getProperty("secured") : null;
        secured = GridStandIn.secured || Boolean.parseBoolean(securedProperty)
                || beans.containsKey("") && beans.get("").getProperty("security.username") != null;
    }

    long instanceId() {
        return element.getServiceBeanConfig().getInstanceID();
    }

    boolean memcached() {
        return element.getPU().contains("memcached");
    }

    /** Starts its space (for a data grid or memcached) and registers itself. */
    void start(Cluster cluster, Map<String, List<Map<String, Object>>> objects) throws Exception {
        name = element.getName();
        zones = container.zones;
        agentId = container.agentId;
        gsaServiceID = container.gsaServiceID;
        if (element.getPU().contains("datagrid") || memcached()) {
            String spaceName = memcached() ? name.replaceAll("-memcached$", "") : name;
            spaceContainer = new SpaceContainer(spaceName + "_container" + (cluster == null ? "" : partition
                    + (backup > 0 ? "_" + backup : "")), this);
            spaceContainer.start();
            boolean primary = cluster == null || cluster.partition(partition).stream().noneMatch(s -> s.mode() == SpaceMode.PRIMARY);
            space = new Space(spaceName, spaceContainer, cluster, partition, primary, objects);
            spaceContainer.space = space;
            space.start();
            if (cluster != null)
                cluster.add(space);
        }
        export();
        join(proxy);
        synchronized (container.instances) {
            container.instances.add(this);
        }
    }

    void stopAll() {
        synchronized (container.instances) {
            container.instances.remove(this);
        }
        stop();
        if (space != null) {
            if (space.cluster != null)
                space.cluster.remove(space);
            space.stop();
            spaceContainer.stop();
        }
    }

    ServiceRecord record() {
        return new ServiceRecord(uuid, element, GridStandIn.hostName(), getNIODetails().getHostAddress());
    }

    ServiceBeanInstance beanInstance() {
        return new ServiceBeanInstance(uuid, element.getServiceBeanConfig(), getNIODetails().getHostAddress(), proxy);
    }

    public SpaceURL[] listSpacesURLs() {
        return space == null ? new SpaceURL[0] : new SpaceURL[]{space.url};
    }

    public PlainServiceDetails[] listServiceDetails() {
        List<PlainServiceDetails> details = new ArrayList<>();
        if (space != null)
            details.add(new SpaceServiceDetails(space.spaceName, "embedded", space.spaceName, spaceContainer.name,
                    space.url.getURL(), space.serviceID(), space.cluster != null));
        if (memcached())
            details.add(new MemcachedServiceDetails("memcached", space.url.getURL(), 11211 + (int) instanceId()));
        String spaceName = space == null ? null : space.spaceName;
        for (String[] c : list("event-containers"))
            details.add(c[0].equals("notify") ? new NotifyEventContainerServiceDetails(c[1], spaceName, 1, 0, false,
                    "unicast", true, true, false, false, false, false, false)
                    : c[0].equals("async-polling") ? new AsyncPollingEventContainerServiceDetails(c[1], spaceName, 1, 60000, false)
                    : new PollingEventContainerServiceDetails(c[1], spaceName, 1, 60000, false, "single-take", false));
        List<RemotingServiceDetails.RemoteService> remote = new ArrayList<>();
        for (String[] r : list("remote-services"))
            remote.add(new RemotingServiceDetails.RemoteService(r[0], r[1]));
        if (!remote.isEmpty())
            details.add(new RemotingServiceDetails("remoting", remote.toArray(new RemotingServiceDetails.RemoteService[0])));
        String web = context().getProperty("web");
        if (web != null)
            details.add(new JeeServiceDetails("jee", "jetty", GridStandIn.hostName(), 8080 + (int) instanceId(), 0, web, false));
        return details.toArray(new PlainServiceDetails[0]);
    }

    /** Event containers count what their space took (polling) or had written (notify); nothing else is invoked. */
    public PUMonitors getPUMonitors() {
        List<Object> monitors = new ArrayList<>();
        for (String[] c : list("event-containers")) {
            Integer op = c[0].equals("notify") ? Space.WRITE : Space.TAKE;
            monitors.add(new EventContainerServiceMonitors(c[1], space == null ? 0
                    : space.getStatistics(new Integer[]{op}).get(op).getCurrentCount(), 0, "started"));
        }
        List<RemotingServiceMonitors.RemoteServiceStats> stats = new ArrayList<>();
        for (String[] r : list("remote-services"))
            stats.add(new RemotingServiceMonitors.RemoteServiceStats(r[0], 0, 0));
        if (!stats.isEmpty())
            monitors.add(new RemotingServiceMonitors("remoting", stats.toArray(new RemotingServiceMonitors.RemoteServiceStats[0])));
        if (context().getProperty("web") != null)
            monitors.add(new WebRequestsServiceMonitors("jee", 0, 0, 0));
        return new PUMonitors(monitors.toArray());
    }

    private java.util.Properties context() {
        java.util.Properties p = element.getServiceBeanConfig().getBeanProperties().get("");
        return p == null ? new java.util.Properties() : p;
    }

    /** The "a:b" pairs of a comma-separated context property, e.g. event-containers=polling:orders,notify:audit. */
    private List<String[]> list(String key) {
        List<String[]> result = new ArrayList<>();
        for (String item : context().getProperty(key, "").split(","))
            if (item.contains(":"))
                result.add(item.trim().split("\\s*:\\s*", 2));
        return result;
    }
}
