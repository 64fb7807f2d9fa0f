/*
 * A process-wide singleton that stages attachment download records and writes them to the
 * temp-download table. It then rebuilds the local file path each record should have. Callers add
 * records, call process() to save them in one batch, and later look up a token's downloads to list
 * the files that are still missing on disk. The path is chosen from the file type, whether the
 * active account sent the message, and a default extension when the stored name has none.
 */
package com.milenex.inphochat.recovery;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.TempDownloadRepository;
import com.milenex.inphochat.modeldata.TempDownload;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageAttachment {
    /**
     * Created eagerly in the static block, so every caller shares the same staged set and flag.
     */
    private static final MessageAttachment instance;
    /**
     * Whether two records count as duplicates depends on TempDownload's equals and hashCode.
     */
    private Set<TempDownload> tempDownloads;
    /**
     * Starts false and becomes true only after process() has written a non-empty set.
     */
    private boolean isExist;

    static {
        instance = new MessageAttachment();
    }

    private MessageAttachment() {
        // Init
        tempDownloads = new HashSet<TempDownload>();
        isExist = false;
    }

    public static MessageAttachment getInstance() {
        return instance;
    }

    public void add(TempDownload tempDownload){
        tempDownloads.add(tempDownload);
    }

    /**
     * It writes the whole staged set with insert-or-update, so entries already saved are updated
     * rather than duplicated. The set is not cleared afterwards, so a later call writes the same
     * entries again. An empty set writes nothing and leaves the flag unchanged.
     */
    public synchronized void process(){
        if (tempDownloads != null && !tempDownloads.isEmpty()){
            TempDownloadRepository.getInstance().updateTempDownload(tempDownloads, DatabaseHelper.DDLType.INSERT_UPDATE);
            setExist(true);
        }
    }

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean isExist) {
        this.isExist = isExist;
    }

    public List<TempDownload> getTokenDownload(String token){
        return TempDownloadRepository.getInstance().getAllDownloadFromToken(token);
    }

    public void deleteDownloadFromToken(String token){
        TempDownloadRepository.getInstance().deleteAllDownloadFromToken(token);
    }

    /***
     * Collects the local file paths of the token's downloads whose files do not exist yet.
     * @return The missing file paths, or null if the token has no downloads.
     */
    public List<String> getImageFilePaths(String token){
        // It stays null when the token has no downloads, so callers can tell "no downloads" (null)
        // apart from "all files present" (empty list).
        List<String> arrays = null;
        List<TempDownload> downloads = getTokenDownload(token);

        if (downloads != null && !downloads.isEmpty()){
            System.out.println( "[Attachment] =========================================");
            System.out.println( "[Attachment] Token : " + token);
            arrays = new ArrayList<String>();

            for (TempDownload item : downloads){
                // A null path means the record's type is missing or unknown, so that record is
                // skipped.
                String imageFilePath = getImageFilePath(item);
                if (imageFilePath != null){
                    System.out.println( "[Attachment] Path : " + imageFilePath);
                    File imageFile = new File(imageFilePath);
                    // Only files not yet on disk are returned, so downloads that already finished
                    // drop out of the list.
                    if(!imageFile.exists()) {
                        arrays.add(imageFilePath);
                    }
                }
            }

            System.out.println( "[Attachment] =========================================");
        }

        return arrays;
    }

    /**
     * Builds the target path from the stored download type, the local filename and the sender. It
     * returns null when the record or its type is null, or when the type string does not map to a
     * known FileType.
     */
    public String getImageFilePath(TempDownload dbDownload){
        String imageFilePath = null;
        if (dbDownload != null && dbDownload.getDownloadType() != null){
            FilesUtils.FileType enumType = FilesUtils.FileType.getEnum(dbDownload.getDownloadType());
            if (enumType != null){
                boolean isSentMessage = false;
                if (dbDownload.getSenderJID() != null) {
                    // A message counts as sent when its sender JID matches the active account's
                    // JID, ignoring case; a null sender counts as received.
                    if (dbDownload.getSenderJID().equalsIgnoreCase(Cache.getActiveAccount().getJid())){
                        isSentMessage = true;
                    }
                }

                // Create New File
                String recoveryFilename = dbDownload.getLocalFilename();
                // The extension is read from the stored name, so a default is added only when the
                // name has none.
                String recoveryExtension = FilesUtils.getFileExtension(recoveryFilename);
                switch (enumType){
                    case image:{
                        // For example, a received image stored as "abc" becomes "abc.jpg" under
                        // the received-image folder, while "abc.png" keeps its name.
                        if (StringHelper.isNull(recoveryExtension)){
                            recoveryFilename += ".jpg";
                        }

                        if (isSentMessage){
                            imageFilePath = FilesUtils.getPathSentImage() + recoveryFilename;
                        }else{
                            imageFilePath = FilesUtils.getPathReceivedImage() + recoveryFilename;
                        }
                    } break;
                    case audio:{
                        if (StringHelper.isNull(recoveryExtension)){
                            recoveryFilename += ".wav";
                        }

                        if (isSentMessage){
                            imageFilePath = FilesUtils.getPathSentAudio() + recoveryFilename;
                        }else{
                            imageFilePath = FilesUtils.getPathReceivedAudio() + recoveryFilename;
                        }
                    } break;
                    // Documents get no default extension. A sent document uses the record's
                    // filename instead of the local filename, while a received one keeps the local
                    // filename.
                    case document:{
                        if (isSentMessage){
                            recoveryFilename = dbDownload.getFilename();
                            imageFilePath = FilesUtils.getPathSentDocument() + recoveryFilename;
                        }else{
                            imageFilePath = FilesUtils.getPathReceivedDocument() + recoveryFilename;
                        }
                    } break;
                    case video:{
                        if (StringHelper.isNull(recoveryExtension)){
                            recoveryFilename += ".mp4";
                        }

                        if (isSentMessage){
                            imageFilePath = FilesUtils.getPathSentVideo() + recoveryFilename;
                        }else{
                            imageFilePath = FilesUtils.getPathReceivedVideo() + recoveryFilename;
                        }
                    } break;
                }
            }
        }

        // Any FileType not handled in the switch also leaves this null.
        return imageFilePath;
    }
}
