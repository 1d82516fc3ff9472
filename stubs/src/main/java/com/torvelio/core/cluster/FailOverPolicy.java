/* Stand-in for the grid platform's cluster policy: only the members the console calls (see README). */
package com.torvelio.core.cluster;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FailOverPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class FailOverPolicyDescription implements Serializable {
        private static final long serialVersionUID = 1L;

        /** 0 fail to available, 1 fail to backup. */
        public int m_PolicyType;
        /** Member name to the names of its backups. */
        public HashMap<String, List<String>> m_BackupMemberNames = new HashMap<String, List<String>>();
        public Vector<String> m_BackupOnly = new Vector<String>();
    }

    public long spaceFinderTimeout;
    public FailOverPolicyDescription m_DefaultFOPolicy;
    public FailOverPolicyDescription m_WriteFOPolicy;
    public FailOverPolicyDescription m_ReadFOPolicy;
    public FailOverPolicyDescription m_TakeFOPolicy;
    public FailOverPolicyDescription m_NotifyFOPolicy;

    private final boolean failBackEnabled;

    public FailOverPolicy(boolean failBackEnabled) {
        this.failBackEnabled = failBackEnabled;
    }

    public boolean isFailBackEnabled() {
        return failBackEnabled;
    }
}
