/*
 * Rebuilds pending deletion notices from the temp-deleted table and sends them again through a new
 * DeletedMessageTask run by BackgroundUtils. run loads every stored row, sorts the rows by sender
 * and walks them in order, closing a JSONMessagesDelete group each time the sender changes. Each
 * run of adjacent rows whose senders match case-insensitively therefore becomes one group.
 * createDeleteGroup swaps the admin account's JID, resolved from a string resource, for
 * Config.DEFAULT_DOMAIN before setting the sender.
 */
package com.milenex.inphochat.client.message.task;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.message.MessageLog;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.TempDeletedMessageRepository;
import com.milenex.inphochat.json.model.JSONMessagePacketID;
import com.milenex.inphochat.json.model.JSONMessagesDelete;
import com.milenex.inphochat.modeldata.TempDeletedMessages;
import com.milenex.inphochat.utils.BackgroundUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RetrieveDeletedMessageTask extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(RetrieveDeletedMessageTask.class);

    /**
     * Orders rows by sender using case-sensitive String.compareTo, so rows from one sender sit
     * next to each other; the grouping loop in run depends on that adjacency.
     */
    private Comparator<TempDeletedMessages> fromComparator = new Comparator<TempDeletedMessages>() {
        @Override
        public int compare(TempDeletedMessages lhs, TempDeletedMessages rhs) {
            return lhs.getDeletedFrom().compareTo(rhs.getDeletedFrom());
        }
    };

    @Override
    public void run() {
        List<TempDeletedMessages> deletedMessages = TempDeletedMessageRepository.getInstance().getAll();
        if (deletedMessages != null && !deletedMessages.isEmpty()) {
            MessageLog.log(logger, "Retrieve Unread Messages From Database with size : " + deletedMessages.size());
            Collections.sort(deletedMessages, fromComparator);
            List<JSONMessagesDelete> deleted = new ArrayList<JSONMessagesDelete>();
            // currentFrom stays null until the first row with a sender is seen, and packetIDs
            // collects the IDs for the group currently being built.
            String currentFrom = null;
            List<JSONMessagePacketID> packetIDs = new ArrayList<JSONMessagePacketID>();

            String admin = ContextUtils.getString(R.string.admin_jid);
            String adminJID = XMPPClientConnection.getInstance().getJIDofUserID(admin);
            JSONMessagePacketID packetID;
            for (TempDeletedMessages deletedMessage : deletedMessages) {
                // Null rows and rows without a sender are skipped and do not close the current
                // group.
                if (deletedMessage != null && !StringHelper.isNull(deletedMessage.getDeletedFrom())) {
                    // Example: sorted senders a, a, b close group a with two IDs when b is
                    // reached, and group b with one ID is added after the loop.
                    if (currentFrom != null && !currentFrom.equalsIgnoreCase(deletedMessage.getDeletedFrom())) {
                        deleted.add(createDeleteGroup(currentFrom, adminJID, packetIDs));
                        packetIDs = new ArrayList<JSONMessagePacketID>();
                    }
                    packetID = new JSONMessagePacketID();
                    packetID.setId(deletedMessage.getDeletedPacketID());
                    packetID.setType(deletedMessage.getType());
                    packetIDs.add(packetID);
                    currentFrom = deletedMessage.getDeletedFrom();
                }
            }
            // Adds the last group, which the loop never closes; if no row had a sender,
            // currentFrom is still null and deleted stays empty.
            if (currentFrom != null) {
                deleted.add(createDeleteGroup(currentFrom, adminJID, packetIDs));
            }

            // DeletedMessageTask removes these rows on success and on failure stores only IDs
            // missing from the table, so resending rows that are already stored does not duplicate
            // them.
            DeletedMessageTask deletedTask = new DeletedMessageTask(deleted);
            BackgroundUtils.getInstance().execute(deletedTask);

        }

    }

    private JSONMessagesDelete createDeleteGroup(String from, String adminJID, List<JSONMessagePacketID> packetIDs) {
        JSONMessagesDelete temp = new JSONMessagesDelete();
        // Messages from the admin account are reported against the default domain
        if (from != null && from.equalsIgnoreCase(adminJID)) {
            from = Config.DEFAULT_DOMAIN;
        }
        temp.setFrom(from);
        temp.setMessageIDs(packetIDs);
        return temp;
    }
}
