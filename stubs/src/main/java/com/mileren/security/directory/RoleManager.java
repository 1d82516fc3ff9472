/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import com.mileren.security.Authority;
import com.mileren.security.authorities.RoleAuthority;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Changes reach the file when the directory manager is closed. */
public class RoleManager {
    private final DirectoryManager directory;
    private final boolean readOnly;

    RoleManager(DirectoryManager directory, boolean readOnly) {
        this.directory = directory;
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public Map<String, RoleDetails> mapRoles() {
        synchronized (directory) {
            return new LinkedHashMap<String, RoleDetails>(directory.roles);
        }
    }

    public void createRole(RoleDetails role) {
        synchronized (directory) {
            checkWritable();
            if (directory.roles.containsKey(role.getRole())) {
                throw new IllegalArgumentException("Role " + role.getRole() + " already exists");
            }
            directory.roles.put(role.getRole(), role);
        }
    }

    public void updateRole(RoleDetails role) {
        synchronized (directory) {
            checkWritable();
            directory.roles.put(role.getRole(), role);
        }
    }

    /** The role is also taken from every user that had it. */
    public void deleteRole(String role) {
        synchronized (directory) {
            checkWritable();
            directory.roles.remove(role);
            RoleAuthority roleAuthority = new RoleAuthority(role);
            for (UserDetails user : new ArrayList<UserDetails>(directory.users.values())) {
                List<Authority> authorities = new ArrayList<Authority>(Arrays.asList(user.getAuthorities()));
                if (authorities.remove(roleAuthority)) {
                    directory.users.put(user.getUsername(), new User(user.getUsername(), user.getPassword(), authorities.toArray(new Authority[0])));
                }
            }
        }
    }

    private void checkWritable() {
        if (readOnly) {
            throw new DirectoryAccessDeniedException("Managing roles needs the Manage Roles privilege");
        }
    }
}
