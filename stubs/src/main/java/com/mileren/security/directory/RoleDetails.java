/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import com.mileren.security.Authority;

import java.io.Serializable;

public class RoleDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String role;
    private final Authority[] authorities;

    public RoleDetails(String role, Authority... authorities) {
        this.role = role;
        this.authorities = authorities;
    }

    public String getRole() {
        return role;
    }

    public Authority[] getAuthorities() {
        return authorities;
    }
}
