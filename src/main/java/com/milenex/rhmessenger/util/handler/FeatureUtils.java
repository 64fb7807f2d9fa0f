/*
 * Static helpers that turn user actions in chat screens into a system intent, a confirmation
 * dialog or a background task. Calling and adding a contact hand an intent to the system. Blocking
 * or unblocking a channel user resolves an optional channel key to an id, wraps the jid and name
 * in a ChannelUserData, and asks for confirmation before starting an UpdateBlockUserWorker. The
 * info-screen block and unblock helpers check connectivity first, then either start a ChattingTask
 * worker on the UI thread or show a no-internet dialog. Most methods cast the Context to Activity,
 * so callers must pass an Activity.
 */
package com.milenex.rhmessenger.util.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.sharingfile.contact.ContactsMaker;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContactUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.IRHMGroupChatting;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMToast;

public class FeatureUtils {


    /**
     * @param context
     * @param jid
     * @purpose make call
     */
    public static void call(Context context, String jid) {
        // A null jid does nothing: no intent is built and no activity is started.
        if (jid != null) {
            Intent i = ContactUtils.getInstance().callUser(jid);
            context.startActivity(i);
        }
    }

    /**
     * @param context
     * @param jid
     * @purpose add user to contact
     */
    public static void showAddUser(final Context context, final String jid) {
        // Item order matters: the click handler below treats index 0 as "existing" and any other
        // index as "new".
        CharSequence[] items = {context.getString(R.string.alert_dialog_existing),
                context.getString(R.string.alert_dialog_new)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.chat_add_contact_confirmation));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The jid is reduced to a user id through XMPPClientConnection before the contacts
                // intent is built. The result returns to the Activity's onActivityResult under
                // REQUEST_EXISTING or REQUEST_NEW, so the context must be an Activity or the cast
                // throws.
                if (item == 0) {
                    ((Activity) context).startActivityForResult(
                            ContactsMaker.getInstance().modifyingExistingAccount(XMPPClientConnection.getInstance().getUserIDfromJID(jid)),
                            AppConstant.REQUEST_EXISTING);
                } else {
                    ((Activity) context).startActivityForResult(ContactsMaker.getInstance().createNewContact(XMPPClientConnection.getInstance().getUserIDfromJID(jid)),
                            AppConstant.REQUEST_NEW);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }


    public static void onChannelUserBlockbyChannelKey(
            final UserManagement.actionType type, final Activity activity, final String key, final String jid, final String userName) {
        // If no channel matches the key, nothing happens and no dialog is shown.
        Channel cl = ChannelsRepository.getInstance().getChannelsByChannelKey(key);
        if (cl != null)
            onChannelUserBlock(type, activity, cl.getChannelId().toString(), jid, userName);
    }


    /**
     * Convenience overload that builds a fresh ChannelUserData from the jid and name, then
     * delegates to the confirmation overload below.
     */
    public static void onChannelUserBlock(final UserManagement.actionType type, final Activity activity, final String channelID, final String jid, final String userName) {
        final ChannelUserData user = new ChannelUserData();
        user.setJid(jid);
        user.setName(userName);
        onChannelUserBlock(type, activity, channelID, user);
    }

    public static void onChannelUserBlock(final UserManagement.actionType type, final Activity activity, final String channelID, final ChannelUserData user) {
        if (user != null) {
            // The action is stored on the user before the dialog opens. The worker therefore
            // receives a user whose action agrees with the boolean passed alongside it.
            user.setAction(type);
            // The type selects every text: actionType.add shows the block title, content and
            // button, and any other value shows the unblock versions.
            ErrorMessage errorMessage = new ErrorMessage(activity,
                    activity.getString(type.equals(UserManagement.actionType.add) ? R.string.alert_dialog_block_user_title : R.string.alert_dialog_unblock_user_title),
                    activity.getString(type.equals(UserManagement.actionType.add) ? R.string.alert_dialog_block_user_content : R.string.alert_dialog_unblock_user_content),
                    false,
                    RHMToast.ToastButtonType.Double,
                    activity.getString(R.string.alert_dialog_cancel),
                    activity.getString(type.equals(UserManagement.actionType.add) ? R.string.alert_dialog_block : R.string.alert_dialog_unblock),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs only when the second button is pressed, because the cancel
                            // button has no listener. The last argument is true for add and false
                            // for any other action.
                            ChannelTask1.UpdateBlockUserWorker task = new ChannelTask1.UpdateBlockUserWorker(activity, channelID, user, type.equals(UserManagement.actionType.add));
                            AsynctaskUtils.executeAsyncTaskParallel(task);
                        }
                    });
            errorMessage.show();

        }
    }

    /**
     * @purpose on infomation Block click
     */
    public static void onInfoBlockClicked(final Context context, final IRHMGroupChatting chatGroupHandler, final String jid) {
        // Connectivity is checked on the caller's thread. Only building and starting the task is
        // posted to the UI thread, with the jid passed as the task parameter.
        if (NetworkManager.getInstance().isConnectingToInternet()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChattingTask.BlockUserDevTask task = new ChattingTask.BlockUserDevTask((Activity) context, chatGroupHandler);
                    AsynctaskUtils.executeAsyncTaskParallel(task, jid);
                }
            });
        } else {
            showNoInternet(context);
        }
    }

    /**
     * @purpose on infomation UnBlock click
     */
    public static void onInfoUnBlockClicked(final Context context, final IRHMGroupChatting chatGroupHandler, final String jid) {
        // Same flow as blocking, but it starts UnBlockUserDevTask; offline it shows the same
        // no-internet dialog.
        if (NetworkManager.getInstance().isConnectingToInternet()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChattingTask.UnBlockUserDevTask task = new ChattingTask.UnBlockUserDevTask((Activity) context, chatGroupHandler);
                    AsynctaskUtils.executeAsyncTaskParallel(task, jid);
                }
            });
        } else {
            showNoInternet(context);
        }
    }

    /**
     * @purpose On no network message
     */
    public static void showNoInternet(final Context context) {
        ((Activity) context).runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Wrapped in runOnUiThread so callers on any thread can show the dialog;
                        // when already on the UI thread, the platform runs it immediately.
                        ErrorMessage error = new ErrorMessage(context,
                                context.getString(R.string.warning_no_internet_connection_title),
                                context.getString(R.string.warning_no_internet_connection_content),
                                true);
                        error.show();
                    }
                });
    }


}
