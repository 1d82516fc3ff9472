/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security;

import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.UserDetails;
import com.mileren.security.service.SecurityContext;

import java.io.File;

public class SecurityManager {
    private final File directoryFile;

    SecurityManager(File directoryFile) {
        this.directoryFile = directoryFile;
    }

    /** Needs Manage Users or Manage Roles; the manager lacking its privilege is read-only. */
    public DirectoryManager createDirectoryManager(UserDetails user) {
        return new DirectoryManager(directoryFile, user);
    }

    /** What a secured service answers to a login. */
    public SecurityContext authenticate(CredentialsProvider credentialsProvider) {
        return new SecurityContext(new DirectoryManager(directoryFile).authenticate(credentialsProvider.getUserDetails()));
    }
}
