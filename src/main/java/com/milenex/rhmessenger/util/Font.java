/*
 * Holds screen-density scaling and typefaces loaded from the app's assets, plus fixed mappings
 * from the font-size setting ("Small", "Medium", "Large") to text sizes and text-length limits.
 * The eager singleton loads the default font and reads density as soon as the class initialises,
 * so ContextUtils must already hold a context by then.
 */
package com.milenex.rhmessenger.util;

import android.content.res.Resources;
import android.graphics.Typeface;

import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.ContextUtils;

public class Font {

    private static Font instance = new Font();
    private float density;

    private Typeface defaultFont = Typeface.createFromAsset(
            ContextUtils.getContext().getAssets(),
            "fonts/helvetica_neue_light.ttf");

    private Typeface customFont;

    public static Font getInstance() {
        return instance;
    }

    public Font() {
        Resources mResources = ContextUtils.getContext().getResources();
        // Density converts dp to pixels. With a density of 2.0, getTextSize(16) returns 32.
        density = mResources.getDisplayMetrics().density;
    }

    public Typeface getDefaultTypeface() {
        return defaultFont;
    }

    public float getTextSize(float size) {
        return density * size;
    }

    /**
     * Each non-null call creates a new Typeface from "fonts/" + path and overwrites customFont. A
     * null path returns the default font.
     */
    public Typeface getTypeFace(String path) {

        if (path != null) {
            customFont = Typeface.createFromAsset(ContextUtils.getContext()
                    .getAssets(), "fonts/" + path);
            return customFont;
        } else {
            return defaultFont;
        }

    }
    public static int getMaxEmoViewLength(){
        return 7;
    }
    public static int getMaxTextViewLength(){
        // Maps the font-size preference case-insensitively: Small 30, Medium 25, Large 20, any
        // other value 25.
        if(PreferenceManager.getInstance().getFontSize().equalsIgnoreCase("Small")){
            return 30;
        }else if(PreferenceManager.getInstance().getFontSize().equalsIgnoreCase("Medium")) {
            return 25;
        }else if(PreferenceManager.getInstance().getFontSize().equalsIgnoreCase("Large")){
            return 20;
        }
        return 25;
    }
    public static float getFontSize(String font){

        // Case-insensitive, so "large" gives 18. An unrecognised name gives 16, the same as
        // Medium.
        if(font.equalsIgnoreCase("Small")){
            return 14.f;
        }else if(font.equalsIgnoreCase("Medium")) {
            return 16.f;
        }else if(font.equalsIgnoreCase("Large")){
            return 18.f;
        }
        return 16.f;
    }
}
