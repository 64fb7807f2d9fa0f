/*
 * Feeds ContactData rows to a ListView, adding alphabetical section headers, optional check marks
 * for multiple selection, filtering by name and a fast-scroll letter index. Two lists are kept:
 * list is what getCount, getItem and the section index read, and listReal is the full set the
 * filter searches. A filter run replaces list with its matches and hands it to RHMContact's search
 * list, and resetFilter puts listReal back. Each getView reuses a row's ViewHolder, then
 * bindSection decides the header and bindView fills the fields.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.util.StringMatcher;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class RHMContactAdapter extends ArrayAdapter<ContactData> implements
		SectionIndexer {
	private static final Logger logger = LoggerFactory
			.getLogger(RHMContactAdapter.class);
	/**
	 * The rows on screen. The constructor and setList make it the same object as listReal, so the
	 * two only differ after a filter run or after setListShow or setListSearch.
	 */
	private ArrayList<ContactData> list = new ArrayList<ContactData>();
	/**
	 * Full contact set. Every filter run searches this one, not the previous results, and
	 * resetFilter copies it back into list.
	 */
	private ArrayList<ContactData> listReal = new ArrayList<ContactData>();
	private int layoutID = R.layout.ui_rhm_contact_item;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it only holds the holder of the row bound last;
	 * bindSection and bindView take the holder as a parameter instead.
	 */
	private ViewHolder holder;
	/**
	 * Scratch values written by bindSection for the row being bound; nothing reads them between
	 * calls.
	 */
	private String label;
	private char firstChar;
	private String preLabel;
	private boolean isMultiple;
	private static final String TYPE_SELECTED = "selected";
	private static final String TYPE_UNSELECTED = "unselected";
	/**
	 * Loaded once in the constructor and given to every row in multiple mode, instead of reading
	 * the resources on each bind.
	 */
	private final Drawable mCheckSelected;
	private final Drawable mCheckUnSelected;

	public RHMContactAdapter(Context context, int textViewResourceId, boolean isMultiple,
			ArrayList<ContactData> list) {
		// The base class gets no items here; getCount and getItem are overridden to read list.
		super(context, textViewResourceId);
		this.layoutID = textViewResourceId;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.isMultiple = isMultiple;
		this.list = list;
		listReal = list;
		mCheckSelected = context.getResources().getDrawable(
				R.drawable.rhm_ic_checkbox_thread_selected_black);
		mCheckUnSelected = context.getResources().getDrawable(
				R.drawable.rhm_ic_checkbox_thread_unselected_black);
	}

	/**
	 * None of the three setters calls notifyDataSetChanged, so the caller must do it for the
	 * ListView to redraw.
	 */
	public void setListShow(ArrayList<ContactData> list) {
		this.list = list;
	}

	public void setListSearch(ArrayList<ContactData> list) {
		this.listReal = list;
	}

	public void setList(ArrayList<ContactData> list) {
		this.list = list;
		this.listReal = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContactData getItem(int index) {
		return list.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up only when a row is first inflated; recycled rows get the same
		// ViewHolder back from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(layoutID, parent, false);
			holder = new ViewHolder();
			holder.id = (TextView) convertView
					.findViewById(R.id.contact_id);
			holder.name = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.status = (TextView) convertView
					.findViewById(R.id.contact_status);
			holder.type = (TextView) convertView
					.findViewById(R.id.contact_type);
			holder.jid = (TextView) convertView
					.findViewById(R.id.contact_jid);
			holder.image = (ImageView) convertView
					.findViewById(R.id.contact_image);
			holder.cpType = (TextView) convertView
					.findViewById(R.id.contact_phoneType);
			holder.contactSelected = (TextView) convertView
					.findViewById(R.id.contact_selected);
			holder.header = (LinearLayout) convertView
					.findViewById(R.id.section);
			holder.text = (TextView) convertView
					.findViewById(R.id.section_label);
			holder.checkbox = (ImageView) convertView
					.findViewById(R.id.checkbox);
			holder.mRegistered = (ImageView) convertView
					.findViewById(R.id.registered_icon);
			holder.phoneNumber = (TextView) convertView.
					findViewById(R.id.contact_phone_number);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindSection(holder, position);
		bindView(holder, getItem(position));
		return convertView;
	}

	/**
	 * Shows the section header when the first letter of the index changes.
	 *
	 * @param holder
	 * @param position
	 */
	private void bindSection(ViewHolder holder, int position) {
		// Position 0 always shows a header. Otherwise the header appears only when the lower-cased
		// first character differs from the previous row's; for example after "bob", "Bill" hides
		// it and "Carl" shows it with the full index "Carl" as its label. Every index must be
		// non-empty, since charAt(0) is read.
		if (position == 0) {
			label = getItem(position).getIndex();
			firstChar = label.charAt(0);
			holder.text.setText(label);
			holder.header.setVisibility(View.VISIBLE);
		} else {

			label = getItem(position).getIndex();
			firstChar = label.toLowerCase(Locale.getDefault()).charAt(0);
			preLabel = getItem(position - 1).getIndex()
					.toLowerCase(Locale.getDefault());
			if (firstChar != preLabel.charAt(0)) {
				holder.text.setText(label);
				holder.header.setVisibility(View.VISIBLE);
			} else {
				// Hiding is needed too, since a recycled row may still show the header of the row
				// it held before.
				holder.header.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @param holder
	 * @param item
	 */
	private void bindView(ViewHolder holder, ContactData item) {
		// The checkbox only appears in multiple mode, with its drawable and the contactSelected
		// text both taken from the item's check flag.
		if (isMultiple) {
			holder.checkbox.setVisibility(View.VISIBLE);
			if (item.isCheck()) {
				holder.checkbox.setImageDrawable(mCheckSelected);
				holder.contactSelected.setText(TYPE_SELECTED);
			} else {
				holder.checkbox.setImageDrawable(mCheckUnSelected);
				holder.contactSelected.setText(TYPE_UNSELECTED);
			}
		} else {
			holder.checkbox.setVisibility(View.GONE);
		}
		holder.name.setText(item.getName());
		holder.id.setText(item.getIDString());

		// These two views stay hidden for every row, though their text is still set further down.
		holder.cpType.setVisibility(View.GONE);
		holder.type.setVisibility(View.GONE);

		// phoneNumber and mRegistered are null-checked because the layout id comes from the caller
		// and findViewById returns null for an id the layout lacks.
		if (holder.phoneNumber != null) {
			holder.phoneNumber.setVisibility(View.VISIBLE);
			holder.phoneNumber.setText(item.getNumber());
		}

		// show icon registered or NOT
		if (item.isRegistered()) {
			// Only registered contacts show a status line, taken from their parsed status with
			// "Available" as fallback; for the others it is hidden.
			if (holder.mRegistered != null) {
				holder.mRegistered.setVisibility(View.VISIBLE);
			}
			holder.cpType.setText("mobile");
			showMessage(holder.status, item.getStatusParse(), "Available");
		} else {
			if (holder.mRegistered != null) {
				holder.mRegistered.setVisibility(View.GONE);
			}
			holder.cpType.setText("others");
			holder.status.setVisibility(View.GONE);
		}

		holder.type.setText(item.getNumberType());
		holder.jid.setText(item.getJid());
	}

	/**
	 * @param jid
	 * @param isCheck
	 */
	public void setCheckFromJID(String jid, boolean isCheck) {
		// Both lists are updated so a check set while filtered is still there after resetFilter.
		// Every entry whose JID matches, ignoring case, is changed, and nothing is redrawn here.
		updateList(list, jid, isCheck);
		updateList(listReal, jid, isCheck);
	}

	/**
	 * @param jid
	 * @return position of the contact in the shown list, or -1
	 */
	public int getListPositionByJID(String jid) {
		// Searches only the shown list and returns the first match ignoring case, so after
		// filtering the position counts filtered rows. Null entries are skipped.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null
					&& list.get(i).getJid().equalsIgnoreCase(jid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @param list
	 * @param jid
	 * @param isCheck
	 */
	private void updateList(ArrayList<ContactData> list, String jid,
			boolean isCheck) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null
					&& list.get(i).getJid().equalsIgnoreCase(jid)) {
				list.get(i).setCheck(isCheck);
			}
		}
	}

	/**
	 * @param text
	 * @param object
	 * @param statusDefault
	 */
	public void showMessage(TextView text, NormalMessage object,
			CharSequence statusDefault) {
		// The emoticon message wins over the normal message, and statusDefault stays when both are
		// null or empty; for example emoticon "" and normal "hi" shows "hi". A null object raises
		// NullPointerException, which is logged and leaves statusDefault shown as plain text.
		text.setVisibility(View.VISIBLE);
		try {
			if (object.getEmoticonMessage() != null
					&& object.getEmoticonMessage().length() > 0) {
				statusDefault = object.getEmoticonMessage();
			} else if (object.getNormalMessage() != null
					&& object.getNormalMessage().length() > 0) {
				statusDefault = object.getNormalMessage();
			}
			text.setText(statusDefault, TextView.BufferType.SPANNABLE);
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Null Pointer Message", e);
			text.setText(statusDefault);
		}
	}

	/**
	 * Restores the full set after a search, passes it to RHMContact and redraws.
	 */
	public void resetFilter() {
		list = listReal;
		RHMContact.getInstance().setListSearch(list);
		notifyDataSetChanged();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is dropped here rather than passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public Filter getFilter() {
		// A new Filter is built on each call. Android runs performFiltering on a worker thread and
		// publishResults on the UI thread, so list is only swapped and redrawn on the UI thread.
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				list = (ArrayList<ContactData>) results.values;
				RHMContact.getInstance().setListSearch(list);
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<ContactData> filteredResults = getFilteredResults(constraint);
				FilterResults results = new FilterResults();
				results.values = filteredResults;
				return results;
			}

			private ArrayList<ContactData> getFilteredResults(
					CharSequence constraint) {
				ArrayList<ContactData> result = new ArrayList<ContactData>();
				// Matches are taken from listReal, so typing more letters rescans the full set
				// rather than narrowing the last result.
				for (ContactData item : listReal) {
					String cName = item.getName().toLowerCase(
							Locale.getDefault());
					// Names and the constraint are both lower-cased, so "ann" and "Ann" match
					// "Anna". An empty constraint matches every item.
					if (cName.contains(constraint.toString().toLowerCase(
							Locale.getDefault()))) {
						result.add(item);
					}
				}
				return result;
			}
		};
	}

	/**
	 * Cached row views, stored as the row's tag in getView.
	 */
	static class ViewHolder {
		TextView id;
		TextView name;
		TextView status;
		TextView type;
		TextView jid;
		ImageView image;
		TextView cpType;
		TextView contactSelected;
		LinearLayout header;
		TextView text;
		ImageView checkbox;
		ImageView mRegistered;
		TextView phoneNumber;
	}

	@Override
	public int getPositionForSection(int section) {
		// Walks back from the requested section to the first one that has items. For example, with
		// no C contacts, section 2 returns the first B row. Section 26, "#", the last entry of
		// getSections, matches indexes starting with a digit or with "#". A section above 26
		// throws, and 0 is returned when nothing matches.
		for (int i = section; i >= 0; i--) {
			// getCount and getItem read the shown list, so after filtering the index points into
			// the filtered rows. Each section tried scans every row, so a request for section s
			// can take s + 1 passes over the list.
			for (int j = 0; j < getCount(); j++) {
				if (i == "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".length() - 1) {
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(getItem(j).getIndex().charAt(0)),
								String.valueOf(k))) {
							return j;
						}
					}
				}
				if (StringMatcher
						.match(String.valueOf(getItem(j).getIndex()
								.charAt(0)), String
								.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
										.charAt(i)))) {
					return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		// A fresh 27-entry array of one-character strings, A to Z then "#", is built on every
		// call; its indices are the section numbers getPositionForSection takes.
		String[] sections = new String["ABCDEFGHIJKLMNOPQRSTUVWXYZ#".length()];
		for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".length(); i++) {
			sections[i] = String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(i));
		}
		return sections;
	}
}
