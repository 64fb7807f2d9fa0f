/*
 * The Application subclass that sets up process-wide services at startup. It trims an oversized
 * log file, records itself as a static singleton, and initialises Smack, logging, crash reporting,
 * version handling and foreground tracking. It also makes sure a keystore password and an app ID
 * exist, listens for screen on/off broadcasts, switches the database to WAL and registers XMPP
 * providers for the custom packet elements. The foreground listener reconnects and starts icon
 * recovery on return; on going to background it clears bitmaps, runs the background check and
 * stops the walking icon service. Both branches act only while an active user is stored.
 */
package com.milenex.inphochat.activity;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.milenex.android.tool.ACRASender;
import com.milenex.android.tool.CustomUncaughtExceptionHandler;
import com.milenex.android.tool.LogFileObserver;
import com.milenex.android.tool.LoggerManager;
import com.milenex.app.updater.version.VersionManager;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.client.Reconnection;
import com.milenex.inphochat.client.channel.ChannelProvider;
import com.milenex.inphochat.client.group.GroupChatProvider;
import com.milenex.inphochat.client.group.GroupIQProvider;
import com.milenex.inphochat.client.provider.ChannelFlagProvider;
import com.milenex.inphochat.client.provider.MediaPacketProvider;
import com.milenex.inphochat.client.provider.PromoProvider;
import com.milenex.inphochat.client.provider.ReadPacketProvider;
import com.milenex.inphochat.client.provider.StickerPacketProvider;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.receiver.ScreenOnOffDetector;
import com.milenex.inphochat.recovery.MessageRecoveryIconTask;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.sync.contact.ContactChangesManager;

import java.io.File;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.VCardProvider;

@ReportsCrashes(formKey = "",
        formUri = "https://reports.example:9091/plugins/app/crashreport")


public class MainApplication extends Application {

    /**
     * Set inside init, so it stays null until onCreate has run.
     */
    private static MainApplication mAppInstance;

    public static MainApplication getInstance() {
        return mAppInstance;
    }

    public Service currentservice;

    public Service getCurrentservice() {
        return currentservice;
    }

    public void setCurrentservice(Service currentservice) {
        this.currentservice = currentservice;
    }

    /**
     * This is the tracker from the utils package, which is a different class from the Foreground
     * class in this package that onBecameBackground calls.
     */
    private static com.milenex.inphochat.utils.Foreground mForeground;
    private String currentFragment;
    private LogFileObserver mFileObserver;


    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    protected void init() {
        try {
            // The log file sits on external storage under a folder named by a string resource. A
            // file above 15,000,000 bytes is deleted before LoggerManager is initialised below.
            String logFileDirPath = File.separator + getString(R.string.folder_name);
            File logFileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + logFileDirPath);
            File logFile = new File(logFileDir, "log.txt");
            if (logFile != null && logFile.exists()) {
                if (logFile.length() > 15000000) {
                    logFile.delete();
                }
            }
        } catch (Exception e) {
        }
        // Assigned before the remaining setup, so getInstance returns this application to anything
        // those calls run.
        mAppInstance = this;

        SmackAndroid.init(this);
        LoggerManager.getInstance().init(this);
        // ACRA.init must come before the getConfig and getErrorReporter calls that follow.
        ACRA.init(this);
        // Reports go to the host, port and scheme of the app's server settings (server.xml), at the annotation's path.
        ACRA.getConfig().setFormUri(Config.DEFAULT_URL + ":" + Config.DEFAULT_PORT_SERVICE + ACRA.getConfig().formUri().replaceFirst("^\\w+://[^/]+", ""));

        ACRA.getErrorReporter().setReportSender(
                new ACRASender());
        VersionManager.getInstance().init(this);
        mForeground = com.milenex.inphochat.utils.Foreground.init(this);
        com.milenex.inphochat.utils.Foreground.Listener myListener = new com.milenex.inphochat.utils.Foreground.Listener() {

            @Override
            public void onBecameForeground() {
                System.out.println("[Foreground]" + " Become Foreground");
                // The saved state must contain HomeFragmentActivity, meaning the user was last on
                // the home screen, before reconnection and icon recovery start.
                if (PreferenceManager.getInstance().getActiveUser() != null) {

                    String state = PreferenceManager.getInstance().getState();
                    if (!StringHelper.isNull(state)) {
                        if (state.contains("HomeFragmentActivity")) {
                            Reconnection.getInstance().reconnect(true);

                            MessageRecoveryIconTask mMessageRecoveryIconTask = new MessageRecoveryIconTask();
                            mMessageRecoveryIconTask.start();
                        }
                    }
                }
            }

            @Override
            public void onBecameBackground() {
                System.out.println("[Foreground]" + " Become Background");

                if (PreferenceManager.getInstance().getActiveUser() != null) {
                    BitmapCache.getInstance().clearCache();
                    // This unqualified name resolves to the Foreground class in this package,
                    // which runs the connection check.
                    Foreground.checkBackground();
                    ContextUtils.stopWalkingIconService();
                }

            }
        };
        mForeground.addListener(myListener);

        // It is installed after ACRA.init, so from this point on this handler is the process-wide
        // default.
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler());

        LogFileObserver fileObserver = new LogFileObserver(LoggerManager.getInstance().getLogFile());
        fileObserver.startWatching(); //START OBSERVING
        // Keeping a reference matters because an Android FileObserver stops delivering events once
        // it is garbage collected.
        mFileObserver = fileObserver;

        // The keystore password and the app ID are generated only on first launch; later launches
        // keep the values already stored.
        if (PreferenceManager.getInstance().getPasswordKeyStore() == null) {
            PreferenceManager.getInstance().setPasswordKeyStore();
        }
        if (PreferenceManager.getInstance().getAppID() == null) {
            PreferenceManager.getInstance().setAppID(OSInfo.getInstance().generateAppID());
        }
        final IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        BroadcastReceiver mReceiver = new ScreenOnOffDetector();
        // Screen on/off broadcasts reach only receivers registered at runtime, so this receiver is
        // registered in code and not in the manifest.
        registerReceiver(mReceiver, theFilter);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        assert db != null;
        Cursor cursor = db
                .rawQuery("PRAGMA journal_mode = WAL;", null);

        cursor.close();


        // Add the group Provider
        ProviderManager.getInstance().addIQProvider("group",
                "http://rhmessenger.com/protocol/chat", new GroupIQProvider());
        // Smack parses each incoming element whose name and namespace match a registration with
        // the provider given for it.
        ProviderManager.getInstance().addExtensionProvider("group",
                "http://rhmessenger.com/protocol/chat", new GroupChatProvider());

        // Add the Channel Provider
        ProviderManager.getInstance().addExtensionProvider("channel",
                "http://rhmessenger.com/protocol/chat", new ChannelProvider());

        ProviderManager.getInstance().addIQProvider("vCard", "vcard-temp",
                new VCardProvider());

        // Add the promo Provider
        ProviderManager.getInstance().addExtensionProvider("promo",
                "http://rhmessenger.com/protocol/promotion", new PromoProvider());

        // Add the media Provider
        ProviderManager.getInstance().addExtensionProvider("transfer",
                "http://rhmessenger.com/protocol/chat", new MediaPacketProvider());


        ProviderManager.getInstance().addExtensionProvider("admin",
                "http://rhmessenger.com/protocol/chat", new StickerPacketProvider());
        ProviderManager.getInstance().addExtensionProvider("read",
                "http://rhmessenger.com/protocol/chat", new ReadPacketProvider());
        // "flag" is registered twice, under an empty namespace and under jabber:client, so the
        // element is parsed whichever of the two it arrives with.
        ProviderManager.getInstance().addExtensionProvider("flag",
                "", new ChannelFlagProvider());
        ProviderManager.getInstance().addExtensionProvider("flag",
                "jabber:client", new ChannelFlagProvider());

        ContactChangesManager.getInstance().register();
    }


    /**
     * Holds whatever name other code last stored; it is null until set.
     */
    public String getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(String currentFragment) {
        this.currentFragment = currentFragment;
    }

}
