/*
 * Turns a channel element from an XmlPullParser into a ChannelExtension. It reads events until the
 * closing channel tag, and each recognized start tag sets a field or adds to a list. Unrecognized
 * tags are skipped, and exceptions raised during parsing are passed on to the caller.
 */
package com.milenex.inphochat.client.channel;

import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.inphochat.modeldata.ChannelUsers;

import java.util.Locale;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChannelProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {

        ChannelExtension channelExtension = new ChannelExtension();
        String name;
        boolean done = false;
        while (!done) {
            // name is null for text events, but it is only read when the event is a START_TAG.
            int eventType = parser.next();
            name = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if (name.equalsIgnoreCase("subscription")) {
                    channelExtension.setSubcriptionStatus(parser.getAttributeValue(null, "status"));
                } else if (name.equalsIgnoreCase("id")) {
                    // Text that is not a number throws NumberFormatException, which ends the whole
                    // parse.
                    channelExtension.setChannelId(Integer.valueOf(parser.nextText()));
                } else if (name.equalsIgnoreCase("name")) {
                    channelExtension.setChannelName(parser.nextText());
                } else if (name.equalsIgnoreCase("channelKey")) {
                    channelExtension.setChannelKey(parser.nextText());
                } else if (name.equalsIgnoreCase("imageUrl")) {
                    channelExtension.setImageUrl(parser.nextText());
                } else if (name.equalsIgnoreCase("desc")) {
                    channelExtension.setChannelDesc(parser.nextText());
                } else if (name.equalsIgnoreCase("subscriptionStatus")) {
                    channelExtension.setChannelSubscriptionStatus(parser.nextText());
                } else if (name.equalsIgnoreCase("deleted")) {
                    channelExtension.setDeletedBy(parser.getAttributeValue(null, "by"));
                    channelExtension.setReason(parser.getAttributeValue(null, "reason"));
                } else if (name.equalsIgnoreCase("affiliation")) {
                    // Both the new and old attributes must be present. A missing new attribute
                    // fails at the equals call, and a missing old attribute fails at toUpperCase.
                    String newRole = parser.getAttributeValue(null, "new");
                    String oldRole = parser.getAttributeValue(null, "old");

                    // The role comparison is case-sensitive, unlike tag matching. For example,
                    // new="admin" old="member" is added to the added list with types ADMIN and
                    // MEMBER, while any other new role goes to the deleted list.
                    if (newRole.equals("admin") || newRole.equals("owner")) {
                        channelExtension.addUserManagements(new UserManagement(parser.getAttributeValue(null, "jid"), ChannelUsers.UserType.valueOf(newRole.toUpperCase(Locale.ROOT)), parser.getAttributeValue(null, "name"), ChannelUsers.UserType.valueOf(oldRole.toUpperCase(Locale.ROOT))));
                    } else {
                        channelExtension.addDeletedUserManagements(new UserManagement(parser.getAttributeValue(null, "jid"), ChannelUsers.UserType.valueOf(newRole.toUpperCase(Locale.ROOT)), parser.getAttributeValue(null, "name"), ChannelUsers.UserType.valueOf(oldRole.toUpperCase(Locale.ROOT))));
                    }

                } else if (name.equalsIgnoreCase("action")) {
                    ChannelExtension.Action action = ChannelExtension.Action.valueOf(parser.nextText());
                    channelExtension.setAction(action);
                } else if (name.equalsIgnoreCase("request")) {
                    // A request is recorded only after a subscriptionRequests or
                    // unsubscriptionRequests tag has set the action. Each later request replaces
                    // the previous one, so only the last request is kept.
                    if (channelExtension.getSubscriptionAction() != null) {
                        channelExtension.setUserManagement(new UserManagement(parser.getAttributeValue(null, "from"), channelExtension.getSubscriptionAction(), parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "subscriptionDate")));
                    }
                } else if (name.equalsIgnoreCase("unsubscriptionRequests")) {
                    channelExtension.setSubscriptionAction(UserManagement.actionType.unsubscribe_request);
                } else if (name.equalsIgnoreCase("subscriptionRequests")) {
                    channelExtension.setSubscriptionAction(UserManagement.actionType.request);
                }


            } else if (eventType == XmlPullParser.END_TAG) {
                // The loop stops at the first end tag named exactly "channel", compared
                // case-sensitively, and leaves the parser positioned on that tag.
                if (parser.getName().equals("channel")) {
                    done = true;
                }
            }
        }

        return channelExtension;
    }


}
