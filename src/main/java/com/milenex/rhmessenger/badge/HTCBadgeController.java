/*
 * Sets an app icon badge count by broadcasting HTC launcher intents. One intent is keyed by
 * package name. When BadgeController.mainClazz is set, a second intent is keyed by the flattened
 * component of that class. Clearing sends a count of zero through the same path.
 */
package com.milenex.rhmessenger.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Custom Badge for any HTC device.
 */
public class HTCBadgeController {

    public static void addBadge(Context context, int notification) {
        Intent update = getBadgeUpdate(context, notification);
        // getBadgeUpdate never returns null, so this broadcast is always sent.
        if (update != null) {
            context.sendBroadcast(update);
        }

        Intent set = getBadgeSet(context, notification);
        if (set != null) {
            context.sendBroadcast(set);
        }
    }

    private static Intent getBadgeUpdate(Context context, int notification) {
        Intent update = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        update.putExtra("packagename", context.getPackageName());
        update.putExtra("count", notification);
        return update;
    }

    private static Intent getBadgeSet(Context context, int notification) {
        Intent set = null;
        // Without a main class no component can be named, so this intent is skipped and only the
        // package-level update goes out.
        if (BadgeController.mainClazz == null) {
            Log.d("Badge", "You haven't declare main activity to BadgeController");
        }
        else {
            set = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            set.putExtra("com.htc.launcher.extra.COMPONENT", new ComponentName(context.getPackageName(),
                    BadgeController.mainClazz.getName()).flattenToShortString());
            set.putExtra("com.htc.launcher.extra.COUNT", notification);
        }
        return set;
    }

    public static void clearAllBadge(Context context) {
        // A count of zero is the clear signal for both intents.
        addBadge(context, 0);
    }
}
