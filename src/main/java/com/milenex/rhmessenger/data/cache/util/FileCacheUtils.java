/*
 * Central source of cache file names: fixed names for the chat-thread, channel and subscription
 * caches, and per-conversation names built from a conversation type and a jid.
 */
package com.milenex.rhmessenger.data.cache.util;

public class FileCacheUtils {
	
	public static final String getChatThreadFile(){
		return TAG_CHAT_THREAD;
	}
	
	public static final String getChatMyChannel(){
		return TAG_MY_CHANNEL;
	}
	
	public static final String getMySubscription(){
		return TAG_MY_SUBSCRIPTION;
	}
	
	public static final String getMySingleChat(final String jid){
		// Example: getMySingleChat("abc") returns "data_chat_single_abc.txt"; the jid is inserted
		// as given, so its characters become part of the file name.
		return String.format(TAG_MY_CHAT_FORMAT, TAG_SINGLE, jid);
	}
	
	public static final String getMyGroupChat(final String jid){
		return String.format(TAG_MY_CHAT_FORMAT, TAG_GROUP, jid);
	}
	
	public static final String getMyChannelChat(final String jid){
		return String.format(TAG_MY_CHAT_FORMAT, TAG_CHANNEL, jid);
	}
	
	/**
	 * Constant for Chat Thread cache file.
	 */
	private static final String TAG_CHAT_THREAD = "data_chat_thread.txt";
	private static final String TAG_MY_CHANNEL = "data_my_channel.txt";
	private static final String TAG_MY_SUBSCRIPTION = "data_my_subscription.txt";
	/**
	 * The first placeholder takes the conversation type and the second takes the jid.
	 */
	private static final String TAG_MY_CHAT_FORMAT = "data_chat_%s_%s.txt";
	private static final String TAG_SINGLE = "single";
	private static final String TAG_GROUP = "group";
	private static final String TAG_CHANNEL = "channel";
	
}
