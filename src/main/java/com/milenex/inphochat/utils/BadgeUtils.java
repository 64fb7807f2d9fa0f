/*
 * Updates the launcher icon badge through BadgeController. When the feature setting is enabled,
 * getBadge runs a BatchTask on a private one-thread executor to set the total count; otherwise it
 * clears the badge. The launcher activity class name is read from a string resource once, when the
 * class is initialised.
 */
package com.milenex.inphochat.utils;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.task.BatchTask;
import com.milenex.rhmessenger.badge.BadgeController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BadgeUtils {

    private static final String TAG_YES = "Y";

    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private static final Logger logger = LoggerFactory.getLogger(BadgeUtils.class);

    private static final String MAIN_ACTIVITY = ContextUtils.getString(R.string.badge_main_activity);

    public static void getBadge() {
        try {
            // The flag is compared case-insensitively, so both Y and y enable badges.
            if (Config.BADGE_FEATURE.equalsIgnoreCase(TAG_YES)) {
                executorService.submit(new BatchTask());
            } else {
                clearBadge(ContextUtils.getContext());
            }
        } catch (Exception e) {
            logger.error("Main Activity not found", e);
        }
    }

    public static void addBadge(Context context, int notification) {
        try {
            // mainClazz is set again before each badge call. Exceptions, such as an unknown class
            // name, are logged, not thrown.
            BadgeController.mainClazz = Class.forName(MAIN_ACTIVITY);
            BadgeController.addBadge(context, notification);
        } catch (Exception e) {
            logger.error("Badege Add Exception : ", e);
        }
    }

    public static void clearBadge(Context context) {
        try {
            BadgeController.mainClazz = Class.forName(MAIN_ACTIVITY);
            BadgeController.clearBadge(context);
        } catch (Exception e) {
            logger.error("Badege Clear Exception : ", e);
        }
    }
}
