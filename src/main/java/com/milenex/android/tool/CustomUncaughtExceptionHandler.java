package com.milenex.android.tool;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

/**
 * Writes an uncaught exception to the app log file, then hands it to the handler that was the
 * default before (ACRA's, which reports the crash and ends the process).
 */
public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger logger = LoggerFactory.getLogger(CustomUncaughtExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CustomUncaughtExceptionHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logged on this thread: the process may end before a queued log task would run.
        try {
            logger.error("Uncaught exception in thread " + t.getName(), e);
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
