/*
 * Lists the contacts picked as recipients of a broadcast, reading the count and each item straight
 * from the BroadcastMessage singleton rather than from the ArrayAdapter's own list. Each row shows
 * name, type and jid, plus a delete button that reports the contact's jid to a FragmentListener.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.BroadcastMessage;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.model.ContactData;

@SuppressLint("DefaultLocale")
public class BroadCastContactAdapter extends ArrayAdapter<ContactData> {
  private LayoutInflater inflater;
  private ViewHolder holder;
  /**
   * Receives delete requests; it is set from the context when that implements FragmentListener,
   * and otherwise only through setFragmentListener.
   */
  private FragmentListener fragmentListener;

  public void setFragmentListener(FragmentListener fragmentListener) {
    this.fragmentListener = fragmentListener;
  }

  public BroadCastContactAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);

    if (context instanceof FragmentListener) {
      setFragmentListener((FragmentListener) context);
    }

    inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // Count and items are read from BroadcastMessage on each call, so this adapter keeps no list
    // of its own.
    return BroadcastMessage.getInstance().getCount();
  }

  @Override
  public ContactData getItem(int index) {
    return BroadcastMessage.getInstance().getItem(index);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.ui_broadcast_item, parent, false);
      holder = new ViewHolder();
      holder.name = (TextView) convertView.findViewById(R.id.chat_thread_user);
      holder.type = (TextView) convertView.findViewById(R.id.broadcast_user_type);
      holder.jid = (TextView) convertView.findViewById(R.id.broadcast_user_jid);
      holder.delete = (ImageButton) convertView.findViewById(R.id.broadcast_delete);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    bindView(holder, getItem(position));

    return convertView;
  }

  private void bindView(ViewHolder holder, final ContactData item) {
    holder.name.setText(item.getName());
    holder.type.setText(item.getType());
    holder.jid.setText(item.getJid());
    // The click listener is set again on every bind because rows are recycled; it captures this
    // item, so a reused button deletes the contact it now shows.
    holder.delete.setVisibility(View.VISIBLE);
    holder.delete.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Bundle params = new Bundle();
        // The contact reaches the listener only as its jid under the key "jid"; with no listener
        // set, the click does nothing.
        params.putString("jid", item.getJid());
        if (fragmentListener != null) {
          fragmentListener.onDeleteThread(params);
        }
      }
    });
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
    ImageButton delete;
  }
}
