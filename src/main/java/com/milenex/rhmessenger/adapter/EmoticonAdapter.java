/*
 * Shows emoticons, each row holding its key text and image. The image comes from the shared
 * BitmapCache under the item's cache key. On a cache miss, EmoticonImageLoaderTask is asked to
 * load the item's resource into the row's ImageView. Any exception while binding is logged, and
 * the row is left partly bound.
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
import com.milenex.inphochat.emoticon.EmoticonParent;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.util.EmoticonImageLoaderTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class EmoticonAdapter extends ArrayAdapter<EmoticonParent> {

	/**
	 * Replaced on each getView call; the initial instance is never read.
	 */
	private ViewHolder holder = new ViewHolder();
	private static final int resLayoutID = R.layout.ui_emoticon_item;
	private LayoutInflater inflater;
	/**
	 * Entries are logged under ChattingFragmentActivity's class, not this adapter's.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(ChattingFragmentActivity.class);

	static class ViewHolder {
		TextView txt;
		ImageView image;
	}

	public EmoticonAdapter(Context context, List<EmoticonParent> emo) {
		super(context, resLayoutID, emo);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout params of the row's root are not resolved
			// against the grid.
			convertView = inflater.inflate(resLayoutID, null);
			holder = new ViewHolder();
			holder.txt = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(parent.getContext(), holder, getItem(position));
		return convertView;
	}

	private void bindView(Context context, ViewHolder holder,
			EmoticonParent item) {
		try {

			holder.txt.setText(item.getEmoKey());
			Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(
					item.getCacheDetailKey());
			if (null != bitmap) {
				holder.image.setImageBitmap(bitmap);
			} else {
				// In this branch bitmap is always null, so the loader receives null for that
				// argument.
				EmoticonImageLoaderTask.getInstance().loadImage(
						new WeakReference<Context>(context), holder.image,
						item.getCacheDetailKey(), item.getResource(), bitmap,
						null, null);
			}

		} catch (Exception nullEmo) {
			// Catching Exception covers a null item or missing cache key; the row keeps whatever
			// text or image was already set.
			LoggerUtils.getInstance().writeLogError(logger,
					"Emoticon Null Pointer ", nullEmo);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (null != observer) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
