/* Stand-in for the grid platform's agent: lists the services the stand-in started as its processes (see README). */
package com.mileren.standin;

import java.util.ArrayList;
import java.util.List;

import com.mileren.grid.gsa.AgentProcessDetails;
import com.mileren.grid.gsa.AgentProcessesDetails;
import com.mileren.grid.gsa.GSA;
import com.mileren.log.LogEntries;
import com.mileren.log.LogEntryMatcher;
import com.mileren.log.LogProcessType;

class Agent extends ServiceBase implements GSA {
    private final List<AgentProcessDetails> processes = new ArrayList<>();

    /** Records a process of the given type and returns its agent id, unique in this agent, counted from 1. */
    synchronized int add(String serviceType) {
        int id = 1 + processes.size();
        processes.add(new AgentProcessDetails(id, serviceType));
        return id;
    }

    public synchronized AgentProcessesDetails getDetails() {
        return new AgentProcessesDetails(processes.toArray(new AgentProcessDetails[0]));
    }

    /** All processes run in this JVM, so they share its log. */
    public LogEntries logEntries(LogProcessType type, long pid, LogEntryMatcher matcher) {
        return logEntriesDirect(matcher);
    }
}
