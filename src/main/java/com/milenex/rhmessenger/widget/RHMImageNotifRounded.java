/*
 * Rounded variant of the notification image. It overrides init, which the parent constructor
 * calls, to inflate the rounded layout and bind the same protected fields. It gives the image an
 * 8-unit corner radius when the view is a RoundedImageView and turns off the 9 cap, so counts show
 * up to 99 and then "99+".
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milenex.rhmessenger.R;

public class RHMImageNotifRounded extends RHMImageNotifSquare {
    public RHMImageNotifRounded(Context context) {
        super(context);
    }

    public RHMImageNotifRounded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ui_imageview_circle_notif_rounded, this, true);

        mImage = (ImageView) view.findViewById(R.id.rounded_img);
        mTextView = (RHMTextView) view.findViewById(R.id.rounded_notification);
        mWrapperImage = (RelativeLayout) view.findViewById(R.id.wrapper_notif);
        mNotifBackground = (ImageView) view.findViewById(R.id.image_notif);

        if(mImage instanceof RoundedImageView)
        	((RoundedImageView)mImage).setCornerRadius(8.0F);
        
        // init runs in the parent constructor body after the parent's field initialisers, so this
        // false is not reset to true afterwards.
        setMaxEnabled(false);
    }
}
