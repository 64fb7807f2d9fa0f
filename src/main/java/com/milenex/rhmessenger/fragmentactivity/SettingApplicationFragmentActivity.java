/*
 * A settings screen for chat preferences: font size, theme, chat wallpaper, blocked users and the
 * last-seen toggle. It works in two modes, chosen by the "message" extra. With a non-empty jid,
 * font size and wallpaper are read from and saved to a per-contact PersonalSetting through
 * PersonalSettingRepository, and the theme row and bottom layout are hidden; otherwise the values
 * go to the global PreferenceManager. onCreate reads the jid and then calls findViewUIId, which
 * binds views, fills labels through setPreCondition and attaches listeners through createListener.
 * A wallpaper choice travels through a gallery pick, a crop screen and onActivityResult, which
 * stores the cropped path.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.data.PersonalSettingRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.sharingfile.ShareImages;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CropUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.PersonalSettingUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.FontSizeAdapter;
import com.milenex.rhmessenger.data.FontSizeInfo;
import com.milenex.rhmessenger.model.FontSizeData;
import com.milenex.rhmessenger.util.GalleryUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.io.File;

public class SettingApplicationFragmentActivity extends RHMFragmentActivity {

    private static final Logger logger = LoggerFactory
            .getLogger(SettingApplicationFragmentActivity.class);
    /**
     * Bound in findViewUIId and bound again after a theme change, because setContentView then
     * replaces every view.
     */
    private RelativeLayout relativeLayoutFontSize, relativeLayoutBlocked,
            relativeLastSeen,
            relativeLayoutChatWallpaper, wrapperTheme;
    private ToggleButton btnLastSeen;
    private TextView textViewFont, mTheme;
    private FontSizeAdapter fontSizeAdapter;
    /**
     * Contact id taken from the "message" extra. Null or empty selects global mode, and every
     * per-contact branch below checks this same condition first.
     */
    private String jid;
    private LinearLayout linearLayout;
    /**
     * Loaded only in setPreCondition when jid is non-empty, so it stays null in global mode. The
     * per-contact branches dereference it and rely on the jid check having passed.
     */
    PersonalSetting personalSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtils.getInstance().writeLogDebug(logger, "onCreate: SettingApplicationFragmentActivity is created");
        // The keyboard is set to stay hidden before the content view is inflated.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_settings_application);

        // jid must be read before findViewUIId, because setPreCondition branches on it while the
        // views are being bound.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            jid = extras.getString("message");
        }
        findViewUIId();
    }

    @Override
    public void onBackPressed() {
        // Marks "Settings" as the current fragment and slides back with RESULT_OK. doLeft routes
        // to this method, so both exits take the same path.
        ContextUtils.setCurrentFragment("Settings");
        slideBack(RESULT_OK);
    }

    public void doLeft(View v) {
        onBackPressed();
    }

    @Override
    public void findViewUIId() {
        // This method also runs after a theme change has replaced the layout, so every field is
        // looked up again and all listeners are reattached.
        super.findViewUIId();
        relativeLayoutBlocked = (RelativeLayout) findViewById(R.id.setting_blocked);
        relativeLayoutChatWallpaper = (RelativeLayout) findViewById(R.id.setting_chat_wallpaper);
        relativeLayoutFontSize = (RelativeLayout) findViewById(R.id.setting_font_size);
        relativeLastSeen = (RelativeLayout) findViewById(R.id.relative_last_seen_timeStamp);
        wrapperTheme = (RelativeLayout) findViewById(R.id.setting_theme);
        btnLastSeen = (ToggleButton) findViewById(R.id.setting_last_seen_timeStamp);
        // The toggle shows the stored last-seen preference each time the views are bound,
        // including after a theme rebuild.
        btnLastSeen.setChecked(PreferenceManager.getInstance()
                .getLastSeenTimeStamp());
        textViewFont = (TextView) findViewById(R.id.font_size_label);
        mTheme = (TextView) findViewById(R.id.theme_label);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout_bottom);
        // setPreCondition needs textViewFont, wrapperTheme, linearLayout and mTheme already bound,
        // and createListener needs the clickable rows, so both calls come after the lookups.
        setPreCondition();
        createListener();

    }

    public void setPreCondition() {
        // In per-contact mode the font label comes from that contact's setting, and the theme row
        // and bottom layout are hidden. In global mode the label shows the global font size.
        if (jid != null && !jid.equalsIgnoreCase("")) {
            personalSetting = PersonalSettingUtils.getInstance()
                    .getPersonalSetting(jid);
            textViewFont.setText(personalSetting.getFontSize());
            wrapperTheme.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        } else {
            textViewFont.setText(PreferenceManager.getInstance()
                    .getFontSize());
        }
        // The theme label and the action bar title are set in both modes.
        mTheme.setText(ThemeUtils.getInstance().getDefaultThemeString());
        super.initiateActionBar(R.string.action_title_chatting_setting, 0, null,
                null);
    }

    public void createListener() {
        wrapperTheme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger, "createListener: show list theme");
                // FontSizeInfo is reset and then given one FontSizeData per theme option, flagged
                // true only for the option matching the current theme, ignoring case. With current
                // theme "white", "White" is flagged and "Black" is not.
                FontSizeInfo.getInstance().removeFont();
                String[] theme = {"Black", "White"};
                for (String aTheme : theme) {
                    try {
                        if (ThemeUtils.getInstance().getDefaultThemeString().equalsIgnoreCase(aTheme)) {
                            FontSizeInfo.getInstance().addFontSizeData(new FontSizeData(aTheme, true));
                        } else {
                            FontSizeInfo.getInstance().addFontSizeData(new FontSizeData(aTheme, false));
                        }
                    } catch (Exception e) {
                        LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
                    }
                }
                // A new adapter is built on each click, after the entries are added. It receives
                // no list argument.
                fontSizeAdapter = new FontSizeAdapter(
                        SettingApplicationFragmentActivity.this,
                        R.id.list_toast_content);
                showListTheme(getString(R.string.settings_choose_theme),
                        fontSizeAdapter, SettingApplicationFragmentActivity.this,
                        SettingApplicationFragmentActivity.this);
            }
        });
        relativeLayoutBlocked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger, "createListener: block is clicked");
                // Opens the blocked-users screen.
                customSlideNotFinishSlideINOUT(
                        BlockedUserFragmentActivity.class, "", true);
            }
        });
        relativeLayoutFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger, "createListener: show list font size");
                FontSizeInfo.getInstance().removeFont();
                String[] fontSize = {"Small", "Medium", "Large"};
                String defaultfontSize;
                // The current size is the contact's own value when a setting is loaded and has a
                // font size. Otherwise it is the global one; in global mode personalSetting is
                // null, so the global value is always used.
                if (personalSetting != null && personalSetting.getFontSize() != null) {
                    defaultfontSize = personalSetting.getFontSize();
                } else {
                    defaultfontSize = PreferenceManager
                            .getInstance().getFontSize();
                }
                for (int i = 0; i < fontSize.length; i++) {
                    try {
                        // A null current size throws inside the try, so that option is not added
                        // and only the stack trace is printed.
                        if (defaultfontSize.equalsIgnoreCase(fontSize[i])) {
                            FontSizeInfo.getInstance().addFontSizeData(
                                    new FontSizeData(fontSize[i], true));
                        } else {
                            FontSizeInfo.getInstance().addFontSizeData(
                                    new FontSizeData(fontSize[i], false));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fontSizeAdapter = new FontSizeAdapter(
                        SettingApplicationFragmentActivity.this,
                        R.id.list_toast_content);
                showListFont(getString(R.string.settings_choose_font),
                        fontSizeAdapter, SettingApplicationFragmentActivity.this,
                        SettingApplicationFragmentActivity.this);

            }
        });


        relativeLayoutChatWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger, "createListener: change wallpaper is clicked");
                showChooseWallpaperConfirmation(getString(R.string.settings_choose_wallpaper), SettingApplicationFragmentActivity.this, SettingApplicationFragmentActivity.this);

            }

        });

        relativeLastSeen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger, "createListener: last seen is clicked");
                // Flips the stored flag and then reads it back, so the button always shows the
                // stored state rather than its own toggled state.
                PreferenceManager.getInstance()
                        .setLastSeenTimeStamp(
                                !PreferenceManager.getInstance()
                                        .getLastSeenTimeStamp());
                btnLastSeen.setChecked(PreferenceManager.getInstance()
                        .getLastSeenTimeStamp());
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showListTheme(final String title, FontSizeAdapter fontSizeAdapter, Context context,
                              Activity activity) {
        // Returns without showing anything when there is no context or the activity is finishing.
        // context is checked first because activity is dereferenced right after.
        if (context == null || activity.isFinishing())
            return;

        // aToast is an inherited field. Each picker replaces it, and the item and button callbacks
        // dismiss whatever aToast refers to when they run.
        aToast = new Dialog(context, R.style.alert_dialog_custom);
        aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aToast.setContentView(R.layout.ui_toast_listview);

        TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
        Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
        ListView listView = (ListView) aToast
                .findViewById(R.id.list_toast_content);
        if (title != null) {
            atitle.setText(title);
        } else {
            atitle.setText(getResources().getString(
                    R.string.alert_dialog_error_default)); // set default value
        }
        listView.setAdapter(fontSizeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The chosen value is read from the row's font_styles text, not from position, so
                // it depends on the adapter writing the option name there.
                TextView textView = (TextView) view.findViewById(R.id.font_styles);
                String theme = String.valueOf(textView.getText());
                // The theme is saved and marked as changed. setTheme is followed by setContentView
                // and findViewUIId, which rebuild the screen in the new theme without restarting
                // the activity.
                PreferenceManager.getInstance().setThemeApplication(theme);
                mTheme.setText(String.valueOf(textView.getText()));
                ThemeUtils.getInstance().setThemeChanged(true);
                setTheme(ThemeUtils.getInstance().getCurrentTheme());
                setContentView(R.layout.ui_settings_application);
                findViewUIId();

                LoggerUtils.getInstance().writeLogDebug(logger,
                        "createListener: change theme " + theme);
                // Confirms the change with a toast built from the localized message plus the theme
                // name.
                Toast.makeText(SettingApplicationFragmentActivity.this, getResources().getString(R.string.setting_change_theme) + theme, Toast.LENGTH_SHORT)
                        .show();
                dismissAlertDialog(aToast);
            }
        });
        dismissAlertDialog(aToast);
        aToast.show();
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger, "createListener: change theme dimiss dialog");
                dismissAlertDialog(aToast);
            }
        });
    }

    /**
     * Has the same dialog structure as showListTheme, but the chosen value is saved as a font size
     * in whichever mode is active.
     */
    public void showListFont(final String title,
                             FontSizeAdapter fontSizeAdapter, Context context, Activity activity) {
        if (context == null || activity.isFinishing())
            return;

        aToast = new Dialog(context, R.style.alert_dialog_custom);
        aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aToast.setContentView(R.layout.ui_toast_listview);

        TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
        Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
        ListView listView = (ListView) aToast
                .findViewById(R.id.list_toast_content);
        if (title != null) {
            atitle.setText(title);
        } else {
            atitle.setText(getResources().getString(
                    R.string.alert_dialog_error_default)); // set default value
        }
        listView.setAdapter(fontSizeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                TextView textView = (TextView) view
                        .findViewById(R.id.font_styles);
                String fontSize = String.valueOf(textView.getText());
                // In per-contact mode an empty jid on the setting means no stored row exists yet,
                // so the jid is filled in and the row is created; otherwise it is updated. The
                // first change for a contact creates the row; later changes find the jid set and
                // update it.
                if (jid != null && !jid.equalsIgnoreCase("")) {
                    personalSetting.setFontSize(fontSize);
                    if (personalSetting.getJid().equals("")) {
                        personalSetting.setJid(jid);
                        PersonalSettingRepository.getInstance().create(
                                personalSetting);
                    } else {
                        PersonalSettingRepository.getInstance().update(
                                personalSetting);
                    }
                } else {
                    // In global mode only the preference is written.
                    PreferenceManager.getInstance().setFontSize(fontSize);
                }
                LoggerUtils.getInstance().writeLogDebug(logger,
                        "createListener: change font " + textView.getText());
                // The screen label is updated from the clicked row's text in both modes.
                textViewFont.setText(String.valueOf(textView.getText()));
                dismissAlertDialog(aToast);
            }
        });
        dismissAlertDialog(aToast);
        aToast.show();
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger, "createListener: change font dimiss dialog");
                dismissAlertDialog(aToast);
            }
        });
    }

    /**
     * A dialog with close, choose and clear buttons for the chat wallpaper.
     */
    public void showChooseWallpaperConfirmation(final String title, Context context, Activity activity) {
        if (context == null || activity.isFinishing())
            return;
        aToast = new Dialog(context, R.style.alert_dialog_custom);
        aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aToast.setContentView(R.layout.ui_toast_choose_wallpaper);

        TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
        Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
        Button chooseWallpaper = (Button) aToast
                .findViewById(R.id.choose_wallpaper);
        Button clearWallpaper = (Button) aToast.findViewById(R.id.clear_wallpaper);

        if (title != null) {
            atitle.setText(title);
        } else {
            atitle.setText(getResources().getString(
                    R.string.alert_dialog_error_default)); // set default value
        }

        dismissAlertDialog(aToast);
        aToast.show();

        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAlertDialog(aToast);
            }
        });
        chooseWallpaper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger,
                        "createListener: choose wallper is clicked");
                // Starts the gallery pick. The picked image returns in onActivityResult, and the
                // dialog is closed right after the launch.
                GalleryUtils
                        .pickImageFromGallery(SettingApplicationFragmentActivity.this);
                dismissAlertDialog(aToast);
            }
        });
        clearWallpaper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger, "createListener: clear wallpaper is clicked");
                if (jid != null && !jid.equalsIgnoreCase("")) {
                    if (personalSetting.getWallpaper() != null) {
                        File file = new File(
                                FilesUtils
                                        .getInstance()
                                        .makeDir(FilesUtils.FileType.image,
                                                FilesUtils.MediaType.chat_wallpaper,
                                                FilesUtils.FolderType.others),
                                jid + "_CW" + ".jpg");
                        if (file.exists()) {
                            file.delete();
                        }
                        // The two orientation variants are removed when either of them is cached.
                        if (BitmapCache
                                .getInstance()
                                .getBitmapFromMemCache(
                                        personalSetting.getWallpaper()
                                                + "_Landscape") != null
                                || BitmapCache
                                .getInstance()
                                .getBitmapFromMemCache(
                                        personalSetting.getWallpaper()
                                                + "_Portrait") != null) {
                            BitmapCache.getInstance()
                                    .deleteBitmapFromMemoryCache(
                                            personalSetting.getWallpaper()
                                                    + "_Landscape");
                            BitmapCache.getInstance()
                                    .deleteBitmapFromMemoryCache(
                                            personalSetting.getWallpaper()
                                                    + "_Portrait");
                        }
                        // The stored path is cleared and saved by the same create-or-update rule
                        // used for font size.
                        personalSetting.setWallpaper(null);
                        if (personalSetting.getJid().equals("")) {
                            personalSetting.setJid(jid);
                            PersonalSettingRepository.getInstance()
                                    .create(personalSetting);
                        } else {
                            PersonalSettingRepository.getInstance().update(
                                    personalSetting);
                        }
                    }
                } else {
                    // Global mode deletes no file. Only the two orientation variants cached under
                    // the stored path are dropped and the preference is set to null.
                    if (PreferenceManager.getInstance().getChatWallpaper() != null) {
                        BitmapCache.getInstance()
                                .deleteBitmapFromMemoryCache(
                                        PreferenceManager.getInstance()
                                                .getChatWallpaper() + "_Landscape");
                        BitmapCache.getInstance()
                                .deleteBitmapFromMemoryCache(
                                        PreferenceManager.getInstance()
                                                .getChatWallpaper() + "_Portrait");
                        PreferenceManager.getInstance().setChatWallpaper(null);
                    }

                }
                // The dialog closes in both modes, even when there was nothing to clear.
                dismissAlertDialog(aToast);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Only RESULT_OK results are handled here. A pick, camera capture or KitKat gallery
            // result is turned by ShareImages into an ImagesModel for the chat wallpaper and jid.
            // Its path is then sent to the crop screen with CROP_CONSTANT, so the cropped result
            // comes back to this method.
            if (resultCode == Activity.RESULT_OK) {
                // image picked or captured: open the crop screen
                if (requestCode == AppConstant.PHOTO_CONSTANT
                        || requestCode == AppConstant.CAMERA_CONSTANT
                        || requestCode == AppConstant.IMAGE_KITKAT_GALLERY_CONSTANT) {
                    ImagesModel imagesModel = ShareImages
                            .getInstance()
                            .getImageModel(resultCode,
                                    requestCode,
                                    data,
                                    FilesUtils.MediaType.chat_wallpaper,
                                    jid);
                    startActivityForResult(
                            CropUtils
                                    .getInstance()
                                    .cropIntent(
                                            false,
                                            imagesModel.getFilePath(),
                                            this),
                            AppConstant.CROP_CONSTANT);

                } else if (requestCode == AppConstant.CROP_CONSTANT) {
                    // The crop screen returns the cropped file path in the "image-path" extra.
                    final String path = data
                            .getStringExtra("image-path");
                    if (jid != null && !jid.equalsIgnoreCase("")) {
                        personalSetting.setWallpaper(path);
                        if (personalSetting.getJid().equals("")) {
                            personalSetting.setJid(jid);
                            PersonalSettingRepository.getInstance().create(
                                    personalSetting);
                        } else {
                            // For an existing contact row, the cached landscape and portrait
                            // bitmaps are dropped after the update. Their keys are built from the
                            // new path that was just set.
                            PersonalSettingRepository.getInstance().update(
                                    personalSetting);
                            BitmapCache.getInstance()
                                    .deleteBitmapFromMemoryCache(
                                            personalSetting.getWallpaper()
                                                    + "_Landscape");
                            BitmapCache.getInstance()
                                    .deleteBitmapFromMemoryCache(
                                            personalSetting.getWallpaper()
                                                    + "_Portrait");
                        }
                    } else {
                        // In global mode only the preference is stored, and no cached bitmaps are
                        // dropped.
                        PreferenceManager.getInstance().setChatWallpaper(path);
                    }
                    // The success message is posted on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ResponseErrorUtils
                                    .showGlobalError(
                                            SettingApplicationFragmentActivity.this,
                                            getString(R.string.information_title),
                                            getString(R.string.wallpaper_success_content));
                        }
                    });
                } else {
                    // Every other request code, and any result that is not RESULT_OK, is passed to
                    // the active Facebook Session.
                    Session.getActiveSession().onActivityResult(this,
                            requestCode, resultCode, data);
                }
            } else {
                Session.getActiveSession().onActivityResult(this, requestCode,
                        resultCode, data);
            }
        } catch (NullPointerException e) {
            // Any NullPointerException is only logged, for example a null data intent from the
            // crop screen or a missing active Session, so the result is ignored without saving
            // anything.
            LoggerUtils.getInstance().writeLogError(logger, "Intent from contact list null");
        }

    }


}
