/* Stand-in for the grid platform's space admin API: only the members the console calls (see README). */
package com.torvelio.core.admin;

public class LostConnectionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public LostConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
