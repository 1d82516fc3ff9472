/* Stand-in for the grid platform's exceptions: only the members the console calls (see README). */
package com.torvelio.core.exception;

public class InvalidServiceNameException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidServiceNameException(String message) {
        super(message);
    }
}
