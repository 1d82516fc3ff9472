/* Stand-in for the grid platform's statistics: only the members the console calls (see README). */
package com.torvelio.core.filters;

import java.io.Serializable;

public class ReplicationStatistics implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class OutgoingReplication implements Serializable {
        private static final long serialVersionUID = 1L;

        private final long redoLogSize, externalStoragePacketCount, externalStorageSpaceUsed, memoryPacketCount;

        public OutgoingReplication(long redoLogSize, long externalStoragePacketCount, long externalStorageSpaceUsed,
                long memoryPacketCount) {
            this.redoLogSize = redoLogSize;
            this.externalStoragePacketCount = externalStoragePacketCount;
            this.externalStorageSpaceUsed = externalStorageSpaceUsed;
            this.memoryPacketCount = memoryPacketCount;
        }

        public long getRedoLogSize() {
            return redoLogSize;
        }

        public long getRedoLogExternalStoragePacketCount() {
            return externalStoragePacketCount;
        }

        public long getRedoLogExternalStorageSpaceUsed() {
            return externalStorageSpaceUsed;
        }

        public long getRedoLogMemoryPacketCount() {
            return memoryPacketCount;
        }
    }

    private final OutgoingReplication outgoingReplication;

    public ReplicationStatistics(OutgoingReplication outgoingReplication) {
        this.outgoingReplication = outgoingReplication;
    }

    public OutgoingReplication getOutgoingReplication() {
        return outgoingReplication;
    }
}
