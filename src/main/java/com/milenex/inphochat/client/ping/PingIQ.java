package com.milenex.inphochat.client.ping;

import org.jivesoftware.smack.packet.IQ;

/**
 * XMPP ping (urn:xmpp:ping) as built by PingIQProvider; the listener answers it with a result IQ.
 */
public class PingIQ extends IQ {

    @Override
    public String getChildElementXML() {
        return "<ping xmlns=\"urn:xmpp:ping\"/>";
    }
}
