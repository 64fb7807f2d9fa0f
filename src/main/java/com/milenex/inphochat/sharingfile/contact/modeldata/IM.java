package com.milenex.inphochat.sharingfile.contact.modeldata;

/**
 * An instant-messaging handle with its protocol as the Android contacts code in text, e.g. "3"
 * Skype, "7" Jabber.
 */
public class IM {
    private String name;
    private String type;

    public IM(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
