/*
 * Dispatches each incoming presence to exactly one of eight handler singletons, which the
 * constructor registers in a fixed order. The first handler whose isMatch returns true processes
 * the presence, and the rest are skipped. The listener stored by setPresenceListener is shared
 * across all handlers and passed into every processPresence call, so presences that arrive before
 * it is set reach handlers with a null listener.
 */
package com.milenex.inphochat.client.handler.presence;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.handler.presence.channel.PresenceChannelHandler;
import com.milenex.inphochat.client.handler.presence.group.PresenceGroupHandler;
import com.milenex.inphochat.listener.PresenceListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class PresenceHandler {

    private final static PresenceHandler instance = new PresenceHandler();
    private final static Logger logger = LoggerFactory.getLogger(PresenceHandler.class);

    /**
     * List order is priority: group and channel handlers are tested before the status handler, so
     * their matches win, and a presence that no handler matches is logged and then dropped.
     */
    private final List<PresenceHandlerInterface> presenceHandlers = new ArrayList<>();
    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();

    private PresenceListener presenceListener;

    private PresenceHandler() {
        presenceHandlers.add(PresenceGroupHandler.getInstance());
        presenceHandlers.add(PresenceChannelHandler.getInstance());
        presenceHandlers.add(PresenceStatusChangesHandler.getInstance());
        presenceHandlers.add(PresenceVcardChangesHandler.getInstance());
        presenceHandlers.add(PresenceDeleteFriendHandler.getInstance());
        presenceHandlers.add(PresenceRequestFriendHandler.getInstance());
        presenceHandlers.add(PresenceStickerChangesHandler.getInstance());
        presenceHandlers.add(PresenceMessageReadHandler.getInstance());
    }

    public static PresenceHandler getInstance() {
        return instance;
    }

    public void setPresenceListener(PresenceListener presenceListener) {
        this.presenceListener = presenceListener;
    }

    public void handleReceivedPresence(Presence presence) {

        // The full packet XML is built into a string on every call, before debug is invoked.
        logger.debug("Receive Presence : " + presence.toXML());
        // only the first matching handler processes the presence
        for(PresenceHandlerInterface handler : presenceHandlers) {
            if(handler.isMatch(presence)) {
                handler.processPresence(presence, presenceListener);
                break;
            }
        }
    }


}
