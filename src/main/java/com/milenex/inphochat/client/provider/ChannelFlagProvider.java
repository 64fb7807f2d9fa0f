/*
 * Builds a ChannelFlagExtension from a flag element. It first reads the id, channelId and
 * requesterName attributes, then pulls events until the closing flag tag. Child type, id and
 * channelId elements set those fields, and the id and channelId elements override the attributes.
 * A nested message element is handed to Smack's message parser and marks the flag as a message
 * flag. Reason and approval elements are read from their attributes only.
 */
package com.milenex.inphochat.client.provider;

import com.milenex.inphochat.client.channel.jsonobject.Approval;
import com.milenex.inphochat.client.channel.jsonobject.Reason;
import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.CalendarUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class ChannelFlagProvider implements PacketExtensionProvider {

    public ChannelFlagProvider() {

    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        ChannelFlagExtension flag = new ChannelFlagExtension();

        // Attributes are read while the parser still sits on the opening flag tag; an attribute
        // that is absent gives null.
        flag.setId(parser.getAttributeValue("", "id"));
        flag.setChannelId(parser.getAttributeValue("", "channelId"));
        flag.setRequesterName(parser.getAttributeValue("", "requesterName"));

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            // Text events have no name, so the name is only used after the START_TAG check.
            String elementName = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if (elementName.equalsIgnoreCase("type")) {
                    String typeString = parser.nextText();
                    // valueOf needs the exact constant name; any other text throws
                    // IllegalArgumentException out of the whole parse.
                    flag.setType(ChannelFlagExtension.FlaggedType.valueOf(typeString));

                } else if (elementName.equalsIgnoreCase("id")) {
                    flag.setId(parser.nextText());

                } else if (elementName.equalsIgnoreCase("channelId")) {
                    flag.setChannelId(parser.nextText());

                } else if (elementName.equalsIgnoreCase("message")) {
                    Message messageModel = (Message) PacketParserUtils.parseMessage(parser);
                    // The type is forced to message here, overriding any earlier type element, and
                    // the parsed message's packet id is copied onto the flag.
                    flag.setType(ChannelFlagExtension.FlaggedType.message);
                    flag.setMessageModel(messageModel);
                    flag.setPacketId(messageModel.getPacketID());

                } else if (elementName.equalsIgnoreCase("reason")) {
                    String desc = parser.getAttributeValue("", "desc");
                    String code = parser.getAttributeValue("", "code");
                    // code is an ordinal into ReasonCode; a missing or non-numeric code throws
                    // NumberFormatException.
                    int index = Integer.parseInt(code);
                    Reason.ReasonCode[] codes = Reason.ReasonCode.values();
                    // An out-of-range ordinal leaves the reason unset. For example, with three
                    // constants, code 2 maps to the third and code 3 is dropped.
                    if (index >= 0 && index < codes.length) {
                        Reason.ReasonCode c = codes[index];
                        flag.setReason(new Reason(c, desc));
                    }

                } else if (elementName.equalsIgnoreCase("approval")) {
                    String by = parser.getAttributeValue("", "by");
                    String role = parser.getAttributeValue("", "role");
                    String status = parser.getAttributeValue("", "status");
                    String at = parser.getAttributeValue("", "at");

                    // status and role must match enum constant names exactly, and the at text is
                    // turned into a time by CalendarUtils.getSendTime.
                    flag.setApproval(new Approval(
                            Approval.Status.valueOf(status),
                            by,
                            Channel.Role.valueOf(role),
                            CalendarUtils.getInstance().getSendTime(at)
                    ));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Only the flag end tag stops the loop; end tags of the children are passed over.
                if (parser.getName().equals("flag")) {
                    done = true;
                }
            }
        }
        return flag;
    }
}
