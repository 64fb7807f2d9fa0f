/*
 * Posts and cancels the app's system notifications through the platform NotificationManager, which
 * is fetched again from ContextUtils' context on every call. Three fixed IDs separate the
 * notifications into incoming messages, failed sends and transfer progress. Because notify
 * replaces whatever is already shown under the same ID, each kind has at most one entry on screen.
 * NotificationBuild builds incoming-message notifications from a NotificationGlobalData, while
 * onProgress assembles progress notifications here on each call.
 */
package com.milenex.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.milenex.inphochat.R;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.notification.action.NotificationPending;
import com.milenex.notification.builder.NotificationBuild;
import com.milenex.notification.model.NotificationGlobalData;

public class NotificationCustomManager {
    /**
     * These are notification IDs. Showing a notification under an ID replaces the one already
     * there, and cancel removes it, so these three values must stay distinct.
     */
    public static final int NotificationJellyBean = 0;
    public static final int NotificationFailed = 1;
    public static final int NotificationProgress = 2;

    /**
     * Removes only the incoming-message notification; failed and progress entries stay on screen.
     */
    public static void cancelNotification() {
        getNotificationManager().cancel(NotificationJellyBean);
    }

    public static void cancelProgress() {
        getNotificationManager().cancel(NotificationProgress);
    }

    /**
     * Builds and posts the notification in one step under the message ID, replacing any message
     * notification already shown.
     */
    public static void showNotification(NotificationGlobalData globalData) {

        Context context = ContextUtils.getContext();
        Notification notification = NotificationBuild.buildMessageNotification(context, globalData);
        showNotification(notification);
    }

    /**
     * Display message for incoming notification
     */
    public static void showNotification(Notification notification) {
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.notify(NotificationJellyBean, notification);
    }

    /**
     * Failed-send notifications use their own ID, so they stay beside a message notification, and
     * neither cancel method here removes them.
     */
    public static void showNotificationFailed(Notification notification) {
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.notify(NotificationFailed, notification);
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) ContextUtils.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Display message for progress notification
     */
    public static void onProgress(String message, int progress, boolean completed,
                                  boolean isDownload) {
        // A new builder is made on every update, so the posted notification carries only this
        // call's values, and reposting under NotificationProgress replaces the earlier bar instead
        // of adding a second one. For example, progress 40 with completed false shows 40 of 100
        // and is ongoing, so it cannot be swiped away; a later call with completed true drops the
        // bar, clears ongoing and turns on auto-cancel.
        long timeNotification = System.currentTimeMillis();

        Context context = ContextUtils.getContext();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                context).setContentTitle(
                ContextUtils.getString(R.string.app_name))
                .setContentText(message).setWhen(timeNotification).setAutoCancel(completed);

        notificationBuilder.setSmallIcon(R.drawable.logo_notification);

        if (completed) {
            notificationBuilder.setProgress(0, 0, false);
        } else {
            // The third argument makes the bar indeterminate, so when isDownload is true the
            // progress value is not drawn as a fill level.
            notificationBuilder.setProgress(100, progress, isDownload);
        }

        notificationBuilder.setOngoing(completed ? false : true);

        if (completed) {
            // open the chat list only when the last saved state is the home screen
            String currentPageActive = PreferenceManager.getInstance().getState();
            // A null saved state, or any other screen, leaves the finished notification without a
            // content intent.
            if (!StringHelper.isNull(currentPageActive)
                    && currentPageActive.contains("HomeFragmentActivity")) {
                notificationBuilder.setContentIntent(NotificationPending
                        .getPendingIntentMyChat(context));
            }
        }
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.notify(NotificationProgress, notificationBuilder.build());
    }
}
