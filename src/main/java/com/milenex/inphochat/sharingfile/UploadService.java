/*
 * Runs queued file uploads as an Android IntentService. Each UploadTask, read from
 * FileTransferManager's list, posts one file as a multipart form to the server's upload endpoint
 * on a five-thread pool fed by a completion service. onHandleIntent submits every listed task,
 * waits for as many completions as it submitted, then reads the list again until it is empty.
 * While bytes are written, tasks publish progress through the shared static LocalBroadcastManager,
 * throttled by the static lastUpdate timestamp. When a response carries a filename and url,
 * notifyUI hands the result to the group, channel, vcard, upload-only or chat handler chosen by
 * upload type; failures mark the model and trigger reconnection or error callbacks.
 */
package com.milenex.inphochat.sharingfile;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.Reconnection;
import com.milenex.inphochat.client.VcardXMPPManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.TempUploadRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.TempUpload;
import com.milenex.inphochat.sharingfile.contact.FileTransferManager;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.HttpUtils;
import com.milenex.inphochat.utils.ImageViewerUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * On handle intent creates a queue of "Task" which encapsulates HTTP URL
 * connection. Each of the task is retrieved from the FileTransferManager. The
 * tasks are executed using an executor service and a "Completion Service".
 *
 * Each task will publish the uploading progress via Local Broadcast manager.
 * The broadcast for progress update is throttled such that it is sent at most
 * once per second unless forced.
 */

public class UploadService extends IntentService {

    /* Delay for progress to be updated */
    private static final long INTERVAL_BROADCAST = 1000 * 1;

    /* Repeat interval in seconds */
    private static final int INTERVAL = 5;
    /**
     * Fixed pool of five worker threads that run the UploadTask calls. It is shut down at the end
     * of onHandleIntent, after which this instance cannot accept further submissions.
     */
    private final ExecutorService executorService;
    /**
     * Hands back finished tasks in completion order, so doUpload can block on take() for exactly
     * as many results as were submitted, whichever upload finishes first.
     */
    private final CompletionService<UploadTask.NoResultType> completionService;
    /**
     * Static so the static publish methods can reach it. It is set in the constructor, and the
     * array publishProgress fetches it itself if it is still null.
     */
    private static LocalBroadcastManager broadcastManager;
    /* Scheduler for the delayed reconnection after a failed upload */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Extra set to true by the static progress and finish broadcasts; the instance publishProgress
     * does not set it.
     */
    public static final String TAG_ONESHOT = "oneshot";
    private static final Logger logger = LoggerFactory
            .getLogger(UploadService.class);
    /**
     * Time in milliseconds of the last progress broadcast. It is shared by all tasks on all pool
     * threads, so throttling applies globally rather than per task.
     */
    private static long lastUpdate = 0;

    /* Upload service action */
    public static final String PROGRESS_UPDATE_ACTION = MessageFormat.format(
            "{0}.progress_update", UploadService.class.getName());
    /**
     * Action of the per-upload completion broadcast sent by publishFinish: the class name followed
     * by ".progress_finish".
     */
    public static final String PROGRESS_FINISH_ACTION = MessageFormat.format(
            "{0}.progress_finish", UploadService.class.getName());

    /* Upload service Tags */
    public static final String TAG_ID = "id";
    /**
     * Key for group JIDs. publishCurrentProgressOneShot fills it with each model's getJid, while
     * publishFinish fills it with the channel key.
     */
    public static final String TAG_JID = "groupJID";
    public static final String TAG_PROGRESS = "progress";
    public static final String TAG_STATUS = "status";
    public static final String TAG_BROADCAST = "broadcast";
    public static final String TAG_FROM = "from";
    public static final String TAG_FINISH = "isFinished";
    public static final String TAG_URL = "resultURL";
    public static final String TAG_UPLOAD = "tagUpload";
    /**
     * Set by the first onHandleIntent and never cleared. onStartCommand uses it to answer repeat
     * starts with a forced progress broadcast, and later intents on this instance return from
     * onHandleIntent without work.
     */
    private boolean isAlreadyRunning;

    /**
     * Intents are delivered one at a time on the IntentService worker thread named here, while the
     * uploads themselves run on the pool created below.
     */
    public UploadService() {
        super("DownloadingService");
        executorService = Executors.newFixedThreadPool(5);
        completionService = new ExecutorCompletionService<UploadTask.NoResultType>(
                executorService);
        broadcastManager = LocalBroadcastManager
                .getInstance(ContextUtils.getContext());
    }

    /**
     * Sends the finish broadcast for one upload, using the file path as id and the channel key as
     * group JID when a channel is attached. A null model sends nothing. notifyUI calls this for
     * UPLOAD_ONLY results.
     */
    public static void publishFinishProgress(final ImagesModel imageUpload) {
        if( imageUpload!=null)
        {
            String groupJID = null;
            if(imageUpload.getChannel()!=null)
                groupJID = imageUpload.getChannel().getChannelKey();
            publishFinish(imageUpload.getFilePath(), imageUpload.getJid(),
                    imageUpload.isBroadcast(),groupJID,imageUpload.getImageURL(),imageUpload.getTag());

        }

    }

    /**
     * Publish current progress via broadcast if necessary. This method can be
     * forced by setting forced = true. The purpose of this method is to throttle
     * the updates to be no more than once per second.
     *
     * @param forced
     *            Force to publish progress (no check whether "enough" time has
     *            been past)
     * @throws Exception
     *            when no upload task is left
     */
    public static void publishCurrentProgressOneShot(final boolean forced)
            throws Exception {
        // Throttle: unless forced, return when 1000 ms or less has passed since the last
        // broadcast. For example, with lastUpdate at 10,000, a call at 10,800 returns early and a
        // call at 11,001 sends.
        if (!forced
                && ((System.currentTimeMillis() - lastUpdate) <= INTERVAL_BROADCAST))
            return;
        // The timestamp is stamped before the empty-list check, so even a call that ends up
        // throwing counts toward throttling.
        lastUpdate = System.currentTimeMillis();

        // A snapshot copy, so the loop below iterates its own list while other pool threads may
        // remove finished tasks from the manager.
        final List<UploadTask> tasks = new ArrayList<UploadTask>(
                FileTransferManager.getInstance().getUploadTasks());

        // With no tasks left, the service is stopped and an exception thrown. Calls from inside
        // UploadTask.call propagate it, while publishCurrentProgressOneShotForce swallows it, as
        // at the end of onHandleIntent.
        if (tasks == null || tasks.size() <= 0) {
            final Intent intentUpload = new Intent(ContextUtils.getContext(),
                    UploadService.class);
            ContextUtils.getContext().stopService(intentUpload);
            throw new Exception("No Task Left");

        }

        // Parallel arrays in task order: index i of every array describes the same task, so a
        // receiver can pair ids, progress and status by index.
        final String[] fileName = new String[tasks.size()];
        final int[] progresses = new int[tasks.size()];
        final int[] status = new int[tasks.size()];
        final String[] from = new String[tasks.size()];
        final boolean[] broadcast = new boolean[tasks.size()];
        final String[] groupJID = new String[tasks.size()];
        int i = 0;

        for (UploadTask t : tasks) {

            // This is a byte count, not a percentage, because call() adds the bytes written in
            // each chunk.
            progresses[i] = t.getProgress();
            broadcast[i] = t.getImagesModel().isBroadcast();
            status[i] = t.imagesModel.getStatus();
            from[i] = t.getImagesModel().getJid();
            groupJID[i] = t.getImagesModel().getJid();
            // Broadcast uploads are identified by file path, and all other uploads by packet ID.
            if (t.imagesModel.isBroadcast())
                fileName[i] = t.getImagesModel().getFilePath();
            else
                fileName[i] = t.getImagesModel().getPacketID();

            i++;
        }
        publishProgress(fileName, progresses, status, from, broadcast,groupJID);
    }

    /**
     * Unforced variant called after every chunk inside the upload loop, so those calls produce at
     * most about one broadcast per second.
     */
    private static void publishCurrentProgressOneShot() throws Exception {
        publishCurrentProgressOneShot(false);
    }

    /**
     * Publish upload progress via Local Broadcast Manager.
     *
     * @param id
     * @param progresses
     * @param statuses
     */
    public synchronized static void publishProgress(final String[] id,
                                                    final int[] progresses, final int[] statuses, final String[] from,
                                                    final boolean[] broadcast, String[] groupJID) {

        // This intent shares its action and keys with the instance publishProgress, but carries
        // arrays where that one carries scalars and a boolean status. Only this one sets
        // TAG_ONESHOT.
        final Intent i = new Intent();
        i.setAction(PROGRESS_UPDATE_ACTION);
        i.putExtra(TAG_ID, id);
        i.putExtra(TAG_PROGRESS, progresses);
        i.putExtra(TAG_STATUS, statuses);
        i.putExtra(TAG_ONESHOT, true);
        i.putExtra(TAG_FROM, from);
        i.putExtra(TAG_BROADCAST, broadcast);
        i.putExtra(TAG_JID,groupJID);

        // Fetches the manager when it has not been set yet, since this static method can be
        // reached without a constructed service.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager
                    .getInstance(ContextUtils.getContext());

        }
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(i);
        }
    }
    /**
     * Publish upload finish via Local Broadcast Manager.
     *
     * @param id
     *
     */
    private synchronized static void publishFinish(final String id,String from,boolean broadcast,String groupJID,String url,String tag) {

        // Carries TAG_FINISH true, the uploaded file's URL and the model's tag, alongside the same
        // identity extras as the progress broadcast.
        final Intent i = new Intent();
        i.setAction(PROGRESS_FINISH_ACTION);
        i.putExtra(TAG_ID, id);
        i.putExtra(TAG_ONESHOT, true);
        i.putExtra(TAG_FROM,from);
        i.putExtra(TAG_BROADCAST,broadcast);
        i.putExtra(TAG_JID,groupJID);
        i.putExtra(TAG_FINISH,true);
        i.putExtra(TAG_URL,url);
        i.putExtra(TAG_UPLOAD,tag);

        // Unlike the array publishProgress, this does not fetch the manager itself; it relies on
        // the constructor or publishProgress having set it.
        if (broadcastManager != null) {
           broadcastManager.sendBroadcast(i);
        }
    }

    /**
     * Processes one finished request's response body. A null result does nothing. A result holding
     * both "filename" and "url" counts as success and is routed by uploadFileType. Any other
     * result sets status 3 and requests reconnection.
     */
    public static void notifyUI(ImagesModel imagesModel, String result, String uploadType, String packetID, Date sentTime
            , String message, ChatManager.Type chatType, TempUpload tempUpload, UploadFile.Type uploadFileType,
                                final String fileLength,final String fileExtension) {
        logger.debug("[Image] ==================================");
        logger.debug("[Image] File Path : " + imagesModel.getFilePath());
        logger.debug("[Image] Tag : " + imagesModel.getTag());
        logger.debug("[Image] Result : " + result);
        if(result!=null)
        {

            // The test looks for the bare words, but extraction uses the tag pairs. For example,
            // "<filename>a.jpg</filename><url>/files/a.jpg</url>" yields fileName "a.jpg" and url
            // "/files/a.jpg".
            if(result.contains("filename")&&(result.contains("url")))
            {
                // Chat messages sent below are stamped with this time, taken from CalendarUtils at
                // notification.
                Date sentTime2 = CalendarUtils.getInstance().getSentTime();
                Bundle bundle = new Bundle();
                bundle.putString("fileName", result.substring(result.indexOf("<filename>") + "<filename>".length(), result.indexOf(("</filename>"))));
                bundle.putString("url", result.substring(result.indexOf("<url>") + "<url>".length(), result.indexOf(("</url>"))));
                String thumbnail = imagesModel.getThumbnail();
                bundle.putString("thumbnail", thumbnail != null ? thumbnail : "");
                bundle.putString("uploadType", uploadType);
                bundle.putString("packetID", packetID);
                bundle.putString("fileExtension", fileExtension);
                bundle.putString("fileLength", fileLength);
                // The outer checks pick the handler family, and the inner switch then picks the
                // call. Chat and any other type fall through to the final else, which sends a
                // message.
                if (uploadFileType.equals(UploadFile.Type.create_group) || uploadFileType.equals(UploadFile.Type.group_profile_changes)) {
                    switch (uploadFileType) {
                        case create_group:
                            NewGroupChatManager.getInstance().createGroupChat(imagesModel, bundle);
                            break;
                        case group_profile_changes:
                            NewGroupChatManager.getInstance().changeGroupDetailXMPP(imagesModel, bundle);
                            break;
                        default:
                            break;
                    }
                } else if (uploadFileType.equals(UploadFile.Type.create_channel) || uploadFileType.equals(UploadFile.Type.change_channel_setting)) {
                    // The channel handlers receive the channel object, so its image URL is set
                    // from the response before either handler is called.
                    imagesModel.getChannel().setImageUrl(bundle.getString("url"));
                    switch (uploadFileType) {
                        case create_channel:
                            ChannelManager.getInstance().createChannel(imagesModel.getChannel(), imagesModel);
                            break;
                        case change_channel_setting:
                            ChannelManager.getInstance().setChannelSetting(imagesModel.getChannel(), imagesModel);
                            break;
                        default:
                            break;
                    }
                } else if (uploadFileType.equals(UploadFile.Type.personal_profile_changes)) {
                    VcardXMPPManager.getInstance().saveVcardAvatar(bundle.getString("url"), imagesModel);
                } else if(uploadFileType.equals(UploadFile.Type.UPLOAD_ONLY)) {
                    // UPLOAD_ONLY only stores the URL on the model and announces completion
                    // through the finish broadcast, sending no message.
                    imagesModel.setImageURL(bundle.getString("url"));
                    publishFinishProgress(imagesModel);

                }
                else // Application for saving uploaded image in chat window
                {
                    // Direct chats send with no text and with the chat type. Broadcasts send the
                    // caption message with a null type and the broadcast flag set to true.
                    if(!imagesModel.isBroadcast())
                        ChatManager.getInstance().sendMessage(null, imagesModel.getJid(), chatType,
                                bundle, false, sentTime2);
                    else
                        ChatManager.getInstance().sendMessage(message, imagesModel.getJid(),
                                null, bundle, true, sentTime2);
                }
                // Status values as this class sets them: 1 while uploading (set in call), 2 on
                // success and 3 on failure.
                imagesModel.setStatus(2);
                // In this method the temp record is deleted only on success; call() also deletes
                // it when the request itself throws.
                TempUploadRepository.getInstance().delete(tempUpload);

            }else {
                imagesModel.setStatus(3);
                Reconnection.getInstance().reconnect(true);

            }
            // Forced, so the new status reaches receivers at once regardless of throttling.
            publishCurrentProgressOneShotForce();
        }
    }

    /**
     * Wraps the forced publish and discards any exception, including "No Task Left".
     */
    private static void publishCurrentProgressOneShotForce() {
        try {
            publishCurrentProgressOneShot(true);
        } catch (Exception e) {

        }
    }





    /**
     * Removes spaces, takes the text after the last dot and asks MimeTypeMap for its type. For
     * example, "/sdcard/a.png" gives "image/png", while an unknown extension such as "xyz" is
     * returned as is. With no dot, lastIndexOf gives -1, so the whole space-stripped path is used
     * as the extension.
     */
    public static String getMimeType(String url) {
        String type = "";
        url = url.replace(" ", "");

        int position = url.lastIndexOf(".");
        String extension = url.substring(position + 1, url.length());

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
             if (type != null) {
               return type;
            }
            else
                 return extension;
        }

        return type;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        // On a repeat start while a batch is running, the current state is sent at once. The
        // intent is still queued by super, and its later onHandleIntent returns early.
        if (isAlreadyRunning)
            publishCurrentProgressOneShotForce();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds one text form field: a boundary line, a Content-Disposition line with the name, a
     * blank line, the value and CRLF. For name "sender" and value "u1", it gives
     * "--B\r\nContent-Disposition: form-data; name=\"sender\"\r\n\r\nu1\r\n".
     */
    private static String generateMultipart(String name,String value,String boundary)
    {
        return (MessageFormat.format("--{0}\r\nContent-Disposition: form-data; name=\"{1}\"\r\n\r\n{2}\r\n",boundary,name,value));
    }
    @Override
    protected void onHandleIntent(final Intent intent) {

        // Only the first intent delivered to this instance runs the loop.
        if (!isAlreadyRunning) {
            isAlreadyRunning = true;

            /*
             * Loop through available upload task and execute as long as the
             * queue size is > 0
             */
            Collection<UploadTask> tasks = getUploadTask();
            // Each round submits every currently listed task and waits for that many completions.
            // Tasks remove themselves from the manager at the end of call(), so the loop ends once
            // a round leaves the list empty.
            while (tasks.size() > 0) {
                doUpload(tasks);
                tasks = getUploadTask();
            }

            // Final forced update, then HTTP client teardown, pool shutdown and self-stop. The
            // pool cannot be reused after shutdown.
            publishCurrentProgressOneShotForce();
            HttpUtils.getInstance().destroyHttpClient();
            executorService.shutdown();
            stopSelf();
        }
    }

    /**
     * Blocks until n results have been taken. An exception from a task is printed and still counts
     * toward n, so the wait always ends after n completions.
     */
    private void doUpload(final Collection<UploadTask> tasks) {
        final int n = tasks.size();
        for (int i = 0; i < n; ++i) {
            try {
                completionService.take().get();
            } catch (Exception e1) {

                e1.printStackTrace();
            }
        }
    }

    /**
     * Every listed task is submitted on each call, so a task still present in the manager's list
     * is submitted again in the next round.
     */
    private Collection<UploadTask> getUploadTask() {
        final Collection<UploadTask> tasks = new ArrayList<UploadTask>(
                FileTransferManager.getInstance().getUploadTasks());

        for (final UploadTask task : tasks) {
            completionService.submit(task);
        }
        return tasks;
    }

    /**
     * Publish upload progress via Local Broadcast Manager.
     *
     * @param id
     * @param progress
     * @param status
     */
    private synchronized void publishProgress(final String id,
                                              final int progress, final boolean status, final String from) {

        // Sends scalar extras under the same keys as the array version, without TAG_ONESHOT. It is
        // synchronized on the service instance rather than the class, so it does not serialize
        // with the static publish methods.
        final Intent i = new Intent();
        i.setAction(PROGRESS_UPDATE_ACTION);
        i.putExtra(TAG_ID, id);
        i.putExtra(TAG_PROGRESS, progress);
        i.putExtra(TAG_STATUS, status);
        i.putExtra(TAG_FROM, from);
        if (broadcastManager != null)
            broadcastManager.sendBroadcast(i);
    }

    /**
     * One multipart POST of one file. It holds the per-upload context passed through to notifyUI,
     * plus a byte counter that publishCurrentProgressOneShot reads from other threads.
     */
    public static class UploadTask implements Callable<UploadTask.NoResultType> {
        private long totalSize;
        private final ImagesModel imagesModel;
        private final String uploadType;
        private final String message;
        private final String id;
        private final Date sentTime;
        private final ChatManager.Type chatType;
        private final TempUpload tempUpload;
        private File file;
        /**
         * Bytes of the file body written so far, excluding the form headers and the closing tail.
         */
        private int progress;
        private final UploadFile.Type uploadFileType;

        public UploadTask(ImagesModel imagesModel, String uploadType, String id, Date sentTime, String message,
                          ChatManager.Type chatType, TempUpload tempUpload, UploadFile.Type uploadFileType) {
            this.imagesModel = imagesModel;
            this.uploadType = uploadType;
            this.id = id;
            this.sentTime = sentTime;
            this.message = message;
            this.uploadFileType = uploadFileType;
            this.tempUpload = tempUpload;
            this.chatType = chatType;
        }


        @Override
        public NoResultType call() throws Exception {
            logger.info("Uploading File for id : " + this.id);
            // Endpoint built from the Config host and service port followed by two string
            // resources, joined with only the colon between host and port.
            final String url = MessageFormat.format("{0}:{1}{2}{3}", Config.DEFAULT_URL,
                    Config.DEFAULT_PORT_SERVICE,ContextUtils.getString(R.string.server_plugins),
                    ContextUtils.getString(R.string.server_upload));

            imagesModel.setStatus(1);
            String result = "";
            try {
                this.file = new File(imagesModel.getFilePath());
                // Static setter: turns off redirect following for all HttpURLConnections in the
                // process, not only this one.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection connection = null;
                BufferedInputStream bufInput = null;

                String fileName = file.getName();
                try {
                    connection = (HttpURLConnection) new URL(url)
                            .openConnection();
                    connection.setRequestMethod("POST");

                    // Fixed boundary shared by every part, written as "--" plus boundary before
                    // each part and in the tail.
                    String boundary = "---------------------------boundary";
                    String tail = MessageFormat.format("\r\n--{0}--\r\n",
                            boundary);

                    connection.setRequestProperty("Content-Type",
                            "multipart/form-data; boundary=" + boundary);
                    connection.setDoOutput(true);

                    String metadataPart = UploadService.generateMultipart("metadata", "", boundary);
                    String metadataSender = UploadService.generateMultipart("sender",
                            XMPPClientConnection.getInstance().getUserIDfromJID(PreferenceManager.getInstance().getActiveUser()), boundary);
                    String metadataRecipient = UploadService.generateMultipart("recipient", imagesModel.getJid(), boundary);

                    String fileHeader1 = MessageFormat
                            .format("--{0}\r\nContent-Disposition: form-data; name=\"file\"; filename=\"{1}\"\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n",
                                    boundary, fileName);
                    // File bytes plus the tail length; for example, a 2048-byte file with a tail
                    // of t characters gives 2048 + t. This value is also written into the file
                    // part's Content-length header line.
                    long fileLength = file.length() + tail.length();
                    String fileHeader2 = MessageFormat
                            .format("Content-length: {0}\r\n", fileLength);
                    String fileHeader = MessageFormat.format("{0}{1}\r\n",
                            fileHeader1, fileHeader2);
                    String stringData = MessageFormat.format("{0}{1}{2}{3}",metadataPart,metadataRecipient,metadataSender,fileHeader);
                    // Total body size: prefix text plus file plus tail. writeBytes emits one byte
                    // per char, so string lengths equal the bytes sent.
                    long requestLength = fileLength + stringData.length();
                    connection.setRequestProperty("Content-length", ""
                            + requestLength);
                    // Fixed-length mode streams the body without buffering all of it, and exactly
                    // requestLength bytes must then be written.
                    connection.setFixedLengthStreamingMode((int) requestLength);
                    connection.connect();

                    DataOutputStream out = new DataOutputStream(
                            connection.getOutputStream());
                    out.writeBytes(stringData);
                    out.flush();

                    int bytesRead = 0;
                    byte[] buf = new byte[1024];
                    bufInput = new BufferedInputStream(
                            new FileInputStream(file));
                    // Reads and writes 1 KB chunks. After each chunk, progress grows and a
                    // throttled broadcast may go out; if the manager's list is empty that call
                    // throws, ending the upload in the catch below.
                    while ((bytesRead = bufInput.read(buf)) != -1) {
                        // write output
                        out.write(buf, 0, bytesRead);
                        out.flush();
                        progress += bytesRead; // progress is the total number of bytes written
                        imagesModel.setStatus(1);
                        UploadService.publishCurrentProgressOneShot();
                    }
                    // Ending boundary
                    out.writeBytes(tail);
                    out.flush();
                    out.close();

                    // Response lines are joined without separators into the string that notifyUI
                    // parses.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));

                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    result = builder.toString();

                } catch (Exception e) {
                    // Request errors, including response statuses of 400 and above (getInputStream
                    // throws for them), delete the temp record and leave result empty, so notifyUI
                    // then takes its failure branch.
                    TempUploadRepository.getInstance().delete(tempUpload);
                } finally {
                    // Runs whether or not the request succeeded: closes the file stream and
                    // disconnects.
                    FilesUtils.closeQuietly(bufInput);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Called outside the inner try, so an exception from notifyUI reaches the outer
                // catch. File size and MIME type are passed as strings.
                notifyUI(imagesModel, result, uploadType, id, sentTime, message, chatType, tempUpload,
                        uploadFileType, String.valueOf(file.length()), getMimeType(file.getAbsolutePath())
                );
            } catch (Exception e) {
                // Handles errors outside the request itself, such as from file setup or notifyUI,
                // with a reaction chosen by upload type.
                logger.error("Exception in uploading", e);
                if (uploadFileType.equals(UploadFile.Type.chat)) {
                    imagesModel.setStatus(3);
                    // Chat uploads schedule a reconnection five seconds later on the shared
                    // single-thread scheduler, skipped when the upload is a broadcast.
                    worker.schedule(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!imagesModel.isBroadcast()) {
                                                Reconnection.getInstance().reconnect(true);
                                            }
                                        }
                                    },INTERVAL, TimeUnit.SECONDS
                    );

                } else if (uploadFileType.equals(UploadFile.Type.group_profile_changes)) {
                    NewGroupChatManager.getInstance().publishUpdateGroupResult(imagesModel, true);

                } else if (uploadFileType.equals(UploadFile.Type.create_group)) {
                    imagesModel.setIsProfileGroup(true);
                    NewGroupChatManager.getInstance().publishCreatedGroupResult(imagesModel, true);
                } else if (uploadFileType.equals(UploadFile.Type.create_channel)) {
                    ChannelManager.getInstance().publishServerResponseCallback(null,
                            ContextUtils.getString(R.string.alert_dialog_lib_upload_channel_image_title),
                            ContextUtils.getString(R.string.alert_dialog_lib_upload_channel_image_content), imagesModel);

                } else if (uploadFileType.equals(UploadFile.Type.personal_profile_changes)) {
                    VcardXMPPManager.getInstance().publishProfileChanges1(true, imagesModel.getFilePath(),
                            imagesModel.getBitmap(), imagesModel.getName());
                }
            }
            // Reached on both paths: a forced update while this task is still listed, then its
            // removal, which lets the onHandleIntent loop drain.
            UploadService.publishCurrentProgressOneShot(true);
            FileTransferManager.getInstance().removeUploadTask(this.id);

            // Asks ImageViewerUtils to scan the uploaded file's path.
            ImageViewerUtils.getInstance().scanMedia(imagesModel.getFilePath());
            return new NoResultType();
        }

        public ImagesModel getImagesModel() {
            return imagesModel;
        }

        public String getUploadType() {
            return uploadType;
        }

        public String getId() {
            return id;
        }

        public Date getSentTime() {
            return sentTime;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Byte count, not a percentage; publishCurrentProgressOneShot reads it from other threads.
         */
        public int getProgress() {
            return progress;
        }

        /**
         * Empty marker returned so the task fits Callable; a completion carries no data.
         */
        class NoResultType {
        }
    }
}
