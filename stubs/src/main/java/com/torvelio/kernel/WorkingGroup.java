/* Stand-in for the grid platform's work queue: only the members the console calls (see README). */
package com.torvelio.kernel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Hands queued work items to a consumer on a pool of daemon threads that end after idleTimeout ms unused. */
public class WorkingGroup<T> {
    private final IConsumerObject<T> consumer;
    private final int priority;
    private final String name;
    private final int maxThreads;
    private final long idleTimeout;
    private ThreadPoolExecutor executor;

    public WorkingGroup(IConsumerObject<T> consumer, int priority, String name, int minThreads, int maxThreads, long idleTimeout) {
        this.consumer = consumer;
        this.priority = priority;
        this.name = name;
        this.maxThreads = Math.max(minThreads, maxThreads);
        this.idleTimeout = idleTimeout;
    }

    public synchronized void start() {
        AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(maxThreads, maxThreads, idleTimeout, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    thread.setPriority(priority);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    public void enqueueBlocked(T work) {
        executor.execute(() -> consumer.dispatch(work));
    }
}
