/* Stand-in for the grid platform's service dumps: only the members the console calls (see README). */
package com.mileren.internal.dump;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public interface InternalDumpProvider extends Remote {

    InternalDumpResult generateDump(String cause, Map<String, Object> context, String[] options) throws RemoteException;
}
