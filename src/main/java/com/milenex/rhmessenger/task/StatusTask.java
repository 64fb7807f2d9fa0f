/*
 * Holds two AsyncTasks for contact status. RequestStatusTask collects the JIDs of registered
 * contacts in the rows of a ListView that are currently visible and requests their status in one
 * call. ConvertStatusTask runs a status text through EmoticonUtils in the background, then hands
 * the JID, the raw status and the result to a listener on the UI thread. Both keep the adapter,
 * view or listener only through weak references, so a task whose targets have been collected does
 * nothing.
 */
package com.milenex.rhmessenger.task;

import android.os.AsyncTask;
import android.widget.ListView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.RequestStatusUser;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.adapter.RHMContactAdapter;
import com.milenex.rhmessenger.listener.IRHMStatusChanges;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class StatusTask {

	private static final Logger logger = LoggerFactory.getLogger(StatusTask.class);

	/**
	 * Only doInBackground is overridden, and it always returns null; the status reply is handled
	 * by RequestStatusUser, not by this task.
	 */
	public static class RequestStatusTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<RHMContactAdapter> adapterRef;
		private WeakReference<ListView> listviewRef;

		public RequestStatusTask(RHMContactAdapter adapter, ListView listview) {
			adapterRef = new WeakReference<RHMContactAdapter>(adapter);
			listviewRef = new WeakReference<ListView>(listview);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				RHMContactAdapter adapter = adapterRef.get();
				ListView mListView = listviewRef.get();

				if (adapter != null && mListView != null) {
					// The set removes duplicates, so a contact appearing in two visible rows is
					// requested once.
					Set<String> listJID = new HashSet<String>();
					// The upper bound is inclusive. The count check guards against the adapter
					// shrinking while the task runs.
					for (int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++) {
						if (i < adapter.getCount()) {
							if (adapter.getItem(i).isRegistered()) {
								listJID.add(adapter.getItem(i).getJid());
							}
						}
					}

					// No request is sent when none of the visible rows holds a registered contact.
					if (!listJID.isEmpty()) {
						RequestStatusUser.getInstance().gettingUserStatus(new ArrayList<String>(listJID));
					}
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
			}

			return null;
		}
	}

	/**
	 * Converts a single status string; the raw status and the JID are kept so the listener gets
	 * them unchanged.
	 */
	public static class ConvertStatusTask extends AsyncTask<Void, Void, NormalMessage> {
		private final String jid;
		private final String status;
		private final WeakReference<IRHMStatusChanges> statusRef;

		public ConvertStatusTask(String jid, String status, IRHMStatusChanges irhmStatusChanges) {
			this.status = status;
			this.statusRef = new WeakReference<IRHMStatusChanges>(irhmStatusChanges);
			this.jid = jid;
		}

		@Override
		protected NormalMessage doInBackground(Void... params) {
			NormalMessage m = null;
			try {
				// If conversion throws, m stays null, and the listener is still called with a null
				// result.
				m = EmoticonUtils.populateEmoticon(null, null, status);
			} catch (Exception e) {
				logger.error("Exception in updating status", e);
			}
			return m;
		}

		@Override
		protected void onPostExecute(NormalMessage result) {
			super.onPostExecute(result);

			// The listener is called on the UI thread only if it has not been collected.
			if (statusRef != null && statusRef.get() != null) {
				statusRef.get().updateStatus(jid, status, result);
			}
		}
	}
}
