/* Stand-in for the grid platform's log access: only the members the console calls (see README). */
package com.mileren.log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

public interface LogEntryMatcher extends Serializable {

    /** Entries in the given order, oldest first; returns the matching ones in the same order. */
    List<LogEntry> match(List<LogEntry> entries);

    default LogEntries apply(List<LogRecord> records) {
        List<LogEntry> entries = new ArrayList<LogEntry>(records.size());
        for (LogRecord record : records) {
            entries.add(new LogEntry(record));
        }
        return new LogEntries(match(entries));
    }
}
