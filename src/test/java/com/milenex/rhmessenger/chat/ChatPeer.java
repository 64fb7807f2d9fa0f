package com.milenex.rhmessenger.chat;

import com.milenex.inphochat.client.customekstension.MediaPacketExtension;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Message m = (Message) inbox.nextResult(500);
            if (m != null && m.getType() == Message.Type.chat && (m.getBody() != null || m.toXML().contains("<transfer"))) {
                Message ack = new Message(m.getFrom(), Message.Type.ack);
                ack.setPacketID(m.getPacketID());
                connection.sendPacket(ack);
                return m;
            }
        }
        return null;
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
        String boundary = "---------------------------boundary";
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:9090/plugins/app/upload").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"recipient\"\r\n\r\n" + user + "\r\n--" + boundary
                    + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String url = reply.substring(reply.indexOf("<url>") + 5, reply.indexOf("</url>")).replace("&amp;", "&");
        Message media = new Message(user + "@localhost", Message.Type.chat);
        media.setPacketID(id);
        media.addExtension(new MediaPacketExtension("", MediaPacketExtension.Type.image, url, name, String.valueOf(data.length), "image/jpeg"));
        connection.sendPacket(media);
    }
}
