/* Stand-in for microlog4android (not served): every logger writes to Android's log and to the
 * appenders that PropertyConfigurator set up, which all loggers share. */
package com.google.code.microlog4android;

import android.util.Log;

import com.google.code.microlog4android.appender.Appender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {
    public static final List<Appender> APPENDERS = new CopyOnWriteArrayList<Appender>();

    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void log(Level level, Object message, Throwable t) {
        String text = String.valueOf(message);
        int priority = level == Level.ERROR ? Log.ERROR : level == Level.WARN ? Log.WARN : level == Level.INFO ? Log.INFO : Log.DEBUG;
        Log.println(priority, name, t == null ? text : text + '\n' + Log.getStackTraceString(t));
        for (Appender appender : APPENDERS) {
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
        return APPENDERS.size();
    }

    public Appender getAppender(int index) {
        return APPENDERS.get(index);
    }
}
