/*
 * Feeds channel rows to a list view but leaves the drawing to two custom views: a category view
 * for the CATEGORY list type and a data view for all other types, each filled by initiateContent.
 * list holds the rows shown and listSearch the full set, and the Filter replaces list with the
 * matches it finds in listSearch. sort orders the shown list in place with
 * ChannelUtils.UnreadSorting.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.OnRowListClick;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.widget.RHMChannelDataCategoryView;
import com.milenex.rhmessenger.widget.RHMChannelDataView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChannelListAdapter extends ArrayAdapter<ChannelData> {

	private final static Logger logger = LoggerFactory.getLogger(ChannelListAdapter.class);

	private ViewHolder holder;
	private LayoutInflater inflater;
	private boolean isDeleteState;
	private List<ChannelData> list;
	private List<ChannelData> listSearch;
	private ChannelListType.ListType listType;
	private ChannelUtils.ChannelContent content;
	/**
	 * Handed to each data view on bind, together with the list type and the delete state.
	 */
	private OnRowListClick<ChannelData> onRowListClick;

	public ChannelListAdapter(Context context, List<ChannelData> list,
			ChannelListType.ListType listType, ChannelUtils.ChannelContent content,
			OnRowListClick<ChannelData> onRowListClick) {
		super(context, content.getLayoutID());

		this.content = content;
		this.onRowListClick = onRowListClick;

		// Separate copies, so filtering list never changes listSearch or the caller's list.
		this.list = new ArrayList<ChannelData>(list);
		this.listSearch = new ArrayList<ChannelData>(list);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isDeleteState = false;
		this.listType = listType;
	}

	public ChannelListType.ListType getListType() {
		return listType;
	}

	public void setListType(ChannelListType.ListType listType) {
		this.listType = listType;
	}

	public void setDeleteState(boolean isDelete) {
		isDeleteState = isDelete;
	}

	public List<ChannelData> getList() {
		return list;
	}

	/**
	 * The caller must call notifyDataSetChanged to refresh. Any filter result is dropped.
	 */
	public synchronized void setList(List<ChannelData> list) {
		this.list = new ArrayList<ChannelData>(list);
		this.listSearch = new ArrayList<ChannelData>(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(content.getLayoutID(), null);

			holder = new ViewHolder();

			// Only the view for the current listType is looked up, so the other holder field stays
			// null until the row is recycled under the other type.
			switch (listType) {
			case CATEGORY:
				holder.mCategoryView = (RHMChannelDataCategoryView) convertView
						.findViewById(R.id.category_view);
				break;
			default:
				holder.mView = (RHMChannelDataView) convertView
						.findViewById(R.id.data_view);

				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may have been inflated under another list type, so the view for the
			// current type is looked up if its field is still null.
			if (listType == ChannelListType.ListType.CATEGORY) {
				if (holder.mCategoryView == null) {
					holder.mCategoryView = (RHMChannelDataCategoryView) convertView
							.findViewById(R.id.category_view);
				}
			} else if (holder.mView == null) {
				holder.mView = (RHMChannelDataView) convertView
						.findViewById(R.id.data_view);
			}
		}

		switch (listType) {
		case CATEGORY:
			bindViewCategory(holder, getItem(position));
			break;
		default:
			bindView(holder, getItem(position));
			break;
		}

		return convertView;
	}

	private void bindViewCategory(ViewHolder holder, ChannelData item) {
		holder.mCategoryView.initiateContent(item);

	}

	private void bindView(ViewHolder holder, ChannelData item) {
		// The delete state is passed on each bind, so a setDeleteState change shows once rows are
		// rebound.
		holder.mView.initiateContent(listType, item, onRowListClick,
				isDeleteState);
	}

	/**
	 * Searches the shown list, ignoring case. Returns -1 when no ID matches.
	 */
	public int getPositionByID(String id) {
		int ret = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getChannelID().equalsIgnoreCase(id)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChannelData getItem(int position) {
		return list.get(position);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are skipped so they never reach the base unregister, which rejects null.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * true clears both lists. false shows the full set again, making list and listSearch one
	 * object.
	 */
	public void resetFilter(boolean isDimissAll) {
		list = isDimissAll ? new ArrayList<ChannelData>() : listSearch;
		listSearch = isDimissAll ? new ArrayList<ChannelData>() : listSearch;
		notifyDataSetChanged();
	}

	public Filter getFilter() {
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread after performFiltering has finished on a worker thread.
				list = (ArrayList<ChannelData>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				ArrayList<ChannelData> FilteredArrayNames = getFilteredResults(constraint);

				FilterResults results = new FilterResults();
				results.values = FilteredArrayNames;

				return results;
			}

			// Both the item side and the constraint are lowercased, so case is ignored. An empty
			// constraint keeps all channels.
			private ArrayList<ChannelData> getFilteredResults(
					CharSequence constraint) {
				ArrayList<ChannelData> result = new ArrayList<ChannelData>();
				String query = constraint.toString().toLowerCase(Locale.getDefault());
				// Scans the full set every time, so each query starts from all channels.
				for (ChannelData aChannel : listSearch) {
					String cName = aChannel.getChannelName().toLowerCase(
							Locale.getDefault());

					String cID = aChannel.getChannelID().toLowerCase(
							Locale.getDefault());
					if (cName.contains(query) || cID.contains(query))
						result.add(aChannel);
				}
				return result;
			}

		};
	}

	static class ViewHolder {
		RHMChannelDataView mView;
		RHMChannelDataCategoryView mCategoryView;
	}

	/**
	 * Created on the first sort call and reused afterwards.
	 */
	private ChannelUtils.UnreadSorting unreadSort;

	public void sort() {
		try {
			if (unreadSort == null) {
				unreadSort = new ChannelUtils.UnreadSorting();
			}
			// Sorts list in place. After resetFilter(false) this also reorders the full set, since
			// both fields then refer to the same list. Any exception is logged and not rethrown.
			Collections.sort(list, unreadSort);
			notifyDataSetChanged();
		} catch (Exception e) {
			logger.error("Exception in sorting ", e);
		}
	}
}
