/*
 * Gives redirect activities one blocking progress dialog through the ProgressAction methods.
 * showProgress replaces any earlier dialog with a non-cancelable TimerProgressDialog showing the
 * processing message, and dismissProgress hides it.
 */
package com.milenex.rhmessenger.activity.redirect;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.widget.TimerProgressDialog;

public abstract class RedirectProgressActivity extends RedirectActivity implements ProgressAction {

    private static final Logger logger = LoggerFactory.getLogger(RedirectProgressActivity.class);

    /**
     * Still refers to the last dialog after it is dismissed, because neither method sets it back
     * to null.
     */
    protected ProgressDialog dialogProgress;

    @Override
    public void showProgress(final Activity activity) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The older dialog is dismissed before the field is reassigned, so it is not left
                // showing with no reference to it.
                if (dialogProgress != null) {
                    dismissProgress();
                }

                // No dialog is created for a null or finishing activity, because showing a window
                // for a finishing activity can fail.
                if (activity != null && !activity.isFinishing()) {
                    dialogProgress = new TimerProgressDialog(activity);
                    dialogProgress.setMessage(getString(R.string.alert_dialog_processing));
                    dialogProgress.setCancelable(false);
                    dialogProgress.show();
                }

            }
        });

    }

    @Override
    public void dismissProgress() {
        // Runs on the caller's thread; the isShowing check skips a dialog that is already hidden,
        // and any exception from dismiss is logged instead of thrown.
        try {
            if (dialogProgress != null) {
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }

        } catch (Exception ex) {
            LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the getActivity()", ex);
        }
    }

}
