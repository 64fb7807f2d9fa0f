/*
 * Drives the sidebar's Settings pages, crash reporting and Home's update check under Robolectric
 * against the stub server. fromSettings signs up, builds Home, switches it to the Settings page
 * and presses a button, then builds the activity that the press asked for; each settings-page test
 * starts there. Results are checked in the Intents the app started, the dialogs and toasts it
 * showed, or the lists the server's Store keeps. Those lists are read inside synchronized (store)
 * blocks. homeOffersTheNewerVersion sets back the version it raises.
 */
package com.milenex.rhmessenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.app.updater.toast.VersionToast;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.TermPrivacyActivity;
import com.milenex.rhmessenger.fragmentactivity.AboutUSFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.DebugLogFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.TellAFriendFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.Store;
import stubserver.StubServer;

/** Settings in the sidebar (tell a friend, about, debug log), crash reports, and Home's update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs after each test, so no dialog that the test opened is still showing for the next one.
     */
    @After
    public void closeDialogs() {
        AppTestSupport.closeDialogs();
    }

    /** Home, signed up (one number serves the class), with Settings chosen in the sidebar; the button given is pressed. */
    private static <T extends Activity> T fromSettings(int button, Class<T> screen) throws Exception {
        // Every settings test signs up the same number; registerAndVerify confirms the sign-up
        // when the server already knows it.
        AppTestSupport.registerAndVerify("62", "81377101");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // Switches Home's content to the Settings page as the sidebar would; the wait that follows
        // covers the page's buttons appearing later.
        home.updatePage("Settings", "");
        assertTrue(AppTestSupport.idleUntil(() -> home.findViewById(button) != null, 10000));
        home.findViewById(button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The press must start exactly the screen asked for before the test builds that screen
        // from the Intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        shadowOf(home).getNextStartedActivityForResult(); // the same start, as Robolectric also lists it
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void tellAFriendByMailSmsAndFacebook() throws Exception {
        TellAFriendFragmentActivity tell = fromSettings(R.id.setting_tell, TellAFriendFragmentActivity.class);
        // Each share channel's text must end with this download link.
        String link = "http://127.0.0.1:9090/plugins/app/info?type=download";

        tell.findViewById(R.id.btn_mail).performClick();
        // The mail start arrives later, so the test peeks without taking it until it is there.
        assertTrue(AppTestSupport.idleUntil(() -> shadowOf(tell).peekNextStartedActivity() != null, 10000));
        // The started Intent is a chooser; the mail Intent itself travels in its EXTRA_INTENT.
        Intent mail = shadowOf(tell).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(tell.getString(R.string.subject_sharing), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)).endsWith(link));

        tell.findViewById(R.id.btn_message).performClick();
        Intent sms = shadowOf(tell).getNextStartedActivity();
        // An smsto: URI with no recipient leaves the user to pick one; the text goes in the
        // sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith(link));

        tell.findViewById(R.id.btn_facebook_1).performClick();
        // The Facebook feed opens as a WebDialog, and the texts it shows must include the link.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog, 10000));
        Dialog feed = ShadowDialog.getLatestDialog();
        assertTrue(shownText(feed).contains(link));
    }

    /** The texts a dialog shows, one a line. */
    private static String shownText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Depth first: a TextView's text is appended before its children are visited, and buttons
     * count because they are TextViews.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // The instanceof test in the loop condition makes a leaf view loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void tellAFriendOnTwitterPostsTheStatus() throws Exception {
        TellAFriendFragmentActivity tell = fromSettings(R.id.setting_tell, TellAFriendFragmentActivity.class);
        tell.findViewById(R.id.btn_twitter).performClick();
        // Twitter sign-in is started for a result, so the test waits on that queue rather than on
        // plain starts.
        assertTrue("no sign-in page", AppTestSupport.idleUntil(() -> shadowOf(tell).peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult signIn = shadowOf(tell).getNextStartedActivityForResult();
        TermPrivacyActivity page = Robolectric.buildActivity(TermPrivacyActivity.class, signIn.intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The WebView must have loaded the stub server's authenticate page with a request token.
        assertTrue(url, url.startsWith("http://127.0.0.1:9090/twitter/oauth/authenticate?oauth_token="));

        // The sign-in page sends the browser back to the app's callback; the page's client takes it from there.
        HttpURLConnection signInPage = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header carrying the app's callback can be
        // read.
        signInPage.setInstanceFollowRedirects(false);
        String callback = signInPage.getHeaderField("Location");
        assertTrue(callback, callback.startsWith(tell.getString(R.string.twitter_callback_url)));
        // Hands the callback to the page's WebViewClient as a WebView would on navigation; the
        // page is then expected to finish with its result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        assertTrue("not signed in", AppTestSupport.idleUntil(page::isFinishing, 10000));

        // Delivers the finished page's result to the sharing screen as the system would, which
        // opens the tweet dialog.
        shadowOf(tell).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        Dialog tweet = ShadowDialog.getLatestDialog();
        String status = ((TextView) tweet.findViewById(R.id.toast_content)).getText().toString();
        // toast_btn2 posts the status shown in the dialog; a success toast must follow.
        tweet.findViewById(R.id.toast_btn2).performClick();
        String posted = tell.getString(R.string.alert_dialog_tweet_success);
        assertTrue(AppTestSupport.idleUntil(() -> posted.equals(ShadowToast.getTextOfLatestToast()), 10000));
        Store store = StubServer.start().store;
        // The server's threads write the Store, so it is read under its lock; the last tweet
        // stored must equal the status shown.
        synchronized (store) {
            assertEquals(status, store.tweets.get(store.tweets.size() - 1));
        }
    }

    @Test
    public void twitterCanBeTriedAgainAfterACancelledSignIn() throws Exception {
        TellAFriendFragmentActivity tell = fromSettings(R.id.setting_tell, TellAFriendFragmentActivity.class);
        // Starts from signed out, so the button goes to the sign-in page.
        PreferenceManager.getInstance().setTwitterIsLogin(false);
        tell.findViewById(R.id.btn_twitter).performClick();
        assertTrue("no sign-in page", AppTestSupport.idleUntil(() -> shadowOf(tell).peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult signIn = shadowOf(tell).getNextStartedActivityForResult();
        // A cancelled sign-in with no data; the button must then start sign-in again.
        shadowOf(tell).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        tell.findViewById(R.id.btn_twitter).performClick();
        assertTrue("no second sign-in page", AppTestSupport.idleUntil(() -> shadowOf(tell).peekNextStartedActivityForResult() != null, 10000));
    }

    @Test
    public void twitterNeedsTheNetwork() throws Exception {
        TellAFriendFragmentActivity tell = fromSettings(R.id.setting_tell, TellAFriendFragmentActivity.class);
        // With no active network, the button starts no sign-in and shows the no connection dialog.
        shadowOf((ConnectivityManager) tell.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tell.findViewById(R.id.btn_twitter).performClick();
        assertNull(shadowOf(tell).getNextStartedActivityForResult());
        assertTrue(AppTestSupport.idleUntil(() -> tell.getString(R.string.no_connection_title).equals(AppTestSupport.shownDialogTitle()), 5000));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheServersPages() throws Exception {
        AboutUSFragmentActivity about = fromSettings(R.id.setting_about, AboutUSFragmentActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_about)).getText().toString());
        about.findViewById(R.id.btn_help_faq).performClick();
        TermPrivacyActivity help = Robolectric.buildActivity(TermPrivacyActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        // The FAQ button opens TermPrivacyActivity on the server's faq info page.
        assertEquals("http://127.0.0.1:9090/plugins/app/info?type=faq", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void debugLogIsSentToTheServer() throws Exception {
        DebugLogFragmentActivity debug = fromSettings(R.id.setting_debug, DebugLogFragmentActivity.class);
        // Send starts disabled; toggling the debug switch enables it.
        assertFalse(debug.findViewById(R.id.setting_send).isEnabled());
        debug.findViewById(R.id.setting_debug).performClick();
        debug.findViewById(R.id.setting_send).performClick();
        // The condition is always false, so this just runs the main looper for about 200 ms while
        // the confirm dialog comes up.
        AppTestSupport.idleUntil(() -> false, 200);
        // toast_btn2 confirms sending the log.
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();
        Store store = StubServer.start().store;
        // The log reaches the server on another thread, so the Store is polled under its lock.
        assertTrue("no log", AppTestSupport.idleUntil(() -> {
            synchronized (store) {
                return !store.debugLogs.isEmpty();
            }
        }, 10000));
        synchronized (store) {
            assertTrue(store.debugLogs.get(0).contains("LoggerManager initialized..."));
        }
        String sent = debug.getString(R.string.alert_dialog_debug_success_content);
        // After sending, the latest dialog must show the debug success text; the null checks let
        // the poll wait until that dialog exists.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.toast_content) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toast_content)).getText().toString().equals(sent), 10000));
    }

    @Test
    public void crashReportReachesTheServer() throws Exception {
        // The server must be running before ACRA sends the report.
        StubServer.start();
        // A silent exception is reported without crashing the app, and its message marks the
        // report.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("stub crash 43"));
        Store store = StubServer.start().store;
        assertTrue("no crash report", AppTestSupport.idleUntil(() -> {
            synchronized (store) {
                // Any report may match, since the Store can already hold other reports.
                return store.crashReports.stream().anyMatch(report -> report.contains("stub crash 43"));
            }
        }, 15000));
    }

    @Test
    public void homeOffersTheNewerVersion() throws Exception {
        AppTestSupport.registerAndVerify("62", "81377101");
        // A version newer than the app's 1.0 makes Home offer the update when it is set up.
        StubServer.start().store.latestAppVersion = "2.0";
        try {
            Robolectric.buildActivity(HomeFragmentActivity.class).setup();
            assertTrue("no update offered", AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionToast, 10000));
        } finally {
            // Set back in finally, so Home screens built later see no newer version.
            StubServer.start().store.latestAppVersion = "1.0";
        }
    }
}
