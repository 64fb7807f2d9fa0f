/*
 * Re-sends a stored broadcast by rebuilding its packet from the broadcast's recipients and body.
 * The broadcast ID is reused as the packet ID, so a server answer matches the existing rows
 * instead of new ones.
 */
package com.milenex.inphochat.client.messagetask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.PacketSenderUtils;

import org.jivesoftware.smack.packet.Message;

public class FailedBroadcastMesageTask extends PendingTask {

    private final Message msg;
    private static final Logger logger = LoggerFactory.getLogger(FailedBroadcastMesageTask.class);

    public FailedBroadcastMesageTask(Broadcast broadcast) {
        setPacketID(broadcast.getBroadcastID());
        // Media is rebuilt from the stored body, so the media send is restored without a separate
        // bundle.
        msg = ChatManager.getInstance().getPacketMessageBroadcast(broadcast.getUser(), null, getPacketID(), broadcast.getBody(), ChatManager.getInstance().buildBundleMedia(broadcast.getBody()));
        if (broadcast != null) {
            // The broadcast timestamp is kept here, but QueuePendingTask.add later replaces the
            // date with its own time argument or the current sent time.
            setDate(broadcast.getTimestamp());
        } else {
            LoggerUtils.getInstance().writeLogInfo(logger, "FailedBroadcastMessage");
            setDate(CalendarUtils.getInstance().getSentTime());
        }
    }

    @Override
    public void processTask() {
        countResent++;
        PacketSenderUtils.getInstance().sendPacketXMPP(msg);
    }
}
