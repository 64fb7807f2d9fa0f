/*
 * Singleton wrapper around a one-thread pool, so submitted tasks run one at a time in submission
 * order.
 */
package com.milenex.inphochat.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundUtils {
    private static final BackgroundUtils instance = new BackgroundUtils();

    private final ExecutorService exec;

    private BackgroundUtils() {
        exec = Executors.newFixedThreadPool(1);
    }

    public static BackgroundUtils getInstance() {
        return instance;
    }

    public void execute(Runnable run) {
        // The returned Future is dropped, so an exception thrown by the task does not reach the
        // caller.
        exec.submit(run);
    }
}
