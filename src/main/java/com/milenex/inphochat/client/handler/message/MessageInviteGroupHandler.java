/*
 * Recognizes group-chat invitations carried in a MUC user extension and hands them to
 * NewGroupChatManager. isMatch stores the extension on the singleton and processMessage reads its
 * invite, so the two run back to back for one message.
 */
package com.milenex.inphochat.client.handler.message;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * Class to handle received group invitation
 */
public class MessageInviteGroupHandler implements MessageHandlerInterface {
    private static final MessageInviteGroupHandler instance=new MessageInviteGroupHandler();
    private MUCUser mucUser;

    public static MessageInviteGroupHandler getInstance(){
        return instance;
    }

    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        mucUser = (MUCUser)message.getExtension("x","http://jabber.org/protocol/muc#user");
        return (mucUser != null && mucUser.getInvite() != null);
    }

    @Override
    public void processMessage(Message message, PacketMessageStatusListener packetMessageStatusListener, ChatListener chatListener, ChannelListener channelListener, boolean isRestoring,
                               Date createdDate) {
        // The sender's user ID is turned into a room JID, while the invite's own from value (the
        // inviting user) is passed separately along with the raw message.
        String from = XMPPClientConnection.getInstance().getUserIDfromJID(message.getFrom());
        String groupJID = XMPPClientConnection.getInstance().getJIDRoom(from);

        NewGroupChatManager.getInstance().onInvitationReceived(message, mucUser.getInvite().getFrom(), groupJID);
    }
}
