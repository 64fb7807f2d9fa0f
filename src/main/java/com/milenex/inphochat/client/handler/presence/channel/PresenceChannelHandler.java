/*
 * Dispatches flag presences to the channel flag handlers. isMatch reads the flag extension into a
 * shared field, trying the empty namespace first and then jabber:client. processPresence passes
 * that field to each handler whose isMatch accepts the presence, along with the current
 * FlagChannelListener. Because the extension lives in a field of the singleton, isMatch must run
 * on the same presence just before processPresence. A later isMatch call replaces it.
 */
package com.milenex.inphochat.client.handler.presence.channel;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.client.handler.presence.PresenceHandlerInterface;
import com.milenex.inphochat.listener.FlagChannelListener;
import com.milenex.inphochat.listener.PresenceListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class PresenceChannelHandler implements PresenceHandlerInterface {

    public final static PresenceChannelHandler instance = new PresenceChannelHandler();
    private final static Logger logger = LoggerFactory.getLogger(PresenceChannelHandler.class);
    /**
     * Set by isMatch and read by processPresence. It is shared by every presence routed through
     * this singleton.
     */
    private ChannelFlagExtension channelFlagExtension;
    private final List<PresenceChannelHandlerInterface> presenceChannelHandlerInterfaces = new ArrayList<PresenceChannelHandlerInterface>();
    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();
    /**
     * May be null. Both handlers skip the listener callback in that case.
     */
    private FlagChannelListener flagChannelListener;

    private PresenceChannelHandler() {
        // The approval handler comes before the request handler. Each one matches a different
        // Presence.Type, so at most one of them handles a given presence.
        presenceChannelHandlerInterfaces.add(PresenceChannelFlagApprovalHandler.getInstance());
        presenceChannelHandlerInterfaces.add(PresenceChannelFlagRequestHandler.getInstance());
    }

    public static PresenceChannelHandler getInstance() {
        return instance;
    }

    public void setFlagChannelListener(FlagChannelListener value){
        flagChannelListener = value;
    }

    @Override
    public boolean isMatch(final Presence presence) {
        channelFlagExtension = (ChannelFlagExtension) presence.getExtension("flag", "");
        if (channelFlagExtension == null) {
            channelFlagExtension = (ChannelFlagExtension) presence.getExtension("flag", "jabber:client");
        }

        // Both conditions are needed: a flag type and a parsed flag extension. Either one alone is
        // rejected.
        return (presence.getType().equals(Presence.Type.flagNotif) || presence.getType().equals(Presence.Type.flagApproval)) &&
                channelFlagExtension != null;
    }

    @Override
    public void processPresence(final Presence presence, PresenceListener presenceListener) {
        try {
            // The loop does not stop at the first match, so every handler whose isMatch accepts
            // the presence runs.
            for(PresenceChannelHandlerInterface presenceChannelHandlerInterface : presenceChannelHandlerInterfaces){
                if(presenceChannelHandlerInterface.isMatch(presence)){
                    presenceChannelHandlerInterface.processGroupPresence(presence, channelFlagExtension, flagChannelListener);
                }
            }
        } catch (Exception e) {
            // A failure in a handler is logged here, and the presence is not rethrown to the
            // caller.
            logger.error("Failed to process flag presence", e);
        }
    }

}
