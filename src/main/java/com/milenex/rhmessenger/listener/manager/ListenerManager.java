/*
 * Handles app-wide callbacks on behalf of the current RHMFragmentActivity, held weakly: a
 * device-changed kick, the add-friend finish signal, and promotion or ads progress.
 * setCurrentActivity stores the activity and calls applyRootListener, which registers this
 * singleton on RHMAuthenticationService, FindFriends and PromotionRequest. detach clears the
 * activity so that later callbacks do nothing. Work that touches the UI or starts tasks is posted
 * to the activity's UI thread, so each handler needs a live activity to act.
 */
package com.milenex.rhmessenger.listener.manager;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.listener.AddFriendListener;
import com.milenex.inphochat.listener.DeviceChangedListener;
import com.milenex.inphochat.listener.PromotionListener;
import com.milenex.inphochat.serverservices.AdsRequest;
import com.milenex.inphochat.serverservices.FindFriends;
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.data.Promotion;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.fragmentactivity.RHMFragmentActivity;
import com.milenex.rhmessenger.task.PromotionTask;

import java.lang.ref.WeakReference;

public class ListenerManager implements DeviceChangedListener, AddFriendListener, PromotionListener {

	private final static ListenerManager instance = new ListenerManager();
    private final static Logger logger = LoggerFactory.getLogger(ListenerManager.class);
    /**
     * Private and weak, so the static singleton never keeps a finished activity alive; it is null
     * before setCurrentActivity and after detach.
     */
    private WeakReference<RHMFragmentActivity> activityRef;

    private ListenerManager() {
    }

    public static ListenerManager getInstance() {
        return instance;
    }

    public void setCurrentActivity(RHMFragmentActivity activity) {
        this.activityRef = new WeakReference<RHMFragmentActivity>(activity);
        // Registering again on every activity change takes back the FindFriends listener slot,
        // which FindFriendListenerManager also writes to.
        applyRootListener();
    }

    public void applyRootListener() {
        RHMAuthenticationService.getInstance().setDeviceChangedListener(this);
        FindFriends.getInstance().setAddFriendListener(this);
        PromotionRequest.getInstance().setPromotionListener(this);
    }

    public void detach() {
        activityRef = null;
    }

    public RHMFragmentActivity getCurrentActiveActivity() {
        if (activityRef != null && activityRef.get() != null)
            return activityRef.get();
        return null;
    }

    @Override
    public void onUserExistNotification(String description) {
        RHMFragmentActivity temp = getCurrentActiveActivity();
        // The same activity is passed for all three arguments of showErrorKick.
        if (temp != null)
            temp.showErrorKick(description, temp, temp);
    }

    /**
     * Add-friend responses are ignored here; only the finish signal causes work.
     */
    @Override
    public void onAddFriendResponse(Bundle params) {

    }

    @Override
    public void onFinishNotification(Boolean isFailToRetrieveData) {
        final RHMFragmentActivity temp = getCurrentActiveActivity();
        // The contact reload runs only when retrieval did not fail and an activity is still
        // present; because the Boolean is unboxed, it must not be null.
        if (!isFailToRetrieveData) {
            if (temp != null) {
                temp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load task is started from the UI thread through
                        // AsynctaskUtils.executeAsyncTaskParallel.
                        RHMContact.LoadDataUser task = new RHMContact.LoadDataUser();
                        AsynctaskUtils.executeAsyncTaskParallel(task);
                    }
                });
            }
        }
    }

    @Override
    public void onPromotionResponse(final Bundle bundle) {
        final RHMFragmentActivity temp = getCurrentActiveActivity();
        // Without an activity there is no UI thread to post to, so the response is dropped; a null
        // bundle is dropped as well.
        if (temp == null || bundle == null)
            return;
        temp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The whole handler sits inside a catch-all, so a missing key, such as a null type
                // that makes equalsIgnoreCase throw, is logged instead of escaping on the UI
                // thread.
                try {
                    String type = bundle.getString("type");
                    int progress = bundle.getInt("progress");
                    String promo;
                    // For any type, a promo value without an '=' updates the Promotion stack with
                    // the current progress.
                    if (bundle.containsKey("promo")) {
                        promo = bundle.getString("promo");
                        if (!promo.contains("="))
                            Promotion.getInstance().updateStack(promo, progress);
                    }
                    if (type.equalsIgnoreCase("promotion")) {
                        // For type "promotion", the load worker starts only at
                        // PromotionRequest.REQUEST_FINISH and only when a non-null promo is
                        // present; its tab string comes from Promotion.getTabString(type).
                        if (progress == PromotionRequest.REQUEST_FINISH) {
                            if (bundle.containsKey("promo")) {
                                promo = bundle.getString("promo");
                                if (promo != null) {
                                    PromotionTask.PromotionLoadDataWorker task = new PromotionTask.PromotionLoadDataWorker(null, null, Promotion.getInstance().getTabString(type), type);
                                    AsynctaskUtils.executeAsyncTaskParallel(task);
                                }
                            }
                        }
                    } else {
                        // For example, type "ads" with progress equal to AdsRequest.REQUEST_FINISH
                        // starts PromotionAdsWorker, while any other type or progress stops after
                        // the stack update above.
                        if (type.equalsIgnoreCase("ads")) {
                            if (progress == AdsRequest.REQUEST_FINISH) {
                                PromotionTask.PromotionAdsWorker task = new PromotionTask.PromotionAdsWorker(null);
                                AsynctaskUtils.executeAsyncTaskParallel(task);
                            }
                        }
                    }
                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
                }
            }
        });
    }
}
