/*
 * Static helpers attach one click or long-click listener to any number of views, marking each view
 * clickable first; a null listener or array does nothing and null views are skipped.
 */
package com.milenex.rhmessenger.event;

import android.view.View;

public class ViewEvent {

	public static void bindLongClick(View.OnLongClickListener l, View ...v)
	{
		if(l != null && v != null)
		{
			for(View view : v)
			{
				if(view != null)
				{
					view.setLongClickable(true);	
					view.setOnLongClickListener(l);
				}
			}
			
		}
	}
	
	public static void bindClick(View.OnClickListener l, View ...v)
	{
		if(l != null && v != null)
		{
			for(View view : v)
			{
				if(view != null)
				{
					view.setClickable(true);	
					view.setOnClickListener(l);
				}
			}
			
		}
	}
}
