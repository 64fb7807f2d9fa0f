/*
 * Builds and sends XMPP messages with Smack for one-to-one, group and broadcast chats, using the
 * singleton XMPPClientConnection. sendMessage puts chat or broadcast tasks into QueuePendingTask
 * through a single-thread executor, and those tasks carry the status listener. The
 * getPacketMessage methods build the actual Message packets. Receipts go out through
 * PacketSenderUtils on the caller's thread, while acks, chat states and group image changes each
 * go out on a new thread. sendACK keeps a TempACK record while an ack cannot be sent and deletes
 * it once the ack goes through.
 */
package com.milenex.inphochat.client;

import android.os.Bundle;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.activity.Foreground;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.customekstension.MediaPacketExtension;
import com.milenex.inphochat.client.messagetask.BroadcastMessageTask;
import com.milenex.inphochat.client.messagetask.ChatMessageTask;
import com.milenex.inphochat.client.messagetask.QueuePendingTask;
import com.milenex.inphochat.data.TempACKRepository;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.TempACK;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.MessageDebugLog;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.PacketSenderUtils;
import com.milenex.inphochat.utils.Tag;

import java.text.MessageFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public class ChatManager {

	private static final Logger logger = LoggerFactory.getLogger(ChatManager.class);

	private static final ChatManager instance = new ChatManager();

	/**
	 * A singlechat target is turned into a full JID with getJIDofUserID, and a groupchat target is
	 * used as given.
	 */
	public enum Type {
		singlechat, groupchat;
	}

	/**
	 * Has a single worker thread, so queued sends reach QueuePendingTask in the order sendMessage
	 * was called.
	 */
	private final ExecutorService executorService;
	/**
	 * Read when each queued Runnable runs, not when sendMessage is called, so a listener set in
	 * between is the one the task gets.
	 */
	private PacketMessageStatusListener packetMessageStatusListener;
	private final XMPPClientConnection clientConnection;

	private ChatManager() {
		this.executorService = Executors.newSingleThreadExecutor();
		this.clientConnection = XMPPClientConnection.getInstance();
	}

	public static ChatManager getInstance() {
		return instance;
	}

	public void setPacketMessageStatusListener(PacketMessageStatusListener packetMessageStatusListener) {
		this.packetMessageStatusListener = packetMessageStatusListener;
	}

	public PacketMessageStatusListener getPacketMessageStatusListener() {
		return packetMessageStatusListener;
	}

	public void sendReceipt(String toJID, String packetID) {
		LoggerUtils.getInstance().writeLogDebug(logger, MessageFormat.format("sendReceipt {0}", toJID));

		// The receipt uses the type normal and reuses the receipted packet's ID both as its own ID
		// and inside the DeliveryReceipt.
		Message msg = new Message(clientConnection.getJIDofUserID(toJID), Message.Type.normal);
		msg.setPacketID(packetID);
		msg.addExtension(new DeliveryReceipt(packetID));
		try {
			PacketSenderUtils.getInstance().sendPacketXMPP(msg);
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "failed sent message", e);
		}
	}

	public void sendImageChangeState(final String toJID) {
		LoggerUtils.getInstance().writeLogDebug(logger, "sendImageChangeState");
		// Runs on its own thread, and every failed send calls the method again, which starts yet
		// another thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message(toJID, Message.Type.groupchat);
				msg.setSubject(MessageFormat.format("==RHMGROUP-CHANGE-IMAGE==_{0}", CalendarUtils.getInstance().getSentTime(CalendarUtils.getInstance().getSentTime())));
				try {
					PacketSenderUtils.getInstance().sendPacketXMPP(msg);
				} catch (Exception e) {
					// checkConnectionStatus runs first and may start reLogin. When it returns true
					// and the session is authenticated, the send is retried at once; otherwise it
					// is retried after 3 seconds. Retries go on until a send succeeds or the sleep
					// is interrupted.
					if (checkConnectionStatus() && XMPPClientConnection.getInstance().getConnection().isAuthenticated()) {
						sendImageChangeState(toJID);
					} else {
						try {
							Thread.sleep(3000);
							sendImageChangeState(toJID);
						} catch (InterruptedException e1) {
							LoggerUtils.getInstance().writeLogError(logger, "Error sending ImageChangeState ", e1);
						}
					}
				}
			}
		}).start();
	}

	public Bundle buildBundleMedia(String message) {
		LoggerUtils.getInstance().writeLogDebug(logger, "buildBundleMedia");
		Bundle bundle = new Bundle();
		// Parses only when both "filename" and "url" are present, and returns an empty Bundle
		// otherwise. The keys written here are the ones getPacketMessageMedia and
		// getPacketMessageBroadcast read back.
		if (message.contains("filename") && message.contains("url")) {
			String filename = Tag.getValueTag(message, "filename");
			bundle.putString("fileName", filename);
			String url = Tag.getValueTag(message, "url");
			bundle.putString("url", url);
			String thumbnail = Tag.getValueTag(message, "thumbnail");
			bundle.putString("thumbnail", thumbnail);
			String uploadType = Tag.getValueTag(message, "type");
			bundle.putString("uploadType", uploadType);
			String fileLength = Tag.getValueTag(message, "size");
			bundle.putString("fileLength", fileLength);
			String fileExtension = Tag.getValueTag(message, "mime");
			bundle.putString("fileExtension", fileExtension);
		}
		return bundle;
	}

	/**
	 * Returns at once, and the real work happens later on the executor. broadcast is unboxed
	 * there, so it must not be null, and time is passed to QueuePendingTask along with the task.
	 */
	public void sendMessage(final String message, final String to, final Type type, final Bundle media, final Boolean broadcast, final Date time) {
		LoggerUtils.getInstance().writeLogDebug(logger, "sendMessage");

		executorService.execute(new Runnable() {
			@Override
			public void run() {

				if (!broadcast) {
					QueuePendingTask.getInstance().add(new ChatMessageTask(message, to, type, media, time, packetMessageStatusListener), time);
				} else {
					QueuePendingTask.getInstance().add(new BroadcastMessageTask(message, to, media, time, packetMessageStatusListener), time);
				}
			}
		});

	}

	public void sendACK(final String packetID, final String to, final boolean isDelivery, final String packetIDReceipt, final Boolean isBroadcast) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("send Ack", MessageFormat.format("{0} {1} {2}", to, packetID, isDelivery));

				try {
					// check already in db
					TempACK tempACK = TempACKRepository.getInstance().getTempACK(packetID);
					Message message = new Message();
					// A plain ack (ack_b for broadcast) is addressed to "to" with the original
					// packet ID. A delivery ack (ack_r) carries only packetIDReceipt and sets no
					// recipient.
					if (!isDelivery) {
						message.setType(isBroadcast ? Message.Type.ack_b : Message.Type.ack);
						message.setTo(to);
						message.setPacketID(packetID);
					} else {
						message.setType(Message.Type.ack_r);
						message.setPacketID(packetIDReceipt);
					}

					if (PacketSenderUtils.getInstance().sendPacketXMPP(message)) {
						MessageDebugLog.debugLog(message, false);
						if (tempACK != null)
							TempACKRepository.getInstance().delete(tempACK);

						// Foreground.checkBackground is called only when no tasks are left in the
						// pending queue.
						if (QueuePendingTask.getInstance().isEmpty()) {
							Foreground.checkBackground();
						}
					} else {
						// The failed ack is kept as a TempACK, and an existing record is left in
						// place rather than duplicated.
						if (tempACK == null)
							TempACKRepository.getInstance().create(new TempACK(to, packetID, isDelivery, packetIDReceipt, isBroadcast));
					}
				} catch (Exception e) {
					// Any exception, including one from the repository, triggers reconnect(true)
					// instead of saving a TempACK.
					Reconnection.getInstance().reconnect(true);
                    LoggerUtils.getInstance().writeLogError(logger, "Send Message Error");
				}
			}
		}).start();
	}



	/**
	 * When packetID is null, the ID is built as "<active account JID>_<sent time of messageTime>",
	 * the same scheme the media and broadcast builders use.
	 */
	public Message getPacketMessage(String message, String to, Type type, Date messageTime, String packetID) {
		LoggerUtils.getInstance().writeLogDebug(logger, "getPacketMessage");
		Message msg = null;

		if (type.equals(Type.singlechat)) {
            msg = new Message(clientConnection.getJIDofUserID(to), Message.Type.chat);
		} else if (type.equals(Type.groupchat)) {
			msg = new Message(to, Message.Type.groupchat);
		}

		if (msg != null) {
			msg.setBody(message);
			if (packetID != null)
				msg.setPacketID(packetID);
			else
				msg.setPacketID(MessageFormat.format("{0}_{1}", Cache.getActiveAccount().getJid(), CalendarUtils.getInstance().getSentTime(messageTime)));
		}
		return msg;
	}

	public Message getPacketMessageMedia(Bundle media, String to, Date messageTime, String packetID, Type type) {
		LoggerUtils.getInstance().writeLogDebug(logger, "getPacketMessageMedia");
		Message message;
		if (type.equals(Type.singlechat))
			message = new Message(clientConnection.getJIDofUserID(to), Message.Type.chat);
		else
			message = new Message(to, Message.Type.groupchat);

		if (packetID != null)
			message.setPacketID(packetID);
		else
			message.setPacketID(MessageFormat.format("{0}_{1}", Cache.getActiveAccount().getJid(), CalendarUtils.getInstance().getSentTime(messageTime)));
		// A "packetID" in the media bundle overrides both the argument and the generated ID.
		if (media.getString("packetID") != null) {
			message.setPacketID(media.getString("packetID"));
		}
		// media must not be null, and its "uploadType" must name a MediaPacketExtension.Type
		// constant, or valueOf throws.
		message.addExtension(new MediaPacketExtension(media.getString("thumbnail"), MediaPacketExtension.Type.valueOf(media.getString("uploadType")), media.getString("url"), media.getString("fileName"), media
				.getString("fileLength"), media.getString("fileExtension")));

		return message;
	}

	public Message getPacketMessageBroadcast(String to, Date messageTime, String packetID, String body, Bundle media) {
		LoggerUtils.getInstance().writeLogDebug(logger, "getPacketMessageBroadcast");
		// Always uses the type chat with the broadcast flag set, and "to" is used unchanged with
		// no getJIDofUserID lookup. The media extension is added only for a non-empty bundle.
		Message message = new Message(to, Message.Type.chat);
		if (packetID != null)
			message.setPacketID(packetID);
		else
			message.setPacketID(MessageFormat.format("{0}_{1}", Cache.getActiveAccount().getJid(), CalendarUtils.getInstance().getSentTime(messageTime)));
		message.setBroadcast(true);

		if (media != null && !media.isEmpty()) {
			message.addExtension(new MediaPacketExtension(media.getString("thumbnail"), MediaPacketExtension.Type.valueOf(media.getString("uploadType")), media.getString("url"), media.getString("fileName"),
					media.getString("fileLength"), media.getString("fileExtension")));
		}

		// When both tags are present, only the text between the first "<body>" and the first
		// "</body>" is kept, so "x<body>hi</body>" becomes "hi".
		message.setBody(body.contains("<body>") && body.contains("</body>") ? body.substring(body.indexOf("<body>") + "<body>".length(), body.indexOf("</body>")) : body);

		return message;
	}

	public void sendMessageChatState(final String to, final ChatState chatState) {
		LoggerUtils.getInstance().writeLogDebug(logger, "sendMessageChatState");
		// Chat states go only to one-to-one contacts, and addresses containing the group or
		// channel service domain are skipped without sending anything.
		if (!to.contains(XMPPClientConnection.getGroupServicesFormatted()) && !to.contains(XMPPClientConnection.getChannelServicesFormatted())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message(clientConnection.getJIDofUserID(to), Message.Type.chat);
					msg.addExtension(new ChatStateExtension(chatState));
					try {
						PacketSenderUtils.getInstance().sendPacketXMPP(msg);
					} catch (Exception e) {
						LoggerUtils.getInstance().writeLogInfo(logger, "Failed to send Chat State", e);
					}
				}
			}).start();
		}
	}

	/**
	 * Returns false only when the device is offline. When it is online but not authenticated, it
	 * starts reLogin and still returns true, so the caller's own isAuthenticated check decides
	 * whether to retry at once.
	 */
	private Boolean checkConnectionStatus() {
		LoggerUtils.getInstance().writeLogDebug(logger, "checkConnectionStatus");
		if (!NetworkManager.getInstance().isConnectingToInternet())
			return false;
		else {
			if (NetworkManager.getInstance().isConnectingToInternet() && !clientConnection.getConnection().isAuthenticated()) {
				RHMAuthenticationService.getInstance().reLogin();
			}
			return true;
		}
	}

}
