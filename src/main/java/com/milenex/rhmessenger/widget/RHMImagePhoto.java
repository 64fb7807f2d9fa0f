/*
 * A tappable picture widget that, in Edit mode, opens a bottom dialog offering delete, camera or
 * gallery, then sends the picked picture through a crop step before showing it. A tap calls
 * showDialog, which starts the camera or gallery activity with CAMERA_CONSTANT or PHOTO_CONSTANT.
 * The host activity must forward its results to onActivityResult, which routes them to
 * processImage. processImage builds an ImagesModel and starts a crop with CROP_CONSTANT, and the
 * second forwarded result loads the picture into mImage. photos, selectedImagePath and
 * isCurrentProgress carry state across these two activity round trips.
 */
package com.milenex.rhmessenger.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.sharingfile.ShareImages;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CropUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.TouchEvent;
import com.milenex.rhmessenger.listener.IRHMImagePhotoMedia;
import com.milenex.rhmessenger.util.ImagePathLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Tapping does nothing until initiate or setImageType has run redraw, because only redraw attaches
 * onImageViewClick to the image.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RHMImagePhoto extends RelativeLayout implements IRHMImagePhotoMedia {
	private static final Logger logger = LoggerFactory.getLogger(RHMImagePhoto.class);
	/**
	 * Holds the model for the current picture; it is null before any pick, after the delete
	 * option, or after setImageModel(null).
	 */
	private ImagesModel photos;
	private Dialog dialogPhoto;
	protected ImageView mImage;
	protected RHMTextView mButton;
	/**
	 * True from the moment a camera, gallery or crop activity is launched until its result is
	 * handled or the dialog is dismissed; callers read it through isCurrentProgress().
	 */
	private boolean isCurrentProgress;
	/**
	 * Set only by the dialog's delete option and cleared only through setDelete, so it stays true
	 * after a later pick.
	 */
	private boolean isDelete;
	/**
	 * Copied into each new model by updateImageModelTag; the String setTag overload below writes
	 * it.
	 */
	private String tag = "image_photo";
	/**
	 * The value "temp_cover_photo" makes processImage use the cover crop sized to this view; any
	 * other id uses the generic crop.
	 */
	protected String photoID = "temp_image";
	private String selectedImagePath;
	private ImageType imageType = ImageType.Edit;
	private OnPhotoClickListener onPhotoClickListener;
	private Drawable defaultDrawable;
	private boolean isEnableThumbnail;

	public enum ImageType {
		View, Edit
	}

	public RHMImagePhoto(Context context) {
		this(context, null);		
	}

	public RHMImagePhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public interface OnPhotoClickListener {
		public void onPhotoDelete();

		public void onPhotoGallery();

		public void onPhotoCamera();
	}

	public void setOnPhotoClick(OnPhotoClickListener onPhotoClickListener) {
		this.onPhotoClickListener = onPhotoClickListener;
	}

	protected void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_image_photo, this, true);
		mImage = (ImageView) view.findViewById(R.id.image_view);
		mButton = (RHMTextView) view.findViewById(R.id.image_button);
		mImage.setOnTouchListener(new TouchEvent());
	}

	public void updateTextColor(int color) {
		if (mButton != null)
			mButton.setTextColor(color);
	}

	/**
	 * Results other than RESULT_OK are ignored and leave isCurrentProgress unchanged. Any
	 * exception, including one thrown inside processImage, is caught here and only logged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, String jid, Activity activity) {
		try {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case AppConstant.CROP_CONSTANT:
					// photos was set by processImage before the crop was launched, so the
					// thumbnail can be attached to it; without a prior pick this throws and is
					// caught below.
					if (isEnableThumbnail) {
						String base64 = ShareImages.getInstance().thumbnail(selectedImagePath);
						photos.setThumbnail(base64);
					}
					ImagePathLoader.getInstance().loadImage(new WeakReference<Context>(getContext()), selectedImagePath, selectedImagePath, mImage,
							null, null, defaultDrawable, false);
					isCurrentProgress = false;
					break;

				// Each of the three pick results goes through processImage, which starts a crop,
				// so the picture appears only after the CROP_CONSTANT result arrives.
				case AppConstant.PHOTO_CONSTANT:
				case AppConstant.CAMERA_CONSTANT:
				case AppConstant.IMAGE_KITKAT_GALLERY_CONSTANT:
					processImage(requestCode, resultCode, data, jid, activity);
					break;
				default:
					isCurrentProgress = false;
					break;
				}
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Intent from contact list null");
		}
	}

	private void processImage(int requestCode, int resultCode, Intent data, String jid, Activity activity) {
		isCurrentProgress = true;
		// The media type comes from getMediaType, so this class builds channel models and
		// RHMImagePhotoCircle builds group models.
		photos = ShareImages.getInstance().getImageModel(resultCode, requestCode, data, getMediaType(), jid);
		updateImageModelTag();
		selectedImagePath = photos.getFilePath();
		if (getPhotoID().equalsIgnoreCase("temp_cover_photo")) {
			// The view's current pixel size is passed to the cover crop; getWidth and getHeight
			// return 0 if the view has not been laid out yet.
			int width = mImage.getWidth();
			int height = mImage.getHeight();
			activity.startActivityForResult(CropUtils.getInstance().cropCover(selectedImagePath, activity, width, height), AppConstant.CROP_CONSTANT);
		} else {
			activity.startActivityForResult(CropUtils.getInstance().cropIntent(true, selectedImagePath, activity), AppConstant.CROP_CONSTANT);
		}
	}

	public void setButtonText(String text, int gravity) {
		if (mButton != null) {
			mButton.setGravity(gravity);
			mButton.setText(text);
		}
	}

	/**
	 * Builds a fresh dialog on each call: full width, content height, anchored to the bottom edge,
	 * and with the no-dim style.
	 */
	private void showDialog() {
		dialogPhoto = new Dialog(getContext(), R.style.alert_dialog_custom_no_dim);
		dialogPhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPhoto.setContentView(R.layout.ui_toast_image_dialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialogPhoto.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DialogAnimation);
		RHMButton mCancel = (RHMButton) dialogPhoto.findViewById(R.id.btn_cancel);
		LinearLayout mDelete = (LinearLayout) dialogPhoto.findViewById(R.id.tab_delete_prof);
		LinearLayout mCamera = (LinearLayout) dialogPhoto.findViewById(R.id.tab_camera_prof);
		LinearLayout mGallery = (LinearLayout) dialogPhoto.findViewById(R.id.tab_gallery_prof);

		// Cancel
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAlertDialog(dialogPhoto);
			}
		});

		// Delete
		mDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is notified before the model is cleared and the default drawable is
				// shown.
				if (onPhotoClickListener != null)
					onPhotoClickListener.onPhotoDelete();
				isDelete = true;
				photos = null;
				mImage.setImageDrawable(defaultDrawable);
				dismissAlertDialog(dialogPhoto);
			}
		});

		// Camera
		mCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (onPhotoClickListener != null)
						onPhotoClickListener.onPhotoCamera();
					dismissAlertDialog(dialogPhoto);
					// The temp image folder is emptied before each capture, and the new file is
					// named from the current time with a .jpg suffix.
					FilesUtils.getInstance().deleteAllFilesFromTempImages();
					File folder = new File(FilesUtils.getPathTempCameraImages());
					if (!folder.exists()) {
						folder.mkdirs();
					}
					File f = new File(FilesUtils.getPathTempCameraImages() + CalendarUtils.getInstance().getSentTime(new Date()) + ".jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri mImageCaptureUri = null;
					String state = Environment.getExternalStorageState();
					// EXTRA_OUTPUT points at the file only when external storage is mounted;
					// otherwise a null Uri is put in the extra.
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						mImageCaptureUri = Uri.fromFile(f);
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					intent.putExtra("return-data", true);
					// Set after dismissAlertDialog, because dismissing a showing dialog resets the
					// flag to false.
					isCurrentProgress = true;
					// Only an Activity context can launch the camera; with any other context
					// nothing starts, but the flag stays true.
					if (getContext() instanceof Activity) {
						((Activity) getContext()).startActivityForResult(intent, AppConstant.CAMERA_CONSTANT);
					}
				} catch (Exception e) {
					logger.error("Exception ", e);
				}
			}
		});

		// Gallery
		mGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					if (onPhotoClickListener != null)
						onPhotoClickListener.onPhotoGallery();
					dismissAlertDialog(dialogPhoto);
					Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					isCurrentProgress = true;
					if (getContext() instanceof Activity) {
						((Activity) getContext()).startActivityForResult(galleryIntent, AppConstant.PHOTO_CONSTANT);
					}

				} catch (Exception e) {
					logger.error("Exception ", e);
				}
			}
		});
		dismissAlertDialog(dialogPhoto);
		dialogPhoto.show();
	}

	/**
	 * Clears isCurrentProgress only when the dialog was actually showing; exceptions from dismiss
	 * are logged and swallowed.
	 */
	private void dismissAlertDialog(Dialog d) {
		try {
			if (d.isShowing()) {
				d.dismiss();
				isCurrentProgress = false;
			}
		} catch (Exception e) {
			logger.error("Exception ", e);
		}
	}

	/**
	 * Must be called before the widget reacts to taps; it also resets isCurrentProgress.
	 */
	public void initiate(ImageType imageType, Drawable defaultDrawable, boolean isEnableThumbnail) {
		this.isCurrentProgress = false;
		this.imageType = imageType;
		this.defaultDrawable = defaultDrawable;
		this.isEnableThumbnail = isEnableThumbnail;
		redraw();
	}

	/**
	 * View mode hides the button but does not detach a listener set earlier; onImageViewClick
	 * itself ignores taps unless the type is Edit.
	 */
	private void redraw() {
		switch (imageType) {
		case Edit:
			mButton.setVisibility(View.VISIBLE);
			mImage.setClickable(true);
			mImage.setOnClickListener(onImageViewClick);
			break;

		default:
			mButton.setVisibility(View.GONE);
			break;
		}

	}

	protected OnClickListener onImageViewClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (imageType == ImageType.Edit) {
				// A tap while the dialog is showing closes it instead of opening a second one.
				if (dialogPhoto != null && dialogPhoto.isShowing()) {
					dismissAlertDialog(dialogPhoto);
				} else {
					showDialog();
				}

			} else if (imageType == ImageType.View) {

			}
		}
	};

	public ImageType getImageType() {
		return imageType;
	}

	public void setImageType(ImageType imageType) {
		this.imageType = imageType;
		redraw();
	}

	public void setImageBitmap(Bitmap bitmap) {
		if (mImage != null)
			mImage.setImageBitmap(bitmap);
	}

	public void setImageDrawable(Drawable drawable) {
		if (mImage != null)
			mImage.setImageDrawable(drawable);
	}

	public void setImageResource(int resourceID) {
		if (mImage != null)
			mImage.setImageResource(resourceID);
	}

	public ImageView getImageView() {
		return mImage;
	}

	public ImagesModel getImageModel() {
		return photos;
	}

	/**
	 * Passing null also resets the image to defaultDrawable; a non-null model does not change what
	 * is displayed.
	 */
	public void setImageModel(ImagesModel photos) {
		this.photos = photos;
		if (photos == null) {
			setImageDrawable(defaultDrawable);
		}
	}

	public void updateImageModelTag() {
		if (photos != null)
			photos.setTag(tag);
	}

	/**
	 * Does nothing when there is no model; channel must be non-null otherwise.
	 */
	public void updateChannelContent(Channel channel) {
		if (photos != null) {
			photos.setChannel(channel);
			photos.setName(channel.getName());
			photos.setJid(channel.getChannelKey());
		}
	}

	public void setPhotoID(String photoID) {
		this.photoID = photoID;
	}

	public String getPhotoID() {
		return photoID;
	}

	public boolean isCurrentProgress() {
		return isCurrentProgress;
	}

	/**
	 * Narrows View.getTag's return type to String and returns the field rather than the view's own
	 * tag.
	 */
	@Override
	public String getTag() {
		return tag;
	}

	/**
	 * An overload of View.setTag(Object); a String argument binds here and changes only the field.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public FilesUtils.MediaType getMediaType() {
		return FilesUtils.MediaType.channel;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
