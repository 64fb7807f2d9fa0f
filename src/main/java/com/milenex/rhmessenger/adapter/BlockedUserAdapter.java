/*
 * Lists blocked users from the BlockUserInfo singleton rather than from ArrayAdapter's own
 * storage: getCount and getItem both read it, so each redraw shows its state at that moment. Each
 * row shows the nickname and, where the layout has room for it, the jid. The row's button puts
 * that jid in a Bundle under "jid" and hands it to the FragmentListener, which is the host
 * activity given to the constructor.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.BlockUserInfo;
import com.milenex.rhmessenger.fragmentactivity.BlockedUserFragmentActivity;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.model.BlockUserData;

/**
 * Rows of the blocked user screen, read from BlockUserInfo. The unblock button hands the jid to
 * the host's onDeleteThread under key "jid".
 */
public class BlockedUserAdapter extends ArrayAdapter<BlockUserData> {
    /**
     * The row layout given to the constructor, inflated for every new row.
     */
    private final int layoutID;
    private final LayoutInflater inflater;
    private FragmentListener fragmentListener;

    public BlockedUserAdapter(BlockedUserFragmentActivity context, int textViewResourceId) {
        super(context, textViewResourceId);
        layoutID = textViewResourceId;
        // The host activity also serves as the listener, so unblock clicks go straight to it.
        fragmentListener = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Overridden to read the singleton, since no items are added to the ArrayAdapter itself.
        return BlockUserInfo.getInstance().getCount();
    }

    @Override
    public BlockUserData getItem(int index) {
        return BlockUserInfo.getInstance().getItem(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows look up their views once and keep them in a ViewHolder tag; recycled rows reuse
        // it.
        if (convertView == null) {
            convertView = inflater.inflate(layoutID, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.chat_thread_user);
            holder.jid = (TextView) convertView.findViewById(R.id.chat_thread_user_jid);
            holder.unblock = (ImageButton) convertView.findViewById(R.id.broadcast_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so that the click listener captures this row's user.
        final BlockUserData item = getItem(position);
        holder.name.setText(item.getNickName());
        // The jid view is optional; with a layout lacking chat_thread_user_jid, only the name is
        // set.
        if (holder.jid != null) {
            holder.jid.setText(item.getJid());
        }
        // The listener is set again on each bind, or a recycled row would unblock the user it
        // showed before.
        holder.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("jid", item.getJid());
                if (fragmentListener != null) {
                    fragmentListener.onDeleteThread(params);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView jid;
        ImageButton unblock;
    }
}
