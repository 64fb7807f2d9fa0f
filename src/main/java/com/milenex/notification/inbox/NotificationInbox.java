package com.milenex.notification.inbox;

import java.util.ArrayList;
import java.util.List;

/**
 * The unread messages of one chat as notification text: the chat's name, the newest message and
 * up to NotificationMessageRetrieval.MAX_LINES lines, newest first, with the unread total.
 */
public class NotificationInbox {
    private final String senderGroupName;
    private final String lastMessageFromInbox;
    private final List<String> lines = new ArrayList<>();
    private final long unreadCount;

    public NotificationInbox(String senderGroupName, String lastMessageFromInbox, List<String> lines, long unreadCount) {
        this.senderGroupName = senderGroupName;
        this.lastMessageFromInbox = lastMessageFromInbox;
        this.lines.addAll(lines);
        this.unreadCount = unreadCount;
    }

    public String getSenderGroupName() {
        return senderGroupName;
    }

    public String getLastMessageFromInbox() {
        return lastMessageFromInbox;
    }

    public List<String> getLines() {
        return lines;
    }

    public long getUnreadCount() {
        return unreadCount;
    }
}
