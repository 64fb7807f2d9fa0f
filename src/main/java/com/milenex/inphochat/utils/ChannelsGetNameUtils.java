/*
 * Builds the title and icon shown for a channel message from its sender and the role carried in
 * the message's JSON bundle. getMessageTitle looks up the channel by the message's channel id,
 * asks getRole for the sender's role, and picks either the sender's name or the channel name.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.model.ChatTitleModel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;

import java.text.MessageFormat;
import java.util.Locale;

public class ChannelsGetNameUtils {
    private final static Logger logger = LoggerFactory.getLogger(ChannelsGetNameUtils.class);


    public static ChatTitleModel getMessageTitle(Message message, User usr) {

        Channel channel = ChannelsRepository.getInstance().
                getChannelsByChannelId(
                    message.getChannel().getChannelId()
                );

        ChatTitleModel chatTitleModel = new ChatTitleModel();
        chatTitleModel.setName(usr.getName());
        chatTitleModel.setIconId(-1);
        Channel.Role role = getRole(message.getBundleExtra());

        // Owner or admin messages show the sender's name in the user's own channel and, elsewhere,
        // the channel name flagged as a group name; subscriber messages always show the sender's
        // name.
        switch(role) {
            case OWNER:
            case ADMIN:
            if(channel.isMyChannel() != null && channel.isMyChannel()) {
                chatTitleModel.setName(usr.getName());
                chatTitleModel.setGroupName(false);
            } else {
                chatTitleModel.setName(MessageFormat.format("{0}", channel.getName()));
                chatTitleModel.setGroupName(true);
            }
                break;
            case SUBSCRIBER:
            chatTitleModel.setName(usr.getName());
            chatTitleModel.setGroupName(false);
                break;

        }


        // Owners and admins get the same owner icon, while subscribers keep -1.
        int resourceId = -1;
        if(role.equals(Channel.Role.ADMIN)) {
            resourceId = R.drawable.rhm_ic_owner;
        } else if(role.equals(Channel.Role.OWNER)) {
            resourceId = R.drawable.rhm_ic_owner;
        }
        chatTitleModel.setIconId(resourceId);

        return chatTitleModel;
    }

    public static Channel.Role getRole(String bundleExtra)
    {
        Channel.Role role;
        try {
            MessageJsonBundle bundle = ObjectMapperUtils.
                    getInstance().
                    getObjectMapper().
                    readValue(bundleExtra, MessageJsonBundle.class);
            // The role text is uppercased with Locale.ROOT so matching does not depend on the
            // device language; admin becomes ADMIN.
            role = Channel.Role.valueOf(String.valueOf(bundle.getRole()).toUpperCase(Locale.ROOT));
        } catch (Exception ex) {
            // Any failure, whether bad JSON or role text that matches no constant, falls back to
            // SUBSCRIBER, so the caller's switch always gets a value.
            LoggerUtils.getInstance().writeLogError(logger,"Converting Error",ex);
            role = Channel.Role.SUBSCRIBER;
        }

        return role;
    }


}
