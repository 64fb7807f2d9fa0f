/* Stand-in for the maker's XMPP server: one client connection (stream, SASL PLAIN, bind, session), as Smack 3
 * negotiates it on a plain socket; its stanzas go to XmppServer. */
package stubserver;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class XmppSession implements Runnable {
    static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    static final String NS_STREAMS = "http://etherx.jabber.org/streams";
    private static final AtomicInteger streams = new AtomicInteger();

    private final XmppServer server;
    private final Socket socket;
    private final Writer out;
    /** Bare JID once SASL succeeded. */
    volatile String user;
    /** Full JID once bound. */
    volatile String jid;
    /** The password the session logged in with; a later verification elsewhere changes the account's. */
    private volatile String password;
    /** The last available presence the client sent (null before the initial presence or after unavailable). */
    volatile XmppElement presence;
    private volatile boolean closed;

    XmppSession(XmppServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    @Override
    public void run() {
        try {
            XMLStreamReader reader = XmppElement.factory().createXMLStreamReader(socket.getInputStream(), "UTF-8");
            while (!closed && reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    if (reader.getLocalName().equals("stream") && NS_STREAMS.equals(reader.getNamespaceURI())) {
                        openStream();
                    } else {
                        handle(XmppElement.read(reader));
                    }
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    break; // </stream:stream>
                }
            }
        } catch (Exception e) {
            // the client went away or sent what is not XML: the session ends
        } finally {
            close();
        }
    }

    /** A stream header (the first, or the restart after SASL): answer with ours and the features. */
    private void openStream() {
        StringBuilder reply = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
                + " xmlns:stream=\"" + NS_STREAMS + "\" id=\"s" + streams.incrementAndGet() + "\" from=\"" + Store.DOMAIN
                + "\" version=\"1.0\"><stream:features>");
        if (user == null) {
            reply.append("<mechanisms xmlns=\"" + NS_SASL + "\"><mechanism>PLAIN</mechanism></mechanisms>");
        } else {
            reply.append("<bind xmlns=\"" + NS_BIND + "\"/><session xmlns=\"" + NS_SESSION + "\"/>");
        }
        write(reply.append("</stream:features>").toString());
    }

    private void handle(XmppElement element) {
        if (user == null) {
            if (element.name.equals("auth") && NS_SASL.equals(element.ns)) {
                authenticate(element);
            } else if (element.name.equals("iq")) {
                write(XmppServer.error(element, "cancel", "not-authorized").toXml());
            }
            return;
        }
        if (!current()) {
            return;
        }
        if (jid == null) {
            bindOrSession(element);
            return;
        }
        element.attr("from", jid);
        server.stanza(this, element);
    }

    /** SASL PLAIN: authzid NUL authcid NUL password. A password of an earlier verification gets device-changed. */
    private void authenticate(XmppElement auth) {
        String condition = "not-authorized";
        if ("PLAIN".equals(auth.attr("mechanism"))) {
            try {
                String[] parts = new String(Base64.getMimeDecoder().decode(auth.text().trim()), StandardCharsets.UTF_8)
                        .split("\u0000", -1);
                String username = Store.node(parts[1]);
                switch (server.store.login(username, parts[2])) {
                    case OK:
                        user = Store.userJid(username);
                        password = parts[2];
                        write("<success xmlns=\"" + NS_SASL + "\"/>");
                        return;
                    case DEVICE_CHANGED:
                        condition = "device-changed";
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                condition = "malformed-request";
            }
        } else {
            condition = "invalid-mechanism";
        }
        write("<failure xmlns=\"" + NS_SASL + "\"><" + condition + "/></failure>");
    }

    private void bindOrSession(XmppElement iq) {
        XmppElement bind = iq.child("bind", NS_BIND);
        if (iq.name.equals("iq") && bind != null) {
            String resource = bind.childText("resource");
            if (resource == null || resource.trim().isEmpty()) {
                resource = "stub" + streams.incrementAndGet();
            }
            jid = user + "/" + resource.trim();
            server.bound(this);
            XmppElement result = XmppServer.result(iq);
            result.add(new XmppElement("bind", NS_BIND)).addText("jid", jid);
            write(result.toXml());
        } else if (iq.name.equals("iq") && iq.child("session", NS_SESSION) != null) {
            write(XmppServer.result(iq).toXml());
        } else if (iq.name.equals("iq")) {
            write(XmppServer.error(iq, "cancel", "not-allowed").toXml());
        }
    }

    /** False (and the session ends) once the number was verified again, on another device, since this login. */
    boolean current() {
        Store.Account account = server.store.account(user);
        if (account == null || !password.equals(account.password)) {
            write("<stream:error><not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>");
            close();
            return false;
        }
        return true;
    }

    void send(XmppElement stanza) {
        write(stanza.toXml());
    }

    synchronized void write(String xml) {
        if (closed) {
            return;
        }
        try {
            out.write(xml);
            out.flush();
        } catch (IOException e) {
            closeSocket();
        }
    }

    boolean isClosed() {
        return closed;
    }

    /** Ends the session: the stream is closed and the server forgets it (broadcasting unavailable). */
    void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            try {
                out.write("</stream:stream>");
                out.flush();
            } catch (IOException e) {
                // already gone
            }
            closed = true;
        }
        closeSocket();
        server.ended(this);
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException e) {
            // nothing left to close
        }
    }
}
