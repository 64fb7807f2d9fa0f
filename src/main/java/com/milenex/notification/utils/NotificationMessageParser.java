package com.milenex.notification.utils;

import com.milenex.inphochat.R;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.stickers.Stickers;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;

/**
 * Turns a stored message text into the one line a notification shows: a label for a contact,
 * media, sticker or channel recommendation, the promotion name for a coupon, otherwise the body
 * text with group member markers resolved to names.
 */
public class NotificationMessageParser {

    public static String parse(String text, boolean isBroadcast, String bundleExtra) {
        if (text == null) {
            return "";
        }
        if (bundleExtra != null) {
            try {
                MessageJsonBundle bundle = ObjectMapperUtils.getInstance().getObjectMapper()
                        .readValue(bundleExtra, MessageJsonBundle.class);
                if (bundle.getPromoExtension() != null && bundle.getPromoExtension().getName() != null) {
                    return bundle.getPromoExtension().getName();
                }
            } catch (Exception e) {
                // not a bundle this parser can read: the text decides
            }
        }

        CustomMessageConverter converter = CustomMessageConverter.getInstance();
        String body = text.contains("<body>") && text.contains("</body>") ? converter.getBody(text) : null;
        // A broadcast carries its typed text beside the attachment; that text is shown.
        if (isBroadcast && body != null && body.trim().length() > 0) {
            return body;
        }
        if (text.contains("BEGIN:VCARD") && text.contains("END:VCARD")) {
            return ContextUtils.getString(R.string.label_share_contact);
        }
        if (text.contains("</transfer>") && text.contains("<type>") && text.contains("</type>")) {
            String type = converter.getType(text);
            if (type.equalsIgnoreCase(FilesUtils.FileType.image.name())) {
                return ContextUtils.getString(R.string.label_share_image);
            } else if (type.equalsIgnoreCase(FilesUtils.FileType.audio.name())) {
                return ContextUtils.getString(R.string.label_share_audio);
            } else if (type.equalsIgnoreCase(FilesUtils.FileType.video.name())) {
                return ContextUtils.getString(R.string.label_share_video);
            } else if (type.equalsIgnoreCase(FilesUtils.FileType.document.name())) {
                return ContextUtils.getString(R.string.label_share_document);
            }
        }
        if (Stickers.getInstance().isStickers(text)) {
            return ContextUtils.getString(R.string.label_share_stickers);
        }
        if (converter.checkFormatChannelRecommendation(text)) {
            return ContextUtils.getString(R.string.label_share_recommend);
        }
        return converter.getGroupMessage(body != null ? body : text);
    }
}
