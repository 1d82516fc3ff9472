/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import com.mileren.security.Authority;
import com.mileren.security.authorities.RoleAuthority;

import java.util.ArrayList;
import java.util.List;

public final class DirectoryManagerUtils {
    private DirectoryManagerUtils() {
    }

    public static List<String> getUserRoles(UserDetails user) {
        List<String> roles = new ArrayList<String>();
        for (Authority authority : user.getAuthorities()) {
            if (authority instanceof RoleAuthority) {
                roles.add(((RoleAuthority) authority).getRole());
            }
        }
        return roles;
    }

    public static List<UserDetails> getUsersWithRole(UserManager userManager, String role) {
        List<UserDetails> users = new ArrayList<UserDetails>();
        for (UserDetails user : userManager.mapUsers().values()) {
            if (getUserRoles(user).contains(role)) {
                users.add(user);
            }
        }
        return users;
    }
}
