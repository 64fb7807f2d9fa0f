/*
 * Cover-photo variant of RHMImagePhoto. It overrides init to inflate the cover layout and bind the
 * inherited image and button fields, and it routes clicks on both to the inherited
 * onImageViewClick. It also supplies a fixed photo id and the channel_cover media type.
 */
package com.milenex.rhmessenger.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RHMCoverPhoto extends RHMImagePhoto {
    public final static String photoID = "temp_cover_photo";
    
    public RHMCoverPhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RHMCoverPhoto(Context context) {
        super(context, null);
    }
    
    @Override
    public void init(Context context) {
        // The edit-mode check lives inside init here, so the layout editor draws an empty
        // container.
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.ui_image_cover, this, true);

            mImage = (ImageView) view.findViewById(R.id.image_view);
            mButton = (RHMTextView) view.findViewById(R.id.image_button);

            // The image and its button share one handler, so tapping either starts the same
            // action.
            mImage.setOnClickListener(onImageViewClick);
            mButton.setOnClickListener(onImageViewClick);
        }
    }
    
    public String getPhotoID() {
    	return photoID;
    }
    
    public FilesUtils.MediaType getMediaType() {
    	return FilesUtils.MediaType.channel_cover;
    }
}
