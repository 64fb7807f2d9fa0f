/*
 * Queues badge add and clear requests as tasks on one shared single-thread executor, so they run
 * off the caller's thread one at a time in submission order.
 */
package com.milenex.rhmessenger.badge;

import android.content.Context;

import com.milenex.rhmessenger.badge.task.BadgeAddTask;
import com.milenex.rhmessenger.badge.task.BadgeClearTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BadgeController {

    private final static ExecutorService badgeExecutor = Executors.newFixedThreadPool(1);

    /**
     * Must be set before badges are added, because the HTC, Samsung and Sony controllers skip
     * their component-based steps while it is null.
     */
    public static Class<?> mainClazz;

    public static void addBadge(Context context, int notification) {
        badgeExecutor.submit(new BadgeAddTask(context, notification));
    }

    public static void clearBadge(Context context) {
        badgeExecutor.submit(new BadgeClearTask(context));
    }

}
