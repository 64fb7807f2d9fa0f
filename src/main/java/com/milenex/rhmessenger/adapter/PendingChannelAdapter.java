/*
 * Shows a checkable, searchable list of SubscriberData rows. The adapter keeps two lists: `list`
 * holds the rows that getCount and getItem report, and `listSearch` is the full set that searches
 * run over. The Filter from getFilter collects the entries of `listSearch` whose name contains the
 * typed text and publishes them into `list`. resetFilter either shows the full set again or
 * empties both lists. Tapping a row or its check button flips that item's check flag and redraws
 * the list.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.SubscriberData;
import com.milenex.rhmessenger.widget.RHMTextView;
import com.milenex.rhmessenger.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PendingChannelAdapter extends ArrayAdapter<SubscriberData> {

    /**
     * Rows shown right now. After a filter this is a subset of `listSearch` that holds the same
     * SubscriberData objects.
     */
    private List<SubscriberData> list;
    /**
     * Full set that filtering reads. Only the constructor, setList and resetFilter replace it.
     */
    private List<SubscriberData> listSearch;
    private LayoutInflater inflater;

    public PendingChannelAdapter(Context context, List<SubscriberData> list) {
        // The superclass gets the layout but no items. Its own storage stays empty because
        // getCount and getItem are overridden to read `list`.
        super(context, R.layout.ui_pending_approval_list_item);
        // Each field gets its own ArrayList copy, so the caller adding or removing entries later
        // does not change the rows. The SubscriberData objects are shared, so check flags toggled
        // here are visible to the caller.
        this.list = new ArrayList<>(list);
        this.listSearch = new ArrayList<>(list);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the live field, not a copy. After a filter it holds only the matching subscribers.
     */
    public List<SubscriberData> getList() {
        return list;
    }

    /**
     * The lock covers only this method, because getCount and getItem read `list` without it. The
     * method does not call notifyDataSetChanged, so the new rows appear only after the caller
     * does.
     */
    public synchronized void setList(List<SubscriberData> list) {
        this.list = new ArrayList<>(list);
        this.listSearch = new ArrayList<>(list);
    }

    /**
     * One holder is shared by every getView call. It is reassigned on each call, so it only ever
     * refers to the row bound last.
     */
    private ViewHolder holder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // The view is inflated without a parent and is not attached here. The ListView
            // attaches it after getView returns.
            convertView = inflater.inflate(R.layout.ui_pending_approval_list_item, null);

            holder = new ViewHolder();

            holder.check = (ImageButton) convertView
                    .findViewById(R.id.check);

            holder.name = (RHMTextView) convertView
                    .findViewById(R.id.name);

            holder.jid = (RHMTextView) convertView
                    .findViewById(R.id.jid);

            holder.wrapperChannel = (RelativeLayout) convertView.findViewById(R.id.wrapper_channel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Under a SwipeListView, every row, whether new or reused, is passed to its recycle with
        // its position before the data is bound.
        if (parent instanceof SwipeListView) {
            ((SwipeListView) parent).recycle(convertView, position);
        }

        bindView(holder, getItem(position), position);

        return convertView;
    }

    private void bindView(ViewHolder holder, SubscriberData item, final int position) {

        holder.check.setVisibility(View.VISIBLE);
        holder.check.setSelected(item.isCheck());

        // The wrapper and the check button both toggle the same item. Each bind replaces the
        // listeners, so a reused row always toggles its current position.
        holder.wrapperChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChecked(position);
            }
        });

        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChecked(position);
            }
        });

        holder.name.setText(item.getName());
        holder.jid.setText(item.getJid());
    }

    /**
     * Flips the flag of the item at this position in `list`, which is the filtered view. Calling
     * it twice restores the flag. notifyDataSetChanged rebinds the rows so the button's selected
     * state follows the flag.
     */
    public void setChecked(int position) {
        getItem(position).setCheck(!getItem(position).isCheck());
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so findViewById runs only when a
     * row is first inflated.
     */
    static class ViewHolder {

        ImageButton check;
        RHMTextView name;
        RHMTextView jid;
        RelativeLayout wrapperChannel;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SubscriberData getItem(int position) {
        return list.get(position);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored rather than passed on to the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * With true, both fields become new empty lists. With false, `list` becomes the same object as
     * `listSearch`, so every entry shows again and the two fields share one ArrayList until
     * setList or a filter replaces `list`.
     */
    public void resetFilter(boolean isDimissAll) {
        list = isDimissAll ? new ArrayList<SubscriberData>() : listSearch;
        listSearch = isDimissAll ? new ArrayList<SubscriberData>() : listSearch;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        // A new Filter is built on each call. As with any Android Filter, performFiltering runs on
        // a worker thread and publishResults runs on the UI thread.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Swaps in the new list of matches. `listSearch` is left alone, so later searches
                // still cover every entry.
                list = (ArrayList<SubscriberData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                ArrayList<SubscriberData> filteredResults = getFilteredResults(constraint);
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = filteredResults;
                return results;
            }

            private ArrayList<SubscriberData> getFilteredResults(CharSequence constraint) {
                ArrayList<SubscriberData> result = new ArrayList<>();
                for (SubscriberData subscriber : listSearch) {
                    // Names and the constraint are both lowercased in the default locale, so
                    // "ali" and "Ali" both match "Alice".
                    String cName = subscriber.getName().toLowerCase(Locale.getDefault());
                    // The constraint must be non-null. An empty constraint matches every name,
                    // because every string contains "".
                    if (cName.contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                        result.add(subscriber);
                    }
                }
                return result;
            }
        };
    }
}
