/*
 * Autocomplete text field that loads its typeface from the assets fonts folder through FontCache,
 * using the rhmFont attribute or a default Helvetica file. The single-argument constructor leaves
 * the platform default typeface.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.FontCache;

public class RHMAutoCompleteTextView extends AutoCompleteTextView {
	
	public RHMAutoCompleteTextView(Context context) {
		super(context);
	}

	public RHMAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public RHMAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}
	
	/**
	 * The styled-attribute array is recycled after the font name is read.
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.RHM_EditText);
		String customFont = ta.getString(R.styleable.RHM_EditText_edittext_rhmFont);
		setCustomFont(ctx, customFont);
		ta.recycle();
	}
	
	/**
	 * The asset name is relative to the fonts folder, so "x.ttf" loads "fonts/x.ttf". Returns
	 * false and keeps the current typeface if FontCache throws.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try {
			tf = FontCache.get(asset != null ? "fonts/"+asset : "fonts/helvetica_neue_roman.ttf", ctx);
		} catch (Exception e) {
			return false;
		}
		setTypeface(tf);
		return true;
	}

}
