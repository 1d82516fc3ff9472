/* Stand-in for the grid platform's scheduler: only the members the console calls (see README). */
package com.torvelio.kernel;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs a task on its own daemon thread after initialDelay ms, then every period ms after each run ends. */
public class ScheduledRunner {
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ScheduledRunner");
        thread.setDaemon(true);
        return thread;
    });

    public ScheduledRunner(Runnable task, long initialDelay, long period) {
        scheduler.scheduleWithFixedDelay(task, initialDelay, period, TimeUnit.MILLISECONDS);
    }
}
