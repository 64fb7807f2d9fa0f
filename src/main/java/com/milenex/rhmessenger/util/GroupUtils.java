/*
 * Deletes a group conversation and its local data, either from a group JID or from a loaded Group.
 * The order is: member rows, the group's messages, failed pending uploads addressed to the group's
 * JID, and finally the group record. Any exception inside either method is rethrown as
 * InphoChatException with a fixed message and no cause attached.
 */
package com.milenex.rhmessenger.util;

import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.TempUploadRepository;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.TempUpload;

import java.util.List;

public class GroupUtils {

    /**
     * An unknown JID returns without error, whereas passing a null Group to the overload below
     * throws.
     */
    public static void deleteGroupThread(String groupJID) throws InphoChatException {
        try {

            Group gr = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
            if (gr != null) {
                deleteGroupThread(gr);
            }
        } catch (Exception e) {
            throw new InphoChatException("Exception in deleting group thread");
        }
    }

    public static void deleteGroupThread(Group gr) throws InphoChatException {
        try {
            // This "No Group Found" exception is caught by the catch below and reaches the caller
            // with the generic message instead.
            if (gr == null) {
                throw new InphoChatException("No Group Found");
            }

            // Each step is a separate repository call. If one throws, the deletions before it stay
            // done, and the group row is removed only after all the others succeed.
            GroupUserRepository.getInstance().deleteGroupUserByGroupID(gr.getGroupID());

            MessageRepository.getInstance().deleteMessageAfterGroupKick(gr.getGroupID());
            List<TempUpload> listUpload = TempUploadRepository.getInstance().getUploadFailedbyreceiver(
                    gr.getGroupJID(), true);

            TempUploadRepository.getInstance().updateTempUploadList(listUpload, DatabaseHelper.DDLType.DELETE);
            GroupRepository.getInstance().delete(gr);


        } catch (Exception e) {
            throw new InphoChatException("Exception in deleting group thread");
        }
    }
}
