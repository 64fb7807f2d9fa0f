package com.milenex.rhmessenger.activity.redirect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Target of the notification actions. It has no screen of its own: each subclass reads the
 * extras of the action in process and moves on to the screen or request they name. The
 * "message" extra is handed over as redirectMessage.
 */
public abstract class RedirectActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        process(extras, extras != null ? extras.getString("message") : null);
    }

    public abstract void process(Bundle extras, String redirectMessage);
}
