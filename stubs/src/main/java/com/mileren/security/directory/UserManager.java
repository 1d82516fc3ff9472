/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import java.util.LinkedHashMap;
import java.util.Map;

/** Changes reach the file when the directory manager is closed. */
public class UserManager {
    private final DirectoryManager directory;
    private final boolean readOnly;

    UserManager(DirectoryManager directory, boolean readOnly) {
        this.directory = directory;
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public Map<String, UserDetails> mapUsers() {
        synchronized (directory) {
            return new LinkedHashMap<String, UserDetails>(directory.users);
        }
    }

    public void createUser(UserDetails user) {
        synchronized (directory) {
            checkWritable();
            if (directory.users.containsKey(user.getUsername())) {
                throw new IllegalArgumentException("User " + user.getUsername() + " already exists");
            }
            directory.users.put(user.getUsername(), user);
        }
    }

    public void updateUser(UserDetails user) {
        synchronized (directory) {
            checkWritable();
            directory.users.put(user.getUsername(), user);
        }
    }

    public void deleteUser(String username) {
        synchronized (directory) {
            checkWritable();
            directory.users.remove(username);
        }
    }

    private void checkWritable() {
        if (readOnly) {
            throw new DirectoryAccessDeniedException("Managing users needs the Manage Users privilege");
        }
    }
}
