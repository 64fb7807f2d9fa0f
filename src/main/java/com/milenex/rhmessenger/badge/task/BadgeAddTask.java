/*
 * Runs on its own thread and sets an unread badge count through three vendor-specific launcher
 * badge controllers, one after another. Each controller call has its own try block that discards
 * any exception, so a failure in one controller neither skips the remaining calls nor ends the
 * thread with an error.
 */
package com.milenex.rhmessenger.badge.task;

import android.content.Context;

import com.milenex.rhmessenger.badge.HTCBadgeController;
import com.milenex.rhmessenger.badge.SamsungBadgeController;
import com.milenex.rhmessenger.badge.SonyExperiaBadgeController;

public class BadgeAddTask extends Thread {
    private final Context context;
    /**
     * Handed unchanged to every controller; it is fixed at construction, so each new count needs a
     * new task.
     */
    private final int notification;
    public BadgeAddTask(Context context,int notification){
        this.context=context;
        this.notification=notification;
    }
    @Override
    public void run() {
        super.run();
        addSamsungBadge();
        addSonyExperiaBadge();
        addHTCBadge();

    }

    private void addSamsungBadge() {
        try {
            SamsungBadgeController.addBadge(context,notification);
        }catch (Exception e){}
    }

    private void addSonyExperiaBadge() {
        try {
            SonyExperiaBadgeController.addBadge(context,notification);
        }catch (Exception e){}
    }

    private void addHTCBadge() {
        try {
            HTCBadgeController.addBadge(context,notification);
        }catch (Exception e){}
    }
}
