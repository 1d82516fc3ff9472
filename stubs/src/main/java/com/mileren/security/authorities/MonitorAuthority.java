/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security.authorities;

public class MonitorAuthority extends InternalAuthority {
    private static final long serialVersionUID = 1L;

    public MonitorAuthority(MonitorPrivilege privilege) {
        super(privilege);
    }

    public enum MonitorPrivilege implements Privilege {
        MONITOR_JVM("Monitor JVM"), MONITOR_PU("Monitor PU");

        private final String label;

        MonitorPrivilege(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }
}
