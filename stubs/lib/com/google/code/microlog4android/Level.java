/* Stand-in for microlog4android (not served): the log levels that the app uses. */
package com.google.code.microlog4android;

public enum Level {
    DEBUG, INFO, ERROR
}
