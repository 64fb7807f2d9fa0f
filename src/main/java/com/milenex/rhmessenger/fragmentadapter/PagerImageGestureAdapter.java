/*
 * Shows a list of images as pager pages, one ImagesFragment per ImageData, and maps between images
 * and page indexes. The page count is fixed from the list size when the adapter is built.
 * getImageItem finds an image's index by packet ID or file path, and getImagePosition returns the
 * image at an index.
 */
package com.milenex.rhmessenger.fragmentadapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.milenex.inphochat.model.ImageData;
import com.milenex.rhmessenger.fragment.ImagesFragment;
import com.milenex.rhmessenger.type.IconPagerAdapter;

import java.util.List;

public class PagerImageGestureAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter
{

    private List<ImageData> images;
    private int mCount;

    public PagerImageGestureAdapter(FragmentManager fm, List<ImageData> list)
    {
        super(fm);
        images = list;
        // Taken once here, so items added to or removed from the list later do not change
        // getCount.
        mCount = images.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return ImagesFragment.newInstance(images.get(position));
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
    public CharSequence getPageTitle(int position)
    {
        return "";
    }

    @Override
    public Drawable getIconDrawable(int index)
    {
        return null;
    }

    // matches by packet ID when both are known, otherwise by file path
    public int getImageItem(String filePath, String packetID)
    {
        // Stays -1 when the list was empty at construction or when no entry matches.
        int item = -1;
        if (getCount() > 0)
        {
            for (int i = 0; i < images.size(); i++)
            {
                ImageData data = images.get(i);

                // If either side lacks a packet ID, this entry falls back to the file path.
                // getFilepath() is dereferenced then, so such entries need a path. A null filePath
                // never matches.
                if (packetID != null && data.getPacketID() != null)
                {
                    // Compared case-insensitively: an entry with packet ID "ab12" matches a
                    // request for "AB12", and the first match wins.
                    if (data.getPacketID().equalsIgnoreCase(packetID))
                    {
                        item = i;
                        break;
                    }
                }
                else
                {
                    if (data.getFilepath().equalsIgnoreCase(filePath))
                    {
                        item = i;
                        break;
                    }
                }
            }
        }

        return item;
    }

    public ImageData getImagePosition(int pos)
    {
        // List.get throws IndexOutOfBoundsException for an index outside the list.
        return images.get(pos);
    }
}
