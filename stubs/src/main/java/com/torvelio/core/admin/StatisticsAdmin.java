/* Stand-in for the grid platform's statistics API: only the members the console calls (see README). */
package com.torvelio.core.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.filters.StatisticsHolder;

public interface StatisticsAdmin extends Remote {
    boolean isStatisticsAvailable() throws RemoteException;

    /** The statistics of the given operation codes, by code. */
    Map<Integer, StatisticsContext> getStatistics(Integer[] operationCodes) throws RemoteException;

    StatisticsHolder getHolder() throws RemoteException;
}
