/*
 * Zooms an image out of its thumbnail into the activity's full-screen view with a 300 ms scale
 * animation, and hides the thumbnail while the full image is up. Both the open and the close path
 * work on the one FullImageView found by id. Closing is done only by the click listener set on its
 * inner ImageView, which undoes each visibility and alpha change that opening made.
 */
package com.milenex.rhmessenger.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChannelMarketInfoV2FragmentActivity;
import com.milenex.rhmessenger.widget.FullImageView;

/**
 * Shows a thumbnail's drawable full screen in the activity's FullImageView, growing from the
 * thumbnail; a tap on the full image (or Back, which taps it) closes it again.
 */
public class ImageAnimationUtils {

    private static final ImageAnimationUtils instance = new ImageAnimationUtils();
    private static final long DURATION = 300;

    public static ImageAnimationUtils getInstance() {
        return instance;
    }

    public void zoomImageFromThumb(final View thumb, Drawable drawable, ChannelMarketInfoV2FragmentActivity activity) {
        final FullImageView fullView = (FullImageView) activity.findViewById(R.id.full_imageview);
        // Returns with nothing changed when the activity's layout has no full image view, so the
        // thumbnail keeps its alpha.
        if (fullView == null) {
            return;
        }
        final ImageView expanded = fullView.getImageView();
        expanded.setImageDrawable(drawable);
        fullView.setVisibility(View.VISIBLE);
        expanded.setVisibility(View.VISIBLE);

        Rect thumbBounds = new Rect();
        Rect fullBounds = new Rect();
        thumb.getGlobalVisibleRect(thumbBounds);
        fullView.getGlobalVisibleRect(fullBounds);
        // The starting scale is thumbnail width over full width, so a 200 px thumbnail in a 1000
        // px view starts at 0.2. A full view with zero width gives 0, and the image then grows
        // from nothing.
        float scale = fullBounds.width() > 0 ? (float) thumbBounds.width() / fullBounds.width() : 0f;
        // The pivot is the thumbnail's centre, measured from the full view's top-left corner. A
        // thumbnail centred at (300, 500) with the full view at (0, 100) gives a pivot of (300,
        // 400).
        float pivotX = thumbBounds.centerX() - fullBounds.left;
        float pivotY = thumbBounds.centerY() - fullBounds.top;
        Animation zoom = new ScaleAnimation(scale, 1f, scale, 1f, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
        zoom.setDuration(DURATION);
        expanded.startAnimation(zoom);
        // The thumbnail is made invisible rather than removed, so the close listener can bring it
        // back with alpha 1.
        thumb.setAlpha(0f);

        expanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a zoom that is still running before hiding, so a tap within the 300 ms
                // leaves no animation pending.
                expanded.clearAnimation();
                expanded.setVisibility(View.GONE);
                fullView.setVisibility(View.GONE);
                thumb.setAlpha(1f);
            }
        });
    }
}
