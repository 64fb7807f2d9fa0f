/*
 * Contract for channel flag handlers: isMatch picks presences by type, and processGroupPresence
 * handles the flag extension parsed by the dispatcher, with a listener that may be null.
 */
package com.milenex.inphochat.client.handler.presence.channel;

import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.listener.FlagChannelListener;

import org.jivesoftware.smack.packet.Presence;

public interface PresenceChannelHandlerInterface {
    public boolean isMatch(final Presence presence);
    public void processGroupPresence(final Presence presence, ChannelFlagExtension channelFlagExtension, FlagChannelListener flagChannelListener);
}
