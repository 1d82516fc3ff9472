/* Stand-in for the grid platform's log access: only the members the console calls (see README). */
package com.mileren.log;

import java.io.Serializable;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class LogEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Formatter FORMATTER = new SimpleFormatter();

    private final long sequence;
    private final String text;

    public LogEntry(LogRecord record) {
        sequence = record.getSequenceNumber();
        String formatted = FORMATTER.format(record);
        text = formatted.endsWith("\n") ? formatted : formatted + "\n";
    }

    long getSequence() {
        return sequence;
    }

    public String getTextWithLF() {
        return text;
    }
}
