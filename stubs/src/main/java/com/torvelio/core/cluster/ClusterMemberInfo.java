/* Stand-in for the grid platform's cluster description: only the members the console calls (see README). */
package com.torvelio.core.cluster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.lookup.ServiceID;

import com.mileren.cluster.replication.ReplicationTransmissionPolicy;
import com.torvelio.core.client.SpaceURL;

public class ClusterMemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** "container:space". */
    public final String memberName;
    public final SpaceURL memberURL;
    public final List<ReplicationTransmissionPolicy> m_replTransmissionPolicies = new ArrayList<ReplicationTransmissionPolicy>();

    private final String clusterName;
    private final String groupName;
    private final boolean mirror;
    private final ServiceID spaceID;

    public ClusterMemberInfo(String memberName, SpaceURL memberURL, String clusterName, String groupName, boolean mirror, ServiceID spaceID) {
        this.memberName = memberName;
        this.memberURL = memberURL;
        this.clusterName = clusterName;
        this.groupName = groupName;
        this.mirror = mirror;
        this.spaceID = spaceID;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isMirror() {
        return mirror;
    }

    public ServiceID getSpaceID() {
        return spaceID;
    }
}
