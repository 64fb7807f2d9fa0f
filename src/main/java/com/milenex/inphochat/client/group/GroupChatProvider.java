/*
 * Parses a group chat packet extension from a pull parser positioned inside it. The text of the
 * group-name, thumbnail and url child elements is copied into a new GroupChatExtension, and the
 * loop returns once the closing group tag is reached.
 */
package com.milenex.inphochat.client.group;

import org.jivesoftware.smack.packet.GroupChatExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupChatProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        GroupChatExtension groupChat = new GroupChatExtension();

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            // The name is only used after the start-tag check, since it can be null for text
            // events.
            String element = parser.getName();
            if (eventType == XmlPullParser.START_TAG)
            {
                // Start tags are matched ignoring case, while the closing group tag below must
                // match exactly. Unknown start tags are skipped, but their children are still
                // examined.
                if(element.equalsIgnoreCase("group-name"))
                {
                    // nextText consumes the element's text and its end tag, so the next iteration
                    // sees the following sibling.
                    groupChat.setGroupName(parser.nextText());
                } else if (element.equalsIgnoreCase("thumbnail"))
                {
                    groupChat.setThumbnail(parser.nextText());
                } else if (element.equalsIgnoreCase("url"))
                {
                    groupChat.setUrl(parser.nextText());
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                // End tags other than group, including those of unknown elements, are ignored and
                // the loop continues.
                if (parser.getName().equals("group"))
                {
                    done = true;
                }
            }
        }

        return groupChat;
    }
}
