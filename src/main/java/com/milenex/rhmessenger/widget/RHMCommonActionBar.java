/*
 * Action bar with a title, a state line and left and right buttons, inflated from the layout
 * returned by getLayoutID so that subclasses can swap the layout. Each update method shows its
 * view with the given text, or hides it when the text is null. Passing nulls to initiateContent
 * therefore collapses those parts of the bar.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.rhmessenger.R;

public class RHMCommonActionBar extends LinearLayout {
    private TextView mTitle;
    private TextView mState;
    private Button mButtonLeft;
    private Button mButtonRight;

    public RHMCommonActionBar(Context context) {
        super(context, null);
        if (!isInEditMode())
        	init(context);
    }
    
    public RHMCommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
        	init(context);
    }
    
    /**
     * Called from init inside the constructor, so an override runs before any subclass field
     * initialisers and must return a constant.
     */
    public int getLayoutID() {
        return R.layout.ui_action_bar;
    }

    private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(getLayoutID(), this, true);
		
        mTitle = (TextView) view.findViewById(R.id.custom_label);
        // Both buttons are cast to RHMButton but stored as plain Button, so the layout must use
        // RHMButton for these ids.
        mButtonLeft = (RHMButton) view.findViewById(R.id.btn_sidebar_left);
        mButtonRight = (RHMButton) view.findViewById(R.id.btn_sidebar_right);
        mState = (TextView) view.findViewById(R.id.custom_state);
    }
    
    public void initiateContent(String title, String state, String leftBtn, String rightBtn, OnClickListener leftClick, OnClickListener rightClick){
    	updateTitle(title);
    	updateState(state);
    	updateLeftButton(leftBtn, leftClick);
    	updateRightButton(rightBtn, rightClick);
    }
    
    public void updateTitle(String title){
    	updateText(mTitle, title);
    }
    
    public void updateState(String state){
    	updateText(mState, state);
    }
    
    /**
     * The selected state is what lets a TextView with marquee ellipsizing scroll, so passing true
     * starts the scroll.
     */
    public void updateState(String state, boolean isMarquee){
    	updateState(state);
    	mState.setSelected(isMarquee);
    }
    
    public void updateLeftButton(String leftBtn, OnClickListener onClick){
    	updateButton(mButtonLeft, leftBtn, onClick);
    }
    
    public void updateRightButton(String rightBtn, OnClickListener onClick){
    	updateButton(mButtonRight, rightBtn, onClick);
    }
    
    /**
     * The null-view guard lets a layout leave out a title or state view without crashing.
     */
    private void updateText(TextView textView, String title){
    	if(textView != null){
	    	if(title != null){
	    		textView.setText(title);
	    		textView.setVisibility(View.VISIBLE);
	    	} else {
	    		textView.setVisibility(View.GONE);
	    	}
    	}
    }
    
    private void updateButton(Button button, String title, OnClickListener onClick){
    	if(button != null){
	    	if(title != null){
	    		button.setText(title);
	    		button.setVisibility(View.VISIBLE);
	    		// A null onClick is allowed and leaves a visible button that does nothing.
	    		button.setOnClickListener(onClick);
	    	} else {
	    		button.setVisibility(View.GONE);
	    		// Clearing the listener keeps a hidden button from keeping a stale handler.
	    		button.setOnClickListener(null);
		    }
    	}
    }
}
