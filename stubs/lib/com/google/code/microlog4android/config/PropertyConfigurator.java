/* Stand-in for microlog4android (not served): reads microlog.properties from the app's assets
 * ("microlog.appender=LogCatAppender;FileAppender") and installs the file appender it names. */
package com.google.code.microlog4android.config;

import android.content.Context;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.appender.Appender;
import com.google.code.microlog4android.appender.FileAppender;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertyConfigurator {
    private final Context context;

    private PropertyConfigurator(Context context) {
        this.context = context;
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator(context);
    }

    public void configure() {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("microlog.properties")) {
            properties.load(in);
        } catch (IOException e) {
            Log.w("PropertyConfigurator", "No microlog.properties", e);
            return;
        }
        List<Appender> appenders = new ArrayList<Appender>();
        for (String name : properties.getProperty("microlog.appender", "").split(";")) {
            // Only FileAppender is built from the list, while microlog4android also builds
            // LogCatAppender; this stub's Logger writes to Android's log in every case.
            if (name.trim().equals("FileAppender")) {
                appenders.add(new FileAppender());
            }
        }
        Logger.setAppenders(appenders);
    }
}
