/*
 * Shows a country code picker with letter section headers, name filtering and fast-scroll
 * indexing. country is the list on screen, and countryPermanent is the full list. Both start as
 * the same list given to the constructor. Filtering builds a new list of matches from
 * countryPermanent and shows it, and resetFilter shows the full list again. A header appears on
 * each row whose first letter differs from the row above, so the input must be sorted by name for
 * one header per letter.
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
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.CountryCode;
import com.milenex.rhmessenger.util.StringMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country Code Adapters
 */
@SuppressLint("DefaultLocale")
public class ContentAdapter extends ArrayAdapter<CountryCode> implements
		SectionIndexer {

	/**
	 * There are 27 fast-scroll sections: A to Z at indexes 0–25 and "#" at index 26.
	 */
	private static final String SECTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private List<CountryCode> country = new ArrayList<CountryCode>();
	private List<CountryCode> countryPermanent = new ArrayList<CountryCode>();
	private ViewHolder holder;
	private LayoutInflater inflater;
	/**
	 * Scratch values used only inside bindSection during one getView call.
	 */
	private char firstChar, preFirstChar;
	private String label, preLabel;

	@Override
	public int getCount() {
		return country.size();
	}

	@Override
	public CountryCode getItem(int index) {
		return country.get(index);
	}

	public ContentAdapter(Context context, int textViewResourceId,
			List<CountryCode> countryList) {
		super(context, textViewResourceId, countryList);
		// Both fields, and ArrayAdapter's own storage, refer to the caller's list, so changes to
		// that list show in every view of it.
		country = countryList;
		countryPermanent = countryList;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.ui_registration_choose_country_item, parent,
					false);
			holder = new ViewHolder();
			holder.header = (LinearLayout) convertView
					.findViewById(R.id.section);
			holder.text = (TextView) convertView
					.findViewById(R.id.section_label);
			holder.name = (TextView) convertView
					.findViewById(R.id.country_name);
			holder.code = (TextView) convertView
					.findViewById(R.id.country_code);
			holder.iso = (TextView) convertView.findViewById(R.id.country_iso);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindSection(holder, position);
		bindView(holder, country.get(position));

		return convertView;
	}

	private void bindSection(ViewHolder holder, int position) {
		// The first row always gets a header.
		if (position == 0) {
			label = country.get(position).getCountryName();
			firstChar = label.charAt(0);
			holder.header.setVisibility(View.VISIBLE);
			setSection(holder.header, label, holder.text);
		} else {
			label = country.get(position).getCountryName();
			// Lowercase first letters are compared. For example, "Algeria" after "Albania" hides
			// the header, while "Bahamas" after "Azerbaijan" shows a header labelled "B".
			firstChar = label.toLowerCase(Locale.getDefault()).charAt(0);

			preLabel = country.get(position -1).getCountryName().toLowerCase(Locale.getDefault());
			preFirstChar = preLabel.charAt(0);

			if (firstChar != preFirstChar) {
				holder.header.setVisibility(View.VISIBLE);
				setSection(holder.header, label, holder.text);
			} else {
				holder.header.setVisibility(View.GONE);
			}
		}
	}

	private static class ViewHolder {
		LinearLayout header;
		TextView code, name, text, iso;
	}

	private void setSection(LinearLayout header, String label, TextView text) {
		// The label is the name's first character in upper case, using the default locale.
		text.setText(label.substring(0, 1).toUpperCase());
	}

	private void bindView(ViewHolder holder, CountryCode item) {
		holder.name.setText(item.getCountryName());
		holder.code.setText(item.getCountryCode());
		holder.iso.setText(item.getCountryISO());
	}

	public void resetFilter() {
		country = countryPermanent;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Filter calls this on the UI thread, so the displayed list is swapped there
				// before the refresh.
				country = (List<CountryCode>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on Filter's worker thread and only reads countryPermanent, so it always
				// filters the full list, never the current result.
				List<CountryCode> filteredResults = getFilteredResults(constraint);
				FilterResults mResults = new FilterResults();
				mResults.values = filteredResults;
				return mResults;
			}

			private List<CountryCode> getFilteredResults(
					CharSequence constraint) {
				List<CountryCode> result = new ArrayList<CountryCode>();
				// Substring match that ignores case, anywhere in the name: "land" matches
				// "Finland" and "Poland". An empty constraint matches every country.
				for (CountryCode countryItem : countryPermanent) {
					String text = countryItem.getCountryName();
					String cName = text.toLowerCase(Locale.getDefault());
					if (cName.contains(constraint.toString().toLowerCase(
							Locale.getDefault()))) {
						result.add(countryItem);
					}
				}
				return result;
			}
		};
	}

	@Override
	public int getPositionForSection(int section) {
		// Searches the displayed list. It starts at the requested section and moves back to
		// earlier sections until some name's first letter matches, so a letter with no countries
		// jumps to the nearest earlier letter that has some. It returns 0 if nothing matches.
		for (int index = section; index >= 0; index--) {
			for (int itemIndex = 0; itemIndex < getCount(); itemIndex++) {
				// Only an index equal to 27, one past the last section, is matched against names
				// starting with the digits 0–9.
				if (index == SECTIONS.length()) {
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(String.valueOf(getItem(
								itemIndex).getCountryName().charAt(0)), String
								.valueOf(k))) {
							return itemIndex;
						}
					}
				} else if (StringMatcher.match(String.valueOf(getItem(
						itemIndex).getCountryName().charAt(0)),
						String.valueOf(SECTIONS.charAt(index)))) {
					return itemIndex;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Each character of SECTIONS becomes a one-letter section title.
		String[] sections = new String[SECTIONS.length()];
		for (int i = 0; i < SECTIONS.length(); i++)
			sections[i] = String.valueOf(SECTIONS.charAt(i));
		return sections;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (null != observer) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
