/*
 * An ORMLite-mapped row that holds a pending upload: the file path, thumbnail, sender and
 * receiver, message text, send time and a broadcast flag, under a caller-supplied string key. The
 * class only carries data; the two constructors and the getter/setter pairs fill and read the ten
 * columns.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class TempUpload {
    /**
     * The key is a plain primary key, not generated, so the caller must supply a unique value
     * before saving; saving another row with the same ID targets the same row.
     */
    @DatabaseField(columnName = "temp_upload_id", id = true)
    private String tempUploadID;
    @DatabaseField(columnName = "is_broadcast")
    private Boolean isBroadcast;
    @DatabaseField
    private String message;
    @DatabaseField
    private String type;
    /**
     * DATE_LONG stores the date as a long millisecond count instead of a formatted string.
     */
    @DatabaseField(columnName = "sent_time", dataType = DataType.DATE_LONG)
    private Date sentTime;
    @DatabaseField
    private String path;
    @DatabaseField
    private String sender;
    @DatabaseField
    private String receiver;
    @DatabaseField
    private String thumbnail;
    @DatabaseField(columnName = "upload_type")
    private String uploadType;

    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows back.
     */
    public TempUpload(){

    }

    /**
     * The parameter order differs from the field order (path first, type last), so callers must
     * match this signature and not the column layout.
     */
    public TempUpload(String path, String sender, String receiver, Date sentTime, String thumbnail, String uploadType, String tempUploadID, Boolean isBroadcast, String message, String type) {
        this.path = path;
        this.sender = sender;
        this.receiver = receiver;
        this.sentTime = sentTime;
        this.thumbnail = thumbnail;
        this.uploadType = uploadType;
        this.tempUploadID = tempUploadID;
        this.isBroadcast = isBroadcast;
        this.message = message;
        this.type = type;
    }

    /**
     * The getter and setter drop the "is" prefix of the field, and the value is a Boolean, so it
     * can be null when the column was never set.
     */
    public Boolean getBroadcast() {
        return isBroadcast;
    }

    public void setBroadcast(Boolean broadcast) {
        isBroadcast = broadcast;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getSentTime() {
        return sentTime;
    }

    public void setSentTime(Date sentTime) {
        this.sentTime = sentTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getTempUploadID() {
        return tempUploadID;
    }

    public void setTempUploadID(String tempUploadID) {
        this.tempUploadID = tempUploadID;
    }
}
