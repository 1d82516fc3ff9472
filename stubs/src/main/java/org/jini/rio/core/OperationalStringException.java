/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.core;

public class OperationalStringException extends Exception {
    private static final long serialVersionUID = 1L;

    public OperationalStringException(String message) {
        super(message);
    }
}
