/*
 * Runs the group steps of deleting chat threads: requesting group info, checking ownership,
 * choosing a new owner, leaving the group, and the retry and progress dialogs around these steps.
 * Each action wraps its work in a Runnable posted to the Activity's UI thread, where it starts a
 * background worker in parallel or builds a dialog. The retry dialogs call back into the shared
 * RHMDataChat instance. Cancel resumes its current delete task, and retry either restarts deleting
 * or repeats leaveGroup with the same arguments. One shared instance holds the single progress
 * dialog and weak references to the most recently started workers.
 */
package com.milenex.rhmessenger.data.management;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.RHMContactAdapter;
import com.milenex.rhmessenger.data.management.listener.RHMDialogInterface;
import com.milenex.rhmessenger.data.management.listener.RHMGroupChatInterface;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.task.ChatThreadTask;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMListChat;
import com.milenex.rhmessenger.widget.RHMToast;
import com.milenex.rhmessenger.widget.TimerProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RHMGroupManagement implements
		RHMGroupChatInterface<RHMListChat, ChatThreadData>, RHMDialogInterface {
	private static final Logger logger = LoggerFactory
			.getLogger(RHMGroupManagement.class);
	private static RHMGroupManagement instance;

	public static RHMGroupManagement getInstance() {
		if (instance == null)
			instance = new RHMGroupManagement();
		return instance;
	}

	private RHMGroupManagement() {
	}

	/**
	 * Weak references to the latest worker of each kind. Each is replaced whenever a new worker of
	 * that kind starts, with no check on whether the previous one is still running.
	 */
	private WeakReference<ChatThreadTask.RequestGroupInfoWorker> requestGroupInfoWorker;
	private WeakReference<ChatThreadTask.SingleGroupCheckOwnerWorker> singleGroupDeleteRef;
	private WeakReference<ChatThreadTask.LeaveGroupWorker> leaveGroupWorker;
	private WeakReference<ChatThreadTask.GetGroupParticipant> getGroupRef;
	/**
	 * The one progress dialog shared by all callers. showProgressDialog replaces it and
	 * dismissProgressDialog hides it.
	 */
	private TimerProgressDialog dialog;

	@Override
	public void requestGroupInfo(Context context, final String groupJID) {
		// A null context returns early. A non-Activity context also starts nothing, because
		// runOnUIThread drops the runnable.
		if (context == null)
			return;
		Runnable getGroupInfo = new Runnable() {

			@Override
			public void run() {
				// The worker is built inside the runnable, so it is created and executed on the UI
				// thread.
				ChatThreadTask.RequestGroupInfoWorker task = new ChatThreadTask.RequestGroupInfoWorker(groupJID);
				requestGroupInfoWorker = new WeakReference<ChatThreadTask.RequestGroupInfoWorker>(task);
				AsynctaskUtils.executeAsyncTaskParallel(
						task, new Void[] {});
			}
		};
		runOnUIThread(context, getGroupInfo);
	}

	@Override
	public void retryRequestGroupInfo(final Context context,
			final String groupJID) {
		Runnable retryGroupInfo = new Runnable() {

			@Override
			public void run() {
				// The first button (cancel) resumes RHMDataChat's delete task. The second button
				// (retry) restarts deleting through RHMDataChat.startDeleting.
				ErrorMessage retryInfo = new ErrorMessage(
						context,
						context.getString(R.string.alert_dialog_message_failed_grant_title),
						context.getString(R.string.alert_dialog_message_failed_grant_content),
						false, RHMToast.ToastButtonType.Double,
						context.getString(R.string.alert_dialog_message_failed_cancel),
						context.getString(R.string.alert_dialog_message_failed_retry),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								RHMDataChat.getInstance().resumeDelete();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								RHMDataChat.getInstance().startDeleting();
							}
						});
				retryInfo.show();
			}
		};
		// runOnActivity also skips a finishing Activity, so no retry dialog appears on a closing
		// screen.
		runOnActivity(context, retryGroupInfo);
	}

	@Override
	public void leaveGroup(Context context, String groupJID) {
		// The shorter overloads fill missing arguments with null and all reach the five-argument
		// leaveGroup. For example, leaveGroup(ctx, jid, owner) starts a LeaveGroupWorker with a
		// null widget and a null thread.
		leaveGroup(context, null, groupJID, null);
	}

	@Override
	public void leaveGroup(Context context, RHMListChat object,
			String groupJID, ChatThreadData value) {
		leaveGroup(context, object, groupJID, null, value);
	}

	@Override
	public void leaveGroup(Context context, String groupJID, String ownerJID) {
		leaveGroup(context, null, groupJID, ownerJID, null);
	}

	@Override
	public void leaveGroup(Context context, final RHMListChat object,
			final String groupJID, final String ownerJID,
			final ChatThreadData value) {
		Runnable leaveGroup = new Runnable() {

			@Override
			public void run() {
				// ownerJID stays null unless a new owner was picked, for example by tapping a
				// member in showOwnership's list.
				ChatThreadTask.LeaveGroupWorker task = new ChatThreadTask.LeaveGroupWorker(object, groupJID, value, ownerJID);
				leaveGroupWorker = new WeakReference<ChatThreadTask.LeaveGroupWorker>(task);
				AsynctaskUtils.executeAsyncTaskParallel(
						task, new Void[] {});
			}
		};
		runOnUIThread(context, leaveGroup);
	}

	@Override
	public void showOwnership(Context context, Group group,
			ArrayList<ContactData> values) {
		showOwnership(context, null, group, values, null);
	}

	@Override
	public void runOnUIThread(Context context, Runnable runnable) {
		// Unlike runOnActivity, this does not check isFinishing, so workers can still start from
		// an Activity that is finishing.
		if (context != null && context instanceof Activity)
			((Activity) context).runOnUiThread(runnable);
	}

	@Override
	public void showOwnership(final Context context, final RHMListChat object,
			final Group group, final ArrayList<ContactData> values,
			final ChatThreadData value) {
		Runnable showOwner = new Runnable() {

			@Override
			public void run() {
				// A non-cancelable, untitled dialog that lists the given contacts. Tapping one
				// leaves the group with that contact's jid as the new owner and then closes the
				// dialog.
				final Dialog rhmToastListView = new Dialog(context,
						R.style.alert_dialog_custom);
				rhmToastListView.setCancelable(false);
				rhmToastListView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				rhmToastListView.setContentView(R.layout.ui_toast_listview);

				TextView atitle = (TextView) rhmToastListView
						.findViewById(R.id.toast_title);
				Button btn1 = (Button) rhmToastListView
						.findViewById(R.id.toast_btn1);
				ListView listView = (ListView) rhmToastListView
						.findViewById(R.id.list_toast_content);

				atitle.setTextAppearance(context,
						android.R.style.TextAppearance_Small);
				// The title reads: first string, space, group name, line break, second string.
				atitle.setText(String.format("%s %s\n%s", context
						.getString(R.string.alert_dialog_error_grant_ownership_title1),
						group.getGroupName(), context
								.getString(R.string.alert_dialog_error_grant_ownership_title2)));

				// The single button is hidden, so in the code here the dialog closes only through
				// a member tap.
				btn1.setVisibility(View.GONE);

				final RHMContactAdapter adapter = new RHMContactAdapter(context,
						R.layout.ui_rhm_contact_item_toast, false, values);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes the adapter built from values, so the tapped row's
						// contact becomes ownerJID.
						leaveGroup(context, object, group.getGroupJID(),
								adapter.getItem(position).getJid(), value);
						dismissDialog(context, rhmToastListView);
					}
				});

				dismissDialog(context, rhmToastListView);
				rhmToastListView.show();
			}
		};
		runOnActivity(context, showOwner);
	}

	@Override
	public void runOnActivity(Context context, Runnable runnable) {
		// Drops the runnable when the context is null, is not an Activity, or belongs to an
		// Activity that is finishing.
		if (context == null || !(context instanceof Activity)
				|| ((Activity) context).isFinishing())
			return;
		((Activity) context).runOnUiThread(runnable);
	}

	@Override
	public void dismissDialog(final Context context, final Dialog dialog) {
		// The dialog is dismissed only if it is still showing. Any exception from dismiss is
		// logged instead of thrown.
		Runnable dismiss = new Runnable() {

			@Override
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception ex) {
					LoggerUtils
							.getInstance()
							.writeLogError(logger,
									"Dialog is not in the getActivity()", ex);
				}
			}
		};
		runOnActivity(context, dismiss);
	}

	@Override
	public void retryLeaveGroup(Context context, String groupJID) {
		// The retryLeaveGroup overloads fill missing arguments with null and reach the
		// five-argument form, which keeps them for the retry.
		retryLeaveGroup(context, groupJID, null);
	}

	@Override
	public void retryLeaveGroup(Context context, String groupJID,
			String ownerJID) {
		retryLeaveGroup(context, null, groupJID, ownerJID, null);
	}

	@Override
	public void retryLeaveGroup(Context context, RHMListChat object,
			String groupJID, ChatThreadData value) {
		retryLeaveGroup(context, object, groupJID, null, value);
	}

	@Override
	public void retryLeaveGroup(final Context context,
			final RHMListChat object, final String groupJID,
			final String ownerJID, final ChatThreadData value) {
		Runnable retryLeaveGroup = new Runnable() {

			@Override
			public void run() {
				// This uses the same title and content strings as the group-info retry. Cancel
				// resumes RHMDataChat's delete task, and retry calls leaveGroup again with the
				// same widget, group, owner and thread.
				ErrorMessage retryLeave = new ErrorMessage(
						context,
						context.getString(R.string.alert_dialog_message_failed_grant_title),
						context.getString(R.string.alert_dialog_message_failed_grant_content),
						false, RHMToast.ToastButtonType.Double,
						context.getString(R.string.alert_dialog_message_failed_cancel),
						context.getString(R.string.alert_dialog_message_failed_retry),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								RHMDataChat.getInstance().resumeDelete();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								leaveGroup(context, object, groupJID, ownerJID,
										value);
							}
						});
				retryLeave.show();
			}
		};
		runOnActivity(context, retryLeaveGroup);
	}

	@Override
	public void showProgressDialog(final Context context) {
		Runnable showProgress = new Runnable() {

			@Override
			public void run() {
				// This already runs on the UI thread, and Activity.runOnUiThread runs an action at
				// once when called there. So the old dialog is dismissed before the field points
				// to the new one.
				if (dialog != null)
					dismissProgressDialog(context);

				// The dialog cannot be cancelled, so it stays until dismissProgressDialog is
				// called or showProgressDialog replaces it.
				dialog = new TimerProgressDialog(context);
				dialog.setMessage(context
						.getString(R.string.alert_dialog_processing));
				dialog.setCancelable(false);
				dialog.show();
			}
		};
		runOnActivity(context, showProgress);
	}

	@Override
	public void dismissProgressDialog(final Context context) {
		Runnable dismissProgress = new Runnable() {

			@Override
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
					LoggerUtils
							.getInstance()
							.writeLogError(logger,
									"Dialog is not in the getActivity()", e);
				}
			}
		};
		runOnActivity(context, dismissProgress);
	}

	@Override
	public void getMemberForOwnership(final Context context,
			final RHMListChat object, final ChatThreadData value) {
		Runnable getMember = new Runnable() {

			@Override
			public void run() {
				// Starts the owner check for one thread's group, tied to the given widget and
				// thread. Each call replaces the stored reference.
				ChatThreadTask.SingleGroupCheckOwnerWorker task = new ChatThreadTask.SingleGroupCheckOwnerWorker(object, value);
				singleGroupDeleteRef = new WeakReference<ChatThreadTask.SingleGroupCheckOwnerWorker>(task);
				AsynctaskUtils.executeAsyncTaskParallel(
						task, new Void[] {});
			}
		};
		runOnUIThread(context, getMember);
	}

	@Override
	public void getGroupMember(final Context context, final String groupJID) {
		Runnable getMember = new Runnable() {

			@Override
			public void run() {
				ChatThreadTask.GetGroupParticipant task = new ChatThreadTask.GetGroupParticipant(groupJID);
				getGroupRef = new WeakReference<ChatThreadTask.GetGroupParticipant>(task);
				// Unlike the other workers, this one runs with an empty String array as its
				// parameters.
				AsynctaskUtils.executeAsyncTaskParallel(task,
						new String[] {});
			}
		};
		runOnUIThread(context, getMember);
	}
}
