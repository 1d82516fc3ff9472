/* Stand-in for the grid platform's log access: only the members the console calls (see README). */
package com.mileren.internal.log;

import com.mileren.log.LogEntries;
import com.mileren.log.LogEntryMatcher;

public class InternalLogHelper {

    private InternalLogHelper() {
    }

    /** Applies the matcher in this JVM to entries a service returned unfiltered. */
    public static LogEntries clientSideProcess(LogEntryMatcher matcher, LogEntries entries) {
        return new LogEntries(matcher.match(entries.logEntries()));
    }
}
