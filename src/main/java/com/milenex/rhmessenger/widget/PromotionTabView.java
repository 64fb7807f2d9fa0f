/*
 * Shows promotion tabs as cells of a GridView. setTabView builds a TabViewAdapter from the
 * ChatSettingData list, and the adapter keeps track of the current position. Tapping a different
 * cell makes that cell current, redraws the grid, and reports the cell's id text and position to
 * the OnTabClicked listener, while tapping the current cell does nothing. The getters read from
 * the adapter and return 0, null or false before setTabView has been called.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.TabViewAdapter;
import com.milenex.rhmessenger.model.ChatSettingData;

import java.util.List;

public class PromotionTabView extends LinearLayout {
    private GridView viewPromotion;
    private OnTabClicked onTabClicked;
    private TabViewAdapter mAdapter;

    /**
     * The ordinal of the TOP list type, passed to every new adapter.
     */
    private final int defaulTypeTab = ChannelListType.ListType.TOP.ordinal();

    public PromotionTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, so there the grid, column width and listener are
        // never set up.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public void setOnTabClicked(OnTabClicked onTabClicked) {
        this.onTabClicked = onTabClicked;
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ui_promotion_tab, this, true);

        viewPromotion = (GridView) view.findViewById(R.id.view_promotion);

        // Each column is a fifth of the display width, for example 1080 px / 5 = 216 px. A
        // non-Activity context keeps the layout's column width.
        if (context instanceof Activity) {
            viewPromotion.setColumnWidth(((Activity) context).
                    getWindowManager().
                    getDefaultDisplay().
                    getWidth() / 5);
        }

        createListener();
    }

    private void createListener() {
        viewPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The id is read from the tapped cell's chat_setting_id TextView, not from the
                // adapter item.
                TextView type = (TextView) view.findViewById(R.id.chat_setting_id);
                getAction(position, type.getText().toString());

            }
        });
    }

    /**
     * Each call replaces the adapter, so the current-tab state starts over from what the new
     * adapter holds.
     */
    public void setTabView(List<ChatSettingData> list) {
        mAdapter = new TabViewAdapter(getContext(), list,
                defaulTypeTab);
        viewPromotion.setAdapter(mAdapter);

    }

    /**
     * Does nothing before setTabView. Tapping the current cell again returns before the listener
     * is notified.
     */
    private void getAction(int position, String type) {
        if (mAdapter != null) {
            int currentTab = mAdapter.getCurrentTab();
            if (position == currentTab) {
                return;
            } else {
                mAdapter.setCurrentTab(position);
                mAdapter.notifyDataSetChanged();
                publishListener(type, position);
            }
        }
    }

    private void publishListener(String type, int position) {
        if (isTabItem(position) && onTabClicked != null) {
            onTabClicked.onTabItemClicked(type, position);
        }
    }

    private boolean isTabItem(int currentTab) {
        // Grid positions are always below getCount(), so every tapped cell passes this check.
        return currentTab <= mAdapter.getCount();
    }

    public int getCurrentTab() {
        if (mAdapter != null) {
            return mAdapter.getCurrentTab();
        }

        return 0;
    }

    /**
     * True only when the current tab lies in the range 0 to getCount() - 1.
     */
    public boolean isCurrentTabSelected() {
        return mAdapter != null
                && mAdapter.getCurrentTab() >= 0
                && mAdapter.getCurrentTab() < mAdapter.getCount();
    }

    /**
     * Returns the id of the second item (position 1), and only when there are at least two items.
     * Otherwise it returns null.
     */
    public String getDefault() {
        String defaultID = null;
        if (mAdapter != null && mAdapter.getCount() > 1) {
            ChatSettingData data = mAdapter.getItem(1);
            defaultID = data.getId();
        }
        return defaultID;
    }

    /**
     * type is used directly as the adapter position, with no range check in this method.
     */
    public String getCurrentTabID(int type) {
        String id = null;
        if (mAdapter != null) {
            ChatSettingData data = mAdapter.getItem(type);
            id = data.getId();
        }
        return id;
    }

    public interface OnTabClicked {
        void onTabItemClicked(String id, int type);
    }
}
