/*
 * Shared state for a list of chat channels, reached through one static instance, with check flags
 * used for selecting several at once and flags for delete, update and a running thread. Selection
 * helpers read and change the check flag on each channel. deleteSelected removes checked entries
 * from the cached list only. removeSingleThreadTask deletes one channel's thread through
 * ChannelUtils on a parallel AsyncTask and leaves the cached list unchanged.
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
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SubscriptionThread {
    private static SubscriptionThread instance = new SubscriptionThread();
    private static final Logger logger = LoggerFactory.getLogger(SubscriptionThread.class);
    private List<ChannelData> listChannel = new ArrayList<ChannelData>();
    private boolean isDelete;
    private boolean isUpdate;
    private boolean isThreadRunning;

    public static SubscriptionThread getInstance() {
        return instance;
    }

    public void setListChannel(List<ChannelData> list) {
        listChannel = list;
    }

    public int getListChannelCount() {
        return listChannel.size();
    }

    public List<ChannelData> getListChannel() {
        return listChannel;
    }

    /**
     * Installs a new empty list instead of clearing the old one, so a list obtained earlier from
     * getListChannel keeps its contents.
     */
    public void removeAllListChanel() {
        listChannel = new ArrayList<ChannelData>();
    }

    /**
     * Removes by index; the overload below removes the first entry equal to the given item.
     */
    public void removeChannelItem(int position) {
        listChannel.remove(position);
    }

    public void removeChannelItem(ChannelData item) {
        listChannel.remove(item);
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
     * True as soon as one channel is checked, so a single checked channel already returns true; an
     * empty list returns false.
     */
    public boolean isMultipleSelected() {
        boolean result = false;
        for (ChannelData aChannel : listChannel) {
            if (aChannel.isCheck()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void clearCheckItem() {
        for (int i = 0; i < listChannel.size(); i++) {
            getChannelItem(i).setCheck(false);
        }
    }

    /**
     * Iterator removal lets checked entries be dropped during the walk without a
     * ConcurrentModificationException.
     */
    public void deleteSelected() {
        Iterator<ChannelData> it = listChannel.iterator();
        while (it.hasNext()) {
            ChannelData aChannelData = it.next();
            if (aChannelData.isCheck()) {
                it.remove();
            }
        }
    }

    /**
     * A null item schedules nothing. Failures while scheduling are wrapped in InphoChatException,
     * while failures of the deletion itself happen later on the background thread and are only
     * logged.
     */
    public void removeSingleThreadTask(ChannelData item) throws InphoChatException {
        try {
            if (item != null) {
                AsynctaskUtils.executeAsyncTaskParallel(new RemoveSingleThread(), new ChannelData[]{item});
            }
        } catch (Exception e) {
            throw new InphoChatException("Exception", e);
        }
    }

    /**
     * Static, so the task holds no reference to the outer instance; its Boolean result reports
     * whether deleteSingleThread finished without throwing.
     */
    private static class RemoveSingleThread extends AsyncTask<ChannelData, Void, Boolean> {
        @Override
        protected Boolean doInBackground(ChannelData... params) {
            boolean flag = false;
            try {
                ChannelUtils.deleteSingleThread(params[0]);
                flag = true;
            } catch (InphoChatException e) {
                LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
            }
            return flag;
        }
    }
}
