/*
 * Reads a channel key from the text field and starts a subscribe request, but only after checking
 * that the key is not blank and that the device is online. The button and the keyboard's Go or
 * Done action both lead to the same check. The request calls back into one of the two public
 * methods, and both end this screen with RESULT_OK, while back ends it with RESULT_CANCELED.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;

/**
 * Subscribes to a channel by its key, typed in by the user. The outcome is shown by
 * ChannelTask1.RequestSubscribeChannel, which calls back onInputFinished (back to the
 * subscription list) or redirectToChannelMarket (the channel's page).
 */
public class SubscribeSearchFragmentActivity extends RHMFragmentActivity {

    private EditText mKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_subscribe_search);
        super.findViewUIId();
        super.initiateActionBar(R.string.action_title_subscribe, 0, null, null);

        mKey = (EditText) findViewById(R.id.subscribe_key);
        Button subscribe = (Button) findViewById(R.id.subscribe_button);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe();
            }
        });
        mKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Go and Done are handled and consumed; any other action returns false so the
                // system applies its default.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    subscribe();
                    return true;
                }
                return false;
            }
        });
    }

    private void subscribe() {
        // Trimming makes a key of only spaces count as empty; for example, "  " shows the
        // mandatory-key error.
        String key = mKey.getText().toString().trim();
        if (key.length() == 0) {
            ResponseErrorUtils.showGlobalError(this, getString(R.string.alert_dialog_channel_key_mandatory));
            return;
        }
        // The network check comes after the empty check, so an empty key shows the key error even
        // when offline.
        if (!NetworkManager.getInstance().isConnectingToInternet()) {
            ResponseErrorUtils.noInternetConnection(this);
            return;
        }
        Channel channel = new Channel();
        channel.setChannelKey(key);
        ChannelTask1.RequestSubscribeChannel task = new ChannelTask1.RequestSubscribeChannel(this, channel, true);
        AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
    }

    /**
     * Back to the subscription list, which reloads.
     */
    public void onInputFinished() {
        slideBack(RESULT_OK);
    }

    /**
     * Opens the channel's page in the market in place of this screen.
     */
    public void redirectToChannelMarket(Channel channel) {
        IntentUtils.onChannelMarketInfoV2(this, channel, getString(R.string.sidebar_subscription), true);
        // RESULT_OK is set before finish so the screen that opened this one still gets it, while
        // the channel page opened here takes this screen's place.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        slideBack(RESULT_CANCELED);
    }
}
