/*
 * Keeps the user's channel list, with per-item check flags that drive multi-select and bulk
 * delete, plus a map of request ids and three state flags, in one shared instance. Unsubscribing a
 * single channel is handed to a background AsyncTask that calls ChannelUtils.deleteSingleThread
 * and logs and swallows any failure there. Removing an item from the local list and starting the
 * background unsubscribe are separate calls, and neither call triggers the other.
 */
package com.milenex.rhmessenger.data;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.util.ChannelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Channel list
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChannelThread {

    /**
     * Eager singleton; because the constructor is public, separately constructed instances keep
     * their own lists and share no state with this one.
     */
    private static ChannelThread instance = new ChannelThread();

    private static final Logger logger = LoggerFactory.getLogger(ChannelThread.class);

    public static ChannelThread getInstance() {
        return instance;
    }

    /**
     * Starts empty from the constructor; setListChannel stores the caller's list itself, not a
     * copy.
     */
    private List<ChannelData> listChannel;
    /**
     * Maps string keys to values; isRequestID checks keys only, and removeUpdateData swaps in a
     * new empty map.
     */
    private HashMap<String, String> listID;
    /**
     * Plain flags with no logic attached here; they default to false and change only through their
     * setters.
     */
    private boolean isDelete, isUpdate, isThreadRunning;

    public ChannelThread() {
        listChannel = new ArrayList<ChannelData>();
        listID = new HashMap<String, String>();
    }

    public void setListChannel(List<ChannelData> listChannel) {
        this.listChannel = listChannel;
    }

    public int getListChannelCount() {
        return listChannel.size();
    }

    public List<ChannelData> getListChannel() {
        return listChannel;
    }

    /**
     * Remove all list chanel
     */
    public void removeAllListChanel() {
        // Replaces the list rather than clearing it, so a list obtained earlier from
        // getListChannel keeps its items.
        listChannel = new ArrayList<ChannelData>();
    }

    /**
     * Remove channel item
     * 
     * @param position
     */
    public void removeChannelItem(int position) {
        // Removes by index and throws IndexOutOfBoundsException when position is outside 0 to size
        // minus 1; the overload below removes by equality instead.
        listChannel.remove(position);
    }

    /**
     * Remove channel item
     * 
     * @param object
     */
    public void removeChannelItem(ChannelData object) {
        // Removes only the first element equal to object, and does nothing if none matches.
        listChannel.remove(object);
    }

    public ChannelData getChannelItem(int position) {
        return listChannel.get(position);
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isThreadRunning() {
        return isThreadRunning;
    }

    public void setThreadRunning(boolean isThreadRunning) {
        this.isThreadRunning = isThreadRunning;
    }

    /**
     * Check is that multiple selected
     * 
     * @return true or false
     */
    public boolean isMultipleSelected() {
        // Returns true as soon as any one item is checked, so one checked item is enough; an empty
        // list gives false.
        for (ChannelData dataObject : listChannel) {
            if (dataObject.isCheck()) { return true; }
        }
        return false;

    }

    /**
     * Clear check item
     */
    public void clearCheckItem() {
        for (int i = 0; i < listChannel.size(); i++) {
            getChannelItem(i).setCheck(false);
        }
    }

    /**
     * Delete all selected items
     */
    public void deleteSelected() {
        // Removing through the iterator lets elements be dropped during the loop without a
        // ConcurrentModificationException; for example, items A (checked), B and C (checked) leave
        // just B.
        Iterator<ChannelData> it = listChannel.iterator();
        while (it.hasNext()) {
            ChannelData dataObject = it.next();
            if (dataObject.isCheck()) {
                it.remove();
            }
        }
    }

    /**
     * Method to unsubribe from Channel in background
     * 
     * @param channelData
     *            of channel
     */
    public void removeSingleThreadTask(ChannelData channelData) throws InphoChatException {
        try {
            // A null channelData is skipped silently. An exception thrown while scheduling the
            // task is wrapped in InphoChatException, but failures inside the task itself never
            // reach the caller.
            if (channelData != null) {
                AsynctaskUtils.executeAsyncTaskParallel(new RemoveSingleThread(),
                        channelData);
            }
        } catch (Exception e) {
            throw new InphoChatException("Exception", e);
        }
    }

    /**
     * Class to unsubribe from Channel in background
     */
    private static class RemoveSingleThread extends AsyncTask<ChannelData, Void, Boolean> {

        @Override
        protected Boolean doInBackground(ChannelData... params) {
            try {
                ChannelUtils.deleteSingleThread(params[0]);
                return true;
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
                return false;
            }
        }

    }

    public void removeUpdateData() {
        // Installs a fresh map, so isRequestID returns false for every key afterwards.
        setListID(new HashMap<String, String>());
    }

    public HashMap<String, String> getListID() {
        return listID;
    }

    public void setListID(HashMap<String, String> listID) {
        this.listID = listID;
    }

    /**
     * A repeated key overwrites the value stored earlier.
     */
    public void add(String key, String value) {
        listID.put(key, value);
    }
    
    public boolean isRequestID(String item){
        return listID.containsKey(item);
    }
}
