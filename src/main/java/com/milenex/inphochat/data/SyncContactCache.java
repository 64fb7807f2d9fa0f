/*
 * Holds an in-memory list of contact-sync results shared through a static instance, with additions
 * and removals serialized on a private lock object.
 */
package com.milenex.inphochat.data;

import com.milenex.sync.contact.model.FindFriendResult;

import java.util.ArrayList;
import java.util.List;

public class SyncContactCache {
    public List<FindFriendResult> syncContactList;
    private static final SyncContactCache instance = new SyncContactCache();
    private Object lockList;

    public SyncContactCache(){
        this.syncContactList = new ArrayList<>();
        lockList = new Object();
    }

    public static SyncContactCache getInstance(){
        return instance;
    }

    /**
     * Returns the backing list itself rather than a copy; the lock covers only the read of the
     * reference.
     */
    public List<FindFriendResult> getSyncContactList() {
        synchronized (lockList) {
            return syncContactList;
        }
    }

    public void add(FindFriendResult model) {
        synchronized (lockList) {
            syncContactList.add(model);
        }
    }
    /**
     * Removes the first element that equals model; nothing changes if none matches.
     */
    public void remove(FindFriendResult model) {
        synchronized (lockList) {
            syncContactList.remove(model);
        }
    }
}
