/*
 * Keeps a Samsung badge record through the Badge class. Adding updates the count of an existing
 * record; when none is found, it deletes all records and saves a new one for this package and
 * BadgeController.mainClazz. Every step first checks Badge.isBadgingSupported, so unsupported
 * devices do nothing.
 */
package com.milenex.rhmessenger.badge;

import android.content.Context;
import android.util.Log;

import com.milenex.rhmessenger.badge.samsung.Badge;

/***
 * Badge support for Samsung devices
 */
public class SamsungBadgeController {

    //********************************************** Add Badge Section *********************************************************************

    public static void addBadge(Context context, int notification) {
        Badge b = getBadge(context);
        // Null means either no stored record or no badging support; both cases go to
        // createNewBadge, which checks support again.
        if (b == null) {
            createNewBadge(context, notification);
        } else {
            b.mBadgeCount = notification;
            b.update(context);
        }
    }

    private static void createNewBadge(Context context, int notification) {

        //clear all other
        clearAllBadge(context);

        if (Badge.isBadgingSupported(context)) {
            // Without a main class the record can't name an activity, so nothing is saved, though
            // the existing records were already deleted above.
            if (BadgeController.mainClazz != null) {
                Badge b = new Badge();
                b.mPackage = context.getPackageName();
                b.mClass  = BadgeController.mainClazz.getName();
                b.mBadgeCount = notification;
                b.save(context);
            } else {
                Log.d("Badge", "You haven't declare main activity to BadgeController");
            }
        }
    }

    private static Badge getBadge(Context context) {
        Badge badge = null;
        if (Badge.isBadgingSupported(context)) {
            badge = Badge.getBadge(context);
        }
        return badge;
    }

    //********************************************** Clear Badge Section *********************************************************************

    public static void clearAllBadge(Context context) {

        // Delete all records regardless of package name and class name
        if(Badge.isBadgingSupported(context)) {
            // deleteAllBadges reports success as a boolean, and the result is only logged.
            if (Badge.deleteAllBadges(context)) {
                Log.d("Badge", "Successfully deleted all badge records");
            } else {
                Log.d("Badge", "Failed to delete badge records");
            }
        }
    }

}
