/* Stand-in for microlog4android (not served): every logger writes to Android's log and to the
 * appenders that PropertyConfigurator set up, which all loggers share. */
package com.google.code.microlog4android;

import android.util.Log;

import com.google.code.microlog4android.appender.Appender;

import java.util.Collections;
import java.util.List;

public class Logger {
    private static volatile List<Appender> appenders = Collections.emptyList();

    private final String name;

    Logger(String name) {
        this.name = name;
    }

    /**
     * This stub passes every level on, while microlog4android drops a message below the logger's
     * effective level.
     */
    public void log(Level level, Object message, Throwable t) {
        String text = String.valueOf(message);
        int priority = level == Level.ERROR ? Log.ERROR : level == Level.INFO ? Log.INFO : Log.DEBUG;
        Log.println(priority, name, t == null ? text : text + '\n' + Log.getStackTraceString(t));
        for (Appender appender : appenders) {
            appender.doLog(name, level, text, t);
        }
    }

    public void debug(Object message) { log(Level.DEBUG, message, null); }
    public void debug(Object message, Throwable t) { log(Level.DEBUG, message, t); }
    public void info(Object message) { log(Level.INFO, message, null); }
    public void info(Object message, Throwable t) { log(Level.INFO, message, t); }
    public void error(Object message) { log(Level.ERROR, message, null); }
    public void error(Object message, Throwable t) { log(Level.ERROR, message, t); }

    public int getNumberOfAppenders() {
        return appenders.size();
    }

    public Appender getAppender(int index) {
        return appenders.get(index);
    }

    /** PropertyConfigurator's appenders, from now on used by every logger. */
    public static void setAppenders(List<Appender> list) {
        appenders = list;
    }
}
