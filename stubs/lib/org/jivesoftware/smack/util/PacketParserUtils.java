/* Stand-in for the aSmack patch of PacketParserUtils: reads the stanzas that PacketReader, the providers and the
 * app meet into packets, with the patch's message and presence types, broadcast, bundle, targetUrl, kicked and
 * grantTo. Each parse starts on the element's start tag and ends on its end tag. */
package org.jivesoftware.smack.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.xmlpull.v1.XmlPullParser;

public class PacketParserUtils {
    private static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    public static Packet parseMessage(XmlPullParser parser) throws Exception {
        Message message = new Message();
        address(parser, message);
        message.setType(named(Message.Type.class, parser.getAttributeValue("", "type"), Message.Type.normal));
        message.setBroadcast("true".equals(parser.getAttributeValue("", "broadcast")));
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String name = parser.getName();
            if (name.equals("body")) {
                message.setBody(parser.nextText());
            } else if (name.equals("subject")) {
                message.setSubject(parser.nextText());
            } else if (name.equals("thread")) {
                message.setThread(parser.nextText());
            } else if (name.equals("targetUrl")) {
                message.setTargetURL(parser.nextText());
            } else if (name.equals("bundle")) {
                Bundle bundle = new Bundle();
                int bundleDepth = parser.getDepth();
                while (nextChild(parser, bundleDepth)) {
                    bundle.putString(parser.getName(), parser.nextText());
                }
                message.setBundle(bundle);
            } else if (name.equals("error")) {
                message.setError(parseError(parser));
            } else {
                // A Jive properties element also ends up here as an extension, while Smack 3.2.1
                // reads it into the message's properties.
                message.addExtension(parsePacketExtension(name, parser.getNamespace(), parser));
            }
        }
        return message;
    }

    public static Presence parsePresence(XmlPullParser parser) throws Exception {
        Presence presence = new Presence(named(Presence.Type.class, parser.getAttributeValue("", "type"), Presence.Type.available));
        address(parser, presence);
        presence.setKicked(parser.getAttributeValue("", "kicked"));
        presence.setGrantTo(parser.getAttributeValue("", "grantTo"));
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String name = parser.getName();
            if (name.equals("status")) {
                presence.setStatus(parser.nextText());
            } else if (name.equals("priority")) {
                // A priority that is not a number throws here, while Smack 3.2.1 ignores it and
                // leaves the priority at 0.
                presence.setPriority(Integer.parseInt(parser.nextText().trim()));
            } else if (name.equals("show")) {
                presence.setMode(named(Presence.Mode.class, parser.nextText(), null));
            } else if (name.equals("error")) {
                presence.setError(parseError(parser));
            } else {
                presence.addExtension(parsePacketExtension(name, parser.getNamespace(), parser));
            }
        }
        return presence;
    }

    /** Roster and resource binding are read here; every other child goes to its IQ provider. */
    public static IQ parseIQ(XmlPullParser parser, Connection connection) throws Exception {
        String id = parser.getAttributeValue("", "id");
        String to = parser.getAttributeValue("", "to");
        String from = parser.getAttributeValue("", "from");
        String type = parser.getAttributeValue("", "type");
        IQ iq = null;
        XMPPError error = null;
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String name = parser.getName();
            String namespace = parser.getNamespace();
            if (name.equals("error")) {
                error = parseError(parser);
            } else if (namespace.equals("jabber:iq:roster")) {
                iq = parseRoster(parser);
            } else if (namespace.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
                Bind bind = new Bind();
                int bindDepth = parser.getDepth();
                while (nextChild(parser, bindDepth)) {
                    if (parser.getName().equals("jid")) {
                        bind.setJid(parser.nextText());
                    }
                }
                iq = bind;
            } else {
                Object provider = ProviderManager.getInstance().getIQProvider(name, namespace);
                // A provider registered as a class is skipped, which leaves the IQ empty. Smack
                // 3.2.1 builds such an IQ from the class by reflection.
                if (provider instanceof IQProvider) {
                    iq = ((IQProvider) provider).parseIQ(parser);
                }
            }
        }
        // This stub returns an empty IQ for an unknown child and never uses connection. For an
        // unknown get or set, Smack 3.2.1 instead sends a feature-not-implemented error back and
        // returns null.
        if (iq == null) {
            iq = new IQ() {
                @Override
                public String getChildElementXML() {
                    return null;
                }
            };
        }
        iq.setPacketID(id);
        iq.setTo(to);
        iq.setFrom(from);
        iq.setType(named(IQ.Type.class, type == null ? null : type.toUpperCase(Locale.ROOT), IQ.Type.GET));
        iq.setError(error);
        return iq;
    }

    private static RosterPacket parseRoster(XmlPullParser parser) throws Exception {
        RosterPacket roster = new RosterPacket();
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if (!parser.getName().equals("item")) {
                continue;
            }
            RosterPacket.Item item = new RosterPacket.Item(parser.getAttributeValue("", "jid"), parser.getAttributeValue("", "name"));
            item.setItemType(named(RosterPacket.ItemType.class, parser.getAttributeValue("", "subscription"), RosterPacket.ItemType.none));
            item.setItemStatus(RosterPacket.ItemStatus.fromString(parser.getAttributeValue("", "ask")));
            int itemDepth = parser.getDepth();
            while (nextChild(parser, itemDepth)) {
                if (parser.getName().equals("group")) {
                    item.addGroupName(parser.nextText());
                }
            }
            roster.addRosterItem(item);
        }
        return roster;
    }

    public static XMPPError parseError(XmlPullParser parser) throws Exception {
        String code = parser.getAttributeValue("", "code");
        String type = parser.getAttributeValue("", "type");
        String condition = null;
        String text = null;
        List<PacketExtension> extensions = new ArrayList<PacketExtension>();
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String name = parser.getName();
            if (!parser.getNamespace().equals(NS_STANZAS)) {
                extensions.add(parsePacketExtension(name, parser.getNamespace(), parser));
            } else if (name.equals("text")) {
                text = parser.nextText();
            } else {
                condition = name;
            }
        }
        XMPPError.Type errorType = named(XMPPError.Type.class, type == null ? null : type.toUpperCase(Locale.ROOT), null);
        return new XMPPError(code == null ? 0 : Integer.parseInt(code), errorType, condition, text, extensions);
    }

    /**
     * The extension's provider reads it; without one it becomes a DefaultPacketExtension holding the text of
     * each element inside it by name ("" for an empty one).
     */
    public static PacketExtension parsePacketExtension(String elementName, String namespace, XmlPullParser parser) throws Exception {
        Object provider = ProviderManager.getInstance().getExtensionProvider(elementName, namespace);
        // As with IQs, a provider registered as a class is not used, so the extension is read as a
        // DefaultPacketExtension. Smack 3.2.1 fills the class by reflection.
        if (provider instanceof PacketExtensionProvider) {
            return ((PacketExtensionProvider) provider).parseExtension(parser);
        }
        DefaultPacketExtension extension = new DefaultPacketExtension(elementName, namespace);
        int depth = parser.getDepth();
        String open = null;
        for (int event = parser.next(); event != XmlPullParser.END_TAG || parser.getDepth() > depth; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                open = parser.getName();
                extension.setValue(open, "");
            } else if (event == XmlPullParser.TEXT && open != null) {
                extension.setValue(open, parser.getText());
            } else {
                open = null;
            }
        }
        return extension;
    }

    public static Collection<String> parseMechanisms(XmlPullParser parser) throws Exception {
        return childTexts(parser, "mechanism");
    }

    public static Collection<String> parseCompressionMethods(XmlPullParser parser) throws Exception {
        return childTexts(parser, "method");
    }

    public static SASLMechanism.Failure parseSASLFailure(XmlPullParser parser) throws Exception {
        return new SASLMechanism.Failure(firstChildName(parser));
    }

    public static StreamError parseStreamError(XmlPullParser parser) throws Exception {
        return new StreamError(firstChildName(parser));
    }

    private static List<String> childTexts(XmlPullParser parser, String childName) throws Exception {
        List<String> texts = new ArrayList<String>();
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if (parser.getName().equals(childName)) {
                texts.add(parser.nextText());
            }
        }
        return texts;
    }

    /** The name of the first element inside, e.g. the condition of a SASL failure or a stream error. */
    private static String firstChildName(XmlPullParser parser) throws Exception {
        String name = null;
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if (name == null) {
                name = parser.getName();
            }
        }
        return name;
    }

    /**
     * Moves to the next start tag directly inside the element at depth; false once on that element's end tag.
     * Whatever a caller leaves unread of a child is skipped.
     */
    private static boolean nextChild(XmlPullParser parser, int depth) throws Exception {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return false;
            }
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                return true;
            }
        }
    }

    private static void address(XmlPullParser parser, Packet packet) {
        String id = parser.getAttributeValue("", "id");
        packet.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
        packet.setTo(parser.getAttributeValue("", "to"));
        packet.setFrom(parser.getAttributeValue("", "from"));
    }

    /** The constant named by value, or otherwise when value names none. */
    private static <T extends Enum<T>> T named(Class<T> type, String value, T otherwise) {
        try {
            return value == null ? otherwise : Enum.valueOf(type, value);
        } catch (IllegalArgumentException e) {
            return otherwise;
        }
    }
}
