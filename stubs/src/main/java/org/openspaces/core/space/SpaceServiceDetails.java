/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.core.space;

import net.jini.core.lookup.ServiceID;

import org.openspaces.pu.service.PlainServiceDetails;

/** A space used by a processing unit; the subtype is "embedded", "remote", "localcache" or "localview". */
public class SpaceServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String containerName;
    private final String url;
    private final ServiceID serviceID;
    private final boolean clustered;

    public SpaceServiceDetails(String id, String spaceType, String name, String containerName, String url,
                               ServiceID serviceID, boolean clustered) {
        super(id, "space", spaceType, containerName + ":" + name, url);
        this.name = name;
        this.containerName = containerName;
        this.url = url;
        this.serviceID = serviceID;
        this.clustered = clustered;
    }

    public String getName() {
        return name;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getUrl() {
        return url;
    }

    public ServiceID getServiceID() {
        return serviceID;
    }

    public boolean isClustered() {
        return clustered;
    }
}
