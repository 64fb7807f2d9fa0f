/* Stand-in for the PhotoView library's uk.co.senab.photoview.PhotoViewAttacher (not served): makes an ImageView zoomable
 * (pinch up to 3x, double tap in to 2x and back out, drag while zoomed) and reports taps and zoom or drag changes. */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float DOUBLE_TAP_ZOOM = 2f;
    private static final float MAX_ZOOM = 3f;

    private ImageView imageView;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;
    private boolean zoomable = true;
    /** Zoom over the fitted size (1 = fitted) and the image centre's offset from the view centre, in view pixels. */
    private float zoom = 1f;
    private float offsetX, offsetY;

    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public interface OnMatrixChangedListener {
        /** rect: where the image now lies, in view coordinates. */
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /** x and y are fractions (0..1) of the shown image's width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        /** x and y are view coordinates of a tap outside the shown image. */
        void onViewTap(View view, float x, float y);
    }

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offsetX -= distanceX;
                offsetY -= distanceY;
                show();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy((zoom > 1f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }
        });
        pinch = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float wanted = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                zoomBy(wanted / zoom, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        update();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    /** Fits the current drawable into the view again and drops any zoom; call after the drawable changes. */
    public void update() {
        if (imageView == null) {
            return;
        }
        zoom = 1f;
        offsetX = 0;
        offsetY = 0;
        if (zoomable) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            show();
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void cleanup() {
        if (imageView != null) {
            imageView.setOnTouchListener(null);
            imageView.removeOnLayoutChangeListener(this);
        }
        imageView = null;
        matrixChangeListener = null;
        photoTapListener = null;
        viewTapListener = null;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomable || imageView == null || imageView.getDrawable() == null) {
            return false;
        }
        pinch.onTouchEvent(event);
        if (!pinch.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    /** A new view size fits the image anew, keeping the zoom. */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (zoomable && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
            show();
        }
    }

    /** Zooms by factor, keeping the image point under (focusX, focusY) where it is. */
    private void zoomBy(float factor, float focusX, float focusY) {
        zoom *= factor;
        offsetX = (offsetX + imageView.getWidth() / 2f - focusX) * factor + focusX - imageView.getWidth() / 2f;
        offsetY = (offsetY + imageView.getHeight() / 2f - focusY) * factor + focusY - imageView.getHeight() / 2f;
        show();
    }

    /** Where the image lies in the view, its offsets first kept within bounds; null before there is an image and a size. */
    private RectF shown() {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        int width = imageView == null ? 0 : imageView.getWidth();
        int height = imageView == null ? 0 : imageView.getHeight();
        if (drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        float scale = zoom * Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
        float imageWidth = drawable.getIntrinsicWidth() * scale;
        float imageHeight = drawable.getIntrinsicHeight() * scale;
        // A side larger than the view may move only as far as its edge; a smaller one stays centred.
        offsetX = Math.max(-slack(imageWidth, width), Math.min(slack(imageWidth, width), offsetX));
        offsetY = Math.max(-slack(imageHeight, height), Math.min(slack(imageHeight, height), offsetY));
        float left = (width - imageWidth) / 2 + offsetX;
        float top = (height - imageHeight) / 2 + offsetY;
        return new RectF(left, top, left + imageWidth, top + imageHeight);
    }

    private static float slack(float imageSize, int viewSize) {
        return Math.max(0, (imageSize - viewSize) / 2);
    }

    /** Puts the image where shown() says and tells the listener. */
    private void show() {
        RectF rect = shown();
        if (rect == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(rect.width() / imageView.getDrawable().getIntrinsicWidth(), rect.height() / imageView.getDrawable().getIntrinsicHeight());
        matrix.postTranslate(rect.left, rect.top);
        imageView.setImageMatrix(matrix);
        if (matrixChangeListener != null) {
            matrixChangeListener.onMatrixChanged(rect);
        }
    }

    private void tap(float x, float y) {
        if (imageView == null) {
            return;
        }
        RectF rect = shown();
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        } else if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
    }
}
