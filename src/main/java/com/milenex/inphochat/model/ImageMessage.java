package com.milenex.inphochat.model;

import com.milenex.inphochat.cache.BitmapHelper;

/**
 * Photo attachment of a chat entry; the link, type, file and progress state are inherited from
 * FileSharingData.
 */
public class ImageMessage extends FileSharingData {

    private String imageMessage;
    private String thumnail;
    private String imagePath;
    private String imageFilename;
    private String imageLocalFilename;

    public ImageMessage() {
    }

    public String getImageMessage() {
        return imageMessage;
    }

    /**
     * The memory-cache key of this photo's thumbnail, kept apart from the full image cached under
     * imagePath.
     */
    public String getImageThumbnailKey() {
        return BitmapHelper.getKeyImage(BitmapHelper.THUMBNAIL, imagePath);
    }

    public String getThumnail() {
        return thumnail;
    }

    public void setThumnail(String thumnail) {
        this.thumnail = thumnail;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageFilename() {
        return imageFilename;
    }

    public void setImageFilename(String imageFilename) {
        this.imageFilename = imageFilename;
    }

    public String getImageLocalFilename() {
        return imageLocalFilename;
    }

    public void setImageLocalFilename(String imageLocalFilename) {
        this.imageLocalFilename = imageLocalFilename;
    }
}
