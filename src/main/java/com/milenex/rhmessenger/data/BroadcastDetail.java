/*
 * Holds the details of one broadcast for display: its recipient string, time, body, packet ID, a
 * row per recipient, and a ChattingData built from the stored message. populateItem drives the
 * whole refresh. It resets the scalar fields, copies them from the Broadcast, rebuilds the
 * recipient rows from the semicolon-separated JIDs, and then loads the message by packet ID. For
 * each recipient, the user record and that user's copy of the message supply the error, read and
 * sent flags. NullPointerExceptions are caught and logged at each stage instead of being thrown to
 * the caller.
 */
package com.milenex.rhmessenger.data;

import android.text.Spannable;
import android.text.SpannableString;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.model.BroadcastDetailData;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.util.ChatUtils;

import java.util.ArrayList;
import java.util.Date;

public class BroadcastDetail {
	private static final Logger logger = LoggerFactory.getLogger(BroadcastDetail.class);
	private static BroadcastDetail instance = new BroadcastDetail();
	/**
	 * Recipient rows; setDetail replaces the list object itself, so the caller's list is the one
	 * later cleared and refilled by populateUser.
	 */
	private ArrayList<BroadcastDetailData> detail = new ArrayList<BroadcastDetailData>();
	private String user;
	private Date time;
	private String body, id, mText;
	private ChattingData chattingData;

	public static BroadcastDetail getInstance(){
		return instance;
	}

	public ChattingData getChattingData() {
		return chattingData;
	}

	public int getCount() {
		return detail.size();
	}

	public void setDetail(ArrayList<BroadcastDetailData> detail) {
		this.detail = detail;
	}

	public ArrayList<BroadcastDetailData> getDetail() {
		return detail;
	}

	/**
	 * removeAll resets only the scalar fields; the recipient rows are cleared inside populateUser.
	 * If br is null the fields stay null, and populateUser then logs the resulting
	 * NullPointerException instead of throwing.
	 */
	public void populateItem(Broadcast br) {
		try {
			removeAll();
			setUser(br.getUser());
			setTime(br.getTimestamp());
			setBody(br.getBody());
			setId(br.getBroadcastID());
		}catch (NullPointerException e){
			LoggerUtils.getInstance().writeLogError(logger,"Null Pointer in getting broadcast contact detail");
		}
		populateUser();
		populateMessage();
	}

	/**
	 * chattingData is set only when a message matches the packet ID; otherwise it keeps whatever
	 * value it had before.
	 */
	private void populateMessage() {
		Message message = MessageRepository.getInstance().getMessageByPacketID(getId());
		if (message != null) {
			message.setText(getBody());
			chattingData = ChatUtils.getChattingData(message, null, ChatUtils.ChatViewType.Single);
		}
	}

	private void populateUser() {
		try {
			detail.clear();
			// The user field is either one JID or several joined with ";", the format
			// getToBroadcast builds; "a@x;b@x" gives two lookups, and split drops a trailing empty
			// part, so "a@x;" gives one.
			if (user.contains(";")) {
				String[] temp = user.split(";");
				for (String jid : temp) {
					addContactFromJID(jid);
				}
			} else {
				addContactFromJID(user);
			}
		}catch (NullPointerException e){
			LoggerUtils.getInstance().writeLogError(logger,"Null Pointer in populating user contact in broadcast detail",e);
		}


	}

	/**
	 * A recipient whose user record or per-user message is missing throws a NullPointerException
	 * here; it is logged and that row is skipped, so the list may end up shorter than the JID
	 * string.
	 */
	private void addContactFromJID(String jid) {
		try {
			User user = UserRepository.getInstance().getUserByJID(jid);
			Message msg = MessageRepository.getInstance().getMessageByPacketIDUserID(id, user.getUserID());
			addContact(new BroadcastDetailData(new ContactData(user.getName(), user.getUserJID(), "0", true, user.getStatus(), user.getImage(), "", "", 0), msg.getError(), msg.getRead(), msg.getSent()));
		}catch (NullPointerException e){
			LoggerUtils.getInstance().writeLogError(logger,"Null pointer in getting user contact from database",e);
		}
	}

	public void addContact(BroadcastDetailData detail){
		this.detail.add(detail);
	}

	public BroadcastDetailData getContactItem(int position){
		return detail.get(position);
	}

	public void removeDetail(BroadcastDetailData detail){
		this.detail.remove(detail);
	}

	public void removeContact(int position){
		this.detail.remove(position);
	}


	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Joins the day header and the clock time with two spaces, both formatted from the same stored
	 * Date.
	 */
	public String getTime() {
		String day = CalendarUtils.getInstance().getTimeHeader(time);
		String hour =  CalendarUtils.getInstance().getChatTimeFormat(time);
		return day + "  "+ hour;
	}
	public String getTimeHour(){
		return CalendarUtils.getInstance().getChatTimeFormat(time);
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public void remove() {
		detail.clear();
	}

	/**
	 * A text still wrapped in a body element is replaced in the field by the extracted body, so
	 * the unwrapping happens once. Emoji conversion runs only when the text contains ":";
	 * otherwise the text is returned as a plain Spannable.
	 */
	public Spannable getText() {
		if (mText == null) {
			return null;
		}
		// Unwrap text that still carries a <body> element
		if (mText.contains("<body>") && mText.contains("</body>")) {
			setText(CustomMessageConverter.getInstance().getBody(mText));
		}

		Spannable temp = new SpannableString("");
		if (mText.contains(":")) {
			temp = EmoticonUtils.addEmoji(mText);
		} else {
			temp = new SpannableString(mText);
		}
		return temp;
	}

	public void setText(String mtext) {
		this.mText=mtext;
	}

	public void removeAll(){
		this.user = null;
		this.time = null;
		this.body = null;
		this.id = null;
		this.mText = null;
	}
}
