/*
 * Declares a holder for a list of T: setting or reading the whole list, adding items, removing
 * them by object, string id or list, sorting, setting a Comparator, counting, positional access
 * and opening one item's detail.
 */
package com.milenex.rhmessenger.data.management.listener;

import android.content.Context;

import java.util.Comparator;
import java.util.List;

public interface RHMListInterface<T>
{
	public void setList(List<T> list);

	public List<T> getList();

	public void addList(T object);
	
	public void addListTop(T object);

	public void removeList(Context context, T object);
	
	public void removeList(Context context, String id);

	public void removeList(Context context, List<T> objects);

	public void newList();
	
	public void sort();
	
	public int getCount();
	
	public T getItem(int position);
	
	public void openDetail(Context context, T object);
	
	public void setSort(Comparator<T> comparator);
}
