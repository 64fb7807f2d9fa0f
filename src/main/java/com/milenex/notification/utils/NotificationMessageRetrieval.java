package com.milenex.notification.utils;

import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.notification.inbox.NotificationInbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the newest unread messages of a chat into a NotificationInbox. Group and channel lines
 * start with the sender's name. Returns null when the chat has no unread message, so the builder
 * falls back to the message that triggered the notification.
 */
public class NotificationMessageRetrieval {
    public static final int MAX_LINES = 5;

    public static NotificationInbox retrieveUnreadUser(User user) {
        List<Message> messages = MessageRepository.getInstance().getUnreadMessageByUserLimit(user, MAX_LINES);
        long count = MessageRepository.getInstance().getAllNotReadMessageUserIDSize(user.getUserID());
        return toInbox(user.getName() != null ? user.getName() : user.getUserJID(), messages, false, count);
    }

    public static NotificationInbox retrieveUnreadGroup(Group group) {
        List<Message> messages = MessageRepository.getInstance().getUnreadMessageByGroupLimit(group, MAX_LINES);
        long count = MessageRepository.getInstance().getAllNotReadMessageGroupIDSize(group.getGroupID());
        return toInbox(group.getGroupName() != null ? group.getGroupName() : group.getGroupJID(), messages, true, count);
    }

    public static NotificationInbox retrieveUnreadChannel(Channel channel) {
        List<Message> messages = MessageRepository.getInstance().getUnreadMessageByChannelLimit(channel, MAX_LINES);
        long count = MessageRepository.getInstance().getAllNotReadMessageChannelIDSize(channel.getChannelId());
        return toInbox(channel.getName(), messages, true, count);
    }

    /**
     * messages come newest first, as the repository orders them.
     */
    private static NotificationInbox toInbox(String name, List<Message> messages, boolean withSender, long count) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        for (Message message : messages) {
            String line = NotificationMessageParser.parse(message.getText(), message.getBroadcast(), message.getBundleExtra());
            if (withSender && message.getUser() != null) {
                User sender = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID());
                if (sender != null && sender.getName() != null) {
                    line = sender.getName() + ": " + line;
                }
            }
            lines.add(line);
        }
        return new NotificationInbox(name, lines.get(0), lines, Math.max(count, lines.size()));
    }
}
