package com.milenex.rhmessenger.channels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.milenex.inphochat.services.NotificationService;
import com.milenex.testsupport.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Reads what the channel notifications offer the user. */
final class Ui {
    private Ui() {
    }

    /** The intent of the labelled button of the notification whose action carries extra = value, as pressing it starts it. */
    static Intent notificationAction(String label, String extra, String value) {
        Intent action = null;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            action = notificationAction(label);
            if (action != null && value.equals(action.getStringExtra(extra))) {
                return action;
            }
        }
        throw new AssertionError("no " + label + " for " + extra + " " + value + ": " + (action == null ? null : action.getExtras()));
    }

    /**
     * Runs the NotificationService that PushNotification started (as the system would) and returns the action of the
     * posted notification labelled label, as the intent its button starts.
     */
    private static Intent notificationAction(String label) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            if (NotificationService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(NotificationService.class, i).create().startCommand(0, 1);
            }
        }
        AppTestSupport.idleUntil(() -> false, 300);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                if (label.contentEquals(action.title)) {
                    return shadowOf(action.actionIntent).getSavedIntent();
                }
            }
        }
        return null;
    }
}
