package com.milenex.inphochat.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the app as a whole comes to the foreground and goes to the background, by
 * counting its started screens. The next screen starts before the one it covers stops, so moving
 * between the app's own screens never drops the count to zero; a screen that stops only to be
 * recreated (a rotation) does not count as leaving.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static final Logger logger = LoggerFactory.getLogger(Foreground.class);

    private static Foreground instance;

    private final List<Listener> listeners = new ArrayList<Listener>();
    private int startedScreens;
    private boolean foreground;

    /**
     * Registers the tracker with the application once; later calls return the same tracker.
     */
    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedScreens++;
        if (!foreground) {
            foreground = true;
            tellListeners();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedScreens--;
        if (startedScreens == 0 && !activity.isChangingConfigurations()) {
            foreground = false;
            tellListeners();
        }
    }

    /** A listener that throws is logged; the others are still told. */
    private void tellListeners() {
        for (Listener listener : listeners) {
            try {
                if (foreground) {
                    listener.onBecameForeground();
                } else {
                    listener.onBecameBackground();
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Foreground listener threw", e);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
