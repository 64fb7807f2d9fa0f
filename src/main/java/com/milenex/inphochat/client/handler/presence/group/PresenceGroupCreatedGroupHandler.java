/*
 * Handles group-creation presences by building the status "<user marker><localized phrase>\"<group
 * name>\"" into the model text and the Bundle's "status" entry. It then inserts a membership row
 * if none exists, and only that insertion turns the notification on. Unlike the join, leave, kick
 * and update handlers, it sends no acknowledgement.
 */
package com.milenex.inphochat.client.handler.presence.group;

import android.os.Bundle;

import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.ContextUtils;

import java.text.MessageFormat;

import org.jivesoftware.smack.packet.Presence;

public class PresenceGroupCreatedGroupHandler implements PresenceGroupHandlerInterface {

    //singleton
    private static final PresenceGroupCreatedGroupHandler instance = new PresenceGroupCreatedGroupHandler();


    private PresenceGroupCreatedGroupHandler() {
    }

    public static PresenceGroupCreatedGroupHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        return presence.getType().equals(Presence.Type.create_group);
    }

    @Override
    public GroupHandlerModel processGroupPresence(Bundle bundle, String text, GroupHandlerModel groupHandlerModel, Presence presence) {
        // text is the dispatcher's "=||user||=" marker, so the quoted group name follows the
        // localized phrase after it.
        String status = MessageFormat.format("{0}{1}\"{2}\"", text, ContextUtils.getString(R.string.group_created_participant), groupHandlerModel.getGroup().getGroupName());
        groupHandlerModel.setText(status);
        bundle.putString("status", status);
        groupHandlerModel.setBundle(bundle);
        groupHandlerModel.setShowNotification(PresenceGroupHandler.getInstance().createGroupUser(groupHandlerModel));
        return groupHandlerModel;
    }


}
