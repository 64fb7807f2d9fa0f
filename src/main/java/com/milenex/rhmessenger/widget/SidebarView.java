/*
 * Builds a left-side SlidingMenu on an Activity, fills it with SideBarData rows made from the
 * XMLParser item bundles, and shows them through a SideBarAdapter. Row clicks pass the item id to
 * SidebarListenerManager. Counts arrive through updateChannelNotification and are written onto the
 * Channels, Chats and Subscription items. Each update is posted to the menu's UI queue, and only
 * the affected row is rebound, and only if it is on screen. onResume starts a
 * NotificationTask.GetNotification with this view, and message and subscription events trigger the
 * same refresh. Profile changes for the active account rebind the Profile row.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.listener.ProfilePictureChangeListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.SideBarAdapter;
import com.milenex.rhmessenger.listener.manager.ProfilePictureChangeListenerManager;
import com.milenex.rhmessenger.listener.manager.SidebarListenerManager;
import com.milenex.rhmessenger.model.SideBarData;
import com.milenex.rhmessenger.parser.XMLParser;
import com.milenex.rhmessenger.task.NotificationTask;
import com.milenex.rhmessenger.util.StringUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * SideBarMenu
 */
public class SidebarView implements ProfilePictureChangeListener {

	private SlidingMenu mSideBarMenu = null;
	private SideBarAdapter sAdapter;
	private ListView mSideBarList;
	private List<SideBarData> list;

	/**
	 * Channel counts from the latest updateChannelNotification call, copied onto the Channels
	 * item.
	 */
	private int mUnViewed = 0;
	private int mUnHandled = 0;
	private int mUnViewedMessages = 0;
	private int mIndicator = 0;
	private int mChatIndicator = 0;
	private int mSubscriptionIndicator = 0;

	/**
	 * Keys read from each parser bundle in populateList.
	 */
	private final String TAG_ID = "id";
	private final String TAG_CATEGORY = "category";
	private final String TAG_IMAGE = "image";
	private final String TAG_TARGET = "target";

	/**
	 * Item ids, matched ignoring case, that decide which counts an item receives.
	 */
	private final String TAG_CHATS = "Chats";
	private final String TAG_MYCHANNEL = "Channels";
	private final String TAG_PROFILE = "Profile";
	private final String TAG_MYSUBSCRIPTION = "Subscription";

	/**
	 * Latest notification task, held weakly so this reference alone does not keep the task
	 * reachable.
	 */
	private WeakReference<NotificationTask.GetNotification> getNotifReference;
	private final Logger logger = LoggerFactory.getLogger(SidebarView.class);

	public SidebarView(Context context) {
		init(context);
		// Passing nulls installs no open or close callbacks on the menu.
		setListener(null, null, null, null);
	}

	public SidebarView(Context context, SlidingMenu.OnOpenListener onOpenListener, SlidingMenu.OnCloseListener onCloseListener, SlidingMenu.OnOpenedListener onOpenedListener, SlidingMenu.OnClosedListener onClosedListener) {
		init(context);
		setListener(onOpenListener, onCloseListener, onOpenedListener, onClosedListener);
	}

	/**
	 * All four listeners are set on every call, so a null argument removes that callback.
	 */
	private void setListener(SlidingMenu.OnOpenListener onOpenListener, SlidingMenu.OnCloseListener onCloseListener, SlidingMenu.OnOpenedListener onOpenedListener, SlidingMenu.OnClosedListener onClosedListener) {
		if (mSideBarMenu != null) {
			mSideBarMenu.setOnOpenListener(onOpenListener);
			mSideBarMenu.setOnOpenedListener(onOpenedListener);
			mSideBarMenu.setOnCloseListener(onCloseListener);
			mSideBarMenu.setOnClosedListener(onClosedListener);
		}
	}

	/**
	 * Acts only while the menu is showing, so it can only close it; doToggle opens it as well.
	 */
	public void toggleMenu() {
		if (mSideBarMenu != null && mSideBarMenu.isMenuShowing())
			mSideBarMenu.toggle();
	}

	/**
	 * Toggle the sidebar menu: close it when shown, otherwise show it
	 */
	public void doToggle() {
		if (mSideBarMenu != null) {
			if (mSideBarMenu.isMenuShowing())
				mSideBarMenu.toggle();
			else
				mSideBarMenu.showMenu();
		}
	}

	/**
	 * Show sidebar menu
	 */
	public void showMenu() {
		if (mSideBarMenu != null)
			mSideBarMenu.showMenu();
	}

	/**
	 * Get whether sidebar menu is shown or not
	 *
	 * @return boolean flag
	 */
	public boolean isSideBarShown() {
		return (mSideBarMenu != null && mSideBarMenu.isMenuShowing()) ? true : false;
	}

	/**
	 * Set the touch mode above the sidebar menu
	 */
	public void setTouchView(int touch) {
		if (mSideBarMenu != null)
			mSideBarMenu.setTouchModeAbove(touch);
	}

	/**
	 * Add a view to be ignored by sidebar menu
	 * 
	 * @param view
	 */
	public void ignoreView(View view) {
		if (mSideBarMenu != null && view != null)
			mSideBarMenu.addIgnoredView(view);
	}

	private void init(Context context) {
		mSideBarMenu = new SlidingMenu(context);
		mSideBarMenu.setMode(SlidingMenu.LEFT);
		// Swiping over the content does not open the menu by default; setTouchView can change
		// that.
		mSideBarMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mSideBarMenu.setBehindOffset((int) context.getResources().getDimension(R.dimen.pixel_62));
		// The context is cast, so it must be an Activity or a ClassCastException is thrown.
		mSideBarMenu.attachToActivity((Activity) context, SlidingMenu.SLIDING_WINDOW);
		mSideBarMenu.setMenu(R.layout.ui_sidebar);
		mSideBarMenu.setEnabled(true);
		mSideBarMenu.setFadeDegree(0.35f);
		mSideBarMenu.setBehindScrollScale(0.25f);
		View view = mSideBarMenu.getMenu();
		mSideBarList = (ListView) view.findViewById(R.id.sidebar_list);
		// Fills list before the adapter below is built on it; the adapter created next replaces
		// the one bindListView set.
		bindListView(context);
		sAdapter = new SideBarAdapter(context, list);
		mSideBarList.setAdapter(sAdapter);
		mSideBarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// The position is turned into the item's id, for example Chats, which is what the
				// listener manager receives.
				if (sAdapter != null)
					SidebarListenerManager.getInstance().onSideBarClicked(sAdapter.getItem(position).getId());
			}
		});
	}

	public void registerListener() {
		// Makes this view the one ProfilePictureChangeListenerManager reports to, so
		// onProfileChange can reach it.
		ProfilePictureChangeListenerManager.getInstance().setCurrentImplementation(this);
	}

	public void unregisterListener() {
	}

	/**
	 * Do binding options based on the resource file
	 * 
	 * @param context
	 *			application context
	 */
	private void bindListView(Context context) {
		// The list is only rebuilt from the parser when it is missing or empty, so existing count
		// values are kept.
		if (list == null || list.size() == 0) {
			populateList();
		}
		if (sAdapter == null || mSideBarList.getAdapter() == null) {
			sAdapter = new SideBarAdapter(context, list);
			mSideBarList.setAdapter(sAdapter);
		}
	}

	/**
	 * Update the adapter
	 */
	public void updateAdapter() {
		if (mSideBarMenu != null) {
			// Posting lets callers on any thread refresh the list, since the notify runs on the
			// menu view's UI queue.
			mSideBarMenu.post(new Runnable() {

				@Override
				public void run() {
					if (sAdapter != null)
						sAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Populate data pool for the menu
	 */
	private void populateList() {
		list = new ArrayList<>();
		for (Bundle item : XMLParser.getInstance().getItemList()) {
			// Each bundle must hold id, category, image and target; a missing key makes get return
			// null and toString throw. Counts start at 0, and the label is looked up with the
			// pattern sidebar_%s and the item id.
			list.add(new SideBarData(item.get(TAG_ID).toString(), item.get(TAG_CATEGORY).toString(), item.get(TAG_IMAGE).toString(), item.get(TAG_TARGET).toString(), 0, 0, 0, 0,
					StringUtils.getStringByResourceIDString(ContextUtils.getContext(), "sidebar_%s", item.get(TAG_ID).toString())));
		}
	}

	/**
	 * Update the notification counters of the channel, chat and subscription items on the sidebar menu
	 */
	public void updateChannelNotification(int unViewed, int unHandled, int unReadMessages, int indicator, int chatNotification, int subscriptionNotification) {
		// Only the channel counts are kept in fields; the chat and subscription counts go straight
		// onto their items.
		mUnHandled = unHandled;
		mUnViewed = unViewed;
		mUnViewedMessages = unReadMessages;
		mIndicator = indicator;
		if (mSideBarMenu != null) {
			for (SideBarData data : list) {
				if (data.getId() != null) {
					if (data.getId().equalsIgnoreCase(TAG_MYCHANNEL)) {
						data.setUnHandledNotification(mUnHandled);
						data.setUnViewedNotification(mUnViewed);
						data.setUnViewedMessages(mUnViewedMessages);
						data.setNotification(mIndicator);
						updateSideBar(data);
					} else if (data.getId().equalsIgnoreCase(TAG_CHATS)) {
						// Chats and Subscription use one number for both fields, for example
						// chatNotification 3 sets unviewed messages and notification to 3.
						data.setUnViewedMessages(chatNotification);
						data.setNotification(chatNotification);
						updateSideBar(data);
					} else if (data.getId().equalsIgnoreCase(TAG_MYSUBSCRIPTION)) {
						data.setUnViewedMessages(subscriptionNotification);
						data.setNotification(subscriptionNotification);
						updateSideBar(data);
					}
				}
			}
		}
	}
	
	
	/**
	 * 
	 * Update the user profile view on the sidebar menu
	 */
	public void updateMyProfileImage() {
		// The Profile item's data is unchanged; passing it through updateSideBar only rebinds its
		// row with the current data.
		if (mSideBarMenu != null) {
			for (SideBarData data : list) {
				if (data.getId() != null && data.getId().equalsIgnoreCase(TAG_PROFILE)) {
					updateSideBar(data);
					break;
				}
			}

		}
	}

	/**
	 * Update the views on the sidebar menu based on message notification
	 * 
	 * @param sideBarData
	 *			Data for sidebar used
	 */
	private void updateSideBar(final SideBarData sideBarData) {
		if (sAdapter != null && mSideBarMenu != null) {
			// The lookup and rebind run later on the UI queue, in the order the updates were
			// posted.
			mSideBarMenu.post(new Runnable() {

				@Override
				public void run() {
					try {
						// Gives -1 when the adapter holds no item with this id, and then nothing
						// changes.
						int position = sAdapter.getPositionByID(sideBarData.getId());
						if (position > -1) {
							sAdapter.update(position, sideBarData);
							updateListViewVisible(position);
						}
					} catch (Exception e) {
						LoggerUtils.getInstance().writeLogError(logger, "Exception in Update Received Message", e);
					}
				}
			});
		}
	}

	/**
	 * Update listview when it's visible
	 * 
	 * @param position
	 *			position data
	 */
	private synchronized void updateListViewVisible(int position) {
		// Rows that are off screen are skipped here and left for the next adapter refresh.
		int first = mSideBarList.getFirstVisiblePosition();
		int last = mSideBarList.getLastVisiblePosition();

		int firstPosition = first - mSideBarList.getHeaderViewsCount(); // This is the same as child #0
		int wantedChild = position - firstPosition;

		// Say, first visible position is 8, you want position 10, wantedChild
		// will now be 2
		// So that means your view is child #2 in the ViewGroup:
		if (wantedChild < 0 || wantedChild >= mSideBarList.getChildCount() || position < firstPosition || position > last) {
			// Could not find child
		} else {
			// Found the view
			View convertView = mSideBarList.getChildAt(wantedChild);
			updateRow(position, convertView);
		}
	}

	/**
	 * Update a row
	 * 
	 * @param position
	 *			position data
	 * @param convertView
	 *			view
	 */
	private void updateRow(int position, View convertView) {
		// A fresh holder is filled from the row's child views, and the static bind is given the
		// current item and the one before it.
		SideBarAdapter.ViewHolder holder = new SideBarAdapter.ViewHolder();
		holder.itemImage = (RHMImageNotifRounded) convertView.findViewById(R.id.act_item_img);
		holder.itemTarget = (TextView) convertView.findViewById(R.id.act_item_target);
		holder.itemText = (TextView) convertView.findViewById(R.id.act_item_txt);
		holder.itemNotif = (TextView) convertView.findViewById(R.id.notification);
		holder.wrapperNotif = (LinearLayout) convertView.findViewById(R.id.act_item_notif);
		holder.lowerLine = (TextView) convertView.findViewById(R.id.lower_line);
		holder.wrapper = (RelativeLayout) convertView.findViewById(R.id.wrapper);
		holder.itemLine = (TextView) convertView.findViewById(R.id.act_line);
		SideBarAdapter.bind(convertView.getContext(), holder, position, sAdapter.getItem(position), sAdapter.getItem(position - 1));
	}

	/**
	 * Call this when fragment is resumed
	 */
	public void onResume() {
		if (mSideBarMenu != null) {
			mSideBarMenu.post(new Runnable() {

				@Override
				public void run() {
					// The task is given this view, and every call starts a new one in parallel.
					NotificationTask.GetNotification task = new NotificationTask.GetNotification(SidebarView.this);
					// Each call overwrites the reference, so it only points at the most recent
					// task.
					getNotifReference = new WeakReference<>(task);
					AsynctaskUtils.executeAsyncTaskParallel(task);
				}
			});

		}
	}

	/**
	 * Call this when gets message received event
	 */
	public void onMessageReceived(MessageGlobalModel messageGlobalModel) {
		// Any non-null message causes a full notification refresh through onResume.
		if (messageGlobalModel != null) {
			onResume();
		}
	}

	/**
	 * Call this when gets subscription request event
	 */
	public void onSubscriptionRequest(Channel channel) {
		if (channel != null) {
			onResume();
		}
	}

	@Override
	public void onProfileChangedSuccess(boolean isError, String msg, Bitmap drawable, String pathData) {

	}

	@Override
	public void onProfileChange(String jid) {
		// Reacts only when the changed jid equals the active account's jid, ignoring case, and the
		// adapter exists.
		if (jid != null && Cache.getActiveAccount() != null && sAdapter != null && Cache.getActiveAccount().getJid() != null && jid.equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
			updateMyProfileImage();
		}
	}
}
