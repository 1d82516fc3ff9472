package com.mileren.admin.ui;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Shared pool for periodic UI tasks such as log sampling, on daemon threads.
 */
public class AdminUIScheduledThreadPool {
    /**
     * Two threads, so a third due task waits while two others are running. Daemon threads never
     * keep the JVM alive.
     */
    private static final ScheduledExecutorService _pool = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "GS-UI-scheduled");
        thread.setDaemon(true);
        return thread;
    });

    public static ScheduledExecutorService getThreadPool() {
        return _pool;
    }
}
