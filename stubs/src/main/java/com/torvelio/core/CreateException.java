/* Stand-in for the grid platform's space API: only the members the console calls (see README). */
package com.torvelio.core;

public class CreateException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
