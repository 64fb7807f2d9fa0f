/*
 * Declares one method that hands an implementer a Context and a Runnable.
 */
package com.milenex.rhmessenger.data.management.listener;

import android.content.Context;

public interface RHMAsyncTaskInterface
{
	public void runOnUIThread(Context context, Runnable runnable);
}
