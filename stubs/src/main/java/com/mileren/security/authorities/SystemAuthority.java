/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security.authorities;

public class SystemAuthority extends InternalAuthority {
    private static final long serialVersionUID = 1L;

    public SystemAuthority(SystemPrivilege privilege) {
        super(privilege);
    }

    public enum SystemPrivilege implements Privilege {
        MANAGE_USERS("Manage Users"), MANAGE_ROLES("Manage Roles");

        private final String label;

        SystemPrivilege(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }
}
