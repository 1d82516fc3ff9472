/* Stand-in for the grid platform's cluster policy: only the members the console calls (see README). */
package com.torvelio.core.cluster;

import java.io.Serializable;

import com.mileren.cluster.replication.MirrorServiceConfig;

public class ReplicationPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    private final MirrorServiceConfig mirrorServiceConfig;

    public ReplicationPolicy(MirrorServiceConfig mirrorServiceConfig) {
        this.mirrorServiceConfig = mirrorServiceConfig;
    }

    public MirrorServiceConfig getMirrorServiceConfig() {
        return mirrorServiceConfig;
    }
}
