/*
 * Keeps the app's settings in one private SharedPreferences file and offers a typed getter and
 * setter for each key. One lazily created instance holds the preferences and a single Editor that
 * every setter reuses. Each setter puts one value and commits it at once, so a read right after a
 * set sees the new value. A getter returns a fixed default when its key was never written.
 * clearPreferences wipes every key and then writes the keystore password again through
 * setDefaultPreferences.
 */
package com.milenex.inphochat.encryption;

import android.app.Activity;
import android.content.SharedPreferences;

import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.sync.contact.model.AccountGeneral;

public class PreferenceManager {


    /**
     * MODE_PRIVATE keeps the file readable only by this app; renaming it would make every getter
     * fall back to its default, since old values stay under the old name.
     */
    private final static String APP_SHARED_PREFS = "inphochatPreferences"; //  Name of the file -.xml
    private final SharedPreferences appSharedPrefs;
    /**
     * A single Editor is kept for the life of the instance and shared by all setters; Android
     * allows an Editor to be reused after each commit.
     */
    private final SharedPreferences.Editor prefsEditor;
    /**
     * Set by the first getInstance call and kept for the rest of the process.
     */
    private static PreferenceManager instance;

    //SharedPrefences Key
    private static final String PREFERENCE_KEY_ACTIVE_USER = "activeUser";
    /**
     * Each key string names an entry in the stored file; changing one makes its getter return the
     * default, because data saved under the old name is no longer read.
     */
    private static final String PREFERENCE_KEY_SIGN_UP_TOKEN = "signUpToken";
    private static final String PREFERENCE_KEY_PASSWORD_KEY_STORE = "keyStorePassword";
    private static final String PREFERENCE_KEY_STATE = "state";
    private static final String PREFERENCE_KEY_TWITTER_OAUTH_TOKEN = "twitterOauthToken";
    private static final String PREFERENCE_KEY_TWITTER_OAUTH_TOKEN_SECRET = "twitterOauthTokenSecret";
    private static final String PREFERENCE_KEY_TWITTER_IS_LOGIN = "twitterIsLogin";
    private static final String PREFERENCE_KEY_INPUT_NUMBER = "inputNumber";
    private static final String PREFERENCE_KEY_APP_ID = "appID";
    private static final String PREFERENCE_KEY_COUNTRY_CODE = "countryCode";
    private static final String PREFERENCE_KEY_NOTIFICATION = "notification";
    private static final String PREFERENCE_KEY_FIRST_FIND_FRIEND = "firstFindFriend";
    private static final String PREFERENCE_KEY_FLAG_RELOGIN = "flagRelogin";
    private static final String PREFERENCE_KEY_FLAG_ALARM = "flagAlarm";
    private static final String PREFERENCE_KEY_FONT_SIZE = "fontSize";
    private static final String PREFERENCE_KEY_CHAT_WALLPAPER = "chatWallpaper";
    private static final String PREFERENCE_KEY_LAST_SEEN_TIME_STAMP = "lastSeenTimeStamp";
    private static final String PREFERENCE_KEY_IS_PROCCESING_CONTACT = "isProccesingContact";
    private static final String PREFERENCE_KEY_COUNTRY_ISO = "countryISO";
    private static final String PREFERENCE_KEY_DEVICES_CHANGES = "devicesChanges";
    private static final String PREFERENCE_KEY_IS_SHORTCUT_CREATED = "shortcut";
    private static final String PREFERENCE_KEY_GET_ROSTER = "getRoster";
    private static final String PREFERENCE_KEY_DEBUG_MODE = "debugMode";

    private static final String PREFERENCE_KEY_VCARD_CREATED = "vCardCreated";
    private static final String PREFERENCE_KEY_VCARD_FIRST_NAME = "vCardFirstName";
    private static final String PREFERENCE_KEY_VCARD_LAST_NAME = "vCardLastName";
    private static final String PREFERENCE_KEY_VCARD_NUMBER = "vCardNumber";

    private static final String APP_VERSION = "appVersion";
    private static final String APP_OS_VERSION = "appOSVersion";

    private static final String PREFERENCE_KEY_BUILD_NUMBER = "buildNumber";
    private static final String PREFERENCE_KEY_FIRST_GET_BLOCKED = "firstGetBlocked";

    private static final String GCM_REG_ID = "gcmRegID";

    private static final String RECOVERY_USERNAME = "recoveryUsername";
    private static final String RECOVERY_NAME = "recoveryName";
    private static final String DEVICE_CHANGED_NUMBER = "deviceChangedNumber";
    /**
     * The stored name is "isPaused", not a name built from the constant.
     */
    private static final String RECOVERY_ATTACHMENT_PAUSED = "isPaused";
    private static final String RECOVERY_LAST_ACTION = "recoveryLastAction";
    private static final String APP_VERSION_NUMBER = "appVersionNumber";
    private static final String PREFERENCE_KEY_FIRST_GET_CHANNEL = "firstGetChannel";
    private static final String PREFERENCE_KEY_FIRST_GET_GROUP = "firstGetGroup";

    private static final String PREFERENCE_KEY_MESSAGE = "message";
    private static final String PREFERENCE_KEY_STICKER_VERSION = "stickerVersion";
    private static final String PREFERENCE_KEY_SYSTEM_NAME_VERSION = "systemNameVersion";
    private static final String PREFERENCE_KEY_THEME = "theme";



    private PreferenceManager() {
        // ContextUtils.getContext() must already return a non-null context here. A null context
        // throws NullPointerException and leaves instance unset, so the next call tries again.
        appSharedPrefs = ContextUtils.getContext().getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    public static PreferenceManager getInstance(){

        // The instance is created on the first call, and later calls return that same object.
        if(instance ==  null){
            instance = new PreferenceManager();
        }
        return instance;

    }

    public String getThemeApplication(){

        // Returns null until setThemeApplication has stored a theme key.
        return this.appSharedPrefs.getString(PREFERENCE_KEY_THEME, null);

    }

    public void setThemeApplication(String keyTheme){

        this.prefsEditor.putString(PREFERENCE_KEY_THEME, keyTheme);
        // commit writes to disk synchronously on the calling thread. Its boolean success result is
        // not checked here or in any other setter.
        this.prefsEditor.commit();

    }

    public int getSystemNameVersion(){

        // Returns 0 when no version has been stored, which is also the value after
        // clearPreferences.
        return this.appSharedPrefs.getInt(PREFERENCE_KEY_SYSTEM_NAME_VERSION, 0);

    }

    public void setSystemNameVersion(int keySystemName){

        this.prefsEditor.putInt(PREFERENCE_KEY_SYSTEM_NAME_VERSION, keySystemName);
        this.prefsEditor.commit();

    }

    public int getStickersVersion(){

        // Returns 0 until setStickersVersion stores a value.
        return this.appSharedPrefs.getInt(PREFERENCE_KEY_STICKER_VERSION, 0);

    }

    public void setStickersVersion(int keySticker){

        this.prefsEditor.putInt(PREFERENCE_KEY_STICKER_VERSION, keySticker);
        this.prefsEditor.commit();

    }

    public String getActiveUser() {

        return this.appSharedPrefs.getString(PREFERENCE_KEY_ACTIVE_USER, null);
    }

    public void setActiveUser(String user) {

        // The account name in AccountGeneral is updated before the preference is written, so both
        // hold the same user when this returns; a null user is passed to both.
        AccountGeneral.setAccountName(user);
        this.prefsEditor.putString(PREFERENCE_KEY_ACTIVE_USER, user);
        this.prefsEditor.commit();
    }

    public String getSignUpToken() {

        // Returns null until setSignUpToken runs, and again after clearPreferences.
        return this.appSharedPrefs.getString(PREFERENCE_KEY_SIGN_UP_TOKEN, null);
    }

    public void setSignUpToken(String signUpToken) {

        this.prefsEditor.putString(PREFERENCE_KEY_SIGN_UP_TOKEN, signUpToken);
        this.prefsEditor.commit();
    }

    public String getState() {

        return this.appSharedPrefs.getString(PREFERENCE_KEY_STATE, null);
    }

    public void setState(String state) {

        this.prefsEditor.putString(PREFERENCE_KEY_STATE, state);
        this.prefsEditor.commit();
    }

    public String getStateMessage() {

        // Stored under the key "message", separate from the "state" value read by getState.
        return this.appSharedPrefs.getString(PREFERENCE_KEY_MESSAGE, null);
    }

    public void setStateMessage(String message) {

        this.prefsEditor.putString(PREFERENCE_KEY_MESSAGE, message);
        this.prefsEditor.commit();
    }

    public String getPasswordKeyStore() {

        // Returns null until setPasswordKeyStore runs; clearPreferences triggers that run through
        // setDefaultPreferences.
        return this.appSharedPrefs.getString(PREFERENCE_KEY_PASSWORD_KEY_STORE, null);
    }

    public void setPasswordKeyStore() {

        // Always writes the same constant string, and there is no parameter, so repeated calls
        // leave the stored value unchanged.
        this.prefsEditor.putString(PREFERENCE_KEY_PASSWORD_KEY_STORE, "KEYSTORE_PASSWORD_PLACEHOLDER");
        this.prefsEditor.commit();
    }

    public String getInputNumber() {

        return this.appSharedPrefs.getString(PREFERENCE_KEY_INPUT_NUMBER, null);
    }

    public void setInputNumber(String inputNumber) {

        this.prefsEditor.putString(PREFERENCE_KEY_INPUT_NUMBER, inputNumber);
        this.prefsEditor.commit();
    }

    public String getAppID() {

        return this.appSharedPrefs.getString(PREFERENCE_KEY_APP_ID, null);
    }

    public void setAppID(String appId) {

        this.prefsEditor.putString(PREFERENCE_KEY_APP_ID, appId);
        this.prefsEditor.commit();
    }

    public String getCountryCode() {

        return this.appSharedPrefs.getString(PREFERENCE_KEY_COUNTRY_CODE, null);
    }

    public void setCountryCode(String code) {

        this.prefsEditor.putString(PREFERENCE_KEY_COUNTRY_CODE, code);
        this.prefsEditor.commit();
    }

    public Boolean getFlagAlarm()
    {
        // getBoolean returns a primitive that is boxed here, so this and every other Boolean
        // getter never return null.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_FLAG_ALARM, false);
    }

    public void setFlagAlarm(Boolean flagAlarm){
        // The Boolean argument is unboxed for putBoolean, so passing null throws
        // NullPointerException before anything is written; every setter taking Boolean behaves the
        // same way.
        this.prefsEditor.putBoolean(PREFERENCE_KEY_FLAG_ALARM, flagAlarm);
        this.prefsEditor.commit();
    }

    public String getFontSize() {

        // Defaults to "Medium" rather than null, so callers always get a size name.
        return this.appSharedPrefs.getString(PREFERENCE_KEY_FONT_SIZE, "Medium");
    }

    public void setFontSize(String fontSize) {

        this.prefsEditor.putString(PREFERENCE_KEY_FONT_SIZE, fontSize);
        this.prefsEditor.commit();
    }

    public String getChatWallpaper() {

        // Returns null until a wallpaper code is stored.
        return this.appSharedPrefs.getString(PREFERENCE_KEY_CHAT_WALLPAPER, null);
    }

    public void setChatWallpaper(String code) {

        this.prefsEditor.putString(PREFERENCE_KEY_CHAT_WALLPAPER, code);
        this.prefsEditor.commit();
    }

    public Boolean getLastSeenTimeStamp() {

        // Defaults to true when never set, unlike most flags here, which default to false.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_LAST_SEEN_TIME_STAMP, true);
    }

    public void setLastSeenTimeStamp(Boolean isShowTime) {

        this.prefsEditor.putBoolean(PREFERENCE_KEY_LAST_SEEN_TIME_STAMP, isShowTime);
        this.prefsEditor.commit();
    }

    public Boolean getisProccesingContact() {

        // Defaults to false, so after clearPreferences no processing is reported in progress.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_IS_PROCCESING_CONTACT, false);
    }

    public void setisProccesingContact(Boolean isProccess) {

        this.prefsEditor.putBoolean(PREFERENCE_KEY_IS_PROCCESING_CONTACT, isProccess);
        this.prefsEditor.commit();
    }

    public String getCountryISO() {

        return this.appSharedPrefs.getString(PREFERENCE_KEY_COUNTRY_ISO, null);
    }

    public void setCountryISO(String countryISO) {

        this.prefsEditor.putString(PREFERENCE_KEY_COUNTRY_ISO, countryISO);
        this.prefsEditor.commit();
    }

    public Boolean getShortCutCreated(){
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_IS_SHORTCUT_CREATED, false);
    }

    public void setShortCutCreated(Boolean isShortCutCreated) {

        this.prefsEditor.putBoolean(PREFERENCE_KEY_IS_SHORTCUT_CREATED, isShortCutCreated);
        this.prefsEditor.commit();
    }

    public String getDevicesChanges() {

        // Returns null until setDevicesChanges stores a value.
        return this.appSharedPrefs.getString(PREFERENCE_KEY_DEVICES_CHANGES, null);
    }

    public void setDevicesChanges(String devicesChange) {

        this.prefsEditor.putString(PREFERENCE_KEY_DEVICES_CHANGES, devicesChange);
        this.prefsEditor.commit();
    }

    public String getTwitterOauthToken() {

        // The default is a fixed string rather than null, so a null check cannot detect that no
        // token was stored.
        return this.appSharedPrefs.getString(PREFERENCE_KEY_TWITTER_OAUTH_TOKEN,"TWITTER_OAUTH_TOKEN");
    }

    public void setTwitterOauthToken(String oAuthToken) {

        this.prefsEditor.putString(PREFERENCE_KEY_TWITTER_OAUTH_TOKEN, oAuthToken);
        this.prefsEditor.commit();
    }

    public String getTwitterOauthTokenSecret() {

        // Uses the same non-null default pattern as getTwitterOauthToken, with its own fixed
        // string.
        return this.appSharedPrefs.getString(PREFERENCE_KEY_TWITTER_OAUTH_TOKEN_SECRET,"TWITTER_OAUTH_TOKEN_SECRET");
    }

    public void setTwitterOauthTokenSecret(String oAuthTokenSecret) {

        this.prefsEditor.putString(PREFERENCE_KEY_TWITTER_OAUTH_TOKEN_SECRET, oAuthTokenSecret);
        this.prefsEditor.commit();
    }

    public Boolean getTwitterisLogin()
    {
        // Defaults to false, and it is stored separately from the token values, so it is not
        // updated when they change.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_TWITTER_IS_LOGIN, false);
    }

    public void setTwitterIsLogin(Boolean isLogin){
        this.prefsEditor.putBoolean(PREFERENCE_KEY_TWITTER_IS_LOGIN, isLogin);
        this.prefsEditor.commit();
    }

    public Boolean isFirstFindFriend()
    {
        // Defaults to true, so on a fresh install or after clearPreferences this reports true
        // until false is stored.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_FIRST_FIND_FRIEND, true);
    }

    public void setFirstFindFriend(Boolean isFirstFindFriend){
        this.prefsEditor.putBoolean(PREFERENCE_KEY_FIRST_FIND_FRIEND, isFirstFindFriend);
        this.prefsEditor.commit();
    }

    public Boolean isFlagRelogin()
    {
        // Defaults to false when the flag has never been set.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_FLAG_RELOGIN, false);
    }

    public void setFlagRelogin(Boolean isFlagRelogin){
        this.prefsEditor.putBoolean(PREFERENCE_KEY_FLAG_RELOGIN, isFlagRelogin);
        this.prefsEditor.commit();
    }

    public String getPreferenceKeyNotification() {

        return this.appSharedPrefs.getString(PREFERENCE_KEY_NOTIFICATION, null);
    }

    public void setPreferenceKeyNotification(String keyNotification) {

        this.prefsEditor.putString(PREFERENCE_KEY_NOTIFICATION, keyNotification);
        this.prefsEditor.commit();
    }

    public String getGcmRegId() {

        // The default is the empty string rather than null, so a missing ID shows up as isEmpty()
        // returning true, not as null.
        return this.appSharedPrefs.getString(GCM_REG_ID, "");
    }

    public void setGcmRegId(String regGcm) {

        this.prefsEditor.putString(GCM_REG_ID, regGcm);
        this.prefsEditor.commit();
    }


    public boolean isRosterLoaded() {
        // Becomes true only through setRosterLoaded and goes back to false only through
        // clearPreferences.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_GET_ROSTER, false);
    }

    public void setRosterLoaded() {

        // Takes no argument and always stores true.
        this.prefsEditor.putBoolean(PREFERENCE_KEY_GET_ROSTER, true);
        this.prefsEditor.commit();
    }

    public int getAppVersion() {
        // Returns 0 when no app version has been stored; the string value read by
        // getAppVersionNumber is kept apart from this one.
        return this.appSharedPrefs.getInt(APP_VERSION, 0);
    }

    public void setAppVersion(int appVersion) {

        this.prefsEditor.putInt(APP_VERSION, appVersion);
        this.prefsEditor.commit();
    }

    public Boolean isFirstGetBlocked()
    {
        // Defaults to true, like the other first-fetch flags, until setFIrstBlocked stores false.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_FIRST_GET_BLOCKED, true);
    }

    /**
     * Writes the same key that isFirstGetBlocked reads.
     */
    public void setFIrstBlocked(Boolean isFirstGetBlocked){
        this.prefsEditor.putBoolean(PREFERENCE_KEY_FIRST_GET_BLOCKED, isFirstGetBlocked);
        this.prefsEditor.commit();
    }

    public Boolean isVcardCreated() {
        // Defaults to false; the vCard name and number values are stored apart from this flag and
        // are not checked against it.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_VCARD_CREATED, false);
    }

    public void setVcardCreated(Boolean isVcardCreated) {

        this.prefsEditor.putBoolean(PREFERENCE_KEY_VCARD_CREATED, isVcardCreated);
        this.prefsEditor.commit();
    }

    public Boolean isDebugModeEnabled() {
        // Defaults to false, so debug mode is off after install and after clearPreferences.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_DEBUG_MODE, false);
    }

    public void setDebugModeEnable(Boolean isDebugModeEnable) {

        this.prefsEditor.putBoolean(PREFERENCE_KEY_DEBUG_MODE, isDebugModeEnable);
        this.prefsEditor.commit();
    }


    public String getVcardFistName() {
        // Returns null until setVcardFirstName runs.
        return this.appSharedPrefs.getString(PREFERENCE_KEY_VCARD_FIRST_NAME, null);
    }

    public void setVcardFirstName(String vCardFirstName) {

        this.prefsEditor.putString(PREFERENCE_KEY_VCARD_FIRST_NAME, vCardFirstName);
        this.prefsEditor.commit();
    }

    public String getVcardLastName() {
        return this.appSharedPrefs.getString(PREFERENCE_KEY_VCARD_LAST_NAME, null);
    }

    public void setVcardLastName(String vCardLastName) {

        this.prefsEditor.putString(PREFERENCE_KEY_VCARD_LAST_NAME, vCardLastName);
        this.prefsEditor.commit();
    }

    public String getVcardNumber() {
        return this.appSharedPrefs.getString(PREFERENCE_KEY_VCARD_NUMBER, null);
    }

    public void setVcardNumber(String vCardNumber) {

        this.prefsEditor.putString(PREFERENCE_KEY_VCARD_NUMBER, vCardNumber);
        this.prefsEditor.commit();
    }
    public String getOsVersion() {
        // Stored as a string, unlike the int values read by getAppVersion and getBuildNumber.
        return this.appSharedPrefs.getString(APP_OS_VERSION, null);
    }

    public void setOsVersion(String osVersion) {

        this.prefsEditor.putString(APP_OS_VERSION, osVersion);
        this.prefsEditor.commit();
    }
    public int getBuildNumber() {
        // Returns 0 when no build number has been stored.
        return this.appSharedPrefs.getInt(PREFERENCE_KEY_BUILD_NUMBER, 0);
    }

    public void setBuildNumber(int buildNumber) {

        this.prefsEditor.putInt(PREFERENCE_KEY_BUILD_NUMBER, buildNumber);
        this.prefsEditor.commit();
    }

    public String getRecoveryUsername() {
        // Returns null until setRecoveryUsername runs; it is stored apart from the name read by
        // getRecoveryName.
        return this.appSharedPrefs.getString(RECOVERY_USERNAME, null);
    }

    public void setRecoveryUsername(String recoveryUsername) {

        this.prefsEditor.putString(RECOVERY_USERNAME, recoveryUsername);
        this.prefsEditor.commit();
    }
    public String getRecoveryName() {
        return this.appSharedPrefs.getString(RECOVERY_NAME, null);
    }

    public void setRecoveryName(String recoveryname) {

        this.prefsEditor.putString(RECOVERY_NAME, recoveryname);
        this.prefsEditor.commit();
    }
    public String getDeviceChangedNumber() {
        // Returns null until a number is stored.
        return this.appSharedPrefs.getString(DEVICE_CHANGED_NUMBER, null);
    }

    public void setDeviceChangedNumber(String number) {

        this.prefsEditor.putString(DEVICE_CHANGED_NUMBER, number);
        this.prefsEditor.commit();
    }
    public int getRecoveryLastAction() {
        // Returns 0 when no recovery action has been stored.
        return this.appSharedPrefs.getInt(RECOVERY_LAST_ACTION, 0);
    }

    public void setRecoveryLastAction(int lastAction) {

        this.prefsEditor.putInt(RECOVERY_LAST_ACTION, lastAction);
        this.prefsEditor.commit();
    }
    public String getAppVersionNumber() {
        // Returns null until a version string is stored; it is not kept in step with
        // getAppVersion.
        return this.appSharedPrefs.getString(APP_VERSION_NUMBER, null);
    }

    public void setAppVersionNumber(String versionNumber) {

        this.prefsEditor.putString(APP_VERSION_NUMBER, versionNumber);
        this.prefsEditor.commit();
    }

    public Boolean isFirstGetChannel()
    {
        // Defaults to true until setFirstGetChannel stores false.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_FIRST_GET_CHANNEL, true);
    }

    public void setFirstGetChannel(Boolean isFirstGetChannel){
        this.prefsEditor.putBoolean(PREFERENCE_KEY_FIRST_GET_CHANNEL, isFirstGetChannel);
        this.prefsEditor.commit();
    }
    public boolean isAttachmentPaused() {
        // Defaults to false, so attachments count as not paused after install or clearPreferences.
        return this.appSharedPrefs.getBoolean(RECOVERY_ATTACHMENT_PAUSED, false);
    }

    public void setAttachmentPaused(boolean isAttachmentPaused) {
        this.prefsEditor.putBoolean(RECOVERY_ATTACHMENT_PAUSED, isAttachmentPaused);
        this.prefsEditor.commit();
    }

    public Boolean isFirstGetGroup()
    {
        // Defaults to true until setFirstGetGroup stores false.
        return this.appSharedPrefs.getBoolean(PREFERENCE_KEY_FIRST_GET_GROUP, true);
    }

    public void setFirstGetGroup(Boolean isFirstGetGroup){
        this.prefsEditor.putBoolean(PREFERENCE_KEY_FIRST_GET_GROUP, isFirstGetGroup);
        this.prefsEditor.commit();
    }

    public void clearPreferences(){
        // clear() removes every key, including the theme, the Twitter values and the keystore
        // password. The commit makes the removal take effect before the default is written again.
        this.prefsEditor.clear();
        this.prefsEditor.commit();
        // Runs after the commit so that the clear does not remove the password written again here.
        // Afterwards getPasswordKeyStore is non-null, while every other getter returns its
        // default.
        this.setDefaultPreferences();
    }

    public void setDefaultPreferences(){
        // Goes through getInstance rather than this; once the instance exists, getInstance returns
        // this same object.
        PreferenceManager.getInstance().setPasswordKeyStore();
    }

}
