/*
 * Callback that receives loaded sticker data, either the full map of groups to their items or one
 * group with its items, along with the base HTTP request callbacks.
 */
package com.milenex.inphochat.stickers.binder;

import com.milenex.inphochat.http.binder.IBaseHttpRequest;
import com.milenex.inphochat.stickers.model.JSONStickerGroup;
import com.milenex.inphochat.stickers.model.JSONStickerItem;

import java.util.List;
import java.util.Map;

public interface IStickerUpdate extends IBaseHttpRequest {
	void updateAllGroup(Map<JSONStickerGroup, List<JSONStickerItem>> lists);

	void updateSingleGroup(JSONStickerGroup group, List<JSONStickerItem> imageList);
}
