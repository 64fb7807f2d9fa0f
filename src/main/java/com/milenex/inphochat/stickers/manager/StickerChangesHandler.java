/*
 * Handles sticker change events by fetching group data from the server, writing it to the local
 * database and refreshing the manager's copy of each group. Each method first records the action
 * with StickerPendingTask and removes it once the work is done. On any failure it re-adds the
 * action, which stores it and schedules another attempt 30 seconds later, then rethrows it wrapped
 * in InphoChatException. Having no connection counts as a failure, so it also leads to a retry.
 */
package com.milenex.inphochat.stickers.manager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.client.customekstension.model.StickerEventAction;
import com.milenex.inphochat.http.BaseServerResponse;
import com.milenex.inphochat.stickers.model.JSONStickerGroup;
import com.milenex.inphochat.stickers.model.JSONStickerParser;
import com.milenex.inphochat.stickers.model.StickerResponse;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.StringHelper;

public class StickerChangesHandler {
	private final static Logger logger = LoggerFactory.getLogger(StickerChangesHandler.class);

	/** REMOTE EVENT **/
	public static void requestInfoAllGroup(StickerEventAction eventAction) throws InphoChatException {
		if (eventAction == null) {
			return;
		}

		// add with false both caches and persists the action and schedules a check in 30 seconds;
		// if remove runs first, that check finds the action gone and does nothing.
		try {
			// set to pending group
			StickerPendingTask.getInstance().add(eventAction, false);
			StickerLogger.log(logger, "Event Action : Request Info All Single Group : " + eventAction.getGroupKey());
			if (!NetworkManager.getInstance().isConnectingToInternet()) {
				throw new InphoChatException("No Internet Connection ");
			}

			// A null response is treated as success: nothing is updated, but the action is still
			// removed.
			StickerResponse response = StickerManager.getInstance().getAllGroup();
			if (response != null) {
				if (response.isError()) {
					throw new InphoChatException(
							"Response for request info sticker group is error with message : " + response.getErrorMessage());
				}
				if (response.getStickerGroups() != null && !response.getStickerGroups().isEmpty()) {
					for (JSONStickerGroup stickerGroup : response.getStickerGroups()) {
						if (stickerGroup == null || StringHelper.isNull(stickerGroup.getGroupKey())) {
							continue;
						}

						// update db
						StickerUtils.updateGroupDB(stickerGroup);
						StickerManager.getInstance().update(stickerGroup.getGroupKey());

					}
				}
			}
			// remove from pending group
			StickerPendingTask.getInstance().remove(eventAction);
		} catch (Exception e) {
			// failed to do request.. set to pending again task
			StickerPendingTask.getInstance().add(eventAction, false);
			// The no-connection and server-error exceptions thrown above also land here, so the
			// action is queued again and one more retry is scheduled before rethrowing.
			throw new InphoChatException("Unable to request download single group from PRESENCE action",
					e);
		}
	}

	/**
	 * Downloads one group when the action asks for sticker info, stores its info, and reads the
	 * group back into a parser for the caller. It returns null for a null action or key, and also
	 * when the info response carries no group.
	 */
	public static JSONStickerParser requestDownloadSingleGroup(StickerEventAction eventAction) throws InphoChatException {
		if (eventAction == null || eventAction.getGroupKey() == null) {
			return null;
		}

		JSONStickerParser parser = null;
		try {
			// set to pending group
			StickerPendingTask.getInstance().addToDatabase(eventAction);
			StickerLogger.log(logger, "Event Action : Request Download Single Group : " + eventAction.getGroupKey());
			if (!NetworkManager.getInstance().isConnectingToInternet()) {
				throw new InphoChatException("No Internet Connection ");
			}

			// When includeStickerInfo is null or false, nothing is fetched and the stored row
			// stays until a later remove.
			if (eventAction != null && eventAction.getIncludeStickerInfo() != null && eventAction.getIncludeStickerInfo()) {
				StickerManager.getInstance().downloadGroup(eventAction.getGroupKey());
				StickerResponse response = StickerManager.getInstance().getGroupInfo(eventAction.getGroupKey());
				if (response != null && response.getStickerGroup() != null) {
					StickerUtils.updateGroupDB(response.getStickerGroup());

					parser = StickerManager.getInstance().readStickerGroup(eventAction.getGroupKey());
				}
				// remove from pending group
				StickerPendingTask.getInstance().remove(eventAction);
			}
		} catch (Exception e) {
			// failed to do request.. set to pending again task
			StickerPendingTask.getInstance().add(eventAction, false);
			throw new InphoChatException("Unable to request download single group from PRESENCE action",
					e);
		}

		return parser;
	}

	public static JSONStickerParser requestInfoSingleGroup(StickerEventAction eventAction) throws InphoChatException {
		if (eventAction == null || eventAction.getGroupKey() == null) {
			return null;
		}

		JSONStickerParser parser = null;
		try {
			// set to pending group
			StickerPendingTask.getInstance().addToDatabase(eventAction);
			StickerLogger.log(logger, "Event Action : Request Info Single Group : " + eventAction.getGroupKey());
			if (!NetworkManager.getInstance().isConnectingToInternet()) {
				throw new InphoChatException("No Internet Connection ");
			}

			// Passes when includeStickerInfo is null or false; true skips all work and leaves the
			// stored row in place.
			if (eventAction == null || eventAction.getIncludeStickerInfo() == null
					|| (eventAction != null && !eventAction.getIncludeStickerInfo())) {
				StickerResponse response = StickerManager.getInstance().getGroupInfo(eventAction.getGroupKey());
				if (response != null) {
					if (response.isError() && response.getErrorType() != null) {
						// A missing group is final: the action is dropped and null is returned
						// instead of a retry, while any other typed error is retried. An error
						// with no type falls through and is handled like success.
						if (response.getErrorType() != BaseServerResponse.ErrorType.sticker_group_not_found) {
							throw new InphoChatException(
									"Response for request info sticker group is error with message : " + response.getErrorMessage());
						} else {
							StickerPendingTask.getInstance().remove(eventAction);
							return parser;
						}
					}

					if (response.getStickerGroup() != null) {
						StickerUtils.updateGroupDB(response.getStickerGroup());
					}
				}

				// The manager is refreshed even when the response is null or carries no group.
				StickerManager.getInstance().update(eventAction.getGroupKey());
				// remove from pending group
				StickerPendingTask.getInstance().remove(eventAction);
			}
		} catch (Exception e) {
			// failed to do request.. set to pending again task
			StickerPendingTask.getInstance().add(eventAction, false);
			throw new InphoChatException("Unable to request info single group from PRESENCE action",
					e);
		}

		return parser;
	}
}
