/* Stand-in for the aSmack patch of smackx's VCard: the user's vcard-temp card as the app saves and loads it
 * (names, nickname, free fields, email, phones, addresses, organization, photo), with removeAvatar. smackx's
 * VCardProvider fills a received card through the setters. */
package org.jivesoftware.smackx.packet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class VCard extends IQ {
    private static final String[] PLACES = {"HOME", "WORK"};

    // Element name to text: the one-element fields (NICKNAME, JABBERID, URL...), the parts of N and of ORG.
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final Map<String, String> name = new LinkedHashMap<String, String>();
    private final Map<String, String> organization = new LinkedHashMap<String, String>();
    // By place (HOME or WORK): the email address, phone numbers by type, address parts by name.
    private final Map<String, String> emails = new HashMap<String, String>();
    private final Map<String, Map<String, String>> phones = new HashMap<String, Map<String, String>>();
    private final Map<String, Map<String, String>> addresses = new HashMap<String, Map<String, String>>();
    private String photo;

    public String getField(String field) {
        return fields.get(field);
    }

    /** A null value drops the field. */
    public void setField(String field, String value) {
        put(fields, field, value);
    }

    public String getFirstName() {
        return name.get("GIVEN");
    }

    public void setFirstName(String firstName) {
        put(name, "GIVEN", firstName);
    }

    public void setMiddleName(String middleName) {
        put(name, "MIDDLE", middleName);
    }

    public String getLastName() {
        return name.get("FAMILY");
    }

    public void setLastName(String lastName) {
        put(name, "FAMILY", lastName);
    }

    public String getNickName() {
        return fields.get("NICKNAME");
    }

    public void setNickName(String nickName) {
        setField("NICKNAME", nickName);
    }

    public String getJabberId() {
        return fields.get("JABBERID");
    }

    public void setJabberId(String jabberId) {
        setField("JABBERID", jabberId);
    }

    public String getOrganization() {
        return organization.get("ORGNAME");
    }

    public void setOrganization(String organization) {
        put(this.organization, "ORGNAME", organization);
    }

    public void setOrganizationUnit(String unit) {
        put(organization, "ORGUNIT", unit);
    }

    public String getEmailHome() {
        return emails.get("HOME");
    }

    public void setEmailHome(String email) {
        put(emails, "HOME", email);
    }

    public void setEmailWork(String email) {
        put(emails, "WORK", email);
    }

    public String getPhoneHome(String type) {
        return placed(phones, "HOME").get(type);
    }

    public void setPhoneHome(String type, String number) {
        put(placed(phones, "HOME"), type, number);
    }

    public String getPhoneWork(String type) {
        return placed(phones, "WORK").get(type);
    }

    public void setPhoneWork(String type, String number) {
        put(placed(phones, "WORK"), type, number);
    }

    public String getAddressFieldHome(String field) {
        return placed(addresses, "HOME").get(field);
    }

    public void setAddressFieldHome(String field, String value) {
        put(placed(addresses, "HOME"), field, value);
    }

    public String getAddressFieldWork(String field) {
        return placed(addresses, "WORK").get(field);
    }

    public void setAddressFieldWork(String field, String value) {
        put(placed(addresses, "WORK"), field, value);
    }

    /** The photo's bytes, or null when the card has none. */
    public byte[] getAvatar() {
        return photo == null ? null : StringUtils.decodeBase64(photo);
    }

    public void setAvatar(byte[] bytes) {
        photo = bytes == null ? null : StringUtils.encodeBase64(bytes);
    }

    /** The photo as the BINVAL element holds it (base64). */
    public void setEncodedImage(String encoded) {
        photo = encoded;
    }

    /** Drops the photo, so that the next save sends the card without one. */
    public void removeAvatar() {
        photo = null;
    }

    /** Stores this card as the logged-in user's. */
    public void save(Connection connection) throws XMPPException {
        setType(IQ.Type.SET);
        request(connection);
    }

    /** Replaces this card's content with the logged-in user's stored card. */
    public void load(Connection connection) throws XMPPException {
        load(connection, null);
    }

    /** Replaces this card's content with the stored card of user (a bare JID). */
    public void load(Connection connection, String user) throws XMPPException {
        setType(IQ.Type.GET);
        setTo(user);
        Packet reply = request(connection);
        if (reply instanceof VCard) {
            VCard card = (VCard) reply;
            replace(fields, card.fields);
            replace(name, card.name);
            replace(organization, card.organization);
            replace(emails, card.emails);
            replace(phones, card.phones);
            replace(addresses, card.addresses);
            photo = card.photo;
        }
    }

    private Packet request(Connection connection) throws XMPPException {
        if (!connection.isAuthenticated()) {
            throw new IllegalArgumentException("Connection is not authenticated");
        }
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(getPacketID()));
        connection.sendPacket(this);
        Packet reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (reply == null) {
            throw new XMPPException("No reply to the vCard request");
        }
        if (reply.getError() != null) {
            throw new XMPPException(reply.getError());
        }
        return reply;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<vCard xmlns=\"vcard-temp\">");
        group(xml, "N", null, name);
        group(xml, "ORG", null, organization);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text(xml, field.getKey(), field.getValue());
        }
        if (photo != null) {
            xml.append("<PHOTO><BINVAL>").append(photo).append("</BINVAL></PHOTO>");
        }
        for (String place : PLACES) {
            if (emails.containsKey(place)) {
                xml.append("<EMAIL><").append(place).append("/><INTERNET/>");
                text(xml, "USERID", emails.get(place));
                xml.append("</EMAIL>");
            }
            for (Map.Entry<String, String> phone : placed(phones, place).entrySet()) {
                xml.append("<TEL><").append(place).append("/><").append(phone.getKey()).append("/>");
                text(xml, "NUMBER", phone.getValue());
                xml.append("</TEL>");
            }
            group(xml, "ADR", place, placed(addresses, place));
        }
        return xml.append("</vCard>").toString();
    }

    /** &lt;tag&gt;&lt;place/&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/tag&gt;, left out when there are no values. */
    private static void group(StringBuilder xml, String tag, String place, Map<String, String> values) {
        if (values.isEmpty()) {
            return;
        }
        xml.append('<').append(tag).append('>');
        if (place != null) {
            xml.append('<').append(place).append("/>");
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            text(xml, value.getKey(), value.getValue());
        }
        xml.append("</").append(tag).append('>');
    }

    private static void text(StringBuilder xml, String tag, String text) {
        xml.append('<').append(tag).append('>').append(StringUtils.escapeForXML(text)).append("</").append(tag).append('>');
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    private static Map<String, String> placed(Map<String, Map<String, String>> byPlace, String place) {
        Map<String, String> values = byPlace.get(place);
        if (values == null) {
            values = new LinkedHashMap<String, String>();
            byPlace.put(place, values);
        }
        return values;
    }

    private static <V> void replace(Map<String, V> map, Map<String, V> with) {
        map.clear();
        map.putAll(with);
    }
}
