/*
 * Declares list tasks driven by a listener of type T: loading, updating or deleting one E or a
 * list of E, plus a Context-only cache load.
 */
package com.milenex.rhmessenger.data.management.listener;

import android.content.Context;

import java.util.List;

public interface RHMListTaskInterface<T, E> extends RHMAsyncTaskInterface
{
	public void loadData(T listener);

	public void updateData(T listener, E what);

	public void deleteData(T listener, E what);

	public void deleteData(T listener, List<E> what);
	
	public void loadDataCache(Context context);
}
