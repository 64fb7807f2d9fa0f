package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.FontCache;

/**
 * The custom {@link android.widget.Button}
 */
public class RHMButton extends Button {
	
	/**
	 * The default constructor
	 * @param context the current {@link android.content.Context}
	 */
	public RHMButton(Context context) {
		// This constructor does not apply a custom font, so the button keeps the platform
		// typeface.
		super(context);
	}
	
	/**
	 * The default constructor
	 * @param context the current {@link android.content.Context}
	 * @param attrs the {@link android.util.AttributeSet}
	 */
	public RHMButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setCustomFont(context, attrs);
    }
	
	/**
	 * The default constructor
	 * @param context the current {@link android.content.Context}
	 * @param attrs the {@link android.util.AttributeSet}
	 * @param defStyle the style resources
	 */
	public RHMButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setCustomFont(context, attrs);
	}
	
	/**
	 * Change button font with the font name given in the attributes
	 * @param ctx the current {@link android.content.Context}
	 * @param attrs the {@link android.util.AttributeSet}
	 */
    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs,
                R.styleable.RHM_Button);

        // The value is read before recycle, because the TypedArray must not be used after it is
        // returned to the pool.
        String customFont = typedArray.getString(R.styleable.RHM_Button_button_rhmFont);
        setCustomFont(ctx, customFont);
        typedArray.recycle();
    }

    /**
     * Change button font with the specified font name
     * @param ctx the current {@link android.content.Context}
     * @param asset the font name
     * @return the state whether font successfully created or not
     */
	public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        
        try {
            // A null name falls back to the Helvetica Neue asset. Any other name is resolved under
            // "fonts/", e.g. "bold.ttf" becomes "fonts/bold.ttf".
            asset = (asset == null) ? "fonts/helvetica_neue_roman.ttf" : 
                "fonts/" + asset;
            
            tf = FontCache.get(asset, ctx);
        } catch (Exception e) {
            // On any exception while loading, the current typeface is left unchanged and false is
            // returned.
            return false;
        }
        
        setTypeface(tf);
        return true;
    }

}
