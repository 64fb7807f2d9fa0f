/*
 * Applies an incoming chat or channel message to stored data on a background thread and pushes the
 * update to the screen showing it. populateIncomingMessage starts an IncomingMessageWorker only
 * when the model has both a type and a message, and the worker holds the fragment and activity
 * weakly. Each successful doInBackground run updates exactly one of channel data or chat thread
 * data and publishes progress only when the visible fragment matches the message type.
 * onProgressUpdate then calls that fragment's update method on the main thread, reading results
 * the background step left in the worker's fields.
 */
package com.milenex.rhmessenger.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.fragment.TabChannelListFragment;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragments.ChatThreadFragment;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.model.ChatThreadData;

import java.lang.ref.WeakReference;

public class IncomingMessageUtils {

    /**
     * Weak reference to the most recently started worker, replaced on every accepted call.
     */
    private static WeakReference<IncomingMessageWorker> incomingMessageRef ;
    private static final Logger logger = LoggerFactory.getLogger(IncomingMessageUtils.class);

    /**
     * Messages lacking a type or a message are dropped without starting a worker.
     */
    public static void populateIncomingMessage(MessageGlobalModel model, Fragment fragment, Activity activity,ChannelListType.ListType listType,boolean isUpdateSubscription) {
        if (model.getTypeMessage() != null &&
                model.getMessage() != null){
            IncomingMessageWorker task = new IncomingMessageWorker(model,fragment,activity,listType,isUpdateSubscription);
            incomingMessageRef = new WeakReference<IncomingMessageWorker>(task);
            AsynctaskUtils.executeAsyncTaskParallel(task);
        }
    }

    /**
     * The Boolean result is true when an update was published to a matching fragment or when the
     * activity is a ChattingFragmentActivity, and false otherwise.
     */
    private static class IncomingMessageWorker extends AsyncTask<Void,Object,Boolean> {

        /**
         * Written by the background step and read in onProgressUpdate, which for a
         * ChatThreadFragment uses this field rather than the published values.
         */
        private ChatThreadData chatThreadData = null;
        private ChannelData channelData = null;
        private final MessageGlobalModel model;
        private final WeakReference<Fragment> fragmentRef;
        private final WeakReference<Activity> activityRef;
        private final ChannelListType.ListType listType;
        private final boolean isUpdateSubscription;

        /**
         * A null fragment or activity is stored as a null reference, which later code treats like
         * one that has been collected.
         */
        public IncomingMessageWorker(MessageGlobalModel model, Fragment fragment, Activity activity,ChannelListType.ListType listType,boolean isUpdateSubscription) {
            this.model = model;
            if (fragment != null) {
                this.fragmentRef = new WeakReference<Fragment>(fragment);
            }
            else {
                this.fragmentRef = null;
            }
            if (activity != null){
                this.activityRef = new WeakReference<Activity>(activity);

            }
            else {
                this.activityRef = null;
            }
            this.listType = listType;
            this.isUpdateSubscription = isUpdateSubscription;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            if (values != null &&
                    values.length != 0) {
                Fragment fragment = null;
                Activity activity = null;
                // The weak references are read again because the screen may have gone since
                // publishProgress was called.
                if (fragmentRef != null){
                    fragment = fragmentRef.get();
                }
                if (activityRef != null){
                    activity = activityRef.get();
                }

                if (activity != null && activity instanceof ChattingFragmentActivity){
                    return;
                }

                if (fragment == null) {
                    return;
                }

                // Only a ChatThreadFragment or a TabChannelListFragment receives updates; any
                // other fragment type is ignored.
                if (fragment instanceof ChatThreadFragment) {
                    ((ChatThreadFragment) fragment).updateChatThreadData(chatThreadData);
                } else if (fragment instanceof TabChannelListFragment) {
                    for (Object object : values) {
                        if (object != null && object instanceof ChannelData) {
                            ChannelData channelData = (ChannelData) object;
                            // Channels flagged as update are skipped rather than passed to the
                            // list fragment.
                            if (!channelData.isUpdate()) {
                                ((TabChannelListFragment) fragment).updateChannel(channelData, listType);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Updates channel data from the message's channel and publishes it only when isCurrentView
         * is true.
         */
        private void updateChannelThread(boolean isCurrentView){
            channelData = ChannelUtils.updateChannelIncomingMessage(isUpdateSubscription,
                    model.getChannel(),listType);
            if (isCurrentView){
                publishProgress(channelData);
            }
        }

        /**
         * Updates chat thread data from the message and publishes it only when isCurrentView is
         * true.
         */
        private void updateChatThread(boolean isCurrentView){
            chatThreadData = ChatThreadUtils.updateChatThreadIncomingMessage(model,true);
            if (isCurrentView){
                publishProgress(chatThreadData);
            }
        }

        @Override
        protected Boolean doInBackground(Void ... params) {
            try {
                Fragment fragment = null;
                Activity activity = null;
                if (fragmentRef != null) {
                    fragment = fragmentRef.get();
                }
                if (activityRef != null) {
                    activity = activityRef.get();
                }
                boolean valid = false;
                // With no fragment, or inside a ChattingFragmentActivity, the data is updated
                // without publishing anything to the screen.
                if (fragment == null || activity instanceof ChattingFragmentActivity) {
                    if (model.getTypeMessage().equals(MessageGlobalModel.TypeMessage.channel)) {
                        updateChannelThread(false);
                    } else {
                        updateChatThread(false);
                    }
                }

                // Returning here stops the fragment branch below from applying the same message a
                // second time.
                if (activity != null && activity instanceof ChattingFragmentActivity){
                    return true;
                }

                // A visible fragment that matches the message type gets the update published, e.g.
                // TabChannelListFragment with a channel message publishes and returns true, while
                // the same fragment with a chat message only updates data and returns false.
                if (fragment != null) {
                    if (fragment instanceof ChatThreadFragment) {
                        if (!model.getTypeMessage().equals(MessageGlobalModel.TypeMessage.channel)) {
                            updateChatThread(true);
                            valid = true;
                        } else {
                            updateChannelThread(false);
                        }
                    } else if (fragment instanceof TabChannelListFragment) {
                        if (model.getTypeMessage().equals(MessageGlobalModel.TypeMessage.channel)) {
                            updateChannelThread(true);
                            valid = true;
                        } else {
                            updateChatThread(false);
                        }
                    } else if (model.getTypeMessage().equals(MessageGlobalModel.TypeMessage.channel)) {
                        updateChannelThread(false);
                    } else {
                        updateChatThread(false);
                    }
                }
                return valid;
            }
            catch (Exception e){
                // Any exception is logged and the worker reports false.
                logger.error("Exception ", e);
            }
            return false;
        }
    };
}
