/* Stand-in for the grid platform's primary/backup election API: only the members the console calls (see README). */
package com.mileren.cluster.activeelection;

import java.rmi.RemoteException;

public class InactiveSpaceException extends RemoteException {
    private static final long serialVersionUID = 1L;

    public InactiveSpaceException(String message) {
        super(message);
    }
}
