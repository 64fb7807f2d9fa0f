/*
 * Collects the user's display name during registration and sends it to the server. A text watcher
 * enables Next only once the field holds at least Constant.MINIMUM_NAME_LENGTH characters. doNext
 * splits the name at its first space and runs doCreateVCard, which stores the parts in
 * PreferenceManager and creates an XMPP vCard off the main thread, then hands the name to SetName.
 * Because setPreCondition registers this activity as SetName's listener, the reply arrives in
 * onFinishNotification, which closes the progress dialog and then either moves forward or shows an
 * error dialog.
 */
package com.milenex.rhmessenger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.VcardXMPPManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.SetNameListener;
import com.milenex.inphochat.model.ContactName;
import com.milenex.inphochat.serverservices.SetName;
import com.milenex.inphochat.services.BackgroundService;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.fragmentactivity.RHMActionBarFragmentActivity;
import com.milenex.rhmessenger.util.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.XMPPConnection;

public class NamePageActivity extends RHMActionBarFragmentActivity implements SetNameListener {

    private static final Logger logger = LoggerFactory.getLogger(NamePageActivity.class);

    /**
     * Bundle key for the typed text across recreation; onSaveInstanceState writes it and
     * onRestoreInstanceState reads it back into name.
     */
    private static final String NAME = "name";

    private EditText textName;
    private Button btnNext, resetName;
    private Dialog aToast;
    /**
     * Set in setPreCondition from the launching intent; sent as the vCard number and as the number
     * passed to SetName.
     */
    private String msisdn;
    /**
     * Shared by createProgressDialog, changeProgressDialogTitle and dismissProgressDialog; it
     * stays null until the first submit.
     */
    private ProgressDialog dialog;
    /**
     * True only while the field length is at least MINIMUM_NAME_LENGTH; checkStatusSubmit copies
     * it onto btnNext.
     */
    boolean isNameFilled = false;
    int count = 0;

    // Restore the saved data
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : name page is created");
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_namepage);
        // findViewUIId binds the views and then runs setPreCondition and createListener, so it has
        // to follow setContentView.
        findViewUIId();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(NAME, textName.getText().toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // The text is parked in name instead of being set here; onResume runs after this, writes
        // it into the field and moves the cursor to its end.
        name = savedInstanceState.getString(NAME);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (name != null) {
            textName.setText(name);
            textName.setSelection(name.length());
        }
    }



    @Override
    public void findViewUIId() {
        super.findViewUIId();
        textName = (EditText) findViewById(R.id.text_name);
        resetName = (Button) findViewById(R.id.reset_name);
        btnNext = (Button) findViewById(R.id.btn_next);
        // setPreCondition reads textName and btnNext, so the views must be bound before it runs.
        setPreCondition();
        createListener();
    }

    public void setPreCondition() {
        // Without this registration, SetName's reply would not reach onFinishNotification.
        SetName.getInstance().setSetNameListener(this);
        PreferenceManager.getInstance().setState(NamePageActivity.class.getName());
        btnNext.setEnabled(false);
        btnNext.setTextColor(getResources().getColor(R.color.btn_start_color_no_enabled));
        super.initiateActionBar(R.string.action_title_name_page, 0, null, null);
        super.updateDefaultRedIcon();
        count = textName.getText().toString().length();
        String text = getIntent().getStringExtra("message");
        // The extra must contain a "?"; everything before the first one is the number, e.g.
        // "12345?x" gives "12345".
        msisdn = text.substring(0, text.indexOf("?"));
        textName.setSelection(0);
    }

    /**
     * Back does nothing, so the screen is left only through doLeft or a successful reply.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    public void checkStatusSubmit() {
        if (isNameFilled) {
            btnNext.setEnabled(true);
            btnNext.setTextColor(getResources().getColor(R.color.text_color_default));
        } else {
            btnNext.setEnabled(false);
            btnNext.setTextColor(getResources().getColor(R.color.btn_start_color_no_enabled));
        }
    }

    /**
     * Finishes this activity first, then starts target with message as its "message" extra;
     * toRight chooses a forward or a backward slide animation.
     */
    public void customSlide(Class<?> target, String message, boolean toRight) {
        Intent previous = new Intent();
        finish();
        Intent intent = new Intent(this, target);
        setResult(RESULT_OK, intent);
        intent.putExtra("message", message);
        startActivityForResult(intent, 0);

        if (toRight) {
            overridePendingTransition(R.anim.slide_in_smooth, R.anim.slide_out_smooth);
        } else {
            overridePendingTransition(R.anim.back_slide_in_smooth, R.anim.back_slide_out_smooth);
        }
    }

    /**
     * Returns to the registration form with a "blank" message and a backward slide.
     */
    public void doLeft(View v) {
        customSlide(RegistrationFormActivity.class, "blank", false);
    }

    public void doNext(View v) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String name = textName.getText().toString();
        String firstname = null;
        String lastname = null;
        if (name != null) {
            // The name splits at the first space only: "Ana Maria Lopez" gives "Ana" and "Maria
            // Lopez", while "Ana" gives "Ana" and a single-space last name.
            if (name.contains(" ")) {
                firstname = name.substring(0, name.indexOf(" "));
                lastname = name.substring(name.indexOf(" ") + 1, name.length());
            } else {
                firstname = name;
                lastname = " ";
            }
        }
        if (firstname != null && lastname != null) {
            // The parameter order (first name, last name, msisdn) must match the params indices read
            // in doInBackground.
            AsynctaskUtils.executeAsyncTaskParallel(new doCreateVCard(), new String[]{firstname, lastname, msisdn});
        }
    }

    /**
     * Runs from doCreateVCard.onPreExecute on the main thread, and each call replaces dialog with
     * a new instance.
     */
    public void createProgressDialog() {
        dialog = new ProgressDialog(NamePageActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.progress_dialog_name_verify));
        dialog.show();
        // TIMEOUT_TIME is 120000 ms, two minutes. The dialog is not cancelable, so this timer is
        // the only way it closes if no notification arrives.
        timerDelayRemoveDialog(Constant.TIMEOUT_TIME, dialog);
    }

    /**
     * The Handler posts to the looper of the calling thread. The isShowing check and the catch
     * mean nothing happens if the dialog was already dismissed by onFinishNotification.
     */
    public void timerDelayRemoveDialog(long time, final ProgressDialog d) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    if (d.isShowing()) {
                        d.dismiss();
                    }

                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
                }
            }
        }, time);
    }

    /**
     * Requires createProgressDialog to have run first, because dialog is null until then.
     */
    public void changeProgressDialogTitle(String message) {
        dialog.setMessage(message);
    }

    /**
     * If dialog is still null, the resulting exception is caught and logged.
     */
    public void dismissProgressDialog() {
        try {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Dialog is not showing in the context", e);
        }
    }

    public void createListener() {
        textName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key clicks Next only while it is enabled; otherwise it just hides the
                // keyboard. Returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (btnNext != null && btnNext.isEnabled()) {
                        btnNext.performClick();
                    }else{
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textName.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        textName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is read from the field itself, and the callback's count parameter hides
                // the field of the same name. A name shorter than MINIMUM_NAME_LENGTH shows the
                // reset button but keeps Next disabled.
                int size = textName.getText().toString().length();
                if (size == 0) {
                    resetName.setVisibility(View.INVISIBLE);
                    isNameFilled = false;
                    checkStatusSubmit();
                } else {
                    resetName.setVisibility(View.VISIBLE);
                    if (size < Constant.MINIMUM_NAME_LENGTH) {
                        isNameFilled = false;
                    } else {
                        isNameFilled = true;
                    }
                    checkStatusSubmit();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void resetName(View v) {
        // Clearing the text fires onTextChanged with size 0, which hides the reset button and
        // clears isNameFilled; the flag and the button are also reset here.
        textName.setText("");
        isNameFilled = false;
        checkStatusSubmit();
    }

    /**
     * Builds a one-button dialog with toast_btn1 hidden. A null title falls back to the default
     * error string, and a null message hides the content view. aToast is replaced on each call,
     * and btn2 dismisses it.
     */
    public void showError(String title, String message) {
        // only show the dialog while the activity is still active
        if(this != null && !this.isFinishing()) {
            aToast = new Dialog(this, R.style.alert_dialog_custom);
            aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
            aToast.setContentView(R.layout.ui_toast_single_button);
            TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
            TextView content = (TextView) aToast.findViewById(R.id.toast_content);
            Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
            Button btn2 = (Button) aToast.findViewById(R.id.toast_btn2);

            btn1.setVisibility(View.GONE);

            if (title != null) {
                atitle.setText(title);
            } else {
                atitle.setText(getResources().getString(R.string.alert_dialog_error_default));
            }

            if (message != null) {
                content.setText(message);
            } else {
                content.setVisibility(View.INVISIBLE);
            }
            aToast.show();
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAlertDialog(aToast);
                }
            });
        }
    }

    public void dismissAlertDialog(Dialog d) {
        try {

            if (d.isShowing()) {
                d.dismiss();
            }

        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
        }
    }

    @Override
    public void onFinishNotification(Bundle params) {
        // Dismissing first closes the dialog on every reply, including replies that carry no
        // status.
        dismissProgressDialog();
        String respondStatus;
        String respondTitle;
        String respondMessage;

        try {
            respondStatus = params.getString("status");
            respondTitle = params.getString("title");
            respondMessage = params.getString("message");

            // A missing status leaves respondStatus null, so equalsIgnoreCase throws, and the
            // catch below only logs it. Statuses other than success and error leave the screen
            // unchanged.
            if (respondStatus.equalsIgnoreCase("success")) {
                customSlide(LinkFacebookActivity.class, "blank", true);
            } else if (respondStatus.equalsIgnoreCase("error")) {
                dismissProgressDialog();
                // only show the error while the activity is still active
                if (respondMessage != null && this != null && !this.isFinishing()) {
                    showError(respondTitle, respondMessage);
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
        }
    }

    /**
     * Expects params in the order first name, last name, number, as built in doNext.
     */
    class doCreateVCard extends AsyncTask<String, Void, Boolean> {

        Bundle bundle = new Bundle();
        String firstname = null;
        String lastname = null;
        String number = null;

        XMPPConnection connection = XMPPClientConnection.getInstance().getConnection();

        @Override
        protected void onPreExecute() {
            createProgressDialog();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                firstname = params[0];
                lastname = params[1];
                number = params[2];

                PreferenceManager.getInstance().setVcardFirstName(firstname);
                PreferenceManager.getInstance().setVcardLastName(lastname);
                PreferenceManager.getInstance().setVcardNumber(number);

                bundle.putString("firstName", firstname);
                bundle.putString("lastName", lastname);
                bundle.putString("jabberID", number);
                VcardXMPPManager.getInstance().createVcard(bundle);

                // The flag records whether createVcard finished. doInBackground returns true even
                // when it throws, so onPostExecute sends the name in both cases.
                PreferenceManager.getInstance().setVcardCreated(true);

            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Error creating vcard");
                PreferenceManager.getInstance().setVcardCreated(false);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The language is the first two characters of the default locale string, e.g. "en_US"
            // gives "en". The full name is rebuilt with a space, so a single-word name "Ana" is
            // sent as "Ana" followed by two spaces.
            SetName.getInstance().setNameRespond(NamePageActivity.this, Locale.getDefault().toString().substring(0, 2), number, firstname + " " + lastname);
        }
    }

    /**
     * Shows its own non-cancelable dialog, logs in through RHMAuthenticationService in the
     * background and keeps params[0] as the username. Login exceptions are logged and
     * doInBackground still returns true.
     */
    class doLogin extends AsyncTask<String, Void, Boolean> {

        private Activity activity;
        private ProgressDialog dialog;
        String username = null;
        List<ContactName> contactName = new ArrayList<ContactName>();
        boolean flag = false;

        doLogin(Activity hostActivity) {
            activity = hostActivity;
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Login...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            username = params[0];

            try {
                RHMAuthenticationService.getInstance().login();
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Login Error", e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                try {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Dialog is not showing in the context", e);
                }

                if (!XMPPClientConnection.getInstance().getConnection().isConnected()) {
                } else if (!XMPPClientConnection.getInstance().getConnection().isAuthenticated()) {
                }
            } else {
                // choose activity if connection succeeded
                if (XMPPClientConnection.getInstance().getConnection().isAuthenticated()) {
                    // Runs only when the shared connection is authenticated; it stores the user,
                    // starts BackgroundService and slides forward.
                    if (username != null) {
                        PreferenceManager.getInstance().setActiveUser(username);
                    }
                    ListFriendManager.getInstance().setStatus("", 1);
                    Intent service = new Intent(NamePageActivity.this, BackgroundService.class);
                    startService(service);

                    customSlide(LinkFacebookActivity.class, "blank", true);

                } else {
                    // If the connection is not authenticated, the dialog is closed and the screen
                    // stays as it is.
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } catch (Exception e) {
                        LoggerUtils.getInstance().writeLogError(logger, "Dialog is not showing in the context", e);
                    }
                }
            }
        }
    }
}
