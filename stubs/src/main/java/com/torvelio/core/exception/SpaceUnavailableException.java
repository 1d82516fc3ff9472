/* Stand-in for the grid platform's exceptions: only the members the console calls (see README). */
package com.torvelio.core.exception;

import java.rmi.RemoteException;

public class SpaceUnavailableException extends RemoteException {
    private static final long serialVersionUID = 1L;

    public SpaceUnavailableException(String message) {
        super(message);
    }
}
