package com.milenex.rhmessenger.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.XMPPListener;
import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.client.channel.jsonobject.Approval;
import com.milenex.inphochat.client.channel.jsonobject.Criteria;
import com.milenex.inphochat.client.channel.jsonobject.Reason;
import com.milenex.inphochat.client.channel.jsonobject.Review;
import com.milenex.inphochat.client.channel.jsonobject.Statistics;
import com.milenex.inphochat.client.channel.jsonobject.Subscribers;
import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.data.CategoryChannelRepository;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.FlagNotificationRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.json.model.JSONMessages;
import com.milenex.inphochat.json.model.JSONPromotionRequest;
import com.milenex.inphochat.json.model.JsonPromotionRequestPayload;
import com.milenex.inphochat.json.model.Recipients;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.model.ServerResponse;
import com.milenex.inphochat.modeldata.CategoryChannel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CriteriaUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ParsingPacketUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChannelBlockManagement;
import com.milenex.rhmessenger.data.ChannelMarket;
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.data.SubscriptionThread;
import com.milenex.rhmessenger.fragment.TabChannelListFragment;
import com.milenex.rhmessenger.fragmentactivity.ChannelInfoFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ChannelMarketInfoV2DetailFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ChannelMarketInfoV2FragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ContactViewerFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.FlagForChannelDetailFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.InputFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ListingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PendingApprovalFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.RHMFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ReviewListFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SelectionListFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SubscribeSearchFragmentActivity;
import com.milenex.rhmessenger.listener.DialogListener;
import com.milenex.rhmessenger.listener.IRHMChannelApproval;
import com.milenex.rhmessenger.listener.IRHMChannelSubscriptionUpdate;
import com.milenex.rhmessenger.listener.IRHMChannelUserBlock;
import com.milenex.rhmessenger.listener.IRHMFlagChannelApproval;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.model.PopUpData;
import com.milenex.rhmessenger.model.ReviewData;
import com.milenex.rhmessenger.model.SubscriberData;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMActionBarEdit;
import com.milenex.rhmessenger.widget.RHMNotificationViewApprovalContent;
import com.milenex.rhmessenger.widget.RHMToast;
import com.milenex.rhmessenger.widget.RHMToastFlagReason;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Silences lint about case conversion without an explicit Locale, which the flag answer task uses
 * through toLowerCase() when it builds its success text.
 */
@SuppressLint("DefaultLocale")
public class ChannelTask1 {

    /**
     * Shared by every nested task, so all of them log under this outer class name.
     */
    private static final Logger logger = LoggerFactory.getLogger(ChannelTask1.class);

    /**
     * Resolved once, when the class is loaded, through ContextUtils. ChannelRequest.onPostExecute
     * compares server error titles with it, ignoring case, to decide whether to swap in a title
     * tied to the request type. Because it is static, it keeps the text of whatever locale was
     * active at load time.
     */
    private static final String TAG_INFORMATION = ContextUtils.getString(R.string.information_title);


    /**
     * Step size for loading channel lists from the local cache. UpdateChannelThreadWorker loads
     * the first 10 rows, and UpdateNextChannelThreadWorker grows the loaded size by 10 at a time,
     * stopping at the total count.
     */
    private static final int paging = 10;


    /**
     * Task worker to flag a channel or a message
     */
    public static class RequestFlagChannelOrThreadWorker extends ChannelRequest {
        /**
         * Weak, so a running flag request does not keep a closed or recreated screen in memory.
         * Each callback checks get() again before it touches the screen.
         */
        private final WeakReference<FragmentActivity> activityRef;
        private ErrorMessage errorMessage;
        private boolean isError;
        /**
         * Key of the flagged channel. It is passed unchanged to
         * ChannelUtils.flagChannelOrMessageFromRepository.
         */
        public final String channelKey;
        private Reason reason;
        /**
         * When non-null, the flag targets these messages and the success text names a message.
         * When null, the text names a channel.
         */
        private JSONMessages jsonMessages;
        /**
         * Both buttons of the success dialog dismiss this toast without a null check, so callers
         * must pass one in.
         */
        private RHMToastFlagReason rhmToastFlagReason;
        private RHMActionBarEdit rhmActionBarEdit;


        /**
         * Tagged REQ_DELETE, but this class's onPostExecute never calls
         * ChannelRequest.onPostExecute, so the title swap there does not run for this task.
         */
        public RequestFlagChannelOrThreadWorker(String channelKey, Reason reason, FragmentActivity fragmentActivity, JSONMessages jsonMessages, RHMToastFlagReason rhmToastFlagReason, RHMActionBarEdit rhmActionBarEdit) {
            super(ChannelRequestType.REQ_DELETE);
            this.channelKey = channelKey;
            this.reason = reason;
            this.activityRef = new WeakReference<FragmentActivity>(fragmentActivity);
            this.jsonMessages = jsonMessages;
            this.rhmToastFlagReason = rhmToastFlagReason;
            this.rhmActionBarEdit = rhmActionBarEdit;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Only these two screen types get a progress indicator, and onPostExecute
                // dismisses progress only for the same two.
                if (activity instanceof ChannelMarketInfoV2FragmentActivity) {
                    ((ChannelMarketInfoV2FragmentActivity) activity)
                            .showProgress(activity);
                } else if (activity instanceof ChattingFragmentActivity) {
                    ((ChattingFragmentActivity) activity)
                            .showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Server failures come back inside the response, not as exceptions. An exception
                // is logged and turns into false.
                ServerResponse response = ChannelUtils
                        .flagChannelOrMessageFromRepository(channelKey, reason, jsonMessages);
                if (response != null) {
                    errorMessages = response.getErrorMessage();
                    errorTitle = response.getErrorTitle();
                    isError = response.isError();
                    // Because of the trailing || true, any non-null response yields true whatever
                    // isError and the error type are. The failure case is therefore decided again
                    // in onPostExecute from isError. Only a null response or an exception reaches
                    // false.
                    return isError
                            && response.getErrorType() != null
                            && (!response.getErrorType().equals(
                            ServerResponse.ErrorType.channel_deleted))
                            || true;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            // Reached with a null response or after an exception. errorTitle and errorMessages
            // then stay null, so the global error shown for a false result has no server text.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // The whole result handling sits inside this type check, so other screens get no
                // dialog at all, not even on failure.
                if (activity instanceof ChannelMarketInfoV2FragmentActivity
                        || activity instanceof ChattingFragmentActivity) {
                    ((ProgressAction) activity).dismissProgress();
                    if (result) {
                        // An error that carries a message is shown as a global error. An error
                        // with no message falls through to the success dialog below.
                        if (isError && errorMessages != null) {
                            ResponseErrorUtils.showGlobalError(activity,
                                    errorTitle, errorMessages);
                        } else {
                            // Chooses the noun for the success text: the message label when
                            // jsonMessages was given, the channel label otherwise. MessageFormat
                            // then puts that noun into the argument of the
                            // successfully_flag_channel string.
                            String text = jsonMessages != null ? activity
                                    .getString(R.string.chat_thread_user_message)
                                    : activity
                                    .getString(R.string.contact_list_channel);
                            // Kept in a field so the anonymous listener can dismiss the same
                            // dialog it belongs to. Both buttons run the same teardown: close the
                            // dialog, hide the edit action bar if there is one, and close the
                            // reason toast.
                            errorMessage = new ErrorMessage(activity,
                                    activity.getString(R.string.alert_dialog_information),
                                    MessageFormat
                                            .format(
                                                    activity.getString(R.string.successfully_flag_channel),
                                                    text), true,
                                    new DialogListener() {

                                        @Override
                                        public void onRightButtonClick() {
                                            if (errorMessage != null) {
                                                errorMessage.dismiss();
                                            }
                                            if (rhmActionBarEdit != null) {
                                                rhmActionBarEdit.hide();
                                            }
                                            rhmToastFlagReason.dismiss();
                                        }

                                        @Override
                                        public void onLeftButtonClick() {
                                            if (errorMessage != null) {
                                                errorMessage.dismiss();
                                            }
                                            if (rhmActionBarEdit != null) {
                                                rhmActionBarEdit.hide();
                                            }
                                            rhmToastFlagReason.dismiss();
                                        }
                                    });
                            errorMessage.show();
                        }
                    } else {
                        // Reached only when doInBackground returned false, that is, with no
                        // response or after an exception.
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    }
                }
            }
        }
    }


    /**
     * Task worker to approve or reject a flag on a channel or message
     */
    public static class RequestResponseToFlagThreadWorker extends ChannelRequest {
        private final WeakReference<FragmentActivity> activityRef;
        /**
         * Identifies the flag being answered. On an unauthorized reply it is also the key for the
         * stored FlagNotification that gets deleted.
         */
        private String flagId;
        private boolean isError;
        /**
         * Compared with APPROVED to choose the success text. It is also sent to the server as the
         * answer.
         */
        private Approval.Status status;
        /**
         * Field, not local, so dismissErrorDialog can close the error dialog from the listener
         * below.
         */
        private ErrorMessage error;
        private ServerResponse response;
        /**
         * Chooses message or channel wording and tells ChannelUtils.responseToFlagChannel which
         * kind of flag is being answered.
         */
        private boolean isMessage;

        /**
         * Tagged REQ_DELETE, but onPostExecute does not call the base onPostExecute, so no title
         * swap happens.
         */
        public RequestResponseToFlagThreadWorker(String flagId, FragmentActivity fragmentActivity, Approval.Status status, boolean isMessage) {
            super(ChannelRequestType.REQ_DELETE);
            this.flagId = flagId;
            this.activityRef = new WeakReference<FragmentActivity>(fragmentActivity);
            this.status = status;
            this.isMessage = isMessage;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Any screen implementing ProgressAction gets progress, unlike the flag worker,
                // which checks two concrete screen types.
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Kept in the field so onPostExecute can read the error type later.
                response = ChannelUtils.responseToFlagChannel(status, flagId,
                        isMessage);
                if (response != null) {
                    errorMessages = response.getErrorMessage();
                    errorTitle = response.getErrorTitle();
                    isError = response.isError();
                    // As in the flag worker, the trailing || true makes any non-null response
                    // return true. The branch in onPostExecute is chosen by isError, not by
                    // result.
                    return isError
                            && response.getErrorType() != null
                            && (!response.getErrorType().equals(
                            ServerResponse.ErrorType.channel_deleted)) || true;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).dismissProgress();
                }
                // Branches on isError alone. With a null response or an exception, isError stays
                // false, so those cases show the success dialog.
                if (isError) {
                    String body;
                    boolean isAuthorized = true;
                    // An unauthorized error type shows the server's message and deletes the stored
                    // FlagNotification for this flagId, if one exists. Any other error shows the
                    // generic action_failed_flag text.
                    if (response != null && response.getErrorType() != null
                            && (response.getErrorType().equals(ServerResponse.ErrorType.unauthorized))) {
                        isAuthorized = false;
                        body = errorMessages;
                        FlagNotification flagNotification = FlagNotificationRepository.getInstance().getFlagNotificationByFlagId(flagId);
                        if (flagNotification != null) {
                            FlagNotificationRepository.getInstance().delete(flagNotification);
                        }
                    } else {
                        body = activity.getString(R.string.action_failed_flag);
                    }
                    // Copied into a final local because the anonymous DialogListener below can
                    // only read final locals.
                    final boolean finalIsAuthorized = isAuthorized;
                    error = new ErrorMessage(
                            activity,
                            activity.getString(R.string.alert_dialog_information),
                            body,
                            false,
                            new DialogListener() {

                                @Override
                                public void onRightButtonClick() {
                                    // IRHMFlagChannelApproval is checked first, so a screen that
                                    // both implements it and is the flag detail screen takes this
                                    // path. The detail screen closes with RESULT_OK only after an
                                    // unauthorized error; otherwise it just dismisses the dialog
                                    // and stays open.
                                    if (activity instanceof IRHMFlagChannelApproval) {
                                        ((IRHMFlagChannelApproval) activity).onFlagChannelApprovalFinish(true);
                                    } else if (activity instanceof FlagForChannelDetailFragmentActivity) {
                                        if (!finalIsAuthorized) {
                                            activity.setResult(Activity.RESULT_OK);
                                            activity.finish();
                                        } else {
                                            dismissErrorDialog();
                                        }
                                    }
                                }

                                @Override
                                public void onLeftButtonClick() {
                                    if (activity instanceof IRHMFlagChannelApproval) {
                                        ((IRHMFlagChannelApproval) activity).onFlagChannelApprovalFinish(true);
                                    } else if (activity instanceof FlagForChannelDetailFragmentActivity) {
                                        if (!finalIsAuthorized) {
                                            activity.setResult(Activity.RESULT_OK);
                                            activity.finish();
                                        } else {
                                            dismissErrorDialog();
                                        }
                                    }
                                }
                            });
                    error.show();
                } else {
                    String messageOrChannelText;
                    if (isMessage) {
                        // Lower-cased without a Locale, which the class-level lint suppression
                        // covers. The noun is then placed inside a sentence.
                        messageOrChannelText = activity.getString(R.string.chat_thread_user_message).toLowerCase();
                    } else {
                        messageOrChannelText = activity.getString(R.string.contact_list_channel).toLowerCase();
                    }
                    String content;
                    // APPROVED chooses the approved text. Every other status uses the
                    // channel_message_flag text.
                    if (status.equals(Approval.Status.APPROVED)) {
                        content = MessageFormat.format(activity.getString(R.string.channel_flag_approved_messages), messageOrChannelText);
                    } else {
                        content = MessageFormat.format(activity.getString(R.string.channel_message_flag), messageOrChannelText);
                    }
                    // This local shadows the error field, so dismissErrorDialog cannot close the
                    // success dialog. Both buttons leave the screen instead.
                    ErrorMessage error = new ErrorMessage(
                            activity,
                            activity.getString(R.string.alert_dialog_information),
                            content,
                            false,
                            new DialogListener() {

                                @Override
                                public void onRightButtonClick() {
                                    // The order is reversed from the error branch: the detail
                                    // screen is checked first here, and it always closes with
                                    // RESULT_OK.
                                    if (activity instanceof FlagForChannelDetailFragmentActivity) {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    } else if (activity instanceof IRHMFlagChannelApproval) {
                                        ((IRHMFlagChannelApproval) activity).onFlagChannelApprovalFinish(true);
                                    }
                                }

                                @Override
                                public void onLeftButtonClick() {
                                    if (activity instanceof FlagForChannelDetailFragmentActivity) {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    } else if (activity instanceof IRHMFlagChannelApproval) {
                                        ((IRHMFlagChannelApproval) activity).onFlagChannelApprovalFinish(true);
                                    }
                                }
                            });
                    error.show();
                }
            }
        }

        /**
         * Dismiss the error dialog
         */
        public void dismissErrorDialog() {
            // Null until an error dialog has been shown.
            if (error != null) {
                error.dismiss();
            }
        }
    }

    /**
     *         <p>
     *         Task Worker to load the requestors of a flag
     *         </p>
     */
    public static class RequestFlagRequestorThreadWorker extends ChannelRequest {
        private final WeakReference<FragmentActivity> activityRef;
        /**
         * Flag whose requestors are fetched straight from ChannelManager.
         */
        private String flagId;
        private boolean isError;
        /**
         * Kept so onPostExecute can hand response.getFlagRequestors() to the screen's flag view.
         */
        private ServerResponse response;

        public RequestFlagRequestorThreadWorker(String flagId,
                                                FragmentActivity activity) {
            super(ChannelRequestType.REQ_DELETE);
            this.flagId = flagId;
            this.activityRef = new WeakReference<FragmentActivity>(activity);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Only the flag detail screen shows progress. onPostExecute also acts only for
                // that screen.
                if (activity instanceof FlagForChannelDetailFragmentActivity) {
                    ((FlagForChannelDetailFragmentActivity) activity)
                            .showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Asks ChannelManager directly, not through ChannelUtils like the other flag
                // tasks.
                response = ChannelManager.getInstance()
                        .requestFlagRequestor(flagId);
                if (response != null) {
                    errorMessages = response.getErrorMessage();
                    errorTitle = response.getErrorTitle();
                    isError = response.isError();
                    // The trailing || true again makes every non-null response return true. The
                    // error check happens in onPostExecute.
                    return isError
                            && response.getErrorType() != null
                            && (!response.getErrorType().equals(
                            ServerResponse.ErrorType.channel_deleted)) || true;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Other screen types get neither the progress dismissal nor the requestor list.
                if (activity instanceof FlagForChannelDetailFragmentActivity) {
                    ((ProgressAction) activity).dismissProgress();
                    if (result) {
                        // With no error, response is known to be non-null here, because result is
                        // true only when a response arrived. Its requestor list replaces the one
                        // in the screen's flag action view.
                        if (isError && errorMessages != null) {
                            ResponseErrorUtils.showGlobalError(activity,
                                    errorTitle, errorMessages);
                        } else {
                            ((FlagForChannelDetailFragmentActivity) activity)
                                    .getRhmNotificationViewFlagAction()
                                    .updateListFlagChannel(response.getFlagRequestors());
                        }
                    } else {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    }

                }
            }
        }
    }


    /**
     *         <p>
     *         Task Worker to sync the flag state of a channel
     *         </p>
     */
    public static class RequestSyncChannelFlagThreadWorker extends ChannelRequest {
        private final WeakReference<FragmentActivity> activityRef;
        /**
         * Key of the channel whose flag state is synced through ChannelUtils.syncFlagChannel.
         */
        private String channelKey;
        private boolean isError;

        public RequestSyncChannelFlagThreadWorker(String channelKey,
                                                  FragmentActivity activity) {
            super(ChannelRequestType.REQ_DELETE);
            this.channelKey = channelKey;
            this.activityRef = new WeakReference<FragmentActivity>(activity);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ServerResponse response = ChannelUtils.syncFlagChannel(channelKey);
                if (response != null) {
                    errorMessages = response.getErrorMessage();
                    errorTitle = response.getErrorTitle();
                    isError= response.isError();
                    // The trailing || true makes any non-null response count as true. isError then
                    // decides whether the screen reloads.
                    return isError
                            && response.getErrorType() != null
                            && (!response.getErrorType().equals(ServerResponse.ErrorType.channel_deleted)) || true;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Acts only on the chat screen. It dismisses that screen's progress and, after an
                // error-free sync, reloads the screen's channel data.
                if (activity instanceof ChattingFragmentActivity) {
                    ((ProgressAction) activity).dismissProgress();
                    if (result) {
                        // Errors are not shown: a failed sync leaves the chat screen as it is.
                        if (!isError) {
                            ((ChattingFragmentActivity) activity).loadChannelData();
                        }
                    }
                }
            }
        }
    }


    /**
     *         <p>
     *         Task Worker to check channel key
     *         </p>
     */
    public static class RequestChannelKey extends ChannelRequest {
        private final WeakReference<Activity> activityRref;

        /**
         * Key as the user entered it. It is lower-cased before it is sent.
         */
        private final String channelKey;

        public RequestChannelKey(Activity activity, String channelKey) {
            // REQ_CREATE, and onPostExecute calls super first, so a generic information title from
            // the server becomes the create-error title before it is shown.
            super(ChannelRequestType.REQ_CREATE);
            this.activityRref = new WeakReference<Activity>(activity);
            this.channelKey = channelKey;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRref != null && activityRref.get() != null) {
                if (activityRref.get() instanceof ProgressAction) {
                    ((ProgressAction) activityRref.get()).showProgress(activityRref.get());
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Lower-cased with the default locale, so the server sees one case. For example,
                // "MyChan" is checked as "mychan".
                ServerResponse serverResponse = ChannelManager.getInstance()
                        .requestCheckChannelKey(channelKey.toLowerCase(Locale.getDefault()));
                if (serverResponse != null) {
                    errorTitle = serverResponse.getErrorTitle();
                    errorMessages = serverResponse.getErrorMessage();
                    // Any non-null response counts as a finished check. Whether the key is
                    // accepted is carried only by errorMessages.
                    return true;
                }
            } catch (Exception e) {
                logger.error("Exception in checking channel key", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs first so errorTitle is already swapped when the global error below uses it.
            super.onPostExecute(result);
            if (activityRref != null && activityRref.get() != null) {
                Activity activity = activityRref.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).dismissProgress();
                }
                if (result) {
                    // Any server message is shown and keeps the user on the input screen. With no
                    // message, an InputFragmentActivity goes back via backToPreviousActivity,
                    // given the channel info screen class.
                    if (errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    }
                    // continue to channel information page
                    else if (activity instanceof InputFragmentActivity) {
                        InputFragmentActivity inputActivity = (InputFragmentActivity) activity;
                        inputActivity.backToPreviousActivity(ChannelInfoFragmentActivity.class);
                    }
                }
            }
        }
    }

    /**
     *         <p>
     *         Task worker to create channel with upload
     *         </p>
     */
    public static class RequestCreateChannelWorker extends
            AsyncTask<Void, Void, Boolean> {

        /**
         * Typed to the channel info screen, so its progress methods can be called without an
         * instanceof check.
         */
        private final WeakReference<ChannelInfoFragmentActivity> activityRef;
        private final Channel aChannel;

        private final ImagesModel image;

        private final ImagesModel coverImage;

        public RequestCreateChannelWorker(
                ChannelInfoFragmentActivity activity, Channel aChannel,
                ImagesModel image, ImagesModel coverImage) {
            this.activityRef = new WeakReference<ChannelInfoFragmentActivity>(
                    activity);
            this.aChannel = aChannel;
            this.image = image;
            this.coverImage = coverImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                ChannelInfoFragmentActivity activity = activityRef.get();
                activity.showProgressDialog();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Uses the V2 create call with both the icon and cover images. Nothing in the
                // call's result is inspected: finishing without an exception counts as success.
                ChannelManager.getInstance().requestCreateChannelV2(aChannel,
                        image, coverImage);
                return true;
            } catch (Exception e) {
                logger.error("Exception", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }
    }

    /**
     *         <p>
     *         Task worker to retry creating a channel
     *         </p>
     */
    public static class RequestRetryWorker extends
            AsyncTask<Void, Void, Boolean> {

        private final WeakReference<ChannelInfoFragmentActivity> activityRef;
        private final boolean isInfo;
        private final Channel aChannel;
        private final ImagesModel image;

        public RequestRetryWorker(ChannelInfoFragmentActivity activity,
                                  Channel aChannel, ImagesModel image, boolean isInfo) {
            this.activityRef = new WeakReference<ChannelInfoFragmentActivity>(
                    activity);
            this.aChannel = aChannel;
            this.image = image;
            this.isInfo = isInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                ChannelInfoFragmentActivity activity = activityRef.get();
                activity.showProgressDialog();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (isInfo) {
                }
                // Sends the non-V2 create request with the single image and no cover image.
                ChannelManager.getInstance().requestCreateChannel(aChannel,
                        image);
                return true;
            } catch (Exception e) {
                logger.error("Exception", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Sends a channel with images the caller already holds. isInfo false creates it through
     * ChannelManager.createChannel, and isInfo true saves its settings through setChannelSetting.
     * Success means only that no exception was thrown.
     */
    public static class RequestUpdateChannelNoUploadWorker extends
            AsyncTask<Void, Void, Boolean> {

        private final WeakReference<ChannelInfoFragmentActivity> activityRef;
        private final Channel currentChannel;

        private final ImagesModel image;

        private final ImagesModel coverImage;
        private final boolean isInfo;

        public RequestUpdateChannelNoUploadWorker(
                ChannelInfoFragmentActivity activity, Channel currentChannel,
                ImagesModel image, ImagesModel coverImage, boolean isInfo) {
            this.activityRef = new WeakReference<ChannelInfoFragmentActivity>(
                    activity);
            this.currentChannel = currentChannel;
            this.image = image;
            this.coverImage = coverImage;
            this.isInfo = isInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                ChannelInfoFragmentActivity activity = activityRef.get();
                activity.showProgressDialog();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // isInfo is the only switch between creating a new channel and saving settings of
                // an existing one.
                if (!isInfo) {
                    ChannelManager.getInstance().createChannel(currentChannel,
                            image, coverImage);
                } else {
                    ChannelManager.getInstance().setChannelSetting(
                            currentChannel, image, coverImage);
                }
                return true;
            } catch (Exception e) {
                logger.error("Exception", e);
            }
            return false;
        }
    }

    /**
     *         <p>
     *         Task worker to update channel with upload
     *         </p>
     */
    public static class RequestUpdateChannel extends
            AsyncTask<Void, Void, Boolean> {

        private final WeakReference<ChannelInfoFragmentActivity> activityRef;
        private final Channel aChannel;

        private final ImagesModel image;

        private final ImagesModel coverImage;

        public RequestUpdateChannel(ChannelInfoFragmentActivity activity,
                                    Channel aChannel, ImagesModel image, ImagesModel coverImage) {
            this.activityRef = new WeakReference<ChannelInfoFragmentActivity>(
                    activity);
            this.aChannel = aChannel;
            this.image = image;
            this.coverImage = coverImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                ChannelInfoFragmentActivity activity = activityRef.get();
                activity.showProgressDialog();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // V2 settings update carrying both images. An exception is the only way to get
                // false.
                ChannelManager.getInstance().requestSetChannelSettingV2(
                        aChannel, image, coverImage);
                return true;
            } catch (Exception e) {
                logger.error("Exception", e);
            }
            return false;
        }
    }

    /**
     *         <p>
     *         Async task to get managed channel from user channel approval pop
     *         up
     *         </p>
     */
    public static class RequestManagedChannelWorker extends ChannelRequest {

        /**
         * Contact whose managed channels are requested from the server.
         */
        private final String jid;
        private final WeakReference<Activity> activityRef;

        /**
         * Filled on the worker thread and read in onPostExecute. AsyncTask makes the finished list
         * visible to the UI thread.
         */
        private List<ChannelData> channelList = new ArrayList<ChannelData>();

        public RequestManagedChannelWorker(final Activity activity,
                                           final String jid) {
            // Its onPostExecute calls super first, so the managed-channel error title replaces a
            // generic information title.
            super(ChannelRequestType.REQ_MANAGED_CHANNEL);
            this.activityRef = new WeakReference<Activity>(activity);
            this.jid = jid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ServerResponse serverResponse = ChannelManager.getInstance()
                        .requestManagedChannel(jid);

                if (serverResponse != null) {
                    errorTitle = serverResponse.getErrorTitle();
                    errorMessages = serverResponse.getErrorMessage();
                    // The task reports true only when the response carries a list, even an empty
                    // one. A null list gives false, even with no error.
                    if (serverResponse.getChannelList() != null) {
                        for (Channel aChannel : serverResponse.getChannelList()) {
                            // Prefers the stored copy of each channel, matched by id, over the
                            // server's copy. It falls back to the server copy when nothing is
                            // stored.
                            Channel tempChannel = ChannelsRepository
                                    .getInstance().getChannelsByChannelId(
                                            aChannel.getChannelId());
                            if (tempChannel == null) {
                                tempChannel = aChannel;
                            }
                            ChannelData resultTemp = ChannelUtils
                                    .populateChannelData(tempChannel);
                            // Channels that ChannelUtils.populateChannelData cannot turn into a
                            // row are skipped, not added as nulls.
                            if (resultTemp != null) {
                                channelList.add(resultTemp);
                            }
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Any server message stops here, even if the list loaded. result is never read: a
                // false result without a message still delivers the empty list to a contact viewer
                // screen.
                if (errorMessages != null) {
                    ResponseErrorUtils.showGlobalError(activity, errorTitle,
                            errorMessages);
                    return;
                }
                if (activity instanceof ContactViewerFragmentActivity) {
                    ((ContactViewerFragmentActivity) activity)
                            .updateManagedChannel(channelList);
                }
            }
        }
    }

    /**
     *         <p>
     *         Async task to get pending subscribers of a channel
     *         </p>
     */
    public static class RequestSubscriberWorker extends ChannelRequest {

        /**
         * Looked up in the local repository. Without a stored channel, no request is made.
         */
        private final int channelID;
        private final WeakReference<Activity> activityRef;
        private final boolean isFirstLoad;
        /**
         * Filled by ChannelUtils.populateSubscribeDataItem and passed to the screen in
         * onPostExecute, even when empty.
         */
        private List<SubscriberData> listResult = new ArrayList<SubscriberData>();
        /**
         * Page to request. It is replaced by the page number the server reports.
         */
        private int currentPage;
        /**
         * count and currentSize both start as the list size before this load. They reach
         * onRefreshComplete unchanged.
         */
        private int count;
        private int currentSize;

        /**
         * channelID is unboxed into the int field, so a null Integer throws here, before the task
         * runs.
         */
        public RequestSubscriberWorker(final Activity activity,
                                       final Integer channelID, final int currentPage,
                                       final boolean isFirstLoad, final int currentSize) {
            super(ChannelRequestType.REQ_SUBSCRIBER);
            this.activityRef = new WeakReference<Activity>(activity);
            this.currentPage = currentPage;
            this.channelID = channelID;
            this.isFirstLoad = isFirstLoad;
            this.currentSize = currentSize;
            this.count = currentSize;
            this.currentSize = currentSize;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Only the first load shows the dialog, which matches the dismissal in
                // onPostExecute. Later pages show nothing here.
                if (isFirstLoad) {
                    if (activity instanceof PendingApprovalFragmentActivity) {
                        ((PendingApprovalFragmentActivity) activity)
                                .showProgressDialog();
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // No stored channel means false, with no request and no error text.
                Channel channel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(channelID);
                if (channel != null) {
                    ServerResponse response = ChannelManager.getInstance()
                            .requestPendingSubscribers(channel, currentPage,
                                    true);
                    if (response != null) {
                        currentPage = response.getPageNumber();
                        // An error with a message returns before any subscribers are read. An
                        // error without a message still has its list parsed.
                        if (response.isError()
                                && response.getErrorMessage() != null) {
                            errorMessages = response.getErrorMessage();
                            errorTitle = response.getErrorTitle();
                            return false;
                        }

                        if (response.getPendingSubcribers() != null) {
                            ChannelUtils.populateSubscribeDataItem(listResult,
                                    response.getPendingSubcribers());
                        }
                    }
                    // Also reached when the response is null, so a missing response is treated as
                    // an empty success.
                    return true;
                }
            } catch (Exception e) {
                LoggerUtils.getInstance()
                        .writeLogError(logger, "Exception", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                if (activity instanceof PendingApprovalFragmentActivity) {
                    PendingApprovalFragmentActivity listActivity = (PendingApprovalFragmentActivity) activity;
                    if (isFirstLoad) {
                        listActivity.dismissProgressDialog();
                    }
                    // The message is shown, but the list is still set and the refresh still
                    // completed, with an empty list after an error.
                    if (errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    }
                    listActivity.setListViewItem(listResult);
                    listActivity.onRefreshComplete(listResult, count,
                            currentSize);
                }
            }
        }
    }

    /**
     *         <p>
     *         Request for approve or reject channel request
     *         </p>
     */
    public static class RequestApprovalWorker extends ChannelRequest {

        private final int channelID;
        private final WeakReference<Activity> activityRef;
        /**
         * Weak reference to the notification widget that started the action. It shows the success
         * text only if the widget is still alive.
         */
        private final WeakReference<RHMNotificationViewApprovalContent> viewApprovalReference;
        /**
         * The subscribers being approved or rejected in one request. Their names also make up the
         * success text.
         */
        private final List<Subscribers> listSubscribers;
        private final boolean approve;
        /**
         * Comma-separated names built after the server accepts, for example "Ann, Bob". It stays
         * null when the list is empty.
         */
        private String listUsers;
        private String channelName;

        /**
         * approve chooses REQ_APPROVE or REQ_REJECT, which sets the error title used when a
         * generic information title arrives.
         */
        public RequestApprovalWorker(final Activity activity,
                                     final RHMNotificationViewApprovalContent viewApproval, final Integer channelID,
                                     final List<Subscribers> listSubscribers, boolean approve) {
            super(approve ? ChannelRequestType.REQ_APPROVE
                    : ChannelRequestType.REQ_REJECT);
            this.activityRef = new WeakReference<Activity>(activity);
            this.viewApprovalReference = new WeakReference<RHMNotificationViewApprovalContent>(
                    viewApproval);
            this.channelID = channelID;
            this.listSubscribers = listSubscribers;
            this.approve = approve;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Channel channel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(channelID);
                if (channel != null) {
                    // All listed subscribers are sent in one request, so they succeed or fail
                    // together.
                    ServerResponse response = ChannelManager.getInstance()
                            .requestProcessSubscriptionRequest(channel,
                                    listSubscribers);
                    if (response != null) {
                        if (response.isError()
                                && response.getErrorMessage() != null) {
                            errorMessages = response.getErrorMessage();
                            errorTitle = response.getErrorTitle();
                            return false;
                        }
                        channelName = channel.getName();
                        int count = 0;
                        // Adds ", " after each name while count is below the list size, so none
                        // follows the last. With names A, B and C the result is "A, B, C".
                        for (Subscribers aSubscribers : listSubscribers) {
                            if (listUsers == null) {
                                listUsers = aSubscribers.getName();
                            } else {
                                listUsers += aSubscribers.getName();
                            }
                            count++;
                            if (count < listSubscribers.size()) {
                                listUsers += ", ";
                            }
                        }
                        // Caches are refreshed only after the server accepted, so the pending
                        // counts shown elsewhere follow the new state.
                        ChannelUtils.updateAllCache(channel);
                    }
                    // Also reached when the response is null, which counts as success and leads to
                    // the redirect.
                    return true;
                }
            } catch (Exception e) {
                LoggerUtils.getInstance()
                        .writeLogError(logger, "Exception", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).dismissProgress();
                }
                // The error dialog's click also runs the redirect, so the pending screen closes
                // and listeners are told on both success and failure.
                if (errorMessages != null) {
                    ResponseErrorUtils.showGlobalError(activity, errorTitle,
                            errorMessages, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    processRedirectSubcriptionRequest(activity);
                                }
                            });
                } else {

                    // Redirects before telling the notification view, so any IRHMChannelApproval
                    // screen hears the outcome first.
                    processRedirectSubcriptionRequest(activity);
                    if (viewApprovalReference != null) {
                        RHMNotificationViewApprovalContent rhmNotificationViewApproval = viewApprovalReference
                                .get();
                        if (rhmNotificationViewApproval != null) {
                            rhmNotificationViewApproval
                                    .successApproveOrReject(approve, listUsers,
                                            channelName);
                        }
                    }
                }
            }
        }

        /**
         * Process redirect to subcripton view
         */
        private void processRedirectSubcriptionRequest(final Activity activity) {
            // The two checks are independent: a screen that is both pending-approval and
            // IRHMChannelApproval is finished and also notified.
            if (activity instanceof PendingApprovalFragmentActivity) {
                ((PendingApprovalFragmentActivity) activity).finishActivity();
            }
            if (activity instanceof IRHMChannelApproval) {
                ((IRHMChannelApproval) activity).onChannelApprovalFinish(
                        approve, listUsers, channelName);
            }
        }
    }

    /**
     *         <p>
     *         Async task to get channel listing from server
     *         </p>
     */
    public static class RequestChannelTab extends ChannelRequest {

        /**
         * Anchor for the NEW list: criteria ask for channels newer or older than this id,
         * depending on isNewer.
         */
        private final Integer latestChannelID;
        /**
         * Page to request. It is replaced by the server's page number and saved in ChannelMarket.
         */
        private int currentPage;
        private final boolean isFirstLoad;
        private List<ChannelData> listResult = new ArrayList<ChannelData>();
        private final WeakReference<Fragment> fragmentWeakRef;
        /**
         * Chooses both the criteria builder and the ChannelMarket slot that receives the page.
         */
        private final ChannelListType.ListType listType;
        /**
         * Starts equal to currentSize and is never changed. Both go to onRefreshComplete.
         */
        private int count;
        private final Integer categoryID;
        /**
         * For NEW it chooses newer over older channels. It is also passed to requestListing for
         * every list type.
         */
        private final boolean isNewer;
        /**
         * Search text for SEARCH. It is also saved as ChannelMarket's current search.
         */
        private final String keyword;
        /**
         * Used only to open the category page when listType is CATEGORY.
         */
        private final String categoryName;

        private final int currentSize;

        public RequestChannelTab(final Fragment fragment, final int currentPage,
                                 final int currentSize, final boolean isFirstLoad,
                                 final Integer latestChannelID, final ChannelListType.ListType listType,
                                 final Integer categoryID, final boolean isNewer,
                                 final String keyword, final String categoryName) {
            super(ChannelRequestType.REQ_CHANNEL_LIST);
            this.fragmentWeakRef = new WeakReference<Fragment>(fragment);
            this.currentPage = currentPage;
            this.isFirstLoad = isFirstLoad;
            this.latestChannelID = latestChannelID;
            this.listType = listType;
            this.currentSize = currentSize;
            this.count = currentSize;
            this.categoryID = categoryID;
            this.isNewer = isNewer;
            this.keyword = keyword;
            this.categoryName = categoryName;

        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentWeakRef != null && fragmentWeakRef.get() != null) {
                Fragment fragment = fragmentWeakRef.get();
                if (isFirstLoad) {
                    if (fragment instanceof TabChannelListFragment) {
                        ((TabChannelListFragment) fragment).showProgressDialog();
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Criteria criteria = null;
                // FEATURED and TOP page by number, NEW pages by anchor id, CATEGORY and
                // CATEGORY_ITEM by category id and page, and SEARCH by keyword and page. Any other
                // list type leaves criteria null and still calls requestListing with it.
                switch (listType) {
                    case FEATURED:
                        criteria = CriteriaUtils.setListingCriteria(listType,
                                currentPage);
                        break;
                    case TOP:
                        criteria = CriteriaUtils.setListingCriteria(listType,
                                currentPage);
                        break;
                    case NEW:
                        if (isNewer) {
                            criteria = CriteriaUtils
                                    .setListingNewCriteria(latestChannelID);
                        } else {
                            criteria = CriteriaUtils
                                    .setListingOldCriteria(latestChannelID);
                        }
                        break;
                    case CATEGORY:
                        criteria = CriteriaUtils.setCategoryCriteria(
                                categoryID, currentPage);
                        break;
                    case CATEGORY_ITEM:
                        criteria = CriteriaUtils.setCategoryCriteria(
                                categoryID, currentPage);
                        break;
                    case SEARCH:
                        criteria = CriteriaUtils.setSearchCriteria(keyword,
                                currentPage);
                        break;
                }
                // isFirstLoad and isNewer go to the manager along with the criteria.
                ServerResponse response = ChannelManager.getInstance()
                        .requestListing(criteria, listType, isFirstLoad,
                                isNewer);
                if (response != null) {
                    // Taken before the error check, so even a failed response updates the page
                    // number.
                    currentPage = response.getPageNumber();
                    // The error is only recorded: a channel list in the same response is still
                    // stored and shown.
                    if (response.isError()
                            && response.getErrorMessage() != null) {
                        errorMessages = response.getErrorMessage();
                        errorTitle = response.getErrorTitle();
                    }
                    if (response.getChannelList() != null) {
                        ChannelUtils.populateChannelDataItem(listResult,
                                response.getChannelList());
                        // Stores the page in the ChannelMarket singleton by list type. CATEGORY
                        // and CATEGORY_ITEM share the category-detail slot, so whichever loads
                        // last wins. SEARCH also records the keyword that produced its page.
                        switch (listType) {
                            case FEATURED:
                                ChannelMarket.getInstance()
                                        .setListHot(listResult);
                                ChannelMarket.getInstance().setPageHot(
                                        response.getPageNumber());
                                break;
                            case TOP:
                                ChannelMarket.getInstance().setListTop(
                                        listResult);
                                ChannelMarket.getInstance().setPageTop(
                                        response.getPageNumber());
                                break;
                            case NEW:
                                ChannelMarket.getInstance().setListNew(
                                        listResult);
                                ChannelMarket.getInstance().setPageNew(
                                        response.getPageNumber());
                                break;
                            case CATEGORY:
                                ChannelMarket.getInstance().setListCategoryDetail(
                                        listResult);
                                ChannelMarket.getInstance().setPageCategoryDetail(
                                        response.getPageNumber());
                                break;
                            case CATEGORY_ITEM:
                                ChannelMarket.getInstance().setListCategoryDetail(
                                        listResult);
                                ChannelMarket.getInstance().setPageCategoryDetail(
                                        response.getPageNumber());
                                break;
                            case SEARCH:
                                ChannelMarket.getInstance().setListSearch(
                                        listResult);
                                ChannelMarket.getInstance().setPageSearch(
                                        response.getPageNumber());
                                ChannelMarket.getInstance().setCurrentSearch(
                                        keyword);
                                break;
                        }
                    }
                }
                // True also when the response is null, which leaves listResult empty.
                return true;
            } catch (Exception e) {
                LoggerUtils.getInstance()
                        .writeLogError(logger, "Exception", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (fragmentWeakRef != null && fragmentWeakRef.get() != null) {
                Fragment fragment = fragmentWeakRef.get();
                if (fragment instanceof TabChannelListFragment) {
                    TabChannelListFragment listFragment = (TabChannelListFragment) fragment;
                    if (isFirstLoad) {
                        listFragment.dismissProgressDialog();
                    }
                    if (errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(
                                listFragment.getActivity(), errorTitle,
                                errorMessages);
                    }
                    // CATEGORY does not fill this list. It asks the fragment to open the category
                    // item page with the id and name. The other types set the rows and finish the
                    // pull-to-refresh.
                    if (listType.equals(ChannelListType.ListType.CATEGORY)) {
                        listFragment.updateCategoryItemPage(listType,
                                categoryID, categoryName);
                    } else {
                        listFragment.setListViewItem(listResult);
                        listFragment.onRefreshComplete(count, currentSize);
                    }
                }
            }
        }
    }

    /**
     *         <p>
     *         Async task to load channel detail from the repository
     *         </p>
     */
    public static class RequestChannelDetailV2 extends ChannelRequest {

        private final int channelID;
        private final WeakReference<Activity> activityRef;

        private Channel currentChannel;
        private boolean isError;

        public RequestChannelDetailV2(final Activity activity,
                                      final int channelID) {
            super(ChannelRequestType.REQ_CHANNEL_INFO);
            this.activityRef = new WeakReference<Activity>(activity);
            this.channelID = channelID;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Reads only the local repository. No server request is made, despite the task
                // type REQ_CHANNEL_INFO.
                currentChannel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(channelID);
                return true;
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // The detail screen is updated only when the channel is stored locally.
                if (currentChannel != null) {
                    if (activity instanceof ChannelMarketInfoV2DetailFragmentActivity) {
                        ((ChannelMarketInfoV2DetailFragmentActivity) activity)
                                .updateChannelInfo(currentChannel);
                    }
                }
                // result is false only after an exception, which shows the generic channel-info
                // error text.
                if (result) {
                    if (isError && errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    }
                } else {
                    ResponseErrorUtils.showGlobalError(activity,
                            activity.getString(R.string.alert_dialog_channel_info_error));
                }
            }
        }
    }

    /**
     *         <p>
     *         Async task to get channel detail for the pending approval page
     *         </p>
     */
    public static class RequestPendingSubscriber extends ChannelRequest {

        private final int channelID;
        /**
         * Typed to the pending approval screen, so its progress dialog can be shown and dismissed
         * directly.
         */
        private final WeakReference<PendingApprovalFragmentActivity> activityRef;

        private Channel currentChannel;
        private boolean isError;

        public RequestPendingSubscriber(
                final PendingApprovalFragmentActivity activity, final int channelID) {
            super(ChannelRequestType.REQ_PENDING);
            this.activityRef = new WeakReference<PendingApprovalFragmentActivity>(
                    activity);
            this.channelID = channelID;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                PendingApprovalFragmentActivity activity = activityRef.get();
                activity.showProgressDialog();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Loads the stored channel, then replaces it with the server's detail copy. That
                // copy may be null.
                currentChannel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(channelID);
                if (currentChannel != null) {
                    ServerResponse response = ChannelManager.getInstance()
                            .requestGetChannelDetail(currentChannel);
                    if (response != null) {
                        currentChannel = response.getChannel();
                        errorMessages = response.getErrorMessage();
                        errorTitle = response.getErrorTitle();
                        isError = response.isError();
                    }
                }
                // True even when no channel is stored and no request was sent.
                return true;
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                PendingApprovalFragmentActivity activity = activityRef.get();
                if (currentChannel != null) {

                }
                if (result) {
                    if (isError && errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    }
                } else {
                    ResponseErrorUtils.showGlobalError(activity,
                            activity.getString(R.string.alert_dialog_channel_info_error));
                }
                // Progress closes last, after any error dialog has been opened.
                activity.dismissProgressDialog();
            }
        }
    }

    /**
     *         <p>
     *         Async task to subscribe to or unsubscribe from a channel
     *         </p>
     */
    public static class RequestSubscribeChannel extends ChannelRequest {

        private final WeakReference<Activity> activityRef;
        /**
         * Replaced by the server's copy after the request. It may become null, which skips the
         * success handling.
         */
        private Channel currentChannel;
        /**
         * The list row refreshed by ChannelUtils.updateAllCache. It is passed to
         * IRHMChannelSubscriptionUpdate screens.
         */
        private ChannelData channelData;
        private boolean isError;
        private boolean isSubscribe;
        /**
         * Optional id of the message that started the subscription. When set, that stored message
         * is wrapped so a chat screen can redraw it.
         */
        private String packetID;
        private MessageGlobalModel messageGlobalModel;

        public RequestSubscribeChannel(final Activity activity,
                                       final Channel channel, boolean isSubscribe) {
            // isSubscribe chooses REQ_SUBSCRIBE or REQ_UNSUBSCRIBE for the error title swap that
            // super.onPostExecute performs.
            super(isSubscribe ? ChannelRequestType.REQ_SUBSCRIBE
                    : ChannelRequestType.REQ_UNSUBSCRIBE);
            this.activityRef = new WeakReference<Activity>(activity);
            this.currentChannel = channel;
            this.isSubscribe = isSubscribe;
        }

        /**
         * Must be called before execute(), because doInBackground reads packetID on the worker
         * thread.
         */
        public void setPacketID(String packetID) {
            this.packetID = packetID;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                ServerResponse response = ChannelManager.getInstance()
                        .requestSubscribeChannel(currentChannel, isSubscribe);
                if (response != null) {
                    // Taken whether or not the response is an error. With a null channel, caches
                    // are left as they are.
                    currentChannel = response.getChannel();
                    errorMessages = response.getErrorMessage();
                    errorTitle = response.getErrorTitle();
                    isError = response.isError();
                    if (packetID != null) {
                        Message message = MessageRepository.getInstance()
                                .getMessageByPacketID(packetID);
                        if (message != null) {
                            messageGlobalModel = new MessageGlobalModel();
                            messageGlobalModel.setMessage(message);
                        }
                    }

                    // Refreshes every cached list that holds this channel and keeps the resulting
                    // row.
                    if (currentChannel != null) {
                        channelData = ChannelUtils
                                .updateAllCache(currentChannel);
                    }
                    // Marks both list threads as needing a reload. UpdateChannelThreadWorker
                    // clears these flags when it reloads MYCHANNEL or MYSUBSCRIPTION.
                    SubscriptionThread.getInstance().setUpdate(true);
                    ChannelThread.getInstance().setUpdate(true);
                }
                // Set even when the response is null. Only an exception makes this task return
                // false.
                success = true;
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                if (result) {
                    if (isError && errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    } else {
                        if (currentChannel != null) {
                            SubscriptionThread.getInstance().setUpdate(true);
                            // A pending subscription shows the pending notice. Its click finishes
                            // input on the search screen or redraws the triggering message in
                            // chat. Other screens get a null click listener.
                            if (currentChannel.getIsPending() != null
                                    && currentChannel.getIsPending()) {
                                View.OnClickListener onClick = null;
                                if (activity instanceof SubscribeSearchFragmentActivity) {
                                    onClick = new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ((SubscribeSearchFragmentActivity) activity)
                                                    .onInputFinished();
                                        }
                                    };
                                } else if (activity instanceof ChattingFragmentActivity) {
                                    onClick = new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ((ChattingFragmentActivity) activity)
                                                    .onMessageUpdate(messageGlobalModel);
                                        }
                                    };
                                }
                                ResponseErrorUtils
                                        .showGlobalError(
                                                activity,
                                                activity.getString(R.string.alert_dialog_pending),
                                                activity.getString(R.string.alert_dialog_channel_pending),
                                                onClick);
                            } else {
                                // Here the server message is shown as information, not as an
                                // error. The search screen gets a two-button dialog: go back, or
                                // open the channel in the market.
                                if (errorMessages != null) {
                                    if (activity instanceof SubscribeSearchFragmentActivity) {
                                        ErrorMessage mErrorMessage = new ErrorMessage(
                                                activity,
                                                activity.getString(R.string.alert_dialog_information),
                                                errorMessages,
                                                false,
                                                RHMToast.ToastButtonType.Double,
                                                activity.getString(R.string.message_subscribe_success_back),
                                                activity.getString(R.string.message_subscribe_success_view_detail),
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View v) {

                                                        ((SubscribeSearchFragmentActivity) activity)
                                                                .onInputFinished();
                                                    }
                                                },
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View v) {

                                                        ((SubscribeSearchFragmentActivity) activity)
                                                                .redirectToChannelMarket(currentChannel);
                                                    }
                                                });
                                        mErrorMessage.show();
                                    } else {
                                        // The update flags are raised again right before the
                                        // dialog, matching doInBackground.
                                        SubscriptionThread.getInstance().setUpdate(
                                                true);
                                        ChannelThread.getInstance()
                                                .setUpdate(true);
                                        ResponseErrorUtils.showGlobalError(
                                                activity, errorTitle,
                                                errorMessages,
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View v) {

                                                        if (activity instanceof SelectionListFragmentActivity) {

                                                            ((SelectionListFragmentActivity) activity)
                                                                    .finishOwnerActivity();
                                                        } else if (activity instanceof ChattingFragmentActivity) {
                                                            ((ChattingFragmentActivity) activity)
                                                                    .onMessageUpdate(messageGlobalModel);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                            // Reached for both pending and non-pending results, so listening
                            // screens always get the new channel and row.
                            if (activity instanceof IRHMChannelSubscriptionUpdate) {
                                ((IRHMChannelSubscriptionUpdate) activity)
                                        .onChannelSubscriptionUpdate(
                                                currentChannel, channelData);
                            }
                        }
                    }
                } else {
                    // false means an exception. A server message recorded before it is preferred;
                    // otherwise the generic channel-info error text is shown.
                    if (isError && errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    } else {
                        ResponseErrorUtils.showGlobalError(activity,
                                activity.getString(R.string.alert_dialog_channel_info_error));
                    }
                }
                // Progress is dismissed last, on every path, so it stays visible behind the
                // dialogs until they are built.
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).dismissProgress();
                }
            }
        }
    }

    /**
     *         <p>
     *         Async task which request to review channel
     *         </p>
     */
    public static class RequestRateChannelWorker extends ChannelRequest {

        private final WeakReference<Activity> activityRef;
        private Channel currentChannel;
        private final float rate;
        private Statistics statistics = null;
        /**
         * The constructor takes summary before comment, while requestRateChannel receives comment
         * before summary.
         */
        private final String summary;
        private final String comment;
        private boolean isError;

        public RequestRateChannelWorker(final Activity activity,
                                        final Channel channel, String summary, String comment, float rate) {
            super(ChannelRequestType.REQ_RATE);
            this.activityRef = new WeakReference<Activity>(activity);
            this.currentChannel = channel;
            this.rate = rate;
            this.summary = summary;
            this.comment = comment;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ServerResponse response = ChannelManager.getInstance()
                        .requestRateChannel(currentChannel, rate, comment,
                                summary);
                if (response != null) {
                    // The channel and statistics are replaced, and caches refreshed, only when
                    // both the given channel and the server's channel are present.
                    if (currentChannel != null && response.getChannel() != null) {
                        currentChannel = response.getChannel();
                        statistics = response.getStatistics();
                        ChannelUtils.updateAllCache(currentChannel);
                    }
                    errorMessages = response.getErrorMessage();
                    errorTitle = response.getErrorTitle();
                    isError = response.isError();
                    // Any non-null response is true. An error comes through isError and
                    // errorMessages.
                    return true;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                // Only the market detail screen receives the updated channel or the error. Every
                // ProgressAction screen gets its progress dismissed below.
                if (activity instanceof ChannelMarketInfoV2DetailFragmentActivity) {
                    ChannelMarketInfoV2DetailFragmentActivity listActivity = (ChannelMarketInfoV2DetailFragmentActivity) activity;
                    if (result) {
                        if (isError && errorMessages != null) {
                            ResponseErrorUtils.showGlobalError(activity,
                                    errorTitle, errorMessages);
                        } else {
                            listActivity.updateChannelInfo(currentChannel);
                        }
                    } else {
                        ResponseErrorUtils.showGlobalError(activity,
                                activity.getString(R.string.alert_dialog_channel_review_error));
                    }
                }
                if (activity instanceof ProgressAction) {
                    ProgressAction listActivity = (ProgressAction) activity;
                    listActivity.dismissProgress();
                }
            }
        }
    }

    /**
     *         <p>
     *         Async task which request to recommend channel
     *         </p>
     */
    public static class RequestRecommendWorker extends ChannelRequest {

        private final WeakReference<Activity> activityRef;
        private final int channelID;
        private Channel currentChannel;
        /**
         * Contacts to whom the channel is recommended.
         */
        private final List<String> listJID;
        private boolean isError;

        public RequestRecommendWorker(final Activity activity,
                                      final int channelID, final List<String> listJID) {
            super(ChannelRequestType.REQ_RECOMMEND);
            this.activityRef = new WeakReference<Activity>(activity);
            this.channelID = channelID;
            this.listJID = listJID;
        }

        @Override
        protected void onPreExecute() {
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Only the selection list screen shows and hides progress for this task.
                if (activity instanceof SelectionListFragmentActivity) {
                    SelectionListFragmentActivity listActivity = (SelectionListFragmentActivity) activity;
                    listActivity.showProgressDialog();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                currentChannel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(channelID);
                if (currentChannel != null) {
                    ServerResponse response = ChannelManager.getInstance()
                            .requestRecommendChannels(currentChannel, listJID);
                    if (response != null) {
                        currentChannel = response.getChannel();
                        errorMessages = response.getErrorMessage();
                        errorTitle = response.getErrorTitle();
                        isError = response.isError();
                        // True only when a response arrived. A missing stored channel or a null
                        // response gives false, which shows the recommend error text.
                        return true;
                    }
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                if (activity instanceof SelectionListFragmentActivity) {
                    SelectionListFragmentActivity listActivity = (SelectionListFragmentActivity) activity;
                    if (result) {
                        if (isError && errorMessages != null) {
                            ResponseErrorUtils.showGlobalError(activity,
                                    errorTitle, errorMessages);
                        } else {
                            listActivity.showSuccess();
                        }
                    } else {
                        ResponseErrorUtils
                                .showGlobalError(
                                        activity,
                                        activity.getString(R.string.alert_dialog_channel_recommend_error));
                    }
                    // Dismissed after the result dialog is opened, on both outcomes.
                    listActivity.dismissProgressDialog();
                }
            }
        }
    }

    /**
     *         <p>
     *         Async Task Worker to load the channel list of a tab
     *         </p>
     */
    public static class UpdateChannelThreadWorker extends
            AsyncTask<Void, Void, Boolean> {

        /**
         * Weak reference to the tab list fragment. onPostExecute casts it without an instanceof
         * check, so it must be a TabChannelListFragment.
         */
        private WeakReference<Fragment> fragmentWeakRef;
        private final ChannelListType.ListType type;

        /**
         * Controls both showing and dismissing the progress dialog, so a background refresh stays
         * silent.
         */
        private final boolean shouldShowLoading;

        public UpdateChannelThreadWorker(Fragment fragment, ChannelListType.ListType type,
                                         boolean shouldShowLoading) {
            fragmentWeakRef = new WeakReference<Fragment>(fragment);
            this.type = type;
            this.shouldShowLoading = shouldShowLoading;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (shouldShowLoading) {
                if (fragmentWeakRef != null && fragmentWeakRef.get() != null) {
                    Fragment fragment = fragmentWeakRef.get();
                    if (fragment instanceof TabChannelListFragment) {
                        ((TabChannelListFragment) fragment).showProgressDialog();
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Clears the update flag for MYCHANNEL or MYSUBSCRIPTION before reloading. A flag
                // raised after this point, for example by RequestSubscribeChannel, survives until
                // the next reload. Other list types touch no flag.
                switch (type) {
                    case MYCHANNEL:
                        ChannelThread.getInstance().setUpdate(false);
                        break;
                    case MYSUBSCRIPTION:
                        SubscriptionThread.getInstance().setUpdate(false);
                        break;
                }
                // Rebuilds the cached list for this type with the first paging, that is 10, rows.
                // onPostExecute reads it back through getListByType.
                ChannelUtils.populateChannelData(type, paging);
                return true;
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                LoggerUtils.getInstance().writeLogDebug(logger,
                        "LoadData : setListview");
                // The list is read from the cache on the UI thread after the worker rebuilt it.
                if (fragmentWeakRef.get() != null) {
                    Fragment fragment = fragmentWeakRef.get();
                    if (fragment != null) {
                        ((TabChannelListFragment) fragment)
                                .setListViewItem(ChannelUtils.getListByType(type));
                        if (shouldShowLoading) {
                            ((TabChannelListFragment) fragment).dismissProgressDialog();
                        }
                    }
                }
            } else {
                // On failure, the fragment is given showListView(0) instead of new rows, and the
                // dialog is closed if it was shown.
                if (fragmentWeakRef.get() != null) {
                    Fragment fragment = fragmentWeakRef.get();
                    if (fragment != null) {
                        ((TabChannelListFragment) fragment).showListView(0);
                        if (shouldShowLoading) {
                            ((TabChannelListFragment) fragment).dismissProgressDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     *         <p>
     *         Async Task Worker to load the next page of a channel list
     *         </p>
     */
    public static class UpdateNextChannelThreadWorker extends
            AsyncTask<Void, Void, Boolean> {

        private final WeakReference<Fragment> fragmentRef;
        /**
         * Grows toward allSize by paging steps in doInBackground.
         */
        private int currentSize;
        private final ChannelListType.ListType type;
        /**
         * Size of the rebuilt list. It stays 0 when nothing more was loaded.
         */
        private int count;
        /**
         * Total rows available for the type. Types other than MYCHANNEL, MYSUBSCRIPTION and
         * CATEGORY leave it 0, so nothing more loads.
         */
        private int allSize;
        /**
         * Size before this load. onRefreshComplete receives it with count, so the fragment can
         * compare before and after.
         */
        private final int previousSize;

        public UpdateNextChannelThreadWorker(Fragment fragment,
                                             ChannelListType.ListType type, int currentSize) {
            this.fragmentRef = new WeakReference<Fragment>(fragment);
            this.currentSize = currentSize;
            this.previousSize = currentSize;
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                LoggerUtils.getInstance().writeLogDebug(logger,
                        "GetDataTask : Load earlier next");
                // CATEGORY counts every stored category through CategoryChannelRepository. The
                // other two count from ChannelsRepository.
                switch (type) {
                    case MYCHANNEL:
                        allSize = (int) ChannelsRepository.getInstance()
                                .getCountOfMyChannels();
                        break;
                    case MYSUBSCRIPTION:
                        allSize = (int) ChannelsRepository.getInstance()
                                .getCountOfMySubcriptions();
                        break;
                    case CATEGORY:
                        List<CategoryChannel> listAllCategories = CategoryChannelRepository.getInstance().getAll();
                        allSize = listAllCategories.size();
                        break;
                }

                // Grows by paging but never past the total. With 10 loaded and 25 in total, it
                // becomes 20; the next call gives 25, because 30 is not below 25. With 25 already
                // loaded, it returns false.
                if (currentSize < allSize) {
                    if ((currentSize + paging) < allSize) {
                        currentSize = currentSize + paging;
                    } else {
                        currentSize = allSize;
                    }
                    List<ChannelData> tempList = ChannelUtils
                            .populateChannelData(type, currentSize);
                    count = tempList.size();
                    // Pauses the worker thread for one second before reporting the new size.
                    Thread.sleep(1000);
                    return true;
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null Pointer",
                        e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // result is not checked: the fragment always completes its refresh, with count 0 when
            // nothing more loaded.
            if (fragmentRef != null && fragmentRef.get() != null) {
                Fragment fragment = fragmentRef.get();
                ((TabChannelListFragment) fragment).onRefreshComplete(count,
                        previousSize);
            }
        }
    }

    /**
     *         <p>
     *         Async Task Worker to update a single channel of the list
     *         </p>
     */
    public static class UpdateSingleChannel extends
            AsyncTask<Void, Void, Boolean> {

        private final WeakReference<Fragment> fragmentWeakRef;
        private final WeakReference<Activity> activityRef;

        private final ChannelListType.ListType listType;
        private Channel channel;
        /**
         * Passed to ChannelUtils.updateChannelIncomingMessage to choose whether subscription lists
         * are updated too.
         */
        private final boolean isUpdateSubscription;
        private ChannelData channelData;

        public UpdateSingleChannel(Activity activity, Fragment fragment,
                                   ChannelListType.ListType listType, Channel channel, boolean isUpdateSubscription) {
            this.fragmentWeakRef = new WeakReference<Fragment>(fragment);
            this.listType = listType;
            this.channel = channel;
            this.isUpdateSubscription = isUpdateSubscription;
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Only the id of the given channel is used. The stored copy replaces it, and a
                // null result goes on to updateChannelIncomingMessage.
                channel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(channel.getChannelId());
                channelData = ChannelUtils.updateChannelIncomingMessage(
                        isUpdateSubscription, channel, listType);
                // A null row means nothing changed, and both screens are left alone.
                if (channelData != null) {
                    return true;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (fragmentWeakRef != null && fragmentWeakRef.get() != null) {
                    Fragment fragment = fragmentWeakRef.get();
                    if (fragment instanceof TabChannelListFragment) {
                        // The fragment replaces its row only when channelData.isUpdate() is false.
                        // The activity listener is told in either case.
                        if (channelData.isUpdate() == false) {
                            ((TabChannelListFragment) fragment).updateChannel(
                                    channelData, listType);
                        }
                    }
                }
                if (activityRef != null && activityRef.get() != null) {
                    Activity activity = activityRef.get();
                    if (activity instanceof IRHMChannelSubscriptionUpdate) {
                        ((IRHMChannelSubscriptionUpdate) activity)
                                .onChannelSubscriptionUpdate(this.channel,
                                        channelData);
                    }
                }
            }
        }
    }

    /**
     * Like UpdateSingleChannel, for every channel list at once: the stored channel is applied to
     * the cached lists of each list type, and the fragment, if it is a channel list, replaces its
     * row.
     */
    public static class UpdateAllChannel extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<Fragment> fragmentWeakRef;
        private Channel channel;
        /**
         * One slot per list type, indexed by ordinal. A null slot means that type had nothing to
         * update.
         */
        private final ChannelData[] channelData = new ChannelData[ChannelListType.ListType.values().length];

        public UpdateAllChannel(Fragment fragment, Channel channel) {
            this.fragmentWeakRef = new WeakReference<Fragment>(fragment);
            this.channel = channel;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean updated = false;
            try {
                // Reloads the stored copy by id. The given channel supplies only the id.
                channel = ChannelsRepository.getInstance().getChannelsByChannelId(channel.getChannelId());
                for (ChannelListType.ListType listType : ChannelListType.ListType.values()) {
                    channelData[listType.ordinal()] = ChannelUtils.updateChannelIncomingMessage(false, channel, listType);
                    // True once any list type produced a row. For example, if only MYSUBSCRIPTION
                    // returns data, the result is still true.
                    updated |= channelData[listType.ordinal()] != null;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            // After an exception, the rows gathered so far are still applied when any slot was
            // filled.
            return updated;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Fragment fragment = fragmentWeakRef.get();
            // instanceof is false for null, so a collected fragment skips the whole update.
            if (result && fragment instanceof TabChannelListFragment) {
                for (ChannelListType.ListType listType : ChannelListType.ListType.values()) {
                    ChannelData data = channelData[listType.ordinal()];
                    if (data != null && !data.isUpdate()) {
                        ((TabChannelListFragment) fragment).updateChannel(data, listType);
                    }
                }
            }
        }
    }

    /**
     *         <p>
     *         Async Task Worker to request updated details of the listed channels
     *         </p>
     */
    public static class RequestUpdateDetailWorker extends
            AsyncTask<Void, ChannelData, Boolean> {

        private final WeakReference<Fragment> fragmentWeakRef;
        /**
         * Rows currently shown. The ones that get requested are mapped by channel id so server
         * results can update them in place.
         */
        private final List<ChannelData> list;
        private final ChannelListType.ListType listType;

        public RequestUpdateDetailWorker(Fragment fragment,
                                         List<ChannelData> list, ChannelListType.ListType listType) {
            this.fragmentWeakRef = new WeakReference<Fragment>(fragment);
            this.list = list;
            this.listType = listType;
        }

        /**
         * Runs on the UI thread for each publishProgress call. It pushes one refreshed row into
         * the fragment.
         */
        @Override
        protected void onProgressUpdate(ChannelData... values) {
            super.onProgressUpdate(values);
            if (fragmentWeakRef != null && fragmentWeakRef.get() != null
                    && values.length > 0) {
                Fragment fragment = fragmentWeakRef.get();
                if (fragment instanceof TabChannelListFragment) {
                    ((TabChannelListFragment) fragment).updateChannel(values[0],
                            listType);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                List<Channel> listRequest = new ArrayList<Channel>();
                SparseArray<ChannelData> maps = new SparseArray<ChannelData>();
                // Rows for which ChannelThread.isRequestID is true are skipped. Each row that is
                // requested is first registered with ChannelThread.add by id and key.
                for (ChannelData aChannelData : list) {
                    if (!ChannelThread.getInstance().isRequestID(
                            aChannelData.getChannelID())) {
                        Channel channel = ChannelsRepository.getInstance()
                                .getChannelsByChannelId(Integer
                                        .parseInt(aChannelData.getChannelID()));
                        if (channel != null) {
                            listRequest.add(channel);
                            ChannelThread.getInstance().add(
                                    aChannelData.getChannelID(),
                                    aChannelData.getChannelKey());
                            // Lets each server result find its on-screen row by channel id.
                            maps.put(channel.getChannelId(), aChannelData);
                        }
                    }
                }
                if (listRequest.size() > 0) {
                    ServerResponse response = ChannelManager.getInstance()
                            .requestGetUpdatedChannelDetail(listRequest);
                    // Rows change only when the server reports no error, a change, and a list.
                    if (!response.isError() && response.isChanged()
                            && response.getChannelList() != null) {
                        for (Channel channelResult : response.getChannelList()) {
                            ChannelData aChannelData = null;
                            if (channelResult != null) {
                                aChannelData = maps.get(channelResult
                                        .getChannelId().intValue());
                                // An id with no matching row gets a new row. A matching row keeps
                                // its unread count and unhandled approvals, then gets its
                                // notification state from ChannelUtils.updateNotification.
                                if (aChannelData == null) {
                                    aChannelData = ChannelUtils.populateChannelData(channelResult);
                                } else {
                                    aChannelData.updateChannel(channelResult, aChannelData.getUnReadMesagges(), aChannelData.getUnHandledApproval());
                                    aChannelData = ChannelUtils.updateNotification(channelResult, aChannelData);
                                }
                                // The cached listing is updated before the row is published, so a
                                // reload from cache matches what the fragment shows.
                                ChannelUtils.updateChannelCacheListing(
                                        aChannelData, channelResult);
                                publishProgress(aChannelData);
                            }
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     *         <p>
     *         Async Task Worker to delete thread
     *         </p>
     */
    public static class DeleteChannelThreadWorker extends
            ChannelRequest {

        private final WeakReference<Fragment> fragmentRef;
        /**
         * Public so callers can see which row this worker deletes.
         */
        public final ChannelData channelData;
        private boolean isError;
        private final ChannelListType.ListType listType;

        public DeleteChannelThreadWorker(ChannelData channelData,
                                         ChannelListType.ListType listType, Fragment fragment) {
            super(ChannelRequestType.REQ_DELETE);
            this.channelData = channelData;
            this.listType = listType;
            this.fragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ServerResponse response = ChannelUtils
                        .deleteChannelFromRepository(channelData);
                if (response != null) {
                    errorMessages = response.getErrorMessage();
                    errorTitle = response.getErrorTitle();
                    isError = response.isError();
                    // A server error other than channel_deleted returns at once with isError set,
                    // leaving the caches. A channel_deleted error, or an error with no type, goes
                    // on to remove the channel locally.
                    if (isError
                            && response.getErrorType() != null
                            && (!response.getErrorType().equals(
                            ServerResponse.ErrorType.channel_deleted))) {
                        return true;
                    }
                    // MYCHANNEL removes the row from ChannelThread and from the market lists.
                    // MYSUBSCRIPTION removes it from SubscriptionThread. Other types remove
                    // nothing here.
                    switch (listType) {
                        case MYCHANNEL:
                            ChannelThread.getInstance().removeChannelItem(
                                    channelData);
                            ChannelUtils.deleteMarket(channelData);
                            break;
                        case MYSUBSCRIPTION:
                            SubscriptionThread.getInstance().removeChannelItem(
                                    channelData);
                            break;
                    }
                    return true;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (fragmentRef != null && fragmentRef.get() != null) {
                Fragment fragment = fragmentRef.get();
                if (fragment instanceof TabChannelListFragment) {
                    TabChannelListFragment listFragment = (TabChannelListFragment) fragment;
                    if (result) {
                        // On error the message is shown and the delete is cancelled. On success
                        // the fragment refreshes, resumes the next queued delete for this list
                        // type, and the badge count is recomputed.
                        if (isError && errorMessages != null) {
                            ResponseErrorUtils.showGlobalError(
                                    listFragment.getActivity(), errorTitle,
                                    errorMessages);
                            listFragment.cancelDelete();
                        } else {
                            listFragment.updateAfterDeleteMyChannel();
                            listFragment.resumeDeleteChannel(listType);
                            BadgeUtils.getBadge();
                        }
                    } else {
                        listFragment.cancelDelete();
                    }
                }
            }
        }
    }

    /**
     *         <p>
     *         Handler that deletes several channel threads one after another
     *         </p>
     */
    public static class MultiThreadDelete extends Handler {

        /**
         * Channels queued for deletion, visited in order by currentIndex.
         */
        private final List<ChannelData> listMultiDelete;
        private ChannelData currentThreadDelete;
        /**
         * Starts at 0 and is advanced only by resumeDelete. When it reaches the list size, the run
         * is finished.
         */
        private int currentIndex = 0;
        private final WeakReference<Fragment> mFragmentRef;

        /**
         * Posted to this handler so the fragment deletes the current item on the handler's thread,
         * outside the caller's stack.
         */
        private Runnable mCheckThread = new Runnable() {

            @Override
            public void run() {
                if (mFragmentRef != null && mFragmentRef.get() != null && currentThreadDelete != null) {
                    Fragment fragment = mFragmentRef.get();
                    ((TabChannelListFragment) fragment).deleteThread(currentThreadDelete);
                }

            }
        };
        /**
         * Detaches when the fragment is gone. detach then calls dismissDialog, which posts nothing
         * without a fragment, so this cannot loop.
         */
        private Runnable mDismissDialog = new Runnable() {

            @Override
            public void run() {
                if (mFragmentRef != null && mFragmentRef.get() != null) {
                    Fragment fragment = mFragmentRef.get();
                    ((TabChannelListFragment) fragment).dismissProgressDialog();
                } else {
                    detach();
                }
            }
        };
        /**
         * Like mDismissDialog: it shows the dialog if the fragment is alive and detaches
         * otherwise.
         */
        private Runnable mShowDialog = new Runnable() {

            @Override
            public void run() {
                if (mFragmentRef != null && mFragmentRef.get() != null) {
                    Fragment fragment = mFragmentRef.get();
                    ((TabChannelListFragment) fragment).showProgressDialog();
                } else {
                    detach();
                }
            }
        };

        /**
         * The no-argument Handler constructor binds to the calling thread's Looper, so this must
         * be built on the UI thread for the posted runnables to touch the fragment.
         */
        public MultiThreadDelete(Fragment mFragment,
                                 List<ChannelData> listMultiDelete) {
            this.mFragmentRef = new WeakReference<Fragment>(mFragment);
            this.listMultiDelete = listMultiDelete;
        }

        /**
         * With three queued channels, the run is finished once currentIndex reaches 3.
         */
        public boolean isFinish() {
            return currentIndex >= listMultiDelete.size();
        }

        /**
         * Matches channel ids ignoring case, so the fragment can tell whether a channel is in this
         * delete batch.
         */
        public boolean isRoomRunning(String channelID) {
            boolean isExist = false;
            if (listMultiDelete != null) {
                for (ChannelData aChannelThread : listMultiDelete) {
                    if (aChannelThread.getChannelID().equalsIgnoreCase(
                            channelID)) {
                        isExist = true;
                        break;
                    }
                }
            }
            return isExist;
        }

        /**
         * Advances past the item just deleted and starts the next one. After the last item,
         * startDeleting finds the run finished and detaches.
         */
        public void resumeDelete() {
            if (!isFinish()) {
                currentIndex++;
                startDeleting();
            } else {
                detach();
            }
        }

        /**
         * Deletes only while items remain and the fragment is alive. Otherwise it ends the run
         * through detach.
         */
        public void startDeleting() {
            if (!isFinish() && mFragmentRef != null
                    && mFragmentRef.get() != null) {
                currentThreadDelete = listMultiDelete.get(currentIndex);
                post(mCheckThread);
            } else {
                detach();
            }
        }

        /**
         * Continues like resumeDelete while items remain. When finished, it reloads the fragment's
         * list for the type from the cache before detaching.
         */
        public void resumeDelete(ChannelListType.ListType listType) {
            if (!isFinish()) {
                resumeDelete();
            } else {
                ((TabChannelListFragment) mFragmentRef.get())
                        .setListViewItem(ChannelUtils.getListByType(listType));
                detach();
            }
        }

        /**
         * Unlike startDeleting, it calls the fragment directly instead of posting. The fragment is
         * passed to itself along with the current item and the list type.
         */
        public void removeSingleThread(ChannelListType.ListType listType) {
            if (!isFinish() && mFragmentRef != null
                    && mFragmentRef.get() != null) {
                currentThreadDelete = listMultiDelete.get(currentIndex);
                ((TabChannelListFragment) mFragmentRef.get()).removeSingleThreadTaskBeta(
                        currentThreadDelete, listType, mFragmentRef.get());
            } else {
                detach();
            }
        }

        /**
         * Shows the dialog only while items remain. An empty or finished batch detaches at once.
         */
        public void showDialog() {
            if (!isFinish() && mFragmentRef != null
                    && mFragmentRef.get() != null) {
                post(mShowDialog);
            } else {
                detach();
            }
        }

        public void dismissDialog() {
            if (mFragmentRef != null && mFragmentRef.get() != null) {
                post(mDismissDialog);
            }
        }

        /**
         * Ends the run: it posts a dialog dismissal, tells the fragment the delete finished, and
         * resets its delete state.
         */
        public void detach() {
            dismissDialog();
            if (mFragmentRef != null && mFragmentRef.get() != null) {
                Fragment fragment = mFragmentRef.get();
                dismissDialog();
                ((TabChannelListFragment) fragment).onFinishDelete();
                ((TabChannelListFragment) fragment).resetDeleted();
            }
            // Drops a queued delete so it does not run after the batch ended. The posted dialog
            // runnables are not removed.
            removeCallbacks(mCheckThread);
        }
    }

    /**
     *         <p>
     *         Async Task Worker which requests the reviews of a channel
     *         </p>
     */
    public static class RequestListReviewChannelWorker extends ChannelRequest {

        private final int channelID;
        private final WeakReference<Activity> activityRef;
        /**
         * Replaced in the constructor by preValue, so new entries are appended to the caller's
         * list. preValue must therefore be a non-null, modifiable list.
         */
        private List<ReviewData> listReview = new ArrayList<ReviewData>();
        private int count;
        private int currentPage;
        private int currentSize;
        /**
         * Page as requested. currentPage is later overwritten by the server, so this copy decides
         * whether progress is shown: only for page 1 or lower.
         */
        private int requestPage;
        /**
         * Rating statistics from the latest response. They are handed to the screen with the list.
         */
        private Statistics stats;

        public RequestListReviewChannelWorker(final Activity activity,
                                              int channelID, final int currentPage, int currentSize,
                                              List<ReviewData> preValue) {
            super(ChannelRequestType.REQ_GET_REVIEWS);
            this.activityRef = new WeakReference<Activity>(activity);
            this.channelID = channelID;
            this.currentPage = currentPage;
            this.requestPage = currentPage;
            this.currentSize = currentSize;
            this.count = currentSize;
            this.listReview = preValue;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                if (activity instanceof ProgressAction && requestPage <= 1) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Channel channel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(channelID);
                if (channel != null) {
                    ServerResponse serverResponse = ChannelManager.getInstance().requestGetChannelsReview(channel, currentPage);
                    if (serverResponse != null) {
                        currentPage = serverResponse.getPageNumber();
                        if (serverResponse.isError() && serverResponse.getErrorMessage() != null) {
                            errorMessages = serverResponse.getErrorMessage();
                            errorTitle = serverResponse.getErrorTitle();
                            return false;
                        }
                        if (serverResponse.getReviews() != null) {
                            for (Review review : serverResponse.getReviews()) {
                                ReviewData aData = new ReviewData(review);
                                // The reviewer's display name comes from the local user store when
                                // that user is known. Otherwise the entry keeps the name
                                // ReviewData gives it.
                                User user = UserRepository.getInstance()
                                        .getUserByJID(review.getJid());
                                if (user != null && user.getName() != null) {
                                    aData.setName(user.getName());
                                }
                                listReview.add(aData);
                            }
                        }
                        if (serverResponse.getStatistics() != null) {
                            stats = serverResponse.getStatistics();
                        }
                    }
                }
                // Every path returns false. onPostExecute never reads result, so the outcome rests
                // on errorMessages alone.
                return false;
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                if (activity instanceof ProgressAction && requestPage <= 1) {
                    ((ProgressAction) activity).dismissProgress();
                }

                // Only the ReviewListFragmentActivity screen gets the list or the error. The list
                // passed is the caller's preValue with new entries appended.
                if (activity instanceof ReviewListFragmentActivity) {
                    if (errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    } else {
                        ((ReviewListFragmentActivity) activity)
                                .setListViewItem(listReview, stats);
                        ((ReviewListFragmentActivity) activity)
                                .onRefreshComplete(listReview, count, currentSize);
                    }
                }
            }
        }
    }

    /**
     *         <p>
     *         Async Task Worker to transfer the ownership of a channel
     *         </p>
     */
    public static class TransferOwnerShipWorker extends ChannelRequest {

        /**
         * Carries the chosen subscriber, whose jid becomes the new owner.
         */
        private final PopUpData data;
        private final WeakReference<Activity> activityRef;
        private Channel channel;
        /**
         * Channel id as a string. A non-numeric id throws inside doInBackground and is logged.
         */
        private final String id;

        public TransferOwnerShipWorker(final Activity activity,
                                       final PopUpData data, String id) {
            super(ChannelRequestType.REQ_TRF_OWNER);
            this.activityRef = new WeakReference<Activity>(activity);
            this.id = id;
            this.data = data;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                channel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(Integer.parseInt(id));
                if (channel == null) {
                    return false;
                }
                List<UserManagement> tempList = new ArrayList<UserManagement>();

                // A single add entry with the OWNER role for the selected subscriber's jid is the
                // whole transfer request.
                UserManagement aManagement = new UserManagement();
                aManagement.setAction(UserManagement.actionType.add);
                aManagement.setJid(data.getSubscriberData().getJid());
                aManagement.setRole(ChannelUsers.UserType.OWNER);
                tempList.add(aManagement);

                ServerResponse serverResponse = ChannelManager.getInstance()
                        .requestTransferOwnership(channel, tempList);
                if (serverResponse != null) {
                    errorMessages = serverResponse.getErrorMessage();
                    errorTitle = serverResponse.getErrorTitle();
                }

                // Always false. onPostExecute decides success only by whether errorMessages is
                // null.
                return false;
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).dismissProgress();
                }
                // The selection screen shows the error, or reports the finished transfer with the
                // channel looked up before the request.
                if (activity instanceof SelectionListFragmentActivity) {
                    if (errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    } else {
                        ((SelectionListFragmentActivity) activity)
                                .showOwnerShipFinish(channel);
                    }
                }
            }
        }
    }

    /**
     *         <p>
     *         Async Task Worker to block or unblock a channel user
     *         </p>
     */
    public static class UpdateBlockUserWorker extends ChannelRequest {

        private final String id;
        /**
         * Its jid, role and action are copied into the request. The same object goes to the
         * listener afterwards.
         */
        private final ChannelUserData user;
        private final WeakReference<Activity> activityRef;
        /**
         * Chooses REQ_BLOCK or REQ_UNBLOCK, and is reported back to IRHMChannelUserBlock screens.
         */
        private final boolean isBlock;

        public UpdateBlockUserWorker(final Activity activity, String id,
                                     final ChannelUserData user, final boolean isBlock) {
            super(isBlock ? ChannelRequestType.REQ_BLOCK
                    : ChannelRequestType.REQ_UNBLOCK);
            this.activityRef = new WeakReference<Activity>(activity);
            this.id = id;
            this.user = user;
            this.isBlock = isBlock;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).showProgress(activity);

                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                Channel channel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(Integer.parseInt(id));
                if (channel == null) {
                    return false;
                }

                List<UserManagement> management = new ArrayList<UserManagement>();
                UserManagement userManagement = new UserManagement();
                userManagement.setJid(user.getJid());
                userManagement.setRole(user.getRole());
                userManagement.setAction(user.getAction());
                management.add(userManagement);

                ServerResponse serverResponse = ChannelManager.getInstance()
                        .requestUpdateBlockedUsers(channel, management);
                if (serverResponse != null) {
                    errorMessages = serverResponse.getErrorMessage();
                    errorTitle = serverResponse.getErrorTitle();
                    // If the block-management cache currently holds this channel key, the user
                    // change is applied there too. This happens whether or not the server returned
                    // an error.
                    if (ChannelBlockManagement.getInstance()
                            .isCurrentchannelKey(channel.getChannelKey())) {
                        ChannelBlockManagement.getInstance().update(
                                channel.getChannelKey(), user);
                    }
                }
                return false;
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).dismissProgress();
                }

                // The error is shown only on RHMFragmentActivity screens. Another screen that
                // implements IRHMChannelUserBlock gets the finish callback even when a message
                // came back.
                if (errorMessages != null && activity instanceof RHMFragmentActivity) {
                    ResponseErrorUtils.showGlobalError(activity, errorTitle, errorMessages);
                } else if (activity instanceof IRHMChannelUserBlock) {
                    ((IRHMChannelUserBlock) activity).onChannelUserBlockFinish(isBlock, user);
                }
            }
        }
    }


    /**
     *         <p>
     *         Async Task Worker to update admin of channel
     *         </p>
     */
    public static class UpdateSubscriberAccessWorker extends ChannelRequest {

        private final String id;
        private final WeakReference<Activity> activityRef;
        /**
         * Users whose admin or blocked state changes in one request. On error, the list is shown
         * again as it is.
         */
        private final ArrayList<ChannelUserData> listUser;
        private final ListingFragmentActivity.ListingActivityType type;

        public UpdateSubscriberAccessWorker(final Activity activity,
                                            final ListingFragmentActivity.ListingActivityType type, String id,
                                            final ArrayList<ChannelUserData> listUser) {
            // type must be non-null here, since equals is called on it. ChannelAdmin maps to
            // REQ_UPDATE_ADMIN, and any other type to REQ_UPDATE_BLOCK.
            super(
                    type.equals(ListingFragmentActivity.ListingActivityType.ChannelAdmin) ? ChannelRequestType.REQ_UPDATE_ADMIN
                            : ChannelRequestType.REQ_UPDATE_BLOCK);
            this.activityRef = new WeakReference<Activity>(activity);
            this.type = type;
            this.id = id;
            this.listUser = listUser;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                final Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (type == null) {
                    return false;
                }
                Channel channel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(Integer.parseInt(id));
                if (channel == null) {
                    return false;
                }
                ServerResponse serverResponse = null;
                List<UserManagement> management = new ArrayList<UserManagement>();
                // Builds one management entry per user, copying jid, role and action.
                for (ChannelUserData aChannelUserData : listUser) {
                    UserManagement userManagement = new UserManagement();
                    userManagement.setJid(aChannelUserData.getJid());
                    userManagement.setRole(aChannelUserData.getRole());
                    userManagement.setAction(aChannelUserData.getAction());
                    management.add(userManagement);
                }
                // ChannelAdmin changes admins and ChannelBlock updates blocked users. Any other
                // type leaves the response null, which shows up as success.
                switch (type) {
                    case ChannelAdmin:
                        serverResponse = ChannelManager.getInstance()
                                .requestChangeAdmin(channel, management);
                        break;
                    case ChannelBlock:
                        serverResponse = ChannelManager.getInstance()
                                .requestUpdateBlockedUsers(channel, management);
                        break;
                }
                if (serverResponse != null) {
                    errorMessages = serverResponse.getErrorMessage();
                    errorTitle = serverResponse.getErrorTitle();
                }
                return false;
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).dismissProgress();
                }

                // On error, the message is shown and the listing is redrawn with the users as
                // sent. On success, finishAllActivity closes the flow for this type.
                if (activity instanceof ListingFragmentActivity) {
                    if (errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                        ((ListingFragmentActivity) activity).setListViewItem(
                                listUser, type);
                    } else {
                        ((ListingFragmentActivity) activity).finishAllActivity(type);
                    }
                }
            }
        }
    }

    /**
     *         <p>
     *         Task Worker to get the settings of a channel
     *         </p>
     */
    public static class RequestChannelInfo extends ChannelRequest {

        private final int channelID;
        private final WeakReference<ChannelInfoFragmentActivity> activityRef;

        /**
         * Row built from the server's copy. It decides whether the deleted-channel cleanup runs.
         */
        private ChannelData channelData;
        private Channel currentChannel;
        private boolean isError;

        public RequestChannelInfo(final ChannelInfoFragmentActivity activity,
                                  final int channelID) {
            super(ChannelRequestType.REQ_CHANNEL_INFO);
            this.activityRef = new WeakReference<ChannelInfoFragmentActivity>(
                    activity);
            this.channelID = channelID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                ChannelInfoFragmentActivity activity = activityRef.get();
                activity.showProgressDialog();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A stored channel is required before settings are requested from the server.
                currentChannel = ChannelsRepository.getInstance()
                        .getChannelsByChannelId(channelID);
                if (currentChannel != null) {
                    ServerResponse response = ChannelManager.getInstance()
                            .requestGetChannelSetting(currentChannel);
                    if (response != null) {
                        // The server's copy replaces the stored one even when the response is an
                        // error.
                        currentChannel = response.getChannel();
                        errorMessages = response.getErrorMessage();
                        errorTitle = response.getErrorTitle();
                        isError = response.isError();
                        channelData = ChannelUtils.populateChannelData(currentChannel);
                        // if deleted, remove the cached data of the channel
                        if (channelData != null && channelData.getStatus() != null && channelData.getStatus() == ChannelExtension.ChannelSubscriptionStatus.Deleted) {
                            ChannelUtils.deleteAllCache(channelData);
                            // The channel is still handed to the screen in onPostExecute after its
                            // stored row is removed.
                            ChannelsRepository.getInstance().delete(currentChannel);
                        }
                    }
                }
                // True even when no channel was stored and nothing was requested.
                return true;
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                ChannelInfoFragmentActivity activity = activityRef.get();
                // The screen gets the channel and row whenever a channel is held, before any error
                // dialog.
                if (currentChannel != null) {
                    activity.updateChannelInfo(currentChannel, channelData);
                }
                if (result) {
                    if (isError && errorMessages != null) {
                        ResponseErrorUtils.showGlobalError(activity,
                                errorTitle, errorMessages);
                    }
                } else {
                    ResponseErrorUtils.showGlobalError(activity,
                            activity.getString(R.string.alert_dialog_channel_info_error));
                }
                // Progress closes after any error dialog has been opened.
                activity.dismissProgressDialog();
            }
        }
    }

    /**
     * Base for the server-backed tasks. Subclasses override doInBackground to fill errorTitle and
     * errorMessages, then read them in onPostExecute. The base doInBackground returns null, so a
     * subclass that kept it would hand null to onPostExecute.
     */
    public static class ChannelRequest extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written on the worker thread and read in onPostExecute on the UI thread. AsyncTask makes
         * the worker's writes visible to the UI thread.
         */
        protected String errorMessages;
        protected String errorTitle;
        /**
         * Fixed at construction. It chooses the error title that replaces a generic information
         * title.
         */
        protected final ChannelRequestType channelRequestType;

        public ChannelRequest(ChannelRequestType channelRequestType) {
            this.channelRequestType = channelRequestType;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // replace the generic information title with the title of the request type
            if (errorTitle != null && errorTitle.equalsIgnoreCase(TAG_INFORMATION)
                    && channelRequestType != null) {
                // For example, a REQ_RATE task whose server title equals the information title, in
                // any case, shows the rate-error title. Any other title is kept. Subclasses see
                // this only if they call super.onPostExecute before reading errorTitle.
                errorTitle = ContextUtils.getString(channelRequestType.getResID());
            }
        }
    }

    /**
     * this enum decide which types of request
     */
    public enum ChannelRequestType {
        /**
         * Each constant stores the string resource for its error title. The id is resolved only
         * when ChannelRequest swaps a title.
         */
        REQ_CREATE(R.string.alert_dialog_error_channel_create_title),
        REQ_CHANNEL_INFO(R.string.alert_dialog_error_channel_info_get_title),
        REQ_CHANNEL_LIST(R.string.alert_dialog_error_channel_list_get_title),
        REQ_APPROVE(R.string.alert_dialog_error_channel_approve_title),
        REQ_REJECT(R.string.alert_dialog_error_channel_reject_title),
        REQ_SUBSCRIBER(
                R.string.alert_dialog_get_channel_subscriber_failure_title),
        REQ_PENDING(R.string.alert_dialog_error_channel_get_pending_title),
        REQ_SUBSCRIBE(R.string.alert_dialog_error_channel_subscribe_title),
        REQ_UNSUBSCRIBE(R.string.alert_dialog_error_channel_unsubscribe_title),
        REQ_RATE(R.string.alert_dialog_error_channel_rate_title),
        REQ_RECOMMEND(R.string.alert_dialog_error_channel_recommned_title),
        REQ_BLOCK(R.string.alert_dialog_error_channel_block_title),
        REQ_UNBLOCK(R.string.alert_dialog_error_channel_unblock_title),
        REQ_UPDATE_ADMIN(R.string.alert_dialog_error_channel_update_admin_title),
        REQ_UPDATE_BLOCK(R.string.alert_dialog_error_channel_update_block_title),
        REQ_GET_REVIEWS(R.string.alert_dialog_error_channel_get_review_title),
        REQ_TRF_OWNER(R.string.alert_dialog_error_channel_trf_owner_title),
        /**
         * Also used by the flag workers and the delete worker. The flag workers skip the title
         * swap because their onPostExecute does not call the base.
         */
        REQ_DELETE(R.string.alert_dialog_error_channel_delete_title),
        REQ_MANAGED_CHANNEL(R.string.alert_dialog_error_channel_managed_title);

        /**
         * Resource id read through getResID by ChannelRequest.onPostExecute.
         */
        private int resID;

        ChannelRequestType(int resID) {
            this.resID = resID;
        }

        public int getResID() {
            return resID;
        }
    }

    /**
     * Task Worker to share promotion to channel
     */
    public static class RequestChannelPromotionTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Fragment> fragmentWeakRef;
        /**
         * Parsed with Integer.valueOf. A non-numeric id throws, is logged, and gives false.
         */
        private String promoId;
        /**
         * Keys of the target channels. The first key also becomes the sender of the echoed
         * message, so the list must not be empty.
         */
        private List<String> channels;

        public RequestChannelPromotionTask(Fragment fragment, String promoId, List<String> channelKeys) {
            fragmentWeakRef = new WeakReference<Fragment>(fragment);
            this.promoId = promoId;
            this.channels = channelKeys;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentWeakRef != null && fragmentWeakRef.get() != null) {
                Fragment fragment = fragmentWeakRef.get();
                if (fragment instanceof TabChannelListFragment) {
                    ((TabChannelListFragment) fragment).showProgressDialog();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JsonPromotionRequestPayload jsonPromotionRequestPayload = new JsonPromotionRequestPayload();
                jsonPromotionRequestPayload.setPromoId(Integer.valueOf(promoId));
                // Only the channel slot of the recipients is filled. The other two are null.
                jsonPromotionRequestPayload.setRecipients(new Recipients(null, channels, null));
                // Posts to the "sharePromo" action appended to Config.ACTION_URL.
                JSONPromotionRequest jsonPromotionRequest = GetServerResponse.getInstance()
                        .getResponsePayloadObjectPromotion(jsonPromotionRequestPayload, Config.ACTION_URL + "sharePromo", true);
                if (jsonPromotionRequest != null && jsonPromotionRequest.getStatusCode().intValue() == 0) {
                    // A status code of 0 means success. The message text in the response is XML
                    // that is parsed into a Smack Packet.
                    XmlPullParser parser = ParsingPacketUtils.getMessageParser(jsonPromotionRequest.getMessage());
                    // The echo runs only when the parser sits on a message element. Otherwise the
                    // share still reports success.
                    if (parser.getName().equals("message")) {
                        Packet packetMessage = PacketParserUtils.parseMessage(parser);
                        // The packet is made to look like a groupchat message from the first
                        // channel to the active account, so the local listener handles it like an
                        // incoming message.
                        packetMessage.setFrom(XMPPClientConnection.getInstance().getJIDofChannelKey(channels.get(0)));
                        packetMessage.setTo(Cache.getActiveAccount().getJid());
                        XMPPListener.getInstance().processPromotionMessage(packetMessage, org.jivesoftware.smack.packet.Message.Type.groupchat);
                    }
                    return true;
                }
            } catch (Exception e) {
                logger.error("Exception in request channel promotion", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (fragmentWeakRef.get() != null) {
                final Fragment fragment = fragmentWeakRef.get();
                if (fragment != null) {
                    if (fragment instanceof TabChannelListFragment) {
                        ((TabChannelListFragment) fragment).dismissProgressDialog();
                        ((TabChannelListFragment) fragment).invalidatePromoID();
                    }
                    // One dialog serves both outcomes. Success shows the information title and the
                    // success text, and its click finishes the activity. Failure uses the
                    // share-error title for both title and body, with no click listener.
                    ResponseErrorUtils.showGlobalError(fragment.getActivity(), fragment.getString(result ? R.string.information_title :
                            R.string.alert_dialog_error_share_promotion_title), fragment.getString(result ? R.string.alert_dialog_success_share_promotion_content :
                            R.string.alert_dialog_error_share_promotion_title), result ? new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.getActivity().finish();
                        }
                    } : null);
                }
            }
        }
    }
}
