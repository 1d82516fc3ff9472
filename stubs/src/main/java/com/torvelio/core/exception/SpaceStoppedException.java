/* Stand-in for the grid platform's exceptions: only the members the console calls (see README). */
package com.torvelio.core.exception;

import java.rmi.RemoteException;

public class SpaceStoppedException extends RemoteException {
    private static final long serialVersionUID = 1L;

    public SpaceStoppedException(String message) {
        super(message);
    }
}
