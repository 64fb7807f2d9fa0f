/*
 * A background thread turns raw XMPP message strings from one channel into ChattingData and posts
 * each one to a ChannelMessageHandler. Each string is parsed by an XmlPullParser into a Smack
 * packet and converted to the app's Message. That Message is then mapped to ChattingData against
 * the channel's JID. A string that fails at any step is logged and skipped, so one bad message
 * does not stop the rest. After the loop, the handler is always scheduled to drop its pending
 * callbacks and messages 10 seconds later, even when nothing was parsed.
 */
package com.milenex.rhmessenger.task;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.handler.message.MessageChatHandler;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.ParsingPacketUtils;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.handler.ChannelMessageHandler;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class ChannelPostTask extends Thread {
	private final Logger logger = LoggerFactory.getLogger(ChannelPostTask.class);
	
	private final ChannelMessageHandler messageHandler;
	private final List<String> listMessages;
	private final String channelKey;
	private final ChatUtils.ChatViewType chatViewType;
	
	public ChannelPostTask(final List<String> listMessages, final ChannelMessageHandler handler, final String channelKey, final ChatUtils.ChatViewType chatViewType) {
		this.messageHandler = handler;
		this.listMessages = listMessages;
		this.channelKey = channelKey;
		this.chatViewType = chatViewType;
	}
	
	@Override
	public void run() {
		// With a null channelKey nothing is parsed, but the handler is still scheduled for cleanup
		// below.
		if (channelKey != null) {
			for (String messageString : listMessages) {
				try {
					// Each string gets its own parser; an exception here skips only this message.
					XmlPullParser parser = ParsingPacketUtils.getMessageParser(messageString);
					Packet packetMessage = PacketParserUtils.parseMessage(parser);
					// The cast relies on parseMessage returning a Smack Message packet for this
					// parser.
					Message message = MessageChatHandler.getInstance().getMessage((org.jivesoftware.smack.packet.Message) packetMessage);
					if (message != null) {
						// The channel JID is looked up again for every message; a null
						// ChattingData means the message is not shown.
						final ChattingData chattingData = ChatUtils.getChattingData(message, XMPPClientConnection.getInstance().getJIDofChannelKey(channelKey), chatViewType);
						if (chattingData != null)
							addPost(chattingData);
					}
				} catch (final Exception e) {
					logger.error("Exception in creating message from string",e);
				}
			}
		}
		destroyHandler();
	}

	/**
	 * The handler may be null, in which case parsed messages are simply dropped.
	 */
	private void addPost(final ChattingData chattingData) {
		if (messageHandler != null && chattingData != null) {
			messageHandler.post(chattingData);	
		}
	}
	
	private void destroyHandler() {
		if (messageHandler != null) {
			// Whatever is still queued on this handler 10 seconds after the last post is removed,
			// including work posted to it from elsewhere.
			messageHandler.postDelayed(new Runnable() { // delay for 10s before destroy
				@Override
				public void run() {
					messageHandler.removeCallbacksAndMessages(null);
				}
			}, 10000);			
		}
	}
}
