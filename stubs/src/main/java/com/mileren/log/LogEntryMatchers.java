/* Stand-in for the grid platform's log access: only the members the console calls (see README). */
package com.mileren.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class LogEntryMatchers {

    /**
     * Last sequence number each continuous matcher has seen, kept in the JVM that applies it (the matcher itself
     * is copied to the service on every remote call).
     */
    private static final Map<String, Long> LAST_SEEN = Collections.synchronizedMap(
            new LinkedHashMap<String, Long>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
                    return size() > 1000;
                }
            });

    private LogEntryMatchers() {
    }

    public static LogEntryMatcher lastN(final int n) {
        return entries -> new ArrayList<LogEntry>(entries.subList(Math.max(0, entries.size() - n), entries.size()));
    }

    public static LogEntryMatcher regex(String regex) {
        return regex(regex, null);
    }

    /** Entries whose text contains a match of the regex, handed on to the given matcher when there is one. */
    public static LogEntryMatcher regex(String regex, final LogEntryMatcher then) {
        final Pattern pattern = Pattern.compile(regex);
        return entries -> {
            List<LogEntry> matching = new ArrayList<LogEntry>();
            for (LogEntry entry : entries) {
                if (pattern.matcher(entry.getTextWithLF()).find()) {
                    matching.add(entry);
                }
            }
            return then == null ? matching : then.match(matching);
        };
    }

    public static LogEntryMatcher continuous(LogEntryMatcher first) {
        return continuous(first, null);
    }

    /** The first matcher on the first call, then only entries newer than the last one seen, through the next matcher if any. */
    public static LogEntryMatcher continuous(final LogEntryMatcher first, final LogEntryMatcher next) {
        final String id = UUID.randomUUID().toString();
        return entries -> {
            Long lastSeen = LAST_SEEN.get(id);
            long newest = lastSeen == null ? -1 : lastSeen;
            List<LogEntry> unseen = new ArrayList<LogEntry>();
            for (LogEntry entry : entries) {
                if (lastSeen == null || entry.getSequence() > lastSeen) {
                    unseen.add(entry);
                }
                newest = Math.max(newest, entry.getSequence());
            }
            LAST_SEEN.put(id, newest);
            if (lastSeen == null) {
                return first.match(unseen);
            }
            return next == null ? unseen : next.match(unseen);
        };
    }
}
