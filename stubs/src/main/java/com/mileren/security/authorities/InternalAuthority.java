/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security.authorities;

import com.mileren.security.Authority;

public abstract class InternalAuthority implements Authority {
    private static final long serialVersionUID = 1L;

    private final Privilege privilege;

    protected InternalAuthority(Privilege privilege) {
        this.privilege = privilege;
    }

    public Privilege getPrivilege() {
        return privilege;
    }

    public String getAuthority() {
        return privilege.getClass().getSimpleName() + " " + privilege.name();
    }

    public boolean equals(Object o) {
        return o instanceof Authority && getAuthority().equals(((Authority) o).getAuthority());
    }

    public int hashCode() {
        return getAuthority().hashCode();
    }

    public String toString() {
        return getAuthority();
    }
}
