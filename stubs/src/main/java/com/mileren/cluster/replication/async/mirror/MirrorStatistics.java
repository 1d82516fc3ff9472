/* Stand-in for the grid platform's mirror statistics: only the members the console calls (see README). */
package com.mileren.cluster.replication.async.mirror;

import java.io.Serializable;

public class MirrorStatistics implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long operations, successful, failed, inProgress, discarded;

    public MirrorStatistics(long operations, long successful, long failed, long inProgress, long discarded) {
        this.operations = operations;
        this.successful = successful;
        this.failed = failed;
        this.inProgress = inProgress;
        this.discarded = discarded;
    }

    public long getOperationCount() {
        return operations;
    }

    public long getSuccessfulOperationCount() {
        return successful;
    }

    public long getFailedOperationCount() {
        return failed;
    }

    public long getInProgressOperationCount() {
        return inProgress;
    }

    public long getDiscardedOperationCount() {
        return discarded;
    }
}
