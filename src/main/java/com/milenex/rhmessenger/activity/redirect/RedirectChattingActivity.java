/*
 * Passes the incoming extras unchanged to ChattingFragmentActivity through IntentUtils.redirect;
 * with null extras nothing is opened.
 */
package com.milenex.rhmessenger.activity.redirect;

import android.os.Bundle;

import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.util.IntentUtils;

public class RedirectChattingActivity extends RedirectActivity {
    @Override
    public void process(Bundle extras, String redirectMessage) {
        if (extras != null) {
            IntentUtils.redirect(this, ChattingFragmentActivity.class, extras);
        }
    }
}
