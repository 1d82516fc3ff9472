/* Stand-in for the grid platform's thread helpers: only the members the console calls (see README). */
package com.mileren.internal.utils.concurrent;

import java.util.Timer;

public class GSTimer extends Timer {

    public GSTimer() {
        super("GSTimer", true);
    }
}
