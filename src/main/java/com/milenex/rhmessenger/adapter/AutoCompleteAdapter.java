/*
 * Offers contact suggestions for an auto-complete field by prefix-matching contact names against
 * the typed text. The filter scans the contact list fetched at construction and publishes its
 * matches into suggestions, which getCount and getItem read, so the dropdown shows only the last
 * published result. Rows reuse a ViewHolder stored in the view tag and are filled by bindView.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ContactList;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.util.ChatThreadUtils;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.widget.RHMCircleImageView;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class AutoCompleteAdapter extends ArrayAdapter<ContactData> {
  private static final Logger logger = LoggerFactory.getLogger(AutoCompleteAdapter.class);
  private LayoutInflater inflater;
  /**
   * Rows currently offered; it stays empty until a filter pass publishes a non-null result.
   */
  private ArrayList<ContactData> suggestions;
  /**
   * Contacts searched by each filter pass, taken from ContactList once in the constructor.
   */
  private ArrayList<ContactData> clone;
  /**
   * Scratch slot for the row being bound; each row keeps its own holder in its view tag.
   */
  private ViewHolder holder;

  public AutoCompleteAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
    inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    suggestions = new ArrayList<ContactData>();
    clone = ContactList.getInstance().getContactList();
  }

  @Override
  public int getCount() {
    // Counts the filtered suggestions rather than the ArrayAdapter's own item list, so the list
    // view sees only what publishResults stored.
    return suggestions.size();
  }

  @Override
  public ContactData getItem(int index) {
    return suggestions.get(index);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.ui_autocomplete_item, parent, false);
      holder = new ViewHolder();
      holder.name = (TextView) convertView.findViewById(R.id.chat_thread_user);
      holder.status = (TextView) convertView.findViewById(R.id.chat_thread_message);
      holder.type = (TextView) convertView.findViewById(R.id.broadcast_user_type);
      holder.jid = (TextView) convertView.findViewById(R.id.broadcast_user_jid);
      holder.image = (RHMCircleImageView) convertView.findViewById(R.id.broadcast_user_image);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // If position is past the end of suggestions, binding is skipped and logged, and the row is
    // returned showing whatever it held before.
    try {
      bindView(parent.getContext(), holder, getItem(position));
    } catch (IndexOutOfBoundsException e) {
      LoggerUtils.getInstance().writeLogError(logger, "Index out of bound", e);
    }

    return convertView;
  }

  private void bindView(Context context, ViewHolder holder, ContactData item) {
    holder.name.setText(item.getName());
    showMessage(holder.status, item.getStatusParse(), "Available");
    holder.type.setText(item.getType());
    holder.jid.setText(item.getJid());
    ChatThreadUtils.getImageUserBitmapLow(getContext(), item.getJid(), holder.image,
        DefaultDrawable.getInstance().getSingleImage());
  }

  /**
   * Prefers the emoticon text, then the plain text, each only when non-empty; otherwise, or when
   * object is null and the call throws, the default text is shown. For example, an empty emoticon
   * text and a plain text of "busy" shows "busy".
   */
  private void showMessage(TextView text, NormalMessage object, String statusDefault) {
    text.setVisibility(View.VISIBLE);
    try {
      if (object.getEmoticonMessage() != null && object.getEmoticonMessage().length() > 0) {
        text.setText(object.getEmoticonMessage(), TextView.BufferType.SPANNABLE);
      } else if (object.getNormalMessage() != null && object.getNormalMessage().length() > 0) {
        text.setText(object.getNormalMessage(), TextView.BufferType.SPANNABLE);
      } else {
        text.setText(statusDefault);
      }
    } catch (NullPointerException e) {
      LoggerUtils.getInstance().writeLogError(logger, "Null Pointer Message", e);
      text.setText(statusDefault);
    }
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    // A null observer is ignored instead of being handed to the base class.
    if (observer != null) {
      super.unregisterDataSetObserver(observer);
    }
  }

  Filter nameFilter = new Filter() {
    @Override
    public String convertResultToString(Object resultValue) {
      return ((ContactData) resultValue).getName();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults filterResults;
      // A null constraint yields empty results whose values field is null, which publishResults
      // treats as "keep the current suggestions".
      if (constraint != null) {
        ArrayList<ContactData> matches = new ArrayList<ContactData>();
        for (ContactData contact : clone) {
          // Case-insensitive prefix match on the name only, with lower-casing in the device's
          // default locale: typing "an" matches "Anna" and "ANDY" but not "Dan".
          if (contact.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
            matches.add(contact);
          }
        }
        filterResults = new FilterResults();
        filterResults.values = matches;
        filterResults.count = matches.size();
      } else {
        filterResults = new FilterResults();
      }
      return filterResults;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      try {
        // Matches replace suggestions whenever values is non-null, even with zero matches, which
        // empties the dropdown.
        ArrayList<ContactData> filteredList = (ArrayList<ContactData>) results.values;
        if (filteredList != null) {
          suggestions = filteredList;
        }
        // With at least one match, the ArrayAdapter's own item list is also rebuilt from the
        // matches before redrawing; with zero matches only a redraw is triggered.
        if (results != null && results.count > 0) {
          clear();
          for (ContactData c : filteredList) {
            add(c);
          }
          notifyDataSetChanged();
        } else if (filteredList != null) {
          notifyDataSetChanged();
        }
      } catch (ClassCastException e) {
        LoggerUtils.getInstance().writeLogError(logger, "Class cast exception", e);
      }
    }
  };

  @Override
  public Filter getFilter() {
    return nameFilter;
  }

  static class ViewHolder {
    TextView name;
    TextView status;
    TextView type;
    TextView jid;
    RHMCircleImageView image;
  }
}
