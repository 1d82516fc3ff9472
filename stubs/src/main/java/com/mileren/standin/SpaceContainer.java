/* Stand-in for the grid platform's space container: holds the one space of a processing-unit instance (see README). */
package com.mileren.standin;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.StandardMBean;

import com.mileren.management.transport.ITransportConnection;
import com.mileren.management.transport.TransportConstants;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;

class SpaceContainer extends ServiceBase implements IJSpaceContainer, IJSpaceContainerAdmin {
    final PUInstance owner;
    Space space;
    Object wrapper;
    private ObjectName transportName;

    SpaceContainer(String name, PUInstance owner) {
        this.name = name;
        this.owner = owner;
        this.secured = owner.secured;
    }

    public interface Transport {
        List<ITransportConnection> getTransportConnections(long remoteObjID);
    }

    void start() throws Exception {
        zones = owner.zones;
        agentId = owner.agentId;
        gsaServiceID = owner.gsaServiceID;
        element = owner.element;
        export();
        wrapper = RemoteWrapper.create(proxy, uuid, Map.of("getName", name), IJSpaceContainer.class, IJSpaceContainerAdmin.class,
                SecuredService.class, com.mileren.grid.zone.GridZoneProvider.class);
        join(wrapper);
        transportName = TransportConstants.createTransportMBeanObjectName(name);
        Transport transport = id -> space == null ? Collections.emptyList() : new ArrayList<>(space.connections.values());
        ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(transport, Transport.class), transportName);
    }

    @Override
    void stop() {
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(transportName);
        } catch (Exception e) {
            GridStandIn.LOGGER.fine("No transport MBean of " + name + ": " + e);
        }
        super.stop();
    }

    public String getName() {
        return name;
    }

    public String[] getSpaceNames() {
        return new String[]{space.spaceName};
    }

    public IJSpace getSpace(String spaceName) throws NoSuchNameException {
        if (space == null || !space.spaceName.equals(spaceName))
            throw new NoSuchNameException("No space " + spaceName + " in container " + name);
        return (IJSpace) space.wrapper;
    }

    public IJSpace getClusteredSpace(String spaceName) throws NoSuchNameException {
        return getSpace(spaceName);
    }

    public ContainerConfig getConfig() {
        ContainerConfig config = new ContainerConfig();
        config.containerName = name;
        config.containerHostName = GridStandIn.hostName();
        config.homeDir = System.getProperty("user.dir");
        config.jndiUrl = GridStandIn.jndiUrl;
        config.lookupGroups = GridStandIn.group;
        config.license = "stand-in";
        config.unicastEnabled = true;
        config.unicastURL = "jini://localhost:" + GridStandIn.port;
        config.setJndiEnabled(true);
        config.setJiniLusEnabled(true);
        config.getSpaceSchemasMap().put(space.spaceName, space.getConfig());
        return config;
    }

    public String getRuntimeConfigReport() {
        StringBuilder report = new StringBuilder("Container " + name + " of " + owner.name + " on " + owner.container.name + "\n");
        report.append("Space ").append(space.url).append('\n').append("Lookup locator jini://localhost:")
                .append(GridStandIn.port).append(", group ").append(GridStandIn.group).append('\n')
                .append("JMX ").append(GridStandIn.jmxUrl).append('\n');
        getJVMDetails().getSystemProperties().forEach((k, v) -> report.append(k).append('=').append(v).append('\n'));
        return report.toString();
    }

    /** Restarts the processing-unit instance on its container. */
    public void restart() {
        owner.deployment.relocate(owner, owner.container);
    }
}
