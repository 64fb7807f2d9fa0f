/*
 * Shows a screen where the user can link a Facebook account or skip ahead with the action-bar
 * "later" button. onCreate keeps the soft keyboard hidden and inflates the layout, then
 * findViewUIId finds the login button, styles it in setPreCondition and wires its callbacks in
 * createListener. When the Facebook session opens, a blocking progress dialog stays up while a
 * "me" request runs; on completion goToHome requests config and slides to HomeFragmentActivity.
 * Errors go through showAlert and showError into a single RHMToast on the UI thread. Back press
 * starts BackgroundService, clears the bitmap cache, force-closes the authentication service and
 * shows the launcher.
 */
package com.milenex.rhmessenger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.serverservices.ConfigServices;
import com.milenex.inphochat.services.BackgroundService;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.RHMActionBarFragmentActivity;
import com.milenex.rhmessenger.listener.DialogListener;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.widget.RHMFacebookButton;
import com.milenex.rhmessenger.widget.RHMToast;

import java.util.Arrays;

public class LinkFacebookActivity extends RHMActionBarFragmentActivity {
    private static final Logger logger = LoggerFactory.getLogger(LinkFacebookActivity.class);
    boolean isNameFilled=false;
    int count=0;
    private EditText textName;

    /**
     * Assigned in findViewUIId; setPreCondition and createListener both dereference it, so it must
     * be found before they run.
     */
    private RHMFacebookButton linkFB;
    private GraphUser user;
    private String name;
    private String msisdn;

    /**
     * Created only once the session opens and the activity is not finishing; onCompleted reads it
     * inside a try, so a missing or detached dialog is logged rather than thrown.
     */
    private ProgressDialog progressDialog;
    /**
     * The toast currently on screen, if any; each showError replaces it after dismissing the old
     * one, so at most one is visible.
     */
    protected RHMToast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the keyboard is already hidden when the
        // window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_link_fb);
        findViewUIId();
    }
    public void findViewUIId(){
        // The button is looked up before the base class lookup runs; setPreCondition and
        // createListener follow because both need it non-null.
        linkFB    = (RHMFacebookButton) findViewById(R.id.import_facebook_data);
        super.findViewUIId();
        setPreCondition();
        createListener();
    }
    /**
     * Forwards activity results to the active Facebook session so the login flow can finish; any
     * exception from the lookup or the forwarding is logged, not rethrown.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Session session = Session.getActiveSession();
            session.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogInfo(logger,"error session facebook", e);
        }
    }
    /**
     * set others properties of the activity
     */
    public void setPreCondition() {
        // Saves this activity's class name as the current state in PreferenceManager.
        PreferenceManager.getInstance().setState(LinkFacebookActivity.class.getName());
        // The right action-bar button is labelled "later" and uses onRightClick, which skips
        // linking and goes straight to goToHome.
        super.initiateActionBar(R.string.profile_facebook_link_text,  R.string.action_button_later, null, onRightClick);
        super.updateDefaultRedIcon();

        // Restyles the button with the Facebook SDK's own icon, padding and compound-drawable
        // dimensions so it matches the stock login view.
        linkFB.setBackgroundResource(R.drawable.view_rounded_single_for_fb_button);
        linkFB.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_facebook_inverse_icon, 0, 0, 0);
        linkFB.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_compound_drawable_padding));
        linkFB.setPadding(
                getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_padding_left),
                getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_padding_top),
                getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_padding_right),
                getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_padding_bottom));
    }
    @Override
    public void onBackPressed() {
        finish();
        finishActivity(0);
        // Starts BackgroundService with a plain intent carrying no extras before caches and the
        // authentication service are torn down.
        Intent closeIntent1 = new Intent(getApplicationContext(),BackgroundService.class);
        getApplicationContext().startService(closeIntent1);
        BitmapCache.getInstance().clearCache();
        RHMAuthenticationService.getInstance().forceClose();

        // ACTION_MAIN with CATEGORY_HOME opens the device launcher, sending the app to the
        // background after this activity finishes with RESULT_CLOSE.
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(Constant.RESULT_CLOSE);
        this.finish();
        startActivity(setIntent);
    }
    /**
     * Finishes this activity, sets RESULT_OK with the target intent as result data, and starts the
     * target with a "message" extra under request code 0. overridePendingTransition is called
     * after startActivityForResult so the animation applies to that switch: leftToRight picks the
     * forward slide, otherwise the back slide.
     */
    public void customSlide(Class<?> activity,String message,boolean leftToRight){
        finish();
        Intent intent=new Intent(this,activity);
        setResult(RESULT_OK, intent);
        intent.putExtra("message", message);
        startActivityForResult(intent, 0);
        if(leftToRight)
            overridePendingTransition(R.anim.slide_in_smooth, R.anim.slide_out_smooth);
        else
            overridePendingTransition(R.anim.back_slide_in_smooth, R.anim.back_slide_out_smooth);
    }
    public void createListener() {

        // session listener for errror
        linkFB.setOnErrorListener(new LoginButton.OnErrorListener() {

            // Null errors are ignored; otherwise the error message becomes the alert title.
            public void onError(FacebookException error) {
                if (error != null) {
                    showAlert(error.getMessage());
                }    
            }
        });

        // Read permissions requested when the login button opens a session.
        linkFB.setReadPermissions(Arrays.asList("basic_info","email","user_birthday"));

        // create session and request
        linkFB.setSessionStatusCallback(new Session.StatusCallback() {

            // Runs on each session state change; only an opened session triggers the profile
            // request, while other states can only raise an alert.
            public void call(final Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {

                    // Skips the dialog when the activity is finishing, so no dialog is attached to
                    // a window that is going away.
                    if (!isFinishing()) {
                        progressDialog = new ProgressDialog(LinkFacebookActivity.this);
                        progressDialog.setMessage(getString(R.string.com_facebook_loading));
                        // Non-cancelable, so the user cannot dismiss it while the request is in
                        // flight.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    // request user data, then go to the home screen
                    Request.newMeRequest(session, new Request.GraphUserCallback() {
                        // Proceeds to goToHome whether or not the response carries a user; the
                        // returned GraphUser is not stored.
                        public void onCompleted(GraphUser user, Response response) {

                            try {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                LoggerUtils.getInstance().writeLogError(logger,"Dialog is not in the context", e);
                            }

                            goToHome();
                        }
                    }).executeAsync();

                } else {
                    // give an alert unless the user cancelled or denied the app
                    if (exception != null && !exception.getMessage().contains("cancel") && !exception.getMessage().contains("The user denied the app")) {
                        showAlert(exception.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Shared end point for both a completed Facebook login and the "later" button: fires the
     * config request, then slides forward to the home screen with an empty message.
     */
    private void goToHome() {
        ConfigServices.getInstance().getConfigRequest();
        customSlide(HomeFragmentActivity.class, "",true);
    }
    /**
     * The given message becomes the toast title, and a fixed error string is used as the body.
     */
    public void showAlert(String msg) {
        LoggerUtils.getInstance().writeLogDebug(logger, "showAlert: alert dialog is shown");
        showError(msg, getString(R.string.error_message_body), this, this);
    }
    /**
     * Builds a listener whose right button dismisses the current toast and whose left button only
     * logs, then shows a cancelable toast through the six-argument overload.
     */
    public void showError(final String title, final String content, final Context context, final Activity activity) {
        DialogListener backEvent = new DialogListener() {

            @Override
            public void onRightButtonClick() {
                LoggerUtils.getInstance().writeLogDebug(logger, "showError : onRightClick " + title);
                dismissAlertDialog(mToast);
            }

            @Override
            public void onLeftButtonClick() {
                LoggerUtils.getInstance().writeLogDebug(logger, "showError : onLeftClick " + title);
            }
        };
        showError(title, content, true, context, activity, backEvent);
    }
    public void showError(final String title, final String content, final boolean cancelable, final Context context, final Activity activity,
                                 final DialogListener backEvent) {
        // Nothing is shown when the context is null or the activity is finishing.
        if (context != null && !activity.isFinishing()) {
            // Posted to the UI thread so callers such as Facebook callbacks can use it from any
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mToast != null && mToast.isShowing()) {
                        mToast.dismiss();
                    }
                    mToast = new RHMToast(context, RHMToast.ToastButtonType.Single);
                    mToast.setContent(title, content, null, null);
                    mToast.setCancelable(cancelable);
                    mToast.setDialogButtonClickListener(backEvent);
                    dismissAlertDialog(mToast);
                    mToast.show();
                }
            });
        }
    }

    /**
     * Null-safe dismissal; exceptions from dismissing, for example when the window is gone, are
     * logged and swallowed.
     */
    public void dismissAlertDialog(Dialog d) {
        try {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
        }
    }
    /**
     * Action-bar "later" button: skips linking and goes to the home screen.
     */
    private final View.OnClickListener onRightClick = new View.OnClickListener() {

        @Override
		public void onClick(View v) {
			goToHome();
		}
	};
}
