/*
 * Facebook LoginButton that applies the app font. The font name comes from the rhmFont attribute
 * of RHM_Button, and the helvetica file is used when the attribute is absent. The one-argument
 * constructor keeps the library's typeface.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.facebook.widget.LoginButton;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.FontCache;

public class RHMFacebookButton extends LoginButton {
	public RHMFacebookButton(Context context) {
        super(context);
    }

    public RHMFacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public RHMFacebookButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }
    
    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.RHM_Button);
        setCustomFont(ctx, typedArray.getString(R.styleable.RHM_Button_button_rhmFont));
        typedArray.recycle();
    }
    
    /**
     * Returns false and leaves the typeface unchanged when FontCache throws; otherwise the file
     * "fonts/"+asset, or the default, is applied.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        try {
            tf = FontCache.get(asset != null ? "fonts/"+asset : 
            	"fonts/helvetica_neue_roman.ttf", ctx);
        } catch (Exception e) {
            return false;
        }
        setTypeface(tf);
        return true;
    }
}
