/*
 * Builds an available presence whose XML carries the opening presence element produced by the base
 * class, then a vcard-temp update child with the avatar hash set through setHash, then a closing
 * tag. Any child elements the base class would serialize are dropped.
 */
package com.milenex.inphochat.client.custompresence;

import java.text.MessageFormat;

import org.jivesoftware.smack.packet.Presence;

public class AvatarChangesPresence extends Presence {

    private String hash;

    public AvatarChangesPresence() {
        // The type is fixed to available, so callers only supply the hash before sending.
        super(Presence.Type.available);
    }

    // Keeps only the opening presence tag and puts the vCard avatar hash update inside it
    @Override
    public String toXML()
    {
        String resultXML = super.toXML();
        // Everything up to and including the first '>' is kept, which is the end of the opening
        // presence tag with its attributes.
        String firstPart = resultXML.substring(0,resultXML.indexOf(">")+1);
        String lastPart = "</presence>";
        String avatarPart = MessageFormat.format("<x xmlns=\"vcard-temp:x:update\"><photo>{0}</photo>\n</x>",getHash());
        return MessageFormat.format("{0}{1}{2}", firstPart, avatarPart, lastPart);
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
