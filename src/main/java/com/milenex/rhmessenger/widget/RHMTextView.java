package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.FontCache;

/**
 * The custom {@link android.widget.TextView}, with the font named by its rhmFont attribute
 */
public class RHMTextView extends TextView {

	public RHMTextView(Context context) {
		super(context);
	}

	public RHMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setCustomFont(context, attrs);
	}

	public RHMTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.RHM_TextView);
		String customFont = typedArray.getString(R.styleable.RHM_TextView_textview_rhmFont);
		setCustomFont(ctx, customFont);
		typedArray.recycle();
	}

	/**
	 * Change the font to the one given by name under assets/fonts; null gives the default font
	 * @return whether the font was loaded
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf;
		try {
			asset = (asset == null) ? "fonts/helvetica_neue_roman.ttf" : "fonts/" + asset;
			tf = FontCache.get(asset, ctx);
		} catch (Exception e) {
			return false;
		}
		setTypeface(tf);
		return true;
	}
}
