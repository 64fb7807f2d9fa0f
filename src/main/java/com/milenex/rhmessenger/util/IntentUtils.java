/*
 * Builds intents for the app's screens and starts them with slide animations. Every justSlide
 * overload ends in start. That method uses startActivityForResult for a request code of zero or
 * more and plain startActivity otherwise. From a non-activity context it adds
 * FLAG_ACTIVITY_NEW_TASK and skips both the animation and the result. The channel helpers turn a
 * Channel into bundle extras keyed by the target activity's constants.
 */
package com.milenex.rhmessenger.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.services.SyncService;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChannelMarketInfoV2DetailFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ChannelMarketInfoV2FragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PendingApprovalFragmentActivity;
import com.milenex.rhmessenger.widget.RHMSoundRecorder;
import com.milenex.sync.contact.model.FindFriendResult;

import java.util.ArrayList;

/**
 * Screen navigation used from places that have only a Context (widgets, fragments, handlers).
 * justSlide keeps the caller in the stack; redirect replaces it.
 */
public class IntentUtils {

    /**
     * Request code of the channel info screens; their callers refresh the channel on it.
     */
    private static final int REQUEST_CHANNEL_INFO = 32;

    /**
     * Request code of the pending approval list (ChannelInfoFragmentActivity.REQUEST_PENDING).
     */
    private static final int REQUEST_PENDING = 1;

    /**
     * A null bundle is skipped, and the intent then carries no extras.
     */
    public static void justSlide(Context context, Class<?> target, Bundle bundle, boolean toRight, int requestCode) {
        Intent intent = new Intent(context, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        start(context, intent, toRight, requestCode);
    }

    /**
     * The text goes under the "message" extra. A negative requestCode here starts the screen
     * without waiting for a result.
     */
    public static void justSlide(Context context, Class<?> target, String message, boolean toRight, int requestCode) {
        Intent intent = new Intent(context, target);
        intent.putExtra("message", message);
        start(context, intent, toRight, requestCode);
    }

    /**
     * Starts the target without waiting for a result.
     */
    public static void justSlide(Context context, Class<?> target, String message, boolean toRight) {
        Intent intent = new Intent(context, target);
        intent.putExtra("message", message);
        // -1 makes start use plain startActivity.
        start(context, intent, toRight, -1);
    }

    /**
     * Opens the target and finishes the caller; an instance already on top gets the extras
     * through onNewIntent.
     */
    public static void redirect(Activity activity, Class<?> target, Bundle bundle) {
        // With SINGLE_TOP alone, a target already on top of the stack is reused; otherwise a new
        // instance is pushed.
        redirect(activity, target, bundle, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Like redirect, but every activity above an existing instance of the target is closed.
     */
    public static void redirectCloseTop(Activity activity, Class<?> target, Bundle bundle) {
        redirect(activity, target, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * These flags replace any already on the intent. The target is started before the caller
     * finishes, and overridePendingTransition comes after both calls so that it applies to this
     * switch.
     */
    private static void redirect(Activity activity, Class<?> target, Bundle bundle, int flags) {
        Intent intent = new Intent(activity, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setFlags(flags);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public static void onChannelMarketInfoV2(Context context, Channel channel, String backstate, boolean toRight) {
        // Both wrapper fields may be null. A null subscriber count becomes 0 and a null approval
        // flag becomes false, so the primitive overload never unboxes null. A count of 12.7 is cut
        // to 12.
        Float subscribers = channel.getNumberOfSubscribers();
        Boolean approval = channel.isNeedApproval();
        onChannelMarketInfoV2(context, String.valueOf(channel.getChannelId()), channel.getName(),
                channel.getChannelKey(), backstate, subscribers != null ? subscribers.intValue() : 0,
                channel.getShortDesc(), approval != null && approval, toRight);
    }

    public static void onChannelMarketInfoV2(Context context, String channelID, String channelName, String channelKey,
                                             String backstate, int subscribers, String shortDesc, boolean approval,
                                             boolean toRight) {
        Bundle bundle = new Bundle();
        bundle.putString(ChannelMarketInfoV2FragmentActivity.TAG_CHANNEL_ID, channelID);
        bundle.putString(ChannelMarketInfoV2FragmentActivity.TAG_CHANNEL_NAME, channelName);
        bundle.putString(ChannelMarketInfoV2FragmentActivity.TAG_CHANNEL_KEY, channelKey);
        bundle.putString(ChannelMarketInfoV2FragmentActivity.TAG_BACKSTATE, backstate);
        bundle.putInt(ChannelMarketInfoV2FragmentActivity.TAG_CHANNEL_SUBSCRIBER, subscribers);
        bundle.putString(ChannelMarketInfoV2FragmentActivity.TAG_CHANNEL_SHORTDESC, shortDesc);
        bundle.putBoolean(ChannelMarketInfoV2FragmentActivity.TAG_CHANNEL_APPROVAL, approval);
        // Goes through the Bundle overload with REQUEST_CHANNEL_INFO. From a non-activity context
        // no result comes back, because start cannot use startActivityForResult there.
        justSlide(context, ChannelMarketInfoV2FragmentActivity.class, bundle, toRight, REQUEST_CHANNEL_INFO);
    }

    public static void onChannelMarketInfoV2Detail(Activity activity, Channel channel) {
        Bundle bundle = new Bundle();
        // These keys are plain strings, not the TAG_ constants of the info screen above.
        bundle.putString("channelID", String.valueOf(channel.getChannelId()));
        bundle.putString("name", channel.getName());
        justSlide(activity, ChannelMarketInfoV2DetailFragmentActivity.class, bundle, true, REQUEST_CHANNEL_INFO);
    }

    /**
     * Opens the list of subscribers waiting for approval in one channel (numeric id).
     */
    public static void onNotificationApproval(Context context, String channelID, boolean toRight) {
        Bundle bundle = new Bundle();
        // channelID must be a decimal integer string. Otherwise Integer.parseInt throws
        // NumberFormatException and no screen starts.
        bundle.putInt(PendingApprovalFragmentActivity.BundleType.ChannelID.getType(), Integer.parseInt(channelID));
        justSlide(context, PendingApprovalFragmentActivity.class, bundle, toRight, REQUEST_PENDING);
    }

    /**
     * Hands one changed contact to the contact sync service.
     */
    public static void onContactUpdate(FindFriendResult result) {
        // Uses the app-wide context, so this works with no activity at hand. The single result is
        // wrapped in a list because the service's extra is a parcelable list.
        Context context = ContextUtils.getContext();
        ArrayList<FindFriendResult> list = new ArrayList<FindFriendResult>();
        list.add(result);
        Intent intent = new Intent(context, SyncService.class);
        intent.putParcelableArrayListExtra(SyncService.TAG_EXTRAS, list);
        context.startService(intent);
    }

    /**
     * Shows the voice recorder; the finished file goes to the activity when it takes it.
     */
    public static void record(FragmentActivity activity) {
        // A null activity does nothing. If the activity does not implement the callback, the
        // recorder still shows, but no listener is set for the finished recording.
        if (activity != null) {
            RHMSoundRecorder recorder = new RHMSoundRecorder(activity);
            if (activity instanceof RHMSoundRecorder.OnRecordAudioCallback) {
                recorder.setOnRecordAudio((RHMSoundRecorder.OnRecordAudioCallback) activity);
            }
            recorder.show();
        }
    }

    private static void start(Context context, Intent intent, boolean toRight, int requestCode) {
        // Only an Activity can start a screen for a result or set a transition.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Zero counts as a real request code; only negative values mean no result.
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            // toRight picks the slide_in/slide_out pair, and false picks the back_slide pair.
            if (toRight) {
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            } else {
                activity.overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
            }
        } else {
            // Android requires a new task when an activity is started from a non-activity context
            // such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
