/*
 * Draws the promotion tabs from ChatSettingData items, using the caller's own list. A normal tab
 * shows its image and text over a themed selector background, while a "Blank" tab shows only a
 * plain themed background. The tab whose id matches Promotion's current selection gets a selected
 * image and a bold font, and every other tab gets a light font. The text color is read from the
 * theme once, in the constructor.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.Promotion;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.lang.ref.WeakReference;
import java.util.List;

public class PromotionTabListAdapter extends BaseAdapter {

    private int cTextColor;
    /**
     * Holds the caller's list itself, not a copy. Changes the caller makes appear at the next
     * redraw.
     */
    private final List<ChatSettingData> list;
    private LayoutInflater inflater;

    public PromotionTabListAdapter(Context context, final List<ChatSettingData> list) {
        this.list = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The color is resolved once here and applied on every bind. A theme change after
        // construction is not picked up.
        cTextColor = ThemeUtils.getInstance().getColor(new WeakReference<>(context), R.attr.rhmPromotionItemTabFontColor);
    }

    /**
     * One holder is shared by every getView call and reassigned on each one.
     */
    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.ui_promotion_tab_item, parent, false);

            holder = new ViewHolder();

            holder.wrapper = (LinearLayout) convertView.findViewById(R.id.wrapper_chat_setting);
            holder.image = (ImageView) convertView.findViewById(R.id.chat_setting_img);
            holder.text = (RHMTextView) convertView.findViewById(R.id.chat_setting_text);
            holder.id = (RHMTextView) convertView.findViewById(R.id.chat_setting_id);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns Object, so the item is cast back to ChatSettingData.
        bindView(parent.getContext(), holder, (ChatSettingData) getItem(position));

        return convertView;
    }

    private void bindView(Context context, ViewHolder holder, ChatSettingData item) {

        if (item.getId()!= null)
            holder.id.setText(item.getId());

        // getChatText must be non-null. A "Blank" tab, in any letter case, gets only the plain
        // background. Image and text are cleared for it and set from the item for other tabs.
        if (item.getChatText().equalsIgnoreCase("Blank")) {
            holder.wrapper.setBackgroundDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<>(context),
                    R.attr.rhmPromotionItemTabBackground));
            holder.image.setImageDrawable(null);
            holder.text.setText("");
        } else {
            holder.wrapper.setBackgroundDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<>(context),
                    R.attr.rhmPromotionItemTabSelector));

            holder.image.setImageDrawable(item.getDrawable());
            holder.text.setText(item.getChatText());
        }
        // The color is set on every bind, so reused rows always carry it.
        holder.text.setTextColor(cTextColor);

        // The match ignores case, so an id of "Deals" selects the tab when the current selection
        // is "deals". A tab with a null id is never selected.
        if  (item.getId() != null && item.getId().equalsIgnoreCase(Promotion.getInstance().getCurrentSelected())) {
            holder.image.setSelected(true);
            holder.text.setCustomFont(context,"helvetica_neue_bold.ttf");

        } else {
            holder.image.setSelected(false);
            holder.text.setCustomFont(context,"helvetica_neue_light.ttf");
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * Every position reports id 0, so item ids cannot tell tabs apart.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored rather than passed on to the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Caches a tab's child views as the row's tag.
     */
    static class ViewHolder {
        RHMTextView id;
        LinearLayout wrapper;
        ImageView image;
        RHMTextView text;
    }
}
