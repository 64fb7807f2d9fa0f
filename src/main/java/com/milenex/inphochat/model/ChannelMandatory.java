/*
 * Holds the identity of a channel and derives its image locations from it. Setting the channel key
 * fills in the short key, the low key and all four local image paths at once. Setting an image URL
 * also fills in its low-quality URL, and setting the ID fills in a display form of the ID. The
 * static helpers build these derived values, return null for a null input, and can be used without
 * an instance. Derived fields are recomputed only by those setters, so a later plain setter such
 * as setChannelImagePath overrides a derived value until the key is set again.
 */
package com.milenex.inphochat.model;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.FilesUtils;

public class ChannelMandatory {

    private String channelID;
    private String channelIDUI;
    private String channelName;
    private String channelKey;
    private String channelKeyLow;
    private String channelKeyShort;

    private String channelCoverImagePath;
    private String channelCoverImagePathLow;
    private String channelImagePath;
    private String channelImagePathLow;

    private String channelCoverImageURL;
    private String channelCoverImageURLLow;
    private String channelImageURL;
    private String channelImageURLLow;

    /**
     * Markers used to derive values: a prefix for the low key, a prefix for thumbnail files, a
     * prefix for cover files, and a query fragment appended to URLs.
     */
    public static final String TAG_LOW_KEY = "thumbs_c_";
    public static final String TAG_LOW_PATH = "thumbs_";
    public static final String TAG_COVER = "cover_";
    public static final String TAG_LOW_URL = "&q=low";

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
        // The display ID is refreshed on every set, which keeps it in step with channelID; calling
        // setChannelIDUI alone would let the two diverge.
        setChannelIDUI(CustomMessageConverter.getChannelIDText(channelID));
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelCoverImagePath() {
        return channelCoverImagePath;
    }

    public String getChannelImagePath() {
        return channelImagePath;
    }

    public void setChannelCoverImagePath(String channelCoverImagePath) {
        this.channelCoverImagePath = channelCoverImagePath;
    }

    public void setChannelImagePath(String channelImagePath) {
        this.channelImagePath = channelImagePath;
    }

    public String getChannelCoverImageURL() {
        return channelCoverImageURL;
    }

    public String getChannelImageURL() {
        return channelImageURL;
    }

    public void setChannelCoverImageURL(String channelCoverImageURL) {
        this.channelCoverImageURL = channelCoverImageURL;
        // For example, a URL ending in ?id=5 gives a low URL ending in ?id=5&q=low, while a null
        // URL also sets the low URL to null.
        setChannelCoverImageURLLow(getChannelImageURLLow(channelCoverImageURL));
    }

    public void setChannelImageURL(String channelImageURL) {
        this.channelImageURL = channelImageURL;
        setChannelImageURLLow(getChannelImageURLLow(channelImageURL));
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
        // All six derived values are overwritten on every call. The short key and the four file
        // paths are obtained through XMPPClientConnection.getInstance(), so that connection object
        // must be reachable when a key is set.
        setChannelKeyShort(XMPPClientConnection.getInstance().getChannelKeyofJID(channelKey));
        setChannelKeyLow(getChannelKeyLow(channelKey));
        setChannelImagePath(getChannelImagePath(channelKey));
        setChannelImagePathLow(getChannelImagePathLow(channelKey));
        setChannelCoverImagePath(getChannelCoverImagePath(channelKey));
        setChannelCoverImagePathLow(getChannelCoverImagePathLow(channelKey));
    }

    /**
     * Appends TAG_LOW_URL only when it is not already there, so passing an already-low URL returns
     * it unchanged instead of stacking a second &q=low.
     */
    public static String getChannelImageURLLow(String channelImageURL) {
        String targetURL = null;
        if (channelImageURL != null) {
            targetURL = channelImageURL;
            if (!targetURL.endsWith(TAG_LOW_URL)) {
                targetURL = targetURL + TAG_LOW_URL;
            }
        }
        return targetURL;
    }

    /**
     * The path is the channels image directory, then thumbs_, then the channel name looked up from
     * the key, then .jpg; if the lookup gave abc, the file would be thumbs_abc.jpg.
     */
    public static String getChannelImagePathLow(String channelKey) {
        String targetPath = null;
        if (channelKey != null) {
            targetPath = FilesUtils.getPathChannelsImage() + TAG_LOW_PATH + XMPPClientConnection.getInstance().getChannelFromChannelKey(channelKey) + ".jpg";
        }
        return targetPath;
    }

    /**
     * This is the full-size image path, with the channel name from the key plus .jpg and no
     * prefix.
     */
    public static String getChannelImagePath(String channelKey) {
        String targetPath = null;
        if (channelKey != null) {
            targetPath = FilesUtils.getPathChannelsImage() + XMPPClientConnection.getInstance().getChannelFromChannelKey(channelKey) + ".jpg";
        }
        return targetPath;
    }

    /**
     * The thumbs_ prefix comes before cover_, so the file name has the form
     * thumbs_cover_<channel>.jpg.
     */
    public static String getChannelCoverImagePathLow(String channelKey) {
        String targetPath = null;
        if (channelKey != null) {
            targetPath = FilesUtils.getPathChannelsImage() + TAG_LOW_PATH + TAG_COVER + XMPPClientConnection.getInstance().getChannelFromChannelKey(channelKey) + ".jpg";
        }
        return targetPath;
    }

    /**
     * This is the full-size cover path, with a file name of the form cover_<channel>.jpg.
     */
    public static String getChannelCoverImagePath(String channelKey) {
        String targetPath = null;
        if (channelKey != null) {
            targetPath = FilesUtils.getPathChannelsImage() + TAG_COVER + XMPPClientConnection.getInstance().getChannelFromChannelKey(channelKey) + ".jpg";
        }
        return targetPath;
    }

    /**
     * The low key is a plain string prefix with no lookup: for example, key k1 gives thumbs_c_k1.
     */
    public static String getChannelKeyLow(String channelKey) {
        String targetKey = null;
        if (channelKey != null) {
            targetKey = TAG_LOW_KEY + channelKey;
        }
        return targetKey;
    }

    public String getChannelCoverImageURLLow() {
        return channelCoverImageURLLow;
    }

    public String getChannelImageURLLow() {
        return channelImageURLLow;
    }

    public void setChannelCoverImageURLLow(String channelCoverImageURLLow) {
        this.channelCoverImageURLLow = channelCoverImageURLLow;
    }

    public void setChannelImageURLLow(String channelImageURLLow) {
        this.channelImageURLLow = channelImageURLLow;
    }

    public String getChannelCoverImagePathLow() {
        return channelCoverImagePathLow;
    }

    public String getChannelImagePathLow() {
        return channelImagePathLow;
    }

    public void setChannelCoverImagePathLow(String channelCoverImagePathLow) {
        this.channelCoverImagePathLow = channelCoverImagePathLow;
    }

    public void setChannelImagePathLow(String channelImagePathLow) {
        this.channelImagePathLow = channelImagePathLow;
    }

    public String getChannelKeyLow() {
        return channelKeyLow;
    }

    public void setChannelKeyLow(String channelKeyLow) {
        this.channelKeyLow = channelKeyLow;
    }

    public String getChannelKeyShort() {
        return channelKeyShort;
    }

    public void setChannelKeyShort(String channelKeyShort) {
        this.channelKeyShort = channelKeyShort;
    }

    public String getChannelIDUI() {
        return channelIDUI;
    }

    public void setChannelIDUI(String channelIDUI) {
        this.channelIDUI = channelIDUI;
    }
}
