package com.mileren.admin.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs tasks one at a time on a daemon thread. A task submitted for a key replaces a task of the
 * same key that has not started yet, so quick repeated selections of a node run only once.
 */
public class SingleThreadExecutor<K> {
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
    private final ExecutorService _executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GS-UI-selections");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<K, Runnable> _pending = new HashMap<K, Runnable>();

    public synchronized void submit(final K key, final Runnable task) {
        // Replaces a queued task of the same key. The older task's runner then finds a different
        // task and returns without running it.
        _pending.put(key, task);
        _executor.execute(() -> {
            synchronized (this) {
                // Compares by identity, so only the latest task submitted for the key runs.
                if (_pending.get(key) != task) {
                    return;
                }
                _pending.remove(key);
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, e.toString(), e);
            }
        });
    }
}
