/*
 * Moves log writes off the calling thread. Each writeLog call wraps the logger, message, throwable
 * and level in a LogTask and queues it on a single background thread, which writes the entries one
 * at a time in the order they were submitted. The level-specific helpers pass a fixed level, and
 * those without a throwable pass null.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoggerUtils {

    private static final LoggerUtils instance = new LoggerUtils();

    /**
     * A single worker thread keeps entries in submission order and stops log calls from blocking
     * the caller.
     */
    private final ExecutorService executorServiceLogger = Executors.newSingleThreadExecutor();

    private LoggerUtils() {

    }

    public static LoggerUtils getInstance() {

        return instance;
    }


    public void writeLog(final Logger logger,final String message, final Throwable throwable,final com.google.code.microlog4android.Level level) {

        LogTask task = new LogTask(logger,message,throwable,level);

        executorServiceLogger.execute( task );

    }

    public void writeLogDebug(final Logger logger,final String message, final Throwable throwable) {
        writeLog(logger,message,throwable, com.google.code.microlog4android.Level.DEBUG);
    }

    public void writeLogDebug(final Logger logger,final String message) {
        writeLog(logger,message,null, com.google.code.microlog4android.Level.DEBUG);
    }

    public void writeLogError(final Logger logger,final String message, final Throwable throwable) {
        writeLog(logger,message,throwable, com.google.code.microlog4android.Level.ERROR);
    }

    public void writeLogError(final Logger logger,final String message) {
        writeLog(logger,message,null, com.google.code.microlog4android.Level.ERROR);
    }

    public void writeLogInfo(final Logger logger,final String message, final Throwable throwable) {
        writeLog(logger,message,throwable, com.google.code.microlog4android.Level.INFO);
    }

    public void writeLogInfo(final Logger logger,final String message) {
        writeLog(logger,message,null, com.google.code.microlog4android.Level.INFO);
    }

    /**
     * Holds one log entry until the background thread runs it; the fields are final, so the entry
     * cannot change once queued.
     */
    class LogTask implements Runnable
    {
        private final Logger logger ;
        private final String message;
        private final Throwable throwable;
        private final com.google.code.microlog4android.Level level;

        public LogTask( final Logger logger,final String message, final Throwable throwable,final com.google.code.microlog4android.Level level)
        {
            this.logger = logger;

            this.message = message;

            this.throwable = throwable;

            this.level = level;
        }

        public void run()
        {
            try {
                // Only DEBUG, INFO and ERROR are written; a task with any other level writes
                // nothing.
                switch (level){

                    case DEBUG:
                        logger.debug(message,throwable);
                        break;
                    case INFO:
                        logger.info(message,throwable);
                        break;
                    case ERROR:
                        logger.error(message,throwable);
                        break;
                }
            }catch (Exception ex){

            }

        }
    }

}
