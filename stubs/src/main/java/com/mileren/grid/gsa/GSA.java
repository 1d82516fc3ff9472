/* Stand-in for the grid platform's agent: only the members the console calls (see README). */
package com.mileren.grid.gsa;

import com.mileren.log.LogEntries;
import com.mileren.log.LogEntryMatcher;
import com.mileren.log.LogProcessType;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GSA extends Remote {

    void ping() throws RemoteException;

    AgentProcessesDetails getDetails() throws RemoteException;

    LogEntries logEntries(LogProcessType type, long pid, LogEntryMatcher matcher) throws RemoteException;
}
