/*
 * Central dispatcher for incoming XMPP messages, whether they arrive live, through GCM or are
 * replayed during restore. It keeps one shared list of handler singletons and asks each in turn
 * whether it matches. Only the first match processes the message, so list order decides priority.
 * Listeners registered through the setters are held here and passed to every processMessage call.
 * Several handlers cache extension data in isMatch and rely on processMessage running right after
 * it, which this loop guarantees.
 */
package com.milenex.inphochat.client.handler.message;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.handler.message.channel.MessageChannelApprovalNotification;
import com.milenex.inphochat.client.handler.message.channel.MessageChannelManagement;
import com.milenex.inphochat.client.handler.message.channel.MessageChannelPromoted;
import com.milenex.inphochat.client.handler.message.channel.MessageChannelRecommendation;
import com.milenex.inphochat.client.handler.message.channel.MessageChannelSubscription;
import com.milenex.inphochat.client.handler.message.channel.MessageDeleteChannelHandler;
import com.milenex.inphochat.client.handler.message.channel.MessageErrorChannelHandler;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.utils.MessageDebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * Incoming xmpp message delegator<br/>
 * List of instances for every message handlers<br/>
 **/

public class MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(MessageHandler.class);
    /**
     * Filled once in the constructor and not changed afterwards; the order of entries is
     * significant.
     */
    private final List<MessageHandlerInterface> messageHandlerList=new ArrayList<>();
    private final XMPPClientConnection clientConnection=XMPPClientConnection.getInstance();
    private PacketMessageStatusListener packetMessageStatusListener;
    private ChatListener chatListener;
    private ChannelListener channelListener;

    /**
     * An eager singleton built when the class loads, so the handler singletons it collects are
     * created at that time too.
     */
    private static final MessageHandler instance=new MessageHandler();

    public static MessageHandler getInstance(){
        return instance;
    }

    private MessageHandler(){
        //add new handler,
        //keep ordered as priority
        messageHandlerList.add(MessageErrorChannelHandler.getInstance());
        messageHandlerList.add(MessageChatHandler.getInstance());
        messageHandlerList.add(MessageChatStateHandler.getInstance());//composing, paused,
        messageHandlerList.add(MessageDeliveryReceiptHandler.getInstance());
        messageHandlerList.add(MessageInviteGroupHandler.getInstance());//group invitation
        // MessageFromSystemHandler rejects promoted_channel, so such packets from the server
        // domain can still reach MessageChannelPromoted at the end of the list.
        messageHandlerList.add(MessageFromSystemHandler.getInstance());
        messageHandlerList.add(MessageChannelSubscription.getInstance());
        messageHandlerList.add(MessageChannelRecommendation.getInstance());
        messageHandlerList.add(MessageErrorChannelHandler.getInstance());
        messageHandlerList.add(MessageDeleteChannelHandler.getInstance());
        messageHandlerList.add(MessageChannelManagement.getInstance());
        messageHandlerList.add(MessageChannelApprovalNotification.getInstance());
        messageHandlerList.add(MessagePromoHandler.getInstance());
        messageHandlerList.add(MessageChannelPromoted.getInstance());
    }

    /**
     * Listeners are read on each dispatch, and any not set yet are passed as null; the handlers
     * shown here check chatListener for null before calling it.
     */
    public void setPacketMessageStatusListener(PacketMessageStatusListener packetMessageStatusListener) {
        this.packetMessageStatusListener=packetMessageStatusListener;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener=chatListener;
    }

    public void setChannelListener(ChannelListener channelListener){
        this.channelListener=channelListener;
    }

    public ChannelListener getChannelListener(){
        return channelListener;
    }

    public ChatListener getChatListener(){
        return chatListener;
    }

    public void handleReceivedMessage(Message message, Boolean isGCM, final boolean isRestoring, final Date createdDate){
        // Replayed messages are not debug-logged.
        if (!isRestoring) {
            MessageDebugLog.debugLog(message,true);
        }

        // first matching handler processes the message
        for (MessageHandlerInterface messageHandler : messageHandlerList) {
            // isMatch may store data on the handler, so it runs once per handler until one
            // matches; after the break no later handler sees the message, and a message no handler
            // matches is dropped silently.
            if (messageHandler.isMatch(message, isGCM)) {
                messageHandler.processMessage(message, packetMessageStatusListener, chatListener, channelListener, isRestoring, createdDate);
                break;
            }
        }
    }
}
