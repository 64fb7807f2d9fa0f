/*
 * Static shortcuts that reach the application context through the MainApplication singleton, for
 * resource lookups, the stored current fragment name and stopping the walking icon service.
 */
package com.milenex.inphochat.utils;

import android.content.Context;
import android.content.Intent;

import com.milenex.inphochat.activity.MainApplication;
import com.milenex.inphochat.services.WalkingIconService;

public class ContextUtils {
    public static Context getContext() {
        return MainApplication.getInstance().getApplicationContext();
    }

    public static String getString(int res) {
        return getContext().getString(res);
    }

    public static void setCurrentFragment(String currentFragment) {
        MainApplication.getInstance().setCurrentFragment(currentFragment);
    }
    public static String getCurrentFragment() {
        return MainApplication.getInstance().getCurrentFragment();
    }

    /**
     * getDimension already returns pixels for the device density; the cast drops the fraction.
     */
    public static int getDPDimen(int res) {
        return (int) getContext().getResources().getDimension(res);
    }

    /**
     * Divides pixels by density to give dp again, e.g. a 16dp dimension on a density 2.0 screen is
     * 32px, and 32 / 2.0 gives 16.
     */
    public static int getDimenValue(int res) {
        return (int) (ContextUtils.getContext().getResources().getDimension(res) / ContextUtils.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * the stop walking service
     */
    public static void stopWalkingIconService() {
        Context context = ContextUtils.getContext();

        if (context != null) {
            context.stopService(new Intent(context, WalkingIconService.class));
        }
    }
}
