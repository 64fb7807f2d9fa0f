/*
 * Background jobs that load sticker groups and hand the result to an IStickerUpdate callback. The
 * two AsyncTask subclasses either fetch all groups from the server or rebuild the cache from disk,
 * then pass the manager's group map to the callback in onPostExecute. The three threads handle
 * events through StickerChangesHandler and reload actions saved by StickerPendingTask. Two of them
 * hold the callback weakly, so a running thread does not keep it reachable.
 */
package com.milenex.inphochat.stickers.manager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.customekstension.StickerPacketExtension;
import com.milenex.inphochat.client.customekstension.model.StickerEventAction;
import com.milenex.inphochat.client.provider.StickerPacketProvider;
import com.milenex.inphochat.data.TempUnhandledStickerRepository;
import com.milenex.inphochat.http.BaseHttpRequestTask;
import com.milenex.inphochat.http.binder.IBaseHttpRequest;
import com.milenex.inphochat.modeldata.TempUnhandledStickerAction;
import com.milenex.inphochat.stickers.binder.IStickerUpdate;
import com.milenex.inphochat.stickers.model.JSONStickerGroup;
import com.milenex.inphochat.stickers.model.JSONStickerItem;
import com.milenex.inphochat.stickers.model.JSONStickerParser;
import com.milenex.inphochat.stickers.model.StickerResponse;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.StringHelper;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StickerTask {
	private final static Logger logger = LoggerFactory.getLogger(StickerTask.class);

	/**
	 * Common base that tags each request with a type and copies the response's error title and
	 * message into the base task's fields.
	 */
	private static abstract class StickerRequest extends BaseHttpRequestTask<StickerResponse> {
		private final StickerRequestType stickerType;

		public static enum StickerRequestType {
			ALL_GROUP, GROUP_INFO, GET_STICKER_ITEM, DOWNLOAD_GROUP
		};

		public StickerRequest(IStickerUpdate stickerUpdate, StickerRequestType aStickerType) {
			super(stickerUpdate);
			stickerType = aStickerType;
		}

		public StickerRequestType getStickerType() {
			return stickerType;
		}

		protected void populateErrorMessages(StickerResponse response) {
			if (response != null) {
				this.errorTitle = response.getErrorTitle();
				this.errorMessages = response.getErrorMessage();

				// A title equal to TAG_INFORMATION, ignoring case, is replaced by the type name,
				// e.g. ALL_GROUP, so the caller can tell which request produced it; with a null
				// type the title is kept.
				if (errorTitle != null && errorTitle.equalsIgnoreCase(TAG_INFORMATION) && stickerType != null) {
					this.errorTitle = stickerType.name();
				}
			}
		}

		@Override
		public void setResponse(StickerResponse response) {
			super.setResponse(response);
			populateErrorMessages(response);
		}
	}

	public static class StickerGetAllGroup extends StickerRequest {
		private Map<JSONStickerGroup, List<JSONStickerItem>> lists;

		public StickerGetAllGroup(IStickerUpdate stickerUpdate) {
			super(stickerUpdate, StickerRequestType.ALL_GROUP);
		}

		/**
		 * Returns true only when the server sent at least one group; each keyed group is then
		 * downloaded, stored and read while online, and the cache and lists are rebuilt. Empty or
		 * null responses and exceptions return false and leave lists null.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (getStickerType() == null) {
					return false;
				}

				StickerResponse response = StickerManager.getInstance().getAllGroup();
				setResponse(response);
				if (response != null && response.getStickerGroups() != null && !response.getStickerGroups().isEmpty()) {
					for (JSONStickerGroup stickerGroup : response.getStickerGroups()) {
						// Connectivity is checked for each group, so losing the network partway
						// through skips the remaining groups but still rebuilds the cache and
						// returns true.
						if (stickerGroup == null || StringHelper.isNull(stickerGroup.getGroupKey())
								|| !NetworkManager.getInstance().isConnectingToInternet()) {
							continue;
						}

						StickerManager.getInstance().downloadGroup(stickerGroup.getGroupKey());

						// update internal group
						StickerUtils.updateGroupDB(stickerGroup);

						// read sticker group
						StickerManager.getInstance().readStickerGroup(stickerGroup.getGroupKey());
					}
					StickerManager.getInstance().initiateStickerFromCache();
					lists = StickerManager.getInstance().getList();
					return true;
				}
			} catch (Exception e) {
				logger.error("Exception Get All Group ", e);
			}
			return false;
		}

		/**
		 * The callback gets lists even on failure, so implementations of updateAllGroup receive
		 * null in that case.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			IBaseHttpRequest baseRequest = getHttpRequest();
			if (baseRequest != null && baseRequest instanceof IStickerUpdate) {
				((IStickerUpdate) baseRequest).updateAllGroup(lists);
			}
		}
	}

	/**
	 * Rebuilds the cache from local files without any server call; the null type means error
	 * titles are never renamed.
	 */
	public static class StickerInitiateWithoutRequest extends StickerRequest {
		private Map<JSONStickerGroup, List<JSONStickerItem>> lists;

		public StickerInitiateWithoutRequest(IStickerUpdate stickerUpdate) {
			super(stickerUpdate, null);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The cache is checked again on this thread because it may have been filled since
				// StickerExecutor checked it; if so, lists stays null and the callback receives
				// null.
				if (StickerManager.getInstance().isEmptyCache()) {
					StickerManager.getInstance().initiateStickerFromCache();
					lists = StickerManager.getInstance().getList();
				}
			} catch (Exception e) {
				logger.error("Exception", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			IBaseHttpRequest baseRequest = getHttpRequest();
			if (baseRequest != null && baseRequest instanceof IStickerUpdate) {
				((IStickerUpdate) baseRequest).updateAllGroup(lists);
			}
		}
	}

	/**
	 * Runs requestInfoAllGroup for an event, then reloads the cache and sends the full map to the
	 * callback if it is still reachable. When the request throws, the error is only logged, and
	 * the retry scheduled by StickerPendingTask takes over.
	 */
	public static class RequestAllGroups extends Thread {
		private final StickerEventAction eventAction;
		private final WeakReference<IStickerUpdate> stickerUpdateReference;

		public RequestAllGroups(StickerEventAction eventAction, IStickerUpdate stickerUpdate) {
			this.eventAction = eventAction;
			stickerUpdateReference = new WeakReference<IStickerUpdate>(stickerUpdate);
		}

		@Override
		public void run() {
			try {
				StickerChangesHandler.requestInfoAllGroup(eventAction);
				StickerManager.getInstance().initiateStickerFromCache();

				if (stickerUpdateReference != null && stickerUpdateReference.get() != null) {
					stickerUpdateReference.get().updateAllGroup(StickerManager.getInstance().getList());
				}
			} catch (Exception e) {
				logger.error("Exception", e);
			}
		}
	}

	public static class RequestSingleGroup extends Thread {
		private final StickerEventAction eventAction;
		private final WeakReference<IStickerUpdate> stickerUpdateReference;

		public RequestSingleGroup(StickerEventAction eventAction, IStickerUpdate stickerUpdate) {
			this.eventAction = eventAction;
			stickerUpdateReference = new WeakReference<IStickerUpdate>(stickerUpdate);
		}

		@Override
		public void run() {
			if (eventAction == null || eventAction.getGroupKey() == null) {
				return;
			}

			try {
				JSONStickerParser parser = null;
				// includeStickerInfo true means the group's stickers are downloaded; null or false
				// means only its info is refreshed.
				if (eventAction.getIncludeStickerInfo() != null && eventAction.getIncludeStickerInfo()) {
					parser = StickerChangesHandler.requestDownloadSingleGroup(eventAction);
				} else {
					parser = StickerChangesHandler.requestInfoSingleGroup(eventAction);
				}

				// The callback is notified only when a parser came back.
				if (parser != null && stickerUpdateReference != null && stickerUpdateReference.get() != null) {
					stickerUpdateReference.get().updateSingleGroup(parser.getStickerGroup(), parser.getImageList());
				}
			} catch (Exception e) {
				logger.error("Exception", e);
			}
		}
	}

	/**
	 * Turns each stored XML row back into event actions and re-adds them with isFromDatabase true,
	 * so they are cached and retried in 30 seconds without writing duplicate rows. An exception on
	 * any row ends the whole pass, so later rows are not loaded in this pass.
	 */
	public static class RetrievePendingStickerAction extends Thread {
		public RetrievePendingStickerAction() {
		}

		@Override
		public void run() {
			try {
				// get from db
				List<TempUnhandledStickerAction> lists = TempUnhandledStickerRepository.getInstance().getAll();
				if (lists != null && !lists.isEmpty()) {
					StickerPacketProvider provider = new StickerPacketProvider(true);
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);

					for (TempUnhandledStickerAction action : lists) {
						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput(new StringReader(action.getUnhandledStickerXML()));

						PacketExtension ext = provider.parseExtension(xpp);
						if (ext != null && ext instanceof StickerPacketExtension) {
							StickerPacketExtension stickerExtension = (StickerPacketExtension) ext;
							if (stickerExtension.getEventAction() != null && !stickerExtension.getEventAction().isEmpty()) {
								for (StickerEventAction eventAction : stickerExtension.getEventAction()) {
									StickerPendingTask.getInstance().add(eventAction, true);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				logger.error("Exception in handling pending sticker action", e);
			}
		}
	}
}
