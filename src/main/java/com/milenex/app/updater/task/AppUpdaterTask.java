/*
 * Runs the version check off the UI thread and shows the update dialog back on it. The background
 * step keeps a reply only if its status code is 10, it has a message, and its version is not the
 * one the user silenced. Otherwise null reaches onPostExecute, which then just calls the
 * listener's finish. The Activity is held weakly so a pending task does not keep it alive.
 */
package com.milenex.app.updater.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.milenex.app.updater.json.manager.JSONRequestManager;
import com.milenex.app.updater.json.model.JSONResponse;
import com.milenex.app.updater.preferences.PreferenceManager;
import com.milenex.app.updater.toast.VersionToast;
import com.milenex.app.updater.utils.StringHelpers;
import com.milenex.app.updater.version.IVersionMessage;
import com.milenex.app.updater.version.VersionManager;

import java.lang.ref.WeakReference;

public class AppUpdaterTask extends AsyncTask<Void, Void, JSONResponse> {

    /**
     * Weak so the Activity can be collected while the request is in flight; it is checked again
     * once the request returns.
     */
    private WeakReference<Activity> activityRef;
    private final IVersionMessage iVersionMessage;

    public AppUpdaterTask(IVersionMessage pListener, Activity pActivity) {
        iVersionMessage = pListener;
        activityRef = new WeakReference<Activity>(pActivity);
    }

    @Override
    protected JSONResponse doInBackground(Void... parm) {
        JSONResponse response = null;
        try {
            response = JSONRequestManager.getInstance().checkVersionUpdate();
            // Status code 10 is the only reply that can lead to a dialog; any other code, or a
            // missing message, drops the reply.
            if (response != null && response.getStatusCode() == 10 && response.getStatusMessage() != null) {
                String disabledUpdatedVersion = PreferenceManager.getInstance().getUpdateCheckVersion();
                // Compared case-insensitively, so a stored "2.1" silences a reply for "2.1" but
                // not for "2.2". A blank value on either side never matches.
                if (!(StringHelpers.isNull(disabledUpdatedVersion)) && (!StringHelpers.isNull(response.getAppVersion())) && disabledUpdatedVersion.equalsIgnoreCase(response.getAppVersion())) {
                    Log.d("Version", "This Version has been disabled from notification : " + response.getAppVersion());
                    response = null;
                } else {
                    // The check time is stored only for a reply that will be shown, so silenced or
                    // rejected checks do not start the throttle window.
                    VersionManager.getInstance().updateTime();
                }
            } else {
                response = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(final JSONResponse result) {
        super.onPostExecute(result);
        if (result != null && activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            // A finishing Activity cannot host a dialog, so the caller is released instead.
            if (activity == null || activity.isFinishing()) {
                if (iVersionMessage != null) {
                    iVersionMessage.finish();
                }
            } else {
                // The shared shown flag stops a second dialog from stacking when checks overlap;
                // VersionToast clears it on dismiss or cancel.
                if (!VersionManager.getInstance().isShown()) {
                    VersionToast toast = new VersionToast(activity, result.getStatusMessage().getTitle(), result.getStatusMessage().getBody(), result.getAppVersion(), result.getAppUrl(), iVersionMessage);
                    toast.show();
                    VersionManager.getInstance().setShown(true);
                }
            }
        } else {
            if (iVersionMessage != null) {
                iVersionMessage.finish();
            }
        }
    }

}
