/*
 * Singleton that retries queued messages through QueuingUtils and stops the alarm job. stopAlarm
 * clears the alarm flag in PreferenceManager and stops the thread that ThreadDetection tracks
 * under the id callAlarm.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.modeldata.Message;

import java.util.List;

public class AlarmScheduler {

    private static final AlarmScheduler instance = new AlarmScheduler();
    private static final Logger logger = LoggerFactory
            .getLogger(AlarmScheduler.class);

    private AlarmScheduler(){

    }

    public static AlarmScheduler getInstance() {
        return instance;
    }

    /**
     * Resending unsent message to sent again
     */
    private void resentMessage(Message message) {
        // A null message is skipped, and any exception from the retry is logged rather than
        // thrown.
        try {
            if (message != null) {
                QueuingUtils.getInstance().retryMessage(null, message);
            }
        } catch (Exception e) {
            logger.error("Exception in resent unsent message", e);
        }
    }

    private void resentMessages(List<Message> messages) {
        try {
            // A null or empty list makes no call to QueuingUtils; exceptions are logged the same
            // way.
            if (messages != null && messages.size() > 0) {
                QueuingUtils.getInstance().retryMessages(messages);
            }
        } catch (Exception e) {
            logger.error("Exception in resent unsent message", e);
        }
    }

    public void stopAlarm() {
        PreferenceManager.getInstance().setFlagAlarm(false);
        ThreadDetection.getInstance().stopThreadByID("callAlarm");
    }
}
