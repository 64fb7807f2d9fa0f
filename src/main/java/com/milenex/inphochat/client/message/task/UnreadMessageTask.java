/*
 * Reports read status for received messages to the server on a background thread and mirrors the
 * outcome in the temp-unread table. The constructors gather one or more JSONMessages entries. run
 * resolves the current user's ID from the active account's JID. When that ID is known and the list
 * is non-empty, it sends a JSONUnreadMessages payload addressed to that ID through
 * MessageReadManager, provided NetworkManager reports a connection. Success removes all listed IDs
 * from TempUnreadMessageRepository; any failure hands the task to MessageReadManager.schedule and
 * stores the IDs not already in the repository.
 */
package com.milenex.inphochat.client.message.task;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.message.MessageLog;
import com.milenex.inphochat.client.message.MessageReadManager;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.TempUnreadMessageRepository;
import com.milenex.inphochat.http.BaseServerResponse;
import com.milenex.inphochat.json.model.JSONMessages;
import com.milenex.inphochat.json.model.JSONUnreadMessages;
import com.milenex.inphochat.modeldata.TempUnreadMessages;
import com.milenex.inphochat.utils.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class UnreadMessageTask extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(UnreadMessageTask.class);
    private final List<JSONMessages> unreads = new ArrayList<JSONMessages>();

    public UnreadMessageTask(JSONMessages readMessages) {
        unreads.add(readMessages);
    }

    public UnreadMessageTask(List<JSONMessages> readMessages) {
        unreads.addAll(readMessages);
    }

    @Override
    public void run() {
        String from = getFrom();
        // A null user ID skips the send entirely, so in that case nothing is scheduled or stored
        // either.
        if (from != null && unreads != null && !unreads.isEmpty()) {
            JSONUnreadMessages unreadMessages = new JSONUnreadMessages();
            unreadMessages.setRecipient(from);
            unreadMessages.setReadMessages(unreads);


            try {
                if (NetworkManager.getInstance().isConnectingToInternet()) {
                    BaseServerResponse response = MessageReadManager.getInstance().send(unreadMessages);
                    // Only a non-null response carrying an error counts as failure; a null
                    // response is taken as success and the stored IDs are removed.
                    if (response != null && response.isError()) {
                        throw new InphoChatException("Error updating read status");
                    }
                    removeFromDatabase(unreads);
                    return;
                }

                throw new Exception("No Internet Connection");
            } catch (Exception e) {
                logger.error("Exception in sending read status", e);
                // The same task instance goes to schedule, and then its IDs are persisted.
                MessageReadManager.getInstance().schedule(this);
                addToDataBase(unreads);

            }

        }
    }

    /**
     * Concatenates the string IDs of every entry, skipping null entries and null or empty ID
     * lists. Null or empty input yields null, which removeFromDatabase treats as nothing to
     * delete.
     */
    private List<String> getPacketIDs(List<JSONMessages> unreadMessages) {
        if (unreadMessages == null || unreadMessages.isEmpty()) {
            return null;
        }

        List<String> packetIDs = new ArrayList<String>();

        for (JSONMessages unread : unreadMessages) {
            if (unread != null && unread.getIds() != null && !unread.getIds().isEmpty()) {
                packetIDs.addAll(unread.getIds());
            }
        }
        return packetIDs;
    }

    private void removeFromDatabase(List<JSONMessages> unreadMessages) {
        List<String> packetIDs = getPacketIDs(unreadMessages);
        if (packetIDs != null && !packetIDs.isEmpty()) {
            MessageLog.log(logger, "Remove unread messages from database : " + packetIDs.size());
            TempUnreadMessageRepository.getInstance().deleteUnhandledMessages(packetIDs);
        }
    }

    /**
     * Creates a TempUnreadMessages row, carrying the entry's sender, only for each ID the
     * repository does not return yet. Example: an entry from x with IDs [p, q], where p is already
     * stored, adds one row for q.
     */
    private void addToDataBase(List<JSONMessages> unreadMessages) {

        List<TempUnreadMessages> list = null;

        for (JSONMessages unread : unreadMessages) {
            if (unread != null && unread.getIds() != null && !unread.getIds().isEmpty()) {
                for (String packetID : unread.getIds()) {
                    TempUnreadMessages unreadMessage = TempUnreadMessageRepository.getInstance().getUnhandledMessages(packetID);
                    if (unreadMessage == null) {
                        unreadMessage = new TempUnreadMessages();
                        unreadMessage.setUnreadID(0);
                        unreadMessage.setUnreadPacketID(packetID);
                        unreadMessage.setUnreadFrom(unread.getFrom());
                        if (list == null) {
                            list = new ArrayList<TempUnreadMessages>();
                        }
                        list.add(unreadMessage);
                    }
                }
            }
        }

        if (list != null && !list.isEmpty()) {
            MessageLog.log(logger, "Add unread messages to database : " + list.size());
            TempUnreadMessageRepository.getInstance().updateUnreadMessages(list, DatabaseHelper.DDLType.INSERT_UPDATE);
        }
    }

    /**
     * Converts the active account's JID to a user ID through XMPPClientConnection and returns null
     * when the account has no JID, which stops run from sending.
     */
    private String getFrom() {
        String myJID = Cache.getActiveAccount().getJid();
        return myJID == null ? null : XMPPClientConnection.getInstance().getUserIDfromJID(myJID);
    }
}
