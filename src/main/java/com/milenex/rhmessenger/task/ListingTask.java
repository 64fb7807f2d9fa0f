/*
 * Fetches the user list of one channel off the main thread and hands it to the listing screen:
 * either its management list or its blocked users. The id string names the channel in
 * ChannelsRepository, and the server response is turned into ChannelUserData by
 * ChannelUtils.updateChannelListingUser. Blocked-user lists are also stored in
 * ChannelBlockManagement under the channel key. A progress indicator is shown and dismissed only
 * when isShowProgress is set and the activity implements ProgressAction.
 */
package com.milenex.rhmessenger.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.model.ServerResponse;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChannelBlockManagement;
import com.milenex.rhmessenger.fragmentactivity.ChannelBlockFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ListingFragmentActivity;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListingTask {

    private static final Logger logger = LoggerFactory.getLogger(ListingTask.class);

    public static class LoadListingWorker extends AsyncTask<Void, Void, Boolean> { // SUPPRESS CHECKSTYLE

        /**
         * Error text from the server response; when non-null a global error dialog is shown, but
         * the list is still delivered.
         */
        private String errorMessage;
        private final boolean isShowProgress;
        private final WeakReference<Activity> activityRef;
        private final ListingFragmentActivity.ListingActivityType type;
        private final String id;
        /**
         * Starts empty and is filled in place; it is passed to the screen whatever the result.
         */
        private List<ChannelUserData> listUser = new ArrayList<ChannelUserData>();

        public LoadListingWorker(final Activity activity, final ListingFragmentActivity.ListingActivityType type, final String id, final boolean isShowProgress) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.type = type;
            this.id = id;
            this.isShowProgress = isShowProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if ((this.activityRef != null) && (this.activityRef.get() != null)) {
                final Activity activity = this.activityRef.get();
                if (this.isShowProgress && (activity instanceof ProgressAction)) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            Boolean b;
            try {
                // A missing type or an unknown channel ends with false before any request, leaving
                // errorMessage null so no dialog appears.
                if (this.type == null) {
                    return false;
                }
                // id must be a decimal integer; otherwise parseInt throws NumberFormatException,
                // caught below as a failure.
                final Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(Integer.parseInt(id));
                if (channel == null) {
                    return false;
                }
                ServerResponse response = null;
                switch (this.type) {
                case ChannelAdmin:
                    response = ChannelManager.getInstance().requestGetChannelManagement(channel);
                    break;
                case ChannelBlock:
                    response = ChannelManager.getInstance().requestedBlockedUser(channel);
                    break;
                // Other listing types make no request: response stays null and the task still
                // returns true with an empty list.
                default:
                    break;
                }

                if (response != null) {
                    this.errorMessage = response.getErrorMessage();
                    final List<ChannelUsers> tempList = response.getChannelUsersList();

                    ChannelUtils.updateChannelListingUser(this.listUser, tempList, type);

                    // Only blocked-user lists are cached in ChannelBlockManagement; management
                    // lists are just returned.
                    if (this.type == ListingFragmentActivity.ListingActivityType.ChannelBlock) {
                        ChannelBlockManagement.getInstance().add(channel.getChannelKey(), this.listUser);
                    }

                }
                b = true;

            } catch (Exception e) {
                logger.error("Exception ", e);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            // result is never read here: the list, possibly empty, is delivered in every case
            // where the activity is still alive.
            if ((this.activityRef != null) && (this.activityRef.get() != null)) {
                final Activity activity = this.activityRef.get();
                if (this.isShowProgress && (activity instanceof ProgressAction)) {
                    ((ProgressAction) activity).dismissProgress();
                }

                // ListingFragmentActivity gets the list with its type and the management error
                // title; ChannelBlockFragmentActivity gets only the list, with the block error
                // title. Any other activity gets nothing beyond the progress dismissal.
                if (activity instanceof ListingFragmentActivity) {
                    if (this.errorMessage != null) {
                        ResponseErrorUtils.showGlobalError(activity, activity.getString(R.string.alert_dialog_get_channel_user_admin_failure_title), this.errorMessage);
                    }
                    ((ListingFragmentActivity) activity).setListViewItem(this.listUser, this.type);
                } else if (activity instanceof ChannelBlockFragmentActivity) {
                    if (this.errorMessage != null) {
                        ResponseErrorUtils.showGlobalError(activity, activity.getString(R.string.alert_dialog_get_channel_user_block_failure_title), this.errorMessage);
                    }
                    ((ChannelBlockFragmentActivity) activity).setListViewItem(this.listUser);
                }

            }
        }
    }
}
