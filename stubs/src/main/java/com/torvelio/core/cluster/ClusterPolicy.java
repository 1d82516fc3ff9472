/* Stand-in for the grid platform's cluster policy: only the members the console calls (see README). */
package com.torvelio.core.cluster;

import java.io.Serializable;

public class ClusterPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    public String m_ClusterName;
    public String m_ClusterSchemaName;
    public boolean m_Replicated;

    private ReplicationPolicy replicationPolicy;

    public ClusterPolicy(String clusterName, String clusterSchemaName, ReplicationPolicy replicationPolicy) {
        m_ClusterName = clusterName;
        m_ClusterSchemaName = clusterSchemaName;
        this.replicationPolicy = replicationPolicy;
        m_Replicated = replicationPolicy != null;
    }

    public ReplicationPolicy getReplicationPolicy() {
        return replicationPolicy;
    }
}
