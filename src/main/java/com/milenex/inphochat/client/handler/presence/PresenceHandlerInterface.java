/*
 * PresenceHandler calls isMatch to pick a handler, then calls processPresence with the shared
 * listener.
 */
package com.milenex.inphochat.client.handler.presence;

import com.milenex.inphochat.listener.PresenceListener;

import org.jivesoftware.smack.packet.Presence;

public interface PresenceHandlerInterface {
    boolean isMatch(Presence presence);

    void processPresence(Presence presence, PresenceListener presenceListener);
}
