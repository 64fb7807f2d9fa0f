/*
 * Shows promotion categories from a private copy of a Category list; each row carries the name,
 * the id as text, and the fixed list type "category".
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milenex.inphochat.modeldata.Category;
import com.milenex.rhmessenger.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CategoryListAdapter extends ArrayAdapter<Category> {
  private LayoutInflater inflater;
  private ViewHolder holder;
  /**
   * Copy of the caller's list; getCount and getItem read it instead of the ArrayAdapter's internal
   * list.
   */
  private List<Category> list = new ArrayList<Category>();

  public CategoryListAdapter(Context context, int textViewResourceId, List<Category> list) {
    super(context, textViewResourceId);
    inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.list = new ArrayList<Category>(list);
  }

  public void setList(List<Category> list) {
    // Copies the given list without redrawing; the list view shows it after notifyDataSetChanged.
    this.list = new ArrayList<Category>(list);
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Category getItem(int index) {
    return list.get(index);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Views are looked up once when a row is inflated and taken from the tag when it is recycled.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.ui_promotion_category_list_item, parent, false);
      holder = new ViewHolder();
      holder.title = (TextView) convertView.findViewById(R.id.promotion_title);
      holder.id = (TextView) convertView.findViewById(R.id.promotion_id);
      holder.listType = (TextView) convertView.findViewById(R.id.list_type);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    bindView(holder, getItem(position));

    return convertView;
  }

  private void bindView(ViewHolder holder, Category item) {
    // Every row gets the same type text, "category".
    holder.listType.setText("category");
    holder.title.setText(item.getCategoryName() != null ? item.getCategoryName() : "");
    // A null id gives an empty label; otherwise the id is turned into text, so 12 becomes "12".
    holder.id.setText(item.getCategoryId() != null ? item.getCategoryId() + "" : "");
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    // A null observer is ignored instead of being passed to the base class.
    if (observer != null) {
      super.unregisterDataSetObserver(observer);
    }
  }

  static class ViewHolder {
    TextView title;
    TextView id;
    TextView listType;
  }
}
