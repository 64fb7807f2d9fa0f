package com.milenex.rhmessenger.listener;

import com.milenex.inphochat.utils.FilesUtils;

/**
 * Media from where media is coming.
 */

public interface IRHMImagePhotoMedia {

	/**
	 * Implementers report the media type through the FilesUtils.MediaType enum.
	 */
	FilesUtils.MediaType getMediaType();
}
