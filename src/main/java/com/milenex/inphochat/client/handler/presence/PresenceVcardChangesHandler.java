/*
 * Reacts to vCard update presences from other users by asking VcardXMPPManager to refresh that
 * user's avatar.
 */
package com.milenex.inphochat.client.handler.presence;

import android.os.Bundle;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.VcardXMPPManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.listener.PresenceListener;

import org.jivesoftware.smack.packet.Presence;

public class PresenceVcardChangesHandler implements PresenceHandlerInterface {

    private final static PresenceVcardChangesHandler instance = new PresenceVcardChangesHandler();
    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();

    private PresenceVcardChangesHandler() {
    }

    public static PresenceVcardChangesHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        // The sender is compared with the active account's JID after the same userID round trip
        // used elsewhere, ignoring case. The account's own vcard updates therefore fall through to
        // the later type-based handlers.
        return (presence.getExtension("x", "vcard-temp:x:update") != null
                && !clientConnection.getJIDofUserID(clientConnection.getUserIDfromJID(presence.getFrom()))
                .equalsIgnoreCase(Cache.getActiveAccount().getJid()));
    }

    @Override
    public void processPresence(Presence presence, PresenceListener presenceListener) {
        String from = presence.getFrom(), userID = clientConnection.getUserIDfromJID(from);
        new Bundle().putString("userID", userID);
        // The avatar refresh is keyed by userID, not by the full from address.
        VcardXMPPManager.getInstance().vcardAvatarChange(userID);
    }
}
