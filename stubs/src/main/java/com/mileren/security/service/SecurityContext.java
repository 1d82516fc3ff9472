/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security.service;

import com.mileren.security.Authentication;

import java.io.Serializable;

public class SecurityContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Authentication authentication;

    public SecurityContext(Authentication authentication) {
        this.authentication = authentication;
    }

    public Authentication getAuthentication() {
        return authentication;
    }
}
