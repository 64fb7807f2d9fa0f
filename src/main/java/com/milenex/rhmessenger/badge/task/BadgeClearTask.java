/*
 * Runs on its own thread and asks each of three vendor-specific badge controllers to clear all
 * badges, in a fixed order. Every call has its own try block that swallows any exception, so one
 * controller failing never skips the others or ends the thread with an error.
 */
package com.milenex.rhmessenger.badge.task;

import android.content.Context;

import com.milenex.rhmessenger.badge.HTCBadgeController;
import com.milenex.rhmessenger.badge.SamsungBadgeController;
import com.milenex.rhmessenger.badge.SonyExperiaBadgeController;

public class BadgeClearTask extends Thread {

    private final Context context;

    public BadgeClearTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        clearSamsungBadge();
        clearSonyExperiaBadge();
        clearHTCBadge();
    }

    private void clearSamsungBadge() {
        try {
            SamsungBadgeController.clearAllBadge(context);
        } catch (Exception e) {
        }
    }

    private void clearSonyExperiaBadge() {
        try {
            SonyExperiaBadgeController.clearAllBadge(context);
        } catch (Exception e) {
        }
    }

    private void clearHTCBadge() {
        try {
            HTCBadgeController.clearAllBadge(context);
        } catch (Exception e) {
        }
    }
}
