/*
 * Static helpers that turn repository Channel records into ChannelData list items, keep the
 * in-memory channel lists held by the ChannelThread, SubscriptionThread and ChannelMarket
 * singletons in step, send subscribe, delete and flag requests through ChannelManager, and load
 * channel images from BitmapCache or ImageDownloaderTask. Data usually goes through
 * populateChannelData, which works out the subscription status, the last activity time and the
 * unread, approval and flag counters. updateAllCache and updateChannelIncomingMessage then pass
 * the result to updateMyChannel, updateMySubscription and updateMarket, which use updateCache and
 * deleteCache on the shared lists. A channel whose status comes back Deleted is removed from those
 * lists and from ChannelsRepository. Methods that start UI tasks run only when the given Context
 * is an Activity and do nothing otherwise.
 */
package com.milenex.rhmessenger.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper.ImageQuality;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelExtension.ChannelSubscriptionStatus;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.client.channel.jsonobject.Approval;
import com.milenex.inphochat.client.channel.jsonobject.Reason;
import com.milenex.inphochat.client.channel.jsonobject.Subscribers;
import com.milenex.inphochat.client.channel.jsonobject.UserManagement.actionType;
import com.milenex.inphochat.data.CategoryChannelRepository;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.FlagNotificationRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.NotificationRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.json.model.ChannelLastEvent;
import com.milenex.inphochat.json.model.ChannelLastEvent.ChannelEvent;
import com.milenex.inphochat.json.model.JSONMessages;
import com.milenex.inphochat.model.ChannelMandatory;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.model.ServerResponse;
import com.milenex.inphochat.modeldata.CategoryChannel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Channel.ChannelType;
import com.milenex.inphochat.modeldata.Channel.CommunicationMode;
import com.milenex.inphochat.modeldata.Channel.Role;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.modeldata.ChannelListType.ListType;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.modeldata.ChannelUsers.UserType;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.Notification;
import com.milenex.inphochat.modeldata.Notification.NotificationViewType;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ChannelStatusUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LastEventUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.ThreadDetection;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChannelMarket;
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.data.SubscriptionThread;
import com.milenex.rhmessenger.fragmentactivity.ListingFragmentActivity;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.model.PopUpData;
import com.milenex.rhmessenger.model.SubscriberData;
import com.milenex.rhmessenger.task.ChannelTask1.RequestSubscribeChannel;
import com.milenex.rhmessenger.task.ChannelTask1.UpdateAllChannel;
import com.milenex.rhmessenger.util.ImageDownloaderTask.DownloadType;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMToast.ToastButtonType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Every member is static and the class keeps no state of its own apart from the logger; the lists
 * it edits belong to other singletons, so its callers share those lists.
 */
public class ChannelUtils {

    private final static Logger logger = LoggerFactory.getLogger(ChannelUtils.class);

    public enum PendingApproval {
        Approve, Reject
    }

    /**
     * Pairs each list-row variant with the layout resource that inflates it; getLayoutID returns
     * the id passed to the constructor.
     */
    public enum ChannelContent {
        Content_FULL(R.layout.ui_channel_list_item_row),
        Content_Simple(R.layout.ui_channel_list_item_row_simple);

        private int layoutID;

        ChannelContent(int layoutID) {
            this.layoutID = layoutID;
        }

        public int getLayoutID() {
            return layoutID;
        }
    }

    /**
     * Six rating levels in ascending order, each tied to a string resource; the ordinal (0 to 5)
     * matches the numeric suffix of its resource name.
     */
    public enum RatingIndicator {

        NoRate(R.string.rating_0), Poor(R.string.rating_1), BelowAverage(R.string.rating_2), Average(R.string.rating_3),
        AboveAverage(R.string.rating_4), Excellent(R.string.rating_5);

        private int resID;

        RatingIndicator(int resID) {
            this.resID = resID;
        }

        public int getResID() {
            return resID;
        }
    }

    /**
     * The thread name doubles as a guard: if ThreadDetection reports a live thread with this name,
     * the call returns without doing anything, so repeated calls do not stack up
     * pending-subscriber requests. Otherwise it reads all owned channels and asks ChannelManager
     * for their pending subscribers on a new background thread, keeping repository and server work
     * off the caller's thread.
     */
    public static void requestPendingApproval() {
        boolean isThreadRunning = ThreadDetection.getInstance().isThreadExist("requestPendingMyChannel");
        if (!isThreadRunning) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    List<Channel> channel = ChannelsRepository.getInstance().getAllMyChannels();
                    ChannelManager.getInstance().requestAllPendingSubscribers(channel, true);
                }
            };
            Thread aThread = new Thread(r);
            // This name must stay identical to the string checked above, otherwise the guard never
            // matches and every call starts another thread.
            aThread.setName("requestPendingMyChannel");
            aThread.start();
        }
    }

    /**
     * Paging modes read by recalculateCurrentPaging: LIMITATION caps the count at a maximum, ALL
     * takes the full size, and INFINITE (the default branch) only clamps to the available size.
     */
    public enum PAGING {
        INFINITE, LIMITATION, ALL
    }

    /**
     * Update the UI according to the channel
     *
     * @param context  app context
     * @param fragment fragment parent for view
     * @param channel  channel content data
     */
    public static void updateAllChannel(final Context context, final Fragment fragment, final Channel channel) {
        // With a null or non-Activity context the call does nothing. The task is built and started
        // inside runOnUiThread, so callers on a worker thread still get the AsyncTask created and
        // executed on the main thread.
        if (context != null) {
            // Casting context to activity
            // The activity should be available always.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateAllChannel task = new UpdateAllChannel(fragment, channel);
                        AsynctaskUtils.executeAsyncTaskParallel(task);
                    }
                });
            }
        }
    }

    /**
     * Recomputes the unread, approval and flag counters on channelData in place and returns the
     * same object. If the data, its key, ID or status is null, it is returned untouched, which
     * includes returning null for null input.
     */
    public static ChannelData updateNotification(Channel channel, ChannelData channelData) {
        if (channelData != null && channelData.getChannelKey() != null && channelData.getChannelID() != null &&
                channelData.getStatus() != null) {
            int numberUnreadMessages = 0;
            int numberApprovals = 0;

            // Only subscribed channels get real unread and approval counts; any other status
            // resets both to zero in the two setters below.
            if (channelData.getStatus() == ChannelSubscriptionStatus.subscribed) {
                // The channel ID is kept as a String, so it must parse as an integer here; a
                // non-numeric ID throws NumberFormatException.
                long numberOfNotReadMessageChannel = MessageRepository.getInstance().getNotReadMessageChannelSize(
                        Integer.parseInt(channelData.getChannelID()));

                long numberOfNotificationUnviewed = 0;
                long numberOfNotificationUnhandled = 0;

                // Approval notifications are counted only for channels the user owns, and this
                // line dereferences channel, so channel must not be null once the status is
                // subscribed.
                if (channel.isMyChannel() != null && channel.isMyChannel()) {
                    numberOfNotificationUnviewed = NotificationRepository.getInstance().getNotificationCountByType(
                            NotificationViewType.unviewed, channelData.getChannelKey());
                    numberOfNotificationUnhandled = NotificationRepository.getInstance().getNotificationCountByType(
                            NotificationViewType.unhandled, channelData.getChannelKey());
                }

                // Update all fields
                numberUnreadMessages = (int) numberOfNotReadMessageChannel;
                // Approvals are the sum of both notification kinds, for example 3 unviewed plus 2
                // unhandled gives 5, narrowed from long to int.
                numberApprovals = (int) (numberOfNotificationUnviewed + numberOfNotificationUnhandled);
            }

            channelData.setUnReadMesagges(numberUnreadMessages);
            channelData.setUnHandledApproval(numberApprovals);

            // Update the number of flag handled.
            channelData
                    .setUnHandledFlagMessage((int) FlagNotificationRepository.getInstance()
                            .getCountOfNotificationMessageWithSpecifiedID(Integer.valueOf(channelData.getChannelID())));

            channelData.setUnHandledFlagChannel((int) FlagNotificationRepository.getInstance()
                    .getCountOfNotificationChannelWithSpecifiedChannelId(Integer.valueOf(channelData.getChannelID())));

        }
        return channelData;
    }

    /**
     * Same as the fragment overload but passes a null fragment to the task, and also does nothing
     * when channel is null.
     */
    public static void updateAllChannel(final Context context, final Channel channel) {
        if (context != null && channel != null) {
            // Casting context to activity
            // The activity should be available always.

            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateAllChannel task = new UpdateAllChannel(null, channel);
                        AsynctaskUtils.executeAsyncTaskParallel(task);
                    }
                });
            }

        }
    }

    /**
     * Accepts either a numeric channel ID or a channel key. For example, "42" is looked up by ID
     * 42, while other input is first normalized with getJIDofChannelKey and looked up by key. When
     * the repository has no match, a bare Channel holding only that ID or key is built so that a
     * subscribe request can still go out.
     */
    public static void subscribeChannel(Context context, String inputChannel) {
        Channel channel = null;
        if (StringUtils.isNumeric(inputChannel)) {
            channel = ChannelsRepository.getInstance().getChannelsByChannelId(Integer.parseInt(inputChannel));
            if (channel == null) {
                channel = new Channel();
                channel.setChannelId(Integer.parseInt(inputChannel));
            }
        } else {
            String channelKey = XMPPClientConnection.getInstance().getJIDofChannelKey(inputChannel);
            channel = ChannelsRepository.getInstance().getChannelsByChannelKey(channelKey);
            if (channel == null) {
                channel = new Channel();
                channel.setChannelKey(channelKey);
            }
        }

        subscribeChannel(context, channel);
    }

    /**
     * Call server to subscribe the channel.
     *
     * @param context context of Application
     * @param channel channel information
     */
    public static void subscribeChannel(final Context context, final Channel channel) {
        ErrorMessage messageUI = null;
        // Only the OWNER and ADMIN roles produce a message; any other role on an owned channel
        // falls through to the subscription checks.
        if (channel.isMyChannel() != null && channel.isMyChannel()) {
            // Only owner and admin can check.
            switch (channel.getRole()) {
                case OWNER:
                    messageUI = new ErrorMessage(context,
                            context.getString(R.string.message_subscribe_information_title),
                            context.getString(R.string.message_subscribe_already_owner), true);
                    break;
                case ADMIN:
                    messageUI = new ErrorMessage(context,
                            context.getString(R.string.message_subscribe_information_title),
                            context.getString(R.string.message_subscribe_already_admin), true);
                    break;
                default:
                    break;
            }
        }

        // Showing the ownership message ends the flow here, so an owner never reaches the
        // subscription-status dialogs or the server call.
        if (messageUI != null) {
            // Show message
            messageUI.show();
        } else {

            // For a channel already marked as the user's subscription, the status from
            // ChannelStatusUtils chooses the dialog. Pending and Rejected get two-button dialogs
            // whose second button acts, subscribed and Deleted only inform, and any other status
            // falls through to the server call.
            if (channel.isMySubcription() != null && channel.isMySubcription()) {
                // Check the current subscription status.
                ChannelSubscriptionStatus status = ChannelStatusUtils.getChannelStatus(channel);

                switch (status) {
                    case Pending:
                        messageUI = new ErrorMessage(context,
                                context.getString(R.string.message_subscribe_information_title),
                                context.getString(R.string.message_subscribe_already_pending), true,
                                ToastButtonType.Double, context.getString(R.string.message_subscribe_pending_wait),
                                context.getString(R.string.message_subscribe_pending_unsubscribe), null,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The second button of the pending dialog withdraws the
                                        // request by sending the call with isSubscribe false.
                                        ChannelUtils.subscribeChannel(context, channel, false);
                                    }
                                });
                        break;
                    case Rejected:
                        messageUI = new ErrorMessage(context,
                                context.getString(R.string.message_subscribe_information_title),
                                context.getString(R.string.message_subscribe_already_rejected), true,
                                ToastButtonType.Double, context.getString(R.string.message_subscribe_rejected_cancel),
                                context.getString(R.string.message_subscribe_rejected_subscribe), null,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The second button of the rejected dialog sends a fresh
                                        // subscribe request with isSubscribe true.
                                        ChannelUtils.subscribeChannel(context, channel, true);
                                    }
                                });
                        break;
                    case subscribed:
                        messageUI = new ErrorMessage(context,
                                context.getString(R.string.message_subscribe_information_title),
                                context.getString(R.string.message_subscribe_already_subscriber), true);
                        break;
                    case Deleted:
                        messageUI = new ErrorMessage(context,
                                context.getString(R.string.message_subscribe_information_title),
                                context.getString(R.string.message_subscribe_already_deleted), true);
                        break;
                    default:
                        break;
                }
            }

            if (messageUI != null) {
                // Show message
                messageUI.show();
            } else {
                // Call the server
                subscribeChannel(context, channel, true);
            }

        }
    }

    /**
     * Posts a RequestSubscribeChannel task to the UI thread; isSubscribe true subscribes and false
     * unsubscribes, as the dialog buttons above use it. The cast to Activity inside the Runnable
     * holds because of the instanceof check; non-Activity contexts send nothing.
     */
    private static void subscribeChannel(final Context context, final Channel channel, final boolean isSubscribe) {
        if (context != null) {
            // Casting context to activity
            // The activity should be available always.

            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RequestSubscribeChannel task = new RequestSubscribeChannel((Activity) context, channel, isSubscribe);
                        AsynctaskUtils.executeAsyncTaskParallel(task);
                    }
                });
            }

        }
    }

    /**
     * Appends a PopUpData entry to tempList for each admin in tempUsers; the list is not cleared
     * first. Each ChannelUsers entry has its User replaced with the repository copy looked up by
     * user ID, so it needs a non-null User to start with. Entries whose lookup returns null are
     * then skipped by the next check.
     */
    public static void updateChannelListingAdmin(List<PopUpData> tempList, List<ChannelUsers> tempUsers) {
        if (tempUsers != null) {
            for (ChannelUsers aUser : tempUsers) {
                if (aUser != null) {
                    // Refresh the user information from the repository.
                    aUser.setUser(UserRepository.getInstance().getUserByUserID(aUser.getUser().getUserID()));
                    if (aUser.getUser() != null && aUser.getUserType().equals(UserType.ADMIN)) {
                        PopUpData data = new PopUpData(false,
                                new SubscriberData(false, aUser.getUser().getName(), aUser.getUser().getUserJID()));
                        tempList.add(data);
                    }
                }
            }
        }
    }

    /**
     * Like updateChannelListingAdmin but builds ChannelUserData rows and filters by the screen
     * type: the ChannelAdmin type keeps ADMIN users, ChannelBlock keeps BLOCKED users, and any
     * other type adds nothing. Users with a null type are skipped.
     */
    public static void updateChannelListingUser(List<ChannelUserData> tempList, List<ChannelUsers> tempUsers,
            ListingFragmentActivity.ListingActivityType type) {
        if (tempUsers != null) {
            for (ChannelUsers aUser : tempUsers) {
                if (aUser != null) {
                    // Refresh the user information from the repository.
                    aUser.setUser(UserRepository.getInstance().getUserByUserID(aUser.getUser().getUserID()));
                    if (aUser.getUser() != null && aUser.getUserType() != null) {
                        if (type.equals(ListingFragmentActivity.ListingActivityType.ChannelAdmin)
                                && aUser.getUserType().equals(UserType.ADMIN)) {
                            tempList.add(new ChannelUserData(aUser.getUser().getName(), aUser.getUser().getUserJID(),
                                    aUser.getUserType(), actionType.none));
                        } else if (type.equals(ListingFragmentActivity.ListingActivityType.ChannelBlock)
                                && aUser.getUserType().equals(UserType.BLOCKED)) {
                            tempList.add(new ChannelUserData(aUser.getUser().getName(), aUser.getUser().getUserJID(),
                                    aUser.getUserType(), actionType.none));
                        }
                    }
                }
            }
        }
    }

    /**
     * Request deleting the own channel or unsubscribing from the subscribed
     * channel.
     *
     * @param object channel data information.
     * @throws InphoChatException Exception of InphoChat base exception
     */
    public static void deleteSingleThread(ChannelData object) throws InphoChatException {
        try {
            // Checking the status of subscription and perform the delete process.

            Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(
                    Integer.parseInt(object.getChannelID()));

            if (channel != null) {
                if (channel.isMyChannel() != null && channel.isMyChannel()) {
                    ChannelManager.getInstance().requestDeleteMyChannel(channel, "");
                } else if (channel.isMySubcription() != null && channel.isMySubcription()) {
                    ChannelManager.getInstance().requestSubscribeChannel(channel, false);
                }
            }

        } catch (NullPointerException npe) {
            throw new InphoChatException("Null Pointer in deleting single thread", npe);
        }
    }

    /**
     * @param object channel data information
     * @throws InphoChatException InphoChat Exception
     */
    public static ServerResponse deleteChannelFromRepository(ChannelData object) throws InphoChatException {
        try {
            // Checking the status of subscription and perform the delete

            Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(
                    Integer.parseInt(object.getChannelID()));

            if (channel != null) {

                // Check if the channel is already deleted.
                if (channel.getIsDeleted() != null && channel.getIsDeleted()) {

                    // By pass the delete channel request and call unsubscribe.
                    return ChannelManager.getInstance().requestSubscribeChannel(channel, false);
                } else {

                    // When a role is known it takes priority over the ownership flags. OWNER
                    // deletes, ADMIN and SUBSCRIBER unsubscribe, and any other role breaks out and
                    // reaches the final null without trying the flags below.
                    if (channel.getRole() != null) {
                        // Checking the value of Channel provided as model Roles
                        switch (channel.getRole()) {
                            case OWNER:
                                return ChannelManager.getInstance().requestDeleteMyChannel(channel, "");
                            case ADMIN:
                                return ChannelManager.getInstance().requestSubscribeChannel(channel, false);
                            case SUBSCRIBER:
                                return ChannelManager.getInstance().requestSubscribeChannel(channel, false);
                            default:
                                break;
                        }
                    } else {
                        // With no role stored, the ownership and subscription flags decide,
                        // checked in that order.
                        if (channel.isMyChannel() != null && channel.isMyChannel()) {
                            return ChannelManager.getInstance().requestDeleteMyChannel(channel, "");
                        } else if (channel.isMySubcription() != null && channel.isMySubcription()) {
                            return ChannelManager.getInstance().requestSubscribeChannel(channel, false);
                        }
                    }

                }
            }
        } catch (Exception npe) {
            throw new InphoChatException("Null Pointer in deleting single thread", npe);
        }
        return null;
    }

    /**
     * Flag a channel (Message or main channel).
     *
     * @param channelKey   Channel Key of the channel.
     * @param reason       Reason of the flag.
     * @param jsonMessages list of messages.
     * @return Server response code of the action.
     * @throws InphoChatException InphoChat Exception
     */
    public static ServerResponse flagChannelOrMessageFromRepository(final String channelKey, final Reason reason,
            final JSONMessages jsonMessages) throws InphoChatException {
        try {
            // Retrieve the channel informations from repository.
            Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(channelKey);

            return channel != null ? ChannelManager.getInstance()
                    .requestFlagChannelOrMessage(channel, jsonMessages, reason) : null;
        } catch (Exception npe) {
            throw new InphoChatException("Null Pointer in deleting single thread", npe);
        }
    }

    /**
     * Call server to retrieve all the list flaged.
     *
     * @param channelKey Channel Key of the channel.
     * @return server response, or null if the channel is not found
     * @throws InphoChatException exception of the Application
     */
    public static ServerResponse syncFlagChannel(String channelKey) throws InphoChatException {
        try {
            // Retrieve the channel informations from repository.
            Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(channelKey);
            return channel != null ? ChannelManager.getInstance().requestSyncFlagMessage(channel) : null;
        } catch (Exception npe) {
            throw new InphoChatException("Null Pointer in deleting single thread", npe);
        }
    }

    /**
     * Method to approve/reject flagged message or channel
     *
     * @param status     approval status
     * @param flagID     id of flag
     * @param isMessage is message
     * @return server response code
     * @throws InphoChatException exception of platform
     */
    public static ServerResponse responseToFlagChannel(final Approval.Status status, String flagID, boolean isMessage)
            throws InphoChatException {
        try {
            return ChannelManager.getInstance().requestApprovalFlagChannelOrMessage(flagID, status, isMessage);
        } catch (Exception npe) {
            throw new InphoChatException("Null Pointer in deleting single thread", npe);
        }
    }

    /**
     * Counts owned channels, clamps the requested page size with recalculateCurrentPaging, fetches
     * that many and converts them into temp, then sorts temp newest first. For example, with
     * PAGING.ALL and 12 owned channels, 12 are fetched. Conversion can delete channels whose
     * status is Deleted from the repository.
     */
    private static void updateAllMyChannels(List<ChannelData> temp, int currentPaging, PAGING pagingType,
            int maximumPaging) {
        // Retrieve all my channels information.
        int allSize = (int) ChannelsRepository.getInstance().getCountOfMyChannels();
        int recalculateCurrentPaging = recalculateCurrentPaging(allSize, currentPaging, maximumPaging, pagingType);

        List<Channel> listAllMyChannel = ChannelsRepository.getInstance().getAllMyChannels(recalculateCurrentPaging);
        populateChannelDataItem(temp, listAllMyChannel);

        // Sort based on the last timestamp
        sortUnreadChannels(temp);
    }

    /**
     * Same steps as updateAllMyChannels, applied to the user's subscriptions.
     */
    private static void updateAllMySubscription(List<ChannelData> temp, int currentPaging, PAGING pagingType,
            int maximumPaging) {
        // Retrieve all my channels information.
        int allSize = (int) ChannelsRepository.getInstance().getCountOfMySubcriptions();
        int recalculateCurrentPaging = recalculateCurrentPaging(allSize, currentPaging, maximumPaging, pagingType);

        List<Channel> listAllMySubscription = ChannelsRepository.getInstance().getAllMySubcriptionChannels(
                recalculateCurrentPaging);
        populateChannelDataItem(temp, listAllMySubscription);

        // Sort based on the last timestamp
        sortUnreadChannels(temp);
    }

    /**
     * Online, the category list comes from the server; offline, it comes from the local repository
     * sorted by name. Either source must return a non-null list because size() is called on it.
     * Category rows keep the order of their source and are not sorted by time.
     */
    private static void updateAllCategory(List<ChannelData> temp, int currentPaging, PAGING pagingType,
            int maximumPaging) {
        // Retrieve the category.
        List<CategoryChannel> listAllCategories = null;
        if (NetworkManager.getInstance().isConnectingToInternet()) {
            listAllCategories = ChannelManager.getInstance().requestCategoryListing();
        } else {
            listAllCategories = CategoryChannelRepository.getInstance().getCategoryChannelSortingByName();
        }

        int allSize = listAllCategories.size();
        recalculateCurrentPaging(allSize, currentPaging, maximumPaging, pagingType);
        populateChannelCategoryItem(temp, listAllCategories);
    }

    /**
     * Turns each non-null category into a ChannelData row. The category ID string is used as both
     * the key and the ID, and the status, role, counters and flags are fixed values, so category
     * rows pass the same list code as real channels.
     */
    private static void populateChannelCategoryItem(List<ChannelData> tempList, List<CategoryChannel> list) {
        if (list != null) {
            for (CategoryChannel aCategory : list) {
                if (aCategory != null) {
                    String channelID = Integer.toString(aCategory.getCategoryId());
                    tempList.add(new ChannelData(channelID, channelID, aCategory.getName(), 0, aCategory.getUpdateAt(),
                            null, 0, 0, "", "", null, ChannelSubscriptionStatus.subscribed, Role.SUBSCRIBER, true,
                            false));
                }
            }
        }
    }

    /**
     * Converts channels into tempList, skipping nulls, channels without a key or ID, and IDs
     * already added in this call. For example, IDs [5, 7, 5] give two rows. A channel whose
     * computed status is Deleted is deleted from the repository instead of added. Its ID is not
     * recorded, so a later duplicate of it is checked again.
     */
    public static void populateChannelDataItem(List<ChannelData> tempList, List<Channel> list) {
        if (list != null) {
            Set<Integer> duplicateChannel = new HashSet<Integer>();
            for (Channel aChannel : list) {
                if (aChannel != null && aChannel.getChannelKey() != null && aChannel.getChannelId() != null
                        && !duplicateChannel.contains(aChannel.getChannelId())) {
                    ChannelData temp = populateChannelData(aChannel);
                    if (temp != null) {
                        if (temp.getStatus() != null && temp.getStatus() == ChannelSubscriptionStatus.Deleted) {
                            // Remove the channel from the list.
                            ChannelsRepository.getInstance().delete(aChannel);
                        } else {
                            tempList.add(temp);
                            duplicateChannel.add(aChannel.getChannelId());
                        }
                    }
                }
            }

        }
    }

    /**
     * Works out the time used to order a channel in its list. It first uses the time of the stored
     * last event. Failing that, it takes the later of the newest message time and, for owned
     * channels, the newest notification time. For example, a message at 10:00 and a notification
     * at 10:05 give 10:05. Any exception is logged and whatever was found so far, possibly null,
     * is returned.
     */
    private static Date getLastTimeStamp(Channel aChannel, ChannelSubscriptionStatus status) {
        if (aChannel == null) {
            return null;
        }

        Date lastTimeStamp = null;
        try {

            ChannelLastEvent channelLastEvent;
            channelLastEvent = LastEventUtils.getLastEventFromJson(aChannel.getLastEvent());

            if (channelLastEvent != null && channelLastEvent.getEventTime() != null) {
                lastTimeStamp = channelLastEvent.getEventTime();
            } else {
                // Check if the channel has message, then get the last message
                // date
                Message message = MessageRepository.getInstance().getLastMessageChannel(aChannel.getChannelId());
                if (message != null) {
                    lastTimeStamp = CalendarUtils.GetUTCdatetimeAsDate(message.getTimestamp());
                }

                if (aChannel.isMyChannel() != null && aChannel.isMyChannel()) {
                    Notification notification = NotificationRepository.getInstance().getLastNotificationByGroupJID(
                            aChannel.getChannelKey());
                    if (notification != null && notification.getNotificationcreatedTimestamp() != null) {
                        // A notification replaces the message time only when it is newer or no
                        // message time exists.
                        if (lastTimeStamp == null || lastTimeStamp.before(notification.getNotificationcreatedTimestamp())) {
                            lastTimeStamp = notification.getNotificationcreatedTimestamp();
                        }
                    }
                }

                // If the lastTimeStamp is still null and the status is pending
                // or rejected, then update.
                if (lastTimeStamp == null
                        && status != null
                        && (status == ChannelSubscriptionStatus.Pending || status == ChannelSubscriptionStatus.Rejected)) {
                    // Check the status of the subscriber.
                    if (status == ChannelSubscriptionStatus.Pending) {
                        // Event subscription Pending
                        channelLastEvent = LastEventUtils.getLastEvent(ChannelEvent.Pending);
                    } else if (status == ChannelSubscriptionStatus.Rejected) {
                        // Event subscription Rejected
                        channelLastEvent = LastEventUtils.getLastEvent(ChannelEvent.Rejected);
                    }

                    if (channelLastEvent != null) {
                        lastTimeStamp = channelLastEvent.getEventTime();
                        String jsonEvent = LastEventUtils.getLastEventJson(channelLastEvent);
                        aChannel.setLastEvent(jsonEvent);
                        ChannelsRepository.getInstance().update(aChannel);
                    }
                }
            }

        } catch (Exception npe) {
            logger.error("Exception ", npe);
        }
        return lastTimeStamp;
    }

    /**
     * Builds a ChannelData row from a Channel, or returns null for null input. A null rate becomes
     * 0, and null silent or official flags become false. The status is computed once and used both
     * for the timestamp and for the row. updateNotification then fills the counters, so each call
     * reads several repositories.
     */
    public static ChannelData populateChannelData(Channel aChannel) {
        ChannelData data = null;
        if (aChannel != null) {
            ChannelSubscriptionStatus status = ChannelStatusUtils.getChannelStatus(aChannel);
            Date lastTimeStamp = getLastTimeStamp(aChannel, status);
            boolean isOfficial = false;
            if (aChannel.getOfficial() != null && aChannel.getOfficial()) {
                isOfficial = true;
            }
            data = new ChannelData(aChannel.getChannelKey(), Integer.toString(aChannel.getChannelId()),
                    aChannel.getName(), aChannel.getRate() != null ? aChannel.getRate().floatValue() : 0,
                    aChannel.getUpdateAt(), lastTimeStamp, 0, 0, "", aChannel.getImageUrl(), aChannel.getCoverImageUrl(),
                    status, aChannel.getRole(),
                    (aChannel.getIsSilent() != null) ? aChannel.getIsSilent().booleanValue() : false, isOfficial);
            data.setChannelShortDesc(aChannel.getShortDesc());

            data = updateNotification(aChannel, data);
        }
        return data;
    }

    /**
     * Appends selectable subscriber rows to tempList. value is a set of JIDs to leave out; null
     * means include everyone. Names come from the local user record when there is one, and
     * otherwise from the name the subscriber entry carries.
     */
    public static void populateSubscriberDataSelection(List<PopUpData> tempList, List<Subscribers> list,
            HashSet<String> value) {
        if (list != null) {
            for (Subscribers aSubcribers : list) {
                if (aSubcribers != null) {
                    String name = getSubscriberName(aSubcribers.getName(), aSubcribers.getJid());
                    if (value == null) {
                        tempList.add(new PopUpData(false, new SubscriberData(false, name, aSubcribers.getJid())));
                    } else if (value != null) {
                        // Check if it is
                        // already in
                        // the block
                        // list or not
                        if (!value.contains(aSubcribers.getJid())) {
                            tempList.add(new PopUpData(false, new SubscriberData(false, name, aSubcribers.getJid())));
                        }
                    }

                }
            }
        }
    }

    /**
     * Prefers the locally stored user's name and falls back to the supplied name when no user
     * matches the JID.
     */
    private static String getSubscriberName(String name, String jid) {
        User user = UserRepository.getInstance().getUserByJID(jid);
        return user != null ? user.getName() : name;
    }

    /**
     * Same exclusion rule as populateSubscriberDataSelection, producing ChannelUserData rows with
     * UserType.NONE and no pending action.
     */
    public static void populateChannelUserData(List<ChannelUserData> tempList, List<Subscribers> list,
            HashSet<String> value) {
        if (list != null) {
            for (Subscribers aSubcribers : list) {
                if (aSubcribers != null) {
                    if (value == null || !value.contains(aSubcribers.getJid())) {
                        String name = getSubscriberName(aSubcribers.getName(), aSubcribers.getJid());
                        tempList.add(new ChannelUserData(name, aSubcribers.getJid(), UserType.NONE, actionType.none));
                    }
                }
            }
        }
    }

    /**
     * Like the two methods above but with no exclusion set; every non-null subscriber becomes an
     * unselected SubscriberData row.
     */
    public static void populateSubscribeDataItem(List<SubscriberData> tempList, List<Subscribers> list) {
        if (list != null) {
            for (Subscribers aSubcribers : list) {
                if (aSubcribers != null) {
                    String name = getSubscriberName(aSubcribers.getName(), aSubcribers.getJid());
                    tempList.add(new SubscriberData(false, name, aSubcribers.getJid()));
                }
            }
        }
    }

    /**
     * Returns how many items to fetch. LIMITATION: with allSize 30 and maximum 20 it returns 20;
     * with allSize 10 and current 15 it returns 10; with current 5 it returns 5. ALL always
     * returns allSize. INFINITE only clamps, so current 25 with allSize 12 gives 12 and current 8
     * gives 8.
     */
    private static int recalculateCurrentPaging(int allSize, int currentPaging, int maximumPaging, PAGING pagingType) {
        // Calculation for moving down or up the paging.
        switch (pagingType) {
            case LIMITATION:
                if (allSize >= maximumPaging) {
                    currentPaging = maximumPaging;
                } else {
                    // Set to real data.
                    if (currentPaging >= allSize) {
                        currentPaging = allSize;
                    }
                }
                break;
            case ALL:
                currentPaging = allSize;
                break;
            default:
                if (currentPaging >= allSize) {
                    currentPaging = allSize;
                }
                break;
        }
        return currentPaging;
    }

    /**
     * Rebuilds the list for one list type and stores the new list object in its singleton,
     * replacing the previous cache. Every branch passes PAGING.ALL, so the whole repository count
     * is fetched whatever currentPaging is. Other list types return an empty list and leave all
     * caches untouched.
     */
    public static List<ChannelData> populateChannelData(ListType type, int currentPaging) {
        // Create temp object
        List<ChannelData> tempList = new ArrayList<ChannelData>();
        switch (type) {
            case MYCHANNEL:
                // Update all the channel list information.
                updateAllMyChannels(tempList, currentPaging, PAGING.ALL, 0);
                ChannelThread.getInstance().setListChannel(tempList);
                break;
            case MYSUBSCRIPTION:
                // Update all the subscription list information.
                updateAllMySubscription(tempList, currentPaging, PAGING.ALL, 0);
                SubscriptionThread.getInstance().setListChannel(tempList);
                break;
            case CATEGORY:
                // Update all the category list information.
                updateAllCategory(tempList, currentPaging, PAGING.ALL, 0);
                ChannelMarket.getInstance().setListCategory(tempList);
                break;
            default:
                break;
        }
        return tempList;
    }

    /**
     * This only update the list of channel based on the received changes field. No
     * needs for fetching the data again from the server.
     *
     * @param isUpdateSubscription is update subscription
     * @param channel              channel object
     * @param listType             list type of channel
     * @return return updated channel data object
     */
    public static ChannelData updateChannelIncomingMessage(boolean isUpdateSubscription, Channel channel,
            ChannelListType.ListType listType) {
        ChannelData channelData = populateChannelData(channel);
        if (channelData != null) {
            // Populate and update the channellistings.
            // This should cover all update of flag and unread.
            if (channelData.getStatus() != null && channelData.getStatus() == ChannelSubscriptionStatus.Deleted) {
                // Deleted all the cache of channel based on the category.
                ChannelUtils.deleteAllCache(channelData);

                // Delete from databases..
                ChannelsRepository.getInstance().delete(channel);

                return channelData;

            } else if (!isUpdateSubscription && channel.isMyChannel() != null && channel.isMyChannel()) {
                updateMyChannel(channelData);
                // With a null listType, the method goes on to the subscription check instead of
                // returning, so an owned channel that is also a subscription updates both lists.
                if (listType != null) {
                    if (!listType.equals(ChannelListType.ListType.MYCHANNEL)) {
                        channelData.setUpdate(true);
                    }

                    return channelData;
                }
            }

            if (channel.isMySubcription() != null && channel.isMySubcription()) {
                updateMySubscription(channelData);
                if (listType != null) {
                    if (!listType.equals(ChannelListType.ListType.MYSUBSCRIPTION)) {
                        channelData.setUpdate(true);
                    }

                    return channelData;
                }
            }
        }
        return null;
    }

    /**
     * Chooses the full or low-resolution key, path and URL set by quality and delegates to
     * loadImageBitmapChannel; a null item does nothing, and any other quality value loads nothing.
     */
    public static void getImageChannelBitmap(ImageQuality quality, Context context, ChannelMandatory item,
            ImageView image, Drawable defaultDrawable) {
        if (item != null) {
            switch (quality) {
                case High:
                    loadImageBitmapChannel(context, item.getChannelKey(), item.getChannelImagePath(),
                            item.getChannelImageURL(), image, defaultDrawable);
                    break;
                case Low:
                    loadImageBitmapChannel(context, item.getChannelKeyLow(), item.getChannelImagePathLow(),
                            item.getChannelImageURLLow(), image, defaultDrawable);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Deletes the local cover file before loading, so a cover not held in the memory cache is
     * downloaded again instead of read from disk. The "cover_" prefix keeps cover bitmaps in
     * separate cache entries from the channel's avatar, which uses the bare key.
     */
    public static void getImageCoverChannelBitmap(ImageQuality quality, Context context, ChannelMandatory item,
            ImageView image, Drawable defaultDrawable) {
        if (item != null) {
            switch (quality) {
                case High:
                    File file = new File(item.getChannelCoverImagePath());
                    if (file.exists()) {
                        file.delete();
                    }
                    loadImageBitmapChannel(context, "cover_" + item.getChannelKey(), item.getChannelCoverImagePath(),
                            item.getChannelCoverImageURL(), image, defaultDrawable);
                    break;
                case Low:
                    File fileLow = new File(item.getChannelCoverImagePathLow());
                    if (fileLow.exists()) {
                        fileLow.delete();
                    }
                    loadImageBitmapChannel(context, "cover_" + item.getChannelKeyLow(),
                            item.getChannelCoverImagePathLow(), item.getChannelCoverImageURLLow(), image,
                            defaultDrawable);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets a bitmap straight from the memory cache when one exists. Otherwise it starts an HTTP
     * download when a non-empty URL is given, holding the context only through a WeakReference,
     * and falls back to defaultDrawable when there is no URL or no key.
     */
    private static void loadImageBitmapChannel(Context context, String channelKey, String imagePath, String url,
            ImageView image, Drawable defaultDrawable) {
        if (channelKey != null) {
            String key = getChannelKey(channelKey);
            Bitmap imageBitmap = getImageChannelBitmap(key);
            if (imageBitmap != null) {
                image.setImageBitmap(imageBitmap);
            } else if (url != null && url.length() > 0) {
                ImageDownloaderTask.getInstance().downloadImage(new WeakReference<Context>(context), image, url, key,
                        imagePath, "thumbnail", channelKey, imageBitmap, defaultDrawable, null,
                        DownloadType.HTTP);
            } else {
                image.setImageDrawable(defaultDrawable);
            }
        } else {
            image.setImageDrawable(defaultDrawable);
        }
    }

    /**
     * Normalizes a key through the XMPP connection; the cache read and write helpers both use it,
     * so a raw key and its normalized form land on the same cache entry.
     */
    public static String getChannelKey(String channelKey) {
        return XMPPClientConnection.getInstance().getJIDofChannelKey(channelKey);
    }

    /**
     * Memory-cache lookup only; it returns null for a null key or a cache miss and never reads
     * from disk.
     */
    public static Bitmap getImageChannelBitmap(String channelKey) {
        if (channelKey == null) {
            return null;
        }
        // Look up the memory cache with the normalized key.
        return BitmapCache.getInstance().getBitmapFromMemCache(getChannelKey(channelKey));
    }

    /**
     * Ignores the call when the key or the bitmap is null, so a null entry is never stored.
     */
    public static void saveImageChannelBitmap(String channelKey, Bitmap bitmap) {
        if (channelKey != null && bitmap != null) {
            BitmapCache.getInstance().addBitmapToMemoryCache(getChannelKey(channelKey), bitmap);
        }
    }

    /**
     * Rebuilds the row for one channel and applies it to every cached list. A Deleted status
     * removes it everywhere, including the repository. Otherwise it is updated in the my-channel,
     * subscription and market lists. The returned row is null for a null channel.
     */
    public static ChannelData updateAllCache(Channel channel) {
        // Populate the data if found.
        ChannelData temp = populateChannelData(channel);
        if (temp != null && temp.getStatus() != null && temp.getStatus() == ChannelSubscriptionStatus.Deleted) {
            // This remove from all the list.
            deleteAllCache(temp);

            // Delete from REpository.
            ChannelsRepository.getInstance().delete(channel);
        } else if (temp != null) {
            // Update the cache
            updateChannelCacheListing(temp, channel);
        }
        return temp;
    }

    public static void updateChannelCacheListing(ChannelData aChannelData, Channel channel) {
        updateMyChannel(aChannelData);
        updateMySubscription(aChannelData);
        updateMarket(aChannelData);
    }

    /**
     * OWNER or ADMIN rows are inserted or updated in the my-channel list, and any other role
     * removes the row from it, so a channel leaves that list when the user loses admin rights.
     */
    public static void updateMyChannel(ChannelData channel) {
        if (channel != null) {
            if (channel.getMyRole() == Role.OWNER || channel.getMyRole() == Role.ADMIN) {
                updateCache(ChannelThread.getInstance().getListChannel(), channel, false);
            } else {
                // Delete from the listing if available.
                deleteCache(ChannelThread.getInstance().getListChannel(), channel);
            }
        }
    }

    /**
     * SUBSCRIBER rows are inserted or updated in the subscription list and any other role removes
     * them. Unlike updateMyChannel, a null argument is not checked.
     */
    public static void updateMySubscription(ChannelData channel) {
        if (channel.getMyRole() == Role.SUBSCRIBER) {
            // Update on My subscription list.
            updateCache(SubscriptionThread.getInstance().getListChannel(), channel, false);
        } else {
            deleteCache(SubscriptionThread.getInstance().getListChannel(), channel);
        }
    }

    /**
     * Market lists are only refreshed: updateCache with isMarket true replaces an existing row and
     * never adds or re-sorts, so a channel never appears in a market list it was not already in.
     */
    public static void updateMarket(ChannelData channel) {
        // Update on the category list
        updateCache(ChannelMarket.getInstance().getListHot(), channel, true);
        updateCache(ChannelMarket.getInstance().getListTop(), channel, true);
        updateCache(ChannelMarket.getInstance().getListNew(), channel, true);
        updateCache(ChannelMarket.getInstance().getListSearch(), channel, true);
        updateCache(ChannelMarket.getInstance().getListCategoryDetail(), channel, true);
    }

    /**
     * Removes the channel from the my-channel and subscription lists and from every market list
     * that deleteMarket covers.
     */
    public static void deleteAllCache(ChannelData channel) {
        // This remove from all the list.
        deleteCache(ChannelThread.getInstance().getListChannel(), channel);
        deleteCache(SubscriptionThread.getInstance().getListChannel(), channel);

        deleteMarket(channel);
    }

    /**
     * Covers the hot, top, new, search and category-detail lists; the category listing itself is
     * not touched.
     */
    public static void deleteMarket(ChannelData channel) {
        // This remove from all the list.
        deleteCache(ChannelMarket.getInstance().getListHot(), channel);
        deleteCache(ChannelMarket.getInstance().getListTop(), channel);
        deleteCache(ChannelMarket.getInstance().getListNew(), channel);
        deleteCache(ChannelMarket.getInstance().getListSearch(), channel);

        deleteCache(ChannelMarket.getInstance().getListCategoryDetail(), channel);
    }

    /**
     * Removes only the first entry whose channel ID matches, compared ignoring case. An empty list
     * or a null channel does nothing.
     */
    public static void deleteCache(List<ChannelData> list, ChannelData channel) {
        if (list.size() != 0 && channel != null) {
            for (Iterator<ChannelData> iterator = list.iterator(); iterator.hasNext();) {
                ChannelData temp = iterator.next();
                if (temp != null && temp.getChannelID().equalsIgnoreCase(channel.getChannelID())) {
                    // This is where we perform the deletion
                    iterator.remove();
                    break;
                }
            }
        }

    }

    /**
     * Replaces the first row with the same channel ID, compared ignoring case. For personal lists
     * a new channel goes to index 0 without sorting, while a replaced one triggers a full
     * newest-first re-sort so its new timestamp moves it. Market lists only get the replacement.
     * The list, its entries and the channel must all be non-null.
     */
    public static void updateCache(List<ChannelData> list, ChannelData channel, boolean isMarket) {
        // Do iteration on the category channel detail.
        boolean isExist = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getChannelID().equalsIgnoreCase(channel.getChannelID())) {
                // Update the channel then.
                list.set(i, channel);
                isExist = true;
                break;
            }
        }
        if (!isMarket) {
            // Add to the front indicating the first position should be the
            // last data.
            if (!isExist) {
                // Only add if notfound
                list.add(0, channel);
            } else {
                sortUnreadChannels(list);
            }
        }
    }

    /**
     * Sorts in place with UnreadSorting. A failure is logged rather than thrown, so callers carry
     * on with the list however the sort left it.
     */
    private static void sortUnreadChannels(List<ChannelData> list) {
        if (list != null) {
            try {
                // Sort the unread channels
                Collections.sort(list, new UnreadSorting());
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
        }
    }

    /**
     * Returns the live cache list held by the matching singleton, so changes the caller makes to
     * it change the shared cache. FEATURED maps to the hot list, and unknown types get a new empty
     * list that is not tied to any cache.
     */
    public static List<ChannelData> getListByType(ListType type) {
        List<ChannelData> listChannel;
        switch (type) {

            case MYCHANNEL:
                // Retrieve existing list
                listChannel = ChannelThread.getInstance().getListChannel();

                break;

            case MYSUBSCRIPTION:
                // Retrieve existing list
                listChannel = SubscriptionThread.getInstance().getListChannel();

                break;

            case FEATURED:
                // Retrieve existing list
                listChannel = ChannelMarket.getInstance().getListHot();

                break;

            case TOP:
                // Retrieve existing list
                listChannel = ChannelMarket.getInstance().getListTop();

                break;

            case NEW:
                // Retrieve existing list
                listChannel = ChannelMarket.getInstance().getListNew();

                break;

            case CATEGORY:
                // Retrieve existing list
                listChannel = ChannelMarket.getInstance().getListCategory();

                break;

            case SEARCH:
                // Return existing list of search
                listChannel = ChannelMarket.getInstance().getListSearch();
                break;
            case CATEGORY_ITEM:
                // Retrieve existing list
                listChannel = ChannelMarket.getInstance().getListCategoryDetail();
                break;
            default:
                listChannel = new ArrayList<ChannelData>();
                break;
        }
        return listChannel;
    }

    /**
     * The cast truncates toward zero, so 12.9 gives "Subscribers : 12".
     */
    public static String getNumberOfSubscriber(float numberOfSubscriber) {
        return String.format("Subscribers : %d", (int) numberOfSubscriber);
    }

    /**
     * Update the cache and file of image channel. Important to note the channel
     * key must not be null. All truncate for key will be done here.
     *
     * @param imageView  imageview
     * @param imageModel images model
     * @param key        key of cache
     * @param imagePath  image path direction
     */
    public static void updateCacheAndFile(final ImageView imageView, final ImagesModel imageModel, final String key,
            final String imagePath) {
        // Update the channel's bitmap
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (imageView != null && key != null) {
                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        if (bitmap != null) {
                            // Update the image cache.
                            saveImageChannelBitmap(key, bitmap);

                            // Move the file to channel folder
                            File lastFile = new File(imageModel.getFilePath());
                            File targetFile = new File(imagePath);
                            // An existing target is deleted before copying so the new image
                            // replaces it.
                            if (targetFile.exists()) {
                                // Delete first it is for overwrite process.
                                targetFile.delete();
                            }

                            FilesUtils.getInstance().copyFile(lastFile, targetFile);
                            // Remove the last file
                            if (lastFile.exists()) {
                                lastFile.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("Exception ", e);
                }
            }
        }).start();
    }

    /**
     * A key is accepted when it is non-null, non-empty and contains no space: "abc" passes, while
     * "" and "a b" fail. Other whitespace such as tabs is not checked.
     */
    public static boolean isChannelKeyValid(String channelKey) {
        return (channelKey != null && channelKey.length() > 0 && !channelKey.contains(" "));
    }

    /**
     * Create list for channel type
     *
     * @return list of channel type
     */
    public static List<PopUpData> getPopUpChannelType() {
        // Create the number of list order options
        List<PopUpData> sampleList = new ArrayList<PopUpData>();
        for (ChannelType aChType : ChannelType.values()) {
            sampleList.add(new PopUpData(false, aChType.ordinal(), aChType.getName(),
                    ContextUtils.getString(aChType.getResourceid())));
        }
        return sampleList;
    }

    /**
     * Retrieve all communication mode. That will conver the value id.
     *
     * @param valueID value id of communication mode.
     * @return This will return the communication mode.
     */
    public static CommunicationMode getCommunicationMode(int valueID) {
        // Maps an option ID back to its constant by ordinal. Any ID equal to or greater than the
        // number of constants falls back to ONEWAY.
        return valueID >= CommunicationMode.values().length ? CommunicationMode.ONEWAY : CommunicationMode.values()[valueID];
    }

    /**
     * Retrieve mapping type of channel
     *
     * @param valueID value id of channel type
     * @return channel type value
     */
    public static ChannelType getChannelType(int valueID) {
        // Same ordinal mapping for channel types, with PERSONAL as the fallback for IDs past the
        // last constant.
        return valueID >= ChannelType.values().length ? ChannelType.PERSONAL : ChannelType.values()[valueID];
    }

    /**
     * Create list for channel communication mode type
     *
     * @return list of comminucation mode
     */
    public static List<PopUpData> getPopUpCommunicationMode() {
        // Create the number of list order options
        List<PopUpData> sampleList = new ArrayList<PopUpData>();
        for (CommunicationMode aCommuniMode : CommunicationMode.values()) {
            sampleList.add(new PopUpData(false, aCommuniMode.ordinal(), aCommuniMode.getName(),
                    ContextUtils.getString(aCommuniMode.getResourceID())));
        }
        return sampleList;
    }

    /**
     * Comparator to sorting according to the last activity.
     */
    public static class UnreadSorting implements Comparator<ChannelData> {

        @Override
        public int compare(ChannelData o1, ChannelData o2) {
            if (o1.getLastTimestamp() == null && o2.getLastTimestamp() == null) {
                return 0;
            } else if (o1.getLastTimestamp() == null && o2.getLastTimestamp() != null) {
                return 1;
            } else if (o1.getLastTimestamp() != null && o2.getLastTimestamp() == null) {
                return -1;
            } else {
                // The arguments are swapped on purpose so that later dates come first.
                return o2.getLastTimestamp().compareTo(o1.getLastTimestamp());
            }

        }

    }
}
