package com.milenex.rhmessenger.listener;

/**
 * From PhotoGallery attaching image callback to other fragment or activity
 *
 */

public interface IRHMImageViewer {

	/**
	 * from photo gallery to chat ui
	 */
	public void attachImage();

	/***
	 * from chat ui to finish activity
	 */
	public void removeImage();
}
