/* Stand-in for the grid platform's statistics: only the members the console calls (see README). */
package com.torvelio.core.filters;

import java.io.Serializable;

import com.mileren.cluster.replication.async.mirror.MirrorStatistics;

public class StatisticsHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ReplicationStatistics replicationStatistics;
    private final MirrorStatistics mirrorStatistics;

    public StatisticsHolder(ReplicationStatistics replicationStatistics, MirrorStatistics mirrorStatistics) {
        this.replicationStatistics = replicationStatistics;
        this.mirrorStatistics = mirrorStatistics;
    }

    public ReplicationStatistics getReplicationStatistics() {
        return replicationStatistics;
    }

    public MirrorStatistics getMirrorStatistics() {
        return mirrorStatistics;
    }
}
