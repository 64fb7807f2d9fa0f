/*
 * Shows one image as a zoomable page and reports taps and zoom gestures to a host
 * ImageViewerPagerFragmentActivity. onCreateView chooses the source: a cached detail bitmap, the
 * file on disk through ImagePathLoader, or, when the file is missing, a thumbnail shown while
 * UrlDownloader fetches mURL. Zoom comes from a PhotoViewAttacher built lazily on the first touch
 * or when setMenuVisibility(true) is called, and torn down when it is called with false.
 * mFilePath, mThumbnail and mURL go through the saved state bundle so a recreated fragment can
 * rebuild its view.
 */
package com.milenex.rhmessenger.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.model.ImageData;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerPagerFragmentActivity;
import com.milenex.rhmessenger.listener.IRHMImageViewer;
import com.milenex.rhmessenger.task.UrlDownloader;
import com.milenex.rhmessenger.util.ImagePathLoader;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.io.File;
import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class ImagesFragment extends Fragment implements
		IRHMImageViewer
{
	private static final Logger logger = LoggerFactory
			.getLogger(ImagesFragment.class);
	/**
	 * Set by newInstance and restored in onCreate; mFilePath serves both as the source of cache
	 * keys and as the disk location.
	 */
	private String mFilePath, mThumbnail, mURL;
	private static final String KEY_URL = "ImagesFragment:URL";
	private static final String KEY_PATH = "ImagesFragment:PATH";
	private static final String KEY_THUMBNAIL = "ImagesFragment:THUMBNAIL";

	private View mView;
	private ImageView mPhotoView;

	private RHMTextView text;

	/**
	 * Sets the path, the thumbnail and the URL from which a missing file is downloaded.
	 */
	public static ImagesFragment newInstance(ImageData content)
	{
		// content must not be null; the fields are set directly, so after system recreation they
		// survive only through onSaveInstanceState.
		ImagesFragment fragment = new ImagesFragment();
		fragment.mFilePath = content.getFilepath();
		fragment.mThumbnail = content.getThumbnail();
		fragment.mURL = content.getUrl();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			if(savedInstanceState.containsKey(KEY_PATH))
			{
				mFilePath = savedInstanceState.getString(KEY_PATH);
			}
			if(savedInstanceState.containsKey(KEY_THUMBNAIL))
			{
				mThumbnail = savedInstanceState.getString(KEY_THUMBNAIL);
			}
			if(savedInstanceState.containsKey(KEY_URL))
			{
				mURL = savedInstanceState.getString(KEY_URL);
			}

		}
	}

	/**
	 * Counts matrix changes since the last reset; onMatrixChangedListener calls onImageZoom on
	 * every second change.
	 */
	private int matrixCount = 0;

	private void reset()
	{
		matrixCount = 0;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Restarting the count on resume keeps a change from before the pause from pairing with
		// one after it.
		reset();
	}

	/**
	 * Null whenever no attacher is live; attachImage creates one only in that state and
	 * removeImage returns to it.
	 */
	private PhotoViewAttacher mAttacher;

	private View.OnTouchListener onTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The first touch builds the attacher; returning false leaves the event unconsumed.
			attachImage();
			return false;
		}
	};

	private PhotoViewAttacher.OnMatrixChangedListener onMatrixChangedListener = new PhotoViewAttacher.OnMatrixChangedListener()
	{
		@Override
		public void onMatrixChanged(RectF rect)
		{
			logger.info("[Image] Matrix Changed");
			if(getActivity() != null)
			{
				// Trace from a reset: the first change sets the count to 1, the second resets it
				// to 0 and calls onImageZoom.
				if(matrixCount < 1)
				{
					matrixCount++;
				} else
				{
					reset();
					if(getActivity() instanceof ImageViewerPagerFragmentActivity)
					{
						((ImageViewerPagerFragmentActivity) getActivity()).onImageZoom();
					}
				}
			}

		}
	};

	private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener()
	{
		@Override
		public void onPhotoTap(View view, float x, float y)
		{
			logger.info("[Image] photo tap");
			// Tapping the photo and tapping the view outside it both call onImageClick, so the
			// host handles them alike.
			if(getActivity() != null
					&& getActivity() instanceof ImageViewerPagerFragmentActivity)
			{
				((ImageViewerPagerFragmentActivity) getActivity()).onImageClick();
			}
		}
	};

	private PhotoViewAttacher.OnViewTapListener onViewTapListener = new PhotoViewAttacher.OnViewTapListener()
	{
		@Override
		public void onViewTap(View view, float x, float y)
		{
			logger.info("[Image] View Tap");
			if(getActivity() != null
					&& getActivity() instanceof ImageViewerPagerFragmentActivity)
			{
				((ImageViewerPagerFragmentActivity) getActivity()).onImageClick();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.ui_images_gesture,
				container, false);
		mPhotoView = (ImageView) mView.findViewById(R.id.image);
		text = (RHMTextView) mView.findViewById(R.id.text);
		text.setVisibility(View.GONE);

		Bitmap bitmap = null;

		// Looks for the image under the DETAIL key first. On a miss, the next steps depend on
		// whether the file exists on disk.
		String key = BitmapHelper.getKeyImage(BitmapHelper.DETAIL, mFilePath);

		bitmap = BitmapCache.getInstance().getBitmapFromMemCache(key);
		if(bitmap != null)
		{
			mPhotoView.setImageBitmap(bitmap);
			// Drops any attacher from an earlier view so the next touch builds a fresh one bound
			// to this mPhotoView.
			this.removeImage();
			mPhotoView.setOnTouchListener(onTouch);
		} else
		{
			File file = new File(mFilePath);
			WeakReference<Context> contextRef = new WeakReference<Context>(getActivity());
			if(!file.exists())
			{
				// The file is missing, so the view shows the THUMBNAIL cached bitmap, or else the
				// thumbnail loaded from mThumbnail, while the full image downloads.
				key = BitmapHelper.getKeyImage(BitmapHelper.THUMBNAIL, mFilePath);
				bitmap = BitmapCache.getInstance().getBitmapFromMemCache(key);
				if(bitmap == null)
				{
					// Falls back to decoding the thumbnail file when the THUMBNAIL key misses.
					bitmap = BitmapLoader.loadBitmap(mThumbnail, false);
				}
				mPhotoView.setImageBitmap(bitmap);
				// key now holds the THUMBNAIL key, so the download is given that key along with
				// the view, the shown bitmap and OSInfo's width.
				UrlDownloader.getInstance()
				.loadImage1(contextRef,
						key, mURL, mPhotoView, null,
						bitmap, BitmapHelper.ImageQuality.High, null, OSInfo.getInstance().getWidth());
				this.removeImage();
				mPhotoView.setOnTouchListener(onTouch);
			} else
			{
				// Here bitmap is still null from the cache miss and key is still the DETAIL key.
				ImagePathLoader.getInstance()
				.loadImage(contextRef, key, mFilePath,
						mPhotoView, null, bitmap, null, true);
				this.removeImage();
				
				mPhotoView.setOnTouchListener(onTouch);
			}
		}

		return mView;
	}

	public void viewImage(Bitmap bitmap)
	{
		// Caches under mFilePath itself, while onCreateView looks up the key that
		// BitmapHelper.getKeyImage builds from it.
		BitmapCache.getInstance().addBitmapToMemoryCache(mFilePath, bitmap);
		mPhotoView.setImageBitmap(bitmap);
		text.setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PATH, mFilePath);
		outState.putString(KEY_THUMBNAIL, mThumbnail);
		outState.putString(KEY_URL, mURL);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only drops the reference; removeImage is what calls cleanup.
		mAttacher = null;
	}

	@Override
	public void attachImage()
	{
		// Does nothing before onCreateView sets mPhotoView or while an attacher exists, so
		// repeated touches build only one.
		if(mPhotoView != null && mAttacher == null)
		{
			mAttacher = new PhotoViewAttacher(mPhotoView);
			mAttacher.setZoomable(true);
			mAttacher.update();
			mAttacher.setOnMatrixChangeListener(onMatrixChangedListener);
			mAttacher.setOnPhotoTapListener(onPhotoTapListener);
			mAttacher.setOnViewTapListener(onViewTapListener);
		}
	}

	@Override
	public void removeImage()
	{
		// Called again with no attacher, it leaves mAttacher null and does nothing else.
		if(mAttacher != null) mAttacher.cleanup();
		mAttacher = null;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible)
	{
		super.setMenuVisibility(menuVisible);
		// The zoom count restarts on each visibility change; visible builds the attacher, hidden
		// removes it. Before onCreateView mPhotoView is null, so attachImage does nothing.
		reset();
		if(menuVisible)
		{
			attachImage();
		} else
		{
			removeImage();
		}
	}
}
