package com.milenex.rhmessenger.chat;

import com.milenex.inphochat.client.customekstension.MediaPacketExtension;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** The other side of a chat (AppTestSupport.otherUser): takes the app's chats and acks them as the app's client does. */
class ChatPeer {
    final String jid;
    final XMPPConnection connection;
    private final PacketCollector inbox;

    ChatPeer(String username) throws Exception {
        connection = AppTestSupport.otherUser(username);
        inbox = connection.createPacketCollector(new PacketTypeFilter(Message.class));
        jid = username + "@localhost";
    }

    /** The next chat with a body or a media transfer, acked (the server turns the ack into the sender's receipt); null after 15 s. */
    Message nextChat() {
        Message m = AppTestSupport.nextMessage(inbox,
                c -> c.getType() == Message.Type.chat && (c.getBody() != null || c.toXML().contains("<transfer")));
        if (m != null) {
            Message ack = new Message(m.getFrom(), Message.Type.ack);
            ack.setPacketID(m.getPacketID());
            connection.sendPacket(ack);
        }
        return m;
    }

    /** The file that a media chat's URL serves. */
    static byte[] download(Message media) throws IOException {
        String xml = media.toXML();
        String url = xml.substring(xml.indexOf("<url>") + 5, xml.indexOf("</url>")).replace("&amp;", "&");
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    Message send(String toJid, String id, String body) {
        Message message = new Message(toJid, Message.Type.chat);
        message.setPacketID(id);
        message.setBody(body);
        connection.sendPacket(message);
        return message;
    }

    /** Uploads a photo as the app's UploadService does and sends it to user (JID node) as a media chat. */
    void sendPhoto(String user, String id, String name, byte[] data) throws Exception {
        String url = ServerUser.upload("recipient", user, name, data);
        Message media = new Message(user + "@localhost", Message.Type.chat);
        media.setPacketID(id);
        media.addExtension(new MediaPacketExtension("", MediaPacketExtension.Type.image, url, name, String.valueOf(data.length), "image/jpeg"));
        connection.sendPacket(media);
    }
}
