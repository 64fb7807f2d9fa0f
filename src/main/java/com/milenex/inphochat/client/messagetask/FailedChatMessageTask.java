/*
 * Re-sends a stored message that failed earlier, choosing group, channel or single chat from the
 * row's links. It reloads the row by packet ID and target ID, looks up the target, and builds a
 * text or media packet depending on whether the stored text has the custom media format. The
 * original packet ID is reused so the server answer updates the same row, and processTask re-sends
 * that packet.
 */
package com.milenex.inphochat.client.messagetask;

import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.PacketSenderUtils;

import org.jivesoftware.smack.packet.Message;

public class FailedChatMessageTask extends PendingTask {

    private Message msg;

    public FailedChatMessageTask(com.milenex.inphochat.modeldata.Message message) {
        setPacketID(message.getPacketID());
        // Group is tested before channel, so a row linked to both is sent to the group.
        if (message.getGroup() != null || message.getChannel() != null) {
            if (message.getGroup() != null) {
                // The parameter is replaced by the freshly loaded row, so its text, not the
                // caller's copy, becomes the packet body.
                message = MessageRepository.getInstance().getMessageByPacketIDGroupID(getPacketID(), message.getGroup().getGroupID());
                Group group = GroupRepository.getInstance().getGroupByGroupID(message.getGroup().getGroupID());
                if(!CustomMessageConverter.getInstance().checkFormatCustomMessageMedia(message.getText())) {
                    // Groups are addressed through the room JID built from the group JID.
                    msg = ChatManager.getInstance().getPacketMessage(message.getText(), XMPPClientConnection.getInstance().getJIDRoom(group.getGroupJID()), ChatManager.Type.groupchat, null, getPacketID());
                }
                else{
                    msg = ChatManager.getInstance().getPacketMessageMedia(ChatManager.getInstance().buildBundleMedia(message.getText()), XMPPClientConnection.getInstance().getJIDRoom(group.getGroupJID()),  null, getPacketID(), ChatManager.Type.groupchat);
                }
            } else {
                message = MessageRepository.getInstance().getMessageByPacketIDChannelID(getPacketID(), message.getChannel().getChannelId());
                Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(message.getChannel().getChannelId());
                if(!CustomMessageConverter.getInstance().checkFormatCustomMessageMedia(message.getText())) {
                    // Channels are addressed by their channel key directly, still with the
                    // groupchat type.
                    msg = ChatManager.getInstance().getPacketMessage(message.getText(), channel.getChannelKey(), ChatManager.Type.groupchat, null, getPacketID());
                }
                else{
                    msg = ChatManager.getInstance().getPacketMessageMedia(ChatManager.getInstance().buildBundleMedia(message.getText()), channel.getChannelKey(), null, getPacketID(), ChatManager.Type.groupchat);
                }
            }
        } else {
            message = MessageRepository.getInstance().getMessageByPacketIDUserID(getPacketID(), message.getUser().getUserID());
            User user = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID());
            if(!CustomMessageConverter.getInstance().checkFormatCustomMessageMedia(message.getText())) {
                // Single chats use the singlechat type and a JID derived from the stored user JID.
                msg = ChatManager.getInstance().getPacketMessage(message.getText(), XMPPClientConnection.getInstance().getJIDofUserID(user.getUserJID()), ChatManager.Type.singlechat, null, getPacketID());
            }
            else{
                msg = ChatManager.getInstance().getPacketMessageMedia(ChatManager.getInstance().buildBundleMedia(message.getText()), XMPPClientConnection.getInstance().getJIDofUserID(user.getUserJID()), null, getPacketID(), ChatManager.Type.singlechat);
            }
        }
        // The date comes from the reloaded row's timestamp, else from the current sent time;
        // QueuePendingTask.add overwrites it with its own value.
        if(message != null){
            setDate(message.getTimestamp());
        }
        else {
            setDate(CalendarUtils.getInstance().getSentTime());
        }
    }

    @Override
    public void processTask() {
        // Each call counts one attempt against the queue's resend limit.
        countResent++;
        PacketSenderUtils.getInstance().sendPacketXMPP(msg);
    }
}
