package com.milenex.inphochat.model;

import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.utils.FilesUtils;

import java.util.Date;

/**
 * A photo of a conversation as the image viewer lists it: the message it came in, its local file
 * and thumbnail, who sent it and when.
 */
public class ImageData {

    private String packetID;
    private String thumbnail;
    private String filename;
    private String filepath;
    private String sender;
    private Date date;
    private boolean isIncoming;
    private String url;

    public ImageData(String packetID, String thumbnail, String filename, String filepath, String sender,
                     Date date, boolean isIncoming, String url) {
        this.packetID = packetID;
        this.thumbnail = thumbnail;
        this.filename = filename;
        this.filepath = filepath;
        this.sender = sender;
        this.date = date;
        this.isIncoming = isIncoming;
        this.url = url;
    }

    public String getPacketID() {
        return packetID;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getSender() {
        return sender;
    }

    public Date getDate() {
        return date;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Checked on each call, so a file downloaded after the list was built counts.
     */
    public boolean isFileExist() {
        return filepath != null && FilesUtils.isFileExisted(filepath);
    }

    /**
     * The size, in pixels, at which the list shows the thumbnail.
     */
    public int getImageQuality() {
        return BitmapHelper.MEDIUM_SIZE;
    }
}
