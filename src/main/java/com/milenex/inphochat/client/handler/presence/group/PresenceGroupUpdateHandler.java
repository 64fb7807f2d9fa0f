/*
 * Applies group detail changes carried in the group chat extension. It reloads the stored group by
 * JID, replaces the name only when one is present, and always replaces the thumbnail and URL. It
 * then deletes cached images for the previous URL, saves the group and publishes the updated
 * details. It never shows a notification, so the dispatcher stores no message, and it always
 * acknowledges.
 */
package com.milenex.inphochat.client.handler.presence.group;

import android.os.Bundle;

import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.utils.ImageDirectoryUtils;

import org.jivesoftware.smack.packet.GroupChatExtension;
import org.jivesoftware.smack.packet.Presence;

public class PresenceGroupUpdateHandler implements PresenceGroupHandlerInterface {
    //singleton
    private static final PresenceGroupUpdateHandler instance = new PresenceGroupUpdateHandler();


    private PresenceGroupUpdateHandler() {
    }

    public static PresenceGroupUpdateHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        return presence.getExtension("group", "http://rhmessenger.com/protocol/chat") != null;
    }

    @Override
    public GroupHandlerModel processGroupPresence(Bundle bundle, String text, GroupHandlerModel groupHandlerModel, Presence presence) {
        GroupChatExtension groupChatExtension = (GroupChatExtension) presence.getExtension("group", "http://rhmessenger.com/protocol/chat");
        // Edits a fresh copy from the repository rather than the model's instance; if no group is
        // stored, only the Bundle, the flag and the acknowledgement are applied.
        Group group = GroupRepository.getInstance().getGroupByGroupJID(groupHandlerModel.getGroup().getGroupJID());

        if (group != null) {
            // The name is replaced only when the extension carries one. Thumbnail and URL are always
            // overwritten with the extension's values.
            if (groupChatExtension.getGroupName() != null) {
                group.setGroupName(groupChatExtension.getGroupName());
            }
            group.setThumbnailImage(groupChatExtension.getThumbnail());
            // lastURL must be read before setUrl overwrites it, because the cache cleanup is given
            // the old URL.
            String lastURL = group.getUrl();
            group.setUrl(groupChatExtension.getUrl());
            ImageDirectoryUtils.deleteImageGroupCache(group, lastURL);
            GroupRepository.getInstance().update(group);
            NewGroupChatManager.getInstance().publishUpdatedFromServerGroupDetails(groupHandlerModel.getGroup().getGroupJID(), false);
        }
        groupHandlerModel.setBundle(bundle);
        groupHandlerModel.setShowNotification(false);

        ChatManager.getInstance().sendACK(presence.getPacketID(), groupHandlerModel.getFrom(), false, null, false);


        return groupHandlerModel;
    }
}
