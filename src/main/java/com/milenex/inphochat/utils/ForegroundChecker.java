/*
 * Reports whether the app's own process is in the foreground. It scans the running processes from
 * ActivityManager for one whose process name equals the package name and whose importance is
 * IMPORTANCE_FOREGROUND. A null process list counts as not in the foreground, and the checker is
 * reached through one eager instance.
 */
package com.milenex.inphochat.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ForegroundChecker {
    private final static ForegroundChecker instance = new ForegroundChecker();

    private ForegroundChecker() {
    }

    public static ForegroundChecker getInstance() {
        return instance;
    }

    public boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess
                    .processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }
}
