/*
 * Shows channel users by name, one simple item per user. The items live in a private copy of the
 * list given to the constructor or to setList, not in ArrayAdapter's storage, and getCount and
 * getItem read that copy.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChannelUserData;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel users (subscribers, admins, blocked users) shown by name in RHMPullList.
 */
public class UserManagementAdapter extends ArrayAdapter<ChannelUserData> {
    private final LayoutInflater inflater;
    /**
     * Never null after construction, since setList replaces null with an empty list.
     */
    private List<ChannelUserData> list;

    public UserManagementAdapter(Context context, List<ChannelUserData> list) {
        super(context, R.layout.ui_simple_item);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setList(list);
    }

    public synchronized void setList(List<ChannelUserData> list) {
        // A copy, so later changes to the caller's list do not show; setList does not redraw, so
        // notifyDataSetChanged has to follow it.
        this.list = list != null ? new ArrayList<ChannelUserData>(list) : new ArrayList<ChannelUserData>();
    }

    public List<ChannelUserData> getList() {
        // Returns the internal copy itself, so changing it changes what the adapter shows.
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChannelUserData getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_simple_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.simple_title)).setText(getItem(position).getName());
        return convertView;
    }
}
