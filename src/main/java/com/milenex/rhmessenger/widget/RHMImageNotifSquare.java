/*
 * Image with a numeric badge overlay. init, which subclasses may override, inflates the layout and
 * binds the protected view fields. The setContent overloads set the image and then the count
 * through setNotification, which hides the badge for zero or negative counts and otherwise writes
 * a possibly capped label.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milenex.rhmessenger.R;

public class RHMImageNotifSquare extends RelativeLayout {
    protected ImageView mImage;
    protected RHMTextView mTextView;
    protected RelativeLayout mWrapperImage;
    protected ImageView mNotifBackground;
    
    /**
     * When true, any count above 9 shows "9+"; when false, the cap rises to 99 with "99+".
     */
    private boolean isMaxEnabled = true;
    private int currentNotification = 0;
    final private int MAX_NOTIFICATION = 9;
    final private int MAX_ALL_NOTIFICATION = 99;
    final private String MAX_ALL_NOTIFICATION_STRING = "99+";
    final private String MAX_NOTIFICATION_STRING = "9+";

    public RHMImageNotifSquare(Context context) {
        super(context);
        // In the layout editor init is skipped and every view field stays null, so the setters
        // cannot be used there.
        if(!isInEditMode())
        	init(context);
    }

    public RHMImageNotifSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode())
        	init(context);
    }
    
    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ui_imageview_circle_notif, this, true);

        mImage = (ImageView) view.findViewById(R.id.square_image);
        mTextView = (RHMTextView) view.findViewById(R.id.square_notification);
        mWrapperImage = (RelativeLayout) view.findViewById(R.id.wrapper_notif);
        mNotifBackground = (ImageView) view.findViewById(R.id.image_notif);
    }
    
    /**
     * Examples: with the cap on, 12 gives "9+"; with it off, 150 gives "99+" and 42 gives "42"; -3
     * hides the badge. The raw value, even -3, is still stored for getCurrentNotification.
     */
    public void setNotification(int notification) {
    	currentNotification = notification;
    	if(notification <= 0) {
    		mTextView.setVisibility(View.GONE);
    		mNotifBackground.setVisibility(View.GONE);
    	} else {
    		mTextView.setVisibility(View.VISIBLE);
    		mNotifBackground.setVisibility(View.VISIBLE);
    		// The 9 cap is checked first, so "99+" can only appear while the cap is off.
    		if(isMaxEnabled && notification > MAX_NOTIFICATION) {
        		mTextView.setText(MAX_NOTIFICATION_STRING);
        	} else if(notification > MAX_ALL_NOTIFICATION) {
        		mTextView.setText(MAX_ALL_NOTIFICATION_STRING);
        	} else {
        		mTextView.setText(String.valueOf(notification));
        	}
    	}
    }
    
    public void setContent(Bitmap bitmap, int notification){
    	mImage.setImageBitmap(bitmap);
    	setNotification(notification);
    }
    
    public void setImageBitmap(Bitmap bitmap){
    	mImage.setImageBitmap(bitmap);
    }

    public void setContent(int resource, int notification){
    	mImage.setImageResource(resource);
    	setNotification(notification);
    }
    
    public void setImageResource(int resource){
    	mImage.setImageResource(resource);
    }
    
    public void setContent(Drawable drawable, int notification){
    	mImage.setImageDrawable(drawable);
    	setNotification(notification);
    }
    
    public void setImageDrawable(Drawable drawable){
    	mImage.setImageDrawable(drawable);
    }
    
    /**
     * Returns the live child view, so changes made through it bypass the badge state kept here.
     */
    public ImageView getImageView(){
    	return mImage;
    }
    
    public RHMTextView getTextView(){
    	return mTextView;
    }
    
    public void setMaxEnabled(boolean isMaxEnabled){
    	this.isMaxEnabled = isMaxEnabled;
    }
    
    public boolean isMaxEnabled(){
    	return isMaxEnabled;
    }
    
    public int getCurrentNotification(){
    	return currentNotification;
    }
}
