/*
 * Holds a shared list of FontSizeData entries that callers add one at a time and read by index.
 * getItem throws IndexOutOfBoundsException outside 0 to count minus 1, and removeFont clears the
 * list in place.
 */
package com.milenex.rhmessenger.data;

import com.milenex.rhmessenger.model.FontSizeData;

import java.util.ArrayList;

/**
 * Data for FontSize list
 */
public class FontSizeInfo {

	private static FontSizeInfo instance = new FontSizeInfo();
	
	private ArrayList<FontSizeData> list;
	
	public FontSizeInfo() {
		list 	= new ArrayList<FontSizeData>();
	}
	
	public static FontSizeInfo getInstance() {
		return instance;
	}
	
	public int getCount(){
		return list.size();
	}
	
	public FontSizeData getItem(int position){
		return list.get(position);
	}
	
	public void addFontSizeData(FontSizeData object) throws Exception{
		list.add(object);
	}
	
	/**
	 * Remove all list
	 */
	public void removeFont(){
	    list.clear();
	}
	
}
