/*
 * Holds a list of items behind a private lock, with add, replace, sort and count operations, and
 * empty hooks for opening and removing items that subclasses override. getList returns the live
 * list, not a copy, so a caller that iterates it after the lock is released sees later changes.
 */
package com.milenex.rhmessenger.data.management;

import android.content.Context;

import com.milenex.rhmessenger.data.management.listener.RHMListInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RHMList<T> implements RHMListInterface<T> {

	/**
	 * Protected, so subclasses read and change it directly without taking lockList.
	 */
	protected List<T> list;

	protected Comparator<T> comparator;

	private Object lockList = new Object();

	protected boolean isUpdate;

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public RHMList() {
		list = new ArrayList<>();
	}

	@Override
	public List<T> getList() {
		synchronized (lockList) {
			return list;
		}
	}

	@Override
	public void newList() {
		synchronized (lockList) {
			list = new ArrayList<>();
		}
	}

	@Override
	public void setList(List<T> objects) {
		synchronized (lockList) {
			// The caller's list object is kept as is, so the caller's later changes to it show up
			// here.
			this.list = objects;
		}
	}

	@Override
	public void addList(T object) {
		synchronized (lockList) {
			list.add(object);
		}
	}

	@Override
	public void addListTop(T object) {
		synchronized (lockList) {
			// Inserting at index 0 shifts every other item, so the newest item comes first.
			list.add(0, object);
		}
	}

	@Override
	public void openDetail(Context context, T object) {
	}

	@Override
	public void removeList(Context context, T object) {

	}

	@Override
	public void removeList(Context context, List<T> objects) {

	}

	@Override
	public void removeList(Context context, String object) {

	}

	@Override
	public T getItem(int position) {
		synchronized (lockList) {
			// Throws for a position outside 0 to count minus one.
			return list.get(position);
		}
	}

	@Override
	public void setSort(Comparator<T> comparator) {
		this.comparator = comparator;
	}

	@Override
	public void sort() {
		synchronized (lockList) {
			// If no comparator has been set through setSort, the order stays unchanged.
			if (comparator != null)
				Collections.sort(list, comparator);
		}
	}

	@Override
	public int getCount() {
		synchronized (lockList) {
			return list.size();
		}
	}

}
