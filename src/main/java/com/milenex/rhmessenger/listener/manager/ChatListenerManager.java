/*
 * Routes chat events from MessageHandler to a weakly held ChatListener. Unlike the other relays it
 * falls back to RootListenerUtils when there is no live target, so incoming messages, delivery
 * reports and channel errors are always handed to some handler. The singleton registers itself on
 * MessageHandler at construction and on each setCurrentImplementation; each callback then picks
 * either the target or the fallback.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.message.MessageHandler;
import com.milenex.inphochat.listener.ChatListener;

import java.lang.ref.WeakReference;

public class ChatListenerManager implements ChatListener {

	private final static ChatListenerManager instance = new ChatListenerManager();
	public WeakReference<ChatListener> chatListenerRef;

	private ChatListenerManager() {
		MessageHandler.getInstance().setChatListener(this);
	}

	public static ChatListenerManager getInstance() {
		return instance;
	}

	public void setCurrentImplementation(ChatListener chatListener) {
		// Registering on every call keeps MessageHandler pointing at this relay even if its chat
		// listener slot was changed elsewhere.
		MessageHandler.getInstance().setChatListener(this);
		chatListenerRef = new WeakReference<ChatListener>(chatListener);
	}

	public ChatListener getCurrentActiveChatListener() {
		if (chatListenerRef != null && chatListenerRef.get() != null)
			return chatListenerRef.get();
		return null;
	}

	@Override
	public void onMessageUpdate(MessageGlobalModel messageGlobalModel) {
		ChatListener currentImplementation = getCurrentActiveChatListener();
		// Null covers both a target that was never registered and one that was garbage-collected;
		// in either case RootListenerUtils receives the event instead.
		if (currentImplementation == null)
			RootListenerUtils.getInstance().onMessageUpdate(messageGlobalModel);
		else
			currentImplementation.onMessageUpdate(messageGlobalModel);
	}

	@Override
	public void onDeliveryReport(MessageGlobalModel messageGlobalModel) {
		ChatListener currentImplementation = getCurrentActiveChatListener();
		if (currentImplementation == null)
			RootListenerUtils.getInstance().onDeliveryReport(messageGlobalModel);
		else
			currentImplementation.onDeliveryReport(messageGlobalModel);
	}

	@Override
	public void onMessageReceived(MessageGlobalModel messageGlobalModel) {
		ChatListener currentImplementation = getCurrentActiveChatListener();
		if (currentImplementation == null)
			RootListenerUtils.getInstance().onMessageReceived(messageGlobalModel);
		else
			currentImplementation.onMessageReceived(messageGlobalModel);

	}

	@Override
	public void onMessageChannelError(MessageGlobalModel messageGlobalModel) {
		ChatListener currentImplementation = getCurrentActiveChatListener();
		if (currentImplementation == null)
			RootListenerUtils.getInstance().onMessageChannelError(messageGlobalModel);
		else
			currentImplementation.onMessageChannelError(messageGlobalModel);
	}

}
