/*
 * Models one row of the chat thread list on top of fields inherited from ChatThreadCache, such as
 * packetID, jid, type, timestamp and notification. Several setters derive display data as a side
 * effect: setJid fills image paths and cache keys, setUsername builds the emoticon username,
 * setMessage builds the NormalMessage, setTimestamp formats time strings and setNotification
 * builds the unread label. Because setMessage reads packetID, groupSender and extras, both the
 * constructor and setChatThreadData set those first. getImage(String) decodes the stored image
 * bytes through a shared bitmap cache.
 */
package com.milenex.rhmessenger.model;

import android.graphics.Bitmap;

import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.MessageChat;
import com.milenex.rhmessenger.data.cache.ChatThreadCache;
import com.milenex.rhmessenger.util.ChatThreadUtils;

import java.util.Date;

/**
 * ChatThreadData - To get data from ChatThread
 */
public class ChatThreadData extends ChatThreadCache {
	protected static final long serialVersionUID = 1L;
	public static final String BROADCAST_STRING = "Broadcasts";
	/**
	 * Values for the inherited type field. getThreadType maps them to names and anything else to
	 * an empty string.
	 */
	public static final int SINGLE_CHAT = 0;
	public static final int GROUP_CHAT = 1;
	public static final int BROADCAST = 2;

	/**
	 * Raw image bytes, decoded only by getImage(String) on a cache miss.
	 */
	private byte[] image;
	private String time;
	private String timeChat;
	private String message;
	private NormalMessage normalMessage;
	private NormalMessage normalUsername;
	private String date;
	private String imageFullPath, imageFullPathLow;
	/**
	 * keyHigh is the JID itself and keyLow is derived from it; both are reset whenever setJid
	 * runs.
	 */
	private String keyHigh, keyLow;

	public String getImageFullPathLow() {
		return imageFullPathLow;
	}

	public String getKeyLow() {
		return keyLow;
	}

	public String getKeyHigh() {
		return keyHigh;
	}

	public void setImageFullPathLow(String imageFullPathLow) {
		this.imageFullPathLow = imageFullPathLow;
	}

	public void setKeyLow(String keyLow) {
		this.keyLow = keyLow;
	}

	public void setKeyHigh(String keyHigh) {
		this.keyHigh = keyHigh;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	private String notificationString;
	private boolean isCheck;

	public ChatThreadData() {

	}

	/**
	 * Order matters here: packetID, groupSender and extras are set before setMessage, which reads
	 * them. Unlike setChatThreadData, this sets the JID (and so the image paths) but not the image
	 * bytes, and it always clears the deleted flag.
	 */
	public ChatThreadData(String packetID, String username, String jid, int type, String message, Date timestamp,
			String group, int notif, String thumbnail, boolean isError, boolean isSent, String extra) {
		this.setPacketID(packetID);
		this.setUsername(username);
		this.setJid(jid);
		this.setType(type);
		this.setGroupSender(group);
		this.setExtras(extra);
		this.setMessage(message);
		this.setTimestamp(timestamp);
		this.setNotification(notif);
		this.setThumbnail(thumbnail);
		this.setSent(isSent);
		this.setError(isError);
		this.setDeleted(false);
	}

	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public void setGroupSender(String groupSender) {
		this.groupSender = groupSender;
	}

	public String getGroupSender() {
		return groupSender;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
		// Each username change rebuilds the emoticon form, so the two cannot drift apart.
		this.setEmoticonUsername(MessageChat.getEmoticonUsername(username));
	}

	public String getJid() {
		return jid;
	}

	/**
	 * Derives the high- and low-resolution image paths and the low key from the JID through
	 * ChatThreadUtils; the JID itself serves as the high key.
	 */
	private void setImageByJID(final String currentJID) {
		this.setImageFullPath(ChatThreadUtils.getUserImagePath(currentJID));
		this.setImageFullPathLow(ChatThreadUtils.getUserImagePathLow(currentJID));
		this.setKeyHigh(currentJID);
		this.setKeyLow(ChatThreadUtils.getUserKeyLow(currentJID));
	}

	public void setJid(String jid) {
		this.jid = jid;
		this.setImageByJID(jid);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		// Null stays null; other text is trimmed before it is stored.
		this.message = (message != null) ? message.trim() : message;

		// An empty packet ID is normalized to null before it reaches the NormalMessage builder.
		if (packetID != null && packetID.equalsIgnoreCase(""))
			setPacketID(null);

		// The NormalMessage is built from the message argument as received, not from the trimmed
		// field.
		this.setNormalMessage(MessageChat.populateNormalChatThread(getPacketID(), message, this.groupSender,
				this.extras));
	}

	public int getType() {
		return this.type;
	}
	
	public String getThreadType(){
		// For example, type 2 gives "broadcast" and type 5 gives an empty string.
		return ( (this.getType() == SINGLE_CHAT) ? "singlechat" : (this.getType() == GROUP_CHAT) ? "groupchat" : (this
				.getType() == BROADCAST) ? "broadcast" : "");
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSingleChat() {
		this.type = SINGLE_CHAT;
	}

	public void setGroupChat() {
		this.type = GROUP_CHAT;
	}

	public String getTime() {
		return this.time;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
		// time and date are cleared first, so a null timestamp leaves them empty. timeChat is
		// overwritten only when a timestamp is present.
		this.time = "";
		this.date = "";

		if (this.timestamp != null) {
			this.time = CalendarUtils.getInstance().getChatTimeFormat(timestamp);
			this.date = CalendarUtils.getInstance().getTimeHeader(timestamp);
			this.timeChat = CalendarUtils.getInstance().getTimeDiff(timestamp);
		}
	}

	public String getDate() {
		return this.date;
	}

	public int getNotification() {
		return this.notification;
	}

	public void setNotification(int notif) {
		this.notification = notif;
		// The label is the count followed by the localized chat_thread_unread string; for example,
		// 3 gives "3" plus that string.
		StringBuffer label = new StringBuffer();
		label.append(notif + ContextUtils.getString(R.string.chat_thread_unread));
		this.setNotificationString(label.toString());
	}

	public byte[] getImage() {
		return this.image;
	}

	public Bitmap getImage(String thumbnail) {
		// The thumbnail string is the cache key. On a miss, the stored bytes are decoded at 100 by
		// 100 and cached under String.valueOf(thumbnail), which turns a null thumbnail into the
		// key "null".
		Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(thumbnail);
		if(bitmap == null){
			bitmap = BitmapLoader.loadBitmap(image, 100, 100, true);
			BitmapCache.getInstance().addBitmapToMemoryCache(String.valueOf(thumbnail), bitmap);
		}
		else
			bitmap = BitmapCache.getInstance().getBitmapFromMemCache(String.valueOf(thumbnail));
		
		return bitmap;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	/**
	 * The group sender is set before setMessage, so the normal message is built with the new
	 * groupSender. The jid and image paths are not changed.
	 */
	public void setChatThreadData(String packetID, String username, String message, Date timestamp, int notification,
			byte[] image, String group, String thumbnail, boolean isError, boolean isSent, String extra) {
		// Type and the deleted flag keep their values. Unlike the constructor, this also replaces
		// the image bytes.
		this.setPacketID(packetID);
		this.setUsername(username);
		this.setExtras(extra);
		this.setGroupSender(group);
		this.setMessage(message);
		this.setTimestamp(timestamp);
		this.setNotification(notification);
		this.setImage(image);
		this.setThumbnail(thumbnail);
		this.setError(isError);
		this.setSent(isSent);
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public NormalMessage getNormalMessage() {
		return normalMessage;
	}

	public void setNormalMessage(NormalMessage normalMessage) {
		this.normalMessage = normalMessage;
	}

	public String getTimeChat() {
		return timeChat;
	}

	public void setTimeChat(String timeChat) {
		this.timeChat = timeChat;
	}

	public String getNotificationString() {
		return notificationString;
	}

	public void setNotificationString(String notificationString) {
		this.notificationString = notificationString;
	}

	public boolean isSent() {
		return isSent;
	}

	public void setSent(boolean isSent) {
		this.isSent = isSent;
	}
	
	/**
	 * Sets the flags directly rather than through setSent and setError; the timestamp and text are
	 * untouched.
	 */
	public void setThreadState(final boolean isThreadSent, final boolean isThreadError){
		this.isSent = isThreadSent;
		this.isError = isThreadError;
	}
	
	public void setBroadcastThreadState(Broadcast broadcast){
		// Besides the state flags, the broadcast's timestamp goes through setTimestamp, so the
		// time strings are reformatted too.
		setThreadState(broadcast.getSent(), broadcast.getError());
		this.setTimestamp(broadcast.getTimestamp());
	}

	public String getState() {
		return state;
	}

	/**
	 * This overload stores the string state, while the boolean overload below stores isState; the
	 * two are independent fields.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public boolean isState() {
		return isState;
	}

	public void setState(boolean isState) {
		this.isState = isState;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public NormalMessage getEmoticonUsername() {
		return normalUsername;
	}

	public void setEmoticonUsername(NormalMessage normalUsername) {
		this.normalUsername = normalUsername;
	}

	public void setImageFullPath(String imageFullPath) {
		this.imageFullPath = imageFullPath;
	}
	
	public String getImageFullPath(){
		return this.imageFullPath;
	}

	public String getExtras() {
		return this.extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

}
