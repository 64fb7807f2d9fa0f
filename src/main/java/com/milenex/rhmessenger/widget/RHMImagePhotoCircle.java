/*
 * A circular variant of RHMImagePhoto that inflates a different layout and reports the group media
 * type, so processImage builds group models.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.R;

public class RHMImagePhotoCircle extends RHMImagePhoto {

	public RHMImagePhotoCircle(Context context) {
		this(context, null);
	}

	public RHMImagePhotoCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context) {
		// This runs from the superclass constructor. In the layout editor nothing is inflated, and
		// unlike the parent no TouchEvent is attached to the image.
		if (!isInEditMode()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.ui_image_circle, this, true);
			mImage = (ImageView) view.findViewById(R.id.image_view);
			mButton = (RHMTextView) view.findViewById(R.id.image_button);
		}
	}

	@Override
	public FilesUtils.MediaType getMediaType() {
		return FilesUtils.MediaType.group;
	}

}
