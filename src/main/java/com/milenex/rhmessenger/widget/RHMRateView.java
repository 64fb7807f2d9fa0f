/*
 * Shows a rating summary: an average as text and stars, a total count, and five rows that each
 * pair a bar with a count. `init` inflates the layout and gathers the rows into two parallel
 * arrays. `update` stores the average and, when given, the per-level counts. `reDraw` then
 * rebuilds the total from those counts and scales each bar to its count's share of that total.
 * Views are looked up only outside edit mode, so `update` must not be called on an instance shown
 * in the layout editor, where the fields stay null.
 */
package com.milenex.rhmessenger.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.milenex.inphochat.client.channel.jsonobject.Statistics;
import com.milenex.rhmessenger.R;

import java.util.List;

@SuppressLint("DefaultLocale")
public class RHMRateView extends RelativeLayout {

	private RatingBar mRatingBar;
	private ProgressBar mProgress1, mProgress2, mProgress3, mProgress4, mProgress5;
	/**
	 * Index 0 holds the `progress_1` bar and index 4 the `progress_5` bar, so index i lines up
	 * with entry i of the count list.
	 */
	private ProgressBar[] arrayOfProgress;
	private RHMTextView mTextAverage, mTextCount, mValue5, mValue4, mValue3, mValue2, mValue1;
	private RHMTextView[] arrayOfValue;

	private float mAverageValue = 0;
	private float mCount = 0;

	private List<Float> mListRate = null;
	/**
	 * Zero used for a null average and for rows the count list does not cover.
	 */
	private int mDefaultValue = 0;

	private final int MAX_PROGRESS = 100;

	public RHMRateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode()) {
			init(context);
		}
	}

	public RHMRateView(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.ui_graph_view, this, true);

		mTextAverage = (RHMTextView) view.findViewById(R.id.average_value);
		mRatingBar = (RatingBar) view.findViewById(R.id.average_rate);
		mTextCount = (RHMTextView) view.findViewById(R.id.average_count);

		mProgress5 = (ProgressBar) view.findViewById(R.id.progress_5);
		mProgress4 = (ProgressBar) view.findViewById(R.id.progress_4);
		mProgress3 = (ProgressBar) view.findViewById(R.id.progress_3);
		mProgress2 = (ProgressBar) view.findViewById(R.id.progress_2);
		mProgress1 = (ProgressBar) view.findViewById(R.id.progress_1);

		mValue5 = (RHMTextView) view.findViewById(R.id.value_5);
		mValue4 = (RHMTextView) view.findViewById(R.id.value_4);
		mValue3 = (RHMTextView) view.findViewById(R.id.value_3);
		mValue2 = (RHMTextView) view.findViewById(R.id.value_2);
		mValue1 = (RHMTextView) view.findViewById(R.id.value_1);

		arrayOfProgress = new ProgressBar[] { mProgress1, mProgress2, mProgress3, mProgress4, mProgress5 };
		arrayOfValue = new RHMTextView[] { mValue1, mValue2, mValue3, mValue4, mValue5 };
	}

	public void update(Statistics data) {
		if (data != null) update(data.getNumberOfSubscribers(), data.getRate(), data.getRateCounts());
	}

	public void update(Float userCount, Float average, List<Float> listRate) {
		// A null list keeps the counts from the previous call, so a later call can change only the
		// average.
		mAverageValue = average == null ? mDefaultValue : average;
		if (listRate != null) {
			mListRate = listRate;
		}
		reDraw();
	}

	private void reDraw() {
		mTextAverage.setText(getFloatComma(mAverageValue));
		mRatingBar.setRating(mAverageValue);

		// The total is recomputed on every draw and null entries add nothing; counts [1, 0, 2,
		// null, 5] give 8.
		mCount = 0;
		if (mListRate != null) {
			for (Float value : mListRate) {
				if (value != null) mCount += value;
			}
			for (int i = 0; i < arrayOfProgress.length; ++i) {
				if (arrayOfProgress[i] != null && arrayOfValue[i] != null) {
					// Rows past the end of the list, or with a null entry, are reset to 0, so a
					// shorter list clears bars left from an earlier draw.
					if (i < mListRate.size() && mListRate.get(i)!=null) {
						arrayOfProgress[i].setProgress(getProgress(mListRate.get(i)));
						arrayOfValue[i].setText(getFloat(mListRate.get(i)));
					}
					else {
						arrayOfProgress[i].setProgress(mDefaultValue);
						arrayOfValue[i].setText(getFloat(mDefaultValue));
					}
				}
			}
		}
		// With no count list ever set, the total stays 0 and shows "0".
		mTextCount.setText(getFloat(mCount));
	}

	private String getFloat(float value) {
		// Rounds to a whole number, so 2.6 shows as "3".
		return String.format("%.0f", value);
	}

	private String getFloatComma(float value) {
		// One decimal place in the default locale, so 3.46 shows as "3.5", or "3,5" where the
		// comma is the decimal separator.
		return String.format("%.1f", value);
	}

	private int getProgress(float value) {
		// The zero checks avoid dividing by an empty total, and the cast truncates: a count of 1
		// out of 3 gives 33.33, shown as 33.
		return value == 0 || mCount == 0 ? 0 : (int) ((value / mCount) * MAX_PROGRESS);
	}

}
