/*
 * Singleton that reports whether the device screen is on by asking the system PowerManager on
 * every call, so the answer is never cached.
 */
package com.milenex.inphochat.utils;

import android.content.Context;
import android.os.PowerManager;

public class ScreenOnOffChecker {
    private static final ScreenOnOffChecker instance = new ScreenOnOffChecker();

    private ScreenOnOffChecker() {}

    public static ScreenOnOffChecker getInstance() {
        return instance;
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) ContextUtils.getContext().getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }
}
