/*
 * Wraps a search text field and a reset button, and routes what the user types in one of two
 * modes. In typing mode, every non-empty edit and the IME search action filter the adapter
 * directly. Otherwise only the search action reaches the listener through onSearchFilter.
 * initAdapter has to be called first, because while mAdapter is null text changes are ignored
 * entirely, including the reset button's visibility. Clearing the text reports onResetFilter so
 * the listener can restore its full list.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milenex.rhmessenger.R;

public class SearchView extends FrameLayout {

	public static interface OnSearchListener {
		public void onSearchFilter(String searchInput);

		public void onSearchResetClick();

		public void onResetFilter(boolean isTypingSearch);
	}

	private OnSearchListener onSearchListener;
	private RHMEditText mSearchText;
	private RHMButton mSearchReset;
	/**
	 * Null until initAdapter; while null, onTextChanged neither filters nor shows or hides the
	 * reset button.
	 */
	private ArrayAdapter<?> mAdapter;
	/**
	 * True filters mAdapter on each keystroke; false defers the search to the listener until the
	 * IME search action.
	 */
	private boolean isTypingSearch;
	private InputMethodManager imm;

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Skipped in the layout editor, which leaves the child views null there.
		if(!isInEditMode()) init(context);
	}

	/**
	 * Set the callback listener
	 * 
	 * @param onSearchListener
	 *			OnSearchListener
	 */
	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	private void init(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to root puts the inflated layout directly inside this FrameLayout.
		View view = inflater.inflate(R.layout.ui_search_view, this, true);
		mSearchReset = (RHMButton) view.findViewById(R.id.reset_contact);
		mSearchText = (RHMEditText) view.findViewById(R.id.search_contact);
		mSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
			                          int before, int count) {
				int size = mSearchText.getText().toString().length();
				if (mAdapter != null) {
					// An empty field never reaches the adapter filter, so restoring the unfiltered
					// list is up to onResetFilter.
					if (size == 0) {
						if (onSearchListener != null)
							onSearchListener.onResetFilter(isTypingSearch);
						mSearchReset.setVisibility(View.INVISIBLE);
					} else {
						if (isTypingSearch)
							mAdapter.getFilter().filter(s);
						mSearchReset.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mSearchReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onSearchListener != null)
					onSearchListener.onSearchResetClick();
				// Clearing the text also fires onTextChanged, so when an adapter is set a reset
				// click gives onSearchResetClick, then onResetFilter, and hides the button.
				mSearchText.setText("");
			}
		});

		mSearchText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setKeyboardShown(true);

			}
		});

		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions, such as done or next, are ignored here.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (isTypingSearch)
						mAdapter.getFilter().filter(mSearchText.getText());
					else {
						if (onSearchListener != null)
							onSearchListener.onSearchFilter(mSearchText.getText().toString());
					}
					setKeyboardShown(false);
				}
				// Returning false lets the field's default action handling still run.
				return false;
			}
		});
	}

	/**
	 * Set search keyboard to be show / hide
	 *
	 * @param isKeyboardShown
	 *			boolean flag
	 */
	public void setKeyboardShown(boolean isKeyboardShown) {
		// The input method service is fetched on first use and then reused.
		if (imm == null)
			imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isKeyboardShown)
			imm.showSoftInput(mSearchText, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
	}

	/**
	 * Initialize the adapter
	 * 
	 * @param adapter
	 * @param isTypingSearch
	 */
	public void initAdapter(ArrayAdapter<?> adapter, boolean isTypingSearch) {
		this.mAdapter = adapter;
		this.isTypingSearch = isTypingSearch;
	}

	public boolean isTypingSearch() {
		return isTypingSearch;
	}

	public void setTypingSearch(boolean isTypingSearch) {
		this.isTypingSearch = isTypingSearch;
	}

	/**
	 * Get current text in the search view
	 * 
	 * @return String text
	 */
	public String getCurrentText() {
		return mSearchText.getText().toString();
	}

}
