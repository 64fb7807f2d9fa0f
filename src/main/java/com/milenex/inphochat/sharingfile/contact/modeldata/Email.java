package com.milenex.inphochat.sharingfile.contact.modeldata;

/**
 * An e-mail address with its type as the Android contacts code in text: "1" home, "2" work, "3"
 * other.
 */
public class Email {
    private String address;
    private String type;

    public Email(String address, String type) {
        this.address = address;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }
}
