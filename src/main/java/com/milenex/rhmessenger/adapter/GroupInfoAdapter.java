/*
 * Shows the members of a group, one row per GroupData, with name, type, JID, a role label for
 * owners and a delete button. The adapter keeps its own copy of the list passed in and has no
 * method to change it, so its rows stay fixed for its lifetime. Whether the delete button shows
 * depends on whether the viewer is the owner; pressing it sends the member's JID, name and a kick
 * or delete action to the FragmentListener, which the constructor takes from the context when the
 * context implements it.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.model.GroupData;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class GroupInfoAdapter extends ArrayAdapter<GroupData>
{
    private final List<GroupData> list;
    private LayoutInflater inflater;
    private boolean isOwner;
    /**
     * Overwritten by each getView call; it holds only the row being bound.
     */
    private ViewHolder holder;
    private FragmentListener fragmentListener;
    /**
     * Color for owner names, read once from resources in the constructor.
     */
    private int cSection;


    public void setFragmentListener(FragmentListener fragmentListener)
    {
        this.fragmentListener = fragmentListener;
    }

    static class ViewHolder
    {
        TextView name;
        TextView type;
        TextView jid;
        ImageButton delete;
        TextView role;

    }

    public GroupInfoAdapter(Context context, int textViewResourceId, boolean isOwner, List<GroupData> list)
    {
        super(context, textViewResourceId);
        // Activities that implement FragmentListener receive delete clicks without a separate
        // setFragmentListener call; otherwise clicks do nothing until one is set.
        if(context instanceof FragmentListener)
        {
            setFragmentListener((FragmentListener)context);
        }

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isOwner = isOwner;
        Resources res = context.getResources();
        cSection = res.getColor(R.color.status_section_header);
        this.list = new ArrayList<GroupData>(list);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public GroupData getItem(int index)
    {
        return list.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.ui_group_info_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.chat_thread_user);
            holder.type = (TextView) convertView.findViewById(R.id.broadcast_user_type);
            holder.jid = (TextView) convertView.findViewById(R.id.broadcast_user_jid);
            holder.delete = (ImageButton) convertView.findViewById(R.id.broadcast_delete);
            holder.role = (TextView) convertView.findViewById(R.id.chat_thread_role);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }


        bindView(parent.getContext(), holder, getItem(position));

        return convertView;
    }

    private void bindView(Context context, ViewHolder holder, final GroupData item)
    {
        holder.name.setText(item.getContact().getName());
        holder.type.setText(item.getContact().getType());
        holder.jid.setText(item.getContact().getJid());
        // Roles are compared case-insensitively: "owner" in any case gets the section color and a
        // role label, while participant and any other role get the theme title color with the
        // label hidden, which also resets a recycled row.
        if(!item.getRole().equalsIgnoreCase("participant"))
        {
            if(item.getRole().equalsIgnoreCase("Owner"))
            {
                holder.name.setTextColor(cSection);
                holder.role.setText(""+item.getRole());
                holder.role.setVisibility(View.VISIBLE);
            }
            else
            {

                holder.name.setTextColor(ThemeUtils.getInstance().getColor(new WeakReference<Context>(context), R.attr.rhmBroadcastItemTitleFontColor));
                holder.role.setVisibility(View.GONE);
            }
        }
        else
        {

            holder.name.setTextColor(ThemeUtils.getInstance().getColor(new WeakReference<Context>(context), R.attr.rhmBroadcastItemTitleFontColor));
            holder.role.setVisibility(View.GONE);
        }

        if(isOwner)
        {
            // An owner viewer gets a delete button on every row except owners; other viewers get
            // it only on rows that are not participants.
            holder.delete.setVisibility(item.getRole().equalsIgnoreCase("owner")?View.GONE:View.VISIBLE);
        }
        else
        {
            holder.delete.setVisibility(item.isParticipant() ? View.GONE : View.VISIBLE);
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                // Participants are sent as "kick" and everyone else as "delete"; e.g. a
                // non-participant row produces type "delete" with that row's JID and name.
                params.putString("type", item.isParticipant()?"kick":"delete");
                params.putString("jid", item.getContact().getJid());
                params.putString("name", item.getContact().getName());

                if(fragmentListener != null)
                {
                    fragmentListener.onDeleteThread(params);
                }
            }
        });
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        if (observer != null)
        {
            super.unregisterDataSetObserver(observer);
        }
    }

}
