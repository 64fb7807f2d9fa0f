/*
 * Prepares a one-to-one, group or channel send. The constructor builds a text or media packet for
 * the target, stores a matching message row keyed by the packet ID, reports the row to the
 * listener and records the packet ID on the base task. processTask re-sends that same packet on
 * each attempt and writes a debug log only when the send reports success.
 */
package com.milenex.inphochat.client.messagetask;

import android.os.Bundle;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.MessageDebugLog;
import com.milenex.inphochat.utils.PacketSenderUtils;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

public class ChatMessageTask extends PendingTask {

    private final String message;
    private final String to;
    private final ChatManager.Type type;
    private Message msg;
    private final PacketMessageStatusListener packetMessageStatusListener;
    private final Bundle media;
    private final Date time;

    public ChatMessageTask(String message, String to, ChatManager.Type type, Bundle media, Date time, PacketMessageStatusListener packetMessageStatusListener) {
        this.message = message;
        this.to = to;
        this.type = type;
        this.media = media;
        this.time = time;
        this.packetMessageStatusListener = packetMessageStatusListener;
        InsertDatabase();
    }

    public void InsertDatabase() {
        //tambah message
        Date msgTime;
        // Without a caller time the current sent time is used, so the packet time and both row
        // timestamps are equal.
        if (time == null) {
            msgTime = CalendarUtils.getInstance().getSentTime();
        } else {
            msgTime = time;
        }
        String messages;
        // A media bundle takes precedence over the text. The stored text then becomes the XML of
        // the packet's custom chat extension, and the message argument is not saved.
        if (media != null) {
            msg = ChatManager.getInstance().getPacketMessageMedia(media, to, msgTime, null, type);
            messages = msg.getExtension("http://rhmessenger.com/protocol/chat").toXML();
        } else {
            msg = ChatManager.getInstance().getPacketMessage(message, to, type, msgTime, null);
            messages = message;
        }

        // The same target string is looked up as a user, as a group and as a channel; the row
        // keeps whatever each lookup returns.
        User user = UserRepository.getInstance().getUserByJID(XMPPClientConnection.getInstance().getJIDofUserID(to));
        Group group = GroupRepository.getInstance().getGroupByGroupJID(to);
        Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(to);
        com.milenex.inphochat.modeldata.Message messageuser = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), group, user, channel, OSInfo.getInstance().getDevicesResources(),
                messages, msgTime, msgTime, false, false, false, false, false, msg.getPacketID(),false);
        MessageRepository.getInstance().create(messageuser);

        if (packetMessageStatusListener != null) {
            packetMessageStatusListener.getPacketIDMessage(messageuser);
        }
        // Set last, after the row is saved, so the queue matches answers against the same ID the
        // row was stored under.
        setPacketID(msg.getPacketID());
    }

    @Override
    public void processTask() {
        // The attempt is counted before the send, so a send that fails still uses up one attempt
        // of the resend limit.
        countResent++;
        if (PacketSenderUtils.getInstance().sendPacketXMPP(msg)) {
            MessageDebugLog.debugLog(msg, false);
        }
    }
}
