/*
 * Sends an approve-or-reject response for the flagged item named by the flagId extra, then returns
 * the user to the channels list. process reads flagId and isMessage into fields and, when both are
 * known, starts ChannelTask1.RequestResponseToFlagThreadWorker with a status taken from
 * isApproval. onFlagChannelApprovalFinish, from IRHMFlagChannelApproval, then opens
 * HomeFragmentActivity with the channels sidebar.
 */
package com.milenex.rhmessenger.activity.redirect;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.channel.jsonobject.Approval;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.listener.IRHMFlagChannelApproval;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.IntentUtils;

public abstract class RedirectFlagApprovalActionActivity extends RedirectProgressActivity implements IRHMFlagChannelApproval {

    private static final Logger logger = LoggerFactory.getLogger(RedirectFlagApprovalActionActivity.class);

    private String flagId = null;

    /**
     * Boxed so that null can mean the isMessage extra was never supplied, where a primitive would
     * read as false.
     */
    private Boolean isMessage = null;

    @Override
    public void process(Bundle extras, String redirectMessage) {
        if (extras != null) {
            if (extras.containsKey("flagId")) {
                flagId = extras.getString("flagId");
            }
            if (extras.containsKey("isMessage")) {
                isMessage = extras.getBoolean("isMessage");
            }

            // Both fields persist between calls, so a later call missing a key reuses the earlier
            // value; without both, no request is sent.
            if (flagId != null && isMessage != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // isApproval true maps to Approval.Status.APPROVED and false to REJECTED,
                        // so RedirectFlagApproveActivity approves and RedirectFlagRejectActivity
                        // rejects.
                        ChannelTask1.RequestResponseToFlagThreadWorker requestResponseToFlagThreadWorker =
                                new ChannelTask1.RequestResponseToFlagThreadWorker(flagId, RedirectFlagApprovalActionActivity.this, (isApproval()) ? Approval.Status.APPROVED : Approval.Status.REJECTED,
                                        isMessage);
                        AsynctaskUtils.executeAsyncTaskParallel(requestResponseToFlagThreadWorker, new Void[0]);
                    }
                });
            }

        }
    }

    /**
     * messageSuccess is ignored: success and failure both redirect to the channels sidebar, and
     * any exception from the redirect is logged, not thrown.
     */
    @Override
    public void onFlagChannelApprovalFinish(boolean messageSuccess) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("sidebarDirection", getString(R.string.sidebar_channels));
                    IntentUtils.redirect(RedirectFlagApprovalActionActivity.this, HomeFragmentActivity.class, bundle);
                } catch (Exception ex) {
                    logger.error("Exception ", ex);
                }
            }
        });
    }

    public abstract boolean isApproval();
}
