/*
 * Carries one picked or captured file toward an upload as a mutable holder with no logic of its
 * own. The seven-argument constructor fills the path, target jid, packet id, thumbnail, progress,
 * broadcast flag and status. Name, URL, tag, bitmap, bytes, channel and the profile-group flag are
 * set only afterwards, through their setters.
 */
package com.milenex.inphochat.model;

import android.graphics.Bitmap;

import com.milenex.inphochat.modeldata.Channel;

/**
 * A picked or captured file on its way to an upload: its local path, the chat or channel it goes
 * to, and the upload status (1 uploading, 2 done, 3 failed).
 */
public class ImagesModel {

    private String filePath;
    private String jid;
    private String packetID;
    private String thumbnail;
    private int progress;
    private boolean isBroadcast;
    /**
     * With the no-argument constructor this starts at 0, which is none of the three upload states
     * until setStatus is called.
     */
    private int status;
    private String name;
    private String imageURL;
    private String tag;
    private Bitmap bitmap;
    /**
     * Held by reference: setBytes stores the caller's array itself, so later changes to that array
     * show through getBytes.
     */
    private byte[] bytes;
    private Channel channel;
    private boolean isProfileGroup;

    public ImagesModel() {
    }

    /**
     * isBroadcast arrives boxed but is kept as a primitive, so it is unboxed on assignment and a
     * null argument throws NullPointerException before the object is built.
     */
    public ImagesModel(String filePath, String jid, String packetID, String thumbnail, int progress,
                       Boolean isBroadcast, int status) {
        this.filePath = filePath;
        this.jid = jid;
        this.packetID = packetID;
        this.thumbnail = thumbnail;
        this.progress = progress;
        this.isBroadcast = isBroadcast;
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isBroadcast() {
        return isBroadcast;
    }

    public void setBroadcast(boolean broadcast) {
        isBroadcast = broadcast;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Neither constructor sets this flag, so it is false until setIsProfileGroup(true) is called.
     */
    public boolean getIsProfileGroup() {
        return isProfileGroup;
    }

    public void setIsProfileGroup(boolean isProfileGroup) {
        this.isProfileGroup = isProfileGroup;
    }
}
