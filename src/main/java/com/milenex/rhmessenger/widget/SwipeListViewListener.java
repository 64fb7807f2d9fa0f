package com.milenex.rhmessenger.widget;

/**
 * Callbacks from a swipe list view about row swipes, clicks, multi-selection and list bounds.
 * Positions are item positions in the list.
 */
public interface SwipeListViewListener {

	/**
	 * Called when open animation finishes
	 * @param position Position of the item that has been opened
	 * @param toRight if open is toRight
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * Called when close animation finishes
	 * @param position Position of the item that has been closed
	 * @param fromRight if close is fromRight
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * Called when open animation changes
	 * @param position Position of the item that has been moved
	 * @param x Change to x axeses
	 */
	void onMove(int position, float x);

	/**
	 * Called when the start of an opening action
	 */
	void onStartOpen(int position, int action, boolean right);

	/**
	 * Called when the start of a closing action
	 */
	void onStartClose(int position, boolean right);

	/**
	 * Called when a user clicks at a front view
	 */
	void onClickFrontView(int position);

	/**
	 * Called when a user clicks at a back view
	 */
	void onClickBackView(int position);

	/**
	 * Called when a list item was dismissed after a swipe action
	 * @param reverseSortedPositions An array of reverse sorted positions
	 */
	void onDismiss(int[] reverseSortedPositions);

	/**
	 * Called when a selection of a group of items is made
	 * @param position Position that is made a choice in
	 * @param selected If item is selected or not
	 */
	void onChoiceChanged(int position, boolean selected);

	/**
	 * Called when a selection of a group of items has started
	 */
	void onChoiceStarted();

	/**
	 * Called when a selection of a group of items ended
	 */
	void onChoiceEnded();

	/**
	 * Called first item on the list
	 */
	void onFirstListItem();

	/**
	 * Called when last item on the list
	 */
	void onLastListItem();

	/**
	 * Called when listview changes
	 */
	void onListChanged();

    /**
     * Called when changes to mode
     * @param position
     */
    int onChangeSwipeMode(int position);
}
