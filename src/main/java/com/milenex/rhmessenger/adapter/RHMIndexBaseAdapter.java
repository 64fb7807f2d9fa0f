/*
 * Generic adapter for ListIndex items giving the same alphabetical fast-scroll index and name
 * filter as RHMContactAdapter; getView is not overridden, so rows come from ArrayAdapter's own
 * getView with layoutID. list is what is shown and listReal the set the filter searches, and a
 * filter run stores its matches through setList. The constructor sets only list, so listReal stays
 * an empty list until setListReal is called, and every filter run before that finds nothing.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;

import com.milenex.rhmessenger.model.ListIndex;
import com.milenex.rhmessenger.util.StringMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class RHMIndexBaseAdapter<T extends ListIndex> extends ArrayAdapter<T>
		implements SectionIndexer {

	private List<T> listReal = new ArrayList<T>();
	private List<T> list = new ArrayList<T>();
	private int layoutID;
	/**
	 * Each lock guards only its own setter and getter; getItem, getCount and the filter read the
	 * fields without them.
	 */
	private Object searchLock = new Object();
	private Object lockList = new Object();

	public RHMIndexBaseAdapter(Context context, List<T> list, int layoutID) {
		super(context, layoutID);
		this.layoutID = layoutID;
		setList(list);
	}

	public void setList(List<T> list) {
		synchronized (lockList) {
			this.list = list;
		}
	}

	public List<T> getList() {
		synchronized (lockList) {
			return list;
		}
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public int getLayoutID() {
		return layoutID;
	}

	public void setListReal(List<T> listReal) {
		synchronized (searchLock) {
			this.listReal = listReal;
		}
	}

	public List<T> getListReal() {
		synchronized (searchLock) {
			return listReal;
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Same lookup as in RHMContactAdapter: fall back to earlier sections, let section 26 ("#")
		// match digits as well as "#", return 0 when nothing matches.
		for (int i = section; i >= 0; i--) {
			// getCount and getItem read list, so the index follows the filtered rows.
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
				if (StringMatcher.match(
						String.valueOf(getItem(j).getIndex().charAt(0)),
						String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(i)))) {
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
		String[] sections = new String["ABCDEFGHIJKLMNOPQRSTUVWXYZ#".length()];
		for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".length(); i++) {
			sections[i] = String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".charAt(i));
		}
		return sections;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The matches replace the shown list through setList, under lockList, before the
				// redraw.
				setList((List<T>) results.values);
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<T> filteredResults = getFilteredResults(constraint);
				FilterResults results = new FilterResults();
				results.values = filteredResults;
				return results;
			}

			private ArrayList<T> getFilteredResults(CharSequence constraint) {
				ArrayList<T> result = new ArrayList<T>();
				// A null constraint becomes an empty query, which every name contains, so the
				// result is all of listReal.
				String query = constraint == null ? "" : constraint.toString().toLowerCase(
						Locale.getDefault());
				for (T item : listReal) {
					String cName = item.getName().toLowerCase(
							Locale.getDefault());
					// The lower-cased constraint is compared against the lower-cased name.
					if (cName.contains(query)) {
						result.add(item);
					}
				}
				return result;
			}
		};
	}
}
