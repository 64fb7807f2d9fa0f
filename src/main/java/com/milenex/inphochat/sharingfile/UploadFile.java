/*
 * Queues file uploads and hands them to a background upload service through one shared instance.
 * requestToUpload either drops a saved pending upload whose local file has disappeared, or builds
 * an upload task whose packet id joins the active account's JID and a sent-time string. It then
 * adds the task to the file transfer queue, publishes its initial state, and starts UploadService.
 * A chat upload without a saved record gets a new TempUpload saved, so resumeUploadedBroadcast can
 * later queue the saved broadcast upload again.
 */
package com.milenex.inphochat.sharingfile;

import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.TempUploadRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.UploadListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.TempUpload;
import com.milenex.inphochat.sharingfile.contact.FileTransferManager;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;

public class UploadFile {

    public enum Type {
        chat,
        create_group,
        group_profile_changes,
        create_channel,
        change_channel_setting,
        personal_profile_changes,
        UPLOAD_ONLY
    }

    private UploadListener uploadListener;

    private static final Logger logger = LoggerFactory.getLogger(UploadFile.class);
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final UploadFile instance = new UploadFile();

    private UploadFile() {
    }

    public static UploadFile getInstance() {
        return instance;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Restores file and chat types from the enum names saved as strings; valueOf throws if a saved
     * name matches no constant.
     */
    public void resumeUploadedBroadcast() {
        TempUpload tempUpload = TempUploadRepository.getInstance().getTempUploadedBroadcast();
        if (tempUpload != null) {
            requestToUpload(Type.chat, tempUpload, null, tempUpload.getMessage(),
                    FilesUtils.FileType.valueOf(tempUpload.getUploadType()),
                    ChatManager.Type.valueOf(tempUpload.getType()));
        }
    }

    /**
     * Synchronized on the singleton, so two requests cannot interleave id creation, queueing and
     * service start.
     */
    public synchronized void requestToUpload(Type type, TempUpload tempUpload, ImagesModel imagesModel, String caption,
                                             FilesUtils.FileType fileType, ChatManager.Type chatType) {
        // The check applies only when path and id are both non-null. Such a stale record is
        // removed from the queue and the repository instead of being sent.
        if (tempUpload != null && tempUpload.getPath() != null && tempUpload.getTempUploadID() != null &&
                !new File(tempUpload.getPath()).exists()) {
            FileTransferManager.getInstance().removeUploadTask(tempUpload.getTempUploadID());
            TempUploadRepository.getInstance().delete(tempUpload);
        } else {
            Date sentTime = CalendarUtils.getInstance().getSentTime();
            String packedId = CalendarUtils.getInstance().getSentTime(sentTime);
            String id;
            if (type.equals(Type.chat)) {
                if (tempUpload == null) {
                    // For example, a JID of a@host yields an id of a@host, an underscore, then the
                    // sent-time string.
                    id = MessageFormat.format("{0}_{1}",
                            Cache.getActiveAccount().getJid(), packedId);
                    tempUpload = new TempUpload(
                            imagesModel.getFilePath(),
                            XMPPClientConnection.getInstance().getUserIDfromJID(
                                    PreferenceManager.getInstance().getActiveUser()),
                            imagesModel.getJid(), sentTime,
                            imagesModel.getThumbnail(), fileType.toString(), id, imagesModel.isBroadcast(), caption, chatType.toString());
                    TempUploadRepository.getInstance().create(tempUpload);
                } else {
                    // Rebuilds the model from the saved record and reuses its saved id, so the
                    // resumed task keeps its original packet id.
                    imagesModel = new ImagesModel(tempUpload.getPath(), tempUpload.getReceiver(),
                            tempUpload.getTempUploadID(),
                            tempUpload.getThumbnail(), 0,
                            tempUpload.getBroadcast(), 1);
                    id = tempUpload.getTempUploadID();
                }
            } else {
                // Non-chat types pass tempUpload through as given and save no new record.
                id = MessageFormat.format("{0}_{1}",
                        Cache.getActiveAccount().getJid(), packedId);
            }

            // Every queued model is marked with status 1 before the task is built.
            imagesModel.setPacketID(id);
            imagesModel.setStatus(1);

            UploadService.UploadTask task = new UploadService.UploadTask(imagesModel,
                    fileType.toString(), id, sentTime, caption, chatType, tempUpload, type);

            // add upload task to upload queue
            FileTransferManager.getInstance().addUploadTask(task);

            // publish the task to UI
            publishTask(task);

            // start the upload service
            Intent intent = new Intent(ContextUtils.getContext(), UploadService.class);

            // The task is queued before the service starts, so the service can find it when it
            // runs.
            ContextUtils.getContext().startService(intent);
        }
    }

    private void publishTask(UploadService.UploadTask task) {
        try {
            // publishProgress takes arrays, so each value is wrapped in a one-element array.
            String[] packetId = {""};
            int[] progress = {0};
            int[] status = {0};
            String[] sender = {""};
            boolean[] broadcast = {false};
            String[] receiver = {""};

            progress[0] = task.getProgress();
            broadcast[0] = task.getImagesModel().isBroadcast();
            status[0] = task.getImagesModel().getStatus();
            sender[0] = task.getImagesModel().getJid();
            // Sender and receiver both take the model's JID.
            receiver[0] = task.getImagesModel().getJid();

            // Broadcast uploads are keyed by file path instead of packet id.
            if (task.getImagesModel().isBroadcast()) {
                packetId[0] = task.getImagesModel().getFilePath();
            } else {
                packetId[0] = task.getImagesModel().getPacketID();
            }

            UploadService.publishProgress(packetId, progress, status, sender, broadcast, receiver);
        } catch (Exception e) {
            // Failures here are only logged, so queueing and starting the service still go ahead.
            logger.error("Exception ", e);
        }
    }
}
