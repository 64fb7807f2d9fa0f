/*
 * Tracks contacts' online status from plain available and unavailable presences. For a known user,
 * an available presence yields a display status that is stored when it changes, published as
 * online, and passed to the listener. An unavailable presence only publishes the user as offline.
 * Senders with no stored user are ignored.
 */
package com.milenex.inphochat.client.handler.presence;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.UserStatusUtils;

import java.text.MessageFormat;
import java.util.Locale;

import org.jivesoftware.smack.packet.Presence;

public class PresenceStatusChangesHandler implements PresenceHandlerInterface {

    private final static PresenceStatusChangesHandler instance = new PresenceStatusChangesHandler();
    private final static Logger logger = LoggerFactory.getLogger(PresenceStatusChangesHandler.class);
    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();

    private PresenceStatusChangesHandler() {
    }

    public static PresenceStatusChangesHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        // Presences whose XML contains the MUC user namespace are skipped, and so are presences
        // carrying a vcard update extension; the vcard case matters because this handler is
        // registered before PresenceVcardChangesHandler and would otherwise claim them.
        return  !presence.toXML().contains("http://jabber.org/protocol/muc#user") &&
                (presence.getType().equals(Presence.Type.available) || presence.getType().equals(Presence.Type.unavailable))
                && presence.getExtension("x", "vcard-temp:x:update") == null;
    }

    @Override
    public void processPresence(Presence presence, PresenceListener presenceListener) {
        try {
            String from = presence.getFrom(), userID = clientConnection.getUserIDfromJID(from);
            Bundle bundle = new Bundle(); bundle.putString("userID",userID);
            // The user is looked up by a JID rebuilt from the userID, not by the raw from address.
            User user = UserRepository.getInstance().getUserByJID(XMPPClientConnection.getInstance().getJIDofUserID(userID));
            if (user != null && presence.getType().name().equalsIgnoreCase("available")) {
                Bundle presenceBundle = new Bundle();
                presenceBundle.putString("from",user.getUserJID());

                String status;
                // Status priority is the status text, then the mode name, then the type name. Only
                // the last two are capitalised: a mode of away gives "Away", and no mode gives
                // "Available".
                if (presence.getStatus() != null) {
                    status = presence.getStatus();
                } else {
                    if (presence.getMode() != null) {
                        status = presence.getMode().name();
                    } else {
                        status = presence.getType().name();
                    }
                    status = MessageFormat.format("{0}{1}", Character.toString(status.charAt(0)).toUpperCase(Locale.getDefault()), status.substring(1));
                }
                presenceBundle.putString("status",status);
                // The repository is written only when the status differs from the stored value, so
                // repeated identical presences cause no writes.
                if (user.getStatus() == null || !user.getStatus().equals(status)) {
                    LoggerUtils.getInstance().writeLogDebug(logger,"handleReceivedPresence : status changes from "+userID);
                    user.setStatus(status);
                    UserRepository.getInstance().update(user);
                }
                // The online publish and the listener call both depend on the listener being set,
                // whereas the offline publish below does not.
                if (presenceListener != null) {
                    UserStatusUtils.getInstance().publishPresenceUser(user.getUserJID(),true);
                    presenceListener.onStatusUpdateChanged(presenceBundle);
                }
            } else if (user != null && presence.getType().name().equalsIgnoreCase("unavailable")) {
                UserStatusUtils.getInstance().publishPresenceUser(user.getUserJID(),false);
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger,"Error in Presence",e);
        }
    }
}
