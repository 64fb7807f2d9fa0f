/*
 * Shows one page of a sticker grid. The factory hands the fragment the full sticker list with its
 * page index and page count. onCreate slices out this page's stickers, and onCreateView builds a
 * GridView sized from EmoticonHelper and binds a StickerAdapter to that slice. Tapping a cell
 * builds a key through StickerManager, passes it to shareStickers when the host is a
 * ChattingFragmentActivity, and records the sticker as recently used on a background thread. Only
 * page and total go into saved state, so a fragment recreated through the no-argument constructor
 * has a null full list and shows an empty grid.
 */
package com.milenex.rhmessenger.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.emoticon.EmoticonHelper;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.stickers.model.JSONStickerItem;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.StickerAdapter;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class TabStickersContentFragmentDev extends Fragment {
    private final static Logger logger = LoggerFactory.getLogger(TabStickersContentFragmentDev.class);
    private static String KEY_CONTENT =     "TestFragment:Content";
    /**
     * Bundle keys under which onSaveInstanceState stores page and total and onCreate reads them
     * back.
     */
    private static String KEY_PAGE =        "TestFragment:Page";
    private static String KEY_TOTAL =       "TestFragment:Total";

    private int total;
    private int page;
    private List<JSONStickerItem> stickers;
    private List<JSONStickerItem> stickersAll;
    private View mView;
    private GridView stickersGrid;
    private StickerAdapter stickersAdapter;

    public TabStickersContentFragmentDev() {
    }

    /**
     * The values are stored directly in fields, not in the arguments Bundle, so they exist only on
     * this instance and are not restored after recreation.
     */
    public static TabStickersContentFragmentDev newInstance(final List<JSONStickerItem> content, final int page, final int total) {
        final TabStickersContentFragmentDev fragment = new TabStickersContentFragmentDev();
        fragment.stickersAll = content;
        fragment.page = page;
        fragment.total = total;
        return fragment;
    }

    /**
     * Copies the full list and returns the index range [page * max, (page + 1) * max), or up to
     * the end on the last page. For example, with a maximum of 8, 20 stickers and a total of 3,
     * page 0 gets 0..8, page 1 gets 8..16 and page 2 gets 16..20. A null full list gives an empty
     * list. The result is a subList view of the copy, not of the caller's list.
     */
    public List<JSONStickerItem> getCurrentSticker(int page, int total) {
        List<JSONStickerItem> temp;
        if (this.stickersAll == null) {
            temp = new ArrayList<JSONStickerItem>();
        } else {
            temp = new ArrayList<JSONStickerItem>(this.stickersAll);
            try {
                // the last page takes all remaining stickers
                int start = page * EmoticonHelper.getMaxSticker();
                int end;
                if (page < total - 1) {
                    end = (page + 1) * EmoticonHelper.getMaxSticker();
                } else {
                    end = temp.size();
                }
                temp = temp.subList(start, end);
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
            }
        }
        return temp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored only when a page was saved; otherwise the values set by newInstance
        // stay.
        if((savedInstanceState != null) && savedInstanceState.containsKey(KEY_PAGE))
        {
            this.page = savedInstanceState.getInt(KEY_PAGE);
            this.total = savedInstanceState.getInt(KEY_TOTAL);
        }

        // The slice is computed once per creation and reused by each later onCreateView.
        this.stickers = getCurrentSticker(page, total);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ui_tab_emo, container, false);
        stickersGrid = (GridView) mView.findViewById(R.id.emo_grid);
        stickersGrid.setNumColumns(EmoticonHelper.getMaxStickersPerColumn());
        // Each column gets an equal share of the display width, for example 720 px / 4 = 180 px.
        // getMaxStickersPerColumn is used here as the number of columns.
        stickersGrid.setColumnWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth() / EmoticonHelper.getMaxStickersPerColumn());
        stickersGrid.setVerticalScrollBarEnabled(false);
        // Must follow the assignment of stickersGrid above, because createListener dereferences
        // it.
        createListener();
        setStickerView(this.stickers, getActivity());
        return mView;
    }

    public void setStickerView(List<JSONStickerItem> list, Context context) {
        // The adapter is created only once and kept across view recreations, so a later call with
        // a different list still shows the first list.
        if (stickersAdapter == null ) {
            stickersAdapter = new StickerAdapter(context, list);
        }

        stickersGrid.setAdapter(stickersAdapter);
        stickersGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE stops the grid from scrolling on drags, while down and up
                // events still reach item clicks.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    public void createListener() {
        stickersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (stickersAdapter != null) {
                    JSONStickerItem item = stickersAdapter.getItem(position);
                    if (item != null) {
                        String key = StickerManager.getInstance().buildSticker(item.getStickerKey());
                        addEmoticon(key, item);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGE, page);
        outState.putInt(KEY_TOTAL, total);
    }

    /**
     * Sharing happens only when the host is a ChattingFragmentActivity, but the recent-used record
     * is written for any attached activity, off the UI thread. Nothing happens at all when the
     * fragment is detached.
     */
    public void addEmoticon(String key, final JSONStickerItem item) {
        if (getActivity() != null) {
            if((getActivity() instanceof ChattingFragmentActivity)){
                ((ChattingFragmentActivity) getActivity()).shareStickers(key);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StickerManager.getInstance().addRecentUsed(item);
                }
            }).start();
        }
    }
}
