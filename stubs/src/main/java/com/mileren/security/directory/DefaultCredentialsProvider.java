/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import java.util.Properties;

public class DefaultCredentialsProvider implements CredentialsProvider {
    private static final long serialVersionUID = 1L;

    private final User user;

    public DefaultCredentialsProvider(String username, String password) {
        user = new User(username, password);
    }

    /** For a custom login: the properties "username" and "password". */
    public DefaultCredentialsProvider(Properties properties) {
        this(properties.getProperty("username"), properties.getProperty("password"));
    }

    public UserDetails getUserDetails() {
        return user;
    }
}
