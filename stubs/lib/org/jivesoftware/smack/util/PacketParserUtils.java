/* Stand-in for the aSmack patch of Smack 3.2.1's PacketParserUtils: also reads broadcast, bundle, targetUrl (message) and kicked, grantTo (presence). */
package org.jivesoftware.smack.util;

import java.beans.PropertyDescriptor;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.sasl.SASLMechanism;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.ArrayList;
import java.util.Collection;
import org.jivesoftware.smack.packet.Bind;
import java.util.HashMap;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Presence;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParserException;
import java.util.Iterator;
import java.util.Map;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import android.os.Bundle;

public class PacketParserUtils
{
    private static final String PROPERTIES_NAMESPACE = "http://www.jivesoftware.com/xmlns/xmpp/properties";
    
    public static Packet parseMessage(final XmlPullParser parser) throws Exception {
        final Message message = new Message();
        final String id = parser.getAttributeValue("", "id");
        message.setPacketID((id == null) ? "ID_NOT_AVAILABLE" : id);
        message.setTo(parser.getAttributeValue("", "to"));
        message.setFrom(parser.getAttributeValue("", "from"));
        message.setType(Message.Type.fromString(parser.getAttributeValue("", "type")));
        message.setBroadcast("true".equalsIgnoreCase(parser.getAttributeValue("", "broadcast")));
        final String language = getLanguageAttribute(parser);
        String defaultLanguage = null;
        if (language != null && !"".equals(language.trim())) {
            message.setLanguage(language);
            defaultLanguage = language;
        }
        else {
            defaultLanguage = Packet.getDefaultLanguage();
        }
        boolean done = false;
        String thread = null;
        Map<String, Object> properties = null;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                final String elementName = parser.getName();
                final String namespace = parser.getNamespace();
                if (elementName.equals("subject")) {
                    String xmlLang = getLanguageAttribute(parser);
                    if (xmlLang == null) {
                        xmlLang = defaultLanguage;
                    }
                    final String subject = parseContent(parser);
                    if (message.getSubject(xmlLang) != null) {
                        continue;
                    }
                    message.addSubject(xmlLang, subject);
                }
                else if (elementName.equals("body")) {
                    String xmlLang = getLanguageAttribute(parser);
                    if (xmlLang == null) {
                        xmlLang = defaultLanguage;
                    }
                    final String body = parseContent(parser);
                    if (message.getBody(xmlLang) != null) {
                        continue;
                    }
                    message.addBody(xmlLang, body);
                }
                else if (elementName.equals("thread")) {
                    if (thread != null) {
                        continue;
                    }
                    thread = parser.nextText();
                }
                else if (elementName.equals("error")) {
                    message.setError(parseError(parser));
                }
                else if (elementName.equals("properties") && namespace.equals("http://www.jivesoftware.com/xmlns/xmpp/properties")) {
                    properties = parseProperties(parser);
                }
                else if (elementName.equals("bundle")) {
                    message.setBundle(parseBundle(parser));
                }
                else if (elementName.equals("targetUrl")) {
                    message.setTargetURL(parser.nextText());
                }
                else {
                    message.addExtension(parsePacketExtension(elementName, namespace, parser));
                }
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("message")) {
                    continue;
                }
                done = true;
            }
        }
        message.setThread(thread);
        if (properties != null) {
            for (final String name : properties.keySet()) {
                message.setProperty(name, properties.get(name));
            }
        }
        return message;
    }
    
    /** Each child element of bundle becomes a string entry named by the element. */
    private static Bundle parseBundle(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final Bundle bundle = new Bundle();
        final int depth = parser.getDepth();
        while (true) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                bundle.putString(parser.getName(), parser.nextText());
            }
            else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return bundle;
            }
        }
    }
    
    private static String parseContent(final XmlPullParser parser) throws XmlPullParserException, IOException {
        String content = "";
        final int parserDepth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != parserDepth) {
            content += parser.getText();
        }
        return content;
    }
    
    public static Presence parsePresence(final XmlPullParser parser) throws Exception {
        Presence.Type type = Presence.Type.available;
        final String typeString = parser.getAttributeValue("", "type");
        if (typeString != null && !typeString.equals("")) {
            try {
                type = Presence.Type.valueOf(typeString);
            }
            catch (final IllegalArgumentException iae) {
                System.err.println("Found invalid presence type " + typeString);
            }
        }
        final Presence presence = new Presence(type);
        presence.setKicked(parser.getAttributeValue("", "kicked"));
        presence.setGrantTo(parser.getAttributeValue("", "grantTo"));
        presence.setTo(parser.getAttributeValue("", "to"));
        presence.setFrom(parser.getAttributeValue("", "from"));
        final String id = parser.getAttributeValue("", "id");
        presence.setPacketID((id == null) ? "ID_NOT_AVAILABLE" : id);
        final String language = getLanguageAttribute(parser);
        if (language != null && !"".equals(language.trim())) {
            presence.setLanguage(language);
        }
        presence.setPacketID((id == null) ? "ID_NOT_AVAILABLE" : id);
        boolean done = false;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                final String elementName = parser.getName();
                final String namespace = parser.getNamespace();
                if (elementName.equals("status")) {
                    presence.setStatus(parser.nextText());
                }
                else if (elementName.equals("priority")) {
                    try {
                        final int priority = Integer.parseInt(parser.nextText());
                        presence.setPriority(priority);
                    }
                    catch (final NumberFormatException nfe) {}
                    catch (final IllegalArgumentException iae2) {
                        presence.setPriority(0);
                    }
                }
                else if (elementName.equals("show")) {
                    final String modeText = parser.nextText();
                    try {
                        presence.setMode(Presence.Mode.valueOf(modeText));
                    }
                    catch (final IllegalArgumentException iae3) {
                        System.err.println("Found invalid presence mode " + modeText);
                    }
                }
                else if (elementName.equals("error")) {
                    presence.setError(parseError(parser));
                }
                else if (elementName.equals("properties") && namespace.equals("http://www.jivesoftware.com/xmlns/xmpp/properties")) {
                    final Map<String, Object> properties = parseProperties(parser);
                    for (final String name : properties.keySet()) {
                        presence.setProperty(name, properties.get(name));
                    }
                }
                else {
                    presence.addExtension(parsePacketExtension(elementName, namespace, parser));
                }
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("presence")) {
                    continue;
                }
                done = true;
            }
        }
        return presence;
    }
    
    public static IQ parseIQ(final XmlPullParser parser, final Connection connection) throws Exception {
        IQ iqPacket = null;
        final String id = parser.getAttributeValue("", "id");
        final String to = parser.getAttributeValue("", "to");
        final String from = parser.getAttributeValue("", "from");
        final IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
        XMPPError error = null;
        boolean done = false;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                final String elementName = parser.getName();
                final String namespace = parser.getNamespace();
                if (elementName.equals("error")) {
                    error = parseError(parser);
                }
                else if (elementName.equals("query") && namespace.equals("jabber:iq:auth")) {
                    iqPacket = parseAuthentication(parser);
                }
                else if (elementName.equals("query") && namespace.equals("jabber:iq:roster")) {
                    iqPacket = parseRoster(parser);
                }
                else if (elementName.equals("query") && namespace.equals("jabber:iq:register")) {
                    iqPacket = parseRegistration(parser);
                }
                else if (elementName.equals("bind") && namespace.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
                    iqPacket = parseResourceBinding(parser);
                }
                else {
                    final Object provider = ProviderManager.getInstance().getIQProvider(elementName, namespace);
                    if (provider == null) {
                        continue;
                    }
                    if (provider instanceof IQProvider) {
                        iqPacket = ((IQProvider)provider).parseIQ(parser);
                    }
                    else {
                        if (!(provider instanceof Class)) {
                            continue;
                        }
                        iqPacket = (IQ)parseWithIntrospection(elementName, (Class)provider, parser);
                    }
                }
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("iq")) {
                    continue;
                }
                done = true;
            }
        }
        if (iqPacket == null) {
            if (IQ.Type.GET == type || IQ.Type.SET == type) {
                iqPacket = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        return null;
                    }
                };
                iqPacket.setPacketID(id);
                iqPacket.setTo(from);
                iqPacket.setFrom(to);
                iqPacket.setType(IQ.Type.ERROR);
                iqPacket.setError(new XMPPError(XMPPError.Condition.feature_not_implemented));
                connection.sendPacket(iqPacket);
                return null;
            }
            iqPacket = new IQ() {
                @Override
                public String getChildElementXML() {
                    return null;
                }
            };
        }
        iqPacket.setPacketID(id);
        iqPacket.setTo(to);
        iqPacket.setFrom(from);
        iqPacket.setType(type);
        iqPacket.setError(error);
        return iqPacket;
    }
    
    private static Authentication parseAuthentication(final XmlPullParser parser) throws Exception {
        final Authentication authentication = new Authentication();
        boolean done = false;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("username")) {
                    authentication.setUsername(parser.nextText());
                }
                else if (parser.getName().equals("password")) {
                    authentication.setPassword(parser.nextText());
                }
                else if (parser.getName().equals("digest")) {
                    authentication.setDigest(parser.nextText());
                }
                else {
                    if (!parser.getName().equals("resource")) {
                        continue;
                    }
                    authentication.setResource(parser.nextText());
                }
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("query")) {
                    continue;
                }
                done = true;
            }
        }
        return authentication;
    }
    
    private static RosterPacket parseRoster(final XmlPullParser parser) throws Exception {
        final RosterPacket roster = new RosterPacket();
        boolean done = false;
        RosterPacket.Item item = null;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("item")) {
                    final String jid = parser.getAttributeValue("", "jid");
                    final String name = parser.getAttributeValue("", "name");
                    item = new RosterPacket.Item(jid, name);
                    final String ask = parser.getAttributeValue("", "ask");
                    final RosterPacket.ItemStatus status = RosterPacket.ItemStatus.fromString(ask);
                    item.setItemStatus(status);
                    final String subscription = parser.getAttributeValue("", "subscription");
                    final RosterPacket.ItemType type = RosterPacket.ItemType.valueOf((subscription != null) ? subscription : "none");
                    item.setItemType(type);
                }
                if (!parser.getName().equals("group") || item == null) {
                    continue;
                }
                final String groupName = parser.nextText();
                if (groupName == null || groupName.trim().length() <= 0) {
                    continue;
                }
                item.addGroupName(groupName);
            }
            else {
                if (eventType != XmlPullParser.END_TAG) {
                    continue;
                }
                if (parser.getName().equals("item")) {
                    roster.addRosterItem(item);
                }
                if (!parser.getName().equals("query")) {
                    continue;
                }
                done = true;
            }
        }
        return roster;
    }
    
    private static Registration parseRegistration(final XmlPullParser parser) throws Exception {
        final Registration registration = new Registration();
        Map<String, String> fields = null;
        boolean done = false;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getNamespace().equals("jabber:iq:register")) {
                    final String name = parser.getName();
                    String value = "";
                    if (fields == null) {
                        fields = new HashMap<String, String>();
                    }
                    if (parser.next() == XmlPullParser.TEXT) {
                        value = parser.getText();
                    }
                    if (!name.equals("instructions")) {
                        fields.put(name, value);
                    }
                    else {
                        registration.setInstructions(value);
                    }
                }
                else {
                    registration.addExtension(parsePacketExtension(parser.getName(), parser.getNamespace(), parser));
                }
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("query")) {
                    continue;
                }
                done = true;
            }
        }
        registration.setAttributes(fields);
        return registration;
    }
    
    private static Bind parseResourceBinding(final XmlPullParser parser) throws IOException, XmlPullParserException {
        final Bind bind = new Bind();
        boolean done = false;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("resource")) {
                    bind.setResource(parser.nextText());
                }
                else {
                    if (!parser.getName().equals("jid")) {
                        continue;
                    }
                    bind.setJid(parser.nextText());
                }
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("bind")) {
                    continue;
                }
                done = true;
            }
        }
        return bind;
    }
    
    public static Collection<String> parseMechanisms(final XmlPullParser parser) throws Exception {
        final List<String> mechanisms = new ArrayList<String>();
        boolean done = false;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                final String elementName = parser.getName();
                if (!elementName.equals("mechanism")) {
                    continue;
                }
                mechanisms.add(parser.nextText());
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("mechanisms")) {
                    continue;
                }
                done = true;
            }
        }
        return mechanisms;
    }
    
    public static Collection<String> parseCompressionMethods(final XmlPullParser parser) throws IOException, XmlPullParserException {
        final List<String> methods = new ArrayList<String>();
        boolean done = false;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                final String elementName = parser.getName();
                if (!elementName.equals("method")) {
                    continue;
                }
                methods.add(parser.nextText());
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("compression")) {
                    continue;
                }
                done = true;
            }
        }
        return methods;
    }
    
    public static Map<String, Object> parseProperties(final XmlPullParser parser) throws Exception {
        final Map<String, Object> properties = new HashMap<String, Object>();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("property")) {
                boolean done = false;
                String name = null;
                String type = null;
                String valueText = null;
                Object value = null;
                while (!done) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.START_TAG) {
                        final String elementName = parser.getName();
                        if (elementName.equals("name")) {
                            name = parser.nextText();
                        }
                        else {
                            if (!elementName.equals("value")) {
                                continue;
                            }
                            type = parser.getAttributeValue("", "type");
                            valueText = parser.nextText();
                        }
                    }
                    else {
                        if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("property")) {
                            continue;
                        }
                        if ("integer".equals(type)) {
                            value = Integer.valueOf(valueText);
                        }
                        else if ("long".equals(type)) {
                            value = Long.valueOf(valueText);
                        }
                        else if ("float".equals(type)) {
                            value = Float.valueOf(valueText);
                        }
                        else if ("double".equals(type)) {
                            value = Double.valueOf(valueText);
                        }
                        else if ("boolean".equals(type)) {
                            value = Boolean.valueOf(valueText);
                        }
                        else if ("string".equals(type)) {
                            value = valueText;
                        }
                        else if ("java-object".equals(type)) {
                            try {
                                final byte[] bytes = StringUtils.decodeBase64(valueText);
                                final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                                value = in.readObject();
                            }
                            catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (name != null && value != null) {
                            properties.put(name, value);
                        }
                        done = true;
                    }
                }
            }
            else {
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals("properties")) {
                    break;
                }
                continue;
            }
        }
        return properties;
    }
    
    public static SASLMechanism.Failure parseSASLFailure(final XmlPullParser parser) throws Exception {
        String condition = null;
        boolean done = false;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("failure")) {
                    continue;
                }
                condition = parser.getName();
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("failure")) {
                    continue;
                }
                done = true;
            }
        }
        return new SASLMechanism.Failure(condition);
    }
    
    public static StreamError parseStreamError(final XmlPullParser parser) throws IOException, XmlPullParserException {
        StreamError streamError = null;
        boolean done = false;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                streamError = new StreamError(parser.getName());
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("error")) {
                    continue;
                }
                done = true;
            }
        }
        return streamError;
    }
    
    public static XMPPError parseError(final XmlPullParser parser) throws Exception {
        final String errorNamespace = "urn:ietf:params:xml:ns:xmpp-stanzas";
        String errorCode = "-1";
        String type = null;
        String message = null;
        String condition = null;
        final List<PacketExtension> extensions = new ArrayList<PacketExtension>();
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            if (parser.getAttributeName(i).equals("code")) {
                errorCode = parser.getAttributeValue("", "code");
            }
            if (parser.getAttributeName(i).equals("type")) {
                type = parser.getAttributeValue("", "type");
            }
        }
        boolean done = false;
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("text")) {
                    message = parser.nextText();
                }
                else {
                    final String elementName = parser.getName();
                    final String namespace = parser.getNamespace();
                    if ("urn:ietf:params:xml:ns:xmpp-stanzas".equals(namespace)) {
                        condition = elementName;
                    }
                    else {
                        extensions.add(parsePacketExtension(elementName, namespace, parser));
                    }
                }
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals("error")) {
                    continue;
                }
                done = true;
            }
        }
        XMPPError.Type errorType = XMPPError.Type.CANCEL;
        try {
            if (type != null) {
                errorType = XMPPError.Type.valueOf(type.toUpperCase());
            }
        }
        catch (final IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        return new XMPPError(Integer.parseInt(errorCode), errorType, condition, message, extensions);
    }
    
    public static PacketExtension parsePacketExtension(final String elementName, final String namespace, final XmlPullParser parser) throws Exception {
        final Object provider = ProviderManager.getInstance().getExtensionProvider(elementName, namespace);
        if (provider != null) {
            if (provider instanceof PacketExtensionProvider) {
                return ((PacketExtensionProvider)provider).parseExtension(parser);
            }
            if (provider instanceof Class) {
                return (PacketExtension)parseWithIntrospection(elementName, (Class)provider, parser);
            }
        }
        final DefaultPacketExtension extension = new DefaultPacketExtension(elementName, namespace);
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                if (parser.isEmptyElementTag()) {
                    extension.setValue(name, "");
                }
                else {
                    eventType = parser.next();
                    if (eventType != XmlPullParser.TEXT) {
                        continue;
                    }
                    final String value = parser.getText();
                    extension.setValue(name, value);
                }
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals(elementName)) {
                    continue;
                }
                done = true;
            }
        }
        return extension;
    }
    
    private static String getLanguageAttribute(final XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            final String attributeName = parser.getAttributeName(i);
            if ("xml:lang".equals(attributeName) || ("lang".equals(attributeName) && "xml".equals(parser.getAttributePrefix(i)))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }
    
    public static Object parseWithIntrospection(final String elementName, final Class objectClass, final XmlPullParser parser) throws Exception {
        boolean done = false;
        final Object object = objectClass.newInstance();
        while (!done) {
            final int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                final String stringValue = parser.nextText();
                final PropertyDescriptor descriptor = new PropertyDescriptor(name, objectClass);
                final Class propertyType = descriptor.getPropertyType();
                final Object value = decode(propertyType, stringValue);
                descriptor.getWriteMethod().invoke(object, value);
            }
            else {
                if (eventType != XmlPullParser.END_TAG || !parser.getName().equals(elementName)) {
                    continue;
                }
                done = true;
            }
        }
        return object;
    }
    
    private static Object decode(final Class type, final String value) throws Exception {
        if (type.getName().equals("java.lang.String")) {
            return value;
        }
        if (type.getName().equals("boolean")) {
            return Boolean.valueOf(value);
        }
        if (type.getName().equals("int")) {
            return Integer.valueOf(value);
        }
        if (type.getName().equals("long")) {
            return Long.valueOf(value);
        }
        if (type.getName().equals("float")) {
            return Float.valueOf(value);
        }
        if (type.getName().equals("double")) {
            return Double.valueOf(value);
        }
        if (type.getName().equals("java.lang.Class")) {
            return Class.forName(value);
        }
        return null;
    }
}
