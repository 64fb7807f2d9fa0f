package com.milenex.rhmessenger.listener;

/**
 * Dialog will be change if click left button right button and cancel button will be gone after that
 *
 */

public interface DialogListener {
	
	/**
	 * Each button gets its own callback. Neither callback passes data back.
	 */
	public void onRightButtonClick();
	
	public void onLeftButtonClick();

}
