/*
 * Lists broadcast threads from a private copy of a ChatThreadData list and, when the
 * BroadcastThread singleton is in delete mode, lets rows be ticked for deletion. Selection is kept
 * on the items themselves, and updateSelected flips it and redraws. bindView fills the icon, name,
 * last message and time, and always hides the notification badge.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.BroadcastThread;
import com.milenex.rhmessenger.model.ChatThreadData;

import java.util.ArrayList;
import java.util.List;

public class BroadcastThreadAdapter extends ArrayAdapter<ChatThreadData> {
  private static final Logger logger = LoggerFactory.getLogger(BroadcastThreadAdapter.class);
  /**
   * Rows shown; getCount and getItem read this copy rather than the ArrayAdapter's internal list.
   */
  private List<ChatThreadData> list = new ArrayList<ChatThreadData>();
  private LayoutInflater inflater;
  private ViewHolder holder;

  public BroadcastThreadAdapter(Context context, int layout, boolean isDelete,
      List<ChatThreadData> list) {
    super(context, layout);
    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new ArrayList is made, so later changes to the caller's list do not change the rows; the
    // items themselves are shared, so a selection set here is visible through the caller's items.
    this.list = new ArrayList<ChatThreadData>(list);
  }

  public synchronized void setList(List<ChatThreadData> list) {
    // Replaces the rows without redrawing; the list view shows them after notifyDataSetChanged.
    this.list = new ArrayList<ChatThreadData>(list);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.ui_chat_thread_item, parent, false);
      holder = new ViewHolder();
      holder.image = (ImageView) convertView.findViewById(R.id.chat_thread_user_image);
      holder.name = (TextView) convertView.findViewById(R.id.chat_thread_user);
      holder.message = (TextView) convertView.findViewById(R.id.chat_thread_message);
      holder.time = (TextView) convertView.findViewById(R.id.chat_thread_time);
      holder.jid = (TextView) convertView.findViewById(R.id.chat_thread_user_jid);
      holder.type = (TextView) convertView.findViewById(R.id.chat_thread_user_type);
      holder.notif = (TextView) convertView.findViewById(R.id.notification);
      holder.check = (ImageButton) convertView.findViewById(R.id.check);
      holder.wrapper = (RelativeLayout) convertView.findViewById(R.id.wrapper_chat_thread);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    bindView(holder, getItem(position), position);

    return convertView;
  }

  private void bindView(ViewHolder holder, ChatThreadData item, final int position) {
    holder.check.setSelected(item.isCheck());
    // Delete mode is read from BroadcastThread on each bind, so a change to it takes effect on the
    // next redraw.
    if (BroadcastThread.getInstance().isDelete()) {
      holder.check.setVisibility(View.VISIBLE);
      holder.wrapper.setClickable(true);
      // In delete mode, a tap anywhere on the row toggles selection, the same as tapping the check
      // button.
      holder.wrapper.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          updateSelected(position);
        }
      });
    } else {
      holder.check.setVisibility(View.GONE);
      holder.wrapper.setClickable(false);
    }

    // The check listener is set on every bind so a recycled row toggles the position it now shows;
    // outside delete mode the button is GONE and cannot be tapped.
    holder.check.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        updateSelected(position);
      }
    });

    // The failed icon appears only when error is set and the message was not sent; error with sent
    // true still shows the default icon.
    holder.image.setImageResource(item.isError()
        && !item.isSent() ? R.drawable.rhm_ic_broadcast_failed
        : R.drawable.rhm_ic_broadcast_default);
    holder.name.setText(item.getUsername());

    if (item.getNormalMessage() != null) {
      showMessage(holder.message, item.getNormalMessage());

    } else {
      // Rows are recycled, so a missing message or time is cleared rather than left over from the
      // previous item.
      holder.message.setText("");
    }
    if (item.getTimeChat() != null) {
      holder.time.setText(item.getTimeChat());
    } else {
      holder.time.setText("");
    }
    holder.type.setText(item.getThreadType());
    holder.jid.setText(item.getJid());
    holder.notif.setVisibility(View.GONE);
  }

  public void updateSelected(int position) {
    // Flips the flag stored on the item and redraws, so bindView picks up the new state through
    // isCheck: one tap checks an unchecked row, and a second tap unchecks it.
    getItem(position).setCheck(!getItem(position).isCheck());
    notifyDataSetChanged();
  }

  public void showMessage(TextView text, NormalMessage object) {
    try {
      // Only null is tested, so an empty emoticon text is still chosen over the plain text; with
      // both null, the view is hidden.
      if (object.getEmoticonMessage() != null) {
        text.setText(object.getEmoticonMessage(), TextView.BufferType.SPANNABLE);
        text.setVisibility(View.VISIBLE);
      } else if (object.getNormalMessage() != null) {
        text.setText(object.getNormalMessage(), TextView.BufferType.SPANNABLE);
        text.setVisibility(View.VISIBLE);
      } else {
        text.setVisibility(View.GONE);
      }
    } catch (NullPointerException e) {
      LoggerUtils.getInstance().writeLogError(logger, "Null Pointer Message", e);
    }
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public ChatThreadData getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    if (observer != null) {
      super.unregisterDataSetObserver(observer);
    }
  }

  static class ViewHolder {
    ImageView image;
    TextView name;
    TextView message;
    TextView time;
    TextView jid;
    TextView type;
    TextView notif;
    ImageButton check;
    RelativeLayout wrapper;
  }
}
