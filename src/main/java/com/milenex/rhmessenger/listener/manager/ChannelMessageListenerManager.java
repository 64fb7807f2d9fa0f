/*
 * Gathers channel events from two sources, MessageHandler and ChannelManager, and sends them to
 * one ChannelListener chosen by the app, so both sources only need this singleton as their
 * listener. The constructor and every setCurrentImplementation call register this relay on both
 * sources, and the target is then stored weakly. Each callback fetches the live target and passes
 * its arguments through unchanged, or does nothing if no target is set or it has been collected.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.message.MessageHandler;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChannelMessageListenerManager implements ChannelListener {

	private final static ChannelMessageListenerManager instance = new ChannelMessageListenerManager();
	/**
	 * Public and reassigned without synchronization; it stays null until the first
	 * setCurrentImplementation.
	 */
	public WeakReference<ChannelListener> channelListenerRef;

	private ChannelMessageListenerManager() {
		MessageHandler.getInstance().setChannelListener(this);
		ChannelManager.getInstance().setChannelListener(this);
	}

	public static ChannelMessageListenerManager getInstance() {
		return instance;
	}

	public void setCurrentImplementation(ChannelListener channelListener) {
		// Registering again here points both sources back at this relay in case other code
		// replaced their listener after construction.
		ChannelManager.getInstance().setChannelListener(this);
		MessageHandler.getInstance().setChannelListener(this);
		channelListenerRef = new WeakReference<ChannelListener>(channelListener);
	}

	public ChannelListener getCurrentActiveChannelListener() {
		// Returns null both before any registration and after the weakly held target has been
		// garbage-collected; every callback below treats null as no listener.
		if (channelListenerRef != null && channelListenerRef.get() != null)
			return channelListenerRef.get();
		return null;
	}

	@Override
	public void onChannelUpdateCallback(Channel channel, String errorTitle, String errorMessage, ImagesModel... images) {
		// The varargs images array is handed on as the same array, so the target sees exactly what
		// the source supplied, including an empty array.
		ChannelListener currentImplementation = getCurrentActiveChannelListener();
		if (currentImplementation != null)
			currentImplementation.onChannelUpdateCallback(channel, errorTitle, errorMessage, images);

	}

	@Override
	public void onGettingChannelCallback(boolean isError, List<Channel> channelList, Integer pageCount, Integer page,
			ChannelListType.ListType listType) {
		// The paging values are boxed Integers and are passed on as they are, so a null pageCount
		// or page reaches the target unchanged.
		ChannelListener currentImplementation = getCurrentActiveChannelListener();
		if (currentImplementation != null)
			currentImplementation.onGettingChannelCallback(isError, channelList, pageCount, page, listType);
	}

	@Override
	public void onSubscriptionResponseCallback(MessageGlobalModel messageGlobalModel) {
		ChannelListener currentImplementation = getCurrentActiveChannelListener();
		if (currentImplementation != null)
			currentImplementation.onSubscriptionResponseCallback(messageGlobalModel);
	}

	@Override
	public void onRecommendCallBack(MessageGlobalModel messageGlobalModel) {
		ChannelListener currentImplementation = getCurrentActiveChannelListener();
		if (currentImplementation != null)
			currentImplementation.onRecommendCallBack(messageGlobalModel);
	}

	@Override
	public void onChannelDeletedCallback(MessageGlobalModel messageGlobalModel) {
		ChannelListener currentImplementation = getCurrentActiveChannelListener();
		if (currentImplementation != null)
			currentImplementation.onChannelDeletedCallback(messageGlobalModel);
	}

	@Override
	public void onChannelNotification(MessageGlobalModel messageGlobalModel) {
		ChannelListener currentImplementation = getCurrentActiveChannelListener();
		if (currentImplementation != null)
			currentImplementation.onChannelNotification(messageGlobalModel);
	}

	@Override
	public void onChannelUpdateAllNotification() {
		ChannelListener currentImplementation = getCurrentActiveChannelListener();
		if (currentImplementation != null)
			currentImplementation.onChannelUpdateAllNotification();
	}

}
