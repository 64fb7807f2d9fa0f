/*
 * Contract for group presence sub-handlers: isMatch selects one, and processGroupPresence fills
 * and returns the shared model.
 */
package com.milenex.inphochat.client.handler.presence.group;

import android.os.Bundle;

import org.jivesoftware.smack.packet.Presence;

public interface PresenceGroupHandlerInterface {
    boolean isMatch(Presence presence);
    GroupHandlerModel processGroupPresence(Bundle bundle, String text, GroupHandlerModel groupHandlerModel, Presence presence);
}
