/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import com.mileren.security.AccessDeniedException;
import com.mileren.security.Authentication;
import com.mileren.security.AuthenticationException;
import com.mileren.security.Authority;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.authorities.RoleAuthority;
import com.mileren.security.authorities.SpaceAuthority;
import com.mileren.security.authorities.SystemAuthority;
import com.mileren.security.authorities.SystemAuthority.SystemPrivilege;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Users and roles, kept in a file of two serialized maps keyed by name. */
public class DirectoryManager {
    private final File file;
    Map<String, UserDetails> users = new TreeMap<String, UserDetails>();
    Map<String, RoleDetails> roles = new TreeMap<String, RoleDetails>();
    private UserManager userManager;
    private RoleManager roleManager;

    /** Reads the file; a missing file is created with the user admin/admin holding every authority. */
    @SuppressWarnings("unchecked")
    public DirectoryManager(File file) {
        this.file = file;
        if (!file.exists()) {
            users.put("admin", new User("admin", "admin", allAuthorities()));
            close();
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            users = (Map<String, UserDetails>) in.readObject();
            roles = (Map<String, RoleDetails>) in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Unreadable security directory " + file, e);
        }
    }

    /** Opens the directory for a user holding Manage Users or Manage Roles; the other manager is read-only. */
    public DirectoryManager(File file, UserDetails user) {
        this(file);
        Authentication.GrantedAuthorities granted = authenticate(user).getGrantedAuthorities();
        boolean manageUsers = granted.isGranted(SystemPrivilege.MANAGE_USERS);
        boolean manageRoles = granted.isGranted(SystemPrivilege.MANAGE_ROLES);
        if (!manageUsers && !manageRoles) {
            throw new AccessDeniedException("User " + user.getUsername() + " may not manage users or roles");
        }
        userManager = new UserManager(this, !manageUsers);
        roleManager = new RoleManager(this, !manageRoles);
    }

    private static Authority[] allAuthorities() {
        List<Authority> authorities = new ArrayList<Authority>();
        for (MonitorAuthority.MonitorPrivilege privilege : MonitorAuthority.MonitorPrivilege.values()) {
            authorities.add(new MonitorAuthority(privilege));
        }
        for (SystemPrivilege privilege : SystemPrivilege.values()) {
            authorities.add(new SystemAuthority(privilege));
        }
        for (GridAuthority.GridPrivilege privilege : GridAuthority.GridPrivilege.values()) {
            authorities.add(new GridAuthority(privilege));
        }
        for (SpaceAuthority.SpacePrivilege privilege : SpaceAuthority.SpacePrivilege.values()) {
            authorities.add(new SpaceAuthority(privilege, null));
        }
        return authorities.toArray(new Authority[0]);
    }

    /** Grants the user's own authorities and those of the user's roles. */
    public synchronized Authentication authenticate(UserDetails credentials) {
        UserDetails user = users.get(credentials.getUsername());
        if (user == null || !user.getPassword().equals(credentials.getPassword())) {
            throw new AuthenticationException("Wrong user name or password for user " + credentials.getUsername());
        }
        List<Authority> granted = new ArrayList<Authority>();
        for (Authority authority : user.getAuthorities()) {
            granted.add(authority);
            RoleDetails role = authority instanceof RoleAuthority ? roles.get(((RoleAuthority) authority).getRole()) : null;
            if (role != null) {
                granted.addAll(Arrays.asList(role.getAuthorities()));
            }
        }
        return new Authentication(user, granted.toArray(new Authority[0]));
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public RoleManager getRoleManager() {
        return roleManager;
    }

    /** Writes the changes to the file; the managers stay usable. */
    public synchronized void close() {
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            dir.mkdirs();
            File tmp = File.createTempFile("directory", ".tmp", dir);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeObject(users);
                out.writeObject(roles);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
