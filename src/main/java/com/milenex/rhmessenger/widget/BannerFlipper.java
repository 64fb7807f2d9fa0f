/*
 * A ViewFlipper that, after drawing its children, paints a row of small circles near its bottom
 * edge, one per child. The circle for the displayed child is filled with the theme's selected
 * colour and the rest with the unselected colour. Each circle also gets a thin ring in a fixed
 * stroke colour. Colours, paints and the pixel radius are set up once in the constructor and only
 * read in dispatchDraw.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.util.ScreenUtils;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;

public class BannerFlipper extends ViewFlipper {
	
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * Circle radius in dp; the constructor turns it into pixels in mRadius.
     */
    private int defaultRadius = 3;
    private int unselectedColor;
    private int selectedColor;
    private int mRadius;
    
    public BannerFlipper(Context context, AttributeSet attrs) {
       super(context, attrs);
   
       // In the layout editor the theme lookups are skipped, so the paints keep their default
       // colour and mRadius stays 0.
       if (!isInEditMode()) {
           unselectedColor = ThemeUtils.getInstance().getColor(new WeakReference<Context>(context), R.attr.rhmIndicatorUnSelected);
           selectedColor = ThemeUtils.getInstance().getColor(new WeakReference<Context>(context), R.attr.rhmIndicatorSelected);
           
           mPaintPageFill.setStyle(Paint.Style.FILL);
            mPaintPageFill.setColor(unselectedColor);
            mPaintStroke.setStyle(Paint.Style.STROKE);
            mPaintStroke.setColor(getResources().getColor(R.color.default_circle_indicator_stroke_color));
            mPaintStroke.setStrokeWidth(1);
            mPaintFill.setStyle(Paint.Style.FILL);
            mPaintFill.setColor(selectedColor);
    	
            mRadius = ScreenUtils.getInstance().convertDpToPixel(defaultRadius);
      }
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the circles sit on top of the displayed page.
		super.dispatchDraw(canvas);
	
		canvas.save();
		
		final int longSize = getWidth();
        final int longPaddingBefore = getPaddingLeft();
        final int longPaddingAfter = getPaddingRight();
        final int shortPaddingBefore = getPaddingTop();
        // Circle centres are spaced 3 radii apart, which leaves one radius of gap between
        // neighbouring circles.
        final float threeRadius = mRadius * 3;
        // The vertical inset is the top padding plus one radius, but it is subtracted from the
        // view height, so it measures up from the bottom edge.
        final float shortOffset = (float)shortPaddingBefore + mRadius;
        float longOffset = (float)longPaddingBefore + mRadius;
        
        // Center the row of indicators horizontally
        longOffset += ((float)(longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((float)getChildCount() * threeRadius / 2.0f);
    
        float dX;
        float dY;
        
        // The fill is shrunk by half the stroke width so the ring drawn over it stays inside
        // mRadius; with width 1 and a radius of 6 px, the fill radius is 5.5.
        float pageFillRadius = mRadius;
        if (mPaintStroke.getStrokeWidth() > 0){
            pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
        }
        
        // Draw one indicator circle per child, highlighting the displayed one
        for (int iLoop = 0; iLoop < getChildCount(); iLoop++) {
            // Example: width 300, no padding, 4 children, radius 6: the start is 6 + 150 - 36 =
            // 120, so the centres fall at 120, 138, 156 and 174.
            float drawLong = longOffset + (threeRadius * iLoop);
            dX = drawLong;
                dY = getHeight() - shortOffset;

        if(iLoop == getDisplayedChild()){
            if (mPaintFill.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, mPaintFill);
            }
        }else if(mPaintPageFill.getAlpha() > 0){
           	 canvas.drawCircle(dX, dY, pageFillRadius, mPaintPageFill);
        }
            // The ring is drawn only when a stroke width shrank the fill; here the width is 1, so
            // every circle gets one.
            if (pageFillRadius != mRadius) {
                 canvas.drawCircle(dX, dY, mRadius, mPaintStroke);
            }
        }
	}
}
