package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * Turns a stanza kept as text (push payloads, archives, channel posts, flagged messages) into a
 * parser standing on its root start tag, ready for PacketParserUtils.parseMessage/parsePresence.
 */
public class ParsingPacketUtils {
    private static final Logger logger = LoggerFactory.getLogger(ParsingPacketUtils.class);

    public static XmlPullParser getMessageParser(String message) {
        return getParser(message);
    }

    public static XmlPullParser getPresenceParser(String presence) {
        return getParser(presence);
    }

    /**
     * Namespace-aware, as on the XMPP connection. Returns null when the text cannot be read.
     */
    private static XmlPullParser getParser(String stanza) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(stanza));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
            return parser;
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error parsing stanza", e);
            return null;
        }
    }
}
