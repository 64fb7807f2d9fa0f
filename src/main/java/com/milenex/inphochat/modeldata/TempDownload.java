/*
 * TempDownload is an ORMLite row that keeps the details needed to carry out or resume a file
 * download: source, URL, packet id, names, extras, size and the time it was saved. Two primitive
 * flags mark it as paused or deleted. Each accessor only reads or writes its own field.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Temporary save information of file to be downloaded
 */
public class TempDownload {

    /**
     * The id is generated by the database. It stays null until the row is created.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "tempDownloadId")
    private Integer tempDownloadId;

    // user currently chatting with
    @DatabaseField(columnName = "senderJID")
    private String senderJID;

    // file, image, location, audio etc
    @DatabaseField(columnName = "downloadType")
    private String downloadType;

    // url to download
    @DatabaseField(columnName = "downloadURL")
    private String downloadURL;

    // packet ID of that download file
    @DatabaseField(columnName = "packetID")
    private String packetID;

    // name of that downloaded file
    @DatabaseField(columnName = "filename")
    private String filename;

    // name of local filename (this can be temporary)
    @DatabaseField(columnName = "localFilename")
    private String localFilename;

    // extra (for location eg. latitude, longitude and address)
    @DatabaseField(columnName = "extras")
    private String extras;

    // time that this temp download is saved
    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_STRING)
    private Date timestamp;

    /**
     * The size is a nullable Long, so an unknown size can be stored as null rather than 0.
     */
    @DatabaseField(columnName = "size")
    private Long size;

    // whether this download is paused
    @DatabaseField(columnName = "isPaused")
    private boolean isPaused;

    // whether this download is marked as deleted
    @DatabaseField(columnName = "isDeleted")
    private boolean isDeleted;

    /**
     * ORMLite uses this constructor when reading rows. Both flags then start as false until they
     * are loaded or set.
     */
    public TempDownload() {
    }

    /**
     * In this parameter list isDeleted comes before isPaused, which is the reverse of the field
     * order. Passing the two booleans in field order would swap the flags.
     */
    public TempDownload(String senderJID, String downloadType, String downloadURL, String packetID, String filename, String localFilename, String extras, Date timestamp, Long size, boolean isDeleted, boolean isPaused) {
        this.senderJID = senderJID;
        this.downloadType = downloadType;
        this.downloadURL = downloadURL;
        this.packetID = packetID;
        this.filename = filename;
        this.localFilename = localFilename;
        this.extras = extras;
        this.timestamp = timestamp;
        this.size = size;
        this.isDeleted = isDeleted;
        this.isPaused = isPaused;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getTempDownloadId() {
        return tempDownloadId;
    }

    public void setTempDownloadId(Integer tempDownloadId) {
        this.tempDownloadId = tempDownloadId;
    }

    public String getSenderJID() {
        return senderJID;
    }

    public void setSenderJID(String senderJID) {
        this.senderJID = senderJID;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getLocalFilename() {
        return localFilename;
    }

    public void setLocalFilename(String localFilename) {
        this.localFilename = localFilename;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /**
     * The paused and deleted flags are primitive booleans. Their accessors follow the isX/setX
     * pattern instead of getIsX, unlike the other classes here.
     */
    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public boolean isPaused() {
        return isPaused;
    }
}
