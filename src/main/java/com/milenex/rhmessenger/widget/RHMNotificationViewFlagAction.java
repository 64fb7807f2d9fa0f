/*
 * Shows one flag notification as a list item and lets the user approve or reject it.
 * initiateContent stores the flagged type, activity and notification and fills the labels. It then
 * calls loadData, which posts a runnable that starts a background worker to request the flag
 * requestors by flag id. updateListFlagChannel rebuilds the content area from a requestor list: a
 * rendered message bubble first when a message was flagged, then one row per requestor, then the
 * count line. Tapping the left or right area opens a confirmation dialog whose OK button sends the
 * decision through a second background worker, so initiateContent must run before any tap.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.jsonobject.Approval;
import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.client.handler.message.MessageChatHandler;
import com.milenex.inphochat.json.model.JsonFlagRequestor;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.ParsingPacketUtils;
import com.milenex.inphochat.utils.PersonalSettingUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.builder.ChattingViewBuilder;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * This Class is to items on list flag channel
 * 
 * 
 */
public class RHMNotificationViewFlagAction extends LinearLayout {

	// add content
	private LinearLayout mContents;
	// text title
	private RHMTextView mTitle;
	// image
	private ImageView mIcon;
	// text flag channel
	private RHMTextView textViewChannelId, textViewChannelKey;
	// get context
	private Context context;
	// layout inflater
	private LayoutInflater inflater;
	// weakreference request resposne
	private WeakReference<ChannelTask1.RequestResponseToFlagThreadWorker> responseToFlagThreadWorkerWeakReference;
	// error dialog message
	private ErrorMessage errorMessage;
	// fragment activity
	private FragmentActivity fragmentActivity;
	// weakreference to load load Flag channel threads
	private WeakReference<ChannelTask1.RequestFlagRequestorThreadWorker> loadFlagChannelThreadRef;
	// current channel id
	private String currentChannelID;
	// flag channel to identify its message or channel
	private ChannelFlagExtension.FlaggedType flaggedType;
	/**
	 * Click targets inside the tap areas; the area listeners forward a click to them before the
	 * dialog opens.
	 */
	private ImageView imageAccept, imageReject;
	private TextView textViewApprove, textViewReject;
	// flag notification
	private FlagNotification flagNotification;
	private boolean isAll;

	// all flag channel
	private TextView flagCount;
	/**
	 * Tap area for rejecting; its listener forwards to imageReject and asks for REJECTED
	 * confirmation.
	 */
	private LinearLayout leftLinear;
	/**
	 * Tap area for approving; its listener forwards to imageAccept and asks for APPROVED
	 * confirmation.
	 */
	private LinearLayout rightLinear;
	/**
	 * Runnable to load data from back end
	 */
	private final Runnable loadFlagChannel = new Runnable() {

		@Override
		public void run() {
			// Runs later from the view's message queue, so flagNotification and fragmentActivity
			// must already be set; initiateContent sets both before calling loadData.
			ChannelTask1.RequestFlagRequestorThreadWorker task = new ChannelTask1.RequestFlagRequestorThreadWorker(flagNotification.getFlagId(), fragmentActivity);
			// Only a weak reference is kept, so this field does not keep the task alive; each run
			// replaces it.
			loadFlagChannelThreadRef = new WeakReference<ChannelTask1.RequestFlagRequestorThreadWorker>(task);
			// request data to channel thread
			AsynctaskUtils.executeAsyncTaskParallel(task);
		}
	};

	/**
	 * Runnable to load data from back end
	 */
	private final Runnable loadFlagMessage = new Runnable() {

		@Override
		public void run() {
			// Builds the same request as loadFlagChannel, from the flag id alone; the flagged type
			// only decides which runnable loadData posts.
			ChannelTask1.RequestFlagRequestorThreadWorker task = new ChannelTask1.RequestFlagRequestorThreadWorker(flagNotification.getFlagId(), fragmentActivity);
			loadFlagChannelThreadRef = new WeakReference<ChannelTask1.RequestFlagRequestorThreadWorker>(task);
			// request data to channel thread
			AsynctaskUtils.executeAsyncTaskParallel(task);
		}
	};

	/**
	 * Passing null attributes matches the two-argument constructor; both inflate the layout and
	 * wire listeners at once.
	 */
	public RHMNotificationViewFlagAction(Context context) {
		super(context, null);

		// use init method to create layout and set value variables
		init(context);

	}

	public RHMNotificationViewFlagAction(Context context, AttributeSet attrs) {
		super(context, attrs);

		// use init method to create layout and set value variables
		init(context);

	}

	/**
	 * Init method
	 * 
	 * @param context
	 *            the context
	 */

	private void init(Context context) {
		// pass context
		this.context = context;
		// Create layout inflater
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// initiate view
		initView();

		// initiate click listener button action
		initOnClickListener();
	}

	/**
	 * initiate OnclickListener
	 */
	private void initOnClickListener() {
		leftLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the layout has no sub_reject view, the tap does nothing, and no dialog opens
				// either.
				if (imageReject != null) {
					imageReject.performClick();
					showNotification(Approval.Status.REJECTED);
				}
			}
		});

		rightLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imageAccept != null) {
					imageAccept.performClick();
					showNotification(Approval.Status.APPROVED);

				}
			}
		});

	}

	/**
	 * show notification before action
	 * 
	 * @param status
	 *            the status
	 */
	private void showNotification(final Approval.Status status) {
		String message = null;
		// A null status throws here. Any status other than APPROVED, including REJECTED, takes the
		// reject wording.
		if (status.equals(Approval.Status.APPROVED)) {
			// The only MessageFormat argument is the lowercased noun: the chat_thread_user_message
			// string for a flagged message, otherwise contact_list_channel, which is also used
			// when flagNotification is null.
			message = MessageFormat.format(
					getContext().getString(R.string.message_confirmation_flag_action),

					flagNotification != null
							&& flagNotification.getFlaggedType().equals(ChannelFlagExtension.FlaggedType.message)
									? getContext().getString(R.string.chat_thread_user_message).toLowerCase()
									: getContext().getString(R.string.contact_list_channel).toLowerCase());
		} else {
			message = MessageFormat.format(getContext().getString(R.string.message_confimation_reject),
					flagNotification != null
							&& flagNotification.getFlaggedType().equals(ChannelFlagExtension.FlaggedType.message)
									? getContext().getString(R.string.chat_thread_user_message).toLowerCase()
									: getContext().getString(R.string.contact_list_channel).toLowerCase());
		}

		// A new dialog is built on every tap and kept in the field so the cancel listener can
		// dismiss it. The first button cancels and the second confirms.
		errorMessage = new ErrorMessage(context, context.getString(R.string.alert_dialog_information), message, false,
				RHMToast.ToastButtonType.Double, context.getString(R.string.alert_dialog_cancel),
				context.getString(R.string.alert_dialog_ok), new OnClickListener() {

					@Override
					public void onClick(View v) {
						errorMessage.dismiss();

					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the field when OK is pressed, so it sends the notification that is
						// current at that moment.
						responseToFlag(status, flagNotification);

					}
				});
		errorMessage.show();
	}

	/**
	 * Initiate view
	 */
	private void initView() {
		// Create the root layout
		View viewMessage = inflater.inflate(R.layout.ui_notification_flag_thread_list, this, true);
		// get view from layout
		mContents = (LinearLayout) viewMessage.findViewById(R.id.content_listing);
		mTitle = (RHMTextView) viewMessage.findViewById(R.id.notification_title_text);
		textViewChannelId = (RHMTextView) viewMessage.findViewById(R.id.notification_channel_id);
		textViewChannelKey = (RHMTextView) viewMessage.findViewById(R.id.notification_channel_key);
		leftLinear = (LinearLayout) viewMessage.findViewById(R.id.leftLinearLayout);
		rightLinear = (LinearLayout) viewMessage.findViewById(R.id.rightLinearLayout);
		imageAccept = (ImageView) viewMessage.findViewById(R.id.sub_accept);
		imageReject = (ImageView) viewMessage.findViewById(R.id.sub_reject);
		flagCount = (TextView) viewMessage.findViewById(R.id.flag_count);
		textViewApprove = (TextView) viewMessage.findViewById(R.id.text_accept);
		textViewReject = (TextView) viewMessage.findViewById(R.id.text_reject);
	}

	/*****
	 * Initiate content to item list
	 * 
	 * @param flaggedType
	 *            flaggedType
	 * @param activity
	 *            activity
	 * @param notificationFlagChannel
	 *            the flag notification
	 */
	public void initiateContent(final ChannelFlagExtension.FlaggedType flaggedType, FragmentActivity activity,
			FlagNotification notificationFlagChannel) {
		// Stored before loadData because the posted runnables and the click handlers read these
		// fields later.
		this.flaggedType = flaggedType;
		this.fragmentActivity = activity;
		this.flagNotification = notificationFlagChannel;
		String messageFlag = null;
		// flagMessage message
		if (flaggedType.equals(ChannelFlagExtension.FlaggedType.message)) {
			messageFlag = (getContext().getResources().getString(R.string.chat_thread_user_message).toLowerCase());
		} else {
			// flagChannel === channel
			messageFlag = (getContext().getResources().getString(R.string.contact_list_channel).toLowerCase());
		}
		// For a flagged message, both button captions get the lowercased message noun inserted
		// through MessageFormat.
		textViewReject.setText(MessageFormat.format(getContext().getString(R.string.reject_button), messageFlag));
		textViewApprove.setText(MessageFormat.format(getContext().getString(R.string.approve_button), messageFlag));
		// Shows the raw channel id after an "ID " prefix, e.g. channel id 42 gives "ID 42".
		textViewChannelId.setText("ID " + notificationFlagChannel.getChannelId());
		// Runs the channel key through the shared connection's getChannelKeyofJID to build the key
		// line.
		textViewChannelKey.setText(XMPPClientConnection.getInstance()
				.getChannelKeyofJID(notificationFlagChannel.getChannel().getChannelKey()));
		mTitle.setText(notificationFlagChannel.getChannel().getName());

		// loadData from back-end
		loadData();

	}

	public ChannelFlagExtension.FlaggedType getFlaggedType() {
		return flaggedType;
	}
	/**
	 * load notification Data here
	 */
	public void loadData() {
		// Before initiateContent the type is null and nothing is posted. Each call posts again and
		// so starts a new request.
		if (flaggedType != null) {
			switch (flaggedType) {
			case message:

				// post queues the runnable on the view's UI message queue, so the worker starts
				// after the current UI work finishes.
				post(loadFlagMessage);
				break;
			case channel:

				post(loadFlagChannel);

				break;

			default:
				break;
			}
		}

	}

	/**
	 * This is to send approve or reject flag channel
	 * 
	 * @param status
	 *            the status
	 * @param notificationFlagChannel
	 *            the flag channel to response
	 */
	public void responseToFlag(Approval.Status status, FlagNotification notificationFlagChannel) {
		// The last argument is true only for a message flag. A null notification or flagged type
		// throws before any task starts.
		ChannelTask1.RequestResponseToFlagThreadWorker task = new ChannelTask1.RequestResponseToFlagThreadWorker(notificationFlagChannel.getFlagId(), fragmentActivity, status,
						notificationFlagChannel.getFlaggedType().equals(ChannelFlagExtension.FlaggedType.message));
		// Overwrites any earlier reference, so only the latest response task stays reachable
		// through this field.
		responseToFlagThreadWorkerWeakReference = new WeakReference<ChannelTask1.RequestResponseToFlagThreadWorker>(task);
		AsynctaskUtils.executeAsyncTaskParallel(task);
	}

	/**
	 * this is to update listing
	 * 
	 * @param notificationDatas
	 *            the flag requestors
	 */
	public void updateListFlagChannel(List<JsonFlagRequestor> notificationDatas) {
		// set counting items to a variable
		int count = notificationDatas.size();

		// remove all view on list
		mContents.removeAllViews();
		// Only a flagged message gets the rendered message bubble above the requestor rows. The
		// count is read before this point, so a null list has already thrown.
		if (flagNotification.getFlaggedType().equals(ChannelFlagExtension.FlaggedType.message)) {
			// Parses the stored message XML into a Smack packet and casts it to a message. A
			// failure in parsing, casting or view building is caught below, and only the requestor
			// rows are shown.
			XmlPullParser parser = ParsingPacketUtils.getMessageParser(flagNotification.getMessage());
			Packet packet;
			try {
				packet = PacketParserUtils.parseMessage(parser);

				Message message = MessageChatHandler.getInstance().getMessageFlag((org.jivesoftware.smack.packet.Message) packet);
				if (message != null) {
					// Resolves the channel's address from its key and renders the message as a
					// channel subscriber would see it.
					ChattingData chattingData = ChatUtils.getChattingData(message,
							XMPPClientConnection.getInstance()
									.getJIDofChannelKey(flagNotification.getChannel().getChannelKey()),
							ChatUtils.ChatViewType.Channel_Subscriber);
					if (chattingData != null) {
						PersonalSetting personalSetting = PersonalSettingUtils.getInstance()
								.getPersonalSetting(flagNotification.getChannel().getChannelKey());
						View view = ChattingViewBuilder.getView(context, chattingData, personalSetting,
								ChatUtils.ChatViewType.Channel_Subscriber);

						if (view != null) {
							LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							// setMargins takes pixels, so the bubble is inset by 50 px on each
							// side whatever the screen density.
							layoutParams.setMargins(50, 50, 50, 50);
							view.setLayoutParams(layoutParams);
							mContents.addView(view);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Adds one row per requestor after the bubble, in list order.
		for (JsonFlagRequestor notificationData : notificationDatas) {

			RHMNotificationViewFlagActionChannel rhmNotificationViewFlagActionChannel = new RHMNotificationViewFlagActionChannel(

					getContext());
			rhmNotificationViewFlagActionChannel.initContent(notificationData);
			mContents.addView(rhmNotificationViewFlagActionChannel);
		}
		// Arguments are the count, the person word and the noun. For example, 3 requestors give
		// "3" with the persons string, and 1 gives "1" with person. 0 also takes the singular,
		// because only counts above 1 use persons. The noun is the channel word for a channel
		// flag, otherwise the message word.
		flagCount.setText(MessageFormat
				.format(ContextUtils.getContext().getString(R.string.flag_channel_count_confirmation),
						String.valueOf(count), count > 1 ? getContext().getString(R.string.persons)
								: getContext().getString(R.string.person),
				flagNotification.getFlaggedType().equals(ChannelFlagExtension.FlaggedType.channel)
						? ContextUtils.getContext().getString(R.string.contact_list_channel).toLowerCase()
						: ContextUtils.getContext().getString(R.string.chat_thread_user_message).toLowerCase()));

	}

}
