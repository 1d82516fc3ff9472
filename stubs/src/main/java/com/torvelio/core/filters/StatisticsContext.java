/* Stand-in for the grid platform's statistics: only the members the console calls (see README). */
package com.torvelio.core.filters;

import java.io.Serializable;

/** The statistics of one space operation. */
public class StatisticsContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long currentCount;

    public StatisticsContext(long currentCount) {
        this.currentCount = currentCount;
    }

    /** How many times the operation ran so far. */
    public long getCurrentCount() {
        return currentCount;
    }
}
