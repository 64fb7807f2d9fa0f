/*
 * Coordinates channel operations between the screen listener, a remote action server and the local
 * repositories. Nearly every public request method follows the same path. It builds a
 * GlobalObjectParser or FlagChannelObjectParser payload and passes it to GetServerResponse with an
 * action address made of Config.ACTION_URL plus a string resource. It runs the reply through
 * ServerResponseHandler, and on success writes the result into the channel, category,
 * channel-user, user, notification or message repositories before returning the ServerResponse.
 * Requests that carry images go through UploadFile first, and create and setting results reach the
 * UI through the single ChannelListener. Background pending-subscriber refreshes run on a
 * single-thread executor, while image-cache cleanup runs on its own short-lived threads.
 */
package com.milenex.inphochat.client.channel;

import android.content.Context;
import android.util.SparseArray;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.jsonobject.Approval;
import com.milenex.inphochat.client.channel.jsonobject.Criteria;
import com.milenex.inphochat.client.channel.jsonobject.FlagChannelObjectParser;
import com.milenex.inphochat.client.channel.jsonobject.GlobalObjectParser;
import com.milenex.inphochat.client.channel.jsonobject.Reason;
import com.milenex.inphochat.client.channel.jsonobject.Review;
import com.milenex.inphochat.client.channel.jsonobject.Subscribers;
import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.message.MessageHandler;
import com.milenex.inphochat.client.message.MessageReadManager;
import com.milenex.inphochat.data.CategoryChannelRepository;
import com.milenex.inphochat.data.ChannelListTypeRepository;
import com.milenex.inphochat.data.ChannelUsersRepository;
import com.milenex.inphochat.data.ChannelsCategoryRepository;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.FlagNotificationRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.NotificationRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.json.model.ChannelLastEvent;
import com.milenex.inphochat.json.model.JSONMessages;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.model.ChannelMandatory;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.model.ServerResponse;
import com.milenex.inphochat.modeldata.CategoryChannel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.modeldata.ChannelsCategory;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.Notification;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.UploadFile;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CheckFriendUtils;
import com.milenex.inphochat.utils.ComparatorUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LastEventUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.inphochat.utils.ServerResponseHandler;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton whose request methods wait on the GetServerResponse result on the calling
 * thread; only requestAllPendingSubscribersBGThread and the image-cache cleanup hand work to other
 * threads, so callers choose the thread on which every other network round trip and repository
 * write runs.
 */
public class ChannelManager {
    private final static Logger logger = LoggerFactory.getLogger(ChannelManager.class);
    /**
     * Created eagerly during class initialization, so the constructor, and with it
     * ContextUtils.getContext and XMPPClientConnection.getInstance, runs the first time any code
     * touches ChannelManager; the context must already be available at that moment.
     */
    private final static ChannelManager instance = new ChannelManager();
    /**
     * Static but assigned by the private constructor; every action address below reads its
     * endpoint name from this context's resources, so it stays whatever ContextUtils returned when
     * the singleton was built.
     */
    private static Context context;
    /**
     * Single worker thread, so pending-subscriber refreshes queued by
     * requestAllPendingSubscribersBGThread run one after another in submission order and never
     * overlap each other's notification deletes and inserts.
     */
    private final ExecutorService executorService;
    private final XMPPClientConnection clientConnection;
    /**
     * Only one listener is held; setting a new one replaces the old, and while it is null the
     * create/update, listing and recommend callbacks are silently skipped.
     */
    private ChannelListener channelListener;

    /**
     * The executor and the connection are fixed for the life of the singleton; only the context
     * field is static and shared across the class.
     */
    private ChannelManager() {
        executorService = Executors.newSingleThreadExecutor();
        context = ContextUtils.getContext();
        clientConnection = XMPPClientConnection.getInstance();
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * Replaces any previously registered listener; pass null to stop receiving callbacks.
     */
    public void setChannelListener(ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    /**
     * With an image, the channel, its key and its name are attached to the upload model and
     * UploadFile is asked to upload with type create_channel; this branch does not call
     * createChannel itself. Without an image the server create runs directly on this thread.
     */
    public void requestCreateChannel(Channel channel, final ImagesModel tempUpload) {
        if (tempUpload != null) {
            tempUpload.setChannel(channel);
            tempUpload.setJid(channel.getChannelKey());
            tempUpload.setName(channel.getName());
            UploadFile.getInstance().requestToUpload(UploadFile.Type.create_channel
                    , null, tempUpload, null, FilesUtils.FileType.image, null);
        } else {
            createChannel(channel);
        }
    }

    /**
     * Each non-null image is uploaded with type UPLOAD_ONLY, and createChannel runs here only when
     * no upload was started. For example, {null, img} gives count 1 against length 2, so only the
     * upload is requested, while {null, null} gives count 2 >= 2 and the channel is created
     * straight away; a null or empty array also creates directly.
     */
    public void requestCreateChannelV2(Channel channel, final ImagesModel... images) {
        if (images != null && images.length > 0) {
            int currentLength = images.length;
            int count = 0;
            for (ImagesModel tempUpload : images) {
                if (tempUpload == null) {
                    count++;
                } else {
                    tempUpload.setChannel(channel);
                    tempUpload.setName(channel.getName());
                    tempUpload.setJid(channel.getChannelKey());
                    UploadFile.getInstance().requestToUpload(UploadFile.Type.UPLOAD_ONLY
                            , null, tempUpload, null, FilesUtils.FileType.image, null);
                }
            }
            // count equals the number of null entries, so this test is true only when every slot
            // was null.
            if (count >= currentLength) {
                createChannel(channel);
            }
        } else {
            createChannel(channel);
        }
    }

    /**
     * Parses the channel_version string resource as an int; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException. Version 2 switches create, get setting, set
     * setting and get detail to their _v2 endpoints.
     */
    private boolean isChannelVersion2() {
        return Integer.parseInt(ContextUtils.getString(R.string.channel_version)) == 2;
    }

    /**
     * Sends the new channel to the create endpoint and, on success, stores it locally as owned by
     * the current user; either way the outcome is reported through publishServerResponseCallback,
     * passing uploadImages through so the listener can match the result to its uploads.
     */
    public void createChannel(Channel channel, ImagesModel... uploadImages) {
        GlobalObjectParser responsePayload = new GlobalObjectParser();
        responsePayload.setChannel(channel);
        // Before sending, the channel held by the payload receives a key-without-JID value derived
        // from its channel key by the connection, so the server gets both forms.
        responsePayload.getChannel().setChannelKeyWithoutJID(clientConnection.getChannelKeyofJID(responsePayload.getChannel().getChannelKey()));
        GlobalObjectParser serverResponseMapper = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(responsePayload, MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources().getString(isChannelVersion2() ? R.string.create_channel_v2 : R.string.create_channel)));
        ServerResponse serverResponse = ServerResponseHandler.getInstance().processServerResponse(serverResponseMapper);
        // On success the server-assigned id is copied in first, because the repository create and
        // the category rows written by validatesChannelCategories are keyed by that id.
        if (!serverResponse.isError()) {
            channel.setChannelId(serverResponseMapper.getChannelId());
            // A freshly created channel is marked as the user's own, with owner role and not as a
            // subscription, and its update time is set to the local clock.
            channel.setMySubcription(false);
            channel.setMyChannel(true);
            channel.setChannelKey(channel.getChannelKey());
            channel.setUpdateAt(new Date());
            channel.setRole(Channel.Role.OWNER);
            // A last-event JSON is attached only when LastEventUtils returns an event for
            // Create_Channel; otherwise the channel keeps whatever lastEvent it had.
            ChannelLastEvent channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Create_Channel);
            if (channelLastEvent != null) {
                String jsonExtra = LastEventUtils.getLastEventJson(channelLastEvent);
                channel.setLastEvent(jsonExtra);
            }
            ChannelsRepository.getInstance().create(channel);
            validatesChannelCategories(channel);
            // A null title and message tell the listener the operation succeeded; the failure
            // branch below supplies the create-channel dialog title and the server's error text
            // instead.
            publishServerResponseCallback(channel,
                    null, null, uploadImages);
        } else {
            publishServerResponseCallback(channel,
                    ContextUtils.getString(R.string.alert_dialog_lib_create_channel_title),
                    serverResponse.getErrorMessage(), uploadImages);
        }
    }

    /**
     * A null category list leaves existing category rows untouched; any non-null list, even an
     * empty one, makes insertChannelsCategory replace all stored rows for this channel id.
     */
    private void validatesChannelCategories(Channel channel) {
        if (channel.getCategories() != null) {
            insertChannelsCategory(CategoryChannelRepository.getInstance()
                    .getListCategoryChannelFromListString(channel.getCategories()), channel);
        }
    }

    /**
     * Public so other components can report channel results through the same listener; the
     * convention used in this class is null title and message for success.
     */
    public void publishServerResponseCallback(Channel channel, String title, String message, ImagesModel... uploadImages) {
        if (channelListener != null) {
            channelListener.onChannelUpdateCallback(channel, title, message, uploadImages);
        }
    }

    /**
     * Deletes every stored category link for the channel id before inserting, so the result is
     * exactly listCategories; a null list leaves the channel with no category rows at all.
     */
    public void insertChannelsCategory(List<CategoryChannel> listCategories, Channel channel) {
        ChannelsCategoryRepository.getInstance().deleteChannelsCategoryByChannelID(channel.getChannelId());
        List<ChannelsCategory> listChannelCategories = new ArrayList<ChannelsCategory>();
        if (listCategories != null) {
            for (CategoryChannel item : listCategories) {
                // Each link pairs one CategoryChannel with the channel, and the whole batch is
                // written in one INSERT call after the loop.
                listChannelCategories.add(new ChannelsCategory(item, channel));
            }
            ChannelsCategoryRepository.getInstance().updateAllCategoryChannels(listChannelCategories, DatabaseHelper.DDLType.INSERT);
        }
    }

    /**
     * Forwards a listing result, including page count, current page and list type, to the listener
     * when one is registered.
     */
    public void publishChannelListing(boolean isFailed, List<Channel> listing, Integer pageCount, Integer currentPage, ChannelListType.ListType listType) {
        if (channelListener != null) {
            channelListener.onGettingChannelCallback(isFailed, listing, pageCount, currentPage, listType);
        }
    }

    /**
     * Asks the server whether a channel key is free and turns any status other than "available"
     * into an error. For example, a successful reply with status "taken" returns a response with
     * isError true and the channel_key_already_used message, while a transport or server error is
     * returned as ServerResponseHandler produced it.
     */
    public ServerResponse requestCheckChannelKey(String channelKey) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelKey(channelKey);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload, MessageFormat.format("{0}{1}", Config.ACTION_URL,
                        context.getResources().getString(R.string.check_channel_key)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            boolean isKeyExist = serverResponsePayload.getChannelKeyStatus().equals("available");
            if (!isKeyExist) {
                response.setError(true);
                response.setErrorMessage(ContextUtils.getContext().getString(R.string.channel_key_already_used));
            }
        }
        return response;
    }

    /**
     * Requests categories incrementally: when a cached category exists its update time is sent,
     * otherwise the payload is null and the full list is requested.
     */
    public List<CategoryChannel> requestCategoryListing() {
        CategoryChannel lastUpdatedCategory = CategoryChannelRepository.getInstance().getCategoryChannelSortingByUpdateAt();
        GlobalObjectParser reqPayload = null;
        if (lastUpdatedCategory != null) {
            reqPayload = new GlobalObjectParser();
            reqPayload.setLatestUpdateAt(lastUpdatedCategory.getUpdateAt());
        }
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload, MessageFormat.format("{0}{1}", Config.ACTION_URL,
                        context.getResources().getString(R.string.get_channel_categories)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        // On a successful reply that carries categories, local categories absent from it are
        // deleted and the rest are inserted or updated; the method then returns the stored list
        // sorted by name in every case, so a failed request still yields the cached categories.
        if (!response.isError() && serverResponsePayload.getCategories() != null) {
            CategoryChannelRepository.getInstance().deleteCategoriesNotIn(serverResponsePayload.getCategories());
            CategoryChannelRepository.getInstance().updateAllCategoryChannels(serverResponsePayload.getCategories(), DatabaseHelper.DDLType.INSERT_UPDATE);

        }
        return CategoryChannelRepository.getInstance().getCategoryChannelSortingByName();
    }

    /**
     * Fetches the server's setting view of a channel and stores it, keeping local membership
     * fields; on failure it returns the caller's channel with categories rebuilt from stored rows.
     */
    public ServerResponse requestGetChannelSetting(Channel channel) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(isChannelVersion2() ? R.string.get_channel_setting_v2 : R.string.get_channel_setting)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        Channel serverChannel = null;
        if (!response.isError()) {
            serverChannel = serverResponsePayload.getChannel();
            // Cached image files are compared against the old URLs before the local record is
            // overwritten; the comparison and deletion run on a separate thread.
            deleteBitmapCacheChannel(channel.getImageUrl(), serverChannel.getImageUrl(),
                    channel.getCoverImageUrl(), serverChannel.getCoverImageUrl(), channel.getChannelKey());
            // The server copy becomes the stored record, so the subscription, ownership, role,
            // pending, silent, deleted and rejected values are carried over from the local channel
            // first; without this they would be lost on update.
            serverChannel.setMySubcription(channel.isMySubcription());
            serverChannel.setMyChannel(channel.isMyChannel());
            serverChannel.setRole(channel.getRole());
            serverChannel.setIsPending(channel.getIsPending());
            serverChannel.setIsSilent(channel.getIsSilent()); // set the changed isSilent back into server channel object
            serverChannel.setIsDeleted(channel.getIsDeleted()); // set the isDeleted back from channel object
            serverChannel.setRejected(channel.getIsRejected());
            validatesChannelCategories(serverChannel);
            // Channel-user rows for this id are cleared before getChannelUsers rebuilds them from
            // the management list, so managers who are no longer listed do not remain; when
            // management is null, getChannelUsers returns without writing anything and the rows
            // stay cleared.
            ChannelUsersRepository.getInstance().deleteChannelAfterDeletedSuccess(serverChannel.getChannelId());
            getChannelUsers(serverChannel, serverChannel.getManagement());
            ChannelsRepository.getInstance().update(serverChannel);
        }
        // On failure, the channel's category field is rebuilt from stored rows as id strings, for
        // example rows for categories 3 and 7 give ["3", "7"], so the returned channel shows what
        // is saved locally.
        if(serverChannel == null){
            List<ChannelsCategory> channelsCategoryList = ChannelsCategoryRepository.getInstance().getCategoryChannelsByChannelID
                    (channel.getChannelId());
            List<String> listCategory = new ArrayList<String>();
            if (channelsCategoryList != null) {
                for (ChannelsCategory item : channelsCategoryList) {
                    listCategory.add(String.valueOf(item.getCategoryChannel().getCategoryId()));
                }
            }
            channel.setCategories(listCategory);
        }
        response.setChannel(serverChannel == null ? channel : serverChannel);
        return response;
    }

    /**
     * Same split as requestCreateChannel: with an image the upload is requested with type
     * change_channel_setting and this branch does not call setChannelSetting; without one the
     * update runs directly.
     */
    public void requestSetChannelSetting(Channel channel, final ImagesModel imageUpload) {
        if (imageUpload != null) {
            imageUpload.setChannel(channel);
            imageUpload.setName(channel.getName());
            imageUpload.setJid(channel.getChannelKey());
            UploadFile.getInstance().requestToUpload(UploadFile.Type.change_channel_setting
                    , null, imageUpload, null, FilesUtils.FileType.image, null);
        } else {
            setChannelSetting(channel);
        }
    }

    /**
     * Starts an UPLOAD_ONLY upload for each non-null image and calls setChannelSetting here only
     * when every entry is null or the array is null or empty; for example {img, null} starts one
     * upload and does not update.
     */
    public void requestSetChannelSettingV2(Channel channel, final ImagesModel... images) {
        if (images != null && images.length > 0) {
            int currentLength = images.length;
            int count = 0;
            for (ImagesModel tempUpload : images) {
                if (tempUpload == null) {
                    count++;
                } else {
                    tempUpload.setChannel(channel);
                    tempUpload.setName(channel.getName());
                    tempUpload.setJid(channel.getChannelKey());
                    UploadFile.getInstance().requestToUpload(UploadFile.Type.UPLOAD_ONLY
                            , null, tempUpload, null, FilesUtils.FileType.image, null);
                }
            }
            if (count >= currentLength) {
                setChannelSetting(channel);
            }
        } else {
            setChannelSetting(channel);
        }
    }

    /**
     * Sends only what changed between the stored and edited copies, then saves the full edited
     * channel on success; the outcome goes to the listener, and any exception is only logged, so
     * no callback is made in that case.
     */
    public void setChannelSetting(Channel channel, ImagesModel... uploadImages) {
        Channel itemNew;
        Channel channelComparison = ChannelsRepository.getInstance().getChannelsByChannelId(channel.getChannelId());
        try {
            // The stored copy and the edited channel go through ComparatorUtils; the update
            // proceeds only when it returns a Channel, and any other result ends the method with
            // no request and no callback.
            Object object = ComparatorUtils.executeComparator(channelComparison, channel, Channel.class);
            if (object instanceof Channel) {
                itemNew = (Channel) object;
            } else {
                itemNew = null;
            }
            if(itemNew != null) {
                // These fields are cleared on the request object so their values are not sent;
                // categories are added back below only when they differ from the stored ones.
                itemNew.setLastEvent(null);
                itemNew.setStatus(null);
                itemNew.setMyChannel(null);
                itemNew.setNumberOfSubscribers(null);
                itemNew.setNumOfPendingSubscribers(null);
                itemNew.setRole(null);
                itemNew.setIsSilent(null);
                itemNew.setManagement(null);
                itemNew.setCategories(null);
                // Requested category ids come from the edited channel's strings, and stored ids
                // come from the ChannelsCategory rows.
                List<Integer> listCategories = new ArrayList<Integer>();
                List<CategoryChannel> listData = CategoryChannelRepository.getInstance().getListCategoryChannelFromListString(channel.getCategories());
                if (listData != null) {
                    for (CategoryChannel categoryChannel : listData) {
                        listCategories.add(categoryChannel.getCategoryId());
                    }
                }
                List<ChannelsCategory> channelsCategoryList = ChannelsCategoryRepository.getInstance().getCategoryChannelsByChannelID(channel.getChannelId());
                List<Integer> listIntegerCates = new ArrayList<Integer>();
                if (channelsCategoryList != null) {
                    for (ChannelsCategory item : channelsCategoryList) {
                        listIntegerCates.add(item.getCategoryChannel().getCategoryId());
                    }
                }
                // Categories are sent only when both lists exist and differ. For example, new
                // [1,2] against stored [2,3] keeps common {2}, size 1 against 2 new entries, so
                // they are sent; new [1,2] against stored [2,1] has common size 2 and equal
                // lengths, so they are left out.
                if (channelsCategoryList != null && listData != null) {
                    Set<Integer> commonCategories = new HashSet<Integer>(listCategories);
                    commonCategories.retainAll(listIntegerCates);
                    if (commonCategories.size() != channel.getCategories().size() || listCategories.size() != listIntegerCates.size()) {
                        itemNew.setCategories(channel.getCategories());
                    }
                }
                // The id is set explicitly on the request object so the server can identify the
                // channel whatever the comparison result carried.
                itemNew.setChannelId(channel.getChannelId());
                GlobalObjectParser reqPayload = new GlobalObjectParser();
                reqPayload.setChannel(itemNew);
                GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(reqPayload, MessageFormat.format("{0}{1}", Config.ACTION_URL,
                        context.getResources().getString(isChannelVersion2() ? R.string.set_channel_setting_v2 : R.string.set_channel_setting)));
                ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
                // Cache cleanup compares the stored URLs with the edited ones; the full edited
                // channel, not the reduced request object, is saved, and its categories replace
                // the stored rows.
                if (!response.isError()) {
                    deleteBitmapCacheChannel(channelComparison.getImageUrl(), channel.getImageUrl(),
                            channelComparison.getCoverImageUrl(), channel.getCoverImageUrl(), channelComparison.getChannelKey());
                    ChannelsRepository.getInstance().update(channel);
                    validatesChannelCategories(channel);
                    publishServerResponseCallback(channel,
                            null, null, uploadImages);
                } else {
                    // On failure, the edited channel's categories are reset from the stored rows,
                    // so the listener receives a channel that matches local data along with the
                    // update-channel title and server message.
                    channelsCategoryList = ChannelsCategoryRepository.getInstance().getCategoryChannelsByChannelID(channel.getChannelId());
                    List<String> listCategory = new ArrayList<String>();
                    if (channelsCategoryList != null) {
                        for (ChannelsCategory item : channelsCategoryList) {
                            listCategory.add(String.valueOf(item.getCategoryChannel().getCategoryId()));
                        }
                    }
                    channel.setCategories(listCategory);
                    publishServerResponseCallback(channel,
                            ContextUtils.getString(R.string.alert_dialog_lib_update_channel_title),
                            response.getErrorMessage(), uploadImages);
                }
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error Setting channel", e);
        }
    }

    /**
     * Fetches full channel detail and saves it. When the caller's channel has an id, local
     * membership fields are kept; when it has none, the result is marked both as a subscription
     * and as the user's own channel.
     */
    public ServerResponse requestGetChannelDetail(Channel channel) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(isChannelVersion2() ? R.string.get_channel_detail_v2 : R.string.get_channel_detail)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        Channel serverChannel = null;
        if (!response.isError()) {
            serverChannel = serverResponsePayload.getChannel();
            if (channel.getChannelId() != null) {
                deleteBitmapCacheChannel(channel.getImageUrl(), serverChannel.getImageUrl(),
                        channel.getCoverImageUrl(), serverChannel.getCoverImageUrl(), channel.getChannelKey());
                serverChannel.setMySubcription(channel.isMySubcription());
                serverChannel.setMyChannel(channel.isMyChannel());
                serverChannel.setRole(channel.getRole());
                serverChannel.setIsPending(channel.getIsPending());
                serverChannel.setRejected(channel.getIsRejected());
                serverChannel.setIsDeleted(channel.getIsDeleted());
            } else {
                serverChannel.setMySubcription(true);
                serverChannel.setMyChannel(true);
            }
            // Recent posts are stored as a JSON string via the shared ObjectMapper; if there are
            // none, or serialization throws, the stored recentPost becomes null.
            String json = null;
            try {
                if (serverChannel.getRecentPosts() != null) {
                    json = ObjectMapperUtils.getInstance().getObjectMapper().writeValueAsString(serverChannel.getRecentPosts());
                }
            } catch (Exception e) { // if error parsing set null to the json
                logger.error("Exception ", e);
            }
            // Applies to both branches, so the pending flag always comes from the caller's
            // channel, even for a channel without an id.
            serverChannel.setIsPending(channel.getIsPending());
            serverChannel.setRecentPost(json);
            validatesChannelCategories(serverChannel);
            // Categories are saved first and then cleared on the returned object, so the equality
            // check that sets changed compares the channels without the server's category list.
            ChannelsRepository.getInstance().createOrUpdate(serverChannel);
            serverChannel.setCategories(null);
            response.setChanged(!channel.equals(serverChannel));
        }
        // On failure the caller's channel is returned with categories rebuilt from stored rows as
        // id strings, the same fallback as requestGetChannelSetting.
        if(serverChannel == null) {
            List<ChannelsCategory> channelsCategoryList = ChannelsCategoryRepository.getInstance().getCategoryChannelsByChannelID
                    (channel.getChannelId());
            List<String> listCategory = new ArrayList<String>();
            if (channelsCategoryList != null) {
                if (channelsCategoryList != null) {
                    for (ChannelsCategory item : channelsCategoryList) {
                        listCategory.add(String.valueOf(item.getCategoryChannel().getCategoryId()));
                    }
                }
            }
            channel.setCategories(listCategory);
        }
        response.setChannel(serverChannel == null ? channel : serverChannel);
        return response;
    }

    /**
     * Null channels are ignored; otherwise the refresh for this single channel is queued on the
     * executor with isAll false, so only this channel's notifications are replaced.
     */
    public void requestAllPendingSubscribersBGThread(final Channel channel) {
        if (channel == null) {
            return;
        }
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                List<Channel> listChannels = new ArrayList<Channel>();
                listChannels.add(channel);
                requestAllPendingSubscribers(listChannels, false);
            }
        });
    }

    /**
     * Rebuilds subscription-request notifications from the server's pending subscriber list. With
     * a non-empty list, only channels the user owns are sent, and if none qualify the method
     * returns null without a request, so callers must handle a null result. With a null or empty
     * list, the payload is null and no ids are sent.
     */
    public ServerResponse requestAllPendingSubscribers(List<Channel> listChannels, boolean isAll) {
        GlobalObjectParser reqPayload = null;
        if (listChannels != null && listChannels.size() > 0) {
            reqPayload = new GlobalObjectParser();
            List<Integer> listRequest = new ArrayList<Integer>();
            SparseArray<Channel> mapList = new SparseArray<Channel>();
            populateRequestListChannelByID(listChannels, listRequest, mapList);
            if (listRequest.size() <= 0) {
                return null;
            }
            reqPayload.setChannelIDs(listRequest);
        }
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(R.string.get_all_pending_subscribers)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        // Nothing is deleted or inserted unless the server reply is a success, so stored
        // notifications survive a failed refresh.
        if (!response.isError()) {
            List<Notification> listCreate = null;
            if (serverResponsePayload != null && serverResponsePayload.getPendingSubscribers() != null) {
                listCreate = new ArrayList<Notification>();
                Set<String> removeDuplicate = new HashSet<String>();
                // Entries without a channel id, or whose channel is not stored locally, produce no
                // notification.
                for (Subscribers temp : serverResponsePayload.getPendingSubscribers()) {
                    if (temp.getChannelId() != null) {
                        Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(temp.getChannelId());
                        if (channel != null) {
                            // The packet id is derived from the current sent time, and every
                            // notification starts unviewed with a UTC timestamp.
                            String packetID =
                                    CalendarUtils.getInstance().getSentTime(CalendarUtils.getInstance().getSentTime());
                            String userJID = XMPPClientConnection.getInstance().getJIDofUserID(temp.getJid());
                            // Duplicates are dropped by channel id plus user JID. For example, two
                            // entries for channel 5 from the same user produce one notification,
                            // while the same user pending in channels 5 and 6 produces two.
                            String key = channel.getChannelId() + userJID;
                            if (!removeDuplicate.contains(key)) {
                                Notification notification = new Notification(
                                        packetID, Notification.NotificationType.subcription_request, channel.getChannelKey(),
                                        userJID, null, temp.getName(), CalendarUtils.GetUTCdatetimeAsDate(),
                                        Notification.NotificationViewType.unviewed);
                                removeDuplicate.add(key);
                                listCreate.add(notification);
                            }
                        }
                    }
                }
            }
            // Old notifications are removed even when the reply lists no pending subscribers.
            // isAll clears every notification; otherwise only those whose channel key, converted
            // to JID form, matches one of the given channels are cleared.
            if (isAll) {
                NotificationRepository.getInstance().deleteAll();
            } else {
                if (listChannels != null && listChannels.size() > 0) {
                    List<String> channelKeys = new ArrayList<String>();
                    for (Channel aChannel : listChannels) {
                        if (aChannel != null && aChannel.getChannelKey() != null) {
                            channelKeys.add(XMPPClientConnection.getInstance().getJIDofChannelKey(aChannel.getChannelKey()));
                        }
                    }
                    if (channelKeys.size() > 0) {
                        NotificationRepository.getInstance().deleteNotificationByChannels(channelKeys);
                    }
                }
            }
            // Inserts or updates the new list, and MessageHandler's channel listener is told to
            // refresh all notifications only when at least one was created.
            if (listCreate != null && listCreate.size() > 0) {
                NotificationRepository.getInstance().updateListNoficationUsers(listCreate, DatabaseHelper.DDLType.INSERT_UPDATE);
                if (MessageHandler.getInstance().getChannelListener() != null) {
                    MessageHandler.getInstance().getChannelListener().onChannelUpdateAllNotification();
                }
            }
        }
        return response;
    }

    /**
     * Adds the id and channel only for channels whose Boolean isMyChannel is non-null and true;
     * the SparseArray is keyed by the int channel id.
     */
    private void populateRequestListChannelByID(List<Channel> listChannels, List<Integer> listRequest, SparseArray<Channel> mapList) {
        for (Channel channel : listChannels) {
            if (channel.isMyChannel() != null && channel.isMyChannel()) {
                listRequest.add(channel.getChannelId());
                mapList.put(channel.getChannelId(), channel);
            }
        }
    }

    /**
     * Copies each incoming pending-subscriber count onto the stored channel with the same id and
     * updates those in one batch. It returns the channels that are not stored locally, or null
     * when every one was found; entries with a null id are skipped.
     */
    private List<Channel> updateChannelPendingSubscriber(List<Channel> subscribers) {
        List<Channel> updateChannels = new ArrayList<Channel>();
        List<Channel> unknownChannels = null;
        for (Channel channel : subscribers) {
            if (channel.getChannelId() != null) {
                Channel tempChannel = ChannelsRepository.getInstance().getChannelsByChannelId(channel.getChannelId());
                if (tempChannel != null) {
                    tempChannel.setNumOfPendingSubscribers(channel.getNumOfPendingSubscribers());
                    updateChannels.add(tempChannel);
                } else {
                    if (unknownChannels == null) {
                        unknownChannels = new ArrayList<Channel>();
                    }
                    unknownChannels.add(channel);
                }
            }
        }
        ChannelsRepository.getInstance().updateListChannelUsers(updateChannels, DatabaseHelper.DDLType.UPDATE);
        return unknownChannels;
    }

    /**
     * Evicts three memory-cache entries for a key: the channel derived from the key, the
     * "thumbs_c_" prefixed key in JID form, and the key as given. For key "k" these are
     * getChannelFromChannelKey("k"), getJIDofChannelKey("thumbs_c_k") and "k".
     */
    private void deleteBitmapCache(String channelKey) {
        String channelKeyLow = "thumbs_c_" + channelKey;
        BitmapCache.getInstance().deleteBitmapFromMemoryCache(
                XMPPClientConnection.getInstance().getChannelFromChannelKey(channelKey));
        BitmapCache.getInstance().deleteBitmapFromMemoryCache(
                XMPPClientConnection.getInstance().getJIDofChannelKey(channelKeyLow));
        BitmapCache.getInstance().deleteBitmapFromMemoryCache(channelKey);
    }

    /**
     * Removes the low-resolution cover file, then evicts the memory entries under the "cover_"
     * prefixed key.
     */
    private void deleteFileBitmapCacheCoverChannelLow(String channelKey) {
        String path = ChannelMandatory.getChannelCoverImagePathLow(channelKey);
        deleteFile(path);
        deleteBitmapCache("cover_" + channelKey);
    }

    /**
     * Same as the low variant but for the full-size cover path; both cover variants evict the same
     * "cover_" keys.
     */
    private void deleteFileBitmapCacheCoverChannelHigh(String channelKey) {
        String path = ChannelMandatory.getChannelCoverImagePath(channelKey);
        deleteFile(path);
        deleteBitmapCache("cover_" + channelKey);
    }

    /**
     * Removes the low-resolution channel image file and the memory entries stored under the plain
     * key.
     */
    private void deleteFileBitmapCacheChannelLow(String channelKey) {
        String path = ChannelMandatory.getChannelImagePathLow(channelKey);
        deleteFile(path);
        deleteBitmapCache(channelKey);
    }

    /**
     * A missing file is a no-op, and the result of delete is not checked.
     */
    private void deleteFile(String path) {
        File imageFile = new File(path);
        if (imageFile.exists()) {
            imageFile.delete();
        }
    }

    /**
     * Full-size counterpart of deleteFileBitmapCacheChannelLow.
     */
    private void deleteFileBitmapCacheChannelHigh(String channelKey) {
        String path = ChannelMandatory.getChannelImagePath(channelKey);
        deleteFile(path);
        deleteBitmapCache(channelKey);
    }

    /**
     * Runs on a new thread for each call, so files may still be deleted after the caller has saved
     * the new record. The key is converted to JID form when non-null. Images are removed when the
     * new URL is an empty string or when both URLs exist and differ ignoring case. For example,
     * "a.png" to "b.png" deletes, "A.png" to "a.png" keeps, null to "b.png" keeps, and any old URL
     * to "" deletes; the same rules apply to the cover.
     */
    private void deleteBitmapCacheChannel(final String channelUrl, final String newChannelUrl, final String channelCoverUrl, final String newchannelCoverUrl, final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String channelKey = key;
                if (key != null) {
                    channelKey = XMPPClientConnection.getInstance().getJIDofChannelKey(key);
                }
                if ((newChannelUrl != null && newChannelUrl.length() <= 0) ||
                        (channelUrl != null && newChannelUrl != null && !channelUrl.equalsIgnoreCase(newChannelUrl))) {
                    deleteFileBitmapCacheChannelLow(channelKey);
                    deleteFileBitmapCacheChannelHigh(channelKey);
                }
                if ((newchannelCoverUrl != null && newchannelCoverUrl.length() <= 0) ||
                        (channelCoverUrl != null && newchannelCoverUrl != null && !channelCoverUrl.equalsIgnoreCase(newchannelCoverUrl))) {
                    deleteFileBitmapCacheCoverChannelLow(channelKey);
                    deleteFileBitmapCacheCoverChannelHigh(channelKey);
                }
            }
        }).start();
    }

    /**
     * Cover-only cleanup on its own thread; unlike deleteBitmapCacheChannel, an empty new URL
     * alone does not trigger deletion, and the key is used as given without JID conversion.
     */
    private void deleteBitmapCacheCoverChannel(final String channelCoverUrl, final String newchannelCoverUrl, final String channelKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (channelCoverUrl != null && newchannelCoverUrl != null && !channelCoverUrl.equalsIgnoreCase(newchannelCoverUrl)) {
                    deleteFileBitmapCacheCoverChannelLow(channelKey);
                    deleteFileBitmapCacheCoverChannelHigh(channelKey);
                }
            }
        }).start();
    }

    /**
     * Sends each channel's id with its last update time, paired by list position, and applies the
     * server's newer values to the matching request objects looked up by id in the SparseArray.
     */
    public ServerResponse requestGetUpdatedChannelDetail(List<Channel> channelList) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        List<Integer> reqChannelIds = new ArrayList<Integer>();
        List<Date> reqLastUpdates = new ArrayList<Date>();
        SparseArray<Channel> maps = new SparseArray<Channel>();
        for (Channel channel : channelList) {
            reqChannelIds.add(channel.getChannelId());
            reqLastUpdates.add(channel.getUpdateAt());
            maps.put(channel.getChannelId(), channel);
        }
        reqPayload.setChannelIDs(reqChannelIds);
        reqPayload.setLatestUpdates(reqLastUpdates);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(R.string.get_updated_channel_details)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            List<Channel> listChannels = serverResponsePayload.getChannels();
            List<Channel> updatedChannels = new ArrayList<Channel>();
            if (listChannels != null) {
                for (Channel resultChannel : listChannels) {
                    // For each returned channel, only update time, subscriber count, name, rate,
                    // image URL and official flag are copied onto the local object, which keeps
                    // every other field. Each one is saved, and its categories are replaced only
                    // if the local object carries a non-null list.
                    Channel reqChannel = maps.get(resultChannel.getChannelId());
                    deleteBitmapCacheChannel(reqChannel.getImageUrl(), resultChannel.getImageUrl(),
                            reqChannel.getCoverImageUrl(), resultChannel.getCoverImageUrl(), reqChannel.getChannelKey());
                    reqChannel.setUpdateAt(resultChannel.getUpdateAt());
                    reqChannel.setNumberOfSubscribers(resultChannel.getNumberOfSubscribers());
                    reqChannel.setName(resultChannel.getName());
                    reqChannel.setRate(resultChannel.getRate());
                    reqChannel.setImageUrl(resultChannel.getImageUrl());
                    reqChannel.setOfficial(resultChannel.getOfficial());
                    ChannelsRepository.getInstance().createOrUpdate(reqChannel);
                    validatesChannelCategories(reqChannel);
                    // changed is set once any channel comes back; response channel ends up as the
                    // last one processed, while the full set is in the channel list, which stays
                    // unset when the reply has no channels.
                    response.setChanged(true);
                    response.setChannel(reqChannel);
                    updatedChannels.add(reqChannel);
                }
                response.setChannelList(updatedChannels);
            }
        }
        return response;
    }

    /**
     * Single-channel form: copies the same fields as the list form except the official flag, and
     * sets changed only when the server returns a channel.
     */
    public ServerResponse requestGetUpdatedChannelDetail(Channel channel) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        reqPayload.setLatestUpdateAt(channel.getUpdateAt());
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(R.string.get_updated_channel_detail)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            Channel resultChannel = serverResponsePayload.getChannel();
            if (resultChannel != null) {
                deleteBitmapCacheChannel(channel.getImageUrl(), resultChannel.getImageUrl(),
                        channel.getCoverImageUrl(), resultChannel.getCoverImageUrl(), channel.getChannelKey());
                channel.setUpdateAt(resultChannel.getUpdateAt());
                channel.setNumberOfSubscribers(resultChannel.getNumberOfSubscribers());
                channel.setName(resultChannel.getName());
                channel.setRate(resultChannel.getRate());
                channel.setImageUrl(resultChannel.getImageUrl());
                ChannelsRepository.getInstance().createOrUpdate(channel);
                // Category rows are replaced from the server copy's categories rather than the
                // local channel's.
                validatesChannelCategories(resultChannel);
                response.setChanged(true);
                response.setChannel(channel);
            }
        }
        return response;
    }

    /**
     * Asks for statistics and lets getServerResponseStatistic update and save the channel.
     */
    public ServerResponse requestChannelStatistic(Channel channel) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload, MessageFormat.format("{0}{1}", Config.ACTION_URL,
                        context.getResources().getString(R.string.get_channel_statistics)));
        return getServerResponseStatistic(channel, serverResponsePayload);
    }

    // BLOCK USER
    public ServerResponse requestedBlockedUser(Channel channel) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(R.string.get_blocked_user)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            if (serverResponsePayload.getBlockedUsers() != null) {
                for (UserManagement userManagement : serverResponsePayload.getBlockedUsers()) {
                    userManagement.setRole(ChannelUsers.UserType.BLOCKED);
                }
                response.setChannelUsersList(getChannelUsers(channel, serverResponsePayload.getBlockedUsers()));
            }
        } else {
            response.setChannelUsersList(ChannelUsersRepository.getInstance().getChannelsUserByChannelID(channel.getChannelId(),
                    ChannelUsers.UserType.BLOCKED));
        }
        return response;

    }

    /**
     * Reconciles channel-user rows from a management list and returns the added or updated rows,
     * or null when the input is null. Entries for the active account are skipped. A null or add
     * action upserts a row, a del action removes one, and any other action is ignored.
     */
    private List<ChannelUsers> getChannelUsers(Channel channel, List<UserManagement> userManagements) {
        List<ChannelUsers> channelUsersListAdd = null;
        if (userManagements == null) {
            return channelUsersListAdd;
        }
        channelUsersListAdd = new ArrayList<ChannelUsers>();
        List<ChannelUsers> channelUsersListDelete = new ArrayList<ChannelUsers>();
        List<User> removeableUserList = new ArrayList<User>();
        for (UserManagement userManagement : userManagements) {
            if (!Cache.getActiveAccount().getJid().equals(clientConnection.getJIDofUserID(userManagement.getJid()))) {
                if (userManagement.getAction() != null &&
                        !userManagement.getAction().equals(UserManagement.actionType.add)) {
                    if (userManagement.getAction().equals(UserManagement.actionType.del)) {
                        User user = UserRepository.getInstance().getUserByJID(userManagement.getJid());
                        ChannelUsers channelUsers =
                                ChannelUsersRepository.getInstance().getChannelUsersByChannelUsersID(channel.getChannelId(), user.getUserID());
                        if (user.getType().equals(User.UserType.others) && MessageRepository.getInstance().getMessageByUserID(user.getUserID()) == null) {
                            removeableUserList.add(user);
                        }
                        channelUsersListDelete.add(channelUsers);
                    }
                } else {
                    // Add path: CheckFriendUtils first makes sure the user exists locally, then
                    // the row's type is updated or a new row is built. An existing row with no
                    // role becomes BLOCKED, while a new row takes the role exactly as given.
                    CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(userManagement.getJid(), userManagement.getName());
                    User user = UserRepository.getInstance().getUserByJID(userManagement.getJid());
                    ChannelUsers channelUsers =
                            ChannelUsersRepository.getInstance().getChannelUsersByChannelUsersID(channel.getChannelId(), user.getUserID());
                    if (channelUsers != null) {
                        channelUsers.setUserType(userManagement.getRole() != null ? userManagement.getRole() : ChannelUsers.UserType.BLOCKED);
                    } else {
                        channelUsers = new ChannelUsers(user, channel, userManagement.getRole());
                    }
                    channelUsersListAdd.add(channelUsers);
                }
            }
        }
        // Writes in a fixed order: upserts, then channel-user deletions, then user deletions, so
        // removed users are deleted only after their channel rows are gone.
        ChannelUsersRepository.getInstance().updateListChannelUsers(channelUsersListAdd, DatabaseHelper.DDLType.INSERT_UPDATE);
        ChannelUsersRepository.getInstance().updateListChannelUsers(channelUsersListDelete, DatabaseHelper.DDLType.DELETE);
        UserRepository.getInstance().updateAllUserList(removeableUserList, DatabaseHelper.DDLType.DELETE);
        return channelUsersListAdd;
    }

    /**
     * Only add entries are written, each as an OWNER row, either updating an existing row or
     * creating one. The del entry that requestTransferOwnership appends for the current user is
     * not applied locally here.
     */
    private void processTransferOwnership(Channel channel, List<UserManagement> transferToUser) {
        List<ChannelUsers> channelUsersListGrandAdmin = new ArrayList<ChannelUsers>();
        for (UserManagement userManagement : transferToUser) {
            if (userManagement.getAction().equals(UserManagement.actionType.add)) {
                User user = UserRepository.getInstance().getUserByJID(userManagement.getJid());
                ChannelUsers channelUsers =
                        ChannelUsersRepository.getInstance().getChannelUsersByChannelUsersID(channel.getChannelId(),
                                user.getUserID());
                if (channelUsers != null) {
                    channelUsers.setUserType(ChannelUsers.UserType.OWNER);
                } else {
                    channelUsers = new ChannelUsers(user, channel, ChannelUsers.UserType.OWNER);
                }
                channelUsersListGrandAdmin.add(channelUsers);
            }
        }
        ChannelUsersRepository.getInstance().updateListChannelUsers(channelUsersListGrandAdmin, DatabaseHelper.DDLType.INSERT_UPDATE);
    }

    /**
     * The request carries only the JID and action of each entry. After success the caller's own
     * list is tagged BLOCKED and reconciled through getChannelUsers. Either way the response
     * returns the stored BLOCKED rows, so a failure still shows the last saved list.
     */
    public ServerResponse requestUpdateBlockedUsers(Channel channel, List<UserManagement> usermanagementList) {
        List<UserManagement> userManagementRequest = new ArrayList<UserManagement>();
        for (UserManagement userManagement : usermanagementList) {
            UserManagement temp = new UserManagement();
            temp.setJid(userManagement.getJid());
            temp.setAction(userManagement.getAction());
            userManagementRequest.add(temp);
        }
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        reqPayload.setBlockedUsers(userManagementRequest);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources().getString(R.string.update_blocked_user)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);

        if (!response.isError()) {
            for (UserManagement userManagement : usermanagementList) {
                userManagement.setRole(ChannelUsers.UserType.BLOCKED);
            }
            getChannelUsers(channel, usermanagementList);
        }

        List<ChannelUsers> blockList =
                ChannelUsersRepository.getInstance().
                        getChannelsUserByChannelID(channel.getChannelId(),
                                ChannelUsers.UserType.BLOCKED);
        response.setChannelUsersList(blockList);
        return response;
    }

    // CHANGE ADMIN USER
    public ServerResponse requestChangeAdmin(Channel channel, List<UserManagement> request_users) {
        List<UserManagement> grandAdmin = new ArrayList<UserManagement>();
        for (UserManagement userManagement : request_users) {
            UserManagement temp = new UserManagement();
            temp.setJid(userManagement.getJid());
            temp.setAction(userManagement.getAction());
            temp.setRole(ChannelUsers.UserType.ADMIN);
            grandAdmin.add(temp);
        }
        Channel reqChannel = new Channel();
        reqChannel.setChannelId(channel.getChannelId());
        reqChannel.setManagement(grandAdmin);
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannel(reqChannel);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(R.string.change_admin)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            for (UserManagement userManagement : request_users) {
                userManagement.setRole(ChannelUsers.UserType.ADMIN);
            }
            getChannelUsers(channel, request_users);
        }
        List<ChannelUsers> adminList =
                ChannelUsersRepository.getInstance().getManagementByChannelID(channel.getChannelId());
        response.setChannelUsersList(adminList);
        return response;
    }

    // TRANSFER OWNERSHIP
    public ServerResponse requestTransferOwnership(Channel channel, List<UserManagement> request_users) {
        UserManagement userManagement = new UserManagement();
        userManagement.setJid(Cache.getActiveAccount().getJid());
        userManagement.setAction(UserManagement.actionType.del);
        userManagement.setRole(ChannelUsers.UserType.OWNER);
        request_users.add(userManagement);
        Channel reqChannel = new Channel();
        reqChannel.setChannelId(channel.getChannelId());
        reqChannel.setManagement(request_users);
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannel(reqChannel);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(R.string.transfer_ownership)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            processTransferOwnership(channel, request_users);
        }
        return response;
    }

    // DELETE CHANNEL
    public ServerResponse requestDeleteMyChannel(Channel channel, String reason) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        reqPayload.setReason(reason);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) com.milenex.inphochat.utils.GetServerResponse.getInstance().getResponsePayloadObject(reqPayload, MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources().getString(R.string.delete_channel)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        // delete when success or channel_deleted only
        if (!response.isError() || (response.getErrorType() != null && response.getErrorType().equals(ServerResponse.ErrorType.channel_deleted)) ) {
            ChannelUsersRepository.getInstance().deleteChannelAfterDeletedSuccess(channel.getChannelId());
            ChannelsCategoryRepository.getInstance().deleteChannelsCategoryByChannelID(channel.getChannelId());
            ChannelsRepository.getInstance().delete(channel);
        }
        return response;
    }

    /**
     * Downloads every channel the user belongs to, with no payload. ADMIN or OWNER roles mark it
     * as the user's own channel; any other role marks a subscription, pending when the status
     * equals "p" ignoring case, so "P" also counts. After saving, the first-fetch preference is
     * turned off and all notifications are rebuilt with isAll true.
     */
    public ServerResponse requestAllMyChannel() {
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) com.milenex.inphochat.utils.GetServerResponse.getInstance().getResponsePayloadObject(null, MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources().getString(R.string.get_all_my_channels)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError() && serverResponsePayload.getChannels() != null) {
            for (Channel channel : serverResponsePayload.getChannels()) {
                if (Channel.Role.ADMIN == channel.getRole() || Channel.Role.OWNER == channel.getRole()) {
                    channel.setMyChannel(true);
                } else {
                    channel.setMySubcription(true);
                    channel.setIsPending(channel.getStatus() != null && channel.getStatus().equalsIgnoreCase("p"));
                }
            }
            ChannelsRepository.getInstance().updateListChannelUsers(serverResponsePayload.getChannels(), DatabaseHelper.DDLType.INSERT_UPDATE);
            PreferenceManager.getInstance().setFirstGetChannel(false);
            requestAllPendingSubscribers(serverResponsePayload.getChannels(), true);
        }
        return response;
    }

    /**
     * Returns one page of pending or, when isPendingList is false, regular subscribers; the
     * pending list is preferred whenever the reply carries one. On error the page number falls
     * back to pageRequest - 1, so a failed request for page 3 reports page 2, and a success
     * without paging reports 0 and 0.
     */
    public ServerResponse requestPendingSubscribers(Channel channel, int pageRequest, boolean isPendingList) {
        int pageCount = 0;
        int pageNumber = 0;
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        reqPayload.setPage(pageRequest);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(reqPayload, MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources().getString(isPendingList ? R.string.get_pending_subcribers : R.string.get_subscribers)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            response.setPendingSubcribers(serverResponsePayload.getPendingSubscribers() != null ? serverResponsePayload.getPendingSubscribers() : serverResponsePayload.getSubscribers());
            if (serverResponsePayload.getPaging() != null) {
                pageCount = serverResponsePayload.getPaging().getPageCount();
                pageNumber = serverResponsePayload.getPaging().getPage();
            }
        } else {
            pageNumber = pageRequest - 1;
        }
        response.setPageCount(pageCount);
        response.setPageNumber(pageNumber);
        return response;
    }

    /**
     * The JID is converted to a user id before sending, and channels are attached only on success.
     */
    public ServerResponse requestManagedChannel(String jid) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setJid(XMPPClientConnection.getInstance().getUserIDfromJID(jid));
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(R.string.get_managed_channel)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);

        if (!response.isError()) {
            response.setChannelList(serverResponsePayload.getChannels());
        }
        return response;
    }

    /**
     * Same paging rules as requestPendingSubscribers, but the fallback page comes from the
     * criteria: a failed search for page 2 reports page 1.
     */
    public ServerResponse requestSearchSubscribers(Channel channel, Criteria criteria) {
        int pageCount = 0;
        int pageNumber = 0;
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        reqPayload.setCriteria(criteria);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(reqPayload,
                MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources().getString(R.string.search_subscribers)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            if (serverResponsePayload.getPaging() != null) {
                pageCount = serverResponsePayload.getPaging().getPageCount();
                pageNumber = serverResponsePayload.getPaging().getPage();
            }
            response.setPendingSubcribers(serverResponsePayload.getSubscribers());
        } else {
            pageNumber = criteria.getPage() - 1;
        }

        response.setPageCount(pageCount);
        response.setPageNumber(pageNumber);
        return response;
    }

    /**
     * subscriber_not_in_pending_list is turned into a success, with the error and message cleared,
     * and the same local cleanup runs, so a request already handled elsewhere still clears its
     * notifications.
     */
    public ServerResponse requestProcessSubscriptionRequest(Channel channel, List<Subscribers> listData) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        reqPayload.setSubscribers(listData);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(R.string.process_subcription_requests)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            processSuccessResponseSubscriber(channel, listData);
        } else {
            // subscriber is not in the pending subscribers list
            if (response.getErrorType() != null && response.getErrorType().
                    equals(ServerResponse.ErrorType.subscriber_not_in_pending_list)) {
                response.setError(false);
                response.setErrorMessage(null);
                processSuccessResponseSubscriber(channel, listData);
            }
        }
        return response;
    }

    /**
     * Clears the handled subscription-request notifications for the channel, hands them to
     * MessageReadManager, records a Process_Subscription last event when one exists, and then
     * refreshes the badge, even when no JIDs were given.
     */
    private void processSuccessResponseSubscriber(Channel channel, List<Subscribers> listData) {
        List<String> list_jid = new ArrayList<String>();
        for (Subscribers item : listData) {
            if (item != null && item.getJid() != null) {
                list_jid.add(XMPPClientConnection.getInstance().getJIDofUserID(item.getJid()));
            }

        }
        if (list_jid.size() > 0) {
            List<Notification> notifications = NotificationRepository.getInstance().getNotificationByGroupJID(channel.getChannelKey(), list_jid);
            if (notifications != null && !notifications.isEmpty()) {
                NotificationRepository.getInstance().updateListNoficationUsers(notifications, DatabaseHelper.DDLType.DELETE);
                MessageReadManager.getInstance().addFromNotification(channel, notifications);
            }
            ChannelLastEvent channelLastEvent = LastEventUtils.getLastEvent(
                    ChannelLastEvent.ChannelEvent.Process_Subscription);
            if (channelLastEvent != null) {
                String jsonExtra = LastEventUtils.getLastEventJson(channelLastEvent);
                channel.setLastEvent(jsonExtra);
                ChannelsRepository.getInstance().update(channel);
            }
        }
        BadgeUtils.getBadge();
    }

    /**
     * Subscribes to or unsubscribes from a channel, addressed by id when known, otherwise by key.
     * In the key case the channel's key is converted to JID form before the local lookup, so the
     * stored record is found by its JID key.
     */
    public ServerResponse requestSubscribeChannel(Channel channel, boolean isSubcribe) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        Channel tempChannel;
        if (channel.getChannelId() != null) {
            reqPayload.setChannelId(channel.getChannelId());
            tempChannel = ChannelsRepository.getInstance().getChannelsByChannelId(channel.getChannelId());
        } else {
            reqPayload.setChannelKey(channel.getChannelKey());
            channel.updateChannelKeyWithJID();
            tempChannel = ChannelsRepository.getInstance().getChannelsByChannelKey(channel.getChannelKey());
        }
        // Full channel detail is requested only for a subscribe when the local copy is missing or
        // lacks its key, name or id.
        if (isSubcribe) {
            if (tempChannel == null || tempChannel.getChannelKey() == null || tempChannel.getName() == null || tempChannel.getChannelId() == null) {
                reqPayload.setRequestDetail(true);
            }
        }
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) com.milenex.inphochat.utils.GetServerResponse
                .getInstance().getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL, isSubcribe ?
                                context.getResources().getString(R.string.subcribe_channel)
                                : context.getResources().getString(R.string.unsubcribe_channel)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);

        if (!response.isError()) {
            ChannelLastEvent channelLastEvent;
            // A subscribe is pending when the server returns status "pending", with role
            // SUBSCRIBER and rejection cleared. An unsubscribe clears ownership, subscription,
            // pending and role, and deletes this channel's stored messages.
            if (isSubcribe) {
                channel.setMySubcription(true);
                channel.setIsPending(serverResponsePayload.getSubscriptionStatus().equals("pending"));
                channel.setRole(Channel.Role.SUBSCRIBER);
                channel.setRejected(false);
                response.setErrorMessage(context.getString(R.string.success_subscribe));
                channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Pending);
            } else {
                channel.setMyChannel(false);
                channel.setMySubcription(false);
                channel.setIsPending(null);
                channel.setRole(null);
                response.setErrorMessage(context.getString(R.string.success_unsubscribe));
                MessageRepository.getInstance().deleteMessageChannelDeleted(channel.getChannelId());
                channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Request_Unsubscribe);
            }
            if (channelLastEvent != null) {
                String jsonEvent = LastEventUtils.getLastEventJson(channelLastEvent);
                channel.setLastEvent(jsonEvent);
            }
            // Statistics, when present, update the subscriber count and rate. A returned channel
            // supplies id, key, name and image, and removes stored notifications for that key
            // before the channel is saved.
            if (serverResponsePayload.getStatistics() != null) {
                channel.setNumberOfSubscribers(serverResponsePayload.getStatistics().getNumberOfSubscribers());
                channel.setRate(serverResponsePayload.getStatistics().getRate());
                response.setStatistics(serverResponsePayload.getStatistics());
            }
            if(serverResponsePayload.getChannel() != null){
                channel.setChannelId(serverResponsePayload.getChannel().getChannelId());
                channel.setChannelKey(serverResponsePayload.getChannel().getChannelKey());
                NotificationRepository.getInstance().deleteNotificationByChannel(serverResponsePayload.getChannel().getChannelKey());
                channel.setName(serverResponsePayload.getChannel().getName());
                channel.setImageUrl(serverResponsePayload.getChannel().getImageUrl());
            }
            ChannelsRepository.getInstance().createOrUpdate(channel);
        } else {
            // already_subscribed stays an error in the response, but the local record is repaired
            // as a subscribed, non-pending, non-rejected SUBSCRIBER. It is filled from
            // requestGetChannelDetail first when the stored copy is incomplete, and the returned
            // channel becomes that repaired record.
            if (response.getErrorType() != null && response.getErrorType() == ServerResponse.ErrorType.already_subscribed && isSubcribe) {
                if (tempChannel == null || tempChannel.getChannelKey() == null || tempChannel.getName() == null || tempChannel.getChannelId() == null) {
                    ServerResponse r = requestGetChannelDetail(channel);
                    if(r != null && !r.isError()) {
                        tempChannel = r.getChannel();
                    }
                }
                if(tempChannel != null) {
                    tempChannel.setMySubcription(true);
                    tempChannel.setIsPending(false);
                    tempChannel.setRole(Channel.Role.SUBSCRIBER);
                    tempChannel.setRejected(false);
                    ChannelsRepository.getInstance().createOrUpdate(tempChannel);
                    channel = tempChannel;
                }
            }
        }
        // The response carries the caller's channel updated by the branches above, or the repaired
        // stored record in the already_subscribed case.
        response.setChannel(channel);
        return response;
    }

    /**
     * Sends a recommendation and, on success, stores one outgoing message per recipient JID whose
     * body is a ChannelExtension XML with the channel's key, id, image and name.
     */
    public ServerResponse requestRecommendChannels(final Channel channel, List<String> recommendTo) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        reqPayload.setRecommendTo(recommendTo);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload, MessageFormat.format("{0}{1}", Config.ACTION_URL,
                        context.getResources().getString(R.string.recommend_channels)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        ChannelExtension ext = new ChannelExtension();
        ext.setChannelKey(channel.getChannelKey());
        ext.setChannelId(channel.getChannelId());
        ext.setImageUrl(channel.getImageUrl());
        ext.setChannelName(channel.getName());
        if (!response.isError()) {
            for (String jid : recommendTo) {
                // Each JID is looked up both as a user and as a group, so either may be null
                // depending on what the JID names. Sent and received times share one timestamp,
                // and the server's message id is stored on the message.
                User user = UserRepository.getInstance().getUserByJID(jid);
                Group group = GroupRepository.getInstance().getGroupByGroupJID(jid);
                Date messageTime = CalendarUtils.getInstance().getSentTime();
                Message message = new Message
                        (Cache.getActiveAccount(),
                                group,
                                user,
                                null,
                                OSInfo.getInstance().getDevicesResources(),
                                ext.toXML(),
                                messageTime,
                                messageTime,
                                false, false, true, false, false, serverResponsePayload.getMessageId(), false);
                MessageRepository.getInstance().create(message);
                // The listener receives one single-type model per recipient, carrying the message,
                // user, group, channel and message text.
                if (channelListener != null) {
                    MessageGlobalModel model = new MessageGlobalModel();
                    model.setMessage(message);
                    model.setUser(user);
                    model.setGroup(group);
                    model.setChannel(channel);
                    model.setLastMessage(message.getText());
                    model.setTypeMessage(MessageGlobalModel.TypeMessage.single);
                    channelListener.onRecommendCallBack(model);
                }
            }

        }
        return ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);

    }

    /**
     * Sends a review with rate, summary and comment; updated statistics and reviews are handled by
     * getServerResponseStatistic.
     */
    public ServerResponse requestRateChannel(Channel channel, Float rate, String comment, String summary) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        Review review = new Review();
        review.setChannelId(channel.getChannelId());
        review.setRate(rate);
        review.setSummary(summary);
        review.setComment(comment);
        reqPayload.setReview(review);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload,
                        MessageFormat.format("{0}{1}", Config.ACTION_URL,
                                context.getResources().getString(R.string.rate_channel)));
        return getServerResponseStatistic(channel, serverResponsePayload);
    }

    /**
     * Shared by statistics, rating and review paging. On success the channel's update time is set
     * to now, but it is saved only when statistics are present, together with the new subscriber
     * count, rate and rate counts. Reviews are copied into the response whenever the call
     * succeeds.
     */
    private ServerResponse getServerResponseStatistic(Channel channel, GlobalObjectParser serverResponsePayload) {
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            channel.setUpdateAt(new Date());
            if (serverResponsePayload.getStatistics() != null) {
                channel.setNumberOfSubscribers(serverResponsePayload.getStatistics().getNumberOfSubscribers());
                channel.setRate(serverResponsePayload.getStatistics().getRate());
                ChannelsRepository.getInstance().createOrUpdate(channel);
                response.setChannel(channel);
                response.setRateCounts(serverResponsePayload.getStatistics().getRateCounts());
                response.setStatistics(serverResponsePayload.getStatistics());
            }
            response.setReviews(serverResponsePayload.getReviews());
        }
        return response;
    }

    /**
     * Loads one page of a channel listing, stores it with list positions and returns the stored
     * list for the type. The endpoint is search for SEARCH, newest when isNewPage, and the plain
     * listing otherwise.
     */
    public ServerResponse requestListing(Criteria criteria, ChannelListType.ListType listType,
                                         boolean isGetFirstPage, boolean isNewPage) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setCriteria(criteria);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload, MessageFormat.format("{0}{1}", Config.ACTION_URL,
                        listType.equals(ChannelListType.ListType.SEARCH) ?
                                context.getResources().getString(R.string.search_channels)
                                : (isNewPage ? context.getResources().getString(R.string.get_newest_channels)
                                : context.getResources().getString(R.string.get_channels))));

        // CATEGORY_ITEM is stored and returned under CATEGORY, and this change happens after the
        // endpoint is chosen.
        if (listType.equals(ChannelListType.ListType.CATEGORY_ITEM)) {
            listType = ChannelListType.ListType.CATEGORY;
        }
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        int pageCount = 0;
        int pageNumber = 0;
        if (!response.isError()) {
            // A first page clears this type's list rows and deletes channels, taken from
            // ChannelListTypeRepository.getChannelIntersect, that no list uses any more.
            if (isGetFirstPage) {
                ChannelListTypeRepository.getInstance().deleteChannelListByCriteria(listType);
                ChannelsRepository.getInstance().deleteChannelNotUsed(
                        ChannelListTypeRepository.getInstance().getChannelIntersect(listType));
            }
            List<Channel> channelList = new ArrayList<Channel>();
            List<ChannelListType> channelListTypes = new ArrayList<ChannelListType>();
            // New rows are numbered after the current row count. For example, with 10 stored rows
            // and 3 incoming channels the new rows get positions 11, 12 and 13.
            Long listOrder = ChannelListTypeRepository.getInstance().getCountOfByListType(listType);
            if (serverResponsePayload.getChannels() != null) {

                // A newest page goes on top: existing rows are shifted down by the number of
                // incoming channels, and the new ones start at 1. With 10 stored rows and 3
                // incoming, the old rows get 4 to 13 and the new ones 1 to 3.
                if(isNewPage){
                    Integer moveNum = serverResponsePayload.getChannels().size();
                    List<ChannelListType> userExistList = ChannelListTypeRepository.getInstance().getChannelListTypeByListType(listType);
                    for(ChannelListType it : userExistList){
                        moveNum++;
                        it.setListOrder(moveNum);
                    }
                    ChannelListTypeRepository.getInstance().updateChannelListType(userExistList, DatabaseHelper.DDLType.INSERT_UPDATE);
                    listOrder = 0L;
                }

                for (Channel channel : serverResponsePayload.getChannels()) {
                    listOrder++;
                    // A channel already stored keeps its local fields and takes only name, image,
                    // rate and official flag from the listing; an unknown channel is stored as
                    // received.
                    Channel channelTmp = ChannelsRepository.getInstance().getChannelsByChannelId(channel.getChannelId());
                    if (channelTmp == null) {
                        if (channel.getChannelKey() != null) {
                            channel.setChannelKey(channel.getChannelKey());
                        }
                        channelList.add(channel);
                        channelTmp = channel;
                    } else {
                        channelTmp.setName(channel.getName());
                        channelTmp.setImageUrl(channel.getImageUrl());
                        channelTmp.setRate(channel.getRate());
                        channelTmp.setOfficial(channel.getOfficial());
                        channelList.add(channelTmp);
                    }
                    channelListTypes.add(new ChannelListType(channelTmp, listType, listOrder.intValue()));
                }
            }
            ChannelsRepository.getInstance().updateListChannelUsers(channelList, DatabaseHelper.DDLType.INSERT_UPDATE);
            ChannelListTypeRepository.getInstance().updateChannelListType(channelListTypes, DatabaseHelper.DDLType.INSERT_UPDATE);
            if (serverResponsePayload.getPaging() != null) {
                pageCount = serverResponsePayload.getPaging().getPageCount();
                pageNumber = serverResponsePayload.getPaging().getPage();
            }
        }
        // The page fallback runs whenever pageCount stayed 0, including a success without paging:
        // a request for page 4 then reports page 3.
        if (pageCount == 0 && criteria.getPage() != null) {
            pageNumber = criteria.getPage() - 1;
        }
        // The returned list always comes from the repository for the resolved type, so a failure
        // still returns the cached listing.
        response.setChannelList(ChannelsRepository.getInstance().getChannelByChannelListing(listType));
        response.setPageCount(pageCount);
        response.setPageNumber(pageNumber);
        response.setListType(listType);
        return response;
    }

    /**
     * On success each manager is made known locally through CheckFriendUtils and upserted with the
     * server's role. Entries whose user still cannot be found are skipped, and the response lists
     * the rows written. On failure the stored management rows are returned.
     */
    public ServerResponse requestGetChannelManagement(Channel channel) {
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        reqPayload.setLatestUpdateAt(channel.getUpdateAt());
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload, MessageFormat.format("{0}{1}", Config.ACTION_URL,
                        context.getResources().getString(R.string.get_channel_management)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            List<UserManagement> userManagements = serverResponsePayload.getChannel().getManagement();
            List<ChannelUsers> list = new ArrayList<ChannelUsers>();
            for (UserManagement item : userManagements) {
                CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(item.getJid(), item.getName());
                User user = UserRepository.getInstance().getUserByJID(item.getJid());
                if (user != null) {
                    ChannelUsers channelUser =
                            ChannelUsersRepository.getInstance().getChannelUsersByChannelUsersID(channel.getChannelId(),
                                    user.getUserID());
                    if (channelUser == null) {
                        channelUser = new ChannelUsers(user, channel,
                                item.getRole());
                    } else {
                        channelUser.setUserType(item.getRole());
                    }
                    list.add(channelUser);
                }
            }
            ChannelUsersRepository.getInstance().updateListChannelUsers(list, DatabaseHelper.DDLType.INSERT_UPDATE);
            response.setChannelUsersList(list);
        } else {
            response.setChannelUsersList(
                    ChannelUsersRepository.getInstance().getManagementByChannelID(channel.getChannelId()));
        }
        return response;
    }

    /**
     * Uses the statistics helper for the reviews and then applies the paging rule: without a
     * successful paged reply, page number becomes pageRequest - 1 and page count stays 0.
     */
    public ServerResponse requestGetChannelsReview(Channel channel, int pageRequest) {
        int pageCount = 0;
        GlobalObjectParser reqPayload = new GlobalObjectParser();
        reqPayload.setChannelId(channel.getChannelId());
        reqPayload.setPage(pageRequest);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(reqPayload, MessageFormat.format("{0}{1}", Config.ACTION_URL,
                        context.getResources().getString(R.string.get_channel_review)));
        ServerResponse response = getServerResponseStatistic(channel, serverResponsePayload);
        int pageNumber;
        if (!response.isError() && serverResponsePayload.getPaging() != null) {
            pageCount = serverResponsePayload.getPaging().getPageCount();
            pageNumber = serverResponsePayload.getPaging().getPage();
        } else {
            pageNumber = pageRequest - 1;
        }
        response.setPageNumber(pageNumber);
        response.setPageCount(pageCount);
        return response;
    }

    /**
     * Changes only the local record, with no server call: the channel becomes a subscription and
     * is no longer marked as the user's own.
     */
    public void requestStayAsSubcriber(Channel channel) {
        channel.setMyChannel(false);
        channel.setMySubcription(true);
        ChannelsRepository.getInstance().update(channel);
    }

    /**
     * Flags the message when jsonMessages is given, otherwise the channel itself. Nothing is
     * stored locally, and the processed response is returned as is.
     */
    public ServerResponse requestFlagChannelOrMessage(final Channel channel, JSONMessages jsonMessages, Reason reason) {
        FlagChannelObjectParser requestpayload = new FlagChannelObjectParser();
        requestpayload.setChannelId(channel.getChannelId());
        requestpayload.setReason(reason);
        String actionName;
        if (jsonMessages != null) {
            requestpayload.setMessage(jsonMessages);
            actionName = context.getResources().getString(R.string.flag_message);
        } else {
            actionName = context.getResources().getString(R.string.flag_channel);
        }
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(requestpayload, MessageFormat.format("{0}{1}", Config.ACTION_URL, actionName));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {

        }
        return response;
    }

    /**
     * On success the matching flag notification is deleted. An APPROVED message flag also deletes
     * the flagged message found by the notification's packet id, and an APPROVED channel flag
     * deletes the channel by the notification's channel id. Without a stored notification, nothing
     * beyond the server call changes.
     */
    public ServerResponse requestApprovalFlagChannelOrMessage(String flagId, Approval.Status status, boolean isMessageFlag) {
        String actionName = context.getResources().
                getString(isMessageFlag ? R.string.set_message_flag_approval : R.string.set_channel_flag_approval);
        FlagChannelObjectParser flagChannelObjectParser = new FlagChannelObjectParser();
        flagChannelObjectParser.setFlagId(flagId);
        flagChannelObjectParser.setApprovalStatus(status);
        GlobalObjectParser objectParser = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(flagChannelObjectParser, MessageFormat.format("{0}{1}", Config.ACTION_URL, actionName));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(objectParser);
        if (!response.isError()) {
            FlagNotification flagNotification = FlagNotificationRepository.getInstance().getFlagNotificationByFlagId(flagId);
            if (flagNotification != null) {
                FlagNotificationRepository.getInstance().delete(flagNotification);
            }
            if (isMessageFlag) {
                Message flaggeMessage = flagNotification != null
                        ? MessageRepository.getInstance().getMessageByPacketID(flagNotification.getPacketID()) : null;
                if (flaggeMessage != null && status == Approval.Status.APPROVED) {
                    MessageRepository.getInstance().delete(flaggeMessage);
                }
            } else {
                if (status == Approval.Status.APPROVED && flagNotification != null && flagNotification.getChannelId() != null) {
                    ChannelsRepository.getInstance().delete(ChannelsRepository.getInstance().getChannelsByChannelId(flagNotification.getChannelId()));
                }
            }
        }
        return response;
    }

    /**
     * Sends the channel's last flag-sync time as a UTC string when known, so only newer flags are
     * requested. Local copies of the returned messages are deleted, and the reply's latest update
     * date is saved on the channel for the next call.
     */
    public ServerResponse requestSyncFlagMessage(Channel channel) {
        FlagChannelObjectParser requestpayload = new FlagChannelObjectParser();
        requestpayload.setChannelId(channel.getChannelId());
        if (channel.getLastUpdate() != null) {
            requestpayload.setLatestUpdate(CalendarUtils.GetUTCdatetimeAsString(channel.getLastUpdate()));
        }
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(requestpayload, MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources().getString(R.string.get_flagged_message)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError() && serverResponsePayload.getFlaggedMessages() != null) {
            List<Message> messageList = new ArrayList<Message>();
            for (JSONMessages item : serverResponsePayload.getFlaggedMessages()) {
                Message message = MessageRepository.getInstance().getMessageByPacketID(item.getId());
                if (message != null) {
                    messageList.add(message);
                }
            }
            channel.setLastUpdate(serverResponsePayload.getLatestUpdateDate());
            ChannelsRepository.getInstance().update(channel);
            MessageRepository.getInstance().updateMessageList(messageList, DatabaseHelper.DDLType.DELETE);
        }
        return response;
    }

    /**
     * Returns the users who raised a flag, attached only on success.
     */
    public ServerResponse requestFlagRequestor(String flagID) {
        FlagChannelObjectParser requestpayload = new FlagChannelObjectParser();
        requestpayload.setFlagId(flagID);
        GlobalObjectParser serverResponsePayload = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(requestpayload, MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources().getString(R.string.get_flag_request0r)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(serverResponsePayload);
        if (!response.isError()) {
            response.setFlagRequestors(serverResponsePayload.getFlagRequesters());
        }
        return response;
    }
}
