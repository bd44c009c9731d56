package com.intuit.dms.client.uif.threading;

import com.intuit.dms.framework.logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client's shared pool of background threads, for work that must not run on an event thread.
 * It grows as needed, since some tasks poll or block for a long time, and its threads are daemons
 * so they never hold the program open. A task that fails is logged; its Future reports the failure.
 */
public final class ApplicationThreadPool {

    private static final Logger LOGGER = Logger.getLogger(ApplicationThreadPool.class);

    private static final AtomicInteger threadNumber = new AtomicInteger(1);

    private static final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ApplicationThreadPool-" + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    });

    private ApplicationThreadPool() {
    }

    /**
     * Runs the task on a pool thread.
     *
     * @return the Future of the task, done when it has run.
     */
    public static Future<?> submit(final Runnable task) {
        return pool.submit(() -> {
            try {
                task.run();
            } catch (RuntimeException | Error err) {
                LOGGER.error("Background task failed: " + task, err);
                throw err;
            }
        });
    }
}
