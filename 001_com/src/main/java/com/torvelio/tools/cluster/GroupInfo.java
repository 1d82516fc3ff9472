package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.FailOverPolicy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group of a cluster as read from the cluster XML: its members and, when the group defines
 * them, its replication, load-balancing and fail-over settings (null otherwise).
 */
public class GroupInfo {
    public final String groupName;
    /**
     * Entries are replaced by EditCluster.setSpaceIDToMember; the array itself stays.
     */
    public final ClusterMemberInfo[] groupMembers;
    /**
     * Null when the group has no repl-policy element; likewise loadBalInfo and failOverInfo for
     * their elements.
     */
    public final ReplicationInfo repInfo;
    /** Operation ("default", "write", "read", "take", "notify") to its load-balancing policy. */
    public final Map<String, String> loadBalInfo;
    public final FailOverPolicy failOverInfo;

    public GroupInfo(String groupName, ClusterMemberInfo[] groupMembers, ReplicationInfo repInfo,
                     Map<String, String> loadBalInfo, FailOverPolicy failOverInfo) {
        this.groupName = groupName;
        this.groupMembers = groupMembers;
        this.repInfo = repInfo;
        this.loadBalInfo = loadBalInfo;
        this.failOverInfo = failOverInfo;
    }

    public String toString() {
        return groupName;
    }

    /**
     * The replication settings of a group, by their XML element names (e.g. "replication-mode"
     * to "sync"), in document order.
     */
    public static class ReplicationInfo {
        /**
         * Keys are XML tag names; a repeated tag holds its last value.
         */
        public final Map<String, String> settings = new LinkedHashMap<String, String>();
    }
}
