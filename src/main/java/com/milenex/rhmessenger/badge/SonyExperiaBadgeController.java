/*
 * Sets or clears a Sony launcher badge by broadcasting one UPDATE_BADGE intent that names
 * BadgeController.mainClazz, the package and the count as text. With no main class set, neither
 * call sends anything.
 */
package com.milenex.rhmessenger.badge;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Custom Shortcut Badge for Sony Xperia Devices
 *
 */
public class SonyExperiaBadgeController {

    public static void addBadge(Context context, int notification) {
        Intent intent = getBadgeIntent(context, true, notification);
        if (intent != null) {
            context.sendBroadcast(intent);
        }
    }

    public static void clearAllBadge(Context context) {
        Intent intent = getBadgeIntent(context, false, 0);
        if (intent != null) {
            context.sendBroadcast(intent);
        }
    }

    private static Intent getBadgeIntent(Context context, boolean show, int notification) {
        Intent intent = null;
        if (BadgeController.mainClazz == null) {
            Log.d("Badge", "You haven't declare main activity to BadgeController");
        }
        else {
            intent = new Intent();
            intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", BadgeController.mainClazz.getName());
            // The badge shows only when show is true and the count is positive; clearAllBadge
            // passes false and 0, and a count of 0 or less hides it even when adding.
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", (notification <= 0) ? false : show);
            // The count is sent as a string, so 5 becomes "5".
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", "" + notification);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        }
        return intent;
    }

}
