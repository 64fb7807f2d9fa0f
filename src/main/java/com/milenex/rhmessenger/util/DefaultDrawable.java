/*
 * Supplies default icons for chat screens: group, thread, audio, tick and failure marks, promotion
 * and file-type images. Most of these are loaded once from resources through the application
 * context from ContextUtils, then cached in fields and returned as the same instance on later
 * calls. The three promotion and official getters instead resolve theme attributes through
 * ThemeUtils against the caller's context on every call. The file-type getters load a fresh
 * Drawable each time and cache nothing.
 */
package com.milenex.rhmessenger.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.R;

import java.lang.ref.WeakReference;

public class DefaultDrawable {

    /**
     * Created eagerly. getInstance also creates one if the field is null, and nothing in this
     * class sets it back to null.
     */
    private static DefaultDrawable instance = new DefaultDrawable();
    /**
     * Plain drawable resource IDs, passed to Resources.getDrawable by the private loaders below.
     */
    private int mGroupDefault = R.drawable.img_group;
    private int mSingleDefault = R.drawable.rhm_ic_thread_default;
    private int mBroadcastDefault = R.drawable.rhm_ic_broadcast_default;
    private int mMicDefault = R.drawable.rhm_ic_audio_mic;
    private int mSoundDefault = R.drawable.rhm_ic_audio_music;
    private int mChatOneTickDefault = R.drawable.rhm_ic_one_tick;
    private int mChatFailedDefault = R.drawable.rhm_ic_message_failed;
    private int mChatUnsentDefault = R.drawable.unsent;
    /**
     * These three are theme attribute IDs (R.attr), not drawable IDs. They are therefore only
     * resolved through ThemeUtils, which depends on the context's theme, and are never passed to
     * Resources.getDrawable.
     */
    private int mPromotionThumbDefault = R.attr.rhmPromotionThumbnail;
    private int mOfficialThumbDefault = R.attr.rhmChannelsOfficialIcon;
    private int mPromotionDetailDefault = R.attr.rhmPromotionDetail;
    private int mVideoPlayDefault = R.drawable.rhm_ic_video_play;
    private int mChatPromotedUnsubscribe = R.drawable.rhm_ic_promoted_unsubscribe;
    private int mChatPromotedSubscribe = R.drawable.rhm_ic_promoted_subscribe;
    private int mChatSystem = R.drawable.rhm_ic_system_thread;

    /**
     * File-type icon IDs. Their getters read resources on every call without caching.
     */
    private int chatFileTransferWord = R.drawable.icon_doc;
    private int chatFileTransferPowerPoint = R.drawable.icon_ppt;
    private int chatFileTransferExcel = R.drawable.icon_xls;
    private int chatFileTransferPdf = R.drawable.icon_pdf;
    private int chatFileTransferTxt = R.drawable.icon_txt;
    private int chatFileTransferFile = R.drawable.icon_file;
    private int chatFileTransferApk = R.drawable.icon_apk;
    private int chatFileTransferZip = R.drawable.icon_zip;

    /**
     * Cache fields, null until their getter first runs. Every caller then gets the same Drawable
     * object, so a change one caller makes to it, such as setBounds or setAlpha, applies wherever
     * it is drawn.
     */
    private Drawable groupDefault = null;
    private Drawable singleDefault = null;
    private Drawable broadcastDefault = null;
    private Drawable micDrawable = null;
    private Drawable soundDrawable = null;
    private Drawable videoPlayDrawable = null;
    private Drawable chatOneTickDrawable = null;
    private Drawable chatFailedDrawable = null;

    private Drawable chatUnsentDrawable = null;
    private Drawable chatPromotedSubscribe = null;
    private Drawable chatPromotedUnsubscribe = null;
    private Drawable chatSystemDrawable = null;

    public static DefaultDrawable getInstance() {
        if (instance == null) {
            instance = new DefaultDrawable();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private DefaultDrawable() {
    }

    public void removeCacheDrawable() {
    }

    /**
     * Each cached getter follows this pattern: the first call loads through
     * ContextUtils.getContext(), and later calls return the stored instance without touching
     * resources.
     */
    public Drawable getGroupImage() {

        if (groupDefault == null) {
            groupDefault = getGroupDefault(ContextUtils.getContext());
        }

        return groupDefault;
    }

    public Drawable getSingleImage() {
        if (singleDefault == null) {
            singleDefault = getSingleDefault(ContextUtils.getContext());
        }
        return singleDefault;
    }

    public Drawable getBroadcastImage() {
        if (broadcastDefault == null) {
            broadcastDefault = getBroadcastDefault(ContextUtils.getContext());
        }
        return broadcastDefault;
    }

    public Drawable getMicImage() {
        if (micDrawable == null) {
            micDrawable = getMicDefault(ContextUtils.getContext());
        }

        return micDrawable;
    }

    public Drawable getSoundImage() {
        if (soundDrawable == null) {
            soundDrawable = getSoundDefault(ContextUtils.getContext());
        }

        return soundDrawable;
    }

    public Drawable getChatTickOneImage() {
        if (chatOneTickDrawable == null) {
            chatOneTickDrawable = getChatOneTickDefault(ContextUtils.getContext());
        }
        return chatOneTickDrawable;
    }

    public Drawable getChatFailedImage() {
        if (chatFailedDrawable == null) {
            chatFailedDrawable = getChatFailedDefault(ContextUtils.getContext());
        }
        return chatFailedDrawable;
    }

    public Drawable getChatUnsentImage() {
        if (chatUnsentDrawable == null) {
            chatUnsentDrawable = getChatUnsentDefault(ContextUtils.getContext());
        }
        return chatUnsentDrawable;
    }

    public Drawable getChatPromotedUnsubscribe() {
        if (chatPromotedUnsubscribe == null) {
            chatPromotedUnsubscribe = getChatPromotedUnsubscribeDefault(ContextUtils.getContext());
        }
        return chatPromotedUnsubscribe;
    }

    public Drawable getChatPromotedSubscribe() {
        if (chatPromotedSubscribe == null) {
            chatPromotedSubscribe = getChatPromotedSubscribeDefault(ContextUtils.getContext());
        }
        return chatPromotedSubscribe;
    }

    public Drawable getVideoPlay() {
        if (videoPlayDrawable == null) {
            videoPlayDrawable = getVideoPlayDefault(ContextUtils.getContext());
        }
        return videoPlayDrawable;

    }

    public Drawable getChatSystem() {
        if (chatSystemDrawable == null) {
            chatSystemDrawable = getChatSystemDefault(ContextUtils.getContext());
        }
        return chatSystemDrawable;
    }

    /**
     * Not cached: the drawable comes from the given context's theme on every call, so different
     * themes can give different images.
     */
    public Drawable getPromotionDetail(Context context) {
        return ThemeUtils.getInstance().getDrawable(new WeakReference<>(context),
                mPromotionDetailDefault);
    }

    public Drawable getPromotionThumbs(Context context) {

        return ThemeUtils.getInstance().getDrawable(new WeakReference<>(context),
                mPromotionThumbDefault);
    }

    public Drawable getOfficialThums(Context context) {
        return ThemeUtils.getInstance().getDrawable(
                new WeakReference<>(context),
                mOfficialThumbDefault);
    }

    /**
     * The single-argument Resources.getDrawable resolves without a theme. The result therefore
     * does not vary with the context's theme.
     */
    private Drawable getMicDefault(Context context) {

        return context.getResources().getDrawable(mMicDefault);
    }

    private Drawable getSoundDefault(Context context) {

        return context.getResources().getDrawable(mSoundDefault);
    }

    private Drawable getChatOneTickDefault(Context context) {

        return context.getResources().getDrawable(mChatOneTickDefault);
    }

    private Drawable getChatFailedDefault(Context context) {

        return context.getResources().getDrawable(mChatFailedDefault);
    }

    private Drawable getChatUnsentDefault(Context context) {

        return context.getResources().getDrawable(mChatUnsentDefault);
    }

    private Drawable getGroupDefault(Context context) {

        return context.getResources().getDrawable(mGroupDefault);
    }

    private Drawable getSingleDefault(Context context) {
        return context.getResources().getDrawable(mSingleDefault);
    }

    private Drawable getBroadcastDefault(Context context) {

        return context.getResources().getDrawable(mBroadcastDefault);
    }

    private Drawable getVideoPlayDefault(Context context) {

        return context.getResources().getDrawable(mVideoPlayDefault);
    }

    private Drawable getChatPromotedSubscribeDefault(Context context) {

        return context.getResources().getDrawable(mChatPromotedSubscribe);
    }

    private Drawable getChatPromotedUnsubscribeDefault(Context context) {

        return context.getResources().getDrawable(mChatPromotedUnsubscribe);
    }

    private Drawable getChatSystemDefault(Context context) {

        return context.getResources().getDrawable(mChatSystem);
    }

    /**
     * Returns a new Drawable on every call rather than one stored in a field.
     */
    public Drawable getChatDocumentWord() {
        return ContextUtils.getContext().getResources().getDrawable(chatFileTransferWord);
    }

    public Drawable getChatDocumenExcel() {
        return ContextUtils.getContext().getResources().getDrawable(chatFileTransferExcel);
    }

    public Drawable getChatDocumetPowerPoint() {
        return ContextUtils.getContext().getResources().getDrawable(chatFileTransferPowerPoint);
    }

    public Drawable getChatDocumentPDF() {
        return ContextUtils.getContext().getResources().getDrawable(chatFileTransferPdf);
    }

    public Drawable getChatDocumentTxt() {
        return ContextUtils.getContext().getResources().getDrawable(chatFileTransferTxt);
    }

    public Drawable getChatDocumentAPK() {
        return ContextUtils.getContext().getResources().getDrawable(chatFileTransferApk);
    }

    public Drawable getChatDocumentDefault() {
        return ContextUtils.getContext().getResources().getDrawable(chatFileTransferFile);
    }

    public Drawable getChatDocumentZip() {
        return ContextUtils.getContext().getResources().getDrawable(chatFileTransferZip);
    }
}
