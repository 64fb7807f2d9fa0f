/*
 * Shows one pending channel subscription request with the requester's picture, name, and approve
 * and reject buttons. initiateContent must run before the buttons do anything, because it stores
 * the data, channel id and listener that a tap needs. A tap posts a task to the UI thread that
 * starts a ChannelTask1.RequestApprovalWorker with a one-entry subscriber list and this view.
 * successApproveOrReject shows an information dialog and notifies the listener.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.client.channel.jsonobject.Subscribers;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.NotificationApprovalData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.ChatThreadUtils;
import com.milenex.rhmessenger.util.DefaultDrawable;

import java.util.ArrayList;
import java.util.List;

public class RHMNotificationViewApprovalContent extends LinearLayout {
	private final static Logger logger = LoggerFactory.getLogger(RHMNotificationViewApprovalContent.class);
	private RHMCircleImageView mImage;
	private RHMTextView mName;
	private ImageButton mReject;
	private ImageButton mApprove;
	/**
	 * mData and channelID stay null until initiateContent; submitApproval does nothing while
	 * either is null.
	 */
	private NotificationApprovalData mData;
	private String channelID;
	/**
	 * May be null, in which case a success only shows the dialog.
	 */
	private OnApprovalListener onApprovalListener;

	public interface OnApprovalListener {
		void onAppovalSuccess(NotificationApprovalData data);
	}

	public RHMNotificationViewApprovalContent(Context context) {
		super(context, null);
		if (!isInEditMode())
			init(context);
	}

	public RHMNotificationViewApprovalContent(Context context, AttributeSet underlyingSet) {
		super(context, underlyingSet);
		if (!isInEditMode())
			init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_notification_approval_thread_content, this, true);
		mImage = (RHMCircleImageView) view.findViewById(R.id.notification_user_image);
		mName = (RHMTextView) view.findViewById(R.id.notification_user_name);
		mReject = (ImageButton) view.findViewById(R.id.sub_reject);
		mApprove = (ImageButton) view.findViewById(R.id.sub_accept);

		// The listeners are attached once here and read mData at click time, so calling
		// initiateContent again changes what a tap submits.
		mReject.setOnClickListener(onRejectListener);
		mApprove.setOnClickListener(onApproveListener);
	}

	public void initiateContent(NotificationApprovalData notificationApprovalData,
			OnApprovalListener onApprovalListener, String channelID) {
		this.onApprovalListener = onApprovalListener;
		mData = notificationApprovalData;
		this.channelID = channelID;

		// Without a user JID, the default single-user image is set instead of loading one.
		if (notificationApprovalData.getUserJID() != null) {
			ChatThreadUtils.loadImageBitmapUser(getContext(), notificationApprovalData.getKeyLow(),
					notificationApprovalData.getImageFullPathLow(), mImage, DefaultDrawable.getInstance()
							.getSingleImage(), notificationApprovalData.getUserJID(), BitmapHelper.ImageQuality.Low);
		} else {
			mImage.setImageDrawable(DefaultDrawable.getInstance().getSingleImage());
		}

		// A missing name hides the field with GONE, so it takes no space.
		if (notificationApprovalData.getUserName() != null) {
			mName.setText(notificationApprovalData.getUserName());
			mName.setVisibility(View.VISIBLE);
		} else {
			mName.setVisibility(View.GONE);
		}

		// The buttons are made visible on every bind.
		mReject.setVisibility(View.VISIBLE);
		mApprove.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener onRejectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitApproval(false);
		}
	};

	private View.OnClickListener onApproveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitApproval(true);
		}
	};

	/**
	 * The dialog is queued with post, but the listener is called at once rather than after the
	 * dialog appears.
	 */
	public void successApproveOrReject(boolean isApprove, String listUsers, String channelName) {
		createMessage(isApprove, listUsers, channelName);
		if (onApprovalListener != null) {
			onApprovalListener.onAppovalSuccess(mData);
		}
	}

	/**
	 * The message is first part + listUsers + second part + channelName, with both parts chosen by
	 * isApprove. A null user list or channel name shows nothing, and dialog failures are logged.
	 */
	private void createMessage(final boolean isApprove, final String listUsers, final String channelName) {
		if (listUsers == null || channelName == null)
			return;

		post(new Runnable() {
			@Override
			public void run() {
				try {
					String message = getResources().getString(
							isApprove ? R.string.channel_approve_users1 : R.string.channel_reject_users1)
							+ listUsers
							+ getResources().getString(
									isApprove ? R.string.channel_approve_users2 : R.string.channel_reject_users2)
							+ channelName;
					ErrorMessage errorMessage = new ErrorMessage(getContext(), getResources().getString(
							R.string.alert_dialog_information), message, true);
					errorMessage.show();
				} catch (Exception existException) {
					logger.error("Exception ", existException);
				}
			}
		});

	}

	/**
	 * Beyond these checks, the posted task casts the context to Activity and parses channelID with
	 * Integer.parseInt, so the view must sit in an Activity and channelID must be a decimal
	 * integer.
	 */
	private void submitApproval(final boolean isApproved) {
		if (getContext() == null || mData == null || channelID == null) {
			return;
		}

		post(new Runnable() {
			@Override
			public void run() {
				List<Subscribers> list = new ArrayList<Subscribers>();
				// Each tap sends one entry: the requester's JID, the decision and the requester's
				// name.
				Subscribers subscribers = new Subscribers(mData.getUserJID(), isApproved, mData.getUserName());
				list.add(subscribers);

				ChannelTask1.RequestApprovalWorker task = new ChannelTask1.RequestApprovalWorker((Activity) getContext(), RHMNotificationViewApprovalContent.this,
								Integer.parseInt(channelID), list, isApproved);
				AsynctaskUtils.executeAsyncTaskParallel(task);
			}
		});

	}

}
