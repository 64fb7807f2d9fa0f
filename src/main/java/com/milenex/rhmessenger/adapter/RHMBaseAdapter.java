/*
 * A generic ArrayAdapter that keeps its own list for getCount and getItem, plus the layout id for
 * subclasses to read. setList and getList swap and return the list reference under a private lock.
 * getItem and getCount read the list without taking that lock.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class RHMBaseAdapter<T> extends ArrayAdapter<T> {

    private List<T> list = new ArrayList<>();
    /**
     * Guards only assigning and reading the `list` reference in setList and getList.
     */
    private Object lockList = new Object();
    private int layoutID;

    public RHMBaseAdapter(Context context, List<T> list, int layoutID) {
        super(context, layoutID);
        this.layoutID = layoutID;
        setList(list);
    }

    public void setList(List<T> newList){
        synchronized (lockList){
            // Stores the caller's list itself, not a copy. No redraw is triggered here.
            this.list = newList;
        }
    }

    public List<T> getList(){
        synchronized (lockList){
            return list;
        }
    }

    @Override
    public T getItem(int index) {
        return list.get(index);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public int getLayoutID(){
        return layoutID;
    }
}
