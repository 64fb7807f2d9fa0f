/*
 * Process-wide holder for four notification thread lists (messages, approvals, flagged messages,
 * flagged channels) and one update listener. Each list has its own lock object, so reading or
 * replacing one list never waits on another. The locks guard only the field reference: callers
 * receive the live list, and any iteration or edit they do happens outside the lock. triggerUpdate
 * only notifies the listener and does not touch the lists, so the lists must be filled before it
 * is called.
 */
package com.milenex.rhmessenger.data;

import com.milenex.rhmessenger.model.NotificationApprovalThread;
import com.milenex.rhmessenger.model.NotificationFlagChannelThread;
import com.milenex.rhmessenger.model.NotificationFlagMessageThread;
import com.milenex.rhmessenger.model.NotificationMessageThread;

import java.util.ArrayList;
import java.util.List;

public class NotificationCache {

    private static NotificationCache instance;

    /**
     * Holds at most one listener; setting a new one replaces the old.
     */
    private OnCacheUpdateListener onCacheUpdateListener;

    /**
     * Every list starts null until a setter or a new...List method runs, so the getters can return
     * null.
     */
    private List<NotificationMessageThread> messageList;

    private List<NotificationApprovalThread> approvalList;

    private List<NotificationFlagMessageThread> flagMessagesList;

    private List<NotificationFlagChannelThread> flagChannelList;

    private final Object lockMessage = new Object();

    private final Object lockApproval = new Object();

    private final Object lockFlagChannel = new Object();

    private final Object lockFlagMessages = new Object();

    private NotificationCache() {
    }

    /**
     * Built on the first call.
     */
    public static NotificationCache getInstance() {
        if (instance == null) {
            instance = new NotificationCache();
        }
        return instance;
    }

    public void setOnCacheUpdateListener(OnCacheUpdateListener onCacheUpdateListener) {
        this.onCacheUpdateListener = onCacheUpdateListener;
    }

    public List<NotificationMessageThread> getMessageList() {
        synchronized (lockMessage) {
            return messageList;
        }
    }

    public void setMessageList(List<NotificationMessageThread> messageList) {
        synchronized (lockMessage) {
            this.messageList = messageList;
        }
    }

    public List<NotificationApprovalThread> getApprovalList() {
        synchronized (lockApproval) {
            return approvalList;
        }

    }

    public void setApprovalList(List<NotificationApprovalThread> approvalList) {
        synchronized (lockApproval) {
            this.approvalList = approvalList;
        }
    }

    public List<NotificationFlagMessageThread> getFlagMessagesList() {
        synchronized (lockFlagMessages) {
            return flagMessagesList;
        }
    }

    public void setFlagMessagesList(List<NotificationFlagMessageThread> flagMessagesList) {
        synchronized (lockFlagMessages) {
            this.flagMessagesList = flagMessagesList;
        }
    }

    public List<NotificationFlagChannelThread> getFlagChannelList() {
        synchronized (lockFlagChannel) {
            return flagChannelList;
        }
    }

    public void setFlagChannelList(List<NotificationFlagChannelThread> flagChannelList) {
        synchronized (lockFlagChannel) {
            this.flagChannelList = flagChannelList;
        }
    }

    /**
     * Assigns a fresh empty list rather than clearing, so a list handed out earlier keeps its
     * entries.
     */
    public void newMessageList() {
        synchronized (lockMessage) {
            this.messageList = new ArrayList<>();
        }
    }

    public void newApprovalList() {
        synchronized (lockApproval) {
            this.approvalList = new ArrayList<>();
        }
    }

    /**
     * Does nothing when no listener is set; otherwise the callback runs on the caller's thread.
     */
    public void triggerUpdate() {
        if (onCacheUpdateListener != null) {
            onCacheUpdateListener.onCacheUpdateFinish();
        }
    }

    public interface OnCacheUpdateListener {
        void onCacheUpdateFinish();
    }

}
