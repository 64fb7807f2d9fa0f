/*
 * Re-queues unsent or failed chat and broadcast messages onto the shared QueuePendingTask and
 * marks messages that have timed out. queuingMessage turns every message the repository reports as
 * to-send into a task, then runs the queue. The retry methods clear error flags, stamp a new send
 * time, persist the change and enqueue a task at that time on a background thread. A single
 * eagerly created instance is shared.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.messagetask.FailedBroadcastMesageTask;
import com.milenex.inphochat.client.messagetask.FailedChatMessageTask;
import com.milenex.inphochat.client.messagetask.QueuePendingTask;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Message;

import java.util.Date;
import java.util.List;

public class QueuingUtils {
	private static final QueuingUtils instance = new QueuingUtils();
	private QueuingUtils() {
		
	}
	
	public static QueuingUtils getInstance() {
		return instance;
	}
	private static final Logger logger = LoggerFactory
			.getLogger(QueuingUtils.class);

	public void queuingMessage() {
		LoggerUtils.getInstance().writeLogInfo(logger, "queueMessage");
		List<Message> messageList = MessageRepository.getInstance()
				.getMessageToSent();
		// The shared pending list is locked while tasks are added, so other code locking the same
		// list does not see a half-filled batch. The queue runs only after the lock is released.
		synchronized (QueuePendingTask.getInstance().getPendingTaskList()) {
			for (Message message : messageList) {
				// A broadcast message is re-queued through the Broadcast record whose id equals
				// the message's packet id; a broadcast message without such a record is skipped.
				if (!message.getBroadcast()) {
					QueuePendingTask.getInstance().getPendingTaskList().add(new FailedChatMessageTask(message));
				} else {
					Broadcast broadcast = BroadcastRepository.getInstance()
							.getBroadcastByID(message.getPacketID());
					if (broadcast != null) {
						QueuePendingTask.getInstance().getPendingTaskList().add(new FailedBroadcastMesageTask(broadcast));
					}
				}
			}
		}
		QueuePendingTask.getInstance().run();
	}

	/**
	 * Delegates to the repositories to mark timed-out chat messages and broadcasts.
	 */
	public void updatingMessage() {
		LoggerUtils.getInstance().writeLogInfo(logger, "updatingMessageTimeout");
		MessageRepository.getInstance().updateTimeoutMessage();
		BroadcastRepository.getInstance().updateTimeoutBroadcast();
	}

	/**
	 * The broadcast takes precedence: when it is non-null, the message argument is ignored. A
	 * broadcast is reset to not sent and not in error. The broadcast and its messages share one
	 * send time, and its task is queued at that time.
	 */
	public void retryMessage(final Broadcast broadcast,final Message message) {
		LoggerUtils.getInstance().writeLogInfo(logger, "retryMessage");
		new Thread(new Runnable() {
			public void run() {
				Date date = CalendarUtils.getInstance().getSentTime();
				if (broadcast!=null) {
					broadcast.setSent(false);
					broadcast.setError(false);
					broadcast.setTimestamp(date);
					BroadcastRepository.getInstance().update(broadcast);
					MessageRepository.getInstance().updateRetryMessageBroadcast(broadcast.getBroadcastID(), date);
					QueuePendingTask.getInstance().add(new FailedBroadcastMesageTask(broadcast), date);
				} else {
					retryMessage(message, date);
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the caller's thread, which is already a background thread here. The timestamp and
	 * delay timestamp are both set to the new send time before the message is saved and queued.
	 */
	private void retryMessage(Message message,Date date) {
		message.setError(false);
		message.setTimestamp(date);
		message.setDelayTimestamp(date);
		MessageRepository.getInstance().update(message);
		QueuePendingTask.getInstance().add(new FailedChatMessageTask(message), date);
	}
	
	/**
	 * All retries run in order on one background thread, and each message gets its own getSentTime
	 * value.
	 */
	public void retryMessages(final List<Message> messages) {
		new Thread(new Runnable() {
			public void run() {
				for (Message message : messages) {
					Date date = CalendarUtils.getInstance().getSentTime();
					retryMessage(message, date);
				}	
			}
		}).start();
	}
}
