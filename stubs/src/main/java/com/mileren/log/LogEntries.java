/* Stand-in for the grid platform's log access: only the members the console calls (see README). */
package com.mileren.log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogEntries implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<LogEntry> entries;

    public LogEntries(List<LogEntry> entries) {
        this.entries = new ArrayList<LogEntry>(entries);
    }

    public List<LogEntry> logEntries() {
        return entries;
    }
}
