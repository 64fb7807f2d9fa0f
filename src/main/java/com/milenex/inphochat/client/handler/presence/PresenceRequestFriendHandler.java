/*
 * Handles incoming friend requests (subscribe presences). If the sender is already in the roster
 * with subscription type "to", the request is accepted automatically and the listener is told the
 * friendship is complete. Otherwise the listener is asked to have the user confirm.
 */
package com.milenex.inphochat.client.handler.presence;

import android.os.Bundle;

import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.listener.PresenceListener;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

public class PresenceRequestFriendHandler implements PresenceHandlerInterface {

    private final static PresenceRequestFriendHandler instance = new PresenceRequestFriendHandler();
    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();

    private PresenceRequestFriendHandler() {
    }

    public static PresenceRequestFriendHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        return presence.getType().equals(Presence.Type.subscribe);
    }

    @Override
    public void processPresence(Presence presence, PresenceListener presenceListener) {
        String from = presence.getFrom(), userID = clientConnection.getUserIDfromJID(from);
        Bundle bundle = new Bundle(); bundle.putString("userID",userID);
        RosterEntry rosterEntry = clientConnection.getConnection().getRoster().getEntry(from);
        // Type "to" means this account already receives the sender's presence, so the sender's
        // subscribe request completes a mutual subscription.
        if(rosterEntry != null && rosterEntry.getType().equals(RosterPacket.ItemType.to)) {
            ListFriendManager.replySubscriptionRequest(from, true);
            // Only the accept bundle carries "from"; the confirm bundle holds just "userID".
            bundle.putString("from",from);
            // Without a listener the request is still accepted; only the notification is skipped.
            if (presenceListener != null) {
                presenceListener.onUserAcceptFriendRequest(bundle);
            }
        } else {
            if (presenceListener != null) {
                // A sender with no roster entry, or with any type other than "to", lands here, and
                // nothing is sent back to the server.
                presenceListener.onRequestConfirm(bundle);
            }
        }
    }
}
