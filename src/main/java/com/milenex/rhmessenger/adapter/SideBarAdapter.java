/*
 * Builds side-menu rows from SideBarData, drawing a section line wherever the category changes
 * from the previous row. The "Profile" entry shows the active account's nickname and photo,
 * "Promotions" uses a themed icon, and other entries load a drawable by name through the memory
 * bitmap cache. Row taps go to SidebarListenerManager.onSideBarClicked, and taps on the "Channels"
 * icon go to onSideBarNotificationClicked. getPositionByID and update let callers change one entry
 * in place. Neither update nor setList refreshes the view, so callers must call
 * notifyDataSetChanged themselves.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.manager.SidebarListenerManager;
import com.milenex.rhmessenger.model.SideBarData;
import com.milenex.rhmessenger.util.ImagePathLoader;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMImageNotifRounded;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SideBarAdapter extends ArrayAdapter<SideBarData> {
	
	private static final Logger logger = 
			LoggerFactory.getLogger(SideBarAdapter.class);
	
	private LayoutInflater inflater;
	private List<SideBarData> list ;
	/**
	 * Id of the profile entry, compared ignoring case.
	 */
	private static final String PROFILE = "Profile";
	
	public SideBarAdapter(Context context, List<SideBarData> list) {
		// No items go to the superclass. getCount and getItem are overridden to read the list
		// field.
		super(context, R.layout.ui_sidebar_item);
		// The constructor copies the list, so later edits to the caller's list are not seen.
		// setList, in contrast, keeps the list it is given.
		this.list = new ArrayList<SideBarData>(list);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setList(List<SideBarData> list) {
		this.list = list;
	}
	
	@Override
	public SideBarData getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	/**
	 * Linear search comparing ids ignoring case. It returns the first match, or -1 when none is
	 * found, and -1 must not be passed to update.
	 */
	public int getPositionByID(String id){
		for (int i = 0; i < list.size();i++){
			if ((list.get(i)).getId().equalsIgnoreCase(id)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Replaces the entry in place without redrawing.
	 */
	public void update(int position,SideBarData sideBarData){
		list.set(position, sideBarData);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_sidebar_item, parent, false);
			holder = new ViewHolder();
			holder.itemImage = (RHMImageNotifRounded) convertView.findViewById(R.id.act_item_img);
			holder.itemTarget = (TextView) convertView.findViewById(R.id.act_item_target);
			holder.itemText = (TextView) convertView.findViewById(R.id.act_item_txt);
			holder.itemNotif = (TextView) convertView.findViewById(R.id.notification);
			holder.wrapperNotif = (LinearLayout) convertView.findViewById(R.id.act_item_notif);
			holder.lowerLine = (TextView) convertView.findViewById(R.id.lower_line);
			holder.wrapper = (RelativeLayout) convertView.findViewById(R.id.wrapper);
			holder.itemLine = (TextView) convertView.findViewById(R.id.act_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The previous item is passed so bindSection can compare categories. At position 0 there
		// is none, so null is passed.
		bind(parent.getContext(), holder, position, this.getItem(position), (position <= 0) ? null : this.getItem(position-1));
		return convertView;
	}
	
	public static class ViewHolder {
		public RelativeLayout wrapper;
		public TextView itemLine;
		public LinearLayout wrapperNotif;
		public TextView itemNotif;
		public TextView lowerLine;
		public TextView itemText;
		public TextView itemTarget;
		public RHMImageNotifRounded itemImage;
	}
	
	/**
	 * The section line is set first and then the row content. This method is static, so it can
	 * bind a holder outside this adapter.
	 */
	public static void bind(Context context, ViewHolder holder, int position, SideBarData currentData, SideBarData preData) {
		bindSection(holder, position, currentData, preData);
		bindView(context, holder, currentData);
	}
	
	private static void bindSection(ViewHolder holder, int position, SideBarData currentData, SideBarData preData) {
		
		// With categories A, A, B, the line is visible at position 0, gone at 1 and visible again
		// at 2.
		if (position == 0) {
			// Just set section visible at first
			holder.itemLine.setVisibility(View.VISIBLE);
		} else {
			// if on different group
			if (!currentData.getCategory().equalsIgnoreCase(preData.getCategory())) {
				holder.itemLine.setVisibility(View.VISIBLE);
			} else { 
				// otherwise invisible all of section element
				holder.itemLine.setVisibility(View.GONE);
			}
		}
		
	}
	
	private static void bindView(Context context, ViewHolder holder, final SideBarData item) {
		
		// Set Sidebar List Text
		if(item.getId().equalsIgnoreCase(PROFILE)) {
			
			try {
				// change the text if the nickname is empty or not
				if (Cache.getActiveAccount().getNickname().length() > 0) {
					holder.itemText.setText(Cache.getActiveAccount().getNickname());
				} else {
					holder.itemText.setText(item.getId());
				}
			} catch (NullPointerException ne) {
				holder.itemText.setText(item.getId());
			}
			
			// Set Profile Image
			try {
				// The photo path is used as the cache key. On a miss, ImagePathLoader loads it
				// with img_profile as the fallback drawable. Any exception is logged, and the
				// item's own drawable, looked up by name, is shown.
				Bitmap profileImage = BitmapCache.getInstance()
						.getBitmapFromMemCache(Cache.getActiveAccount().getPhoto());
				if(profileImage == null) {
					ImagePathLoader.getInstance().loadImage(new WeakReference<Context>(context),
							Cache.getActiveAccount().getPhoto(), Cache.getActiveAccount().getPhoto(),
							holder.itemImage.getImageView(), "thumbnail",
							null, context.getResources().getDrawable(R.drawable.img_profile), false);
				} else {
					holder.itemImage.setImageBitmap(profileImage);
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception in getting your profile image", e);
				holder.itemImage.setImageResource(context.getResources().getIdentifier(
						item.getImage(), "drawable", context.getPackageName()));
			}
		
		} else if (item.getId().equalsIgnoreCase("Promotions")) {
				
				holder.itemText.setText(item.getTitle());
				holder.itemImage.setImageDrawable(ThemeUtils.getInstance().getDrawable(
						new WeakReference<Context>(context), R.attr.rhmSidebarPromotion));
		
		} else {
			holder.itemText.setText(item.getTitle());
			// The image name is both the cache key and the drawable resource name. The first bind
			// decodes and caches the bitmap, and later binds reuse it.
			Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(item.getImage());

			if (bitmap == null) {
				bitmap = BitmapLoader.loadBitmap(context.getResources(),
						context.getResources().getIdentifier(item.getImage(),
								"drawable", context.getPackageName()));

				BitmapCache.getInstance().addBitmapToMemoryCache(item.getImage(), bitmap);
			}

			holder.itemImage.setImageBitmap(bitmap);
		}
		
		// Only the Channels icon handles taps itself. Other rows turn clickability off again
		// because a recycled view may have been a Channels row.
		if(item.getId().equalsIgnoreCase("Channels")){
			holder.itemImage.setClickable(true);
			holder.itemImage.setFocusable(true);
			holder.itemImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SidebarListenerManager.getInstance().onSideBarNotificationClicked(item.getId());
				}
			});
		} else {
			holder.itemImage.setClickable(false);
			holder.itemImage.setFocusable(false);
		}
		
		holder.itemTarget.setText(item.getTarget());
		
		// The separate badge views stay hidden, and the count is drawn by the image widget
		// instead.
		holder.wrapperNotif.setVisibility(View.GONE);
		holder.itemNotif.setVisibility(View.GONE);
		holder.itemImage.setNotification(item.getNotification());
		
		// A new listener is set on every bind and captures the current item, so a recycled row
		// reports the id of the item it now shows.
		holder.wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SidebarListenerManager.getInstance().onSideBarClicked(item.getId());
			}
		});
		
	}
	
}
