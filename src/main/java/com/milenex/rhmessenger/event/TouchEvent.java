/*
 * Sets one color filter on an ImageView at ACTION_DOWN and another at ACTION_UP or ACTION_CANCEL;
 * views that are not ImageViews are left untouched.
 */
package com.milenex.rhmessenger.event;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchEvent implements View.OnTouchListener
{
	@Override
	@SuppressLint("ClickableViewAccessibility") 
	public boolean onTouch(View v, MotionEvent event)
	{
		if(v != null && v instanceof ImageView)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				((ImageView) v).setColorFilter(0x88007CCB);
			} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				((ImageView) v).setColorFilter(65280);
			}
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling, such as
		// clicks, still runs.
		return false;
	}
}
