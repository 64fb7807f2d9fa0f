/*
 * Shows four notification lists: subscription approvals, channel messages, flagged channels and
 * flagged messages. Each list reloads when a matching event or result arrives. Setup clears push
 * notifications and starts an UpdateNotificationUnHandled task. registerListener hands this
 * activity to PresenceChannelHandler as its flag-channel listener. Message and channel events
 * reload a list only when NotificationDataUtils.isMyChannel accepts the event's channel.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.presence.channel.PresenceChannelHandler;
import com.milenex.inphochat.listener.FlagChannelListener;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.notification.PushNotification;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.task.NotificationTask;
import com.milenex.rhmessenger.util.NotificationDataUtils;
import com.milenex.rhmessenger.widget.RHMNotificationView;
import com.milenex.rhmessenger.widget.RHMNotificationViewList;

import java.lang.ref.WeakReference;

public class NotificationFragmentActivity extends RHMFragmentActivity implements FlagChannelListener{
	
	private static final Logger logger = LoggerFactory.getLogger(NotificationFragmentActivity.class);
	private RHMNotificationViewList approvalView, messageView, flagChannelView, flagMessageView;
	private WeakReference<NotificationTask.UpdateNotificationUnHandled> updateNotificationUnHandledReference;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void registerListener() {
		PresenceChannelHandler.getInstance().setFlagChannelListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : NotificationFragmentActivity is created");
		// Unlike the listing screen, the keyboard mode is set before super.onCreate runs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_notification);
		findViewUIID();
		setPrecondition();
	}
	
	private void findViewUIID(){
		super.findViewUIId();
		approvalView = (RHMNotificationViewList) findViewById(R.id.view_approval);
		messageView = (RHMNotificationViewList) findViewById(R.id.view_message);
		flagChannelView = (RHMNotificationViewList) findViewById(R.id.view_flag_channel);
		flagMessageView = (RHMNotificationViewList) findViewById(R.id.view_flag_channel_message);
	}
	
	private void setPrecondition() {
		super.initiateActionBar(R.string.channel_notification, 0, null,null);
		// Each list view is given the notification kind it shows. The message, channel and flag
		// callbacks later check these kinds before reloading.
		approvalView.initiateContent(RHMNotificationView.NotificationView.Subscription, false, null, false);
		messageView.initiateContent(RHMNotificationView.NotificationView.Message, false, null, false);
		flagMessageView.initiateContent(RHMNotificationView.NotificationView.FlagMessage, false, null, false);
		flagChannelView.initiateContent(RHMNotificationView.NotificationView.FlagChannel, false, null, false);
		updateUnHandled();
	}
	
	private void updateUnHandled(){
		// Push notifications are cleared and the task is started on the UI thread. The task is
		// held only through a weak reference.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PushNotification.clearNotification();
				NotificationTask.UpdateNotificationUnHandled task = new NotificationTask.UpdateNotificationUnHandled();
				updateNotificationUnHandledReference = new WeakReference<NotificationTask.UpdateNotificationUnHandled>(task);
				AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
			}
		});
	}
	
	/**
	 * super.onBackPressed is not called; leaving the screen is left to slideBack with RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		slideBack(RESULT_OK);
	}
	
	@Override
	public void onMessageReceived(final MessageGlobalModel messageGlobalModel) {
		super.onMessageReceived(messageGlobalModel);
		// Reloads only when the event carries both a channel and a message and the list is set up
		// for messages. The ownership check through isMyChannel runs later on the UI thread.
		if(messageGlobalModel != null && messageGlobalModel.getChannel() != null && messageGlobalModel.getMessage() != null &&
				messageView != null && messageView.getNotificationView() != null && messageView.getNotificationView() == RHMNotificationView.NotificationView.Message){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(NotificationDataUtils.isMyChannel(messageGlobalModel.getChannel())){
						messageView.loadData();
					}
				}
			});
		}
	}

	/**
	 * A deleted channel is handled exactly like any other channel notification.
	 */
	@Override
	public void onChannelDeletedCallback(MessageGlobalModel messageGlobalModel) {
		onChannelNotification(messageGlobalModel);
	}

	@Override
	public void onChannelNotification(final MessageGlobalModel messageGlobalModel) {
		super.onChannelNotification(messageGlobalModel);
		if(messageGlobalModel != null && messageGlobalModel.getChannel() != null &&
				approvalView != null && approvalView.getNotificationView() != null && approvalView.getNotificationView() == RHMNotificationView.NotificationView.Subscription){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(NotificationDataUtils.isMyChannel(messageGlobalModel.getChannel())){
						approvalView.loadData();
						onMessageReceived(messageGlobalModel);
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each flag-action request code reloads only the flag list it belongs to, and only after a
		// RESULT_OK return.
		if(resultCode == RESULT_OK){
			if(requestCode == AppConstant.TAKE_ACTION_CHANNEL_MESSAGE_FLAG &&
					flagMessageView != null){
				flagMessageView.loadData();
			} else if(requestCode == AppConstant.TAKE_ACTION_CHANNEL_FLAG &&
					flagMessageView != null){
				flagChannelView.loadData();
			}
		}
	}

	@Override
	public void onFlagNotification(final FlagNotification object,final Message message, final MessageGlobalModel messageGlobalModel, final boolean isFlagRequest) {
		if(object != null){
			if(object.getFlaggedType().equals(ChannelFlagExtension.FlaggedType.message)){
				flagMessageView.loadData();
			} else{
				flagChannelView.loadData();
			}
		}
	}
}
