package com.milenex.rhmessenger.share;

import java.util.Date;

/**
 * Exposes the time a shared message is stamped with when sent.
 */
public  interface IShareMessages {

	/**
	 * Get the sentTime
	 * 
	 */
	Date getSentTime();
}
