package com.milenex.notification.builder;

import android.content.Context;

import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.image.ImageBitmapUtils;
import com.milenex.inphochat.notification.BadgeNumber;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.notification.action.NotificationAction;
import com.milenex.notification.action.NotificationPending;
import com.milenex.notification.inbox.NotificationInbox;
import com.milenex.notification.model.NotificationGlobalData;
import com.milenex.notification.utils.NotificationBitmapUtils;
import com.milenex.notification.utils.NotificationMessageParser;
import com.milenex.notification.utils.NotificationMessageRetrieval;

import java.text.MessageFormat;

public class NotificationMessageBuilder {
    //============================================================================================
    // POPULATE UNREAD MESSAGES
    //============================================================================================

    /**
     * <h1>repopulateUnreadMessages</h1>
     * <p>repopulate unread messages</p>
     *
     * @param globalData - NotificationGlobalData
     * @return NotificationGlobalData - the given data with the unread counters set.
     * @throws NullPointerException if globalData is null.
     */
    private static NotificationGlobalData repopulateUnreadMessages(NotificationGlobalData globalData) throws NullPointerException {
        if (globalData == null) {
            throw new NullPointerException("No Default Data");
        } else {
            globalData.setMyChatNumber(BadgeNumber.getChatNumber());
            globalData.setMyChannelNumber(BadgeNumber.getMyChannelNumber());
            globalData.setMySubscriptionNumber(BadgeNumber.getMySubscriptionNumber());
        }


        return globalData;
    }

    public static NotificationGlobalData getNotificationMessage(MessageGlobalModel messageGlobalModel) throws Exception {
        NotificationGlobalData notificationGlobalData = null;

        if (messageGlobalModel != null && messageGlobalModel.getType() != null) {
            if (!messageGlobalModel.isSilent()) {
                NotificationGlobalData globalData = new NotificationGlobalData();
                globalData.setLastMessage(messageGlobalModel.getLastMessage());

                switch (messageGlobalModel.getType()) {
                    case Message:
                        notificationGlobalData = NotificationMessageBuilder.populateNotificationOnMessageReceived(repopulateUnreadMessages(globalData), messageGlobalModel);
                        break;
                    case Subscription:
                        notificationGlobalData = NotificationMessageBuilder.populateNotificationOnSubscriptionChannel(repopulateUnreadMessages(globalData), messageGlobalModel);
                        break;
                    case Approval:
                        notificationGlobalData = NotificationMessageBuilder.populateNotificationOnApprovalChannel(repopulateUnreadMessages(globalData), messageGlobalModel);
                        break;
                    case Group:
                        notificationGlobalData = NotificationMessageBuilder.populateNotificationGroup(repopulateUnreadMessages(globalData), messageGlobalModel);
                        break;
                    case Failed:
                        notificationGlobalData = NotificationMessageBuilder.populateNotificationFailed(globalData, messageGlobalModel);
                        break;
                    case FLAG_REQUEST_APPROVAL:
                        notificationGlobalData = NotificationMessageBuilder.populateNotificationOnFlagApprovalChannel(repopulateUnreadMessages(globalData), messageGlobalModel);
                        break;
                    case FLAG_RESPONSE:
                        notificationGlobalData = NotificationMessageBuilder.populateNotificationChannelFlagResponse(repopulateUnreadMessages(globalData), messageGlobalModel);
                        break;

                }
            }
        }

        return notificationGlobalData;
    }

    private static NotificationGlobalData populateNotificationFailed(NotificationGlobalData globalData, MessageGlobalModel messageGlobalModel) throws Exception {
        if (globalData == null) {
            throw new NullPointerException("No global Data");
        }

        String sidebarDirection, chatJID, chatName;
        chatName = null;
        chatJID = null;
        sidebarDirection = null;

        long failedMessageNumbers = 0;
        Context context = ContextUtils.getContext();
        failedMessageNumbers = MessageRepository.getInstance().getAllFailedMessages();
        if (messageGlobalModel.getChannel() != null && !messageGlobalModel.isSystemMessage()) {

            globalData.setLastAction(NotificationAction.LastAction.CHANNEL_CHAT);
            globalData.setLargeIcon(NotificationBitmapUtils.getBitmapFromChannel(messageGlobalModel.getChannel()));
            chatName = messageGlobalModel.getChannel().getName();
            chatJID = messageGlobalModel.getChannel().getChannelKey();
            sidebarDirection = messageGlobalModel.getChannel().isMyChannel() != null && messageGlobalModel.getChannel().isMyChannel() ? context.getString(R.string.sidebar_channels) : context.getString(R.string.sidebar_subscription);
            failedMessageNumbers = MessageRepository.getInstance().getAllFailedMessageChannelIDSize(messageGlobalModel.getChannel().getChannelId());


        } else if (messageGlobalModel.getGroup() != null) {
            globalData.setLastAction(NotificationAction.LastAction.GROUP_CHAT);
            globalData.setLargeIcon(ImageBitmapUtils.getBitmapFromGroup(messageGlobalModel.getGroup(), 100, false, BitmapHelper.ImageQuality.Low));

            chatName = messageGlobalModel.getGroup().getGroupName();
            chatJID = messageGlobalModel.getGroup().getGroupJID();
            sidebarDirection = context.getString(R.string.sidebar_chats);

            failedMessageNumbers = MessageRepository.getInstance().getAllFailedMessageGroupIDSize(messageGlobalModel.getGroup().getGroupID());
        } else if (messageGlobalModel.getUser() != null) {
            chatName = messageGlobalModel.getUser().getName();
            chatJID = messageGlobalModel.getUser().getUserJID();

            globalData.setLastAction(NotificationAction.LastAction.SINGLE_CHAT);
            globalData.setLargeIcon(NotificationBitmapUtils.getBitmapFromUser(messageGlobalModel.getUser()));
            sidebarDirection = context.getString(R.string.sidebar_chats);

            failedMessageNumbers = MessageRepository.getInstance().getAllFailedMessageUserIDSize(messageGlobalModel.getUser().getUserID());

        }

        if (failedMessageNumbers <= 0) {
            globalData = null;
        } else {
            globalData.setContent(context.getString(R.string.message_failed_title));
            globalData.setPendingIntent(NotificationPending.getPendingIntentChatting(ContextUtils.getContext(), chatName, chatJID, sidebarDirection));
            globalData.setLastAction(NotificationAction.LastAction.FAILED_MESSAGE);
            globalData.setLastMessage((failedMessageNumbers > 1 ? context.getString(R.string.message_failed_noun_plurar) : context.getString(R.string.message_failed_noun_singular)) + failedMessageNumbers + context.getString(R.string.message_failed));

        }

        return globalData;
    }

    /**
     * <h1>populateNotificationGroup</h1>
     * <p>populate group when add added to the group or other action</p>
     *
     * @param globalData - NotificationGlobalData
     * @return NotificationGlobalData - the given data, populated when the message has a group.
     */
    private static NotificationGlobalData populateNotificationGroup(NotificationGlobalData globalData, MessageGlobalModel messageGlobalModel) throws Exception {
        if (globalData == null) {
            throw new NullPointerException("No global Data");
        } else {

            if (messageGlobalModel.getGroup() != null) {
                globalData.setLargeIcon(ImageBitmapUtils.getBitmapFromGroup(messageGlobalModel.getGroup(),
                        100, false, BitmapHelper.ImageQuality.Low));

                globalData.setLastAction(NotificationAction.LastAction.GROUP_JOIN);
                globalData.setContent(messageGlobalModel.getChannel().getName());
                globalData.setLastMessage(CustomMessageConverter.getInstance().getGroupMessage(messageGlobalModel.getLastMessage()));
                globalData.setPendingIntent(NotificationPending.getPendingIntentMyChat(ContextUtils.getContext()));
            }

        }

        return globalData;
    }

    /**
     * <h1>populateNotificationChannelFlagResponse</h1>
     * <p>populate Flag Response when response Flag Request</p>
     *
     * @param globalData - NotificationGlobalData
     * @return NotificationGlobalData - the given data, populated when the message has a channel.
     */
    private static NotificationGlobalData populateNotificationChannelFlagResponse(NotificationGlobalData globalData, MessageGlobalModel messageGlobalModel) throws Exception {

        if (globalData == null) {
            throw new NullPointerException("No global Data");
        }

        if (messageGlobalModel.getChannel() != null) {
            globalData.setLargeIcon(ImageBitmapUtils.getBitmapFromGroup(messageGlobalModel.getGroup(),
                    100, false, BitmapHelper.ImageQuality.Low));

            globalData.setLastAction(NotificationAction.LastAction.GROUP_JOIN);
            globalData.setContent(messageGlobalModel.getChannel().getName());
            globalData.setLastMessage(CustomMessageConverter.getInstance().getGroupMessage(messageGlobalModel.getLastMessage()));

            boolean the_my_channel = messageGlobalModel.getChannel().isMyChannel() != null && messageGlobalModel.getChannel().isMyChannel() ? true : false;
            Context context = ContextUtils.getContext();
            globalData.setPendingIntent(NotificationPending.getPendingIntentChatting(context, messageGlobalModel.getChannel().getName(), messageGlobalModel.getChannel().getChannelKey(), (the_my_channel ? context.getString(R.string.sidebar_channels) : context.getString(R.string.sidebar_subscription))));
        }

        return globalData;
    }

    /**
     * <h1>populateNotificationOnApprovalChannel</h1>
     * <p>populate approval channel</p>
     *
     * @param globalData - NotificationGlobalData
     * @return NotificationGlobalData - If successful, then return NotificationGlobalData, otherwise it will return null.
     */
    private static NotificationGlobalData populateNotificationOnApprovalChannel(NotificationGlobalData globalData, MessageGlobalModel messageGlobalModel) throws Exception {

        if (globalData == null) {
            throw new NullPointerException("No global Data");
        }


        if (messageGlobalModel.getChannel() != null) {
            globalData.setLargeIcon(NotificationBitmapUtils.getBitmapFromChannel(messageGlobalModel.getChannel()));

            if (!messageGlobalModel.isApprovalSubscription()) {
                globalData.setLastAction(NotificationAction.LastAction.CHANNEL_CHAT);
            } else {
                if (messageGlobalModel.getApprovalJID() != null && messageGlobalModel.getApprovalJID().equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
                    globalData = null;
                    return globalData;
                }
                globalData.setLastAction(NotificationAction.LastAction.SUBSCRIPTION_MESSAGE);
                globalData.setApprovalJID(messageGlobalModel.getApprovalJID());
                globalData.setApprovalName(messageGlobalModel.getApprovalName());
                globalData.setApprovalChannelID(messageGlobalModel.getChannel().getChannelId().toString());
            }

            globalData.setNeedApproval(messageGlobalModel.isNeedApproval());
            Context context = ContextUtils.getContext();
            if (messageGlobalModel.isNeedApproval()) {

                globalData.setPendingIntent(NotificationPending.getPendingIntentMyApprovalList(context, messageGlobalModel.getChannel().getChannelId()));
            } else {
                globalData.setPendingIntent(NotificationPending.getPendingIntentByChannel(context, messageGlobalModel.getChannel()));
            }

            globalData.setContent(messageGlobalModel.getChannel().getName());
        }


        return globalData;
    }

    /**
     * <h1>populateNotificationOnFlagApprovalChannel</h1>
     * <p>populate flag approval channel</p>
     *
     * @param globalData - NotificationGlobalData
     * @return NotificationGlobalData - the given data, populated when the message has a channel.
     */
    private static NotificationGlobalData populateNotificationOnFlagApprovalChannel(NotificationGlobalData globalData, MessageGlobalModel messageGlobalModel) throws Exception {

        if (globalData == null) {
            throw new NullPointerException("No global Data");
        }


        if (messageGlobalModel.getChannel() != null) {
            globalData.setLargeIcon(NotificationBitmapUtils.getBitmapFromChannel(messageGlobalModel.getChannel()));

            globalData.setLastAction(NotificationAction.LastAction.SUBSCRIPTION_MESSAGE);
            globalData.setFlagId(messageGlobalModel.getFlagId());
            globalData.setIsMessage(messageGlobalModel.isMessage());
            Context context = ContextUtils.getContext();

            globalData.setPendingIntent(NotificationPending.getPendingIntentFlagChannel(context, messageGlobalModel));
            globalData.setContent(messageGlobalModel.getChannel().getName());
        }


        return globalData;
    }

    /**
     * <h1>populateNotificationOnSubscriptionChannel</h1>
     * <p>populate subscription channel</p>
     *
     * @param globalData - NotificationGlobalData
     * @return NotificationGlobalData - the given data, populated when the message has a channel.
     */
    private static NotificationGlobalData populateNotificationOnSubscriptionChannel(NotificationGlobalData globalData, MessageGlobalModel messageGlobalModel) throws Exception {

        if (globalData == null) {
            throw new NullPointerException("No global Data");
        }

        if (messageGlobalModel.getChannel() != null) {

            globalData.setLargeIcon(NotificationBitmapUtils.getBitmapFromChannel(messageGlobalModel.getChannel()));
            boolean is_pending = messageGlobalModel.getChannel().isMySubcription() != null && messageGlobalModel.getChannel().isMySubcription() && messageGlobalModel.getChannel().getIsPending() != null && messageGlobalModel.getChannel().getIsPending() ? true : false;
            boolean is_rejected = messageGlobalModel.getChannel().isMySubcription() != null && messageGlobalModel.getChannel().isMySubcription() && messageGlobalModel.getChannel().getIsRejected() != null && messageGlobalModel.getChannel().getIsRejected() ? true : false;
            boolean is_deleted = messageGlobalModel.getChannel().getIsDeleted() != null && messageGlobalModel.getChannel().getIsDeleted() ? true : false;

            if (is_deleted) {
                globalData.setLastMessage(MessageFormat.format("{0}{1}", messageGlobalModel.getChannel().getName(), ContextUtils.getString(R.string.deleted_channel)));
            } else {
                if (is_rejected) {
                    globalData.setLastMessage(MessageFormat.format("{0}{1}", ContextUtils.getString(R.string.rejected_channel), messageGlobalModel.getChannel().getName()));
                } else {
                    if (!is_pending) {
                        globalData.setLastMessage(MessageFormat.format("{0}{1}", ContextUtils.getString(R.string.approve_channel), messageGlobalModel.getChannel().getName()));
                    }
                }
            }

            Context context = ContextUtils.getContext();
            Boolean is_my_channel = messageGlobalModel.getChannel().isMyChannel();
            if (is_my_channel != null && is_my_channel) {
                globalData.setPendingIntent(NotificationPending.getPendingIntentMyChannel(context));
            } else {
                globalData.setPendingIntent(NotificationPending.getPendingIntentMySubscription(context));
            }
            globalData.setContent(messageGlobalModel.getChannel().getName());
            globalData.setLastAction(NotificationAction.LastAction.CHANNEL_CHAT);
        }

        return globalData;
    }

    /**
     * <h1>populateNotificationOnMessageReceived</h1>
     * <p>populate message only</p>
     *
     * @param globalData - NotificationGlobalData
     * @return NotificationGlobalData - If successful, then return NotificationGlobalData, otherwise it will return null.
     */
    private static NotificationGlobalData populateNotificationOnMessageReceived(NotificationGlobalData globalData, MessageGlobalModel messageGlobalModel) throws Exception {
        if (globalData == null) {
            throw new NullPointerException("No global Data");
        }

        // retrieve message from inbox
        NotificationInbox inbox = null;
        String chatName, chatJID, sidebarDirection;
        chatName = null;
        chatJID = null;
        sidebarDirection = null;
        Context context = ContextUtils.getContext();

        if (messageGlobalModel.getUser() != null && messageGlobalModel.getUser().getUserJID() != null && messageGlobalModel.getUser().getUserJID().equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
            globalData = null;
        } else {
            if (messageGlobalModel.getChannel() != null && !messageGlobalModel.isSystemMessage()) {
                inbox = NotificationMessageRetrieval.retrieveUnreadChannel(messageGlobalModel.getChannel());
                globalData.setLastAction(NotificationAction.LastAction.CHANNEL_CHAT);
                globalData.setLargeIcon(NotificationBitmapUtils.getBitmapFromChannel(messageGlobalModel.getChannel()));
                chatName = messageGlobalModel.getChannel().getName();
                chatJID = messageGlobalModel.getChannel().getChannelKey();
                sidebarDirection = messageGlobalModel.getChannel().isMyChannel() != null && messageGlobalModel.getChannel().isMyChannel() ? context.getString(R.string.sidebar_channels) : context.getString(R.string.sidebar_subscription);

            } else if (messageGlobalModel.getGroup() != null) {
                inbox = NotificationMessageRetrieval.retrieveUnreadGroup(messageGlobalModel.getGroup());
                globalData.setLastAction(NotificationAction.LastAction.GROUP_CHAT);
                globalData.setLargeIcon(ImageBitmapUtils.getBitmapFromGroup(messageGlobalModel.getGroup(), 100, false, BitmapHelper.ImageQuality.Low));

                chatName = messageGlobalModel.getGroup().getGroupName();
                chatJID = messageGlobalModel.getGroup().getGroupJID();
                sidebarDirection = context.getString(R.string.sidebar_chats);
            } else if (messageGlobalModel.getUser() != null) {
                chatName = messageGlobalModel.getUser().getName();
                chatJID = messageGlobalModel.getUser().getUserJID();
                inbox = NotificationMessageRetrieval.retrieveUnreadUser(messageGlobalModel.getUser());
                globalData.setLastAction(NotificationAction.LastAction.SINGLE_CHAT);
                globalData.setLargeIcon(NotificationBitmapUtils.getBitmapFromUser(messageGlobalModel.getUser()));
                sidebarDirection = context.getString(R.string.sidebar_chats);
            }


            if (inbox != null) {

                if (inbox.getSenderGroupName() != null) {
                    globalData.setContent(inbox.getSenderGroupName());
                }

                globalData.setLastMessage(inbox.getLastMessageFromInbox());

            } else {
                String last_message = NotificationMessageParser.parse(messageGlobalModel.getLastMessage(), false, null);
                globalData.setContent(chatName);
                globalData.setLastMessage(last_message);
                sidebarDirection = context.getString(R.string.sidebar_chats);
            }
            if (StringHelper.isNull(globalData.getLastMessage())) {
                if (messageGlobalModel.getMessage() != null) {
                    if (!StringHelper.isNull(messageGlobalModel.getMessage().getText())) {
                        String last_message = NotificationMessageParser.parse(messageGlobalModel.getMessage().getText(), false, null);
                        globalData.setLastMessage(last_message);
                    }
                }
            }

            globalData.setPendingIntent(NotificationPending.getPendingIntentChatting(ContextUtils.getContext(), chatName, chatJID, sidebarDirection));
            globalData.setInbox(inbox);
        }


        return globalData;
    }

}
