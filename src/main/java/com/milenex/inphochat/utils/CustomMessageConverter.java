/*
 * Converts chat payloads between plain text and a custom tag-based text format, covering media
 * transfers, channel recommendations, contact and sticker delimiters, and group member mentions.
 * Most readers take the text between the first opening tag and the first matching closing tag by
 * plain index lookups, with no XML parser. Callers can check a payload first with
 * checkFormatCustomMessageMedia or checkFormatChannelRecommendation. getGroupMessage reads the
 * active account from Cache and looks members up in the local user database, so it needs both to
 * be ready.
 */
package com.milenex.inphochat.utils;

import android.os.Bundle;

import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.customekstension.MediaPacketExtension;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.stickers.Stickers;

import java.text.MessageFormat;

public class CustomMessageConverter{
	
	//region Singleton
	private static final CustomMessageConverter instance = new CustomMessageConverter();
	private CustomMessageConverter(){}
	
	public static CustomMessageConverter getInstance() {
		return instance;
	}
    //endregion

    public static String getChannelContent(String message) {
        // The result keeps the opening "<channel " tag and its attributes but stops just before
        // "</channel>".
        return message.substring(message.indexOf("<channel "), message.indexOf("</channel>"));
    }

    public static String getChannelIDText(String idChannel) {
        // Pads the numeric id with zeros to the larger of the max_length_channel resource and the
        // id's own length, after a leading space. For example, if the resource reads 6 and the id
        // is "42", the pattern becomes " %06d" and the result is " 000042". A non-numeric id
        // throws NumberFormatException.
        return String.format(MessageFormat.format(" %0{0}d", Integer.parseInt(ContextUtils.getString(R.string.max_length_channel)) > idChannel.length() ? Integer.parseInt(ContextUtils.getString(R.string.max_length_channel)) : idChannel.length()), Integer.parseInt(idChannel));
    }

    public static String getChannelRecommendFriendText() {
        return ContextUtils.getString(R.string.group_recommend_text);
    }

    public static String getChannelSystemText(String channel) {
        // Stays null when channel is null or has no complete name element, so callers must handle
        // a null result.
        String recommendText = null;

        if (channel!= null) {
            String name = null;
            if (channel.contains("<name>") && channel.contains("</name>")) {
                name = Tag.getValueTag(channel, "name");
            }
            if (name != null) {
                recommendText = ContextUtils.getString(R.string.system_promoted_channel_text)+name;
            }
        }

        return recommendText;
    }

    public String toBody(MediaPacketExtension media) {
        // Builds the media payload: type, thumbnail, url, filename, then size and mime inside
        // metadata, and finally a closing transfer tag. The get* readers below parse this same
        // layout back.
        return MessageFormat.format("<type>{0}</type>\n<thumbnail>{1}</thumbnail><url>{2}</url><filename>{3}</filename><metadata><size>{4}</size><mime>{5}</mime></metadata></transfer>", media.getUploadType(), media.getThumbnail(), media.getUrl(), media.getFileName(), media.getLength(), media.getMime());
    }

    public String getType(String message) {
        return Tag.getValueTag(message, "type");
    }

    public String getLength(String message) {
        return Tag.getValueTag(message, "size");
    }

    public String getExtension(String message) {
        return Tag.getValueTag(message, "mime");
    }

    public String getURL(String message) {
        // Like the other tag readers, this uses only the first occurrence of each tag and assumes
        // both the opening and closing tags are present.
        return message.substring(message.indexOf("<url>") + "<url>".length(), message.indexOf("</url>"));
    }

    public String getTargetURL(String message) {
        return message.substring(message.indexOf("<targetUrl>") + "<targetUrl>".length(), message.indexOf("</targetUrl>"));
    }

    public String getFileName(String message) {
        return message.substring(message.indexOf("<filename>") + "<filename>".length(), message.indexOf("</filename>"));
    }

    public String getThumbnail(String message) {
        return message.substring(message.indexOf("<thumbnail>") + "<thumbnail>".length(), message.indexOf("</thumbnail>"));
    }

    public Boolean checkFormatCustomMessageMedia(String message) {
        // Checks only that the tags are present, not that they are well formed or in order.
        return message.contains("<type>") && message.contains("<filename>") && message.contains("<url>");
    }

    public String getFormatCustomMessageBroadcast(String metaMessage, String replaceText, boolean resend) {
        // Newlines are removed first, so the greedy groups around body span the whole message;
        // everything outside the body element is dropped on replacement.
        String REGEX = "(.*)(<body>)(.*)(</body>)(.*)";
        // Drops everything up to the first ">", which ends the opening message tag, and everything
        // from "</message>" on.
        String replaceMessage  = metaMessage.substring(metaMessage.indexOf(">")+1, metaMessage.indexOf("</message>")).replace("\n", "");;
        String replaceTransfer = "";

        if (resend) {
            // Keeps the whole transfer element, tags included, so it can be re-appended after the
            // new body.
            replaceTransfer = replaceMessage.substring(replaceMessage.indexOf("<transfer"), replaceMessage.indexOf("</transfer>")+"</transfer>".length());
        }

        if (!replaceText.equals("")) {
            // Each "$" in the new text is escaped as "\$" so that replaceAll writes it literally
            // and does not read it as a group reference.
            replaceMessage = replaceMessage.replaceAll(REGEX, MessageFormat.format("<body>{0}</body>", replaceText.replaceAll("\\$", "\\\\\\$")));
            return MessageFormat.format("{0}{1}", replaceMessage, replaceTransfer);
        }

        // With empty replacement text, only the transfer part is returned, which is "" when resend
        // is false.
        return replaceTransfer;
    }

    public String[] splitDelimiter(String metaData) {

        // The body element is unwrapped if present; otherwise the whole input is split as it is.
        if (metaData.contains("<body>") && metaData.contains("</body>")) {
            metaData = metaData.substring(metaData.indexOf("<body>") + "<body>".length(), metaData.indexOf("</body>"));
        }
        String[] body = new String[2];

        // Text before the contact delimiter goes to body[0] and text after it to body[1]. Without
        // the delimiter, body[1] stays null.
        if (metaData.contains("||^|RHM-CONTACT|^||")) {

            body[0] = metaData.substring(0, metaData.indexOf("||^|RHM-CONTACT|^||"));
            body[1] = metaData.substring(metaData.indexOf("||^|RHM-CONTACT|^||")+"||^|RHM-CONTACT|^||".length(), metaData.length());
        } else {
            body[0] = metaData;
        }

        return body;
    }

    public String getBody(String message) {
        return message.substring(message.indexOf("<body>") + "<body>".length(), message.indexOf("</body>"));
    }

    public String getTransfer(String metaData) {
        return metaData.substring(metaData.indexOf("<transfer>") + "<transfer>".length(), metaData.indexOf("</transfer>"));
    }

    public Bundle getBundleMedia(String uploadType, String fileName, String thumbnail, String url, String size, String mime) {
        Bundle extra = new Bundle();
        extra.putString("uploadType", uploadType);
        extra.putString("thumbnail", thumbnail);
        extra.putString("fileName", fileName);
        extra.putString("url", url);
        extra.putString("size", size);
        extra.putString("mime", mime);

        return extra;
    }

    public String getGroupMessage(String message) {
        String changeMessage = null;

        if (message == null) {
            changeMessage = null;
        } else {
            // Tokens of the form =||number||= are mentions. The message is split on whitespace, so
            // runs of spaces become single spaces and the whole token, including any attached
            // punctuation, is replaced.
            if (message.contains("=||") || message.contains("||=")) {
                changeMessage = "";
                String[] text = message.split("\\s+");
                for (String word : text) {
                    if (word.contains("=||") && word.contains("||=")) {

                        String phoneNumber = word.substring(word.indexOf("=||") + 3, word.indexOf("||="));
                        String memberName = null;

                        // A mention of the active account's own JID, compared ignoring case,
                        // becomes "You"; any other mention becomes the name of the user found in
                        // the local database.
                        if (Cache.getActiveAccount().getJid().equalsIgnoreCase(phoneNumber))
                            memberName = "You";
                        else {
                            User member = CheckFriendUtils.getInstance().getUserFromDB(phoneNumber, null);
                            memberName = member.getName();
                        }

                        if (changeMessage.length() > 0)
                            changeMessage = MessageFormat.format("{0} {1}", changeMessage, memberName);
                        else changeMessage = memberName;

                    } else {
                        changeMessage = MessageFormat.format("{0} {1}", changeMessage, word);
                    }
                }
            } else changeMessage = message;
        }
        return changeMessage;
    }

    public String getStickers(String message) {
        // Each "|" is escaped to "\|", and the escaped sticker marker is then removed. For
        // example, buildStickers("abc") gives "||^|RHM-STCKR|^||abc||^|RHM-STCKR|^||", which this
        // turns back into "abc".
        if (Stickers.getInstance().isStickers(message))
            return message.replace("|", "\\|").replace("\\|\\|^\\|RHM-STCKR\\|^\\|\\|", "");
        else return message;
    }

    public String buildStickers(String key) {
        // Wraps the key in the sticker marker on both sides, which getStickers removes again.
        return String.format("%s%s%s", "||^|RHM-STCKR|^||", key, "||^|RHM-STCKR|^||");
    }

    public String getId(String metadata) {
        return metadata.substring(metadata.indexOf("<id>") + "<id>".length(), metadata.indexOf("</id>"));
    }
    public String getName(String metadata) {
        return metadata.substring(metadata.indexOf("<name>") + "<name>".length(), metadata.indexOf("</name>"));
    }

    public String getImageUrl(String metadata) {
        return metadata.substring(metadata.indexOf("<imageUrl>") + "<imageUrl>".length(), metadata.indexOf("</imageUrl>"));
    }

    public String getChannelKey(String metadata) {
        return metadata.substring(metadata.indexOf("<channelKey>") + "<channelKey>".length(), metadata.indexOf("</channelKey>"));
    }

    public String getChannelDesc(String metadata) {
        return metadata.substring(metadata.indexOf("<desc>") + "<desc>".length(), metadata.indexOf("</desc>"));
    }

    public Boolean checkFormatChannelRecommendation(String metaDataChannel) {
        // A payload counts as a channel recommendation only if it contains all five tags; their
        // order and nesting are not checked.
        return metaDataChannel.contains("<channel") && metaDataChannel.contains("<id>") && metaDataChannel.contains("<name>") && metaDataChannel.contains("<channelKey>") && metaDataChannel.contains("<imageUrl>");
    }
}
