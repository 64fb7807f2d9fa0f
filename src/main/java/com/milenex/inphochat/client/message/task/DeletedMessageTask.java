/*
 * Sends a batch of message-deletion notices to the server on a background thread and keeps the
 * local temp-deleted table in step with the outcome. The constructors collect one or more
 * JSONMessagesDelete groups into one list. run wraps that list in a JSONDeletedMessages payload
 * and sends it through MessageDeletedManager, but only when NetworkManager reports a connection.
 * On success the packet IDs of every group are removed from TempDeletedMessageRepository. On any
 * failure, including no connection or an error response, the task goes to
 * MessageDeletedManager.schedule and its packet IDs not yet stored are written to the repository,
 * where RetrieveDeletedMessageTask reads them back.
 */
package com.milenex.inphochat.client.message.task;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.client.message.MessageDeletedManager;
import com.milenex.inphochat.client.message.MessageLog;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.TempDeletedMessageRepository;
import com.milenex.inphochat.http.BaseServerResponse;
import com.milenex.inphochat.json.model.JSONDeletedMessages;
import com.milenex.inphochat.json.model.JSONMessagePacketID;
import com.milenex.inphochat.json.model.JSONMessagesDelete;
import com.milenex.inphochat.modeldata.TempDeletedMessages;
import com.milenex.inphochat.utils.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class DeletedMessageTask extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(DeletedMessageTask.class);
    /**
     * Filled only by the constructors and read by run; after a failure this same list goes along
     * with the task instance passed to schedule.
     */
    private final List<JSONMessagesDelete> deleted = new ArrayList<JSONMessagesDelete>();

    public DeletedMessageTask(JSONMessagesDelete deletedMessages) {
        deleted.add(deletedMessages);
    }

    public DeletedMessageTask(List<JSONMessagesDelete> deletedMessages) {
        deleted.addAll(deletedMessages);
    }

    @Override
    public void run() {
        if (deleted != null && !deleted.isEmpty()) {
            JSONDeletedMessages deletedMessages = new JSONDeletedMessages();
            deletedMessages.setDeletedMessages(deleted);


            try {
                // Without a connection control falls through to the exception below, so being
                // offline and a server failure share one path into the catch block.
                if (NetworkManager.getInstance().isConnectingToInternet()) {
                    BaseServerResponse response = MessageDeletedManager.getInstance().send(deletedMessages);
                    // Only a non-null response carrying an error counts as failure; a null
                    // response is treated as success and the stored rows are removed.
                    if (response != null && response.isError()) {
                        throw new InphoChatException("Error updating delete status");
                    }
                    removeFromDatabase(deleted);
                    return;
                }

                throw new Exception("No Internet Connection");
            } catch (Exception e) {
                logger.error("Exception in sending delete status", e);
                // The same task instance, still holding the same groups, is passed to schedule,
                // and the groups are then persisted by addToDataBase.
                MessageDeletedManager.getInstance().schedule(this);
                addToDataBase(deleted);

            }

        }
    }

    /**
     * Flattens the packet IDs of every group into one list, skipping null groups and groups whose
     * ID list is null or empty. It returns null rather than an empty list when the input is null
     * or empty. Example: groups with IDs [a, b] and [c] give [a, b, c].
     */
    private List<String> getPacketIDs(List<JSONMessagesDelete> deletedMessages) {
        if (deletedMessages == null || deletedMessages.isEmpty()) {
            return null;
        }

        List<String> packetIDs = new ArrayList<String>();

        for (JSONMessagesDelete deleted : deletedMessages) {
            if (deleted != null && deleted.getMessageIDs() != null && !deleted.getMessageIDs().isEmpty()) {
                for (JSONMessagePacketID packetID : deleted.getMessageIDs()) {
                    packetIDs.add(packetID.getId());
                }
            }
        }
        return packetIDs;
    }

    private void removeFromDatabase(List<JSONMessagesDelete> deletedMessages) {
        List<String> packetIDs = getPacketIDs(deletedMessages);
        if (packetIDs != null && !packetIDs.isEmpty()) {
            MessageLog.log(logger, "Remove deleted messages from database : " + packetIDs.size());
            TempDeletedMessageRepository.getInstance().deleteDeletedMessages(packetIDs);
        }
    }

    /**
     * Builds a TempDeletedMessages row only for each packet ID the repository does not already
     * hold, copying the ID, its type and the group's sender. The list is created lazily, so when
     * every ID is already stored nothing is written. Example: IDs [a, b] with a already stored
     * insert just b.
     */
    private void addToDataBase(List<JSONMessagesDelete> deletedMessages) {

        List<TempDeletedMessages> list = null;

        for (JSONMessagesDelete deleted : deletedMessages) {
            if (deleted != null && deleted.getMessageIDs() != null && !deleted.getMessageIDs().isEmpty()) {
                for (JSONMessagePacketID packetID : deleted.getMessageIDs()) {
                    TempDeletedMessages deletedMessage = TempDeletedMessageRepository.getInstance().getDeletedMessages(packetID.getId());
                    if (deletedMessage == null) {
                        deletedMessage = new TempDeletedMessages();
                        deletedMessage.setDeleteID(0);
                        deletedMessage.setDeletedPacketID(packetID.getId());
                        deletedMessage.setType(packetID.getType());
                        deletedMessage.setDeletedFrom(deleted.getFrom());
                        if (list == null) {
                            list = new ArrayList<TempDeletedMessages>();
                        }
                        list.add(deletedMessage);
                    }
                }
            }
        }

        if (list != null && !list.isEmpty()) {
            MessageLog.log(logger, "Add deleted messages to database : " + list.size());
            TempDeletedMessageRepository.getInstance().updateDeletedMessages(list, DatabaseHelper.DDLType.INSERT_UPDATE);
        }
    }

}
