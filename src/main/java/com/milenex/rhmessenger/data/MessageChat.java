/*
 * Builds chat-list preview text from a stored last-message string. The string is classified by
 * substring checks and mapped either to a localized "shared ..." label or to emoticon-rendered
 * text, with the group sender's name prefixed where a sender is given. populateNormalChatThread is
 * the main path; it uses concatGroupAndText for the prefix, and CustomMessageConverter, Stickers
 * and TextLabel for parsing. The other helpers stand alone, and all methods are static with no
 * shared state.
 */
package com.milenex.rhmessenger.data;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.stickers.Stickers;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.util.TextLabel;

import org.jivesoftware.smack.packet.Message;

public class MessageChat {

    private static final Logger logger = LoggerFactory.getLogger(MessageChat.class);

    /**
     * Prefixes only when groupSender is non-empty: ("hi", "Sender") gives "Sender : hi", while
     * ("hi", null) or ("hi", "") gives "hi".
     */
    public static String concatGroupAndText(String text, String groupSender) {
        String result = text;
        if (groupSender != null && groupSender.length() > 0) {
            result = String.format("%s : %s", groupSender, text);
        }
        return result;
    }

    /**
     * Returns null for null input; otherwise returns an emoticon-type message whose text is
     * lastMessage passed through EmoticonUtils.addEmoji.
     */
    public static NormalMessage getEmoticonUsername(String lastMessage) {

        NormalMessage normalMessage = null;

        if (lastMessage != null) {
            normalMessage = new NormalMessage();

            normalMessage.setMessageType(NormalMessage.MESSAGE_EMOTICON);
            normalMessage.setEmoticonMessage(EmoticonUtils.addEmoji(lastMessage));
        }

        return normalMessage;
    }

    /**
     * Returns null when lastMessage is null. Otherwise the branches are tested in order and the
     * first match wins: VCARD gives the contact label; thumbnail or transfer tags give a label
     * chosen by <type>; stickers; channel tags; and finally body text rendered with emoticons.
     */
    public static NormalMessage populateNormalChatThread(String packetID, String lastMessage, String groupSender, String extra) {
        NormalMessage result = null;

        if (lastMessage != null) {
            result = new NormalMessage();

            // Tested first, so a VCARD string that also carries transfer tags is shown as a shared
            // contact.
            if (lastMessage.contains("VCARD")) {
                result.setNormalMessage(concatGroupAndText(ContextUtils.getString(R.string.label_share_contact), groupSender));
            } else if (lastMessage.contains("<thumbnail>") && lastMessage.contains("</thumbnail>")
                    || lastMessage.contains("<transfer>") && lastMessage.contains("</transfer>")) {

                // The condition above groups as (both thumbnail tags) or (both transfer tags),
                // since && binds tighter than ||. Without a <type> tag, or with a type that is
                // none of the four below, the message is returned with no text set.
                if (lastMessage.contains("<type>") && lastMessage.contains("</type>")) {
                    // The extracted type is compared with the FileType enum constant names,
                    // ignoring case.
                    String type = CustomMessageConverter.getInstance().getType(lastMessage);
                    if (type.equalsIgnoreCase(FilesUtils.FileType.image.name())) {
                        result.setNormalMessage(concatGroupAndText(ContextUtils.getString(R.string.label_share_image), groupSender));
                    } else if (type.equalsIgnoreCase(FilesUtils.FileType.audio.name())) {
                        result.setNormalMessage(concatGroupAndText(ContextUtils.getString(R.string.label_share_audio), groupSender));
                    } else if (type.equalsIgnoreCase(FilesUtils.FileType.video.name())) {
                        result.setNormalMessage(concatGroupAndText(ContextUtils.getString(R.string.label_share_video), groupSender));
                    } else if (type.equalsIgnoreCase(FilesUtils.FileType.document.name())) {
                        result.setNormalMessage(concatGroupAndText(ContextUtils.getString(R.string.label_share_document), groupSender));
                    }
                }
            } else if (Stickers.getInstance().isStickers(lastMessage)) {
                result.setNormalMessage(concatGroupAndText(ContextUtils.getString(R.string.label_share_stickers), groupSender));
            } else if (lastMessage.contains("channel")
                    && lastMessage.contains("<id>") && lastMessage.contains("<name>") && lastMessage.contains("<channelKey>")) {

                // With extra present, only a bundle whose type is promoted_channel sets text,
                // built by getChannelSystemText with no sender prefix. A parse failure is logged
                // and leaves the message without text. With no extra, the recommend label is used.
                if (extra != null) {

                    try {

                        MessageJsonBundle messageJBundle = ObjectMapperUtils.getInstance().getObjectMapper().readValue(extra, MessageJsonBundle.class);
                        if (messageJBundle != null && messageJBundle.getMessageType() != null) {
                            if (messageJBundle.getMessageType().equals(Message.Type.promoted_channel)) {
                                result.setNormalMessage(CustomMessageConverter.getChannelSystemText(lastMessage));
                            }
                        }

                    } catch (Exception e) {
                        logger.error("Exception in parsing channel system extra", e);
                    }
                } else {
                    result.setNormalMessage(concatGroupAndText(ContextUtils.getString(R.string.label_share_recommend), groupSender));
                }

            } else {

                // The body is extracted and sender-prefixed only when both body tags are present;
                // otherwise the raw string is passed on unchanged and unprefixed.
                if (lastMessage.contains("<body>") && lastMessage.contains("</body>")) {
                    lastMessage = CustomMessageConverter.getInstance().getBody(lastMessage);
                    lastMessage = concatGroupAndText(lastMessage, groupSender);
                }

                // The fallback always yields an emoticon-type message; getEmoticonOnly also
                // receives the packet ID.
                result.setMessageType(NormalMessage.MESSAGE_EMOTICON);
                result.setEmoticonMessage(TextLabel.getInstance().getEmoticonOnly(packetID, lastMessage));
            }

        }

        return result;
    }

    /**
     * Takes everything from the first "RHMessenger_" to the end, e.g.
     * "/sdcard/x/RHMessenger_12.jpg" gives "RHMessenger_12.jpg". It returns "" when the marker is
     * absent, and path must be non-null.
     */
    public static String getFileNameFromPath(String path) {
        String result = "";
        if (path.contains("RHMessenger_")) {
            result = path.substring(path.indexOf("RHMessenger_"), path.length());
        }

        return result;
    }

}
