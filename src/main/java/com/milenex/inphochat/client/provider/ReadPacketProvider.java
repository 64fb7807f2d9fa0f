package com.milenex.inphochat.client.provider;

import com.milenex.inphochat.client.customekstension.ReadPacketExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a ReadPacketExtension from the id and count attributes of a read element, then moves on
 * to its closing tag.
 */
public class ReadPacketProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        ReadPacketExtension read = new ReadPacketExtension();
        read.setId(parser.getAttributeValue("", "id"));
        String count = parser.getAttributeValue("", "count");
        // A missing count stays null; non-numeric text throws and the extension is not returned.
        if (count != null) {
            read.setCount(Integer.valueOf(count));
        }

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ReadPacketExtension.ELEMENT)) {
                done = true;
            }
        }
        return read;
    }
}
