/*
 * Turns a redirect carrying a channel ID, user JID and username into an approve-or-reject
 * subscription request for that one user, then sends the app back to the channels list. process
 * gathers the three extras into fields and, once all are set, starts
 * ChannelTask1.RequestApprovalWorker with this activity as its first argument.
 * onChannelApprovalFinish, from IRHMChannelApproval, then opens HomeFragmentActivity, and
 * subclasses choose the decision through isApproval.
 */
package com.milenex.rhmessenger.activity.redirect;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.channel.jsonobject.Subscribers;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.listener.IRHMChannelApproval;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class RedirectApprovalActionActivity extends RedirectProgressActivity implements IRHMChannelApproval {

    private static final Logger logger = LoggerFactory.getLogger(RedirectApprovalActionActivity.class);

    /**
     * The three extras live in fields, so a key missing from a later process call keeps the
     * earlier value.
     */
    private String userJID = null;

    private String username = null;

    private String channelID = null;

    @Override
    public void process(Bundle extras, String redirectMessage) {
        if (extras != null) {
            if (extras.containsKey("channelID")) {
                channelID = extras.getString("channelID");
            }
            if (extras.containsKey("userJID")) {
                userJID = extras.getString("userJID");
            }
            if (extras.containsKey("username")) {
                username = extras.getString("username");
            }

            // The request is sent only when all three values are known; otherwise process does
            // nothing.
            if (userJID != null && username != null && channelID != null) {
                final List<Subscribers> list = new ArrayList<Subscribers>();
                final Subscribers subscribers = new Subscribers(userJID, isApproval(), username);
                list.add(subscribers);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // channelID must be a decimal integer string, since Integer.parseInt
                        // throws NumberFormatException otherwise; isApproval goes both into the
                        // Subscribers entry and to the worker itself.
                        ChannelTask1.RequestApprovalWorker requestApprovalTask = new ChannelTask1.RequestApprovalWorker(RedirectApprovalActionActivity.this, null,
                                Integer.parseInt(channelID), list, isApproval());
                        AsynctaskUtils.executeAsyncTaskParallel(requestApprovalTask, new Void[0]);
                    }
                });

            }
        }
    }

    /**
     * The flag, member names and channel name are ignored, so every finish opens the channels
     * sidebar, and any exception from the redirect is logged, not thrown.
     */
    @Override
    public void onChannelApprovalFinish(boolean approval, String newMemberNames, String channelName) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("sidebarDirection", getString(R.string.sidebar_channels));
                    IntentUtils.redirect(RedirectApprovalActionActivity.this, HomeFragmentActivity.class, bundle);
                } catch (Exception ex) {
                    logger.error("Exception ", ex);
                }
            }
        });
    }

    public abstract boolean isApproval();
}
