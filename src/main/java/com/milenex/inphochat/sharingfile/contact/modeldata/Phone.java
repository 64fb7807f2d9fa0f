package com.milenex.inphochat.sharingfile.contact.modeldata;

/**
 * A phone number with its type as the Android contacts code in text, e.g. "2" for mobile.
 */
public class Phone {
    private String number;
    private String type;

    public Phone(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
