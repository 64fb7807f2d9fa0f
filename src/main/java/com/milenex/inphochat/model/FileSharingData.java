/*
 * Base state for shared files: the media type, remote link, whether a local copy exists, and
 * upload progress. The progress status uses the int codes NO_UPLOAD, UPLOADING, FINISH and FAILED.
 * Setting the status also rewrites the download flag, so that flag follows the status.
 * setImageUploadProgress is the shortcut that marks an upload as running and records its
 * percentage.
 */
package com.milenex.inphochat.model;

public class FileSharingData {
    public static final String IMAGE_TYPE = "image";

    private String imageType;
    private String imageLink;
    private boolean isFileExist;
    private boolean isDownload;
    private int imageProgress;

    /**
     * Status codes stored in imageProgressStatus; a new object starts at NO_UPLOAD.
     */
    public static final int NO_UPLOAD = 0;
    public static final int UPLOADING = 1;
    public static final int FINISH = 2;
    public static final int FAILED = 3;
    private int imageProgressStatus = NO_UPLOAD;


    public int getImageProgress() {
        return imageProgress;
    }

    public void setImageProgress(int imageProgress) {
        this.imageProgress = imageProgress;
    }

    public boolean isFileExist() {
        return isFileExist;
    }

    public void setFileExist(boolean fileExist) {
        isFileExist = fileExist;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public int getImageProgressStatus() {
        return imageProgressStatus;
    }

    /**
     * Sets isDownload as a side effect: true only for UPLOADING, false for NO_UPLOAD, FINISH,
     * FAILED or any other value. A setDownload call made before this is therefore overwritten.
     */
    public void setImageProgressStatus(int imageProgressStatus) {
        this.imageProgressStatus = imageProgressStatus;

        if(imageProgressStatus==UPLOADING) {
            isDownload = true;

        } else {
            isDownload = false;
        }
    }

    /**
     * The status is set first so the download flag becomes true, then the percentage is stored.
     * For example, 40 leaves status UPLOADING, progress 40 and download true.
     */
    public void setImageUploadProgress(int percentage) {

        setImageProgressStatus(UPLOADING);
        setImageProgress(percentage);
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
