/*
 * Runs the profile settings screen, which shows the account's picture and nickname and lets the
 * user rename, change or delete the picture, or import both from Facebook. findViewUIId binds the
 * views, then setPreCondition registers this activity as the profile-picture listener, fills the
 * views from the cached account and configures the Facebook buttons, and createListener wires the
 * clicks. A cropped picture goes through SaveVcardTask, and a Facebook import goes from a /me
 * request through gettingUserInFormation into getUserInformation. Both tasks only queue an upload
 * with UploadFile and leave the shared progressDialog open until onProfileChangedSuccess reports
 * the outcome, or until onProfileChangeNotQueued runs when queuing fails. Deleting the picture
 * uses doDeleteVcard, which has its own dialog and updates the view itself.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.VcardXMPPManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.listener.ProfilePictureChangeListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.sharingfile.UploadFile;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FacebookConnectUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.GalleryData;
import com.milenex.rhmessenger.listener.manager.ProfilePictureChangeListenerManager;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ImagePathLoader;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMImagePhoto;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Implements ProfilePictureChangeListener so that, once setPreCondition registers it, upload
 * results come back through onProfileChangedSuccess.
 */
public class ProfileSettingFragmentActivity extends RHMFragmentActivity implements ProfilePictureChangeListener {

    private static final Logger logger = LoggerFactory.getLogger(ProfileSettingFragmentActivity.class);

    private RelativeLayout relativeLayoutProfileName;
    private RHMImagePhoto mImagePhoto;
    private LoginButton btnimportFacebook, logoutfacebook;
    /**
     * Graph user from the latest /me response; getUserInformation reads it on its background
     * thread, so it must be set before that task starts.
     */
    private GraphUser user;
    /**
     * Starts as an unexecuted instance so its status is PENDING and the first doSaveVcard passes
     * its check; an AsyncTask can run only once, so doSaveVcard swaps in a new instance for each
     * run.
     */
    private SaveVcardTask saveVcardTask = new SaveVcardTask();
    private TextView profileName;
    /**
     * Static, so it is shared by every instance of this screen; it blocks a second /me request
     * from btnimportFacebook1 while one is in flight and is cleared in that request's callback.
     */
    public static boolean isFacebookClicked = false;
    /**
     * Nickname taken from the Facebook bundle key "nickName" while the import task runs.
     */
    private String name;
    /**
     * Same PENDING-or-FINISHED reuse rule as saveVcardTask, applied in gettingUserInFormation.
     */
    private getUserInformation gettingUserInformation = new getUserInformation();
    private Button btnimportFacebook1;
    /**
     * Shared by getUserInformation and SaveVcardTask, so it holds whichever dialog was created
     * last; it is closed either in onProfileChangeNotQueued or in onProfileChangedSuccess.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtils.getInstance().writeLogDebug(logger, "onCreate: ProfileSettingFragmentActivity is created");

        // The soft input mode is set before the content view is created, so the keyboard stays
        // hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_profile_setting);

        // Must follow setContentView, because every lookup in findViewUIId searches the layout set
        // here.
        findViewUIId();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Facebook setup also runs from setPreCondition during onCreate, so on a first start
        // it runs twice; the second run restyles the buttons, installs the callbacks again and
        // picks the visible buttons from the current session.
        setFacebookBtnVisibility();
    }

    @Override
    public void onBackPressed() {
        // Marks "Settings" as the current fragment before sliding back with RESULT_OK.
        ContextUtils.setCurrentFragment("Settings");

        slideBack(RESULT_OK);
    }

    /**
     * Click handler that takes a View and leads to the same path as the back key.
     */
    public void doLeft(View v) {
        onBackPressed();
    }

    @Override
    public void findViewUIId() {
        super.findViewUIId();

        relativeLayoutProfileName = (RelativeLayout) findViewById(R.id.profile_edit_name);
        mImagePhoto = (RHMImagePhoto) findViewById(R.id.profile_img);
        btnimportFacebook = (LoginButton) findViewById(R.id.import_facebook_data);
        btnimportFacebook1 = (Button) findViewById(R.id.import_facebook_data_1);
        logoutfacebook = (LoginButton) findViewById(R.id.logout_facebook);
        profileName = (TextView) findViewById(R.id.edit_profile_name);

        // Both calls use the fields assigned above, so they must come after the lookups.
        setPreCondition();
        createListener();
    }

    public void setPreCondition() {
        // From here on, profile-change results reach this instance's onProfileChangedSuccess.
        ProfilePictureChangeListenerManager.getInstance().setCurrentImplementation(this);

        mImagePhoto.initiate(RHMImagePhoto.ImageType.Edit, DefaultDrawable.getInstance().getSingleImage(), true);
        mImagePhoto.setImageModel(null);
        mImagePhoto.setButtonText(getString(R.string.edit_profile_text), Gravity.CENTER);
        mImagePhoto.updateTextColor(getResources().getColor(android.R.color.black));

        // Shows the cached photo, or the default image, right away, and then asks VcardXMPPManager
        // to load the personal image.
        setImageView();

        VcardXMPPManager.getInstance().loadPersonalImage();

        // The nickname comes from the cached active account; onActivityResult and
        // onProfileChangedSuccess later overwrite it.
        profileName.setText(Cache.getActiveAccount().getNickname());

        super.initiateActionBar(R.string.action_title_profile, 0, null, null);
        setFacebookBtnVisibility();
    }

    /**
     * Styles both Facebook buttons from the theme, installs the login error and session callbacks,
     * and then shows buttons to match the active session. This method only ever sets buttons
     * VISIBLE; buttons are hidden only by the session callbacks.
     */
    public void setFacebookBtnVisibility() {
        // Loading the facebook Icon from theme resources
        // For login button
        btnimportFacebook.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getInstance().getDrawable(new WeakReference<>(this), R.attr.rhmFacebookIcon), null, null, null);
        // For login button 1
        btnimportFacebook1.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getInstance().getDrawable(new WeakReference<>(this), R.attr.rhmFacebookIcon), null, null, null);

        // Loading the data from the theme resource and apply to the button
        btnimportFacebook.setTextColor(ThemeUtils.getInstance().getColor(new WeakReference<>(this), R.attr.rhmFontColorDefault));
        // The login button's background and text color come from theme attributes, so they follow
        // the current theme rather than the Facebook widget defaults.
        btnimportFacebook.setBackgroundDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<>(this), R.attr.rhmButtonSelector));
        // Padding is set after the background, because setting a background drawable can replace
        // the view's padding.
        btnimportFacebook.setPadding(getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_padding_left), getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_padding_top), getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_padding_right), getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_padding_bottom));

        // Shows an alert when the login fails
        btnimportFacebook.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                LoggerUtils.getInstance().writeLogDebug(logger, "setPreCondition: Facebook error");

                Log.i("Error", "Error " + error.getMessage());

                showAlert(error.getMessage());
            }
        });

        // These read permissions are requested when the login button starts a login.
        btnimportFacebook.setReadPermissions(Arrays.asList("basic_info", "email", "user_birthday"));
        // When a login opens the session, a /me request starts at once and a non-null user goes to
        // gettingUserInFormation, so signing in also imports the profile.
        btnimportFacebook.setSessionStatusCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state,
                             Exception exception) {
                if (session.isOpened()) {
                    LoggerUtils.getInstance().writeLogDebug(logger, "setSessionStatusCallback: status callback");
                    // make request to the /me API
                    Request.newMeRequest(session, new Request.GraphUserCallback() {

                        // callback after Graph API response with user
                        // object
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (user != null) {
                                ProfileSettingFragmentActivity.this.user = user;
                                gettingUserInFormation();
                            }
                        }
                    }).executeAsync();

                } else if ((exception != null) && !exception.getMessage().contains("cancel") && !exception.getMessage().contains("The user denied the app")) {
                    // An exception whose message contains "cancel" or "The user denied the app"
                    // ends without an alert; any other failure puts the buttons back in the
                    // logged-out layout on the UI thread and shows the message.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            btnimportFacebook.setVisibility(View.VISIBLE);
                            btnimportFacebook1.setVisibility(View.GONE);
                            logoutfacebook.setVisibility(View.GONE);
                        }
                    });
                    showAlert(exception.getMessage());
                }
            }
        });
        // When the logout button closes the session, only the plain login button stays visible.
        logoutfacebook.setSessionStatusCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state,
                             Exception exception) {
                if (session.isClosed()) {

                    // The view changes are posted to the UI thread from the session callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            btnimportFacebook.setVisibility(View.VISIBLE);
                            btnimportFacebook1.setVisibility(View.GONE);
                            logoutfacebook.setVisibility(View.GONE);
                        }
                    });
                } else if (exception != null && !exception.getMessage().contains("cancel") && !exception.getMessage().contains("The user denied the app")) {
                    // Uses the same filter on cancel and denial messages as the login callback.
                    showAlert(exception.getMessage());
                }
            }
        });

        // With an open session, the direct import button and the logout button are shown;
        // otherwise only the login button is.
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            btnimportFacebook1.setVisibility(View.VISIBLE);
            logoutfacebook.setVisibility(View.VISIBLE);
        } else {
            btnimportFacebook.setVisibility(View.VISIBLE);
        }
    }

    public void showAlert(String title) {
        LoggerUtils.getInstance().writeLogDebug(logger, "showAlert: alert dialog is shown");

        // The message becomes the alert title, and the body is always the generic error text.
        ResponseErrorUtils.showGlobalError(this, title, getString(R.string.error_message_body));
    }

    /**
     * Handles failure before an upload is queued: it closes the shared dialog and shows the
     * failure alert, using the task's exception text or the default content when that is null. For
     * example, SaveVcardTask run while offline shows "You are not Connected to the internet please
     * try again later".
     */
    private void onProfileChangeNotQueued(String exception) {
        try {
            // The dismiss is wrapped in a try because the dialog may belong to a window that is no
            // longer attached; such errors are only logged.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
        }
        ResponseErrorUtils.showGlobalError(this, getString(R.string.alert_dialog_change_profile_failure_title), exception != null ? exception : getString(R.string.alert_dialog_change_profile_failure_content));
    }

    /**
     * Does nothing when the photo widget or its image view is missing; otherwise it loads the
     * cached photo path through ImagePathLoader, with the default image as a placeholder, or shows
     * the default image when the path is null or empty.
     */
    public void setImageView() {
        if (mImagePhoto == null || mImagePhoto.getImageView() == null) {
            return;
        }

        if (Cache.getActiveAccount().getPhoto() != null && !Cache.getActiveAccount().getPhoto().equals("")) {

            ImagePathLoader.getInstance().loadImage(new WeakReference<>(this), Cache.getActiveAccount().getPhoto(), Cache.getActiveAccount().getPhoto(), mImagePhoto.getImageView(), "", null, DefaultDrawable.getInstance().getSingleImage(), false);

        } else {
            mImagePhoto.getImageView().setImageDrawable(DefaultDrawable.getInstance().getSingleImage());
        }

    }

    public void createListener() {
        // Opens the name editor with REQUEST_PROFILE_NAME; on RESULT_OK, onActivityResult reloads
        // the nickname from the cache.
        relativeLayoutProfileName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger, "createListener: change profile name is clicked");

                IntentUtils.justSlide(ProfileSettingFragmentActivity.this, ProfileEditSettingFragmentActivity.class, new Bundle(), true, Constant.REQUEST_PROFILE_NAME);
            }
        });

        // This button is shown only with an open session, so it imports from the active session
        // without a new login.
        btnimportFacebook1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFacebookClicked) {
                    isFacebookClicked = true;
                    LoggerUtils.getInstance().writeLogDebug(logger, "createListener: Facebook is clicked");

                    Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (user != null) {
                                ProfileSettingFragmentActivity.this.user = user;

                                gettingUserInFormation();
                            } else {
                                // A null user, such as from a failed Graph request, gives an alert
                                // instead of an import.
                                showAlert("Failed to connect with Server Facebook!");
                            }

                            // The flag is cleared only here, when the request's callback runs,
                            // whatever the result.
                            isFacebookClicked = false;
                        }
                    }).executeAsync();
                }
            }
        });

        // Delete starts the avatar removal task. Camera and gallery only mark GalleryData as
        // current; the matching request codes are handled in onActivityResult.
        mImagePhoto.setOnPhotoClick(new RHMImagePhoto.OnPhotoClickListener() {
            @Override
            public void onPhotoDelete() {
                doDeleteVcard();
            }

            @Override
            public void onPhotoCamera() {
                GalleryData.getInstance().setCurrentGallery(true);
            }

            @Override
            public void onPhotoGallery() {
                GalleryData.getInstance().setCurrentGallery(true);
            }
        });
    }

    /**
     * A newly built task is always PENDING, so this check always passes and each call starts
     * another delete task with no parameters.
     */
    public void doDeleteVcard() {
        doDeleteVcard taskDeleteVcard = new doDeleteVcard();
        if (taskDeleteVcard.getStatus() == AsyncTask.Status.PENDING || taskDeleteVcard.getStatus() == AsyncTask.Status.FINISHED) {
            AsynctaskUtils.executeAsyncTaskParallel(taskDeleteVcard, new String[0]);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The gallery flag is cleared first, set again for image results, and cleared once
            // more after a crop result is handed to the upload.
            GalleryData.getInstance().setCurrentGallery(false);

            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK) {
                // Photo, camera, KitKat gallery and crop results are passed to the photo widget
                // together with the account JID.
                if (requestCode == AppConstant.PHOTO_CONSTANT
                        || requestCode == AppConstant.CAMERA_CONSTANT
                        || requestCode == AppConstant.IMAGE_KITKAT_GALLERY_CONSTANT
                        || requestCode == AppConstant.CROP_CONSTANT) {
                    if (mImagePhoto != null) {
                        mImagePhoto.onActivityResult(requestCode, resultCode, data, Cache.getActiveAccount().getJid(), this);

                        GalleryData.getInstance().setCurrentGallery(true);

                        // The edited image comes back with its path and is uploaded
                        if (requestCode == AppConstant.CROP_CONSTANT) {
                            // Only the crop step returns the final file, under the "image-path"
                            // extra, and SaveVcardTask uploads that path.
                            String path = data.getStringExtra("image-path");

                            doSaveVcard(path);

                            GalleryData.getInstance().setCurrentGallery(false);
                        }
                    }
                } else if (requestCode == Constant.REQUEST_PROFILE_NAME) {
                    profileName.setText(Cache.getActiveAccount().getNickname());
                }
            }
            // Every result, whatever the request code, is passed on to the active Facebook session
            // so a login started from the button can complete; any exception in this method is
            // logged with the same message and swallowed.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Intent from contact list null");
        }
    }

    /**
     * Imports the Facebook picture and nickname and queues them as a profile change. Once queued,
     * the progress dialog is closed when onProfileChangedSuccess reports the upload result.
     */
    private class getUserInformation extends AsyncTask<String, Integer, Boolean> {

        /**
         * Set on the background thread; exception holds the failure message that onPostExecute
         * passes on.
         */
        Bitmap bitmap;
        byte[] bitmapdata;
        String exception;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When the activity is finishing, no dialog is created, and progressDialog keeps its
            // previous value.
            if (ProfileSettingFragmentActivity.this != null && !ProfileSettingFragmentActivity.this.isFinishing()) {
                progressDialog = new ProgressDialog(ProfileSettingFragmentActivity.this);
                progressDialog.setMessage(getString(R.string.process_request));
                progressDialog.setCancelable(false);

                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean success = false;
            try {
                LoggerUtils.getInstance().writeLogDebug(logger, "getUserInformation: getUserInformation from facebook");

                // Picture and profile data both come from the user field, so this task depends on
                // a /me response having stored it first.
                bitmap = FacebookConnectUtils.getInstance().getProfileInfo(user);

                Bundle bundle = FacebookConnectUtils.getInstance().getFacebookInfo(user);

                // Logs in before the upload is queued.
                RHMAuthenticationService.getInstance().login();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Encodes as PNG, where the quality argument has no effect, and writes the bytes
                // to a fixed temp name in the profile-picture folder, so each import overwrites
                // the previous file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bitmapdata = bos.toByteArray();
                String path = FilesUtils.getInstance().makeDir(FilesUtils.FileType.image, FilesUtils.MediaType.profile_picture, FilesUtils.FolderType.others);
                // write the bytes in file
                FileOutputStream fileOuputStream = new FileOutputStream(MessageFormat.format("{0}RHMessenger_PP_temp.jpg", path));
                // The finally block closes the stream even when the write fails, and the failure
                // still reaches the outer catch and fails the task.
                try {
                    fileOuputStream.write(bitmapdata);
                } finally {
                    fileOuputStream.close();
                }

                ImagesModel imagesModel = new ImagesModel();
                imagesModel.setJid(Cache.getActiveAccount().getJid());
                imagesModel.setFilePath(MessageFormat.format("{0}RHMessenger_PP_temp.jpg", path));
                imagesModel.setBytes(bitmapdata);
                imagesModel.setBitmap(bitmap);
                // Sets the outer name field as well as the model, so the nickname travels with the
                // queued upload.
                name = bundle.getString("nickName");
                imagesModel.setName(name);

                // Returning true here means the change was queued, not uploaded; the upload
                // outcome arrives later through onProfileChangedSuccess.
                UploadFile.getInstance().requestToUpload(UploadFile.Type.personal_profile_changes, null, imagesModel, null, FilesUtils.FileType.image, null);

                success = true;
            } catch (Exception e) {
                exception = e.getMessage();

                LoggerUtils.getInstance().writeLogError(logger, "Failed to getUserInformation", e);

                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only failure is handled here; on success the dialog stays open until the listener
            // callback.
            if (!result) {
                onProfileChangeNotQueued(exception);
            }
        }
    }

    /**
     * Starts an import only when the previous task is PENDING or FINISHED. If the login callback
     * and the import button both fire while an import is RUNNING, the second call is dropped.
     */
    public void gettingUserInFormation() {
        if (gettingUserInformation.getStatus() == AsyncTask.Status.PENDING || gettingUserInformation.getStatus() == AsyncTask.Status.FINISHED) {
            gettingUserInformation = new getUserInformation();
            AsynctaskUtils.executeAsyncTaskParallel(gettingUserInformation, new String[0]);
        }
    }

    /**
     * Same rule as gettingUserInFormation: a picture saved while an earlier save is RUNNING is
     * ignored.
     */
    public void doSaveVcard(String selectedImagePath) {

        if (saveVcardTask.getStatus() == AsyncTask.Status.PENDING || saveVcardTask.getStatus() == AsyncTask.Status.FINISHED) {

            saveVcardTask = new SaveVcardTask();

            AsynctaskUtils.executeAsyncTaskParallel(saveVcardTask, new String[]{selectedImagePath});
        }
    }

    private class SaveVcardTask extends AsyncTask<String, Integer, Boolean> {

        private String exception;

        @Override
        protected void onPreExecute() {

            // The dialog uses the upload_image message and is created only while the activity is
            // not finishing.
            if (!ProfileSettingFragmentActivity.this.isFinishing()) {

                progressDialog = new ProgressDialog(ProfileSettingFragmentActivity.this);
                progressDialog.setMessage(getString(R.string.upload_image));
                progressDialog.setCancelable(false);

                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            LoggerUtils.getInstance().writeLogDebug(logger, "SaveVcardTask: Save vcard");

            Boolean success = false;
            // With no connection, nothing is attempted and a fixed message becomes the failure
            // text.
            if (!NetworkManager.getInstance().isConnectingToInternet()) {
                exception = "You are not Connected to the internet please try again later";
                success = false;
            } else {
                FileOutputStream streamOpen = null;
                try {
                    String filepath = params[0];

                    // Logs in again before the picture is read and queued.
                    RHMAuthenticationService.getInstance().reLogin();

                    // A scaled copy is cached in memory under "RHMessenger_PP.jpg" and sent as the
                    // model's bitmap, while the full file is decoded below for the bytes.
                    Bitmap bitmap = BitmapLoader.loadBitmapEfficient(filepath, BitmapHelper.MEDIUM_SIZE, BitmapHelper.MEDIUM_SIZE);

                    if (bitmap != null) {
                        BitmapCache.getInstance().addBitmapToMemoryCache("RHMessenger_PP.jpg", bitmap);
                    }

                    // Loading bitmap from the filename directly
                    Bitmap realBitmap = BitmapFactory.decodeFile(filepath);
                    // Returning false here still runs the finally block, and with exception still
                    // null the failure alert uses its default content.
                    if (realBitmap == null) {
                        return false;
                    }

                    // Converting to byte array
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The full-size image is re-encoded as PNG and recycled once its bytes are
                    // taken; the scaled copy is not recycled, because it is cached and handed to
                    // the upload.
                    realBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    if (realBitmap != null) {
                        realBitmap.recycle();
                    }

                    ImagesModel imagesModel = new ImagesModel();

                    imagesModel.setFilePath(filepath);
                    imagesModel.setBytes(byteArray);
                    imagesModel.setJid(Cache.getActiveAccount().getJid());
                    imagesModel.setBitmap(bitmap);

                    // Queued as a personal profile change of image type; the result is reported
                    // through onProfileChangedSuccess.
                    UploadFile.getInstance().requestToUpload(UploadFile.Type.personal_profile_changes, null, imagesModel, null, FilesUtils.FileType.image, null);

                    success = true;
                } catch (Exception e) {
                    exception = e.getMessage();
                    logger.error("Exception ", e);
                } finally {
                    if (streamOpen != null) {

                        try {
                            streamOpen.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // As in the import task, only a failure to queue is reported here.
            if (!result) {
                onProfileChangeNotQueued(exception);
            }
        }

    }

    private class doDeleteVcard extends AsyncTask<String, Integer, Boolean> {
        /**
         * Unlike the upload tasks, this task keeps its own dialog, so it does not touch
         * progressDialog.
         */
        private ProgressDialog dialog;
        private String exception;

        @Override
        protected void onPreExecute() {
            if (ProfileSettingFragmentActivity.this != null && !ProfileSettingFragmentActivity.this.isFinishing()) {
                dialog = new ProgressDialog(ProfileSettingFragmentActivity.this);
                dialog.setMessage(getString(R.string.delete_image));
                dialog.setCancelable(false);
                dialog.setIcon(android.R.drawable.ic_dialog_info);

                dialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean success = false;
            if (!NetworkManager.getInstance().isConnectingToInternet()) {
                // Offline, the failure text is the no_connection_title string.
                exception = getString(R.string.no_connection_title);
                success = false;
            } else {
                try {
                    // Calls reLogin again and again until the XMPP connection reports
                    // authenticated; an InphoChatException in this block fails the task and leaves
                    // exception null.
                    while (!XMPPClientConnection.getInstance().getConnection().isAuthenticated()) {
                        RHMAuthenticationService.getInstance().reLogin();
                    }
                    // Remove the avatar only when one is set
                    if (Cache.getActiveAccount().getPhoto() != null) {
                        // Only null counts as no avatar, so an empty photo string still leads to a
                        // removal request.
                        VcardXMPPManager.getInstance().removeVcardAvatar();
                    }

                    success = true;
                } catch (InphoChatException e) {
                    e.printStackTrace();
                    success = false;
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The dismiss sits in a try, so an error from the dialog is only logged and the
                // result is still handled.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
            }

            if (!result) {
                // The failure alert uses the error_image title and the stored exception text as
                // its body.
                ResponseErrorUtils.showGlobalError(ProfileSettingFragmentActivity.this, getString(R.string.error_image), exception);
            } else {
                if (mImagePhoto != null && mImagePhoto.getImageView() != null) {
                    // On success the default image is shown at once; the cached account photo is
                    // not reloaded here.
                    mImagePhoto.getImageView().setImageDrawable(DefaultDrawable.getInstance().getSingleImage());
                }
            }

        }
    }

    @Override
    public void onProfileChange(String fullJID) {
    }

    @Override
    public void onProfileChangedSuccess(final boolean isSuccess, String path, final Bitmap bitmap, final String name) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
                }

                if (!isSuccess) {
                    ResponseErrorUtils.showGlobalError(ProfileSettingFragmentActivity.this, getString(R.string.alert_dialog_change_profile_failure_title), getString(R.string.alert_dialog_change_profile_failure_content));
                } else {
                    if (bitmap != null) {
                        if (mImagePhoto != null) {
                            mImagePhoto.setImageBitmap(bitmap);
                        }
                    }
                    if (name != null) {
                        profileName.setText(name);
                    }
                }
            }
        });
    }
}
