/* Stand-in for the grid platform's security directory: only the members the console calls (see README). */
package com.mileren.security.directory;

import com.mileren.security.Authority;

public class User implements UserDetails {
    private static final long serialVersionUID = 1L;

    private final String username;
    private final String password;
    private final Authority[] authorities;

    public User(String username, String password, Authority... authorities) {
        this.username = username;
        this.password = password;
        this.authorities = authorities;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Authority[] getAuthorities() {
        return authorities;
    }
}
