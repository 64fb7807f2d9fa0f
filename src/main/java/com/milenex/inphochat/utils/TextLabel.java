/*
 * Turns raw chat message bodies into display text. Shared contacts and images become fixed string
 * resources, bodies wrapped in body tags are unwrapped, and text containing a colon gets emoji
 * spans. A singleton keeps the application context from ContextUtils for resource lookup. For
 * group messages, the body stored on the broadcast record with the same ID can replace the given
 * body.
 */
package com.milenex.inphochat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.modeldata.Broadcast;

public class TextLabel {

    private static final Logger logger = LoggerFactory.getLogger(TextLabel.class);
    private final Context context;
    private final static TextLabel instance = new TextLabel();

    public TextLabel() {
        context = ContextUtils.getContext();
    }

    public static TextLabel getInstance() {
        return instance;
    }

    /**
     * Checks run in order, so a body containing both the vCard marker and a thumbnail tag is
     * labelled as a contact; a null body gives an empty span.
     */
    public Spannable getTextSpannable(String body) {
        Spannable text = new SpannableString("");

        if (body != null) {
            if (body.contains("VCARD")) {
                text = new SpannableString(context.getString(R.string.label_share_contact));
            } else if (body.contains("<thumbnail>")) {
                text = new SpannableString(context.getString(R.string.label_share_image));

            } else {
                // Only bodies carrying both body tags are unwrapped by CustomMessageConverter
                // before emoji handling.
                if (body.contains("<body>") && body.contains("</body>")) {
                    body = CustomMessageConverter.getInstance().getBody(body);
                }
                text = getEmoticonOnly(body);
            }
        }

        return text;
    }

    public Spannable getEmoticonOnly(String message) {
        Spannable text = new SpannableString("");

        if (message != null) {
            // A colon is taken as the hint that emoticon codes may be present; other text becomes
            // a plain span.
            if (message.contains(":")) {
                text = EmoticonUtils.addEmoji(message);
            } else {
                text = new SpannableString(message);
            }
        }

        return text;
    }

    /**
     * Plain-string counterpart of getTextSpannable with the same label order, but it neither
     * unwraps body tags nor adds emoji.
     */
    public String getTextString(String body) {
        String text = "";

        if (body != null) {
            if (body.contains("VCARD")) {
                text = context.getString(R.string.label_share_contact);
            } else if (body.contains("<thumbnail>")) {
                text = context.getString(R.string.label_share_image);
            } else {
                text = body;
            }
        }

        return text;
    }

    public String getTextMessage(String messageID, String body, boolean isGroup) {
        String text = null;
        text = body;
        if (isGroup) {
            try {

                // A missing broadcast surfaces as a NullPointerException, which is logged and
                // leaves the given body as the result.
                Broadcast broadcast = BroadcastRepository.getInstance().getBroadcastByID(messageID);
                if (broadcast.getBody() != null) {
                    text = broadcast.getBody();
                }
            } catch (NullPointerException e) {

                LoggerUtils.getInstance().writeLogError(logger, "Null Pointer exception TextLabel", e);
            }
        }
        return text;
    }

    /**
     * Any text other than the three names, matched ignoring case, falls back to 3, the busy code.
     */
    public int getStatus(String message) {
        int status = 3; // BUSY = 3
        if (message.equalsIgnoreCase("Available")) {
            status = 1;// AVAILABLE = 1
        } else if (message.equalsIgnoreCase("Away")) {
            status = 2;// AWAY = 2
        } else if (message.equalsIgnoreCase("Busy")) {
            status = 3;// BUSY = 3
        }
        return status;
    }
}
