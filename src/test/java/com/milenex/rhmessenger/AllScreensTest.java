/*
 * Builds every activity the manifest declares under Robolectric and checks the result. An ordinary
 * screen must have put a layout under its content root, and a RedirectActivity must start another
 * activity. The starters map holds the Intent each screen is launched with, keyed by class name.
 * It is filled by two starter helpers: one takes key/value extras, the other the saved Intent of a
 * notification PendingIntent. A screen with no entry gets a bare Intent. Each failure is collected
 * rather than thrown, so one broken screen cannot hide the others, and all of them are reported
 * together in one assertion.
 */
package com.milenex.rhmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.milenex.inphochat.cropper.CropImage;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.notification.action.NotificationPending;
import com.milenex.rhmessenger.activity.FileViewerActivity;
import com.milenex.rhmessenger.activity.redirect.RedirectActivity;
import com.milenex.rhmessenger.fragmentactivity.*;
import com.milenex.rhmessenger.widget.RHMNotificationView;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every activity of the manifest, started with the extras its starter gives, creates and shows its layout; the
 * notification redirects (no layout of their own) go on to the screen their extras name.
 */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

    /**
     * Keys are fully qualified class names, the same form as ActivityInfo.name, so the lookup in
     * the loop finds them; a second put for the same class replaces the first.
     */
    private final Map<String, Intent> starters = new HashMap<String, Intent>();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The extras alternate key and value, so an odd count throws on the missing last value. For
     * example, "isInfo", true ends up as putBoolean("isInfo", true), and an enum ordinal ends up
     * as putInt.
     */
    private void starter(Class<?> screen, Object... extras) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            // Integer, Boolean and ArrayList are all Serializable, so they are tested before the
            // final branch; each then gets its typed put instead of putSerializable.
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof ArrayList) bundle.putStringArrayList(key, (ArrayList<String>) value);
            else if (value instanceof String) bundle.putString(key, (String) value);
            else bundle.putSerializable(key, (Serializable) value);
        }
        starters.put(screen.getName(), new Intent(context, screen).putExtras(bundle));
    }

    /**
     * Reads through the Robolectric shadow the Intent that the PendingIntent would fire, and keys
     * it by that Intent's target class. The redirect screens therefore get the same extras a
     * tapped notification would give them.
     */
    private void starter(PendingIntent notificationAction) {
        Intent intent = shadowOf(notificationAction).getSavedIntent();
        starters.put(intent.getComponent().getClassName(), intent);
    }

    @Test
    public void everyScreenShowsItsLayout() throws Exception {
        // Registers, verifies and logs in one account, so that screens which read the active user
        // have one.
        String me = AppTestSupport.registerAndVerify("62", "81240001");
        AppTestSupport.loginAs(me);
        // Keeps the part of the connection's user before the first slash, which drops any resource
        // suffix.
        String friend = AppTestSupport.otherUser("+6281240002").getUser().split("/")[0];
        String group = "team@group.localhost";
        // A real 40x30 PNG in the app's files directory, read by the image viewer, pager, crop and
        // share screens.
        File image = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The channel and the flag built here form the Serializable fixture for the flag detail
        // screen: channel 1, named News, reported by friend with the reason Spam.
        Channel channel = new Channel();
        channel.setChannelId(1);
        channel.setName("News");
        channel.setChannelKey("news");
        FlagNotification flag = new FlagNotification();
        flag.setFlagId("1");
        flag.setFlaggedType(ChannelFlagExtension.FlaggedType.channel);
        flag.setChannelId(1);
        flag.setChannel(channel);
        flag.setFrom(friend);
        flag.setReasonDesc("Spam");
        // The vCard for ViewContactActivity, with lines ended by CRLF.
        String vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nN:Lee;Ann;;;\r\nTEL;TYPE=CELL:+6281240003\r\nEND:VCARD\r\n";

        // The verification screen gets the sign-up token that the registration above stored in
        // PreferenceManager.
        starter(VerificationActivity.class, "defaultcode", "+62", "real", "81240001", "token",
                PreferenceManager.getInstance().getSignUpToken(), "msisdn", "81240001", "defaultiso", "ID");
        starter(NamePageActivity.class, "message", me + "?blank");
        starter(TermPrivacyActivity.class, "message", "terms");
        starter(LinkFacebookActivity.class, "message", "blank");
        starter(ViewContactActivity.class, "vcard", vcard);
        starter(AboutUSFragmentActivity.class, "message", "");
        // Enum values travel as their ordinal int and go through the Integer branch of starter.
        starter(AllNotificationFragmentActivity.class, "channelID", "1", "notification",
                RHMNotificationView.NotificationView.Subscription.ordinal());
        starter(BlockedUserFragmentActivity.class, "message", "");
        starter(BroadcastDetailFragmentActivity.class, "message", "b1");
        starter(BroadcastEditFragmentActivity.class, "message", "blank");
        starter(BroadcastThreadFragmentActivity.class, "message", "");
        starter(ChannelBlockFragmentActivity.class, "channelID", "1", "preusers", new ArrayList<String>());
        starter(ChannelInfoFragmentActivity.class, "channelID", "1", "isInfo", true);
        starter(ChannelMarketInfoV2DetailFragmentActivity.class, "channelApproval", false, "channelID", "1", "name", "News");
        starter(ChannelMarketInfoV2FragmentActivity.class, "channelID", "1", "channelName", "News", "channelKey", "news",
                "backstate", "Channels Market", "channelSubscriber", 3, "channelShortDesc", "Daily news", "channelApproval", false);
        starter(ChannelSubscriberListFragmentActivity.class, "channelID", "1");
        starter(ChattingFragmentActivity.class, "jid", friend, "type", "chat", "name", "Ann");
        starter(ContactListFragmentActivity.class, "message", "multiple", "type", 17);
        starter(ContactViewerFragmentActivity.class, "message", friend + "?Mobile?1?" + context.getString(R.string.action_button_contacts));
        starter(FlagForChannelDetailFragmentActivity.class, "flagNotification", flag);
        starter(GroupInfoFragmentActivity.class, "message", group);
        starter(HomeFragmentActivity.class, "message", "");
        starter(ImageViewerFragmentActivity.class, "imageviewertype", ImageViewerFragmentActivity.ImageViewerType.Path.ordinal(),
                "imagedetail", image.getPath(), "imageviewercontent", ImageViewerFragmentActivity.ImageViewerContent.Image.ordinal());
        starter(ImageViewerListFragmentActivity.class, "message", friend);
        starter(ImageViewerPagerFragmentActivity.class, "packetID", "p1", "path", image.getPath(), "jid", friend);
        starter(ImportContactFragmentActivity.class, "message", "");
        starter(InputFragmentActivity.class, "activityType", 0, "activityEditable", true, "activityPreValue", "News");
        starter(InvitationListFragmentActivity.class, "message", group, "count", 1);
        starter(ListingFragmentActivity.class, "listingID", "1", "listingActivityType",
                ListingFragmentActivity.ListingActivityType.ChannelAdmin.ordinal());
        starter(PendingApprovalFragmentActivity.class, "channel-id", 1);
        starter(PickContactFragmentActivity.class, "message", "Chat");
        starter(ProfileEditFragmentActivity.class, "message", "");
        starter(ProfileSettingFragmentActivity.class, "message", "");
        starter(PromotionInfoFragmentActivity.class, "message", "1");
        starter(ReviewListFragmentActivity.class, "channelID", 1);
        starter(SelectionListFragmentActivity.class, "selection-list", SelectionListFragmentActivity.SelectionList.ChannelCategory.ordinal(),
                "selection-type", SelectionListFragmentActivity.SelectionType.Multiple.ordinal());
        starter(SettingApplicationFragmentActivity.class, "message", "");
        starter(TellAFriendFragmentActivity.class, "message", "");
        starter(SharingPromotionActivity.class, "promoId", "1", "message", context.getString(R.string.sidebar_channels));
        starter(CropImage.class, "image-path", image.getPath(), "scale", true);
        // Built by hand because the screen needs a SEND_MULTIPLE action, an image type and a
        // parcelable Uri list, none of which starter can set.
        starters.put(ShareImageActivity.class.getName(), new Intent(context, ShareImageActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<Uri>(java.util.Collections.singletonList(Uri.fromFile(image)))));
        starter(NotificationPending.getPendingIntentMyChannel(context));
        starter(NotificationPending.getPendingIntentMyChat(context));
        starter(NotificationPending.getPendingIntentMySubscription(context));
        starter(NotificationPending.getPendingIntentMyApprovalList(context, 1));
        starter(NotificationPending.getPendingIntentApproval(context, "1", friend, "Ann"));
        starter(NotificationPending.getPendingIntentReject(context, "1", friend, "Ann"));
        // The two flag intents differ only in the last argument; if both target the same class,
        // the second replaces the first in starters.
        starter(NotificationPending.getPendingIntentFlagApproveOrReject(context, "1", false, true));
        starter(NotificationPending.getPendingIntentFlagApproveOrReject(context, "1", false, false));
        starter(NotificationPending.getPendingIntentChatting(context, "News", "news", context.getString(R.string.sidebar_channels)));
        // This Intent has no component; the loop's setClassName gives it one, so only the extras
        // matter here.
        starters.put("com.milenex.rhmessenger.activity.redirect.RedirectPendingFlagApprovalListActivity", new Intent()
                .putExtra("sidebarDirection", context.getString(R.string.sidebar_channels)).putExtra("channelID", "1")
                .putExtra("flagId", "1").putExtra("isMessage", false).putExtra(NotificationPending.NOTIFICATION_TAG, true));

        List<String> failed = new ArrayList<String>();
        for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            // Copies the stored Intent so that setClassName leaves the map entry unchanged. The
            // class is always set to info.name, even on the empty fallback Intent.
            Intent intent = new Intent(starters.getOrDefault(info.name, new Intent())).setClassName(context, info.name);
            try {
                // setup drives the activity through create, start, resume and becoming visible, so
                // any exception from those steps lands in the catch below.
                Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                        .setup().get();
                if (screen instanceof RedirectActivity) {
                    // A redirect has no layout to check, so it passes once it has started some
                    // activity within 5000 ms.
                    if (!AppTestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000)) {
                        failed.add(info.name + ": opened nothing");
                    }
                } else if (((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 0) {
                    failed.add(info.name + ": no layout");
                }
                // A condition that is never true turns this call into a 200 ms idle, letting work
                // posted by this screen run before the next screen is built.
                AppTestSupport.idleUntil(() -> false, 200);
            } catch (Throwable e) {
                // Walks to the innermost cause and records it with its top stack frame, which
                // usually names the failing line in the screen.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(info.name + ": " + cause + " at " + cause.getStackTrace()[0]);
                e.printStackTrace();
            }
        }
        // The joined string is empty only when no screen failed; otherwise the assertion message
        // lists every failure, one per line.
        assertEquals("screens that failed", "", String.join("\n", failed));
    }

    /** The photo view's sample screen inflates its options menu. */
    @Test
    public void photoViewSampleInflatesItsMenu() {
        // The photo-view library's own sample activity, built and set up like the app's screens.
        uk.co.senab.photoview.MainActivity sample = Robolectric.buildActivity(uk.co.senab.photoview.MainActivity.class).setup().get();
        assertTrue(sample.onCreateOptionsMenu(new RoboMenu(sample)));
    }
}
