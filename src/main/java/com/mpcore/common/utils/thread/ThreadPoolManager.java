/*
 * Runs each Runnable given to runInBackground on one process-wide cached thread pool that the
 * whole SDK shares.
 */
package com.mpcore.common.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the SDK's background work.
 */
public final class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    /**
     * A cached pool has no cap on threads, so every task starts at once, and a thread left idle
     * for a minute ends.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
