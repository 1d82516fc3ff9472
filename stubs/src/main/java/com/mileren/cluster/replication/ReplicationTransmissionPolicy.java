/* Stand-in for the grid platform's replication API: only the members the console calls (see README). */
package com.mileren.cluster.replication;

import java.io.Serializable;

public class ReplicationTransmissionPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    public String m_TargetSpace;
    public boolean m_DisableTransmission;
    /** Replicated operations, one letter each: T(ake), W(rite), N(otify). */
    public String m_RepTransmissionOperations = "TWN";
    public boolean m_SyncOnCommit;

    public ReplicationTransmissionPolicy(String targetSpace) {
        m_TargetSpace = targetSpace;
    }
}
