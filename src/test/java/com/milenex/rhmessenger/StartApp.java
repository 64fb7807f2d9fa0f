package com.milenex.rhmessenger;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.Socket;

import stubserver.StubServer;

/**
 * The app's start command (README): `mvn -B test -Dtest=StartApp`. Robolectric creates MainApplication, then
 * the launcher activity of the manifest and each screen it opens; prints the screen reached and its visible
 * texts. Uses stubs/server when it is already listening on this machine, else starts it in this process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), StubServer.HTTP_PORT)) {
            System.out.println("stubs/server already listening on port " + StubServer.HTTP_PORT);
        } catch (java.io.IOException notListening) {
            StubServer.start();
        }
        Activity screen = AppTestSupport.launch(8000);
        System.out.println("Screen reached: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
