/*
 * Turns chat events into MessageGlobalModel entries, each tagged with a NotificationIncomingType,
 * and hands them to NotificationService. Every public entry point ends in showNotification, which
 * appends the model to the shared NotificationCache and then sends a start request for the
 * service, so the cache is how entries reach the service. Group presence and failed sends need
 * repository lookups, and each of those events runs its lookups on a newly started thread, so the
 * call returns at once. The other entry points run on the caller's thread. A single-thread
 * scheduled executor backs a self-rescheduling check that starts the service once it is no longer
 * running.
 */
package com.milenex.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.NotificationCache;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.services.NotificationService;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;

import java.text.MessageFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushNotification {

    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();

    private static final int INTERVAL = 3;

    private static long lastNotification = 0;

    /**
     * When run, this starts the service if it is not found running. Otherwise it schedules its own
     * Runnable, not the wrapping Thread, on worker to check again after INTERVAL seconds, and it
     * repeats until the service is no longer listed.
     */
    private static Thread NotificationServiceExecutor = new Thread(new Runnable() {
        @Override
        public void run() {
            if (!isNotificationServiceRunning()) {
                startNotificationService();
            } else {
                worker.schedule(this,INTERVAL, TimeUnit.SECONDS);
            }
        }
    });


    public static void clearNotification() {
        NotificationCustomManager.cancelNotification();
    }

    /**
     * Message for group
     */
    public static void onGroupMessagePresence(final String groupJID, final String senderName, final String status) {

        //check the group is exist in the repository
        Thread notification = new Thread(new Runnable() {
            // Runs off the caller's thread, so the group lookup and the notification happen after
            // the method has returned. An unknown groupJID produces no notification. status must
            // be non-null, because contains is called on it.
            public void run() {
            Group group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
            if (group != null) {
                MessageGlobalModel messageGlobal = new MessageGlobalModel();
                messageGlobal.setGroup(group);
                messageGlobal.setType(MessageGlobalModel.NotificationIncomingType.Group);
                messageGlobal.setSilent(group.isSilent());
                String content=status;
                //check the message presence contains body,and get the message
                if(content.contains("<body>") && content.contains("</body>")){
                    content = CustomMessageConverter.getInstance().getBody(content);
                }
                if (senderName != null) {
                    // MessageFormat joins the three parts with nothing between them. If the sends
                    // text were " sends: ", sender "A" and content "hi" would give "A sends: hi",
                    // so any spacing has to come from the string resource.
                    messageGlobal.setLastMessage(MessageFormat.format("{0}{1}{2}", senderName,
                            ContextUtils.getContext().getResources()
                                    .getString(R.string.sends), content));
                } else {
                    messageGlobal.setLastMessage(content);
                }

                showNotification(messageGlobal);
            }
            }
        });
        notification.start();
    }

    /**
     * Message for failed sending
     */
    public static void onMessageFailed(final Message message) {

        // Only messages flagged with an error are reported. Anything else, including null, is
        // ignored without starting a thread.
        if (message != null && message.getError()) {
            Thread notification = new Thread(new Runnable() {
                public void run() {
                MessageGlobalModel messageGlobal = new MessageGlobalModel();
                messageGlobal.setType(MessageGlobalModel.NotificationIncomingType.Failed);
                User userTemp=null;
                Group groupTemp=null;
                Channel channelTemp=null;

                // The silent flag is set from the user, then the group, then the channel, so a
                // later match overwrites an earlier one. A message with both a group and a channel
                // takes the channel's setting.
                if (message.getUser() != null) {
                    userTemp = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID());
                    if(userTemp!=null){
                        messageGlobal.setSilent(userTemp.isSilent());
                    }
                }
                if (message.getGroup() != null) {
                    groupTemp = GroupRepository.getInstance().getGroupByGroupID(message.getGroup().getGroupID());
                    if(groupTemp!=null){
                        messageGlobal.setSilent(groupTemp.isSilent());
                    }
                }
                if (message.getChannel() != null) {
                    channelTemp = ChannelsRepository.getInstance().getChannelsByChannelId(message.getChannel().getChannelId());
                    if(channelTemp!=null){
                    // getIsSilent returns a Boolean, and null counts as not silent.
                    messageGlobal.setSilent(channelTemp.getIsSilent()!=null && channelTemp.getIsSilent());
                    }
                }

                // The model gets the repository copies, not the message's own references. An
                // entity missing from its repository is therefore set as null even when the
                // message named it.
                messageGlobal.setUser(userTemp);
                messageGlobal.setGroup(groupTemp);
                messageGlobal.setChannel(channelTemp);

                PushNotification.showNotification(messageGlobal);
                }
            });
            notification.start();
        }

    }

    /**
     * This method and the create methods below call setType before any null check, so
     * messageGlobal must not be null.
     */
    public static void onMessageReceived(MessageGlobalModel messageGlobal) {
        messageGlobal.setType(MessageGlobalModel.NotificationIncomingType.Message);
        showNotification(messageGlobal);
    }

    public static void createFlagResponseNotification(MessageGlobalModel messageGlobal) {
        messageGlobal.setType(MessageGlobalModel.NotificationIncomingType.FLAG_RESPONSE);
        showNotification(messageGlobal);
    }

    public static void createNotificationSubcriptionChannel(
            MessageGlobalModel messageGlobal) {
        messageGlobal.setType(MessageGlobalModel.NotificationIncomingType.Subscription);
        showNotification(messageGlobal);
    }

    public static void createNotificationChannel(MessageGlobalModel messageGlobal,boolean isApproved) {
        messageGlobal.setType(MessageGlobalModel.NotificationIncomingType.Approval);
        messageGlobal.setApprovalSubscription(isApproved);
        showNotification(messageGlobal);
    }

    public static void createFlagNotificationChannel(MessageGlobalModel messageGlobal) {
        messageGlobal.setType(MessageGlobalModel.NotificationIncomingType.FLAG_REQUEST_APPROVAL);
        showNotification(messageGlobal);
    }

    /**
     * Queues the entry first, then asks for the service. A start request to a service that is
     * already running does not create a second instance, so repeated calls each add one cache
     * entry and reuse the running service.
     */
    private static void showNotification(MessageGlobalModel messageGlobal) {
        if (messageGlobal != null) {
            NotificationCache.getInstance().add(messageGlobal);
            startNotificationService();
        }
    }

    private static void startNotificationService() {
        final Intent intent = new Intent(ContextUtils.getContext(), NotificationService.class);
        ContextUtils.getContext().startService(intent);
    }

    /**
     * Scans the running services for NotificationService by class name. Since Android 8 the list
     * covers only this app's own services, which is enough for this check.
     */
    private static boolean isNotificationServiceRunning() {
        ActivityManager manager = (ActivityManager)ContextUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (NotificationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
