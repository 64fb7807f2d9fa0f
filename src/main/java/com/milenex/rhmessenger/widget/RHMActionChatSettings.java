/*
 * Shows a grid of chat actions for one conversation and routes taps on it to add, call, block,
 * notification, photo, settings and group screens. initiateContent stores the chat id, view type
 * and group handler, then starts a background worker that loads the setting items, with this view
 * passed in as its listener. onUpdateView builds the adapter and binds the grid, and
 * onLoadSettingSuccess passes the block state on to the group handler. Taps are matched by the
 * item's label text in getAction. A notification toggle starts a second worker, and
 * updateNotification or updateBlock then refresh the adapter on the UI thread. detach drops the
 * grid, adapter and handlers, but jid is kept.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.milenex.inphochat.data.ImagesList;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.ChatSettingListAdapter;
import com.milenex.rhmessenger.fragmentactivity.GroupFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerListFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.InvitationListFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SettingApplicationFragmentActivity;
import com.milenex.rhmessenger.listener.IRHMChatSettings;
import com.milenex.rhmessenger.listener.IRHMGroupChatting;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.handler.FeatureUtils;
import com.milenex.rhmessenger.util.handler.GroupHandler;

import java.lang.ref.WeakReference;
import java.util.List;

public class RHMActionChatSettings extends LinearLayout implements IRHMChatSettings<ChatSettingData> {
	
	private GridView 					mGrid;
	private ChatSettingListAdapter 		mAdapter;
	private ChatUtils.ChatViewType 		chatType;
	private String 						jid;
	private IRHMGroupChatting 			chatGroupHandler;
	private GroupHandler 				groupHandler;
	/**
	 * Weak references hold the most recently started workers without keeping those tasks alive.
	 */
	private WeakReference<ChattingTask.LoadChatSettingDevWorker>	loadSettingRef;
	private WeakReference<ChattingTask.UpdateChatSettingNotificationWorker>	updateSettingNotifRef;
	

	public RHMActionChatSettings(Context context) {
		super(context, null);
		// Skips inflation in the layout editor preview, where the grid layout and its resources
		// are not needed.
		if (!isInEditMode())
			init(context);
	}
	
	public RHMActionChatSettings(Context context, AttributeSet attrs) {
		super(context, attrs);     
		if (!isInEditMode())
			init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // attachToRoot is true, so the inflated content becomes a child of this layout and the
	    // grid is found inside it.
	    View view=inflater.inflate(R.layout.ui_chat_feature_settings, this, true);
		mGrid = (GridView) view.findViewById(R.id.view_chat_info_setting);
	}
	
	/**
	 * Must run before any tap is handled, because every action reads jid, chatType or
	 * chatGroupHandler set here.
	 */
	public void initiateContent(String jid, ChatUtils.ChatViewType chatType, IRHMGroupChatting handler) {	
		this.jid 				= jid;
		this.chatType 			= chatType;
		this.chatGroupHandler 	= handler;
		load();
	}
	
	/**
	 * After this, onUpdateView still builds an adapter but cannot bind it because mGrid is null,
	 * and updateNotification or updateBlock do nothing because mAdapter is null.
	 */
	public void detach() {
		mGrid 		= null;
		mAdapter 	= null;
		chatType 	= null;
		if (groupHandler != null) {
			groupHandler.detach();
			groupHandler = null;
		}
		chatGroupHandler 	= null;
	}
	
	private void load() {
		// With a non-Activity context no worker starts and the grid stays empty.
		if (getContext() != null && getContext() instanceof Activity) {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChattingTask.LoadChatSettingDevWorker task = new ChattingTask.LoadChatSettingDevWorker(jid, chatType, RHMActionChatSettings.this, getContext());
					loadSettingRef = new WeakReference<ChattingTask.LoadChatSettingDevWorker>(task);
					AsynctaskUtils.executeAsyncTaskParallel(task);
				}
			});
		}
	}
	
	/**
	 * The id is the item's displayed label, compared case-insensitively with localized strings, so
	 * actions follow the current language's text. A label that matches no branch does nothing, and
	 * a null id throws.
	 */
	public void getAction(String id) {
		if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_add))) {
			FeatureUtils.showAddUser(getContext(), jid);
		} else if (id.equalsIgnoreCase(getContext().getString(R.string.chat_item_call))) {
			FeatureUtils.call(getContext(), jid);
		} else if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_add_friend))) {
			onInfoGroupAddClicked();
		} else if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_notification))) {
			onInfoNotificationClicked();
		} else if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_block))) {
			FeatureUtils.onInfoBlockClicked(getContext(), chatGroupHandler, jid);
		} else if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_memo))) {
		} else if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_photos))) {
			onInfoPhotosClicked();
		} else if (id.equalsIgnoreCase(getContext().getString(R.string.action_settings))) {
			onInfoSettingsClicked();
		} else if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_exit_group))) {
			onLeaveGroupClicked();
		} else if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_new_group))) {
			onNewGroupClicked();
		} else if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_unblock))) {
			FeatureUtils.onInfoUnBlockClicked(getContext(), chatGroupHandler, jid);
		} 
	}
	private void onLeaveGroupClicked() {
		// A new GroupHandler is created for each leave request and stored so that detach can
		// release it.
		groupHandler = new GroupHandler(getContext(), jid, chatGroupHandler);
		groupHandler.leaveGroup();
	}
	private void onNewGroupClicked() {
		IntentUtils.justSlide(getContext(), GroupFragmentActivity.class, "", true, Constant.NEW_GROUP_REQUEST);
	}
	private void onInfoSettingsClicked() {
		if (jid != null) {
			IntentUtils.justSlide(getContext(), SettingApplicationFragmentActivity.class, jid, true, 22);
		}
	}
	private void onInfoPhotosClicked() {
		if (jid != null) {
			// The photo viewer opens only when the shared ImagesList holds at least one image.
			// With a count of 0, an error dialog is shown instead.
			if (ImagesList.getInstance().getCount() > 0) {
				IntentUtils.justSlide(getContext(), ImageViewerListFragmentActivity.class, jid, true);
			} else {
				ErrorMessage error = new ErrorMessage(getContext(), getContext().getString(R.string.chatting_info_photos_error_title),
						getContext().getString(R.string.chatting_info_photos_error_content), true);
				error.show();
			}
		}
	}
	private void onInfoGroupAddClicked() {
		if (jid != null) {
			IntentUtils.justSlide(getContext(), InvitationListFragmentActivity.class, jid, true, 15);
		}
	}
	private void onInfoNotificationClicked() {
		// No worker starts before initiateContent has set chatType and jid, or when the context is
		// not an Activity.
		if (chatType != null && jid != null && getContext() != null && getContext() instanceof Activity) {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChattingTask.UpdateChatSettingNotificationWorker task = new ChattingTask.UpdateChatSettingNotificationWorker(jid, chatType, RHMActionChatSettings.this);
					updateSettingNotifRef = new WeakReference<ChattingTask.UpdateChatSettingNotificationWorker>(task);
					AsynctaskUtils.executeAsyncTaskParallel(task);
				}
			});
		}
	}

	@Override
	public void onUpdateView(List<ChatSettingData> list) {
		if (list != null) {
			// Each delivered list replaces the previous adapter, so later updateNotification and
			// updateBlock calls act on the newest one.
			mAdapter = new ChatSettingListAdapter(getContext(), R.layout.ui_chat_setting_item, list);
			if (mGrid != null) {
				// The column width is a quarter of the display width in pixels, for example 1080 /
				// 4 = 270, which gives roughly four columns.
				mGrid.setColumnWidth(((Activity) getContext()).getWindowManager()
						.getDefaultDisplay().getWidth() / 4);
				mGrid.setAdapter(mAdapter);
				mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Guards against a tap that arrives after detach has cleared the adapter.
						if (mAdapter != null) {
							ChatSettingData setting = mAdapter.getItem(position);
							if (setting != null) {
								// The item's text is the key that getAction matches against string
								// resources.
								getAction(setting.getChatText());
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	public void updateNotification(boolean isSilent) {
		// Updates that arrive before the first onUpdateView, while mAdapter is null, are dropped.
		if (mAdapter != null && getContext() != null && getContext() instanceof Activity) {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.updateNotification(getContext(), isSilent);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void updateBlock(boolean isBlocked) {
		if (mAdapter != null && getContext() != null && getContext() instanceof Activity) {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.updateBlock(getContext(), isBlocked);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onLoadSettingSuccess(boolean isBlock) {
		if (chatGroupHandler != null)
			chatGroupHandler.updateBlock(isBlock);
	}
}
