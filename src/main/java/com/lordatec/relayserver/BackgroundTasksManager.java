/*
 * Holds one shared cached thread pool behind a lazily created singleton. getInstance() builds the
 * singleton on first use and execute() hands tasks to its pool. destroy() clears the singleton
 * before shutting the pool down, so callers after a destroy get a fresh pool while the old one
 * drains.
 */
package com.lordatec.relayserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on background threads. destroy() lets the tasks already handed in finish, and the
 * next getInstance() gives a new working instance.
 */
public class BackgroundTasksManager {
    private static BackgroundTasksManager instance;

    private ExecutorService executor = Executors.newCachedThreadPool();

    private BackgroundTasksManager() {
    }

    public static synchronized BackgroundTasksManager getInstance() {
        if (instance == null) {
            instance = new BackgroundTasksManager();
        }
        return instance;
    }

    public static synchronized boolean isUnInstance() {
        return instance == null;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * The singleton is cleared only if it is still this object, so destroying an older instance
     * never drops a newer one. After shutdown, the executor rejects further execute() calls on
     * this instance.
     */
    public void destroy() {
        synchronized (BackgroundTasksManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
        executor.shutdown();
        try {
            // Waits at most 60 seconds and then returns, while unfinished tasks keep running. An
            // interrupt during the wait is restored on the thread rather than swallowed.
            executor.awaitTermination(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
