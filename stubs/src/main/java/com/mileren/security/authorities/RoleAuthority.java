/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security.authorities;

import com.mileren.security.Authority;

/** Gives a user the authorities of a role. */
public class RoleAuthority implements Authority {
    private static final long serialVersionUID = 1L;

    private final String role;

    public RoleAuthority(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public String getAuthority() {
        return "Role " + role;
    }

    public boolean equals(Object o) {
        return o instanceof RoleAuthority && role.equals(((RoleAuthority) o).role);
    }

    public int hashCode() {
        return role.hashCode();
    }

    public String toString() {
        return getAuthority();
    }
}
