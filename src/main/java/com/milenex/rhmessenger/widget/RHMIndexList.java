/*
 * Wraps an IndexableListView with an optional SearchView and a no-result label that shows when the
 * list is empty. initiateContent stores the adapter, configures search and binds the list.
 * setListViewItem later swaps in new data on the UI thread.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.RHMIndexBaseAdapter;
import com.milenex.rhmessenger.model.ListIndex;

import java.util.List;

public class RHMIndexList<T extends ListIndex> extends LinearLayout {
	private IndexableListView mIndexListView;
	private RHMTextView mNoResult;
	private RHMIndexBaseAdapter<T> adapter;
	private SearchView mSearchView;
	private boolean isSearchable;
	private boolean isMultiple;
	private static final Logger logger = LoggerFactory.getLogger(RHMIndexList.class);

	public RHMIndexList(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}

	public RHMIndexList(Context context) {
		super(context, null);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_index_list, this, true);
		mSearchView = (SearchView) view.findViewById(R.id.list_search);
		mIndexListView = (IndexableListView) view.findViewById(R.id.indexlist);
		mNoResult = (RHMTextView) view.findViewById(R.id.no_result);
	}

	public void setSearchable(boolean isSearchable) {
		this.isSearchable = isSearchable;
		updateSearchView();
	}

	/**
	 * The search view receives the adapter only if one is already stored; initiateContent stores
	 * it before calling setSearchable for this reason.
	 */
	private void updateSearchView() {
		if (mSearchView != null)
			if (isSearchable) {
				mSearchView.setVisibility(View.VISIBLE);
				if (adapter != null)
					mSearchView.initAdapter(adapter, true);
			} else {
				mSearchView.setVisibility(View.GONE);
			}
	}

	/**
	 * adapter must be non-null, since its list is read right away. Example: with an empty list,
	 * the no-result label is shown and the list is GONE.
	 */
	public void initiateContent(RHMIndexBaseAdapter<T> adapter, boolean isMultipleSelect, boolean isSearchable) {
		this.adapter = adapter;
		this.isMultiple = isMultipleSelect;
		setSearchable(isSearchable);
		bindListView(adapter.getList());
	}

	public void setIndexClickedListener(IndexScroller.OnIndexClicked onIndexClicked) {
		mIndexListView.setOnIndexClicked(onIndexClicked);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mIndexListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Returns null when no adapter has been set.
	 */
	public T getItem(int position) {
		return adapter == null ? null : adapter.getItem(position);
	}

	/**
	 * A null list throws when its size is read; the exception is caught and logged, after the
	 * adapter has already been set.
	 */
	private void bindListView(List<T> list) {
		try {
			mIndexListView.setAdapter(adapter);
			mIndexListView.setFastScrollEnabled(true);
			mNoResult.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
			mIndexListView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);

		} catch (Exception e) {
			logger.error("Exception", e);
		}

	}

	/**
	 * Does nothing unless the context is an Activity. An empty list hides the list as INVISIBLE,
	 * not GONE as bindListView does, and shows the no-result label.
	 */
	public void setListViewItem(final List<T> list) {
		try {
			if (getContext() != null && getContext() instanceof Activity)
				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (list.size() > 0) {
							// If the adapter is already bound, the list is swapped in place.
							// Otherwise the list is given to the adapter and rebound.
							if (adapter != null && mIndexListView.getAdapter() != null && mIndexListView.getAdapter().equals(adapter)) {
								mIndexListView.setVisibility(View.VISIBLE);
								adapter.setList(list);
								adapter.notifyDataSetChanged();
								mNoResult.setVisibility(View.INVISIBLE);
							} else {
								if (adapter != null)
									adapter.setList(list);
								bindListView(list);
							}
						} else {
							mIndexListView.setVisibility(View.INVISIBLE);
							mNoResult.setVisibility(View.VISIBLE);
						}
					}
				});
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
		}
	}
}
