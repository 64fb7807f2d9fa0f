/*
 * Shows each recipient of one broadcast with its delivery state, reading rows from the
 * BroadcastDetail singleton. bindView turns the item's error, sent and delivered flags into two
 * status icon slots, showing a failed icon, an unsent icon, or one or two ticks.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.BroadcastDetail;
import com.milenex.rhmessenger.model.BroadcastDetailData;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;

@SuppressLint("DefaultLocale")
public class BroadCastDetailContactAdapter extends ArrayAdapter<BroadcastDetailData> {
  private LayoutInflater inflater;
  private ViewHolder holder;

  public BroadCastDetailContactAdapter(Context context, int id) {
    super(context, id);
    inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // Rows live in BroadcastDetail, not in the ArrayAdapter's own list; getItem reads its contact
    // items by the same index.
    return BroadcastDetail.getInstance().getCount();
  }

  @Override
  public BroadcastDetailData getItem(int index) {
    return BroadcastDetail.getInstance().getContactItem(index);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so row ids do not tell rows apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.ui_broadcast_detail_item, parent, false);
      holder = new ViewHolder();
      holder.name = (TextView) convertView.findViewById(R.id.chat_thread_user);
      holder.type = (TextView) convertView.findViewById(R.id.broadcast_user_type);
      holder.jid = (TextView) convertView.findViewById(R.id.broadcast_user_jid);
      holder.error = (ImageView) convertView.findViewById(R.id.error);
      holder.read = (ImageView) convertView.findViewById(R.id.read);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    bindView(parent.getContext(), holder, getItem(position));

    return convertView;
  }

  private void bindView(Context context, ViewHolder holder, BroadcastDetailData item) {
    holder.name.setText(item.getContact().getName());
    holder.type.setText(item.getContact().getType());
    holder.jid.setText(item.getContact().getJid());
    // The error flag is checked first and wins over sent and delivered: an item with error and
    // sent both true shows only the failed icon.
    if (item.isError()) {
      holder.read.setImageResource(R.drawable.rhm_ic_message_failed);
      holder.read.setVisibility(View.VISIBLE);
      holder.error.setVisibility(View.INVISIBLE);
    } else {
      // Sent but not delivered shows one tick in the error slot with the read slot hidden;
      // delivered adds the same tick in the read slot, giving two.
      if (item.isSent()) {
        holder.error.setVisibility(View.VISIBLE);
        // The tick comes from a theme attribute, resolved through ThemeUtils with a weak reference
        // to the row's context.
        holder.error.setImageDrawable(ThemeUtils.getInstance().getDrawable(
            new WeakReference<Context>(context), R.attr.rhmBroadcastItemTickOne));
        holder.read.setVisibility(View.INVISIBLE);
        if (item.isDeliver()) {
          holder.read.setVisibility(View.VISIBLE);
          holder.read.setImageDrawable(ThemeUtils.getInstance().getDrawable(
              new WeakReference<Context>(context), R.attr.rhmBroadcastItemTickOne));
        }
      } else {
        // With neither error nor sent, only the unsent icon appears, in the read slot.
        holder.read.setImageResource(R.drawable.unsent);
        holder.read.setVisibility(View.VISIBLE);
        holder.error.setVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    // A null observer is ignored instead of being passed to the base class.
    if (observer != null) {
      super.unregisterDataSetObserver(observer);
    }
  }

  static class ViewHolder {
    TextView name;
    TextView type;
    TextView jid;
    ImageView error;
    ImageView read;
  }
}
