/*
 * Shows an add-or-block strip in two columns for single chats whose number is not a known contact.
 * initiateContent stores the chat data, renders using the stored flags, then starts a
 * CheckSingleNumberWorker with this view as its listener. updateUnknownNumber and updateBlock
 * store their flags and re-run updateView. The strip is visible only for a Single chat that is
 * unknown, not blocked and not in landscape. onAddUserSuccess marks the user as a friend and hides
 * the strip.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.ChatSettingListAdapter;
import com.milenex.rhmessenger.data.ChatSetting;
import com.milenex.rhmessenger.listener.IRHMChatUnknown;
import com.milenex.rhmessenger.listener.IRHMGroupChatting;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.handler.FeatureUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RHMActionChatUnknown extends LinearLayout implements IRHMChatUnknown {

	private GridView 						mGrid;
	
	private ChatUtils.ChatViewType 			chatViewType;
	private ChatSettingListAdapter 			settingAdapter;
	private ArrayList<ChatSettingData>		unknownList;
	/**
	 * Starts false, so the strip stays hidden until updateUnknownNumber(true) arrives.
	 */
	private boolean 						isUnknown;
	private String 							jid;
	private boolean 						isBlock;
	private IRHMGroupChatting				groupHandler;
	private WeakReference<ChattingTask.CheckSingleNumberWorker>	checkNumberRef; 

	/**
	 * Clears views and handlers but keeps jid, isUnknown and isBlock.
	 */
	public void detach() {
		mGrid = null;
		chatViewType = null;
		unknownList = null;
		settingAdapter = null;
		groupHandler = null;
	}
	public RHMActionChatUnknown(Context context) {
		super(context, null);
		if (!isInEditMode())
			init(context);
	}
	
	public RHMActionChatUnknown(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view=inflater.inflate(R.layout.ui_chat_feature_block, this, true);
		mGrid = (GridView) view.findViewById(R.id.view_chat_setting);
	}
	
	public void initiateContent(String jid, ChatUtils.ChatViewType chatType, IRHMGroupChatting handler) {
		this.jid 			= jid;
		chatViewType 		= chatType;
		this.groupHandler 	= handler;
		// On the first call isUnknown is still false, so a Single chat starts hidden until the
		// number check reports back.
		updateView(isUnknown);
		checkUnknownNumber();
	}
	
	public void onAddUserSuccess() {
		// If the repository has no user for this jid, nothing happens: no toast is shown and the
		// strip keeps its state.
		User user = UserRepository.getInstance().getUserByJID(jid);
		if (user != null) {
			user.setType(User.UserType.friend);
			UserRepository.getInstance().update(user);
			
			// The user's name is joined directly to the localized notice text.
			Toast.makeText(getContext(), user.getName() + getContext().getString(R.string.chat_user_add_notification), Toast.LENGTH_SHORT).show();
			// Marks the number as known, which hides the strip.
			updateUnknownNumber(false);
		}
	}

	private void checkUnknownNumber() {
		if (getContext() != null && getContext() instanceof Activity) {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChattingTask.CheckSingleNumberWorker task = new ChattingTask.CheckSingleNumberWorker(RHMActionChatUnknown.this, jid);
					checkNumberRef = new WeakReference<ChattingTask.CheckSingleNumberWorker>(task);
					AsynctaskUtils.executeAsyncTaskParallel(task);
				}
			});
		}
	}
	
	private void updateView(boolean isUnknown) {
		// A null view type, before initiateContent or after detach, leaves visibility unchanged.
		if (chatViewType != null) {
			switch(chatViewType) {
			case Single:
				if (isUnknown) {
					// The grid is rebuilt even when the strip will be hidden. For example, Single
					// + unknown + portrait + not blocked gives VISIBLE, but the same in landscape
					// or when blocked gives GONE.
					int orientation = getResources().getConfiguration().orientation;
					updateGrid();
					if (orientation != Configuration.ORIENTATION_LANDSCAPE && !isBlock) {
						setVisibility(View.VISIBLE);
					} else {
						setVisibility(View.GONE);
					}
				} else {
					setVisibility(View.GONE);
				}
				break;
			default:
				setVisibility(View.GONE);
				break;
			}
		}
	}
	
	private void updateGrid() {
		// The sample list is fetched once and reused, but a new adapter is built on every visible
		// update.
		if (unknownList == null) {
			unknownList = ChatSetting.getInstance().getSampleList(new WeakReference<Context>(getContext()));
		}
		settingAdapter = new ChatSettingListAdapter(getContext(), R.layout.ui_chat_setting_item, unknownList);
		// Half the display width, for example 1080 / 2 = 540, gives two columns.
		mGrid.setColumnWidth(((Activity) getContext()).getWindowManager()
				.getDefaultDisplay().getWidth() / 2);
		mGrid.setAdapter(settingAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The action is taken from the label shown in the tapped cell, not from the
				// adapter's data item.
				TextView textView = (TextView)view.findViewById(R.id.chat_setting_text);;
				String text = textView.getText().toString();
				getAction(text);
			}
		});
	
	}

	/**
	 * Only the add and block labels are acted on. Any other text is ignored.
	 */
	public void getAction(String id) {
		if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_add))) {
			FeatureUtils.showAddUser(getContext(), jid);
		 } else if (id.equalsIgnoreCase(getContext().getString(R.string.chat_user_block))) {
			FeatureUtils.onInfoBlockClicked(getContext(), groupHandler, jid);
		 } 	
	}

	@Override
	public void updateUnknownNumber(boolean isUnknown) {
		this.isUnknown = isUnknown;
		updateView(isUnknown);
	}
	
	
	/**
	 * Re-renders with the stored unknown flag, so a block arriving before the number check still
	 * keeps the strip hidden.
	 */
	public void updateBlock(boolean isBlock) {
		this.isBlock = isBlock;
		updateView(isUnknown);
	}

}
