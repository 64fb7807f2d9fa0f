/*
 * Parses a group IQ from a pull parser, filling a new GroupIQ with one Occupant per occupant
 * element and with the text of the group-name, thumbnail and url elements. It stops at the closing
 * group tag. Occupants are appended in document order.
 */
package com.milenex.inphochat.client.group;

import com.milenex.inphochat.model.Occupant;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        GroupIQ groupIQ = new GroupIQ();

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String element = parser.getName();
            if (eventType == XmlPullParser.START_TAG)
            {
                if(element.equalsIgnoreCase("occupant")){
                    // The jid and affiliation attributes are read with an empty namespace. A
                    // missing attribute yields null from the parser and is passed on to Occupant
                    // as is. The occupant element is not consumed here, so any children it has are
                    // still scanned.
                    groupIQ.addOccupant(new Occupant(parser.getAttributeValue("", "jid"),parser.getAttributeValue("","affiliation")));
                } else if(element.equalsIgnoreCase("group-name"))
                {
                    groupIQ.setGroupname(parser.nextText());
                }  else if (element.equalsIgnoreCase("thumbnail"))
                {
                    groupIQ.setThumbnail(parser.nextText());
                } else if (element.equalsIgnoreCase("url"))
                {
                    groupIQ.setUrl(parser.nextText());
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                // The end tag name is compared case-sensitively, unlike the start tags above.
                if (parser.getName().equals("group"))
                {
                    done = true;
                }
            }
        }
        return groupIQ;
    }
}
