/*
 * Splits a list of JSON sticker items into pager pages, each a TabStickersContentFragmentDev. The
 * number of pages follows the list size and EmoticonHelper's per-page sticker limit, and it is
 * recomputed when the constructor or setList supplies a list.
 */
package com.milenex.rhmessenger.fragmentadapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.milenex.inphochat.emoticon.EmoticonHelper;
import com.milenex.inphochat.stickers.model.JSONStickerItem;
import com.milenex.rhmessenger.fragment.TabStickersContentFragmentDev;
import com.milenex.rhmessenger.type.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickersPagerFragmentAdapter extends FragmentStatePagerAdapter implements
                IconPagerAdapter
{

    private List<JSONStickerItem> CONTENT = new ArrayList<JSONStickerItem>();
    /**
     * Computed from the still empty list, so it is 0 until the constructor runs setCount.
     */
    private int mCount = CONTENT.size();

    public StickersPagerFragmentAdapter(FragmentManager fm, List<JSONStickerItem> content)
    {
        super(fm);

        CONTENT = content;
        setCount(CONTENT.size());
    }

    /**
     * Only the list and page count change here; call notifyDataSetChanged so the pager rebuilds.
     */
    public void setList(ArrayList<JSONStickerItem> list)
    {
        CONTENT = list;

        setCount(CONTENT.size());
    }

    // number of pages needed to show all stickers, rounded up
    private void setCount(int size)
    {
        // Example with a limit of 8: 17 stickers give 17 / 8 = 2 and 17 % 8 = 1, so there are 3
        // pages. With 16 stickers there are 2 pages, and with 0 there are none.
        int modulo = size % EmoticonHelper.getMaxSticker();
        int value = (size / EmoticonHelper.getMaxSticker());

        value += (modulo > 0) ? 1 : 0;

        mCount = value;
    }

    @Override
    public Fragment getItem(int position)
    {
        return TabStickersContentFragmentDev.newInstance(CONTENT, position, mCount);
    }

    @Override
    public int getCount()
    {
        return mCount;
    }

    @Override
    public int getIconResId(int index)
    {
        return 0;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes every page count as removed on notifyDataSetChanged, so pages are
        // recreated from the new list.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return "";
    }

    @Override
    public Drawable getIconDrawable(int index)
    {
        return null;
    }

}
