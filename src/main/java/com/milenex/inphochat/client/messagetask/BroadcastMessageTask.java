/*
 * Prepares a broadcast send to several recipients at once. The constructor builds a single packet
 * for the semicolon-separated recipient string, stores one broadcast row and one message row per
 * recipient, reports the broadcast to the listener and records the packet ID on the base task.
 * processTask only re-sends that prepared packet, so every attempt reuses the packet ID that the
 * queue and the stored rows share.
 */
package com.milenex.inphochat.client.messagetask;

import android.os.Bundle;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.PacketSenderUtils;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

public class BroadcastMessageTask extends PendingTask {

    private final String message;
    private final String to;
    private Message msg;
    private final Bundle media;
    private final Date time;
    private final PacketMessageStatusListener packetMessageStatusListener;
    /**
     * Filled only when no broadcast row exists yet for this packet ID and recipient string; it is
     * the object handed to the listener.
     */
    private Broadcast broadcast;

    public BroadcastMessageTask(String message, String to, Bundle media, Date time, PacketMessageStatusListener packetMessageStatusListener) {
        this.message = message;
        this.to = to;
        this.media = media;
        this.time = time;
        this.packetMessageStatusListener = packetMessageStatusListener;
        insertDatabase();
    }

    /**
     * Each call inserts another set of recipient rows, because MessageRepository.create runs in
     * the loop without any check.
     */
    public void insertDatabase() {
        //Tambah Broadcast
        Date msgTime;
        // Without a caller time the current sent time is used, so the packet, the broadcast row
        // and every recipient row carry the same timestamp.
        if (time == null) {
            msgTime = CalendarUtils.getInstance().getSentTime();
        } else {
            msgTime = time;
        }
        msg = ChatManager.getInstance().getPacketMessageBroadcast(to, msgTime, null, message, media);

        String messages = "";
        // For example "a;b" gives two entries, and so two message rows that share one packet ID.
        String[] toBroadcast = to.split(";");
        Broadcast broadcastGet = BroadcastRepository.getInstance().getBroadcast(msg.getPacketID(), to);
        if (broadcastGet == null) {
            // The stored body is formatted from the packet XML, the text, and whether the packet
            // carries the custom chat extension.
            broadcast = new Broadcast(msg.getPacketID(), to, CustomMessageConverter.getInstance().
                    getFormatCustomMessageBroadcast(msg.toXML(), message, msg.getExtension("http://rhmessenger.com/protocol/chat") != null), msgTime);
            BroadcastRepository.getInstance().create(broadcast);
        }

        //tambah Message
        for (String aToBroadcast : toBroadcast) {
            User user = UserRepository.getInstance().getUserByJID(XMPPClientConnection.getInstance().getJIDofUserID(aToBroadcast));
            // Recipient rows have empty text and the fifth flag set to true, where ChatMessageTask
            // passes false.
            com.milenex.inphochat.modeldata.Message messageuser = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), null, user, null, OSInfo.getInstance().getDevicesResources(),
                    messages, msgTime, msgTime, false, false, false, false, true, msg.getPacketID(), false);
            MessageRepository.getInstance().create(messageuser);
        }
        if (packetMessageStatusListener != null) {
            packetMessageStatusListener.getMessageBroadcast(broadcast);
        }
        setPacketID(msg.getPacketID());
    }

    @Override
    public void processTask() {
        // The attempt is counted before the send, so a send that fails still uses up one attempt
        // of the limit the queue checks.
        countResent++;
        PacketSenderUtils.getInstance().sendPacketXMPP(msg);
    }
}
