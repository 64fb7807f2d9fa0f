/*
 * Shows sticker thumbnails. Each item's bitmap is looked up in the memory cache under
 * "cache_thumbs_" plus the key StickerManager derives from the sticker key. On a miss,
 * StickerImageLoaderTask is asked to download the image into the row's image view with the same
 * cache key, sticker key and group key. The title view is always hidden.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.stickers.model.JSONStickerItem;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.util.StickerImageLoaderTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickerAdapter extends ArrayAdapter<JSONStickerItem> {

	private static final int resLayoutID = R.layout.ui_stickers_item;
	private static final Logger logger = LoggerFactory.getLogger(ChattingFragmentActivity.class);
	private LayoutInflater inflater;
	private ViewHolder holder = new ViewHolder();
	
	public StickerAdapter(Context context, List<JSONStickerItem> stickers) {
		super(context, resLayoutID, stickers);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(resLayoutID, null);
			holder = new ViewHolder();
			holder.txt = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Show the sticker thumbnail for this item
		bindView(parent.getContext(), holder, this.getItem(position));
		
		return convertView;
	}
	
	private void bindView(Context context, ViewHolder holder, JSONStickerItem item) {
		
		try {
			
			holder.txt.setVisibility(View.GONE);
			
			// The key passed to downloadImage is exactly the one looked up here.
			String cacheKey = "cache_thumbs_" + 
					StickerManager.getInstance().getStickerBitmapCacheKey(item.getStickerKey());
			
			Bitmap bitmap = BitmapCache.getInstance().
					getBitmapFromMemCache(cacheKey);
			
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			} else {
				// This branch runs only on a cache miss, so the bitmap argument is always null
				// here.
				StickerImageLoaderTask.getInstance().
					downloadImage(new WeakReference<Context>(context), holder.image, cacheKey,
							item.getStickerKey(), item.getGroupKey(), 
							bitmap, null, null);
			}
			
		} catch (Exception nullPointerEx) {
			// Any exception while binding is logged, and the row keeps whatever image it last
			// showed.
			LoggerUtils
					.getInstance()
					.writeLogError(logger, "Emoticon Null Pointer ", nullPointerEx);
		}
		
	}
	
	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	
	static class ViewHolder {
		TextView txt;
		ImageView image;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
