/* Stand-in for the grid platform's space API: only the members the console calls (see README). */
package com.torvelio.core;

public class NoSuchNameException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoSuchNameException(String message) {
        super(message);
    }
}
