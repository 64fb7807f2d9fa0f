/*
 * Shared base that gives presence handlers one sendACK call, acknowledging packets through
 * ChatManager.
 */
package com.milenex.inphochat.client.handler.presence;

import com.milenex.inphochat.client.ChatManager;

public abstract class PresenceACKHandler {
    public void sendACK(String packetID, String from) {
        ChatManager.getInstance().sendACK(packetID, from, false, null, false);
    }
}
