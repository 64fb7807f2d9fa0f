/* Stand-in for microlog4android (not served): appends log lines to a file whose name is relative
 * to external storage, as the app's LoggerManager sets it. */
package com.google.code.microlog4android.appender;

import android.os.Environment;
import android.util.Log;

import com.google.code.microlog4android.Level;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileAppender implements Appender {
    private String fileName = "microlog.txt";
    private boolean append;
    private boolean opened;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public synchronized void doLog(String name, Level level, Object message, Throwable t) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        // The file is reopened for each line and truncated only on the first write unless append
        // is set, while microlog4android's FileAppender keeps one stream open.
        try (PrintWriter out = new PrintWriter(new FileWriter(file, append || opened))) {
            opened = true;
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + ' ' + level + " [" + name + "] " + message);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (IOException e) {
            Log.w("FileAppender", "Cannot write " + file, e);
        }
    }
}
