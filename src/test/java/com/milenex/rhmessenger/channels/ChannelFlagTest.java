/*
 * Walks through channel flagging against the stub server. A second account made with ServerUser
 * creates a channel, which this device's user finds and flags with the first reason. This user
 * then creates a channel through ChannelManager, and a third account subscribes to it and flags a
 * message and then the channel itself. The message flag is listed in the notification screen and
 * approved. The channel flag is rejected; both go through Redirect activities built with
 * Ui.notificationAction. flagOn finds a flag in the store by channel and requester, and each check
 * polls the store's flag objects until their status changes.
 */
package com.milenex.rhmessenger.channels;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.data.FlagNotificationRepository;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.utils.CriteriaUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.activity.redirect.RedirectFlagApproveActivity;
import com.milenex.rhmessenger.activity.redirect.RedirectFlagRejectActivity;
import com.milenex.rhmessenger.fragmentactivity.ChannelMarketInfoV2FragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.FlagForChannelDetailFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.NotificationFragmentActivity;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** Flag another's channel with a reason; as owner, approve a message flag and reject a channel flag from their notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFlagTest {

    @Test
    public void flagAChannelAndDecideFlagsOnMine() throws Exception {
        Store store = StubServer.start().store;
        new ServerUser("628136001", "Spammer").call("create_channel_v2", "{\"channel\":{\"channelKey\":\"spamzone\",\"name\":\"Spam Zone\"}}");
        // The user id gets "@localhost" to form the jid used as the requester key; loginAs takes
        // the bare part before '@'.
        String me = AppTestSupport.registerAndVerify("62", "8136002") + "@localhost";
        AppTestSupport.loginAs(me.substring(0, me.indexOf('@')));
        Robolectric.buildActivity(HomeFragmentActivity.class).setup();

        // Flag: the market search lists the channel, its page's flag, a reason, submit.
        Store.Channel spam = store.channelByKey("spamzone");
        ChannelManager.getInstance().requestListing(CriteriaUtils.setSearchCriteria("spam", 1), ChannelListType.ListType.SEARCH, true, false);
        ChannelMarketInfoV2FragmentActivity page = Robolectric.buildActivity(ChannelMarketInfoV2FragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelMarketInfoV2FragmentActivity.class)
                        .putExtra(ChannelMarketInfoV2FragmentActivity.TAG_CHANNEL_ID, Integer.toString(spam.id))
                        .putExtra(ChannelMarketInfoV2FragmentActivity.TAG_CHANNEL_KEY, spam.jid())
                        .putExtra(ChannelMarketInfoV2FragmentActivity.TAG_CHANNEL_NAME, "Spam Zone")).setup().get();
        // The flag button is pressed again on each poll until the reasons dialog appears, since
        // the page may not be ready for the first press.
        assertTrue(idleUntil(() -> {
            page.findViewById(R.id.channel_flag).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.radioReason) != null;
        }, 10000));
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) reasons.findViewById(R.id.radioReason)).getChildAt(0)).setChecked(true);
        reasons.findViewById(R.id.btn_submit).performClick();
        assertTrue("not flagged", idleUntil(() -> flagOn(store, spam.id, me) != null, 10000));
        // Flagging the channel page records the flag with type "channel".
        assertEquals("channel", flagOn(store, spam.id, me).type);

        // Flags on my channel arrive as notifications; Approve takes the flagged post down, Reject keeps the channel.
        Channel mine = new Channel();
        mine.setChannelKey("mynotes");
        mine.setName("My Notes");
        mine.setDesc("Notes");
        // The owner's channel is created through ChannelManager, not through the screens.
        ChannelManager.getInstance().createChannel(mine);
        Store.Channel notes = store.channelByKey("mynotes");
        ServerUser gus = new ServerUser("628136003", "Gus");
        gus.call("subcribe_channel", "{\"channelId\":" + notes.id + "}");
        String approve = RuntimeEnvironment.getApplication().getString(R.string.action_button_approve);
        String reject = RuntimeEnvironment.getApplication().getString(R.string.action_button_reject);

        // The flagged message is addressed as coming from this user inside the channel: "<channel
        // jid>/<user id>", with id "note-1".
        gus.call("flag_message", "{\"channelId\":" + notes.id + ",\"reason\":{\"code\":\"1\",\"desc\":\"Spam\"},\"message\":{\"from\":\""
                + notes.jid() + "/" + me.substring(0, me.indexOf('@')) + "\",\"id\":\"note-1\"}}");
        Store.Flag messageFlag = flagOn(store, notes.id, gus.jid);
        // The inbox lists it; its "take action" opens the flag's page.
        assertTrue("flag not stored", idleUntil(() -> FlagNotificationRepository.getInstance().getCountOfNotificationMessage(null) > 0, 10000));
        View flags = Robolectric.buildActivity(NotificationFragmentActivity.class).setup().get().findViewById(R.id.view_flag_channel_message);
        assertTrue("flag not listed", idleUntil(() -> flags.findViewById(R.id.rhmTakeAction) != null, 10000));
        flags.findViewById(R.id.rhmTakeAction).performClick();
        // The row's context is the notification activity, whose started intents hold the flag
        // page.
        Intent toFlag = shadowOf((Activity) flags.getContext()).getNextStartedActivity();
        // Compares null when nothing started, so the failure is an assertion, not a
        // NullPointerException.
        assertEquals(FlagForChannelDetailFragmentActivity.class.getName(), toFlag == null ? null : toFlag.getComponent().getClassName());
        Robolectric.buildActivity(RedirectFlagApproveActivity.class, Ui.notificationAction(approve, "flagId", messageFlag.id)).setup();
        assertTrue("message flag not approved", idleUntil(() -> "APPROVED".equals(messageFlag.status), 10000));

        gus.call("flag_channel", "{\"channelId\":" + notes.id + ",\"reason\":{\"code\":\"2\",\"desc\":\"Bad\"}}");
        // Taken from the store by channel id and type "channel".
        Store.Flag channelFlag = store.flags.values().stream().filter(f -> f.channelId == notes.id && "channel".equals(f.type)).findFirst().get();
        Robolectric.buildActivity(RedirectFlagRejectActivity.class, Ui.notificationAction(reject, "flagId", channelFlag.id)).setup();
        assertTrue("channel flag not rejected", idleUntil(() -> "REJECTED".equals(channelFlag.status), 10000));
        // Rejecting leaves the same channel object stored under its key.
        assertEquals(notes, store.channelByKey("mynotes"));
    }

    /**
     * Iterates while holding the store's lock; returns the first flag on the channel whose
     * requesters include the given jid, or null.
     */
    private static Store.Flag flagOn(Store store, int channelId, String requester) {
        synchronized (store) {
            for (Store.Flag flag : store.flags.values()) {
                if (flag.channelId == channelId && flag.requesters.containsKey(requester)) {
                    return flag;
                }
            }
        }
        return null;
    }
}
