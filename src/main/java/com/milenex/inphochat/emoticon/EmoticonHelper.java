/*
 * Keeps process-wide paging limits for the emoticon and sticker pickers in static fields: how many
 * items fit on one page and how many columns a grid uses. validateEmoticonUI is the main entry.
 * Given a live Context and pager heights in dp, it measures screen width and density and works out
 * columns times rows per page for emoticons (sized by Emoticon's resize value) and for 50dp
 * stickers. It then sets per-column limits from the current orientation. setMaxEmoByOrientation
 * and the two validateOrientation methods can also be called alone and only apply fixed constants,
 * while the column getters fall back to portrait values until a column count is set.
 */
package com.milenex.inphochat.emoticon;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;

public class EmoticonHelper {
    public static final int MAX_EMO_PORTRAIT = 25;
    public static final int MAX_EMO_LANDSCAPE = 16;
    public static final int MAX_COLUMN_PORTRAIT = 6;
    public static final int MAX_COLUMN_LANDSCAPE = 8;
    public static final int MAX_STICKERS_PORTRAIT = 8;
    public static final int MAX_STICKERS_LANDSCAPE = 8;
    public static final int MAX_STICKERS_COLUMN_PORTRAIT = 4;
    public static final int MAX_STICKERS_COLUMN_LANDSCAPE = 8;
    /**
     * Page limits start at the portrait constants, so the getters return a usable value before
     * validateEmoticonUI runs.
     */
    private static int maxEmoPerPage = MAX_EMO_PORTRAIT;
    /**
     * Zero means not yet set; getMaxColoumn and getMaxStickersPerColumn then return the portrait
     * column constant instead.
     */
    private static int  maxEmoPerColumn = 0;
    private static int  maxStickersPerPage = MAX_STICKERS_PORTRAIT;
    private static int  maxStickersPerColumn = 0;

    public static int getMaxEmo() {
        return maxEmoPerPage;
    }

    public static void setMaxEmo(int maxEmo) {
        EmoticonHelper.maxEmoPerPage = maxEmo;
    }

    public static int getMaxSticker() {
        return maxStickersPerPage;
    }

    public static void setMaxSticker(int maxStickers) {
        EmoticonHelper.maxStickersPerPage = maxStickers;
    }

    /**
     * Applies a fixed emoticon page size from the orientation alone, ignoring screen size; square,
     * undefined and unknown values all get the portrait size of 25.
     */
    public static void setMaxEmoByOrientation(int orientation){
        switch (orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                setMaxEmo(MAX_EMO_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setMaxEmo(MAX_EMO_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_SQUARE:
            case Configuration.ORIENTATION_UNDEFINED:
            default:
                setMaxEmo(MAX_EMO_PORTRAIT);
                break;
        }
    }

    /**
     * Returns columns times rows for one page, where each cell takes the item size plus a 10dp
     * margin on both sides. Example at 480 dpi: the margin is 30px, so a 72px emoticon gives a
     * 132px cell. A 1080px width then fits 8 columns, capped to 6 in portrait, and a 200dp (600px)
     * portrait pager fits 4 rows, giving 24 items. If the pager is shorter than one cell, rows and
     * the result are 0. The context must still be alive, which validateEmoticonUI checks first.
     */
    private static int calculateMaxSpananble(WeakReference<Context> context , int sizeSpan , int pagerHeightPortrait , int pagerHeightLandscape , boolean isStickers){
        // get device screen width
        int screenWidth = context.get().getResources().getDisplayMetrics().widthPixels;

        int margin = (int) convertDpToPixel(10,context.get());

        // calculate the number of columns
        int pagerColumn = screenWidth / (getCalculationWidth (margin,sizeSpan));
        int pagerRow ;

        int pagerHeightLandscapePixel = (int) convertDpToPixel(pagerHeightLandscape,context.get());
        int pagerHeightPortraitPixel = (int) convertDpToPixel(pagerHeightPortrait,context.get());

        // Rows use the pager height for the current orientation; orientations other than landscape
        // use the portrait caps and height.
        switch (context.get().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // calculate rows for portrait mode
                pagerColumn = pagerColumn > (isStickers ? MAX_STICKERS_COLUMN_PORTRAIT: MAX_COLUMN_PORTRAIT)  ? (isStickers ? MAX_STICKERS_COLUMN_PORTRAIT: MAX_COLUMN_PORTRAIT) : pagerColumn;
                pagerRow = pagerHeightPortraitPixel / (getCalculationWidth (margin,sizeSpan));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // calculate rows for landscape mode
                pagerColumn = pagerColumn > (isStickers ?  MAX_STICKERS_LANDSCAPE : MAX_COLUMN_LANDSCAPE)  ? (isStickers ?  MAX_STICKERS_LANDSCAPE : MAX_COLUMN_LANDSCAPE) : pagerColumn;
                pagerRow = pagerHeightLandscapePixel / (getCalculationWidth (margin,sizeSpan));
                break;
            default:
                // calculate rows for default mode
                pagerColumn = pagerColumn > (isStickers ? MAX_STICKERS_COLUMN_PORTRAIT  : MAX_COLUMN_PORTRAIT)  ? (isStickers ? MAX_STICKERS_COLUMN_PORTRAIT  : MAX_COLUMN_PORTRAIT) : pagerColumn;
                pagerRow = pagerHeightPortraitPixel / (getCalculationWidth (margin,sizeSpan));
                break;
        }

        return pagerColumn * pagerRow ;
    }

    /**
     * Pixel size of one grid cell (item plus both margins), used both to divide the screen width
     * into columns and the pager height into rows.
     */
    private static int getCalculationWidth(int margin,int sizeSpan){
        return margin * 2 + sizeSpan;

    }

    /**
     * setting the maxEMO and Column UI to be parent of the emoticon
     * @param context
     * @param pagerHeightPortrait
     * @param pagerHeightLandscape
     */
    public static void validateEmoticonUI(WeakReference<Context> context , int pagerHeightPortrait , int pagerHeightLandscape){
        // Returns without changing any limit if the reference is missing or its Context has been
        // collected.
        if(context == null || context.get() == null){
            return;
        }
        // The emoticon size is taken as is from the Emoticon singleton, while stickers use a fixed
        // 50dp converted to pixels.
        int sizeEmo = Emoticon.getInstance().getResize();
        int sizeStickers = (int) convertDpToPixel(50,context.get());

        setMaxEmo(calculateMaxSpananble(context , sizeEmo , pagerHeightPortrait , pagerHeightLandscape,false));
        setMaxSticker(calculateMaxSpananble(context , sizeStickers , pagerHeightPortrait , pagerHeightLandscape,true));

        // Column limits come from fixed constants rather than the measured grid, so they can
        // differ from the column count used for the page size above.
        validateOrientationColumn(context.get().getResources().getConfiguration().orientation);
        validateOrientationColumnStickers(context.get().getResources().getConfiguration().orientation);
    }

    /**
     * setting the column of emoticon based on orientation
     * @param orientation
     */
    public static void validateOrientationColumn(int orientation){
        switch (orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                setMaxColoumn(MAX_COLUMN_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setMaxColoumn(MAX_COLUMN_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_SQUARE:
            case Configuration.ORIENTATION_UNDEFINED:
            default:
                setMaxColoumn(MAX_COLUMN_PORTRAIT);
                break;
        }
    }

    /**
     * setting the column of stickers based on orientation
     * @param orientation
     */
    public static void validateOrientationColumnStickers(int orientation){
        switch (orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                setMaxStickersPerColumn(MAX_STICKERS_COLUMN_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setMaxStickersPerColumn(MAX_STICKERS_PORTRAIT);
                break;
            case Configuration.ORIENTATION_SQUARE:
            case Configuration.ORIENTATION_UNDEFINED:
            default:
                setMaxStickersPerColumn(MAX_STICKERS_COLUMN_PORTRAIT);
                break;
        }
    }

    public static int getMaxColoumn() {
        return maxEmoPerColumn == 0 ? MAX_COLUMN_PORTRAIT : maxEmoPerColumn;
    }

    public static void setMaxColoumn(int maxColoumn) {
        EmoticonHelper.maxEmoPerColumn = maxColoumn;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; for example, 10dp at 320 dpi gives 20px,
     * which callers truncate to int.
     */
    private static float convertDpToPixel(float dp , Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    public static int getMaxStickersPerColumn() {
        return maxStickersPerColumn == 0 ? MAX_STICKERS_COLUMN_PORTRAIT : maxStickersPerColumn;
    }

    public static void setMaxStickersPerColumn(int maxStickersPerColumn) {
        EmoticonHelper.maxStickersPerColumn = maxStickersPerColumn;
    }

}
