/*
 * Handles leave presences. The status "<user marker><localized left phrase><group name>" goes into
 * the model text and the Bundle's "status" and "notifMessage" entries. The member's stored
 * membership row is deleted, and the notification is shown only if a row existed. When the
 * presence names an ownership grantee, an extra group message is inserted with the owner wording
 * if the grantee is the active account, or with the grantee marker plus the general wording
 * otherwise. The presence is then acknowledged to the room JID.
 */
package com.milenex.inphochat.client.handler.presence.group;

import android.os.Bundle;

import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.utils.ContextUtils;

import java.text.MessageFormat;

import org.jivesoftware.smack.packet.Presence;

//In case  a user left the group, we get the corresponding notification in here.
public class PresenceGroupLeaveHandler implements PresenceGroupHandlerInterface {

    //singleton
    private static final PresenceGroupLeaveHandler instance = new PresenceGroupLeaveHandler();


    private PresenceGroupLeaveHandler() {
    }

    public static PresenceGroupLeaveHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        return presence.getType().equals(Presence.Type.leave);
    }

    @Override
    public GroupHandlerModel processGroupPresence(Bundle bundle, String text, GroupHandlerModel groupHandlerModel, Presence presence) {
        // The same string is formatted three times, so changing one copy without the others makes
        // the stored text and the notification differ.
        bundle.putString("status", MessageFormat.format("{0}{1}{2}", text, ContextUtils.getString(R.string.group_left), groupHandlerModel.getGroup().getGroupName()));
        groupHandlerModel.setText(MessageFormat.format("{0}{1}{2}", text, ContextUtils.getString(R.string.group_left), groupHandlerModel.getGroup().getGroupName()));
        bundle.putString("notifMessage", MessageFormat.format("{0}{1}{2}", text, ContextUtils.getString(R.string.group_left), groupHandlerModel.getGroup().getGroupName()));
        groupHandlerModel.setBundle(bundle);
        // getGroupuser is the row the dispatcher looked up for the member; when it is null,
        // nothing is deleted and no notification follows.
        groupHandlerModel.setShowNotification(PresenceGroupHandler.getInstance().deleteGroupUser(groupHandlerModel.getGroupuser()));

        if (presence.getGrantTo() != null) {
            String ownerShipMessage;
            // The grantee is compared with the active account's JID ignoring case, matching the
            // kick handler's comparison.
            if (presence.getGrantTo().equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
                ownerShipMessage = ContextUtils.getString(R.string.group_grant_ownership_owner);
            } else {
                ownerShipMessage = MessageFormat.format("=||{0}||={1}", presence.getGrantTo(), ContextUtils.getString(R.string.group_grant_ownership));
            }
            NewGroupChatManager.getInstance().insertingCustomizedGroupMessage(ownerShipMessage, groupHandlerModel.getGroup(), presence.getGrantTo(), true);
        }
        ChatManager.getInstance().sendACK(presence.getPacketID(), groupHandlerModel.getFrom(), false, null, false);

        return groupHandlerModel;

    }


}
