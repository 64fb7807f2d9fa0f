/*
 * Follows three links to TermPrivacyActivity: the terms text on the registration form, and the
 * contact and FAQ buttons on About. For each link, assertPage checks the started Intent, builds
 * the page screen with it, and fetches the URL its WebView loaded. The body must equal the
 * matching seed HTML served by the stub server.
 */
package com.milenex.rhmessenger.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.RegistrationFormActivity;
import com.milenex.rhmessenger.TermPrivacyActivity;
import com.milenex.rhmessenger.fragmentactivity.AboutUSFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** The terms (registration form), contact and help (About) pages load what stubs/server serves. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Test
    public void termsContactAndHelpPagesAreServed() throws Exception {
        StubServer.start();
        RegistrationFormActivity form = Robolectric.buildActivity(RegistrationFormActivity.class).setup().get();
        // Finds the TextView whose text contains "terms and privacy"; the match depends on that
        // English wording.
        AppTestSupport.findView(form.getWindow().getDecorView(), TextView.class,
                t -> t.getText().toString().contains("terms and privacy")).performClick();
        // The form starts the page for a result, so the Intent is read with
        // getNextStartedActivityForResult; About uses a plain start.
        assertPage(shadowOf(form).getNextStartedActivityForResult().intent, "terms");

        AboutUSFragmentActivity about = Robolectric.buildActivity(AboutUSFragmentActivity.class).setup().get();
        about.findViewById(R.id.btn_contact_us).performClick();
        assertPage(shadowOf(about).getNextStartedActivity(), "contact");
        about.findViewById(R.id.btn_help_faq).performClick();
        assertPage(shadowOf(about).getNextStartedActivity(), "faq");
    }

    /** Opens the page screen with the intent its starter gave and fetches the address its web view loads. */
    private static void assertPage(Intent intent, String seedPage) throws Exception {
        assertEquals(TermPrivacyActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(TermPrivacyActivity.class, intent).setup().get();
        // The shadow records the last URL passed to the WebView; if none was loaded it is null,
        // and new URL throws.
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The path is relative to the working directory, so the test must run from the project
            // root.
            String expected = new String(Files.readAllBytes(new File("stubs/server/seed/info/" + seedPage + ".html").toPath()),
                    StandardCharsets.UTF_8);
            assertEquals(expected, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
