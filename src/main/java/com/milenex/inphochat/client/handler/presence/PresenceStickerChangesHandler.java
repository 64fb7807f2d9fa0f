/*
 * Applies sticker changes that the server pushes as admin presences. Each event action in the
 * sticker extension is handed, in list order, to StickerUtils together with the current UI
 * callback. The presence is then acknowledged whether or not any actions were present.
 */
package com.milenex.inphochat.client.handler.presence;

import com.milenex.inphochat.client.customekstension.StickerPacketExtension;
import com.milenex.inphochat.client.customekstension.model.StickerEventAction;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.stickers.binder.IStickerUpdate;
import com.milenex.inphochat.stickers.manager.StickerUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

public class PresenceStickerChangesHandler extends PresenceACKHandler implements PresenceHandlerInterface {
    private final static PresenceStickerChangesHandler instance = new PresenceStickerChangesHandler();
    /**
     * This stays null until setStickerUIUpdate is called, and it is passed to StickerUtils as is,
     * null included.
     */
    private IStickerUpdate stickerUIUpdate = null;

    private PresenceStickerChangesHandler() {
    }

    public static PresenceStickerChangesHandler getInstance() {
        return instance;
    }

    public void setStickerUIUpdate(IStickerUpdate stickerUIUpdate) {
        this.stickerUIUpdate = stickerUIUpdate;
    }

    public IStickerUpdate getStickerUpdate() {
        return this.stickerUIUpdate;
    }

    @Override
    public boolean isMatch(Presence presence) {
        // The sender must equal Config.DEFAULT_DOMAIN exactly, ignoring case, so an admin presence
        // from any other from address is not matched.
        return presence.getType().equals(Presence.Type.admin) && presence.getFrom().equalsIgnoreCase(Config.DEFAULT_DOMAIN);
    }

    @Override
    public void processPresence(Presence presence, PresenceListener presenceListener) {
        PacketExtension packetExtension = presence.getExtension("admin",
                "http://rhmessenger.com/protocol/chat");

        // A missing extension, or one of a different type, skips processing but still reaches the
        // ACK.
        if (null != packetExtension && packetExtension instanceof StickerPacketExtension) {
            StickerPacketExtension stickerPacketExtension = (StickerPacketExtension) packetExtension;
            // A null or empty action list is treated as nothing to do.
            if (null != stickerPacketExtension.getEventAction() && !stickerPacketExtension.getEventAction().isEmpty()) {
                for (StickerEventAction anAction : stickerPacketExtension.getEventAction()) {
                    StickerUtils.processStickerAction(anAction, getStickerUpdate());
                }
            }
        }

        // The ACK echoes this presence's own packet ID back to its sender.
        sendACK(presence.getPacketID(), presence.getFrom());
    }
}
