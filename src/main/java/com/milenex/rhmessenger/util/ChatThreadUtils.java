/*
 * Builds and maintains the rows of the chat thread list, and resolves and loads user profile
 * images for them. Image helpers derive a memory-cache key, a file path and a server URL from a
 * jid. loadImageBitmapUser then tries the memory cache, the file on disk, a network download and
 * the phone's contacts, in that order. The populate and add methods merge single, group and
 * broadcast rows into a caller-owned list: they find an existing row by case-insensitive jid with
 * getItemFromListByJID, then update it in place or move it to the front, and sortThread finally
 * orders rows newest first. updateInitilizationChat flags every row deleted, the populate methods
 * clear the flag on rows they refresh, and removeDeletedChat drops the rows still flagged;
 * incoming messages go through populateChatThreadData and updateMyChatThread into the shared
 * RHMDataChat list.
 */
package com.milenex.rhmessenger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.client.VcardXMPPManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.message.MessageDeletedManager;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.ContactRepository;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.TempInviteUserRepository;
import com.milenex.inphochat.data.TempUploadRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Contact;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.TempUpload;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.contact.ShareContact;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.BroadcastThread;
import com.milenex.rhmessenger.data.ChatCache;
import com.milenex.rhmessenger.data.management.RHMDataChat;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.task.image.ImageGroupLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ChatThreadUtils {
    /**
     * Shared by the LoggerUtils.writeLogError calls and the direct error log in loadImageUserXMPP.
     */
    private static final Logger logger = LoggerFactory.getLogger(ChatThreadUtils.class);
    /**
     * Resolved once, when the class is first initialised, so the XMPP connection singleton and the
     * context behind ContextUtils must be usable by then; isAdmin compares against this value.
     */
    private static final String ADMIN = XMPPClientConnection.getInstance().getJIDofUserID(ContextUtils.getString(R.string.admin_jid));
    /**
     * Query suffix that getUserUrlLow appends to a vCard image URL when Low quality is requested.
     */
    private static final String TAG_LOW_URL = "&q=low";
    /**
     * Prefix for memory-cache keys of low-quality images; high-quality images use the bare jid as
     * their key (see getImageUserBitmapHigh).
     */
    private static final String TAG_LOW_KEY = "thumbs_u_";
    /**
     * File-name prefix for the low-quality copy, used by both getUserImagePathLow and
     * loadImageAvatar, so both sizes sit side by side in the profile picture directory.
     */
    private static final String TAG_LOW_PATH = "thumbs_";

    /**
     * Null in gives null out, which later makes loadImageBitmapUser show the default drawable;
     * e.g. "a@host" gives "thumbs_u_a@host".
     */
    public static String getUserKeyLow(String jid) {
        return jid != null ? TAG_LOW_KEY + jid : null;
    }

    /**
     * The file name comes from the user ID part of the jid, not the full jid; the result is
     * directory + name + ".jpg", or null for a null jid.
     */
    public static String getUserImagePath(String jid) {
        String result = null;
        if (jid != null) {
            String imageName = FilesUtils.getFilenameProfilePicture(XMPPClientConnection.getInstance().getUserIDfromJID(jid));
            String imagePath = FilesUtils.getPathProfilePicture();
            result = String.format("%s%s%s", imagePath, imageName, ".jpg");
        }
        return result;
    }

    /**
     * Same as getUserImagePath but with "thumbs_" between the directory and the name, e.g. dir +
     * "thumbs_" + name + ".jpg".
     */
    public static String getUserImagePathLow(String jid) {
        String result = null;
        if (jid != null) {
            String imageName = FilesUtils.getFilenameProfilePicture(XMPPClientConnection.getInstance().getUserIDfromJID(jid));
            String imagePath = FilesUtils.getPathProfilePicture();
            result = String.format("%s%s%s%s", imagePath, TAG_LOW_PATH, imageName, ".jpg");
        }
        return result;
    }

    /**
     * Appends the low-quality suffix only when it is not already the tail, so calling this twice
     * leaves "pic?id=1&q=low" unchanged; a null URL stays null.
     */
    public static String getUserUrlLow(String imageURL) {
        if (imageURL != null) {
            if (!imageURL.endsWith(TAG_LOW_URL)) {
                imageURL += TAG_LOW_URL;
            }
        } else {
            imageURL = null;
        }
        return imageURL;
    }

    /**
     * A null item does nothing, but quality must not be null because a switch on a null enum
     * throws NullPointerException. High and Low each pick the item's matching key and file path,
     * so the cache entry and the file stay paired.
     */
    public static void getImageUserBitmap(BitmapHelper.ImageQuality quality, Context context, ChatThreadData item, ImageView image,
                                          Drawable defaultDrawable) {
        if (item != null) {
            switch (quality) {
                case High:
                    loadImageBitmapUser(context, item.getKeyHigh(), item.getImageFullPath(), image, defaultDrawable, item.getJid(), quality);
                    break;
                case Low:
                    loadImageBitmapUser(context, item.getKeyLow(), item.getImageFullPathLow(), image, defaultDrawable, item.getJid(), quality);
                    break;
            }
        }
    }

    /**
     * Case-insensitive match against the admin jid resolved at class load; null is never an admin.
     */
    public static boolean isAdmin(String jid) {
        return jid != null && jid.equalsIgnoreCase(ADMIN);
    }

    //    load image for an adapter thread
    public static void loadChatThreadAdapterImage(Context context, ChatThreadData item, ImageView image, Drawable singleDefault,
                                                  Drawable groupDefault, Drawable broadcastDefault) {
        // Item and its thread type must be non-null. The type is compared case-insensitively with
        // the literals "singlechat", "groupchat" and "broadcast", and any other value falls
        // through to singleDefault.
        if (item.getThreadType().equalsIgnoreCase("singlechat")) {
            // Admin single chats show the fixed system drawable instead of going through avatar
            // loading.
            if (ChatThreadUtils.isAdmin(item.getJid())) {
                image.setImageDrawable(DefaultDrawable.getInstance().getChatSystem());
            } else {
                // Single-chat rows load the low-quality avatar, which is the smaller cached and
                // stored copy.
                getImageUserBitmap(BitmapHelper.ImageQuality.Low, context, item, image, singleDefault);
            }
        } else if (item.getThreadType().equalsIgnoreCase("groupchat")) {
            // Group images go through their own loader, keyed by the group jid, and are held by
            // weak reference so a finished screen is not kept alive.
            ImageGroupLoader.getInstance().downloadImage(new WeakReference<>(context), image, item.getJid(), groupDefault, BitmapHelper.ImageQuality.Low);
        } else if (item.getThreadType().equalsIgnoreCase("broadcast")) {
            // Broadcast rows have no per-thread image; they always show the given drawable.
            image.setImageDrawable(broadcastDefault);
        } else {
            image.setImageDrawable(singleDefault);
        }
    }

    /**
     * With isState true the state text replaces the message text. Otherwise emoticon text wins
     * over plain text, and if both are null the view is hidden. A null view or message is caught
     * and logged, not thrown.
     */
    public static void showMessage(TextView text, NormalMessage object, boolean isState, String currentState) {
        try {
            if (!isState) {
                if (object.getEmoticonMessage() != null) {
                    text.setText(object.getEmoticonMessage(), TextView.BufferType.SPANNABLE);
                    text.setVisibility(View.VISIBLE);
                } else if (object.getNormalMessage() != null) {
                    text.setText(object.getNormalMessage(), TextView.BufferType.SPANNABLE);
                    text.setVisibility(View.VISIBLE);
                } else {
                    text.setVisibility(View.GONE);

                }
            } else {
                text.setText(currentState, TextView.BufferType.SPANNABLE);
                text.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer Message", e);
        }
    }

    /**
     * Key and path both come from the jid, so a null jid yields a null key and the default
     * drawable is shown.
     */
    public static void getImageUserBitmapLow(Context context, String jid, ImageView image, Drawable defaultDrawable) {

        String lowKey = getUserKeyLow(jid);
        String imagePathLow = getUserImagePathLow(jid);
        loadImageBitmapUser(context, lowKey, imagePathLow, image, defaultDrawable, jid, BitmapHelper.ImageQuality.Low);
    }

    /**
     * The high-quality cache key is the jid itself, unlike the "thumbs_u_" prefixed low key.
     */
    public static void getImageUserBitmapHigh(Context context, String jid, ImageView image, Drawable defaultDrawable) {
        String imagePath = getUserImagePath(jid);
        loadImageBitmapUser(context, jid, imagePath, image, defaultDrawable, jid, BitmapHelper.ImageQuality.High);
    }

    /**
     * Tries, in order, the memory cache, the file at imagePath, a network download when online,
     * and the phone contact photo when offline; a null key skips all of these and shows the
     * default drawable. imagePath must be non-null whenever imageKey is, because new File(null)
     * throws.
     */
    public static void loadImageBitmapUser(Context context, String imageKey, String imagePath, ImageView image,
                                           Drawable defaultDrawable, String jid, BitmapHelper.ImageQuality imageQuality) {
        if (imageKey != null) {
            // A cache hit is set straight away on the calling thread, without going through any
            // loader.
            Bitmap imageBitmap = BitmapCache.getInstance().getBitmapFromMemCache(imageKey);
            if (imageBitmap != null) {
                image.setImageBitmap(imageBitmap);
            } else {
                //   load from sdcard
                if (new File(imagePath).exists()) {
                    // The local file exists, so it is decoded through ImagePathLoader; imageBitmap
                    // is still null at this point.
                    ImagePathLoader.getInstance().loadImage(new WeakReference<>(context), imageKey, imagePath, image, "",
                            imageBitmap,
                            defaultDrawable, false);
                }
                //    load from network
                else if (NetworkManager.getInstance().isConnectingToInternet()) {

                    // No local file but online: the downloader gets the target path and quality so
                    // it can fetch and store the right size.
                    ProfileDownloader.getInstance().downloadProfile(new WeakReference<>(context), jid, imageKey, image, defaultDrawable,
                            imagePath, imageQuality);
                } else {
                    //   load from contactlist
                    ImageContactLoader.getInstance().loadImage(new WeakReference<>(context), imageKey, XMPPClientConnection.getInstance().getUserIDfromJID(jid), image, defaultDrawable);
                }
            }
        } else {
            // A null key means there is no jid to resolve, so only the placeholder is shown.
            image.setImageDrawable(defaultDrawable);
        }
    }


    /**
     * Decodes the vCard avatar bytes scaled to SMALL_SIZE in both dimensions. A decoded image is
     * written under the "thumbs_" file name in the profile directory whatever quality was
     * requested; if decoding returns null, nothing is written and null is returned.
     */
    public static Bitmap loadImageAvatar(String jid, String imageKey, byte[] bit) throws InphoChatException {

        Bitmap image = BitmapLoader.loadBitmapEfficient(bit, BitmapHelper.SMALL_SIZE, BitmapHelper.SMALL_SIZE);


        if (image != null) {

            String lowPath = TAG_LOW_PATH + FilesUtils.getFilenameProfilePicture(XMPPClientConnection.getInstance()
                    .getUserIDfromJID(jid));
            String imagePath = FilesUtils.getPathProfilePicture();
            FilesUtils.getInstance().saveBitmapToFile(image, lowPath, imagePath);
        }
        return image;
    }


    /**
     * Finds the contact whose formatted phone number equals the jid's user ID. Only when that
     * contact has a photo URI is the memory cache checked under imageKey, else the bitmap is
     * decoded from the URI. No contact or no photo gives null; a decoded bitmap is not put into
     * the cache here.
     */
    public static Bitmap loadImageContact(String jid, String imageKey) {


        Contact contact = ContactRepository.getInstance().getContactbyPhoneNumberFormatted(XMPPClientConnection.getInstance()
                .getUserIDfromJID(jid));

        if (contact != null) {
            Uri imageUri = ShareContact.getInstance().getPhotoURi(String.valueOf(contact.getContactID()));
            if (imageUri != null) {
                Bitmap imageBitmap = BitmapCache.getInstance().getBitmapFromMemCache(imageKey);
                if (imageBitmap != null) {

                    return imageBitmap;

                } else {
                    return BitmapLoader.loadBitmap(imageUri, ContextUtils.getContext());
                }
            }
        }

        return null;

    }


    /**
     * Returns null unless the device is online and the XMPP connection is authenticated. Without a
     * usable vCard URL it uses the avatar bytes, falling back to the contact photo when there are
     * none or decoding fails; with a URL it downloads the chosen quality and, if saveBitmap,
     * stores it at imagePath.
     */
    public static Bitmap loadImageUserXMPP(String jid, String imageKey, BitmapHelper.ImageQuality imageQuality, String imagePath, boolean saveBitmap) throws InphoChatException {
        if (NetworkManager.getInstance().isConnectingToInternet() && XMPPClientConnection.getInstance()
                .getConnection().isAuthenticated()) {

            Bundle vcard = VcardXMPPManager.getInstance().loadVcard(jid);
            // The URL counts as missing when there is no vCard, no URL key, a null value or an
            // empty string (equalsIgnoreCase("") matches only the empty string).
            if (vcard == null || !vcard.containsKey("URL")
                    || vcard.getString("URL") == null || vcard.getString("URL").equalsIgnoreCase("")) {
                try {
                    if (vcard != null && vcard.containsKey("avatar") && vcard.getByteArray("avatar") != null) {
                        return loadImageAvatar(jid, imageKey, vcard.getByteArray("avatar"));
                    } else {
                        return loadImageContact(jid, imageKey);
                    }
                } catch (InphoChatException e) {
                    // A failed avatar decode or save is logged and the contact photo is tried
                    // instead, so this path never throws from loadImageAvatar.
                    logger.error("Exception in loading from avatar vcard ", e);
                    return loadImageContact(jid, imageKey);
                }
            } else {

                String imageUrl = null;

                // imageQuality must be non-null here; High uses the vCard URL as is, Low adds the
                // low-quality suffix.
                switch (imageQuality) {
                    case High:
                        imageUrl = vcard.getString("URL");
                        break;
                    case Low:
                        imageUrl = getUserUrlLow(vcard.getString("URL"));
                        break;
                }

                Bitmap imageBitmap = GetServerResponse.getInstance().getImageResponseFromServer(imageUrl);


                // A failed download leaves the method and returns null below, with nothing written
                // to disk.
                if (imageBitmap != null) {
                    if (saveBitmap)
                        FilesUtils.getInstance().saveBitmapToFile(imageBitmap, imagePath);

                    return imageBitmap;
                }

            }

        }

        return null;

    }

    //    populate broadcast thread data
    public static void populateBroadcast(List<ChatThreadData> tempList, Broadcast broadcast) {
        // Keeps one aggregate "Broadcasts" row. An existing row gets deleted = (broadcast ==
        // null), so passing null marks it for removeDeletedChat, and a non-null broadcast
        // refreshes its timestamp. A new row is added only for a non-null broadcast and goes to
        // the end, so the list needs sortThread afterwards to place it by time.
        int cursor = getItemFromListByJID(tempList, "Broadcasts");
        if (cursor >= 0) {
            ChatThreadData tempObject = tempList.get(cursor);
            tempObject.setDeleted(broadcast == null);
            if (broadcast != null) {
                tempObject.setTimestamp(broadcast.getTimestamp());
            }
            tempList.set(cursor, tempObject);
        } else if (broadcast != null) {
            ChatThreadData tempObject = new ChatThreadData(null, "Broadcasts", "Broadcasts", ChatThreadData.BROADCAST, "", broadcast.getTimestamp(),
                    "", 0, "", false, false, null);
            tempObject.setDeleted(false);
            tempList.add(tempObject);
        }
    }

    //    populate single thread data
    public static void addSingleUser(List<ChatThreadData> tempList, User user, boolean isUpdated) {
        try {
            Message message = MessageRepository.getInstance().getLastMessage(user.getUserID());
            if (message != null) {
                if (message.getText() != null) {
                    // The row text comes from TextLabel using the stored text, before the
                    // converter call below rewrites message's text.
                    String tempText = TextLabel.getInstance().getTextMessage(message.getPacketID(), message.getText(), message.getBroadcast());
                    int notif = (int) MessageRepository.getInstance().getAllNotReadMessageUserIDSize(user.getUserID());
                    message.setText(CustomMessageConverter.getInstance().getGroupMessage(message.getText()));
                    int cursor = getItemFromListByJID(tempList, user.getUserJID());
                    if (cursor >= 0) {
                        ChatThreadData tempObject = tempList.get(cursor);
                        if (isUpdated)
                            tempList.remove(tempObject);
                        tempObject.setChatThreadData(message.getPacketID(), user.getName(), tempText, message.getDelayTimestamp(), notif,
                                null, "", "", message.getError(), message.getRead(), message.getBundleExtra());
                        tempObject.setDeleted(false);
                        if (isUpdated)
                            tempList.add(0, tempObject);
                        else
                            tempList.set(cursor, tempObject);
                    } else {
                        ChatThreadData tempObject = new ChatThreadData(message.getPacketID(), user.getName(), user.getUserJID(), ChatThreadData.SINGLE_CHAT, tempText, message.getDelayTimestamp(),
                                "", notif, "", message.getError(), message.getRead(), message.getBundleExtra());
                        tempObject.setDeleted(false);
                        tempList.add(0, tempObject);
                    }
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null pointer in getting single chat data", e);
        }
    }

    //    populate single thread data
    public static void addSingle(List<ChatThreadData> tempList, Message message, boolean isUpdated) {
        try {
            Message tempMessage = MessageRepository.getInstance().getLastMessage(message.getUser().getUserID());
            if (tempMessage != null) {
                if (tempMessage.getText() != null) {
                    User user = UserRepository.getInstance().getUserByUserID(tempMessage.getUser().getUserID());
                    String tempText = TextLabel.getInstance().getTextMessage(tempMessage.getPacketID(), tempMessage.getText(), tempMessage.getBroadcast());
                    int notif = (int) MessageRepository.getInstance().getAllNotReadMessageUserIDSize(user.getUserID());
                    tempMessage.setText(CustomMessageConverter.getInstance().getGroupMessage(tempMessage.getText()));
                    int cursor = getItemFromListByJID(tempList, user.getUserJID());
                    if (cursor >= 0) {
                        ChatThreadData tempObject = tempList.get(cursor);
                        if (isUpdated)
                            tempList.remove(tempObject);
                        tempObject.setChatThreadData(tempMessage.getPacketID(), user.getName(), tempText, tempMessage.getDelayTimestamp(), notif,
                                null, "", "", tempMessage.getError(), tempMessage.getRead(), tempMessage.getBundleExtra());
                        tempObject.setDeleted(false);
                        if (isUpdated)
                            tempList.add(0, tempObject);
                        else
                            tempList.set(cursor, tempObject);
                    } else {
                        ChatThreadData tempObject = new ChatThreadData(tempMessage.getPacketID(), user.getName(), user.getUserJID(), ChatThreadData.SINGLE_CHAT, tempText,
                                tempMessage.getDelayTimestamp(), "", notif, "", tempMessage.getError(), tempMessage.getRead(),
                                tempMessage.getBundleExtra());
                        tempObject.setDeleted(false);
                        tempList.add(0, tempObject);
                    }
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null pointer in getting single chat data", e);
        }
    }

    /**
     * Row for a group with no messages: empty text, null timestamp, so ThreadSorting puts it after
     * every timestamped row, and the invite state false. It is appended at the end without
     * checking for an existing row with the same jid.
     */
    private static void addGroupBlank(List<ChatThreadData> tempList, Group group) {
        ChatThreadData tempObject = new ChatThreadData("", group.getGroupName(), group.getGroupJID(), ChatThreadData.GROUP_CHAT, "", null,
                "", 0, group.getThumbnailImage(), false, false, null);
        tempObject.setState("Inviting....");
        tempObject.setState(false);
        tempObject.setDeleted(false);
        tempList.add(tempObject);
    }

    //    populate group thread data
    public static void addGroup(List<ChatThreadData> tempList, Message message, Group group, boolean isUpdated) {
        try {
            if (message == null && group != null) {
                addGroupBlank(tempList, group);
            } else {
                if (group.getGroupJID() == null) {
                    group = GroupRepository.getInstance().getGroupByGroupID(group.getGroupID());
                }
                if (message.getText() != null) {
                    message.setText(CustomMessageConverter.getInstance().getGroupMessage(message.getText()));
                }
                if (group != null) {
                    boolean state;
                    state = TempInviteUserRepository.getInstance().getTempInvitedByGroupJID(group.getGroupJID()) != null;

                    int notif = MessageRepository.getInstance().getAllNotReadMessageGroupID(group.getGroupID()).size();

                    String tempSender = "";
                    // This inner catch keeps a failed sender lookup from dropping the whole row;
                    // the sender just stays "".
                    try {
                        if (message.getUser() != null) {
                            User user = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID());
                            if (user != null)
                                tempSender = user.getName();
                        }
                    } catch (NullPointerException e) {
                        LoggerUtils.getInstance().writeLogError(logger, "User not found", e);
                    }

                    int cursor = getItemFromListByJID(tempList, group.getGroupJID());
                    if (cursor >= 0) {
                        ChatThreadData tempObject = tempList.get(cursor);
                        if (isUpdated)
                            tempList.remove(tempObject);

                        tempObject.setChatThreadData(message.getPacketID(), group.getGroupName(),
                                message.getText(), message.getDelayTimestamp(), notif, null,
                                tempSender, group.getThumbnailImage(), message.getError(),
                                message.getRead(), message.getBundleExtra());
                        tempObject.setState("Inviting....");
                        tempObject.setState(state);
                        tempObject.setDeleted(false);
                        if (isUpdated)
                            tempList.add(0, tempObject);
                        else
                            tempList.set(cursor, tempObject);
                    } else {
                        ChatThreadData tempObject = new ChatThreadData(message.getPacketID(), group.getGroupName(),
                                group.getGroupJID(), ChatThreadData.GROUP_CHAT, message.getText(), message.getDelayTimestamp(),
                                tempSender, notif, group.getThumbnailImage(),
                                message.getError(), message.getRead(), message.getBundleExtra());
                        tempObject.setState("Inviting....");
                        tempObject.setState(state);
                        tempObject.setDeleted(false);
                        tempList.add(0, tempObject);
                    }
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null pointer in getting group chat data", e);
        }
    }

    //    populate broadcast thread data
    public static void addBroadcast(List<ChatThreadData> tempList, Broadcast aBroadcast) {
        long count = BroadcastThread.getBroadcastMemberCount(aBroadcast.getBroadcastID());
        if (count > 0) {
            int cursor = getItemFromListByJID(tempList, aBroadcast.getBroadcastID());
            if (cursor >= 0) {
                ChatThreadData tempObject = tempList.get(cursor);
                tempObject.setChatThreadData(aBroadcast.getBroadcastID(), BroadcastThread.getRecipient(count),
                        aBroadcast.getBody(), aBroadcast.getTimestamp(), 0, null,
                        "", "",
                        aBroadcast.getError(), aBroadcast.getSent(), null);
                tempObject.setDeleted(false);
                tempList.set(cursor, tempObject);
            } else {
                ChatThreadData tempObject = new ChatThreadData(aBroadcast.getBroadcastID(), BroadcastThread.getRecipient(count), aBroadcast.getBroadcastID(), ChatThreadData.BROADCAST,
                        aBroadcast.getBody(), aBroadcast.getTimestamp(), "", 0,
                        "", aBroadcast.getError(), aBroadcast.getSent(), null);
                tempList.add(0, tempObject);
            }
        }
    }

    //    broadcast thread list
    public static void populateBroadcastMultiple(List<ChatThreadData> tempList, List<Broadcast> listBroadcast) {
        if (listBroadcast.size() > 0) {
            for (Broadcast aBroadcast : listBroadcast) {
                addBroadcast(tempList, aBroadcast);
            }
            sortThread(tempList);
        }
    }

    /**
     * Appends one single-chat row per message whose user is found, in list order and unsorted,
     * with unread count 0. The returned label is the formatted date of the first row added, or
     * null if none was.
     */
    public static String populateUnreadChannelThread(Channel channel, List<ChatThreadData> tempList, List<Message> list) {
        String tempGroup = null;
        // Keyed by channel key, and the channel is the same on every pass, so the map holds at
        // most one entry: the label computed for the first row is reused for every later row. E.g.
        // messages from three different days all share the first message's date.
        HashMap<String, String> group = new HashMap<>();
        for (Message message : list) {

            if (message != null) {
                try {
                    if (message.getText() != null) {
                        message.setText(CustomMessageConverter.getInstance().getGroupMessage(message.getText()));
                    }
                    if (channel != null && message.getUser() != null) {

                        User user = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID());
                        if (user != null) {
                            String tempSender = user.getName();
                            ChatThreadData tempObject = new ChatThreadData(message.getPacketID(), tempSender, user.getUserJID(), ChatThreadData.SINGLE_CHAT, message.getText(),
                                    message.getDelayTimestamp(), tempSender, 0, "", message.getError(), message.getRead(),
                                    message.getBundleExtra());
                            tempObject.setDeleted(false);
                            String groupName = "";
                            if (group.containsKey(channel.getChannelKey())) {
                                groupName = group.get(channel.getChannelKey());
                            } else {
                                // A null timestamp stores "" as the label, and that "" is then
                                // reused for all later messages.
                                if (message.getTimestamp() != null) {

                                    groupName = CalendarUtils.getInstance().formatingDate(message.getTimestamp());
                                }
                                group.put(channel.getChannelKey(), groupName);
                            }
                            if (tempGroup == null)
                                tempGroup = groupName;
                            tempList.add(tempObject);
                        }
                    }
                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Null pointer in getting channel chat data", e);
                }
            }
        }

        return tempGroup;
    }


    /**
     * Groups with a last message go through addGroup without moving rows. Groups without one get a
     * row with empty text and null timestamp, updated in place or added at index 0. The final sort
     * then puts those message-less rows after all timestamped ones.
     */
    public static void populateGroup(List<ChatThreadData> tempList, List<Group> listGroup) {
        for (Group aGroup : listGroup) {
            Message message = MessageRepository.getInstance().getLastMessageGroup(aGroup.getGroupID());
            if (message != null) {
                addGroup(tempList, message, aGroup, false);
            } else {
                int cursor = getItemFromListByJID(tempList, aGroup.getGroupJID());
                boolean state;
                state = TempInviteUserRepository.getInstance().getTempInvitedByGroupJID(aGroup.getGroupJID()) != null;
                if (cursor >= 0) {
                    ChatThreadData tempObject = tempList.get(cursor);
                    tempObject.setChatThreadData("", aGroup.getGroupName(), "", null, 0, null,
                            "", aGroup.getThumbnailImage(), false, false, null);
                    tempObject.setState("Inviting....");
                    tempObject.setState(state);
                    tempObject.setDeleted(false);
                    tempList.set(cursor, tempObject);

                } else {
                    ChatThreadData tempObject = new ChatThreadData("", aGroup.getGroupName(), aGroup.getGroupJID(), ChatThreadData.GROUP_CHAT, "", null, "",
                            0, aGroup.getThumbnailImage(), false, false, null);
                    tempObject.setState("Inviting....");
                    tempObject.setState(state);
                    tempObject.setDeleted(false);
                    tempList.add(0, tempObject);
                }
            }
        }
        sortThread(tempList);
    }


    /**
     * One row per user with a last message; the final sort sets the order, so the insert positions
     * inside addSingleUser do not matter here.
     */
    public static void populateAllChatByUser(List<ChatThreadData> tempList, List<User> result) {
        for (User user : result) {
            addSingleUser(tempList, user, false);
        }
        sortThread(tempList);
    }

    //    populate all thread data
    public static void populateAllChat(List<ChatThreadData> tempList, List<Message> result) {
        for (Message aMessage : result) {
            if (aMessage.getGroup() != null) {
                addGroup(tempList, aMessage, aMessage.getGroup(), false);
            } else {
                addSingle(tempList, aMessage, false);
            }
        }
        sortThread(tempList);
    }

    /**
     * Deletes the stored data of each checked row, then drops the row through the iterator, which
     * avoids ConcurrentModificationException. A row whose deletion throws is logged and stays in
     * the list.
     */
    public static void removeSelectedThread(List<ChatThreadData> tempList) {
        Iterator<ChatThreadData> iterator = tempList.iterator();
        while (iterator.hasNext()) {
            ChatThreadData aChatThreadData = iterator.next();
            if (aChatThreadData.isCheck()) {
                try {
                    removeSingleThread(aChatThreadData);
                    iterator.remove();
                } catch (InphoChatException e) {
                    LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e.getCause());
                }
            }
        }

    }

    //    remove single thread
    public static void removeSingleThread(ChatThreadData item) throws InphoChatException {
        try {
            switch (item.getType()) {
                case ChatThreadData.SINGLE_CHAT:
                    deleteSingleThread(item);
                    break;
                case ChatThreadData.GROUP_CHAT:
                    GroupUtils.deleteGroupThread(item.getJid());
                    break;
                case ChatThreadData.BROADCAST:
                    deleteBroadcastThread();
                    break;
            }
        } catch (InphoChatException e) {
            throw new InphoChatException(e.getMessage(), e);
        }
    }

    /**
     * Drops rows still flagged deleted after a repopulation and evicts each one's ChatCache entry
     * by jid.
     */
    public static void removeDeletedChat(List<ChatThreadData> tempList) {
        Iterator<ChatThreadData> iterator = tempList.iterator();
        while (iterator.hasNext()) {
            ChatThreadData aChatThreadData = iterator.next();
            if (aChatThreadData.isDeleted()) {

                iterator.remove();

                ChatCache.getInstance().deleteChat(aChatThreadData.getJid());
            }
        }

    }

    /**
     * First step of a refresh: every row is flagged, and populate calls clear the flag on threads
     * that still exist, so removeDeletedChat removes only the rest.
     */
    public static void updateInitilizationChat(List<ChatThreadData> tempList) {
        for (int i = 0; i < tempList.size(); i++) {
            tempList.get(i).setDeleted(true);
        }
    }


    //    delete single thread
    public static void deleteSingleThread(ChatThreadData object) throws InphoChatException {
        try {
            User user = UserRepository.getInstance().getUserByJID(object.getJid());
            List<Message> messages = MessageRepository.getInstance().getMessageSinglechat(user.getUserID());
            MessageDeletedManager.getInstance().addDeletedMessages(messages);
            MessageRepository.getInstance().updateMessageList(messages, DatabaseHelper.DDLType.DELETE);

            List<TempUpload> list = TempUploadRepository.getInstance().getUploadFailedbyreceiver(user.getUserJID(), false);
            TempUploadRepository.getInstance().updateTempUploadList(list, DatabaseHelper.DDLType.DELETE);
        } catch (NullPointerException e) {
            throw new InphoChatException("Null Pointer in deleting single thread", e);
        }
    }

    /**
     * Removes every broadcast, not only one; a NullPointerException becomes InphoChatException.
     */
    public static void deleteBroadcastThread() throws InphoChatException {
        try {
            BroadcastThread.getInstance().removeAll();
        } catch (NullPointerException e) {
            throw new InphoChatException("Null Pointer in deleting broadcast thread", e);
        }
    }

    /**
     * The row's jid holds the broadcast ID, as addBroadcast builds rows; when no broadcast has
     * that ID, nothing is done.
     */
    public static void deleteSingleBroadcastThread(ChatThreadData object) throws InphoChatException {
        try {
            Broadcast broadcast = BroadcastRepository.getInstance().getBroadcastByID(object.getJid());
            if (broadcast != null) {
                BroadcastRepository.getInstance().updateBroadcastByID(broadcast.getBroadcastID());
            }

        } catch (NullPointerException e) {
            throw new InphoChatException("Null Pointer in deleting broadcast thread", e);
        }
    }

    //    update broadcast thread content
    public static void updateBroadcastContent(List<ChatThreadData> tempList, Broadcast broadcast) throws InphoChatException {
        try {
            addBroadcast(tempList, broadcast);
        } catch (Exception e) {
            throw new InphoChatException(e.getMessage(), e);
        }
    }

    /**
     * Linear scan returning the first index whose jid equals the given one ignoring case, or -1.
     * E.g. rows ["A@h","b@h"] and "a@H" gives 0. A null argument never matches, but a row with a
     * null jid throws.
     */
    public static int getItemFromListByJID(List<ChatThreadData> tempList, String jid) {
        int result = -1;
        for (int i = 0; i < tempList.size(); i++) {
            if (tempList.get(i).getJid().equalsIgnoreCase(jid)) {
                result = i;
                break;
            }
        }
        return result;
    }

    //    sorting thread
    public static void sortThread(List<ChatThreadData> tempList) {
        if (tempList != null) {
            try {
                Collections.sort(tempList, new ThreadSorting());
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Error in sorting", e);
            }
        }
    }

    /**
     * Here the text is converted before TextLabel reads it. Null text or any exception returns
     * null, and the caller then skips the update.
     */
    private static ChatThreadData populateChatThreadSingle(Message message, User user) {
        ChatThreadData chatThreadData = null;

        try {
            if (message.getText() != null) {
                message.setText(CustomMessageConverter.getInstance().getGroupMessage(message.getText()));
                String tempText = TextLabel.getInstance().getTextMessage(message.getPacketID(), message.getText(), message.getBroadcast());
                int notif = (int) MessageRepository.getInstance().getAllNotReadMessageUserIDSize(user.getUserID());
                chatThreadData = new ChatThreadData(message.getPacketID(), user.getName(), user.getUserJID(), ChatThreadData.SINGLE_CHAT, tempText, message.getDelayTimestamp(),
                        "", notif, "", message.getError(), message.getRead(), message.getBundleExtra());
                chatThreadData.setDeleted(false);
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception in populating single chat thread data", e);
            chatThreadData = null;
        }

        return chatThreadData;

    }

    /**
     * Prefers the group's latest stored message and uses the given one only when none is stored.
     * The sender name comes from the supplied user, whichever message ends up in the row. Null
     * text or a NullPointerException returns null.
     */
    private static ChatThreadData populateChatThreadGroup(Message message, Group group, User user) {

        ChatThreadData chatThreadData = null;
        try {
            Message tempMessage = MessageRepository.getInstance().getLastMessageGroup(group.getGroupID());
            if (tempMessage == null) {
                tempMessage = message;
            }
            if (tempMessage.getText() != null) {


                boolean state = TempInviteUserRepository.getInstance().getTempInvitedByGroupJID(group.getGroupJID()) != null;
                int notif = MessageRepository.getInstance().getAllNotReadMessageGroupID(group.getGroupID()).size();
                String sender = user.getName() != null ? user.getName() : "";
                chatThreadData = new ChatThreadData(tempMessage.getPacketID(), group.getGroupName(), group.getGroupJID(), ChatThreadData.GROUP_CHAT, tempMessage.getText(), tempMessage.getDelayTimestamp(),
                        sender, notif, group.getThumbnailImage(),
                        tempMessage.getError(), tempMessage.getRead(), tempMessage.getBundleExtra());
                chatThreadData.setState("Inviting....");
                chatThreadData.setState(state);
                chatThreadData.setDeleted(false);
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null pointer in getting group chat data", e);
            chatThreadData = null;
        }

        return chatThreadData;

    }

    /**
     * Null in gives null out; otherwise this is the same aggregate "Broadcasts" row that
     * populateBroadcast builds.
     */
    private static ChatThreadData populateChatThreadBroadcast(Broadcast broadcast) {

        ChatThreadData tempObject = null;
        if (broadcast != null) {
            tempObject = new ChatThreadData(null, "Broadcasts", "Broadcasts", ChatThreadData.BROADCAST, "", broadcast.getTimestamp(), "", 0, "", false, false, null);
            tempObject.setDeleted(false);
        }
        return tempObject;

    }

    /**
     * Returns null when type or message is null or a required argument is missing: single and
     * broadcast need a user, group also needs a group. The broadcast type builds a single-chat row
     * from the message and user.
     */
    public static ChatThreadData populateChatThreadData(MessageGlobalModel.TypeMessage typeMessage, Message message, User user, Group group) {
        ChatThreadData chatThreadData = null;
        if (typeMessage != null && message != null) {
            switch (typeMessage) {
                case single:


                    if (message != null && user != null) {
                        chatThreadData = populateChatThreadSingle(message, user);
                    }
                    break;
                case group:

                    if (message != null && group != null && user != null) {

                        chatThreadData = populateChatThreadGroup(message, group, user);
                    }
                    break;
                case broadcast:

                    if (message != null && user != null) {

                        chatThreadData = populateChatThreadSingle(message, user);
                    }


                    break;

            }
        }
        return chatThreadData;
    }


    /**
     * Only a non-null row is merged into the shared RHMDataChat list; the row is returned so the
     * caller can refresh its own view, with null meaning nothing changed.
     */
    public static ChatThreadData updateChatThreadIncomingMessage(MessageGlobalModel messageData, boolean isUpdate) {

        ChatThreadData resultData = populateChatThreadData(messageData.getTypeMessage(), messageData.getMessage(), messageData.getUser(), messageData.getGroup());

        if (resultData == null) {
            resultData = null;
        } else {
            updateMyChatThread(resultData, isUpdate);

        }

        return resultData;
    }

    /**
     * Edits a copy of the shared list and then hands it back through setList, so a list obtained
     * earlier from getList is not changed in place.
     */
    private static void updateMyChatThread(ChatThreadData aChatThreadData, boolean isUpdate) {
        List<ChatThreadData> list = new ArrayList<>(RHMDataChat.getInstance().getList());
        updateCache(list, aChatThreadData, isUpdate);
        RHMDataChat.getInstance().setList(list);
    }

    /**
     * The incoming row always ends at index 0: at index 0 it is replaced, missing it is inserted,
     * elsewhere it is removed and reinserted. E.g. a match at index 3 moves to 0 and rows 0 to 2
     * shift to 1 to 3.
     */
    private static void updateCache(List<ChatThreadData> list, ChatThreadData aChatThreadData, boolean isUpdate) {
        int cursor = getItemFromListByJID(list, aChatThreadData.getJid());
        if (cursor == 0) {
            list.set(cursor, aChatThreadData);
        } else if (cursor == -1) {
            list.add(0, aChatThreadData);
        } else if (cursor > 0) {

            list.remove(cursor);
            list.add(0, aChatThreadData);

        }
    }


    //    thread sorting class
    private static class ThreadSorting implements Comparator<ChatThreadData> {

        @Override
        public int compare(ChatThreadData table1, ChatThreadData table2) {
            // Newest first, with null timestamps last: both null gives 0, only the first null
            // gives 1, only the second null gives -1; otherwise the arguments are compared in
            // reverse, so a later time sorts earlier.
            if (table1.getTimestamp() == null
                    && table2.getTimestamp() == null)
                return 0;
            else if ((table1.getTimestamp() == null && table2
                    .getTimestamp() != null))
                return 1;
            else if ((table1.getTimestamp() != null && table2
                    .getTimestamp() == null))
                return -1;
            else
                return table2.getTimestamp().compareTo(
                        table1.getTimestamp());
        }
    }

    /**
     * Orders contacts by name, ignoring case through lowercasing in the default locale; e.g. "bob"
     * vs "Alice" compares "bob" with "alice" and puts Alice first. A null name throws.
     */
    public static class ThreadNameSorting implements Comparator<ContactData> {

        @Override
        public int compare(ContactData table1, ContactData table2) {

            String tabName1 = table1.getName().toLowerCase(Locale.getDefault());
            String tabName2 = table2.getName().toLowerCase(Locale.getDefault());
            return tabName1.compareTo(tabName2);
        }
    }

}
