/*
 * Circular photo view that reports the profile-picture media type; the one-argument constructor
 * chains to the two-argument one with null attributes, so both reach the same parent setup.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.inphochat.utils.FilesUtils;

public class RHMProfilePicture extends RHMImagePhotoCircle{

	public RHMProfilePicture(Context context) {
		this(context, null);
	}
	
	public RHMProfilePicture(Context context, AttributeSet attr){
		super(context, attr);
	}
	
	@Override
	public FilesUtils.MediaType getMediaType() {		
		return FilesUtils.MediaType.profile_picture;
	}	
}
