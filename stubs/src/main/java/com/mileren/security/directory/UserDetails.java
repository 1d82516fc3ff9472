/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import com.mileren.security.Authority;

import java.io.Serializable;

public interface UserDetails extends Serializable {
    String getUsername();

    String getPassword();

    /** Includes a RoleAuthority for each of the user's roles. */
    Authority[] getAuthorities();
}
