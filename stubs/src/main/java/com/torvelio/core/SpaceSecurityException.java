/* Stand-in for the grid platform's space API: only the members the console calls (see README). */
package com.torvelio.core;

public class SpaceSecurityException extends SecurityException {
    private static final long serialVersionUID = 1L;

    public SpaceSecurityException(String message) {
        super(message);
    }
}
