/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.remoting;

import java.io.Serializable;

/** Invocation counts of a processing unit's remote services, one stats object per bean. */
public class RemotingServiceMonitors implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final RemoteServiceStats[] remoteServiceStats;

    public RemotingServiceMonitors(String id, RemoteServiceStats[] remoteServiceStats) {
        this.id = id;
        this.remoteServiceStats = remoteServiceStats;
    }

    public String getId() {
        return id;
    }

    public RemoteServiceStats[] getRemoteServiceStats() {
        return remoteServiceStats.clone();
    }

    public static class RemoteServiceStats implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String beanId;
        private final long processed;
        private final long failed;

        public RemoteServiceStats(String beanId, long processed, long failed) {
            this.beanId = beanId;
            this.processed = processed;
            this.failed = failed;
        }

        public String getBeanId() {
            return beanId;
        }

        public long getProcessed() {
            return processed;
        }

        public long getFailed() {
            return failed;
        }
    }
}
