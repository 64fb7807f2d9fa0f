package com.milenex.rhmessenger.channels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milenex.inphochat.services.NotificationService;
import com.milenex.testsupport.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Reads what the screens show the user. */
final class Ui {
    private Ui() {
    }

    /** The texts of the dialog shown last (the app's error and information dialogs), or "" when none. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    /**
     * Runs the NotificationService that PushNotification started (as the system would) and returns the action of the
     * posted notification labelled label, as the intent its button starts.
     */
    static Intent notificationAction(String label) {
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

    /** Presses the button of the dialog shown last whose text is label. */
    static void clickInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), label);
        if (button == null) {
            throw new AssertionError("no " + label + " in " + dialogText());
        }
        button.performClick();
    }

    /** Presses the clickable view of a screen whose text is label. */
    static void click(android.app.Activity screen, String label) {
        View button = find(screen.getWindow().getDecorView(), label);
        if (button == null) {
            throw new AssertionError("no " + label + " on " + screen);
        }
        button.performClick();
    }

    /** Waits for the app to ask the system to start a service of this class and runs it, as the device would. */
    static void runService(Class<? extends android.app.Service> type) {
        Intent[] started = new Intent[1];
        if (!AppTestSupport.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        }, 15000)) {
            throw new AssertionError("service not started: " + type.getSimpleName());
        }
        Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
