/*
 * Keeps sticker event actions that still need handling, in a thread-safe map keyed by each
 * action's XML and in a database table holding the same XML, so RetrievePendingStickerAction can
 * reload them later. Adding an action also schedules a one-shot check on a single background
 * thread 30 seconds later. If the action is still in the map at that point, it is handed to
 * StickerUtils.processStickerAction for another attempt. remove clears both the map and the table,
 * so a pending check then does nothing.
 */
package com.milenex.inphochat.stickers.manager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.customekstension.model.StickerEventAction;
import com.milenex.inphochat.client.handler.presence.PresenceStickerChangesHandler;
import com.milenex.inphochat.data.TempUnhandledStickerRepository;
import com.milenex.inphochat.modeldata.TempUnhandledStickerAction;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StickerPendingTask {
	private static final StickerPendingTask instance = new StickerPendingTask();
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	private final static Logger logger = LoggerFactory.getLogger(StickerPendingTask.class);

	/** Key must be based on xml value **/
	private Map<String, StickerEventAction> list;
	private final int INTERVAL = 30; // interval for pending task, in seconds

	private StickerPendingTask() {
		list = new ConcurrentHashMap<String, StickerEventAction>();
	}

	public static StickerPendingTask getInstance() {
		return instance;
	}

	public String getStickerEventKey(StickerEventAction action) {
		return action == null ? null : action.toXML();
	}

	/**
	 * Stores the action's XML only if no row with the same XML exists, so repeated failures leave
	 * a single row; database errors are logged and swallowed.
	 */
	public void addToDatabase(StickerEventAction eventAction) {
		if (eventAction == null) {
			return;
		}

		try {
			StickerLogger.log(logger, "Add sticker Action to database with xml");
			String xml = eventAction.toXML();
			StickerLogger.log(logger, "XML : " + xml);
			TempUnhandledStickerAction temp = TempUnhandledStickerRepository.getInstance().getUnhandledByXML(xml);
			if (temp == null) {
				temp = new TempUnhandledStickerAction();
				temp.setUnhandledStickerID(0);
				temp.setUnhandledStickerXML(xml);

				TempUnhandledStickerRepository.getInstance().create(temp);
			}
		} catch (Exception e) {
			logger.error("Exception in inserting data", e);
		}
	}

	private void deleteFromDatabase(StickerEventAction eventAction) {
		if (eventAction == null) {
			return;
		}

		try {
			StickerLogger.log(logger, "Delete sticker Action from database with xml");
			String xml = eventAction.toXML();
			TempUnhandledStickerAction temp = TempUnhandledStickerRepository.getInstance().getUnhandledByXML(xml);
			if (temp != null) {
				StickerLogger.log(logger, "XML : " + xml);
				TempUnhandledStickerRepository.getInstance().delete(temp);
			}
		} catch (Exception e) {
			logger.error("Exception in deleting data", e);
		}
	}

	/**
	 * isFromDatabase is true when the action was loaded back from the table, so no second row is
	 * written; in either case the action is cached and a retry is scheduled.
	 */
	public void add(StickerEventAction eventAction, boolean isFromDatabase) {
		if (eventAction == null) {
			return;
		}

		String key = getStickerEventKey(eventAction);
		if (key == null) {
			return;
		}

		StickerLogger.log(logger, "Add Event Action to Cache from : " + isFromDatabase);
		// Identical XML gives the same key, so adding an action again replaces the entry but still
		// schedules one more check per call.
		list.put(key, eventAction);

		// also will add for sticker pending task
		addSchedulerTask(eventAction);
		if (!isFromDatabase) {
			addToDatabase(eventAction);
		}
	}

	public void remove(StickerEventAction eventAction) {
		if (eventAction == null) {
			return;
		}
		String key = getStickerEventKey(eventAction);
		if (key == null) {
			return;
		}

		StickerLogger.log(logger, "Remove Event Action from Cache ");
		list.remove(key);

		deleteFromDatabase(eventAction);
	}

	public boolean isCurrentInList(StickerEventAction eventAction) {
		if (eventAction == null) {
			return false;
		}
		String key = getStickerEventKey(eventAction);
		if (key == null) {
			return false;
		}
		return list.containsKey(key);
	}

	/**
	 * Each check runs once and schedules nothing itself, so further retries come only from code
	 * that calls add again, such as the failure paths in StickerChangesHandler.
	 */
	private void addSchedulerTask(final StickerEventAction eventAction) {
		if (eventAction == null) {
			return;
		}

		worker.schedule(new Runnable() {
			@Override
			public void run() {
				if (isCurrentInList(eventAction)) {
					StickerLogger.log(logger, "Running Scheduled Event Action : ");
					StickerUtils.processStickerAction(eventAction, PresenceStickerChangesHandler.getInstance().getStickerUpdate());
				}
			}

		}, INTERVAL, TimeUnit.SECONDS);
	}
}
