/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security;

public class AuthenticationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
