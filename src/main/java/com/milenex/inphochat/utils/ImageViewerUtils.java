/*
 * Rebuilds the shared ImagesList with the image attachments of one conversation and asks the
 * Android media scanner to index a file. setImagesLIst works out from the sender address whether
 * the conversation is a group, a channel or a user. It looks up that entity's ID and name, clears
 * ImagesList and loads the conversation's attachment messages from MessageRepository. Each message
 * whose text holds a transfer element becomes an ImageData, with a file path under the received or
 * sent image folder. A path that resolves outside that folder is skipped.
 */
package com.milenex.inphochat.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.ImagesList;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.model.ImageData;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

public class ImageViewerUtils {

    private static final Logger logger = LoggerFactory.getLogger(ImageViewerUtils.class);

    private static final ImageViewerUtils instance = new ImageViewerUtils();

    private ImageViewerUtils(){

    }

    public static ImageViewerUtils getInstance(){

        return  instance;
    }

    /**
     * Synchronized so that two calls on this singleton cannot interleave their clearing and
     * refilling of ImagesList.
     */
    public synchronized void setImagesLIst(String from){

        // Only one of these three IDs gets set; the other two stay null when passed to
        // getMessageAttachments.
        Integer userID = null;
        Integer groupID = null;
        Integer channelID = null;

        String name;

        // The match is on the text "<group_service>.<default_domain>" built from string resources;
        // addresses matching neither the group nor the channel pattern are treated as users.
        if(from.contains(MessageFormat.format("{0}.{1}",ContextUtils.getString(R.string.group_service),ContextUtils.getString(R.string.default_domain)))){

            Group group = GroupRepository.getInstance().getGroupByGroupJID(from);
            groupID = group.getGroupID();
            name = group.getGroupName();
        }else if(from.contains(MessageFormat.format("{0}.{1}",ContextUtils.getContext().getString(R.string.channel_service),ContextUtils.getString(R.string.default_domain)))){

            Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(from);
            channelID = channel.getChannelId();
            name = channel.getName();
        }else{

            User user = UserRepository.getInstance().getUserByJID(from);
            userID = user.getUserID();
            name = user.getName();
        }


        // The previous conversation's images are cleared before loading, so the list holds only
        // this conversation's attachments.
        ImagesList.getInstance().removeImage();
        List<Message> msg = MessageRepository.getInstance().getMessageAttachments(userID,groupID,channelID);

        if(msg != null){

            for(Message aMessage : msg) {

                try{

                    String text = aMessage.getText();

                    Date time  = aMessage.getDelayTimestamp();
                    // For broadcast messages the body and time come from the stored Broadcast with
                    // the same packet ID, when one exists; otherwise the message's own values are
                    // kept.
                    if(aMessage.getBroadcast()){

                        Broadcast br = BroadcastRepository.getInstance().getBroadcastByID(aMessage.getPacketID());
                        if(br != null){

                            time = br.getTimestamp();
                            text = br.getBody();
                        }
                    }


                    if(text == null){

                        logger.error("Attachment Text is empty");

                        continue;
                    }

                    // Only texts containing a closing transfer tag count as attachments; other
                    // messages are passed over without a log.
                    boolean isAttachment = text.contains("</transfer>");

                    if(isAttachment){


                        String thumbnail = Tag.getValueTag(text, "thumbnail");
                        String filename = Tag.getValueTag(text, "filename");
                        String url = Tag.getValueTag(text, "url");

                        // A local file name stored in the message's JSON bundle overrides the file
                        // name from the transfer tag.
                        if(aMessage.getBundleExtra() != null){

                            ObjectMapper mapper = ObjectMapperUtils.getInstance().getObjectMapper();

                            MessageJsonBundle messageJsonBundle = mapper.readValue(aMessage.getBundleExtra(), MessageJsonBundle.class);

                            if(messageJsonBundle != null && messageJsonBundle.getImageLocalName() != null)
                                filename = messageJsonBundle.getImageLocalName();
                        }


                        if(filename != null){

                            String fileExtension = FilesUtils.getFileExtension(new File(filename));

                            // A name with no extension gets ".jpg" added, e.g. "IMG_01" becomes
                            // "IMG_01.jpg".
                            if (fileExtension == null || fileExtension.equalsIgnoreCase("")) {

                                filename = filename + ".jpg";
                            }
                        }
                        
                        // Incoming messages resolve against the received-image folder and outgoing
                        // ones against the sent-image folder.
                        String baseDir = aMessage.getIncoming() ? FilesUtils.getPathReceivedImage() : FilesUtils.getPathSentImage();
                        String filepath = baseDir + filename;

                        // A name such as "../../x.jpg" resolves outside baseDir, so the message is
                        // logged and skipped.
                        if (filename != null && !isInsideDirectory(baseDir, filepath)) {

                            logger.error("Attachment file name points outside the image folder");

                            continue;
                        }


                        ImageData image = new ImageData(aMessage.getPacketID(), thumbnail, filename, filepath ,name, time,aMessage.getIncoming(),url);
                        ImagesList.getInstance().addImage(image);
                    }

                }catch (Exception ex){

                    // Catching per message lets one bad message, such as unparseable bundle JSON,
                    // be logged without stopping the rest of the loop.
                    logger.error("Exception in adding attachments",ex);
                }
            }

        }

    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before the prefix test. The
     * separator is added to the prefix so that a base of "/img" does not accept "/img2/a.jpg". A
     * null baseDir is treated as an empty path.
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String basePath = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Requests a scan of the single path with null MIME types, so the scanner works out the type
     * itself; the completion callback only writes a debug log.
     */
    public void scanMedia(String path){
        MediaScannerConnection.scanFile( ContextUtils.getContext(), new String[] { path },
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("Scan Complete", path);
                    }
                });
    }
}
