/*
 * Pages a list of emoticon parents through a FragmentStatePagerAdapter, making one
 * TabEmoticonContentFragment per page. The page count comes from the list size and
 * EmoticonHelper's per-page limit, and it is recomputed whenever the constructor or setList swaps
 * the list.
 */
package com.milenex.rhmessenger.fragmentadapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.milenex.inphochat.emoticon.EmoticonHelper;
import com.milenex.inphochat.emoticon.EmoticonParent;
import com.milenex.rhmessenger.fragment.TabEmoticonContentFragment;
import com.milenex.rhmessenger.type.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmoticonContentPagerFragmentAdapter extends FragmentStatePagerAdapter implements
                IconPagerAdapter
{

    private List<EmoticonParent> CONTENT = new ArrayList<EmoticonParent>();
    /**
     * Zero at this point because the list is still empty; the constructor replaces it.
     */
    private int mCount = CONTENT.size();

    public EmoticonContentPagerFragmentAdapter(FragmentManager fm, List<EmoticonParent> content)
    {
        super(fm);

        CONTENT = content;
        setCount(CONTENT.size());
    }

    /**
     * Only the list and page count change here; the pager sees the change after
     * notifyDataSetChanged.
     */
    public void setList(ArrayList<EmoticonParent> list)
    {
        CONTENT = list;

        setCount(CONTENT.size());
    }

    // number of pages needed to show all emoticons, rounded up
    private void setCount(int size)
    {
        // With a limit of 20 and 45 items, 45 / 20 = 2 and 45 % 20 = 5, so one more page gives 3.
        // With 40 items there are exactly 2 pages, and an empty list gives 0.
        int modulo = size % EmoticonHelper.getMaxEmo();
        int value = (size / EmoticonHelper.getMaxEmo());

        value += (modulo > 0) ? 1 : 0;

        mCount = value;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Each page receives the whole list along with its index and the page count, not a slice.
        return TabEmoticonContentFragment.newInstance(CONTENT, position, mCount);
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
