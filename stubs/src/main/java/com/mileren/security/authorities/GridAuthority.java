/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security.authorities;

public class GridAuthority extends InternalAuthority {
    private static final long serialVersionUID = 1L;

    public GridAuthority(GridPrivilege privilege) {
        super(privilege);
    }

    public enum GridPrivilege implements Privilege {
        MANAGE_GRID("Manage Grid"), PROVISION_PU("Provision PU"), MANAGE_PU("Manage PU");

        private final String label;

        GridPrivilege(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }
}
