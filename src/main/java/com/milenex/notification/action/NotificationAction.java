/*
 * Holds a shared, static set of notification action descriptors. Each one pairs an icon resource,
 * a button title and the fully qualified class name of a redirect activity, and
 * NotificationPending reads these names to build its intents. Two enums also name notification
 * layouts and the last kind of event.
 */
package com.milenex.notification.action;

import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.ContextUtils;

/**
 * Targets and labels for notification actions. Each target is a class name string resolved by
 * reflection in NotificationPending. For example, REDIRECT_PACKAGE + TAG_REDIRECT_APPROVE gives
 * com.milenex.rhmessenger.activity.redirect.RedirectApproveActivity. Renaming an activity is not
 * caught at compile time.
 */
public class NotificationAction {

    /**
     * Every target below is this package plus one suffix, so changing either half changes which
     * activity a notification opens.
     */
    private static final String REDIRECT_PACKAGE = "com.milenex.rhmessenger.activity.redirect";
    private static final String TAG_REDIRECT_APPROVE = ".RedirectApproveActivity";
    private static final String TAG_REDIRECT_REJECT = ".RedirectRejectActivity";
    private static final String TAG_REDIRECT_APPROVAL_LIST = ".RedirectPendingApprovalListActivity";
    private static final String TAG_REDIRECT_FLAG_APPROVE = ".RedirectFlagApproveActivity";
    private static final String TAG_REDIRECT_FLAG_REJECT = ".RedirectFlagRejectActivity";
    private static final String TAG_REDIRECT_FLAG_APPROVAL_LIST = ".RedirectPendingFlagApprovalListActivity";
    private static final String TAG_REDIRECT_CHATTING = ".RedirectChattingActivity";
    private static final String TAG_REDIRECT_HOME_MYCHAT = ".RedirectChatThreadActivity";
    private static final String TAG_REDIRECT_HOME_MYCHANNEL = ".RedirectChannelActivity";
    private static final String TAG_REDIRECT_HOME_MYSUBSCRIPTION = ".RedirectSubscriptionActivity";

    public static enum NotificationType {
        SUBSCRIPTION_ONLY, INBOX_STYLE, BIG_STYLE
    }

    public static enum LastAction {
        SINGLE_CHAT, GROUP_CHAT, CHANNEL_CHAT, SUBSCRIPTION_MESSAGE, GROUP_JOIN, FAILED_MESSAGE
    }


    /**
     * Titles from ContextUtils.getString are resolved once, when the class is first initialised.
     * They keep the language in effect at that moment, and later language changes do not reach
     * them.
     */
    public static final NotificationTypeAction rejectAction = new NotificationTypeAction(
            R.drawable.notif_img_reject, ContextUtils.getString(R.string.action_button_reject), REDIRECT_PACKAGE
            + TAG_REDIRECT_REJECT);
    public static final NotificationTypeAction approveAction = new NotificationTypeAction(
            R.drawable.notif_img_approved, ContextUtils.getString(R.string.action_button_approve), REDIRECT_PACKAGE
            + TAG_REDIRECT_APPROVE);

    /**
     * These three descriptors carry the literal title "0" instead of a string resource.
     */
    public static final NotificationTypeAction myChatAction = new NotificationTypeAction(
            R.drawable.notif_img_chat, "0", REDIRECT_PACKAGE + TAG_REDIRECT_HOME_MYCHAT);
    public static final NotificationTypeAction myChannelAction = new NotificationTypeAction(
            R.drawable.notif_img_channel, "0", REDIRECT_PACKAGE + TAG_REDIRECT_HOME_MYCHANNEL);
    public static final NotificationTypeAction mySubscriptionAction = new NotificationTypeAction(
            R.drawable.notif_img_subscription,"0" ,REDIRECT_PACKAGE
            + TAG_REDIRECT_HOME_MYSUBSCRIPTION);
    /**
     * This title is a literal English string, not a resource, so it is not translated;
     * myPendingFlagAction below uses the same text.
     */
    public static final NotificationTypeAction myPendingSubscriberAction = new NotificationTypeAction(
            R.drawable.logo_notification, "Open My Approval List", REDIRECT_PACKAGE
            + TAG_REDIRECT_APPROVAL_LIST);
    public static final NotificationTypeAction replyAction = new NotificationTypeAction(
            R.drawable.notif_img_reply, ContextUtils.getString(R.string.action_button_reply), REDIRECT_PACKAGE
            + TAG_REDIRECT_CHATTING);

    public static final NotificationTypeAction rejectFlagAction = new NotificationTypeAction(
            R.drawable.notif_img_reject, ContextUtils.getString(R.string.action_button_reject), REDIRECT_PACKAGE
            + TAG_REDIRECT_FLAG_REJECT);
    public static final NotificationTypeAction approveFlagAction = new NotificationTypeAction(
            R.drawable.notif_img_approved, ContextUtils.getString(R.string.action_button_approve), REDIRECT_PACKAGE
            + TAG_REDIRECT_FLAG_APPROVE);
    public static final NotificationTypeAction myPendingFlagAction = new NotificationTypeAction(
            R.drawable.logo_notification, "Open My Approval List", REDIRECT_PACKAGE
            + TAG_REDIRECT_FLAG_APPROVAL_LIST);

    /**
     * A plain holder with public, mutable fields. The instances above are shared statics, so
     * assigning to a field changes it for every later user.
     */
    public static class NotificationTypeAction {

        public CharSequence title;
        public String className;
        public int resID;


        public NotificationTypeAction(int resID, CharSequence title, String className) {
            this.resID = resID;
            this.title = title;
            this.className = className;
        }
    }
}
