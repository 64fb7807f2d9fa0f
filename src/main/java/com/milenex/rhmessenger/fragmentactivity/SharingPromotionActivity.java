package com.milenex.rhmessenger.fragmentactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragment.TabChannelListFragment;

/**
 * Shares a promotion into one of my channels or subscriptions: lists them ("message" names the
 * sidebar, channels or subscription) and a tap on a channel sends the promotion of "promoId"
 * there. The list fragment closes this screen once the promotion is shared.
 */
public class SharingPromotionActivity extends RHMFragmentActivity {

    private static final String TAG_LIST = "sharingPromotionList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_sharing_promotion);
        super.findViewUIId();

        Bundle extras = getIntent().getExtras();
        String target = extras != null ? extras.getString("message") : null;
        String promoId = extras != null ? extras.getString(TabChannelListFragment.KEY_PROMO_ID) : null;
        boolean isSubscription = target != null && target.equalsIgnoreCase(getString(R.string.sidebar_subscription));
        super.initiateActionBar(target != null ? target : getString(R.string.sidebar_channels), 0, null, null);

        if (getSupportFragmentManager().findFragmentByTag(TAG_LIST) == null) {
            Fragment fragment = new TabChannelListFragment();
            Bundle args = new Bundle();
            args.putInt(TabChannelListFragment.KEY_FRAGMENT, (isSubscription ? ChannelListType.ListType.MYSUBSCRIPTION
                    : ChannelListType.ListType.MYCHANNEL).ordinal());
            args.putString(TabChannelListFragment.KEY_PROMO_ID, promoId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_page, fragment, TAG_LIST).commit();
        }
    }

    @Override
    public void onBackPressed() {
        slideBack(RESULT_CANCELED);
    }
}
