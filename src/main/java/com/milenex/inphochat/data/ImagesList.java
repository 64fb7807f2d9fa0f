/*
 * Holds one process-wide, in-memory list of ImageData that callers fill, read by index and clear,
 * with no database behind it. The list is not synchronized, and getImages hands out the live list
 * rather than a copy. deleteCache evicts the detail-size bitmaps of the current images from
 * BitmapCache.
 */
package com.milenex.inphochat.data;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.model.ImageData;

import java.util.ArrayList;

public class ImagesList {
	private static final ImagesList instance = new ImagesList();
	
	private static final Logger logger = LoggerFactory.getLogger(ImagesList.class);
	
	private ArrayList<ImageData> image = new ArrayList<ImageData>();

	public static ImagesList getInstance() {
		return instance;
	}
	
	public ArrayList<ImageData> getImages() {
		return image;
	}
	
	public void setImage(ArrayList<ImageData> image) {
		this.image = image;
	}
	
	public void addImage(ImageData i) {
		image.add(i);
	}
	
	public void removeImage() {
		image.clear();
	}
	
	public int getCount() {
	     return image.size();
	}
	
	public ImageData getItem(int position) {
	    return image.get(position);
	}
	
	/**
	 * Wraps the index around the list size: with 5 images, position 7 reads index 2. An empty list
	 * makes the modulo divide by zero, and a negative position gives a negative index.
	 */
	public ImageData getItemMod(int position) {
	    return image.get(position % getCount());
	}
	
	/**
	 * Compares paths ignoring case and returns the first match. A path that is not found also
	 * gives 0, the same result as a match at the first image.
	 */
	public int getItemPosition(String filepath){
		for(int i = 0; i < image.size(); i++){
			if(getItem(i).getFilepath().equalsIgnoreCase(filepath)){
				return i;
			}
		}
		return 0;
	}
	
	public void deleteCache(){
		// Runs off the calling thread over a copy of the list taken when this is called.
		final ArrayList<ImageData> snapshot = new ArrayList<ImageData>(image);
		new Thread(new Runnable() {
			public void run() {
				for(int i = 0; i < snapshot.size(); i++){
					// Each key is built from BitmapHelper.DETAIL and the file path, so only
					// entries stored under that key form are removed.
					BitmapCache.getInstance().deleteBitmapFromMemoryCache(BitmapHelper.getKeyImage(BitmapHelper.DETAIL, snapshot.get(i).getFilepath()));
				}
			}
		}).start();
    }
}
