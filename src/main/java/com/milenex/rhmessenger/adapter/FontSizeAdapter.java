/*
 * Rows of a single-choice list whose items come from the FontSizeInfo singleton rather than from
 * ArrayAdapter's own storage. Each row is a CheckedTextView showing the item's name, checked when
 * the item is marked selected.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.FontSizeInfo;
import com.milenex.rhmessenger.fragmentactivity.SettingApplicationFragmentActivity;
import com.milenex.rhmessenger.model.FontSizeData;

/**
 * Choices of the theme and font size pickers, read from FontSizeInfo; the current one is
 * checked. The row label (font_styles) is what the picker stores.
 */
public class FontSizeAdapter extends ArrayAdapter<FontSizeData> {
    private final LayoutInflater inflater;

    public FontSizeAdapter(SettingApplicationFragmentActivity context, int textViewResourceId) {
        // The resource passed here does not shape the rows, since getView inflates
        // ui_font_size_item itself.
        super(context, textViewResourceId);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The singleton is read on every call, so the list follows its current contents after
        // notifyDataSetChanged.
        return FontSizeInfo.getInstance().getCount();
    }

    @Override
    public FontSizeData getItem(int position) {
        return FontSizeInfo.getInstance().getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_font_size_item, parent, false);
        }
        CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.font_styles);
        FontSizeData item = getItem(position);
        text.setText(item.getName());
        // The check mark is set on every bind, so a recycled row does not keep the mark of its
        // previous item.
        text.setChecked(item.isSelected());
        return convertView;
    }
}
