/*
 * Stores messages sent from the server's own domain as chat messages from an admin user and
 * announces them. isMatch accepts a sender equal to Config.DEFAULT_DOMAIN with any non-null type
 * except promoted_channel, which is left for later handlers in MessageHandler's list.
 * processMessage finds the admin user by its configured JID and saves a Message holding the packet
 * body and the current sent time. Both are wrapped in a single-type MessageGlobalModel. When not
 * restoring, the model goes to the chat listener if one is set, otherwise to GCMCaller.
 */
package com.milenex.inphochat.client.handler.message;

import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.gcm.GCMCaller;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * Class to handle Message from system kind of message
 * from would be equal Config.DEFAULT_DOMAIN
 */
public class MessageFromSystemHandler implements MessageHandlerInterface {

    private static final MessageFromSystemHandler instance = new MessageFromSystemHandler();

    public static MessageFromSystemHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        return (message.getFrom() != null
                && message.getFrom().equals(Config.DEFAULT_DOMAIN)
                && message.getType() != null
                && !message.getType().equals(Message.Type.promoted_channel));
    }

    @Override
    public void processMessage(final Message message, final PacketMessageStatusListener packetMessageStatusListener, final ChatListener chatListener,
                               final ChannelListener channelListener, final boolean isRestoring, final Date createdDate) {
        // from system, make onReceived
        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();

        User user = UserRepository.getInstance().getUserByJID(ContextUtils.getString(R.string.admin_jid));
        // One timestamp is used for both date arguments, so the two stay equal.
        Date date = CalendarUtils.getInstance().getSentTime();
        // On the first system message the admin user does not exist yet; it is created with the
        // system user type and saved, so later calls find it.
        if (user == null) {
            user = new User(Cache.getActiveAccount(), XMPPClientConnection.getInstance().getJIDofUserID(ContextUtils.getString(R.string.admin_jid)), ContextUtils.getString(R.string.admin_name), "", "", User.UserType.system);
            UserRepository.getInstance().create(user);
        }

        final com.milenex.inphochat.modeldata.Message systemMessage = new com.milenex.inphochat.modeldata.Message
                (Cache.getActiveAccount(),
                        null,
                        user,
                        null,
                        "",
                        message.getBody(),
                        date, date,
                        true, false,
                        true, false,
                        false,
                        message.getPacketID(),
                        true);

        MessageRepository.getInstance().create(systemMessage);
        messageGlobalModel.setUser(user);
        messageGlobalModel.setMessage(systemMessage);
        // Silence follows the admin user's own setting.
        messageGlobalModel.setSilent(user.isSilent());
        messageGlobalModel.setTypeMessage(MessageGlobalModel.TypeMessage.single);

        // During restore the message is still saved, but no listener or push is triggered.
        if (!isRestoring) {
            if (chatListener != null) chatListener.onMessageReceived(messageGlobalModel);
            else GCMCaller.getInstance().publishGCMMessage(messageGlobalModel);
        }
    }
}
