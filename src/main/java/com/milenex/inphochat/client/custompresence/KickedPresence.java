package com.milenex.inphochat.client.custompresence;

import org.jivesoftware.smack.packet.Presence;

/**
 * Kick presence sent to the group room. The kicked member's JID is set with setKicked and written
 * by Presence as the "kicked" attribute, e.g.
 * &lt;presence type="kick" kicked="u@dom" to="room@group.dom/me"/&gt;.
 */
public class KickedPresence extends Presence {

    public KickedPresence() {
        super(Presence.Type.kick);
    }
}
