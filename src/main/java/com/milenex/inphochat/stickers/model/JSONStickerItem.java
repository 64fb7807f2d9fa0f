package com.milenex.inphochat.stickers.model;

/**
 * One sticker of a group: its key, the image file name inside the group's folder, and its order.
 */
public class JSONStickerItem extends JSONStickerOrder {
    private String groupKey;
    private String stickerKey;
    private String image;

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getStickerKey() {
        return stickerKey;
    }

    public void setStickerKey(String stickerKey) {
        this.stickerKey = stickerKey;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
