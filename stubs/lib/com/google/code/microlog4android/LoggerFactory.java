/* Stand-in for microlog4android (not served): hands out loggers named by class. */
package com.google.code.microlog4android;

public class LoggerFactory {
    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }
}
