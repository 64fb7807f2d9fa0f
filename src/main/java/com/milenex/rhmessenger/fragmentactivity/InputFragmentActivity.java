/*
 * Shows one edit field, chosen by an ActivityType index in the launching Intent, and returns the
 * edited text together with that type's ordinal as the result. setPrecondition reads the extras
 * (type index, editable flag, prefilled value), shows exactly one of the four edit fields and sets
 * the hint, the title and the length limit. getCurrentEditText maps the type's InputType to that
 * field, and the delete, done and result paths all go through it. The text is kept in currentInput
 * across pause and state saving, and onResume writes it back into the field. The done button
 * checks for empty input per type, starts an asynchronous key request for the key type and
 * subscribes for the search type; other types return at once.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.DialogListener;
import com.milenex.rhmessenger.listener.manager.ChannelMessageListenerManager;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.RHMEditText;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.lang.ref.WeakReference;

/**
 * General Input Activity to Modify Input
 */
public class InputFragmentActivity extends RHMFragmentActivity {

    private static final Logger logger = LoggerFactory.getLogger(InputFragmentActivity.class);

    /**
     * Extra key under which the edited text is returned to the calling activity.
     */
    public static final String TAG_RESULT = "activityResult";
    /**
     * Extra key for the ActivityType ordinal, read from the incoming Intent and written again into
     * the result Intent.
     */
    public static final String TAG_BUNDLE = "activityType";
    /**
     * Extra key for the text that prefills the field; it only seeds currentInput, which onResume
     * writes into the field.
     */
    public static final String TAG_PREVALUE = "activityPreValue";
    /**
     * Extra key for the editable flag, used both in the incoming Intent and in the saved instance
     * state.
     */
    public static final String TAG_EDITABLE = "activityEditable";
    /**
     * Only used as the getBoolean fallback inside containsKey branches, so an Intent without
     * TAG_EDITABLE leaves isEditable at its field default of false.
     */
    private final boolean defaultEditable = true;

    private ActivityType activityType ;
    private WeakReference<ChannelTask1.RequestChannelKey> requestChannelKeyRef;
    private boolean isEditable ;

    /**
     * Latest known text, seeded from TAG_PREVALUE, refreshed in onPause and onSaveInstanceState,
     * and written back into the shown field by resumeCurrentInput.
     */
    private String currentInput ;
    /**
     * Bundle key for currentInput in the saved instance state.
     */
    private final String TAG_INPUT = "input";
    /**
     * Fetched in onCreate and used by editListener to hide the keyboard.
     */
    private InputMethodManager imm;

    /**
     * back button
     */
    @Override
    public void onBackPressed() {
        // Leaves with RESULT_CANCELED and no result data, so the caller receives no TAG_RESULT.
        slideBack(RESULT_CANCELED);
    }

    /**
     * Reads the text of the field that setPrecondition shows for each type; the description, short
     * description and location types all share mTextLong. Returns null when the type is unset or
     * the field was not found, and callers treat null as "keep the previous value".
     */
    private String getCurrentInput(){
        if (activityType != null){
            switch (activityType){
                case Channel_Key:
                    if (mTextOnlyKey != null) {
                        return mTextOnlyKey.getText().toString();
                    }
                    break;
                case Channel_Name:
                    if (mText != null) {
                        return mText.getText().toString();
                    }
                    break;
                case Channel_Description:
                    if (mTextLong != null) {
                        return mTextLong.getText().toString();
                    }
                    break;
                case Channel_Short_Description:
                    if (mTextLong != null) {
                        return mTextLong.getText().toString();
                    }
                    break;
                case Channel_Location:
                    if (mTextLong != null) {
                        return mTextLong.getText().toString();
                    }
                    break;
                case Channel_Phone:
                    if (mPhoneOnly != null) {
                        return mPhoneOnly.getText().toString();
                    }
                    break;
                case Channel_Search:
                    if (mText != null) {
                        return mText.getText().toString();
                    }
                    break;
            }
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null input is saved as an empty string, so the restored value is never null when the
        // key is present.
        currentInput = getCurrentInput();
        outState.putString(TAG_INPUT, currentInput != null ? currentInput : "");
        outState.putBoolean(TAG_EDITABLE, isEditable);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate and before onResume, so the restored currentInput is
        // the value resumeCurrentInput then writes into the field.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey(TAG_INPUT)){
                currentInput = savedInstanceState.getString(TAG_INPUT);
            }
            if (savedInstanceState.containsKey(TAG_EDITABLE)){
                isEditable = savedInstanceState.getBoolean(TAG_EDITABLE, defaultEditable);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_input_text);
        // The cached manager is used by editListener; showKeyboard and doneClick look up their own
        // instance.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run before setPrecondition and createListener, because both dereference the view
        // fields it fills.
        findViewUIID();
        setPrecondition();

        // Listeners are attached here, so the setText in resumeCurrentInput (from onResume)
        // already fires the watchers and sets the delete button and the counter.
        createListener();
    }

    /**
     * Only one of these four fields is visible at a time; which one is set by the switch in
     * setPrecondition and looked up through getCurrentEditText.
     */
    private RHMEditText mTextOnlyKey, mText, mTextLong, mPhoneOnly;
    private RHMTextView mInstruction;
    private ImageButton mDelete;
    private LinearLayout mWrapperShort;
    private RelativeLayout mWrapperLong;
    private RHMTextView mTextLongIndicator;


    private void findViewUIID(){
        super.findViewUIId();
        mTextOnlyKey = (RHMEditText)findViewById(R.id.input_key);
        mText = (RHMEditText)findViewById(R.id.input_text);
        mPhoneOnly = (RHMEditText)findViewById(R.id.input_phone);
        mTextLong = (RHMEditText)findViewById(R.id.input_long);
        mInstruction = (RHMTextView)findViewById(R.id.input_instruction);
        mTextLongIndicator = (RHMTextView)findViewById(R.id.input_long_indicator);
        mWrapperLong = (RelativeLayout)findViewById(R.id.wrapper_long);
        mWrapperShort = (LinearLayout)findViewById(R.id.wrapper_short);
        mDelete = (ImageButton)findViewById(R.id.input_delete);
    }

    /**
     * Requests the soft keyboard implicitly for the given field; setPrecondition calls it only
     * when the screen is editable.
     */
    private void showKeyboard(EditText edit){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Character limit for the long field, used by the length filter and by the remaining-character
     * counter.
     */
    private int maxDescription ;
    private void setPrecondition(){

        // Parsed first from the description resource, so Channel_Description and Channel_Location
        // use it; the short description case replaces it before falling through. Integer.parseInt
        // throws NumberFormatException if the resource is not an integer.
        maxDescription = Integer.parseInt(getString(R.string.max_length_channel_description));

        if (getIntent() != null){
            if (getIntent().getExtras().containsKey(TAG_BUNDLE)){
                // The extra holds an ActivityType ordinal. With seven constants, a value of 7
                // fails the bound check, leaves activityType null, and the default below turns it
                // into Channel_Name.
                int type = getIntent().getExtras().getInt(TAG_BUNDLE, 0);
                if (type < ActivityType.values().length){
                    activityType = ActivityType.values()[type];
                }
            }

            if (getIntent().getExtras().containsKey(TAG_EDITABLE)){
                // isEditable changes only when the key is present, so the screen is read-only
                // unless the caller passes true.
                isEditable = getIntent().getExtras().getBoolean(TAG_EDITABLE,defaultEditable);
            }

            if (getIntent().getExtras().containsKey(TAG_PREVALUE)){
                // Only stored here; the field is filled later in onResume by resumeCurrentInput.
                currentInput = getIntent().getExtras().getString(TAG_PREVALUE);
            }
        }

        if (isEditable){
            // Keeps the soft keyboard shown whenever the window gets focus, in addition to the
            // showKeyboard call in each case.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        if (activityType == null){
            // Falls back to editing a channel name when no valid type index was supplied.
            activityType= ActivityType.Channel_Name;
        }

        // title_desc & hint
        String title = getString(R.string.action_title_channel_Desc);
        // These description defaults for title and hint are only used by the shared description
        // branch, which the short description case reaches after overwriting them.
        String hint = getString(R.string.channel_label_desc);

        /**
         * create right button
         * reset general attributes
         */
        super.initiateActionBar(title, R.string.action_chat_button_done, null, doneClick);

        /**
         * set visibility hint and title
         */
        switch (activityType){
            // Key input uses the dedicated key field and is the only type that shows the
            // instruction text.
            case Channel_Key:
                mTextOnlyKey.setVisibility(View.VISIBLE);
                mTextOnlyKey.setEmoticonEnabled(false);
                mText.setVisibility(View.GONE);
                mPhoneOnly.setVisibility(View.GONE);
                mTextLong.setVisibility(View.GONE);
                mInstruction.setVisibility(View.VISIBLE);
                mTextLongIndicator.setVisibility(View.GONE);
                mWrapperLong.setVisibility(View.GONE);
                mWrapperShort.setVisibility(View.VISIBLE);
                mDelete.setVisibility(View.VISIBLE);
                mTextOnlyKey.setHint(getString(R.string.channel_label_key));
                super.updateActionBar(getString(R.string.action_title_channel_key));

                // In every short-field case the visible delete button is set again from
                // isEditable: a read-only screen disables the field, hides delete and skips the
                // keyboard.
                mTextOnlyKey.setEnabled(isEditable);
                mDelete.setVisibility(isEditable ? View.VISIBLE : View.GONE);
                if (isEditable) {showKeyboard(mTextOnlyKey);}
                break;
            case Channel_Name:
                mTextOnlyKey.setVisibility(View.GONE);
                mText.setVisibility(View.VISIBLE);
                mText.setEmoticonEnabled(false);
                mPhoneOnly.setVisibility(View.GONE);
                mTextLong.setVisibility(View.GONE);
                mInstruction.setVisibility(View.GONE);
                mTextLongIndicator.setVisibility(View.GONE);
                mWrapperLong.setVisibility(View.GONE);
                mWrapperShort.setVisibility(View.VISIBLE);
                mDelete.setVisibility(View.VISIBLE);
                mText.setHint(getString(R.string.channel_label_name));
                super.updateActionBar(getString(R.string.action_title_channel_name));

                mText.setEnabled(isEditable);
                mDelete.setVisibility(isEditable ? View.VISIBLE : View.GONE);
                if (isEditable) { showKeyboard(mText);}
                break;
            // Sets its own title, hint and limit, then deliberately has no break and falls through
            // into the Channel_Description branch, which does the shared layout work.
            case Channel_Short_Description:
                /**
                 * only change title desc and hint
                 */
                title = getString(R.string.action_title_channel_short_desc);
                hint = getString(R.string.channel_label_short_desc);
                maxDescription = Integer.parseInt(getString(R.string.max_length_channel_short_description));
            case Channel_Description:
                mTextOnlyKey.setVisibility(View.GONE);
                mText.setVisibility(View.GONE);
                mPhoneOnly.setVisibility(View.GONE);
                mTextLong.setVisibility(View.VISIBLE);
                mTextLong.setEmoticonEnabled(false);
                /*
                 * add max length to description
                 */
                InputFilter[] fArray = new InputFilter[1];
                // A single LengthFilter replaces any existing filters on the long field, so typed
                // or pasted text is cut off at maxDescription characters.
                fArray[0] = new InputFilter.LengthFilter(maxDescription);
                mTextLong.setFilters(fArray);
                mTextLong.setMaxLength(maxDescription);
                mInstruction.setVisibility(View.GONE);
                mTextLongIndicator.setVisibility(View.VISIBLE);
                mWrapperLong.setVisibility(View.VISIBLE);
                mWrapperShort.setVisibility(View.GONE);
                // Both description types hide the delete button and show the counter instead;
                // unlike the short-field cases, this branch never turns delete back on.
                mDelete.setVisibility(View.GONE);
                mTextLong.setHint(hint);
                super.updateActionBar(title);
                /**
                 * state
                 */
                mTextLong.setEnabled(isEditable);
                // The counter's enabled state follows the editable flag together with the field.
                mTextLongIndicator.setEnabled(isEditable);
                if (isEditable){ showKeyboard(mTextLong);}
                break;
            // Location also uses mTextLong and its counter, but keeps the delete button and
            // installs no length filter here; its counter counts against the description limit
            // parsed at the top.
            case Channel_Location:
                mTextOnlyKey.setVisibility(View.GONE);
                mText.setVisibility(View.GONE);
                mPhoneOnly.setVisibility(View.GONE);
                mTextLong.setVisibility(View.VISIBLE);
                mTextLong.setEmoticonEnabled(false);
                mInstruction.setVisibility(View.GONE);
                mTextLongIndicator.setVisibility(View.VISIBLE);
                mWrapperLong.setVisibility(View.VISIBLE);
                mWrapperShort.setVisibility(View.GONE);
                mDelete.setVisibility(View.VISIBLE);
                mTextLong.setHint(getString(R.string.channel_label_loc));
                super.updateActionBar(getString(R.string.action_title_channel_loc));

                mTextLong.setEnabled(isEditable);
                mDelete.setVisibility(isEditable ? View.VISIBLE : View.GONE);
                if (isEditable) { showKeyboard(mTextLong);}
                break;
            // Phone input uses the dedicated phone field and its own hint and title.
            case Channel_Phone:
                mTextOnlyKey.setVisibility(View.GONE);
                mText.setVisibility(View.GONE);
                mPhoneOnly.setVisibility(View.VISIBLE);
                mPhoneOnly.setEmoticonEnabled(false);
                mTextLong.setVisibility(View.GONE);
                mInstruction.setVisibility(View.GONE);
                mTextLongIndicator.setVisibility(View.GONE);
                mWrapperLong.setVisibility(View.GONE);
                mWrapperShort.setVisibility(View.VISIBLE);
                mDelete.setVisibility(View.VISIBLE);
                mPhoneOnly.setHint(getString(R.string.channel_label_phone));
                super.updateActionBar(getString(R.string.action_title_channel_phone));

                mPhoneOnly.setEnabled(isEditable);
                mDelete.setVisibility(isEditable ? View.VISIBLE : View.GONE);
                if (isEditable) { showKeyboard(mPhoneOnly);}
                break;
            // Search reuses the plain text field that Channel_Name uses, with a key-id hint and
            // search title.
            case Channel_Search:
                mTextOnlyKey.setVisibility(View.GONE);
                mText.setVisibility(View.VISIBLE);
                mText.setEmoticonEnabled(false);
                mPhoneOnly.setVisibility(View.GONE);
                mTextLong.setVisibility(View.GONE);
                mInstruction.setVisibility(View.GONE);
                mTextLongIndicator.setVisibility(View.GONE);
                mWrapperLong.setVisibility(View.GONE);
                mWrapperShort.setVisibility(View.VISIBLE);
                mDelete.setVisibility(View.VISIBLE);
                mText.setHint(getString(R.string.channel_label_key_id));
                super.updateActionBar(getString(R.string.action_title_channel_search));

                mText.setEnabled(isEditable);
                mDelete.setVisibility(isEditable ? View.VISIBLE : View.GONE);
                if (isEditable) { showKeyboard(mText);}
                break;
        }
    }

    /**
     * The three short fields share inputWatcher, which drives the delete button; the long field
     * uses descWatcher, which drives the counter. Only the short fields get the editor action
     * listener.
     */
    private void createListener(){
        mTextOnlyKey.addTextChangedListener(inputWatcher);
        mText.addTextChangedListener(inputWatcher);
        mPhoneOnly.addTextChangedListener(inputWatcher);
        mTextLong.addTextChangedListener(descWatcher);
        mDelete.setOnClickListener(deleteClick);

        /**
         * add editor listener
         */
        mTextOnlyKey.setOnEditorActionListener(editListener);
        mText.setOnEditorActionListener(editListener);
        mPhoneOnly.setOnEditorActionListener(editListener);
    }

    /**
     * On the keyboard's Done action, clicks the action bar's right button if it exists and is
     * enabled, otherwise only hides the keyboard for the shown field. Returning false lets the
     * default editor handling run as well.
     */
    private TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Button btn = getActionBarRightText();
                if (btn != null && btn.isEnabled()){
                    btn.performClick();
                }else{
                    RHMEditText edit = getCurrentEditText();
                    if (edit!=null){
                        imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Clearing the text fires inputWatcher, which hides the delete button because the length is
     * then 0.
     */
    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RHMEditText edit = getCurrentEditText();
            if (edit!=null){
                edit.setText("");
            }
        }
    };

    /**
     * Hides the keyboard, then branches on empty versus non-empty text and on the type. Every
     * branch needs a visible field; with none, the click does nothing.
     */
    private View.OnClickListener doneClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RHMEditText edit = getCurrentEditText();
            if (edit!=null){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
                int size = edit.getText().length();
                // Empty key, name and search input shows an error and stays on screen. Every other
                // type returns the empty string as its result.
                if (size == 0){
                    if (activityType.equals(ActivityType.Channel_Key)){
                        ResponseErrorUtils.showGlobalError(
                                InputFragmentActivity.this,
                                getString(R.string.alert_dialog_error_channel_no_key_title),
                                getString(R.string.alert_dialog_channel_key_not_selected));
                    }else if (activityType.equals(ActivityType.Channel_Name)){
                        ResponseErrorUtils.showGlobalError(
                                InputFragmentActivity.this,
                                getString(R.string.alert_dialog_error_channel_no_name_title),
                                getString(R.string.alert_dialog_channel_name_no_input));
                    }else if (activityType.equals(ActivityType.Channel_Search)){
                        ResponseErrorUtils.showGlobalError(
                                InputFragmentActivity.this,
                                getString(R.string.alert_dialog_error_channel_no_name_title),
                                getString(R.string.alert_dialog_channel_name_no_input));
                    }else{
                        /**
                         * allow return default
                         */
                        backToPreviousActivity(ChannelInfoFragmentActivity.class);
                    }
                }else {
                    /**
                     * if channel key, check whether valid server key
                     */
                    if (activityType.equals(ActivityType.Channel_Key)){
                        // A key that fails the local format check in ChannelUtils shows an error.
                        // A key that passes starts an asynchronous RequestChannelKey request, and
                        // this handler does not leave the screen.
                        String text = edit.getText().toString();
                        if (ChannelUtils.isChannelKeyValid(text)){
                            // The task is only weakly referenced from this activity. It is started
                            // immediately after being created.
                            ChannelTask1.RequestChannelKey task = new ChannelTask1.RequestChannelKey(InputFragmentActivity.this, text);
                            requestChannelKeyRef = new WeakReference<ChannelTask1.RequestChannelKey>(task);
                            // The task runs through the helper's parallel executor with an empty
                            // parameter array.
                            AsynctaskUtils.executeAsyncTaskParallel(task, new Void[]{});
                        }else{
                            ResponseErrorUtils.showGlobalError(
                                    InputFragmentActivity.this,
                                    getString(R.string.alert_dialog_error_channel_valid_key_title),
                                    getString(R.string.alert_dialog_channel_key_valid_input));
                        }
                    }else if (activityType.equals(ActivityType.Channel_Search)){
                        // subscribe to the entered channel
                        String text = edit.getText().toString();
                        // Search subscribes to the entered channel; this handler does not return a
                        // result or close the screen itself.
                        ChannelUtils.subscribeChannel(InputFragmentActivity.this, text);
                    }else{
                        // Non-empty name, description, short description, location and phone input
                        // returns straight away with the text and type.
                        backToPreviousActivity(ChannelInfoFragmentActivity.class);
                    }
                }
            }
        }
    };

    /**
     * Recomputes delete button visibility from the shown field rather than from the changed
     * sequence. For example, "ab" on an editable screen shows it, while empty text or a read-only
     * screen hides it.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // update delete button
            RHMEditText edit = getCurrentEditText();
            if (edit != null) {
                int size = edit.getText().toString().length();
                mDelete.setVisibility(size == 0 || !isEditable ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Refreshes the remaining-character counter on every change to the long field.
     */
    private TextWatcher descWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            setIndicatorLong();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Dialog listener whose two buttons both return the current text with RESULT_OK.
     */
    private DialogListener onKeyFinishListener = new DialogListener() {
        @Override
        public void onRightButtonClick() {
            /**
             * "OK"
             */

            backToPreviousActivity(ChannelInfoFragmentActivity.class);
        }

        @Override
        public void onLeftButtonClick() {
            backToPreviousActivity(ChannelInfoFragmentActivity.class);
        }
    };

    /**
     * Asks the XMPP connection for the channel behind the key and logs any exception, so the
     * progress indicator is still dismissed afterwards. A true result returns the text; a false
     * result shows the supplied error message and stays on this screen.
     */
    public void oncheckKeyCallback(String key, boolean result, String error){
        try{
            XMPPClientConnection.getInstance().getChannelFromChannelKey(key);
        }catch (Exception e){
            logger.error("Exception ", e);
        }
        dismissProgress();
        if (result){
            backToPreviousActivity(ChannelInfoFragmentActivity.class);
        }else{
            /**
             * Error alert
             */
            ResponseErrorUtils.showGlobalError(
                    this,
                    getString(R.string.alert_dialog_error_channel_check_key_title),
                    error
            );
        }
    }

    /**
     * Sends the shown field's text under TAG_RESULT and the type ordinal under TAG_BUNDLE with
     * RESULT_OK. A receiver maps the ordinal back through ActivityType.values(), so reordering the
     * enum changes what the numbers mean. Without a visible field, nothing is sent and the screen
     * stays open.
     */
    public void backToPreviousActivity(Class<?> activityCls){
            /**
             * return the current input and the activity type as result
             */
            RHMEditText edit = getCurrentEditText();
            if (edit!=null){
                Intent intent = new Intent(this,activityCls);
                intent.putExtra(TAG_RESULT, edit.getText().toString());
                intent.putExtra(TAG_BUNDLE, activityType.ordinal());
                slideBackWithBundle(Activity.RESULT_OK,intent);
            }
    }

    /**
     * show the number of characters left for the long text
     */
    private void setIndicatorLong(){
        if (mTextLong!= null && mTextLongIndicator!=null){
            int size = mTextLong.getText().toString().length();
            // Remaining characters are the limit minus the current length. For example, with a
            // limit of 140 and 40 characters, the counter shows 100.
            int leftSize = maxDescription - size;
            // Clamps to 0 when the text is longer than the limit, which can happen for location
            // text because no filter caps it there.
            if (leftSize < 0){
                leftSize = 0;
            }
            mTextLongIndicator.setText(Integer.toString(leftSize));
        }
    }

    @Override
    protected void onPause() {
        // Overwrites currentInput only when a field was found, so a value from the Intent or saved
        // state is not lost.
        String input = getCurrentInput();
        if (input != null) {
            currentInput = input;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered before the input is restored; both steps repeat on every
        // resume.
        registerListener();

        resumeCurrentInput();
    }

    @Override
    public void registerListener() {
        super.registerListener();
        // Makes this activity the current implementation in the ChannelMessageListenerManager
        // singleton while it is in the foreground.
        ChannelMessageListenerManager.getInstance().setCurrentImplementation(this);
    }

    private void resumeCurrentInput(){
        RHMEditText edit = getCurrentEditText();
        if (edit != null && currentInput != null){
            // setText also fires the field's watcher, so the delete button visibility is refreshed
            // from the restored text.
            edit.setText(currentInput);
            if (edit.equals(mTextLong)){
                // The long field's counter is refreshed explicitly after its text is replaced.
                setIndicatorLong();
            }
            // Puts the cursor at the end of the restored text. For example, "abc" places it at
            // position 3.
            edit.setSelection(currentInput.length());
        }
    }

    /**
     * Chooses the field by the type's InputType: Text and Text_Emoticon both map to mText, and
     * every Text_Long type maps to mTextLong. getCurrentInput switches on ActivityType separately,
     * so a new type also needs a case there, or pause and save get null for it.
     */
    private RHMEditText getCurrentEditText(){
        if (activityType!=null){
            switch (activityType.inputType){
                case Phone:
                    if (mPhoneOnly !=null){
                        return mPhoneOnly;
                    }
                    break;
                case Text:
                    if (mText != null){
                        return mText;
                    }
                    break;
                case Text_Key:
                    if (mTextOnlyKey !=null){
                        return mTextOnlyKey;
                    }
                    break;
                case Text_Long:
                    if (mTextLong != null){
                        return mTextLong;
                    }
                    break;
                case Text_Emoticon:
                    if (mText != null){
                        return mText;
                    }
                    break;
            }
        }
        return null;
    }

    public void onInputFinished(){
        // Returns RESULT_OK without result data, unlike backToPreviousActivity, which attaches the
        // text and type.
        slideBack(RESULT_OK);
    }

    /**
     * All activity type
     */

    public enum ActivityType{
        /**
         * add type corresponding to channel info view
         * add one type should modify setPrecondition()
         */
        Channel_Key(InputType.Text_Key),
        /**
         * Constant order fixes the ordinals carried under TAG_BUNDLE, from Channel_Key at 0 to
         * Channel_Search at 6, and values().length bounds the incoming index.
         */
        Channel_Name(InputType.Text),
        Channel_Description(InputType.Text_Long),
        Channel_Short_Description(InputType.Text_Long),
        Channel_Phone(InputType.Phone),
        Channel_Location(InputType.Text_Long),
        Channel_Search(InputType.Text);
        /**
         * Decides which edit field getCurrentEditText returns for this type; several types can
         * share one InputType and therefore one field.
         */
        private InputType inputType;

        ActivityType(InputType inputType) {
            this.inputType = inputType;
        }

        public InputType getInputType() {
            return inputType;
        }
    }


    /**
     * Kinds of edit field; getCurrentEditText translates each one into one of the four edit fields
     * of the activity.
     */
    public enum InputType{
        /**
         * only key
         */
        Text_Key,
        /**
         * normal text string
         */
        Text,
        /**
         * text string with emotion
         */
        Text_Emoticon,
        /**
         * phone type
         */
        Phone,
        /**
         * text with multiple lines
         */
        Text_Long
    }
}
