/*
 * Holds one selectable field of a contact card. Only the tick can change after construction, so a
 * list can toggle selection in place while title, body, icon and tag stay fixed.
 */
package com.milenex.rhmessenger.data;

/**
 * One field of a shared contact card (phone, email, address, ...); tick marks it chosen.
 */
public class ChooseContact {
    private boolean tick;
    private final String title;
    private final String body;
    private final int icon;
    private final String tag;

    /**
     * Takes every value as given, with no null or empty checks; tick sets the starting selection.
     */
    public ChooseContact(boolean tick, String title, String body, int icon, String tag) {
        this.tick = tick;
        this.title = title;
        this.body = body;
        this.icon = icon;
        this.tag = tag;
    }

    public boolean getTick() {
        return tick;
    }

    public void setTick(boolean tick) {
        this.tick = tick;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTag() {
        return tag;
    }
}
