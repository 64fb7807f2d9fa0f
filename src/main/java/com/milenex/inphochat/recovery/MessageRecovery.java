/*
 * Runs message recovery as a resumable series of stages: fetch groups, fetch channels, download
 * the archive zip, then read the downloaded messages. Each stage method records its own stage
 * number in preferences when it fails. The next getMessageRecovery() call reads that number and
 * skips every earlier stage. Progress goes to a MessageRecoverAsync as copies of one progress
 * object, and the saved stage is reset to 0 only after every stage succeeds.
 */
package com.milenex.inphochat.recovery;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.client.group.services.GroupServices;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.http.HttpBaseResponse;
import com.milenex.inphochat.model.ServerResponse;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.inphochat.utils.StringHelper;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class MessageRecovery {
    private static final MessageRecovery instance;
    private static final Logger logger;
    private static final String RECOVERY_FOLDER = "recovery";
    private static final String RECOVERY_MESSAGE_FOLDER = "message";
    private static final String REMOVE_MESSAGE_RECOVERY_URL;
    private static final String GET_MESSAGE_RECOVERY_URL;

    /**
     * These stage numbers are ordered; a saved value n reruns every stage numbered n or higher.
     */
    public static final int SEND_GROUP = 0;
    public static final int SEND_CHANNEL = 1;
    public static final int DOWNLOAD_MESSAGE = 2;
    public static final int PROCESS_MESSAGE = 3;
    public static final int PROCESS_ATTACHMENT = 4;

    static {
        instance = new MessageRecovery();
        logger = LoggerFactory.getLogger(MessageRecovery.class);
        // Both endpoint URLs are built once at class load from the configured base URL and string
        // resources.
        REMOVE_MESSAGE_RECOVERY_URL = Config.ACTION_URL + ContextUtils.getString(R.string.remove_message_archive);
        GET_MESSAGE_RECOVERY_URL = Config.ACTION_URL + ContextUtils.getString(R.string.get_message_archive);
    }

    private MessageRecovery() {
    }

    public static MessageRecovery getInstance() {
        return instance;
    }

    /**
     * An empty response throws a NullPointerException carrying a message; any other body is parsed
     * as an HttpBaseResponse, so malformed JSON raises an IOException from Jackson.
     */
    public HttpBaseResponse removeMessageRecovery() throws ClientProtocolException, IOException{
        String jsonResponse = GetServerResponse.getInstance().getJSONResponse(REMOVE_MESSAGE_RECOVERY_URL);
        MessageRecoveryLogger.log(logger, "Response : " + jsonResponse);
        if (StringHelper.isNull(jsonResponse)){
            throw new NullPointerException("No Response from Server");
        }else{
            return ObjectMapperUtils.getInstance().getObjectMapper().readValue(jsonResponse, HttpBaseResponse.class);
        }
    }

    public void getMessageRecovery(MessageRecoverAsync asyncMessageRecovery) throws Exception{
        MessageRecoveryProgress publishProgress = new MessageRecoveryProgress();

        // Worked example: a saved value of 2 skips groups and channels and starts at the zip
        // download; 0 runs everything. A saved value of 4 skips all four stages and goes straight
        // to 100.
        int currentFailedProcess = PreferenceManager.getInstance().getRecoveryLastAction();
        if(currentFailedProcess <= SEND_GROUP){
            // Send groups
            publishProgress.progress = 0;
            publishProgress.tag = ContextUtils.getString(R.string.tag_recovery_get_groups);
            sendRequestGroups();
            // Each publish sends a copy because the same object is changed right after, while
            // AsyncTask delivers progress to the UI thread later; sharing the object would show
            // later values.
            asyncMessageRecovery.publish(snapshot(publishProgress));
        }

        if(currentFailedProcess <= SEND_CHANNEL){
            // Send channels
            asyncMessageRecovery.publish(snapshot(publishProgress));
            publishProgress.progress = 10;
            publishProgress.tag = ContextUtils.getString(R.string.tag_recovery_get_channels);
            sendRequestChannel();
            asyncMessageRecovery.publish(snapshot(publishProgress));
        }

        if(currentFailedProcess <= DOWNLOAD_MESSAGE){
            // download zip
            asyncMessageRecovery.publish(snapshot(publishProgress));
            publishProgress.progress = 20;
            publishProgress.tag = ContextUtils.getString(R.string.tag_recovery_download_messages);
            sendRequestDownloadZip();
            asyncMessageRecovery.publish(snapshot(publishProgress));
        }

        if(currentFailedProcess <= PROCESS_MESSAGE){
            // load items
            asyncMessageRecovery.publish(snapshot(publishProgress));
            publishProgress.progress = 35;
            publishProgress.tag = ContextUtils.getString(R.string.tag_recovery_read_messages);
            // The live progress object is passed in so the reader can advance it within the 35–100
            // span and publish on its own.
            parsingDownloadedZip(asyncMessageRecovery, publishProgress);
            asyncMessageRecovery.publish(snapshot(publishProgress));
        }

        // Done
        asyncMessageRecovery.publish(snapshot(publishProgress));
        // 100 is published only when no stage threw; any failure leaves the method before this
        // point.
        publishProgress.progress = 100;
        asyncMessageRecovery.publish(snapshot(publishProgress));

        // Reset Recovery last action
        PreferenceManager.getInstance().setRecoveryLastAction(0);
    }

    /**
     * Copies the two fields into a new object so a published value cannot change after it is sent.
     */
    static MessageRecoveryProgress snapshot(MessageRecoveryProgress source) {
        MessageRecoveryProgress copy = new MessageRecoveryProgress();
        copy.progress = source.progress;
        copy.tag = source.tag;
        return copy;
    }

    public void parsingDownloadedZip(MessageRecoverAsync asyncMessageRecovery, MessageRecoveryProgress publishProgress) throws Exception {
        try{
            // Reads from the app's private files directory under recovery/message, the same folder
            // names given to the zip download.
            File fileDir = new File(ContextUtils.getContext().getFilesDir(), RECOVERY_FOLDER   + File.separator +
                    RECOVERY_MESSAGE_FOLDER);
            MessageRecoveryReader recoveryDownload = new MessageRecoveryReader(fileDir);
            recoveryDownload.run(asyncMessageRecovery, publishProgress);
        }catch (Exception e){
            // Any reader failure saves PROCESS_MESSAGE so a retry re-reads without downloading
            // again. The original exception is dropped and replaced by a localized message.
            PreferenceManager.getInstance().setRecoveryLastAction(PROCESS_MESSAGE);
            throw new Exception(ContextUtils.getString(R.string.error_recovery_read_messages));
        }
    }

    public void sendRequestDownloadZip() throws Exception {
        try{
            GetServerResponse.getInstance().downloadZipFileFromServerPost(GET_MESSAGE_RECOVERY_URL,
                    RECOVERY_MESSAGE_FOLDER, RECOVERY_FOLDER);
        }catch (Exception e){
            // A download failure saves DOWNLOAD_MESSAGE, so a retry downloads again and then
            // reads.
            PreferenceManager.getInstance().setRecoveryLastAction(DOWNLOAD_MESSAGE);
            throw new Exception(ContextUtils.getString(R.string.error_recovery_get_messages));
        }
    }

    public void sendRequestGroups() throws Exception {
        try{
            // The group fetch runs only when the first-channel-fetch preference is set; otherwise
            // the stage passes without a request.
            if (PreferenceManager.getInstance().isFirstGetChannel()){
                ServerResponse groupServerResponse = GroupServices.getInstance().getGroups();
                if (groupServerResponse.isError()){
                    PreferenceManager.getInstance().setRecoveryLastAction(SEND_GROUP);
                    // This exception is caught by the catch block below, so the server's error
                    // text is replaced by the generic localized message.
                    throw new Exception(groupServerResponse.getErrorMessage());
                }
            }
        }catch (Exception e){
            PreferenceManager.getInstance().setRecoveryLastAction(SEND_GROUP);
            throw new Exception(ContextUtils.getString(R.string.error_recovery_get_groups));
        }
    }

    public void sendRequestChannel() throws Exception {
        try{
            // Channels use the same preference gate as groups, so both fetches are skipped or run
            // together.
            if (PreferenceManager.getInstance().isFirstGetChannel()){
                ServerResponse channelServerResponse = ChannelManager.getInstance().requestAllMyChannel();
                if (channelServerResponse.isError()){
                    PreferenceManager.getInstance().setRecoveryLastAction(SEND_CHANNEL);
                    throw new Exception(channelServerResponse.getErrorMessage());
                }
            }
        }catch (Exception e){
            PreferenceManager.getInstance().setRecoveryLastAction(SEND_CHANNEL);
            // As with groups, a server error or thrown exception leaves SEND_CHANNEL saved and
            // surfaces only the generic message.
            throw new Exception(ContextUtils.getString(R.string.error_recovery_get_channel));
        }
    }
}
