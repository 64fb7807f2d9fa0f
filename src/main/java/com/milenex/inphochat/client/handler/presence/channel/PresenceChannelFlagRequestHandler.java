/*
 * Handles a flag-request presence. It stores a FlagNotification for each flag id not yet seen,
 * built from the extension and the sender. It then notifies the listener and posts a push
 * notification naming the requester. Flags of type message also store the packet id and the
 * flagged message as XML, so the approval step can find them later. Duplicates skip storage and
 * notification.
 */
package com.milenex.inphochat.client.handler.presence.channel;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.presence.PresenceACKHandler;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.FlagNotificationRepository;
import com.milenex.inphochat.listener.FlagChannelListener;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.notification.PushNotification;

import android.util.Log;

import java.text.MessageFormat;

import org.jivesoftware.smack.packet.Presence;

public class PresenceChannelFlagRequestHandler extends PresenceACKHandler implements PresenceChannelHandlerInterface {

    private final static PresenceChannelFlagRequestHandler instance = new PresenceChannelFlagRequestHandler();

    private PresenceChannelFlagRequestHandler() {

    }

    public static PresenceChannelFlagRequestHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        return presence.getType().equals(Presence.Type.flagNotif);
    }

    @Override
    public void processGroupPresence(Presence presence, ChannelFlagExtension channelFlagExtension, FlagChannelListener flagChannelListener) {

        // The flag id is the deduplication key. A repeated presence with a known id does nothing
        // but ACK.
        FlagNotification flagNotification = FlagNotificationRepository.getInstance().getFlagNotificationByFlagId(channelFlagExtension.getId());
        if(flagNotification == null) {
            try {
                FlagNotification saveFlag = new FlagNotification();
                saveFlag.setFlagId(channelFlagExtension.getId());
                // A non-numeric channel id makes Integer.valueOf throw. The catch below handles
                // it, so nothing is stored.
                saveFlag.setChannelId(Integer.valueOf(channelFlagExtension.getChannelId()));
                saveFlag.setFrom(presence.getFrom());

                // The reason is optional. Its code is stored as text through toString().
                if(channelFlagExtension.getReason() != null){
                    saveFlag.setReasonCode(channelFlagExtension.getReason().getCode().toString());
                    saveFlag.setReasonDesc(channelFlagExtension.getReason().getDesc());
                }


                // Any type other than message is stored as a channel flag.
                if(channelFlagExtension.getType().equals(ChannelFlagExtension.FlaggedType.message)) {
                    saveFlag.setFlaggedType(ChannelFlagExtension.FlaggedType.message);
                    saveFlag.setPacketID(channelFlagExtension.getPacketId());
                    saveFlag.setMessage(channelFlagExtension.getMessageModel().toXML());
                }else{
                    saveFlag.setFlaggedType(ChannelFlagExtension.FlaggedType.channel);
                }

                // The row is created before notifying, so the listener and the push refer to a
                // persisted flag.
                FlagNotificationRepository.getInstance().create(saveFlag);
                createNotificationFlagRequest(saveFlag, flagChannelListener, channelFlagExtension.getRequesterName());
            } catch (Exception e) {
                Log.e("PresenceChannelFlagRequestHandler", "Failed to process flag notification", e);
                return;
            }
        }
        // ACK is sent for new and duplicate ids; a failed one is not ACKed.
        sendACK(presence.getPacketID(), presence.getFrom());
    }

    /**
     * Builds the notification model from the stored flag rather than from the presence, so it
     * carries the saved channel id and flag type.
     */
    private void createNotificationFlagRequest(FlagNotification flagNotification,  FlagChannelListener flagChannelListener, String name) {
        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
        messageGlobalModel.setChannel(ChannelsRepository.getInstance().getChannelsByChannelId(flagNotification.getChannelId()));
        messageGlobalModel.setFlagId(flagNotification.getFlagId());
        messageGlobalModel.setIsMessage(flagNotification.getFlaggedType().equals(ChannelFlagExtension.FlaggedType.message));

        if(messageGlobalModel.isMessage()){

            // The requester name is put directly before the resource text with no separator. Any
            // spacing has to come from the string resource.
            messageGlobalModel.setLastMessage(MessageFormat.format("{0}{1}", name, ContextUtils.getContext().getString(R.string.has_flag_a_message)));
        }else {
            // For a channel flag, the name is the first MessageFormat argument of the resource
            // text.
            messageGlobalModel.setLastMessage(MessageFormat.format(ContextUtils.getContext().getString(R.string.has_flag_a_channel), name));
        }

        if(flagChannelListener != null){
            // The final true tells the listener this is a new flag request. Approvals pass false.
            flagChannelListener.onFlagNotification(flagNotification, null, messageGlobalModel,true);
        }
        // The push notification is created whether or not a listener is registered.
        PushNotification.createFlagNotificationChannel(messageGlobalModel);
    }
}
