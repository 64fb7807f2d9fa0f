/*
 * Binds ReviewData items to rows with reviewer name, rating, date, comment, indicator and summary.
 * getView inflates a row once and caches its views in a ViewHolder tag; bindView then fills each
 * field, hiding any view whose value is null. Items come from list, which setList replaces without
 * redrawing.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ReviewData;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ReviewAdapter extends ArrayAdapter<ReviewData> {
	private List<ReviewData> list = new ArrayList<ReviewData>();
	private int layoutID;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call; bindView takes the holder as a parameter.
	 */
	private ViewHolder holder;

	public ReviewAdapter(Context context, int layoutID, List<ReviewData> list) {
		// No items are passed to the base class; getCount and getItem read list.
		super(context, layoutID);
		this.layoutID = layoutID;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	public void setList(List<ReviewData> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public List<ReviewData> getList() {
		return list;
	}

	@Override
	public ReviewData getItem(int index) {
		return list.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutID, parent, false);
			holder = new ViewHolder();
			holder.mName = (RHMTextView) convertView
					.findViewById(R.id.review_user_name);
			holder.mRate = (RatingBar) convertView
					.findViewById(R.id.review_rating);
			holder.mDate = (RHMTextView) convertView
					.findViewById(R.id.review_date);
			holder.mComment = (RHMTextView) convertView
					.findViewById(R.id.review_comment);
			holder.mIndicator = (RHMTextView) convertView
					.findViewById(R.id.rating_indicator);
			holder.mSummary = (RHMTextView) convertView
					.findViewById(R.id.review_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, getItem(position));
		return convertView;
	}

	private void bindView(ViewHolder holder, ReviewData item) {
		// Both branches set visibility because a recycled row may carry the state of another
		// review. A null rate hides the bar; otherwise the boxed value is unboxed into setRating.
		if (item.getRate() != null) {
			holder.mRate.setRating(item.getRate());
			holder.mRate.setVisibility(View.VISIBLE);
		} else {
			holder.mRate.setVisibility(View.GONE);
		}
		showText(holder.mName, item.getName());
		showText(holder.mDate, item.getDate());
		showText(holder.mComment, item.getComment());
		showText(holder.mIndicator, item.getIndicator());
		showText(holder.mSummary, item.getSummary());
	}

	/**
	 * Shows the text, or hides the view when there is none.
	 */
	public void showText(RHMTextView textView, String text) {
		// Only null hides the view; an empty string leaves it visible and blank. Both branches set
		// visibility so a recycled row does not keep another review's state.
		if (text != null) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored rather than passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	static class ViewHolder {
		RHMTextView mName;
		RatingBar mRate;
		RHMTextView mDate;
		RHMTextView mComment;
		RHMTextView mIndicator;
		RHMTextView mSummary;
	}
}
