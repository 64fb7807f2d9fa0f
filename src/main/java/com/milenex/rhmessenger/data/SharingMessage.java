/*
 * Holds one SharingTask for the whole app through a single static instance; destroy drops the
 * reference so getSharingTask returns null until a new one is set.
 */
package com.milenex.rhmessenger.data;

import com.milenex.rhmessenger.task.SharingTask;

public class SharingMessage {
    private static final SharingMessage instance = new SharingMessage();
    private SharingTask sharingTask;

    public static SharingMessage getInstance() {
        return instance;
    }

    public void setSharingTask(SharingTask sharingTask) {
        this.sharingTask = sharingTask;
    }

    public SharingTask getSharingTask() {
        return sharingTask;
    }

    public void destroy() {
        this.sharingTask = null;
    }
}
