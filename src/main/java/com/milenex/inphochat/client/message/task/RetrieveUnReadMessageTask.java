package com.milenex.inphochat.client.message.task;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.message.MessageLog;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.TempUnreadMessageRepository;
import com.milenex.inphochat.json.model.JSONMessages;
import com.milenex.inphochat.modeldata.TempUnreadMessages;
import com.milenex.inphochat.utils.BackgroundUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reloads stored unread packet IDs, groups them by sender, and hands all groups to one
 * UnreadMessageTask.
 */
public class RetrieveUnReadMessageTask extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(RetrieveUnReadMessageTask.class);

    /**
     * Requires every stored row and its sender to be non-null. The order is case-sensitive, while
     * the grouping below ignores case.
     */
    private Comparator<TempUnreadMessages> fromComparator = new Comparator<TempUnreadMessages>() {
        @Override
        public int compare(TempUnreadMessages lhs, TempUnreadMessages rhs) {
            return lhs.getUnreadFrom().compareTo(rhs.getUnreadFrom());
        }
    };

    @Override
    public void run() {
        List<TempUnreadMessages> unreadMessages = TempUnreadMessageRepository.getInstance().getAll();
        if (unreadMessages != null && !unreadMessages.isEmpty()) {
            MessageLog.log(logger, "Retrieve Unread Messages From Database with size : " + unreadMessages.size());
            // Sorting makes rows of one sender adjacent, which the change-of-sender grouping below
            // depends on. For example, a1, b2, a3 becomes a:[1,3] and b:[2].
            Collections.sort(unreadMessages, fromComparator);
            List<JSONMessages> unreads = new ArrayList<JSONMessages>();
            String currentFrom = null;
            List<String> packetIDs = new ArrayList<String>();

            String admin = ContextUtils.getString(R.string.admin_jid);
            String adminJID = XMPPClientConnection.getInstance().getJIDofUserID(admin);
            for (TempUnreadMessages unread : unreadMessages) {
                // Rows with a missing sender are skipped.
                if (unread != null && !StringHelper.isNull(unread.getUnreadFrom())) {
                    if (currentFrom != null && !currentFrom.equalsIgnoreCase(unread.getUnreadFrom())) {
                        unreads.add(createUnreadGroup(currentFrom, adminJID, packetIDs));
                        // A new list is needed because the closed group still references the
                        // previous one.
                        packetIDs = new ArrayList<String>();
                    }
                    packetIDs.add(unread.getUnreadPacketID());
                    currentFrom = unread.getUnreadFrom();
                }
            }
            // Flushes the last group. If no row was usable, an empty task is started, and it does
            // nothing.
            if (currentFrom != null) {
                unreads.add(createUnreadGroup(currentFrom, adminJID, packetIDs));
            }

            UnreadMessageTask unread = new UnreadMessageTask(unreads);
            BackgroundUtils.getInstance().execute(unread);

        }

    }

    /**
     * The sender comparison ignores case.
     */
    private JSONMessages createUnreadGroup(String from, String adminJID, List<String> packetIDs) {
        JSONMessages temp = new JSONMessages();
        // Messages from the admin account are reported against the default domain
        if (from != null && from.equalsIgnoreCase(adminJID)) {
            from = Config.DEFAULT_DOMAIN;
        }
        temp.setFrom(from);
        temp.setIds(packetIDs);
        return temp;
    }
}
