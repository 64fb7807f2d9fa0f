/*
 * Handles unsubscribe presences by sending a negative subscription reply to the sender, but only
 * if the sender still has a roster entry.
 */
package com.milenex.inphochat.client.handler.presence;

import android.os.Bundle;

import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.listener.PresenceListener;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;

public class PresenceDeleteFriendHandler implements PresenceHandlerInterface {

    private final static PresenceDeleteFriendHandler instance = new PresenceDeleteFriendHandler();
    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();

    private PresenceDeleteFriendHandler() {
    }

    public static  PresenceDeleteFriendHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        // Matches on type alone; PresenceHandler only reaches this check if the group, channel,
        // status and vcard handlers registered before it all declined.
        return presence.getType().equals(Presence.Type.unsubscribe);
    }

    @Override
    public void processPresence(Presence presence, PresenceListener presenceListener) {
        String from = presence.getFrom(), userID = clientConnection.getUserIDfromJID(from);
        Bundle bundle = new Bundle(); bundle.putString("userID",userID);
        // The lookup uses the raw from address exactly as it arrived in the presence.
        RosterEntry rosterEntry = clientConnection.getConnection().getRoster().getEntry(from);
        // A sender with no roster entry gets no reply, and the listener is never told in either
        // case.
        if(rosterEntry != null) {
            ListFriendManager.replySubscriptionRequest(from, false);
        }
    }
}
