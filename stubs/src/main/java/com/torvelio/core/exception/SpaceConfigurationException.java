/* Stand-in for the grid platform's exceptions: only the members the console calls (see README). */
package com.torvelio.core.exception;

public class SpaceConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public SpaceConfigurationException(String message) {
        super(message);
    }
}
