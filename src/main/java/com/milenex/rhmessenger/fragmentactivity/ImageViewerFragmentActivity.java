/*
 * Shows one image full screen with pinch zoom, plus a caption and an action-bar title chosen by
 * the caller. Intent extras, keyed by the TAG_ constants, fill the fields. setPreCondition,
 * reached from onCreate through findViewUIId, then starts an ImageTask.LoadImageWorker with the
 * source type, detail and key. The same fields go into the saved state and come back in
 * onRestoreInstanceState, before onResume calls populateView to write the caption and title.
 * showProgress, updateImage and showErrorMessage set the loading, loaded and failed views, while
 * LoadImage is a separate AsyncTask that resolves a bitmap from a path, a URI or a user's profile
 * picture.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.client.VcardXMPPManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ContactRepository;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.sharingfile.contact.ShareContact;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.task.ImageTask;
import com.milenex.rhmessenger.util.ResponseErrorUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageViewerFragmentActivity extends RHMFragmentActivity {


	private static final Logger logger = LoggerFactory.getLogger(ImageViewerFragmentActivity.class);

	public static final String TAG_IMAGE_CONTENT = "imageviewercontent";
	public static final String TAG_IMAGE_TYPE = "imageviewertype";
	public static final String TAG_IMAGE_KEY = "imagekey";
	public static final String TAG_IMAGE_DETAIL = "imagedetail";
	public static final String TAG_YOU = "isYou";
	public static final String TAG_DATE = "date";
	public static final String TAG_NAME = "name";

	/**
	 * Kind of image shown; each constant carries the string resource that populateView uses as the
	 * action-bar title. It travels in bundles as its ordinal, so reordering the constants changes
	 * what stored or sent ints mean.
	 */
	public enum ImageViewerContent {

		UserImage(R.string.action_title_image_title_user), ContactImage(
				R.string.action_title_image_title_contact), Image(
						R.string.action_title_image_title_default);

		private int resID;

		ImageViewerContent(int resID) {
			this.resID = resID;

		}

		public int getResID() {
			return resID;
		}

	};

	/**
	 * Where the image comes from; the value is handed to the load worker, and only Path gets a
	 * caption in populateView. Also travels as an ordinal.
	 */
	public enum ImageViewerType {

		Path, Uri, XMPP, HTTP

	};

	private ImageView mPhotoView;
	private TextView process;
	private TextView labelImageViewer;
	private PhotoViewAttacher mAttacher;
	/**
	 * Caption parts and load inputs, each null until populateBundle finds its key.
	 */
	private String mDate, mName, mKey, mDetail;
	private boolean isYou = false;
	/**
	 * Defaults kept when the bundle has no content or type key.
	 */
	private ImageViewerContent mContent = ImageViewerContent.Image;
	private ImageViewerType mType = ImageViewerType.Path;
	/**
	 * Held weakly so this field alone does not keep the worker reachable.
	 */
	private WeakReference<ImageTask.LoadImageWorker> loadImageRef;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : ImageViewerFragmentActivity is created");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.onCreate(savedInstanceState);

		registerListener();

		// The layout must be set before findViewUIId, whose lookups would otherwise return null
		// views and whose setPreCondition needs mPhotoView for the attacher.
		setContentView(R.layout.ui_image_viewer);

		findViewUIId();

	}

	public void findViewUIId() {

		super.findViewUIId();
		mPhotoView = (ImageView) findViewById(R.id.image);
		process = (TextView) findViewById(R.id.process);
		labelImageViewer = (TextView) findViewById(R.id.label_image_viewer);

		// Runs only after the lookups above, since the attacher wraps mPhotoView.
		setPreCondition();

	}

	/**
	 * Copies each present key into its field and leaves absent ones at their current value, so
	 * intent extras and saved state can be applied in turn; a null bundle changes nothing.
	 * Ordinals index straight into values(), so an int outside 0..length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void populateBundle(Bundle bundle){
		// Populate incoming bundle
		if (bundle != null) {

			if (bundle.containsKey(TAG_IMAGE_KEY)) {
				mKey = bundle.getString(TAG_IMAGE_KEY);
			}

			if (bundle.containsKey(TAG_IMAGE_CONTENT)) {
				mContent = ImageViewerContent.values()[bundle.getInt(TAG_IMAGE_CONTENT)];
			}

			if (bundle.containsKey(TAG_IMAGE_DETAIL)) {
				mDetail = bundle.getString(TAG_IMAGE_DETAIL);
			}

			if (bundle.containsKey(TAG_IMAGE_TYPE)) {
				mType = ImageViewerType.values()[bundle.getInt(TAG_IMAGE_TYPE)];
			}
			if (bundle.containsKey(TAG_YOU)) {
				// Passing isYou as the default keeps the current value if the entry is not a
				// boolean.
				isYou = bundle.getBoolean(TAG_YOU, isYou);
			}
			if (bundle.containsKey(TAG_NAME)) {
				mName = bundle.getString(TAG_NAME);
			}
			if (bundle.containsKey(TAG_DATE)) {
				mDate = bundle.getString(TAG_DATE);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Stores every field, nulls included, so populateBundle can rebuild the state on restore;
		// enums go in as ordinals.
		outState.putString(TAG_IMAGE_KEY, mKey);
		outState.putString(TAG_IMAGE_DETAIL, mDetail);
		outState.putInt(TAG_IMAGE_CONTENT, mContent.ordinal());
		outState.putInt(TAG_IMAGE_TYPE, mType.ordinal());
		outState.putBoolean(TAG_YOU, isYou);
		outState.putString(TAG_DATE, mDate);
		outState.putString(TAG_NAME, mName);
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this after onCreate, so the worker has already started from the intent
		// extras; the restored values only reach the caption and title that onResume writes next.
		populateBundle(savedInstanceState);

	}

	@Override
	protected void onResume() {

		super.onResume();
		populateView();

	}

	/**
	 * Only Path images get a caption. isYou replaces mName with the localized "you" string; with a
	 * date the caption is name, the date_at string and the date joined with no added spaces,
	 * otherwise the name alone.
	 */
	public void populateView() {


		if(mType.equals(ImageViewerType.Path)){
			if (isYou)
				mName = getString(R.string.group_member_you);
			if (mDate != null)
				labelImageViewer.setText(mName + getString(R.string.date_at) + mDate);
			else
				labelImageViewer.setText(mName);
		}

		// With no content key this is the default Image title.
		super.updateActionBar(getString(mContent.getResID()));	



	}

	/**
	 * Order matters: the action bar gets the default title first, and populateView replaces it on
	 * resume. The bundle is read before the worker is built, so the worker sees the intent's type,
	 * detail and key.
	 */
	public void setPreCondition() {

		super.initiateActionBar(R.string.action_title_image_title_default, 0, null,
				null);
		mAttacher = new PhotoViewAttacher(mPhotoView);
		mAttacher.setZoomable(true);
		populateBundle(this.getIntent().getExtras());
		ImageTask.LoadImageWorker worker = new ImageTask.LoadImageWorker(this,mType,mDetail,mKey);
		loadImageRef=new WeakReference<ImageTask.LoadImageWorker>(worker);
		AsynctaskUtils.executeAsyncTaskParallel(worker);

	}

	/**
	 * The null check covers calls that arrive before findViewUIId has found the views.
	 */
	public void showProgress(){
		if(process!=null){
			process.setVisibility(View.VISIBLE);
			process.setText(getString(R.string.alert_dialog_loading));
		}
	}
	
	/**
	 * Creates the attacher if missing and calls update() so PhotoView recomputes its zoom bounds
	 * for the drawable just set.
	 */
	private void updateImageAttacher(){
		
		if (mAttacher == null) {
			mAttacher = new PhotoViewAttacher(mPhotoView);
		}
		mAttacher.setZoomable(true);
		mAttacher.update();
	}
	
	/**
	 * Hides the loading text and shows the bitmap; does nothing while the views are not yet found.
	 */
	public void updateImage(Bitmap bitmap){
		if(mPhotoView!=null && process!=null){
			process.setVisibility(View.GONE);
			mPhotoView.setImageBitmap(bitmap);
			updateImageAttacher();
		}
	}

	/**
	 * A non-empty message shows inline in the progress text view; a null or empty one opens the
	 * global error dialog instead. Either way the placeholder drawable replaces the image and the
	 * attacher is refreshed for it.
	 */
	public void showErrorMessage(String message){

		if(process!=null && mPhotoView!=null){
			process.setVisibility(View.GONE);
			if (message != null && message.length() > 0) {
				process.setText(message);
				process.setVisibility(View.VISIBLE);
			} else {
				ResponseErrorUtils.showGlobalError(this,
						getString(R.string.alert_dialog_error_image_title),
						getString(R.string.alert_dialog_error_image_content));
			}
			mPhotoView.setImageResource(R.drawable.rhm_ic_thread_default);
			updateImageAttacher();
		}

	}

	/**
	 * params[0] is the source (file path, URI string or JID) and params[1] picks the branch,
	 * case-insensitively: "path", "uri" or "user". Any other value leaves bitmap null and returns
	 * false. message starts empty, so a failure without specific text falls back to the global
	 * error dialog in onPostExecute.
	 */
	class LoadImage extends AsyncTask<String, Integer, Boolean> {

		Bitmap bitmap;
		String message = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the loading text shows before the background
			// work starts.
			process.setVisibility(View.VISIBLE);
			process.setText(getString(R.string.alert_dialog_loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (params[1].equalsIgnoreCase("path")) {
					try {

						bitmap = BitmapLoader.loadBitmapEfficient(params[0],
								OSInfo.getInstance().getWidth(),
								OSInfo.getInstance().getHeight());

					} catch (Exception e) {
						// e.getMessage() may be null; onPostExecute then treats it like an empty
						// message.
						message = e.getMessage();
					}
				} else if (params[1].equalsIgnoreCase("uri")) {
					try {
						bitmap = BitmapLoader.loadBitmapEfficient(Uri
								.parse(params[0]), ImageViewerFragmentActivity.this,
								OSInfo.getInstance().getWidth(), OSInfo
								.getInstance().getHeight());
					} catch (IllegalArgumentException excp) {

						message = getString(R.string.alert_dialog_error_image_uri);

					}
				} else if (params[1].equalsIgnoreCase("user")) {
					// Tries three sources in order, each only while bitmap is still null: the
					// cached profile picture at the profile path plus filename plus ".jpg", then
					// the vCard's "avatar" bytes, then the phone contact's photo URI matched by
					// the JID's user ID.
					String filename = FilesUtils.getFilenameProfilePicture(XMPPClientConnection.getInstance().getUserIDfromJID(params[0]));
					String path = FilesUtils.getPathProfilePicture();
					String completePath = path + filename + ".jpg";
					File f = new File(completePath);
					if(f.exists()){
						bitmap = BitmapLoader.loadBitmapEfficient(completePath, OSInfo.getInstance().getWidth(),
								OSInfo.getInstance().getHeight());
					}
					if(bitmap==null){

						Bundle bundle=null;
						try {
							bundle=VcardXMPPManager.getInstance().loadVcard(params[0]);
						} catch (InphoChatException e) {
							// A vCard failure only records its text; bundle stays null, so the
							// contact-photo fallback below still runs.
							message=e.getMessage();
						}							
						if(bundle!=null && bundle.getByteArray("avatar")!=null){
							byte[] userImage = bundle.getByteArray("avatar");
							bitmap = BitmapLoader.loadBitmapEfficient(userImage, OSInfo.getInstance().getWidth(),
									OSInfo.getInstance().getHeight());
						}
						else{
							Uri photoUri = Uri.parse(""+ShareContact.getInstance().getPhotoURi(String.valueOf(ContactRepository.getInstance().getContactbyPhoneNumberFormatted(XMPPClientConnection.getInstance().getUserIDfromJID(params[0])).getContactID())));
							if (photoUri != null) {// from contact
								bitmap = BitmapLoader.loadBitmapEfficient(photoUri, ImageViewerFragmentActivity.this,
										OSInfo.getInstance().getWidth(), OSInfo
										.getInstance().getHeight());

							}
						}
					}
					// When every source failed, the no-image text replaces any earlier vCard error
					// text.
					if(bitmap==null){
						message=getString(R.string.alert_dialog_error_no_image);						
					}

				}

				if (bitmap != null) {
					return true;
				}

			} catch (Exception e) {

				// Any exception from the loaders or lookups ends here and yields false; message
				// keeps whatever a branch set before the throw.
				LoggerUtils.getInstance().writeLogError(logger, "Null Pointer ",e);
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Runs on the UI thread; the loading text is hidden in both outcomes and shown again
			// only to carry an error message.
			process.setVisibility(View.GONE);
			if (result) {
				mPhotoView.setImageBitmap(bitmap);
				if (mAttacher == null) {
					mAttacher = new PhotoViewAttacher(mPhotoView);
				}
				mAttacher.setZoomable(true);
				mAttacher.update();
			} else {
				if (message != null && message.length() > 0) {
					process.setText(message);
					process.setVisibility(View.VISIBLE);
				} else {
					ResponseErrorUtils.showGlobalError(ImageViewerFragmentActivity.this,
							getString(R.string.alert_dialog_error_image_title),
							getString(R.string.alert_dialog_error_image_content));
				}
				mPhotoView.setImageResource(R.drawable.rhm_ic_thread_default);
			}

		}

	}

	@Override
	public void onBackPressed() {

		// Back navigation always reports RESULT_OK, even when no image loaded.
		slideBack(Activity.RESULT_OK);

	}

}
