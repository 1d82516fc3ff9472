package com.mileren.admin.ui;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs tasks of the same key one after another in submission order; tasks of different keys run
 * in parallel on up to maxThreads daemon threads.
 */
public class OrderedThreadPool<K> {
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
    private final ThreadPoolExecutor _executor;
    private final Map<K, Queue<Runnable>> _queues = new HashMap<K, Queue<Runnable>>();

    public OrderedThreadPool(int maxThreads) {
        // Core size equals max and core threads time out, so up to maxThreads threads run and idle
        // ones exit after 60 s. The unbounded queue means execute never rejects.
        _executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread thread = new Thread(r, "GS-UI-ordered-pool");
                    thread.setDaemon(true);
                    return thread;
                });
        _executor.allowCoreThreadTimeOut(true);
    }

    /**
     * A queue exists in the map for a key exactly while a runner for that key is active.
     */
    public void submit(final K key, Runnable task) {
        synchronized (_queues) {
            Queue<Runnable> queue = _queues.get(key);
            if (queue != null) {
                // a runner for this key is active and will take the task in turn
                queue.add(task);
                return;
            }
            queue = new ArrayDeque<Runnable>();
            queue.add(task);
            _queues.put(key, queue);
        }
        // Runs outside the lock. Only the submit that created the queue starts a runner, so one
        // key never has two.
        _executor.execute(() -> runAll(key));
    }

    private void runAll(K key) {
        while (true) {
            Runnable task;
            synchronized (_queues) {
                // The empty poll and the removal happen under one lock. A later submit then sees
                // no queue and starts a new runner, so no task is left unrun.
                task = _queues.get(key).poll();
                if (task == null) {
                    _queues.remove(key);
                    return;
                }
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, e.toString(), e);
            }
        }
    }
}
