/* Stand-in for microlog4android (not served): a destination of log lines. */
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;

public interface Appender {
    void doLog(String name, Level level, Object message, Throwable t);
}
