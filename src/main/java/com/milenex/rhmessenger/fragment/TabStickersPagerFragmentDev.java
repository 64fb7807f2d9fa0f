/*
 * Hosts a ViewPager of sticker pages for one sticker group, together with a circle indicator and
 * an empty-state panel. The group key comes from the "message" argument. onCreateView finds the
 * views and styles the indicator, then loads the group's items from StickerManager. It shows the
 * pager through a new StickersPagerFragmentAdapter, or shows the no-result panel when there are no
 * items. On each resume the fragment registers itself with StickerUpdateListenerManager as the
 * current IStickerUpdate. Update callbacks are posted to the UI thread and forwarded to the
 * activity's emoticon view when that view implements IStickerUpdate. The pager is refreshed only
 * when the updated group key matches the current group, ignoring case.
 */
package com.milenex.rhmessenger.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milenex.inphochat.stickers.binder.IStickerUpdate;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.stickers.model.JSONStickerGroup;
import com.milenex.inphochat.stickers.model.JSONStickerItem;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentadapter.StickersPagerFragmentAdapter;
import com.milenex.rhmessenger.listener.manager.StickerUpdateListenerManager;
import com.milenex.rhmessenger.util.ScreenUtils;
import com.milenex.rhmessenger.widget.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class TabStickersPagerFragmentDev extends Fragment implements IStickerUpdate {
    private static final String KEY_CONTENT = "TestFragment:Content";

    private String mContent = "???";

    private StickersPagerFragmentAdapter mAdapterStikcers;
    private ViewPager mPagerStickers;
    private CirclePageIndicator mIndicatorStickers;
    private View mView;
    /**
     * Key of the group shown. It starts empty and is compared with group keys case-insensitively
     * in the update callbacks.
     */
    private String currentStickers = "";
    private ProgressBar progressBar;

    private LinearLayout pagerContainer;
    private LinearLayout noResultContainer;
    private TextView noResultTitle;
    private Button noResultButton;

    @Override public void onResume() {
        super.onResume();
        // Registering on every resume makes this instance the one that receives the manager's
        // sticker update callbacks.
        StickerUpdateListenerManager.getInstance().setCurrentImplementation(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without a "message" argument the group key stays the empty string.
        if (arguments != null && arguments.containsKey("message")) {
            currentStickers = arguments.getString("message");
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ui_sticker_pager_fragment, container, false);
        findViewUI();
        setPreCondition();
        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the support Fragment's private mChildFragmentManager field by reflection. If the
        // field cannot be found or set, onDetach throws a RuntimeException wrapping the cause.
        try {
            final Field mChildFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            mChildFragmentManager.setAccessible(true);
            mChildFragmentManager.set(this, null);

        } catch (final NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
    }

    /**
     * Needs mView to be inflated first; onCreateView calls this right after inflating.
     */
    public void findViewUI() {
        mPagerStickers = (ViewPager)mView.findViewById(R.id.pager_sticker);
        mIndicatorStickers = (CirclePageIndicator)mView.findViewById(R.id.indicator_sticker);
        progressBar = (ProgressBar)mView.findViewById(R.id.sticker_progress);
        pagerContainer = (LinearLayout)mView.findViewById(R.id.pager_container);
        noResultContainer = (LinearLayout)mView.findViewById(R.id.no_result_container);
        noResultTitle = (TextView)mView.findViewById(R.id.no_result_title);
        noResultButton = (Button)mView.findViewById(R.id.no_result_btn);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

    public void setPreCondition() {
        // The radius is 5 dp and the padding is 10 dp, both converted to pixels for the current
        // screen density.
        int indicatorRadius = ScreenUtils.getInstance().convertDpToPixel(5.0f);
        int smallPadding = ScreenUtils.getInstance().convertDpToPixel(10.0f);

        // align horizontally at center
        mIndicatorStickers.setCentered(true);
        // set radius
        mIndicatorStickers.setRadius(indicatorRadius);
        // set padding
        mIndicatorStickers.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        // set indicator color
        mIndicatorStickers.setPageColor(getActivity().getResources().getColor(R.color.rhm_indicator_selected_white));
        mIndicatorStickers.setFillColor(getActivity().getResources().getColor(R.color.rhm_indicator_unselected_white));
        mIndicatorStickers.setStrokeColor(getActivity().getResources().getColor(android.R.color.transparent));

        // Set current view
        updateView(currentStickers);
    }

    public void updateView(String group) {
        this.currentStickers = group;
        // The items come from StickerManager by group key; setView treats a null result like an
        // empty one.
        setView(StickerManager.getInstance().getCurrentStickersByGroup(currentStickers));
    }

    /**
     * A null buttonText hides the button and clears its listener. Otherwise the button's text and
     * listener are set and its visibility is left as it was.
     */
    private void updateNoResult(String title,
            String buttonText,
            View.OnClickListener onClick) {
        if ((noResultTitle != null) && (noResultButton != null)) {
            noResultTitle.setText(title);
            if (buttonText == null) {
                noResultButton.setVisibility(View.GONE);
                noResultButton.setOnClickListener(null);
            } else {
                noResultButton.setText(buttonText);
                noResultButton.setOnClickListener(onClick);
            }
        }
    }

    /**
     * The title is the "no recent" string when the group key equals "Recent" ignoring case, and
     * the "no group" string otherwise. Because buttonText is null, updateNoResult hides the button
     * and does not attach the listener passed here.
     */
    private void updateNoGroups() {
        // show the empty-group message
        updateNoResult(getString((currentStickers != null)
                && currentStickers.equalsIgnoreCase("Recent") ? R.string.stickers_no_recent
                : R.string.stickers_no_group), null, new View.OnClickListener() {
            @Override public void onClick(View v) {
                Toast.makeText(getActivity(), "Sticker Store is under constructions", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setView(List<JSONStickerItem> list) {
        if (list == null) {
            list = new ArrayList<JSONStickerItem>();
        }
        // An empty list shows the no-result panel and makes the pager INVISIBLE, which keeps its
        // layout space, whereas a non-empty list hides the panel with GONE.
        if (list.isEmpty()) {
            updateViewVisiblity(noResultContainer, View.VISIBLE);
            updateNoGroups();

            updateViewVisiblity(pagerContainer, View.INVISIBLE);
        } else {
            updateViewVisiblity(noResultContainer, View.GONE);
            updateViewVisiblity(pagerContainer, View.VISIBLE);
            // A new adapter is built on the child fragment manager for every non-empty list, and
            // the indicator is then rebound to the pager so it follows the new page count.
            mAdapterStikcers = new StickersPagerFragmentAdapter(getChildFragmentManager(), list);
            if (mPagerStickers != null) {
                mPagerStickers.setAdapter(mAdapterStikcers);
            }
            if (mIndicatorStickers != null) {
                mIndicatorStickers.setViewPager(mPagerStickers);
            }
        }
    }

    private void updateViewVisiblity(View view, int visiblity) {
        if (view != null) {
            view.setVisibility(visiblity);
        }
    }

    /**
     * Posts work to the UI thread only while attached; when getActivity is null the runnable is
     * silently dropped.
     */
    private void run(Runnable run) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(run);
        }
    }

    // Parent view to notify of sticker updates
    private IStickerUpdate getParentView() {
        // Returns the activity's emoticon_view when it implements IStickerUpdate, and null when
        // the fragment is detached or the view is missing or of another type.
        IStickerUpdate update = null;
        if (getActivity() == null) {
            update = null;
        } else {
            View view = getActivity().findViewById(R.id.emoticon_view);
            if ((view != null) && (view instanceof IStickerUpdate)) {
                update = (IStickerUpdate)view;
            }
        }
        return update;
    }

    @Override
    public boolean isShowingError() {
        // Constant answers: isShowingError always reports false and isShowingProgress always
        // reports true, whatever is on screen.
        return false;
    }

    @Override
    public void showError(final String errorTitle, final String errorMessage) {
        run(new Runnable() {
            @Override
            public void run() {
                // Title and message are joined with a newline into one short toast.
                Toast.makeText(getActivity(), errorTitle + "\n" + errorMessage, Toast.LENGTH_SHORT)
                .show();
    }
});
    }

    @Override
    public boolean isShowingProgress() {
        return true;
    }

    @Override
    public void showProgress() {
        run(new Runnable() {
            @Override
            public void run() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
});
    }

    @Override
    public void hideProgress() {
        run(new Runnable() {
            @Override
            public void run() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
});
    }

    @Override
    public void updateAllGroup(final Map<JSONStickerGroup, List<JSONStickerItem>> lists) {
        run(new Runnable() {
            @Override
            public void run() {
        // The whole map goes to the parent view first. Then the entry whose group key matches the
        // current group, ignoring case, is picked; for example, a current group "Recent" matches
        // the key "recent". With no match, items stays null and the empty state is shown.
        IStickerUpdate update = getParentView();
        if (update != null) {
            update.updateAllGroup(lists);
        }
        if (lists == null) {
            setView(null);
        } else {
            List<JSONStickerItem> items = null;
            for (Map.Entry<JSONStickerGroup, List<JSONStickerItem>> entry : lists.entrySet()) {
                JSONStickerGroup group = entry.getKey();
                if (group != null && group.getGroupKey() != null
                        && group.getGroupKey().equalsIgnoreCase(currentStickers)) {
                    items = entry.getValue();
                    break;
                }
            }
            setView(items);
        }
    }
});
    }

    @Override
    public void updateSingleGroup(final JSONStickerGroup group, final List<JSONStickerItem> items) {
        run(new Runnable() {
            @Override
            public void run() {

        // Updates without a group or group key are ignored before anything is forwarded to the
        // parent.
        if (group == null || group.getGroupKey() == null) {
            return;
        }
        IStickerUpdate update = getParentView();
        if (update != null) {
            update.updateSingleGroup(group, items);
        }
        // Items for other groups are forwarded to the parent but leave this pager unchanged.
        if (group.getGroupKey().equalsIgnoreCase(currentStickers)) {
            setView(items);
        }
    }
});
    }
}
