/* Stand-in for the grid platform's services: only the members the console calls (see README). */
package com.mileren.internal.log;

import com.mileren.log.LogEntries;
import com.mileren.log.LogEntryMatcher;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface InternalLogProvider extends Remote {

    LogEntries logEntriesDirect(LogEntryMatcher matcher) throws RemoteException;
}
