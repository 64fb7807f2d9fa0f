package com.milenex.inphochat.sharingfile.contact.modeldata;

/**
 * A date with its type as the Android contacts code in text: "1" anniversary, "3" birthday.
 */
public class Event {
    private String date;
    private String type;

    public Event(String date, String type) {
        this.date = date;
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }
}
