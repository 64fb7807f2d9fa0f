/*
 * Handles kick presences in two ways, chosen by comparing the kicked JID with the active account's
 * JID, ignoring case. If the account itself was kicked, the group, all its membership rows and its
 * messages are deleted locally and the model is flagged as kicked. The dispatcher then publishes a
 * kick notice instead of storing a message. Otherwise, for a known kicked user, this handler
 * builds a status line and deletes that user's membership row, showing a notification only if a
 * row existed. In both cases the presence is acknowledged.
 */
package com.milenex.inphochat.client.handler.presence.group;

import android.os.Bundle;

import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.ContextUtils;

import java.text.MessageFormat;

import org.jivesoftware.smack.packet.Presence;

public class PresenceGroupKickHandler implements PresenceGroupHandlerInterface{

    //singleton
    private static final PresenceGroupKickHandler instance = new PresenceGroupKickHandler();



    private PresenceGroupKickHandler() {
    }

    public static PresenceGroupKickHandler getInstance() {
        return instance;
    }
    @Override
    public boolean isMatch(Presence presence) {
        return presence.getType().equals(Presence.Type.kick);
    }

    @Override
    public GroupHandlerModel processGroupPresence(Bundle bundle, String text, GroupHandlerModel groupHandlerModel, Presence presence) {


        if (Cache.getActiveAccount().getJid().equalsIgnoreCase(presence.getKicked())) {
            //The active account was kicked: remove the group locally

            GroupRepository.getInstance().delete(groupHandlerModel.getGroup());
            GroupUserRepository.getInstance().deleteGroupUserByGroupID(groupHandlerModel.getGroup().getGroupID());
            MessageRepository.getInstance().deleteMessageAfterGroupKick(groupHandlerModel.getGroup().getGroupID());
            groupHandlerModel.setKicked(true);

        } else {

            User user = UserRepository.getInstance().getUserByJID(presence.getKicked());

            // A kicked JID with no stored user leaves the model as the dispatcher built it, so
            // showNotification stays false and nothing is shown.
            if (user != null) {

                // Both JIDs are wrapped in "=||...||=" markers; the first is the presence's member
                // user, and the second is the kicked JID.
                String message = MessageFormat.format("=||{0}||={1}=||{2}||={3}", groupHandlerModel.getUser().getUserJID(), ContextUtils.getString(R.string.group_kick_part1),
                        presence.getKicked(), ContextUtils.getString(R.string.group_kick_part2));

                bundle.putString("status", message);
                GroupUser groupUser = GroupUserRepository.getInstance().getGroupUser(user.getUserID(), groupHandlerModel.getGroup().getGroupID());
                groupHandlerModel.setShowNotification(PresenceGroupHandler.getInstance().deleteGroupUser(groupUser));
                bundle.putString("notifMessage", message);
                groupHandlerModel.setBundle(bundle);
                groupHandlerModel.setText(message);
            }
        }

        ChatManager.getInstance().sendACK(presence.getPacketID(), groupHandlerModel.getFrom(), false, null, false);


        return groupHandlerModel;
    }
}
