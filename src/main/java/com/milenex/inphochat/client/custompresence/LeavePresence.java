package com.milenex.inphochat.client.custompresence;

import org.jivesoftware.smack.packet.Presence;

/**
 * Leave presence sent to the bare group JID. The new owner's JID, if the group is handed over, is
 * set with setGrantTo and written by Presence as the "grantTo" attribute, e.g.
 * &lt;presence type="leave" grantTo="u@dom" to="room@group.dom"/&gt;.
 */
public class LeavePresence extends Presence {

    public LeavePresence() {
        super(Presence.Type.leave);
    }
}
