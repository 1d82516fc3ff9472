package com.mileren.admin.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for the console's background work: cached daemon threads, so the pool never keeps
 * the JVM alive.
 */
public class AdminUIThreadPool {
    /**
     * A cached pool has no thread limit: each blocking remote call gets its own thread instead of
     * queueing behind others.
     */
    private static final ExecutorService _pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "GS-UI-pool");
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getThreadPool() {
        return _pool;
    }
}
