/*
 * Holds one sidebar entry whose id, category, image, target and title are fixed, and whose four
 * counters can each be replaced. Each setter overwrites its count outright rather than adding to
 * it, and nothing here combines the counters or rejects negative values.
 */
package com.milenex.rhmessenger.model;

/**
 * One sidebar menu entry with its notification counters.
 */
public class SideBarData {
    private final String id;
    private final String category;
    private final String image;
    private final String target;
    private int unViewedNotification;
    private int unHandledNotification;
    private int unViewedMessages;
    private int notification;
    private final String title;

    /**
     * Counters come in the order unviewed notifications, unhandled notifications, unviewed
     * messages, then notification; all are plain ints with no range check.
     */
    public SideBarData(String id, String category, String image, String target, int unViewedNotification,
                       int unHandledNotification, int unViewedMessages, int notification, String title) {
        this.id = id;
        this.category = category;
        this.image = image;
        this.target = target;
        this.unViewedNotification = unViewedNotification;
        this.unHandledNotification = unHandledNotification;
        this.unViewedMessages = unViewedMessages;
        this.notification = notification;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getImage() {
        return image;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public int getNotification() {
        return notification;
    }

    /**
     * Replaces the count; to add, read getNotification first. For example, 3 plus 2 is
     * setNotification(5).
     */
    public void setNotification(int notification) {
        this.notification = notification;
    }

    public void setUnViewedNotification(int unViewedNotification) {
        this.unViewedNotification = unViewedNotification;
    }

    public void setUnHandledNotification(int unHandledNotification) {
        this.unHandledNotification = unHandledNotification;
    }

    public void setUnViewedMessages(int unViewedMessages) {
        this.unViewedMessages = unViewedMessages;
    }
}
