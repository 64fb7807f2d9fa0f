/*
 * Response model for sticker requests that adds three fields to those of BaseServerResponse: a
 * single sticker group, its image items and a list of groups. The accessors store and return the
 * given objects as they are, and each field stays null until it is set.
 */
package com.milenex.inphochat.stickers.model;

import com.milenex.inphochat.http.BaseServerResponse;

import java.util.List;

public class StickerResponse extends BaseServerResponse {
    private JSONStickerGroup stickerGroup;

    private List<JSONStickerItem> imageList;

    private List<JSONStickerGroup> stickerGroups;

    public JSONStickerGroup getStickerGroup() {
        return stickerGroup;
    }

    public void setStickerGroup(JSONStickerGroup stickerGroup) {
        this.stickerGroup = stickerGroup;
    }

    public List<JSONStickerItem> getImageList() {
        return imageList;
    }

    public void setImageList(List<JSONStickerItem> imageList) {
        this.imageList = imageList;
    }

    public List<JSONStickerGroup> getStickerGroups() {
        return stickerGroups;
    }

    public void setStickerGroups(List<JSONStickerGroup> stickerGroups) {
        this.stickerGroups = stickerGroups;
    }
}
