/*
 * Shows a chat message's sender name and, for some roles, an icon, and opens an action menu when
 * the name is tapped. Both constructors inflate the layout outside edit mode. initiateContent then
 * stores the sender data, chat JID and view type, fills the name and icon, and attaches the name
 * click listener. A tap goes through checkUserGroup. Group chats get a menu based on the sender's
 * user type and whether a phone contact matches. Channel chats for non-subscribers get a message
 * plus block or unblock menu unless the sender is a channel owner or admin. Every menu is shown by
 * showAddDialog, which acts on the chosen label's text.
 */
package com.milenex.rhmessenger.widget.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.inphochat.data.ChannelUsersRepository;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.ContactRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.sharingfile.contact.ContactsMaker;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChannelBlockManagement;
import com.milenex.rhmessenger.data.UserColor;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.model.SenderData;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.handler.FeatureUtils;

public class RHMChatSender extends LinearLayout implements RHMChatFontSizeInterface {
	private static final Logger logger = LoggerFactory.getLogger(RHMChatSender.class);
	private SenderData mData;
	private String mJID;
	private ImageView mImage;
	private TextView mName;
	/**
	 * Chooses which menu a name tap opens; if it is null, the switch in checkUserGroup throws and
	 * the exception is only logged.
	 */
	private ChatUtils.ChatViewType mType;

	public RHMChatSender(Context context) {
		super(context, null);
		// In layout preview nothing is inflated, so mImage and mName stay null; updateName and
		// updateIcon check for that.
		if (!this.isInEditMode()) {
			this.init(context);
		}
	}

	public RHMChatSender(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			this.init(context);
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout's children are added to this view, so the lookups
		// below find them inside this view.
		View view = inflater.inflate(R.layout.ui_chat_sender, this, true);
		this.mImage = (ImageView) view.findViewById(R.id.sender_icon);
		this.mName = (TextView) view.findViewById(R.id.sender_name);

	}

	/**
	 * Must run before the name is tapped, because the click path reads mData, mJID and mType set
	 * here. Null data leaves name and icon untouched, but the listener is still attached.
	 */
	public void initiateContent(SenderData data, String chatJID, ChatUtils.ChatViewType type) {
		this.mData = data;
		this.mJID = chatJID;
		this.mType = type;
		this.updateView();

		this.mName.setOnClickListener(this.onNameClick);

	}

	private void updateView() {

		if (this.mData != null) {

			this.updateName();
			this.updateIcon();
		}

	}

	private void updateName() {

		if (this.mName != null) {

			if (this.mData.getSenderName() == null) {

				// GONE rather than INVISIBLE, so a sender without a name takes no space in the
				// row.
				this.mName.setVisibility(View.GONE);
			} else {

				this.mName.setVisibility(View.VISIBLE);
				this.mName.setText(this.mData.getSenderName());
				// The text color comes from UserColor, keyed on both the sender JID and this
				// chat's JID.
				this.mName.setTextColor(UserColor.getInstance().getColor(this.mData.getSenderJID(),this.mJID));
			}
		}
	}

	private void updateIcon() {

		if (this.mImage != null) {

			if (this.mData.getSenderRole() == null) {

				this.mImage.setVisibility(View.GONE);

			} else {

				// ADMIN shows the icon only when the data carries a positive resource id. Any role
				// not listed here leaves the icon's visibility as it was before.
				switch (this.mData.getSenderRole()) {
					case ADMIN:
						if (this.mData.getResID() > 0) {
							this.mImage.setImageResource(this.mData.getResID());
							this.mImage.setVisibility(View.VISIBLE);
						} else {
							this.mImage.setVisibility(View.GONE);
						}
						break;
					case NONE:
						this.mImage.setVisibility(View.GONE);
						break;
				}
			}
		}
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {

		super.setOnLongClickListener(l);
		// The same listener is also handed to ViewEvent.bindLongClick with the icon and name
		// views, so long presses on those children are routed to it as well.
		ViewEvent.bindLongClick(l, this.mImage, this.mName);
	}

	private final OnClickListener onNameClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			checkUserGroup();
		}
	};

	/**
	 * Looks up the sender as a User, the channel by using mJID as channel key, and then the
	 * sender's membership row in that channel. If the user or channel is missing, nothing is
	 * shown. A missing row or type, or any type other than OWNER or ADMIN, opens the block menu,
	 * so owners and admins cannot be blocked from here.
	 */
	public void showChannelUserBlock() {
		User user = UserRepository.getInstance().getUserByJID(this.mData.getSenderJID());

		if(user != null){
			Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(this.mJID);
			if(channel != null){
				ChannelUsers channelUser = ChannelUsersRepository.getInstance().getChannelUsersByChannelUsersID(channel.getChannelId(),user.getUserID());
				if(channelUser == null || channelUser.getUserType()==null){
					this.showChannelUserDialog(user);
				}else if(channelUser!=null && channelUser.getUserType()!=null){
					switch (channelUser.getUserType()){
						case OWNER:
						case ADMIN:
							break;
						default:
							this.showChannelUserDialog(user);
					}
				}
			}
		}
	}

	/**
	 * Both menus start with the same message label; the second item is unblock when
	 * ChannelBlockManagement reports the sender as blocked, and block otherwise.
	 */
	private void showChannelUserDialog(User user){
		final CharSequence[] channelBlock = { getContext().getString(R.string.chatting_add_message), getContext().getString(R.string.chat_user_block)};
		final CharSequence[] channelUnBlock = { getContext().getString(R.string.chatting_add_message), getContext().getString(R.string.chat_user_unblock)};

		boolean isBlock = ChannelBlockManagement.getInstance().isBlocked(this.mData.getSenderJID());

		if(isBlock) {
			this.showAddDialog(user, this.mData.getSenderJID(), this.mData.getSenderName(), channelUnBlock);
		}else{
			this.showAddDialog(user, this.mData.getSenderJID(), this.mData.getSenderName(), channelBlock);
		}
	}

	/**
	 * A friend gets only the message option. For others, the JID's user id is used as a formatted
	 * phone number. With no matching contact, the menu adds "new" and "existing" contact options;
	 * with a match, it offers only the message option. A missing user, or a type not listed, opens
	 * no dialog.
	 */
	private void showGroupUserDialog(){
		final CharSequence[] itemsRegister = { getContext().getString(R.string.chatting_add_message) };
		final CharSequence[] itemsUnknown = { getContext().getString(R.string.chatting_add_message), getContext().getString(R.string.chatting_add_new), getContext().getString(R.string.chatting_add_existing) };
		User user = UserRepository.getInstance().getUserByJID(this.mData.getSenderJID());

		if(user != null){
			switch (user.getType()) {
				case friend:
					this.showAddDialog(user, this.mData.getSenderJID(), this.mData.getSenderName(), itemsRegister);
					break;
				case others:
					if(ContactRepository.getInstance().getContactbyPhoneNumberFormatted(XMPPClientConnection.getInstance().getUserIDfromJID(user.getUserJID()))==null){
						this.showAddDialog(user, this.mData.getSenderJID(), this.mData.getSenderName(), itemsUnknown);
					}else{
						this.showAddDialog(user, this.mData.getSenderJID(), this.mData.getSenderName(), itemsRegister);
					}
					break;
			}
		}
	}

	/**
	 * A non-subscriber channel view opens the block menu only when mJID is the channel key
	 * ChannelBlockManagement treats as current. Other view types do nothing, and any exception
	 * from the dialog paths is caught and logged here.
	 */
	private void checkUserGroup() {
		try {
			switch (this.mType) {
				case Channel_NonSubscriber:
					boolean isCurrentChannel = ChannelBlockManagement.getInstance().isCurrentchannelKey(this.mJID);
					if(isCurrentChannel){
						this.showChannelUserBlock();
					}
					break;
				case Group:
					this.showGroupUserDialog();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception in show dialog", e);
		}
	}

	/**
	 * Each branch compares the tapped label with a string resource, so items must contain exactly
	 * those resource strings. The first branch whose text matches wins.
	 */
	private void showAddDialog(User user, final String jid, final String name, final CharSequence[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(name);
		// The cast assumes the view's context is an Activity; otherwise a ClassCastException
		// reaches the catch in checkUserGroup.
		final Activity activity = ((Activity) this.getContext());

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {

				try {

					if (items[position].equals(getContext().getString(R.string.chatting_add_message))) {

						Intent intent = new Intent(getContext(), ChattingFragmentActivity.class);
						intent.putExtra("jid", jid);
						intent.putExtra("name", name);
						// Sets RESULT_OK and finishes the hosting activity, then opens a chat with
						// the sender, passing jid and name extras.
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
						activity.startActivity(intent);

					} else if (items[position].equals(getContext().getString(R.string.chatting_add_new))) {
						// Opens a contact editor for the user id taken from the JID; the result
						// returns to the hosting activity under REQUEST_NEW.
						activity.startActivityForResult(ContactsMaker.getInstance()
								.createNewContact(XMPPClientConnection.getInstance().getUserIDfromJID(jid)), AppConstant.REQUEST_NEW);

					} else if (items[position].equals(getContext().getString(R.string.chatting_add_existing))) {

						activity.startActivityForResult(ContactsMaker.getInstance()
								.modifyingExistingAccount(XMPPClientConnection.getInstance().getUserIDfromJID(jid)) ,AppConstant.REQUEST_EXISTING);

					} else if (items[position].equals(getContext().getString(R.string.chat_user_block))) {


						// Block sends action add and unblock sends action del, each with the
						// channel key mJID and the sender's jid and name.
						if (getContext() instanceof Activity) {
							FeatureUtils.onChannelUserBlockbyChannelKey(UserManagement.actionType.add,(Activity) getContext(), mJID, jid, name);
						}

					} else if (items[position].equals(getContext().getString(R.string.chat_user_unblock))) {
						if (getContext() instanceof Activity) {
							FeatureUtils.onChannelUserBlockbyChannelKey(UserManagement.actionType.del,(Activity) getContext(), mJID, jid, name);
						}

					}

				} catch (Exception e) {
					// Only the message is logged; the exception itself is not passed on.
					LoggerUtils.getInstance().writeLogError(logger, "Error in click dialog");
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void updateFontSize(float fontSize) {
		if (this.mName != null) {
			// Only the sender name is resized; the icon keeps its size.
			this.mName.setTextSize(fontSize);
		}
	}

	@Override
	public int getResizeFontSize() {

		return 0;
	}
}
