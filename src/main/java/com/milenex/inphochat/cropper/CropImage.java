/*
 * Crop activity built in code without a layout file. onCreate decodes the picture so its longest
 * side is at most MAX_SIDE, then builds a CropView and two buttons. save maps the frame from view
 * to bitmap coordinates, crops, optionally scales and overwrites the source file. CropView holds
 * the on-screen image rectangle and the frame: onSizeChanged sets both, touch events move or
 * resize the frame inside the image, and getCropInBitmap converts the frame back for save. path
 * and bitmap are set once in onCreate and shared with save.
 */
package com.milenex.inphochat.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen. Shows the picture at the "image-path" extra with a frame of the "aspectX":"aspectY"
 * ratio: dragging inside the frame moves it, dragging its lower right corner resizes it. OK writes
 * the framed part over the same file as JPEG, sized to fit "outputX" x "outputY" when "scale" is
 * set, and returns RESULT_OK with "image-path"; back or cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity {
	private static final Logger logger = LoggerFactory.getLogger(CropImage.class);

	/** Longest side the picture is loaded with. */
	private static final int MAX_SIDE = 2048;

	private String path;
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		path = extras != null ? extras.getString("image-path") : null;
		// A missing extra or a failed decode ends the activity as cancelled before any view is
		// built, so save never runs without a bitmap.
		bitmap = path != null ? decode(path) : null;
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = extras.getInt("aspectX", 1);
		int aspectY = extras.getInt("aspectY", 1);
		// A zero or negative side would give a broken ratio, so either one falls back to a 1:1
		// frame; for example, 4 and 3 give 1.333.
		cropView = new CropView(this, bitmap, aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 1f);

		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		LinearLayout buttons = new LinearLayout(this);
		// Zero width with weight 1 each splits the bar evenly between the two buttons.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		// Zero height with weight 1 lets the crop view take all the height left after the button
		// bar.
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size until the longest side fits. For a picture 5000 wide: 5000/1 and
		// 5000/2=2500 are too big, 5000/4=1250 fits, so inSampleSize ends at 4.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private void save() {
		Bundle extras = getIntent().getExtras();
		// The frame is in view coordinates; getCropInBitmap rescales it to the decoded bitmap.
		RectF r = cropView.getCropInBitmap();
		// Rounding can push the rectangle a pixel past the bitmap, so x, y, w and h are clamped to
		// its edges and kept at least 1 pixel, as createBitmap requires.
		int x = Math.max(0, Math.round(r.left));
		int y = Math.max(0, Math.round(r.top));
		int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(r.width())));
		int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(r.height())));
		Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
		int outputX = extras.getInt("outputX", 0);
		int outputY = extras.getInt("outputY", 0);
		if (extras.getBoolean("scale", false) && outputX > 0 && outputY > 0) {
			// One factor for both sides keeps the crop's ratio and fits it inside outputX x
			// outputY: a 1000x500 crop with 300x300 gives min(0.3, 0.6)=0.3, so 300x150.
			float f = Math.min((float) outputX / w, (float) outputY / h);
			cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * f)), Math.max(1, Math.round(h * f)), true);
		}
		FileOutputStream out = null;
		try {
			// Writes over the source path itself, so the original picture is replaced by the crop.
			out = new FileOutputStream(path);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		} catch (IOException e) {
			logger.error("Exception when saving crop", e);
			setResult(RESULT_CANCELED);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error("Exception ", e);
				}
			}
		}
		// Finishes in both outcomes; the result set above tells the caller which one happened.
		finish();
	}

	/**
	 * The picture fitted in the view, with the crop frame over it and the rest dimmed.
	 */
	private static class CropView extends View {
		private final Bitmap bitmap;
		private final float aspect;
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		/**
		 * 32 dp converted to pixels: the grab distance around the corner and the smallest frame
		 * width allowed while resizing.
		 */
		private final float touchSize;
		/**
		 * Where the scaled picture sits in the view; onTouchEvent keeps frame inside it.
		 */
		private RectF image = new RectF();
		private RectF frame = new RectF();
		private float lastX, lastY;
		private boolean moving, resizing;

		CropView(Context context, Bitmap bitmap, float aspect) {
			super(context);
			this.bitmap = bitmap;
			this.aspect = aspect;
			touchSize = 32 * context.getResources().getDisplayMetrics().density;
		}

		/**
		 * Starts with the largest frame of the ratio that fits in the picture, centred.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fit factor so the whole picture shows: a 1000x500 bitmap in a 500x800 view gives
			// min(0.5, 1.6)=0.5, a 500x250 image centred vertically.
			float f = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * f, ih = bitmap.getHeight() * f;
			image = new RectF((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			// Largest frame of the ratio inside the image, capped by the image width or by its
			// height times aspect: for that 500x250 image at aspect 1, fw=min(500, 250)=250 and
			// fh=250.
			float fw = Math.min(iw, ih * aspect), fh = fw / aspect;
			frame = new RectF(image.centerX() - fw / 2, image.centerY() - fh / 2, image.centerX() + fw / 2, image.centerY() + fh / 2);
		}

		RectF getCropInBitmap() {
			// The image is scaled evenly, so one factor from the widths serves both axes; a
			// 500-wide image of a 1000-wide bitmap gives f=2.
			float f = bitmap.getWidth() / image.width();
			return new RectF((frame.left - image.left) * f, (frame.top - image.top) * f,
					(frame.right - image.left) * f, (frame.bottom - image.top) * f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The bitmap is stretched into image, and the four dim rectangles then cover the parts
			// of the image above, below, left and right of the frame.
			canvas.drawBitmap(bitmap, null, image, paint);
			Paint dim = new Paint();
			dim.setColor(Color.argb(128, 0, 0, 0));
			canvas.drawRect(image.left, image.top, image.right, frame.top, dim);
			canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, dim);
			canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, dim);
			canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, dim);
			Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
			line.setColor(Color.WHITE);
			line.setStyle(Paint.Style.STROKE);
			line.setStrokeWidth(2);
			canvas.drawRect(frame, line);
			canvas.drawCircle(frame.right, frame.bottom, touchSize / 4, line);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			float x = ev.getX(), y = ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Resizing wins when the touch is near the corner, even inside the frame;
				// otherwise a touch inside moves the frame, and a touch outside does neither.
				resizing = Math.abs(x - frame.right) < touchSize && Math.abs(y - frame.bottom) < touchSize;
				moving = !resizing && frame.contains(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (moving) {
					// Clamps each step so the frame stays within the image: dx lies between the
					// room on the left, zero or negative, and the room on the right.
					float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, x - lastX));
					float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, y - lastY));
					frame.offset(dx, dy);
				} else if (resizing) {
					// Width follows the finger from the fixed top-left corner, at least touchSize
					// and no wider than the image allows.
					float fw = Math.max(touchSize, Math.min(x - frame.left, image.right - frame.left));
					// Also caps the width so the height derived from the ratio stays above the
					// image bottom.
					fw = Math.min(fw, (image.bottom - frame.top) * aspect);
					frame.right = frame.left + fw;
					frame.bottom = frame.top + fw / aspect;
				}
				invalidate();
				break;
			default:
				// Up, cancel and any other action end the drag.
				moving = resizing = false;
				break;
			}
			// Stored on every event, DOWN included, so the next MOVE step is measured from the
			// last position.
			lastX = x;
			lastY = y;
			return true;
		}
	}
}
