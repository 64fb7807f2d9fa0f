/*
 * Reports outgoing packet status from three producers, ChatManager, MessageHandler and
 * QueuePendingTask, to one weakly held PacketMessageStatusListener. The singleton registers itself
 * on all three in its constructor and again whenever a target is set, so any producer whose slot
 * was overwritten elsewhere is pointed back at this relay. Message packet IDs and broadcast
 * results are forwarded unchanged, or dropped when there is no live target.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.handler.message.MessageHandler;
import com.milenex.inphochat.client.messagetask.QueuePendingTask;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Message;

import java.lang.ref.WeakReference;

public class PacketMessageListenerManager implements PacketMessageStatusListener {

	private final static PacketMessageListenerManager instance = new PacketMessageListenerManager();
	public WeakReference<PacketMessageStatusListener> packetMessageRef;

	private PacketMessageListenerManager() {
		ChatManager.getInstance().setPacketMessageStatusListener(this);
		MessageHandler.getInstance().setPacketMessageStatusListener(this);
		QueuePendingTask.getInstance().setPacketMessageStatusListener(this);
	}

	public static PacketMessageListenerManager getInstance() {
		return instance;
	}

	public void setCurrentImplementation(PacketMessageStatusListener packetMessageListener) {
		ChatManager.getInstance().setPacketMessageStatusListener(this);
		MessageHandler.getInstance().setPacketMessageStatusListener(this);
		QueuePendingTask.getInstance().setPacketMessageStatusListener(this);
		// The reference is replaced after the three registrations, so an event arriving in between
		// still goes to the previous target if that target is alive.
		packetMessageRef = new WeakReference<PacketMessageStatusListener>(packetMessageListener);
	}

	public PacketMessageStatusListener getCurrentActivePacketMessageListener() {
		if (packetMessageRef != null && packetMessageRef.get() != null)
			return packetMessageRef.get();
		return null;
	}

	@Override
	public void getPacketIDMessage(Message message) {
		PacketMessageStatusListener currentImplementation = getCurrentActivePacketMessageListener();
		if (currentImplementation != null)
			currentImplementation.getPacketIDMessage(message);
	}

	@Override
	public void getMessageBroadcast(Broadcast broadcast) {
		// Broadcast results take the same path as single messages and reach the same target.
		PacketMessageStatusListener currentImplementation = getCurrentActivePacketMessageListener();
		if (currentImplementation != null)
			currentImplementation.getMessageBroadcast(broadcast);
	}

}
