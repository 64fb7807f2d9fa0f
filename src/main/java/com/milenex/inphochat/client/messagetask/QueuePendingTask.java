/*
 * Runs pending send tasks one at a time and turns server answers into database state. add stamps a
 * task with a date and queues it, then run starts a worker thread named queuePendingTask unless
 * one exists. The worker polls tasks, checks each against the resend limit and timeout, and
 * setScheduler waits for its answer. An ack marks the message or broadcast as sent; anything else
 * marks that task and every queued one as failed and empties the queue. Changes reach the listener
 * when one is set; otherwise failed messages raise a push notification.
 */
package com.milenex.inphochat.client.messagetask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.activity.Foreground;
import com.milenex.inphochat.client.PacketInterceptorUtils;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ThreadDetection;
import com.milenex.notification.PushNotification;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.packet.Message;

public class QueuePendingTask {

    private static final QueuePendingTask instance = new QueuePendingTask();
    private static final Logger logger = LoggerFactory.getLogger(QueuePendingTask.class);
    /**
     * Bounded fair-access queue of 500 tasks; add throws IllegalStateException once it is full
     * instead of waiting.
     */
    private final BlockingQueue<PendingTask> pendingTaskList = new ArrayBlockingQueue<>(500, true);
    private PacketMessageStatusListener packetMessageStatusListener;
    /**
     * Holds the task the worker has taken and is awaiting an answer for; it is volatile because
     * interruptBlockingQueue reads it from other threads.
     */
    private volatile PendingTask currentPendingTask;

    private QueuePendingTask() {
    }

    public static QueuePendingTask getInstance() {
        return instance;
    }

    public void setPacketMessageStatusListener(PacketMessageStatusListener packetMessageStatusListener) {
        this.packetMessageStatusListener = packetMessageStatusListener;
    }

    public BlockingQueue<PendingTask> getPendingTaskList() {
        return pendingTaskList;
    }

    //cek apakah antrian kosong
    public boolean isEmpty() {
        // True only when no task is queued; a task held in currentPendingTask is not counted.
        return pendingTaskList != null && pendingTaskList.isEmpty();
    }

    /**
     * Synchronized with hasMoreTasks, so a worker cannot decide to end between this task being
     * queued and run checking for a live worker.
     */
    public synchronized void add(PendingTask pendingTask, Date time) {
        LoggerUtils.getInstance().writeLogInfo(logger, "add");
        if (time != null) {
            pendingTask.setDate(time);
        } else {
            pendingTask.setDate(CalendarUtils.getInstance().getSentTime());
        }
        pendingTaskList.add(pendingTask);
        run();
    }

    //menghapus task dengan packetID dari antrian
    public void interruptBlockingQueue(String packetID) {
        LoggerUtils.getInstance().writeLogInfo(logger, "interruptBlockingQueue");
        PendingTask current = currentPendingTask;
        // The running task is compared ignoring case; stopping the worker and calling run again
        // starts a new worker for the rest of the queue. Queued tasks need an exact match, and
        // only the first match is removed.
        if (current != null && current.getPacketID().equalsIgnoreCase(packetID)) {
            cancelTask();
            run();
        } else if (pendingTaskList.size() > 0) {
            Iterator<PendingTask> iterator = pendingTaskList.iterator();
            while (iterator.hasNext()) {
                PendingTask pendingTask = iterator.next();
                if (pendingTask != null && pendingTask.getPacketID().equals(packetID)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    //melakukan running dari thread task
    public void run() {
        LoggerUtils.getInstance().writeLogInfo(logger, "runningPendingTask");
        // Only one worker is started; the check looks for a thread named queuePendingTask, a name
        // that hasMoreTasks changes when the worker finishes.
        if (!ThreadDetection.getInstance().isThreadExist("queuePendingTask")) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(0);
                        while (hasMoreTasks()) {
                            currentPendingTask = pendingTaskList.poll();
                            if (currentPendingTask != null) {
                                // Both limits are string resources parsed as integers. For
                                // example, with a maximum of 3 and a timeout of 60, a task with 1
                                // attempt dated 20 seconds ago is handled, while one dated 90
                                // seconds ago fails the whole queue. A non-numeric resource
                                // throws, and the catch below logs it and ends the worker.
                                if (currentPendingTask.getCountResent() < Integer.valueOf(ContextUtils.getString(R.string.interval_max_resent))
                                        && CalendarUtils.getInstance().getIntervalSeconds(currentPendingTask.getDate()) < Integer.valueOf(ContextUtils.getString(R.string.interval_timeout))) {
                                    setScheduler(currentPendingTask);
                                } else {
                                    setAllMessageError();
                                }
                            }
                        }
                    } catch (Exception e) {
                        LoggerUtils.getInstance().writeLogInfo(logger, "Thread Interrupted queue", e);
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.setName("queuePendingTask");
            thread.start();
        }
    }

    /**
     * Renaming the thread on an empty queue lets the next run call start a fresh worker even while
     * this one is still finishing.
     */
    private synchronized boolean hasMoreTasks() {
        if (pendingTaskList.isEmpty()) {
            Thread.currentThread().setName("queuePendingTaskEnded");
            return false;
        }
        return true;
    }

    //menunggu jawaban server untuk task
    public void setScheduler(PendingTask pendingTask) {
        try {
            Thread.sleep(0);
            Message answer = PacketInterceptorUtils.getInstance().getAnswer(pendingTask);
            // Only an answer of type ack counts as success; a null answer or any other type is
            // treated as failure.
            if (answer != null && answer.getType().equals(Message.Type.ack)) {
                updateDatabaseAfterReceivingAck(pendingTask.getPacketID());
                if (isEmpty()) {
                    Foreground.checkBackground();
                }
            } else {
                // Cleared first, so setAllMessageError does not mark this task a second time.
                currentPendingTask = null;
                updateMessageToFailed(pendingTask.getPacketID());
                setAllMessageError();
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogInfo(logger, "Thread Interrupted on PendingTask", e);
        }
    }

    //membatalkan task pengiriman message
    public void cancelTask() {
        LoggerUtils.getInstance().writeLogInfo(logger, "cancelTask");
        // Stops the worker thread by name; queued tasks stay in the queue.
        ThreadDetection.getInstance().stopThreadByID("queuePendingTask");
    }

    //set status pesan menjadi failed
    public void setAllMessageError() {
        LoggerUtils.getInstance().writeLogInfo(logger, "setAllMessageError");
        // Queued tasks are marked first, then the current one. Clearing the queue afterwards makes
        // the worker's hasMoreTasks return false.
        for (PendingTask pendingTask : pendingTaskList) {
            updateMessageToFailed(pendingTask.getPacketID());
        }
        if (currentPendingTask != null) {
            updateMessageToFailed(currentPendingTask.getPacketID());
        }
        currentPendingTask = null;
        pendingTaskList.clear();
        Foreground.checkBackground();
    }

    //melakukan update pesan ke Failed message
    public void updateMessageToFailed(String packetID) {
        LoggerUtils.getInstance().writeLogInfo(logger, "updateMessageToFailed");
        com.milenex.inphochat.modeldata.Message message = MessageRepository.getInstance().getMessageByPacketID(packetID);
        if (message != null) {
            // Only rows that are neither sent nor read are marked, so a single message already
            // acked stays sent.
            if (message.getSent() == false && message.getRead() == false) {
                if (message.getBroadcast() == false) {
                    message.setError(true);
                    MessageRepository.getInstance().update(message);
                    publishMessageUpdate(message);
                } else {
                    // For a broadcast, the recipient rows are updated through the repository by
                    // packet ID, and the broadcast row gets the error flag. Then every recipient
                    // row and the broadcast are republished.
                    MessageRepository.getInstance().updateFailedMessageBroadcast(packetID);
                    Broadcast broadcast = BroadcastRepository.getInstance().getBroadcastByID(packetID);
                    broadcast.setError(true);
                    BroadcastRepository.getInstance().update(broadcast);
                    List<com.milenex.inphochat.modeldata.Message> messageList = MessageRepository.getInstance().getMessageByPacketIDBroadcastID(packetID);
                    for (com.milenex.inphochat.modeldata.Message broadcastMessage : messageList) {
                        publishMessageUpdate(broadcastMessage);
                    }
                    publishBroadcastUpdate(broadcast);
                }
            }
        }
    }

    private void publishMessageUpdate(com.milenex.inphochat.modeldata.Message message) {
        if (message != null) {
            // A listener takes precedence. Without one, only messages with the error flag raise a
            // push notification, so a successful ack then reaches no one.
            if (packetMessageStatusListener != null) {
                packetMessageStatusListener.getPacketIDMessage(message);
            } else if (message.getError()) {
                PushNotification.onMessageFailed(message);
            }
        }
    }

    //melakukan update message ketika reciving ack
    public void updateDatabaseAfterReceivingAck(String packetID) {
        com.milenex.inphochat.modeldata.Message messageAck = MessageRepository.getInstance().getMessageByPacketID(packetID);
        if (messageAck != null) {
            // For a broadcast, the broadcast row is marked sent, and the recipient rows are
            // updated with the packet ID and the current time. A single message instead has its
            // error flag cleared and its sent flag set.
            if (messageAck.getBroadcast()) {
                Broadcast broadcast = BroadcastRepository.getInstance().getBroadcastByID(messageAck.getPacketID());
                if (broadcast != null) {
                    broadcast.setSent(true);
                    BroadcastRepository.getInstance().update(broadcast);
                    publishBroadcastUpdate(broadcast);
                }
                MessageRepository.getInstance().updateFailedMessage(messageAck.getPacketID(), new Date());
            } else {
                messageAck.setError(false);
                messageAck.setSent(true);
                MessageRepository.getInstance().update(messageAck);
                publishMessageUpdate(messageAck);
            }
        }
    }

    private void publishBroadcastUpdate(Broadcast broadcast) {
        if (packetMessageStatusListener != null) {
            packetMessageStatusListener.getMessageBroadcast(broadcast);
        }
    }
}
