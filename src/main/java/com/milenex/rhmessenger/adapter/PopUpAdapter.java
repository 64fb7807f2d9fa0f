/*
 * Lists PopUpData rows for a popup, with optional checkboxes. The isMultiple flag is fixed at
 * construction and decides whether rows show a checkbox and whether taps toggle an item's checked
 * flag. The title and sub-content lines are hidden when their value is null. getDataSet returns
 * the live list, so callers can read the checked flags from it.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.PopUpData;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class PopUpAdapter extends ArrayAdapter<PopUpData> {

    private List<PopUpData> list = new ArrayList<>();
    /**
     * Instance initializers run after the super(...) call, so getContext() already returns the
     * context given to the constructor.
     */
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private boolean isMultiple;

    public PopUpAdapter(Context context, List<PopUpData> list, boolean isMultiple) {
        // The superclass gets no items, because getCount and getItem read `list` instead.
        super(context, R.layout.ui_popup_item);
        // The adapter copies the caller's list into its own ArrayList. The PopUpData objects are
        // shared, so the caller sees the toggled flags.
        this.list = new ArrayList<>(list);
        this.isMultiple = isMultiple;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PopUpData getItem(int index) {
        return list.get(index);
    }

    public List<PopUpData> getDataSet() {
        return list;
    }

    /**
     * One holder is shared by every getView call and reassigned on each one.
     */
    private ViewHolder holder;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if (view == null) {

            // Passing the parent with false applies the parent's layout params without attaching
            // the view. The ListView attaches it itself.
            view = inflater.inflate(R.layout.ui_popup_item, parent, false);

            holder = new ViewHolder();

            holder.checkBox = (ImageButton) view.findViewById(R.id.checkbox);
            holder.mTitle = (RHMTextView) view.findViewById(R.id.title);
            holder.mContent = (RHMTextView) view.findViewById(R.id.content);
            holder.mWrapper = (RelativeLayout) view.findViewById(R.id.wrapper_content);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        bindView(holder, getItem(position), position);

        return view;
    }

    private void bindView(ViewHolder holder, PopUpData item, final int position) {
        // isMultiple never changes, so every row of one adapter takes the same branch. In single
        // mode no listeners are set, and the checkbox stays hidden.
        if (isMultiple) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setSelected(item.isChecked());

            holder.mWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setChecked(position);
                }
            });

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setChecked(position);
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Only null hides the title. An empty string leaves the title visible but blank.
        if (item.getTitle() != null) {
            holder.mTitle.setVisibility(View.VISIBLE);
            holder.mTitle.setText(item.getTitle());
        } else {
            holder.mTitle.setVisibility(View.GONE);
        }

        if (item.getSubContent() != null) {
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mContent.setText(item.getSubContent());
        } else {
            holder.mContent.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless isMultiple is set. Otherwise it flips the flag and redraws, so two taps
     * restore the original state.
     */
    private void setChecked(int position) {
        if (isMultiple) {
            getItem(position).setChecked(!getItem(position).isChecked());
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views as the row's tag.
     */
    static class ViewHolder {

        ImageButton checkBox;
        RelativeLayout mWrapper;
        RHMTextView mTitle;
        RHMTextView mContent;

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored rather than passed on to the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
