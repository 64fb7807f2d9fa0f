/*
 * Sticker message payload that is also its own cache key: setting the sticker key fills in the
 * detail and thumbnail keys inherited from CacheKey, so the sticker image can be found in the
 * caches.
 */
package com.milenex.inphochat.model;

import com.milenex.inphochat.cache.model.CacheKey;
import com.milenex.inphochat.stickers.manager.StickerManager;

public class StickerMessage extends CacheKey {
  private String groupKey;
  private String stickerKey;
  private String image;

  public StickerMessage() {

  }

  public StickerMessage(String groupKey, String stickerKey, String image) {
    setGroupKey(groupKey);
    setStickerKey(stickerKey);
    setImage(image);
  }

  public String getGroupKey() {
    return groupKey;
  }

  public void setGroupKey(String groupKey) {
    this.groupKey = groupKey;
  }

  public String getStickerKey() {
    return stickerKey;
  }

  /**
   * The detail key is the raw sticker key, while StickerManager derives the thumbnail key from it;
   * a null key leaves any cache keys set earlier unchanged.
   */
  public void setStickerKey(String stickerKey) {
    this.stickerKey = stickerKey;
    if (stickerKey != null) {
      String thumbsKey = StickerManager.getInstance().getStickerBitmapCacheKey(stickerKey);
      setCacheDetailKey(stickerKey);
      setCacheThumbnailKey(thumbsKey);
    }
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }
}
