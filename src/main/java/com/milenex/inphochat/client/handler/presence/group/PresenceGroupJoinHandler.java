/*
 * Handles join presences by appending the localized join phrase and the literal "this group" to
 * the user marker. The result is stored as the model text and under the Bundle's "status" and
 * "notifMessage" entries. A membership row is inserted when none exists, which alone enables the
 * notification, and the presence is then acknowledged.
 */
package com.milenex.inphochat.client.handler.presence.group;

import android.os.Bundle;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.utils.ContextUtils;

import java.text.MessageFormat;

import org.jivesoftware.smack.packet.Presence;

public class PresenceGroupJoinHandler implements PresenceGroupHandlerInterface {

    //singleton
    private static final PresenceGroupJoinHandler instance = new PresenceGroupJoinHandler();


    private PresenceGroupJoinHandler() {
    }

    public static PresenceGroupJoinHandler getInstance() {
        return instance;
    }


    @Override
    public boolean isMatch(Presence presence) {
        return presence.getType().equals(Presence.Type.join);
    }

    @Override
    public GroupHandlerModel processGroupPresence(Bundle bundle, String text, GroupHandlerModel groupHandlerModel, Presence presence) {


        String status = MessageFormat.format("{0}{1}{2}", text, ContextUtils.getString(R.string.group_join_1), "this group");
        groupHandlerModel.setText(status);
        bundle.putString("status", status);
        bundle.putString("notifMessage", status);
        groupHandlerModel.setBundle(bundle);
        groupHandlerModel.setShowNotification(PresenceGroupHandler.getInstance().createGroupUser(groupHandlerModel));

        // The acknowledgement goes to the room JID the dispatcher put in the model, and is sent
        // whether or not a row was inserted.
        ChatManager.getInstance().sendACK(presence.getPacketID(), groupHandlerModel.getFrom(), false, null, false);

        return groupHandlerModel;
    }


}
