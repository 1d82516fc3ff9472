/* Stand-in for the grid platform's processing-unit instance: runs on a container, with a space for data grids (see README). */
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
import org.openspaces.memcached.MemcachedServiceDetails;
import org.openspaces.pu.container.servicegrid.PUMonitors;
import org.openspaces.pu.container.servicegrid.PUServiceBean;
import org.openspaces.pu.service.PlainServiceDetails;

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
        return details.toArray(new PlainServiceDetails[0]);
    }

    public PUMonitors getPUMonitors() {
        return new PUMonitors(new Object[0]);
    }
}
