/*
 * A LinearLayout widget that switches between an emoticon panel and a sticker panel. Each panel
 * has a strip of group icons and a FrameLayout that holds a pager fragment for the chosen group.
 * Clicking an icon records the group and panel type, then updateEmoticonFragment swaps the
 * container's fragment through the FragmentManager and highlights the matching icon. The keyboard
 * button toggles panels, or in emoticon-only mode forwards to EmoticonListener, and the delete
 * button hands the EditText selection to StyleSpanRemover for ImageSpans. Until
 * init(FragmentManager, EditText, boolean) supplies fm, only icon state changes; sticker updates
 * arrive through IStickerUpdate callbacks posted to the UI thread.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.modeldata.StickerGroup;
import com.milenex.inphochat.stickers.Stickers;
import com.milenex.inphochat.stickers.binder.IStickerUpdate;
import com.milenex.inphochat.stickers.manager.StickerExecutor;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.stickers.model.JSONStickerGroup;
import com.milenex.inphochat.stickers.model.JSONStickerItem;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragment.TabEmoticonPagerFragment;
import com.milenex.rhmessenger.fragment.TabStickersPagerFragmentDev;
import com.milenex.rhmessenger.util.ScreenUtils;
import com.milenex.rhmessenger.util.StickerImageLoaderTask;
import com.milenex.rhmessenger.util.StyleSpanRemover;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements IStickerUpdate so it can be passed to StickerExecutor.reInitiateStickerGroup as the
 * update receiver; in emoticon-only mode every callback returns at once.
 */
public class EmoticonView extends LinearLayout implements IStickerUpdate {

    /**
     * Receives the keyboard-button click, but only while isEmoticonOnly is true; otherwise the
     * button toggles panels inside this view.
     */
    public static interface EmoticonListener {

        void onEmoticonKeyboardClicked();
    }

    /**
     * Pairs one strip button with the group string it stands for; updateEmoticonIcon,
     * updateStickersIcon and updateSingleGroup match that string, case-insensitively, against the
     * current group.
     */
    static class ViewHolder {

        ImageButton image;

        String text;

        public ViewHolder() {

        }

        public ImageButton getImage() {

            return image;
        }

        public void setImage(ImageButton image) {

            this.image = image;
        }

        public String getText() {

            return text;
        }

        public void setText(String text) {

            this.text = text;
        }

        public ViewHolder(ImageButton image, String text) {

            super();
            this.image = image;
            this.text = text;
        }
    }

    /**
     * Panel type values for currentEmoType; updateEmoticonFragment treats any value other than
     * TYPE_EMOTICON as stickers.
     */
    public static final int TYPE_EMOTICON = 0;

    public static final int TYPE_STICKERS = 1;

    private Bundle arguments;

    private static final Logger logger = LoggerFactory.getLogger(EmoticonView.class);

    /**
     * Holders in the same order as the buttons added to wrapperEmoIcon, kept so highlighting can
     * find a button by group name.
     */
    private List<ViewHolder> listEmoticon = new ArrayList<EmoticonView.ViewHolder>();

    /**
     * Holders for wrapperStikersIcon; cleared and refilled together with that strip by
     * updateStickersGroupView.
     */
    private List<ViewHolder> listStickers = new ArrayList<EmoticonView.ViewHolder>();

    /**
     * Emoticon group name; null until setDefaultEmoticon or setEmoticonType puts in "People".
     */
    private String currentEmoticon;

    /**
     * Sticker group key, or "Recent" for the first icon; null falls back to StickerManager's first
     * group when the sticker fragment is attached.
     */
    private String currentSticker;

    /**
     * Decides which fragment updateEmoticonFragment attaches; changeEmoticonView flips it between
     * the two types.
     */
    private int currentEmoType = TYPE_EMOTICON;

    private EmoticonListener emoticonListener;

    private LinearLayout wrapperEmoIcon, wrapperStikersIcon;

    private FrameLayout fragmentEmoticon, fragmentStickers;

    private ImageButton stickerKeyboard, stickerDelete;

    private EditText edit;

    /**
     * Null until init(FragmentManager, ...) or setFragmentManager; while null,
     * attachFragmentVisible changes no visibility and attaches nothing.
     */
    private FragmentManager fm;

    /**
     * Divisor for MAX_GROUP_WIDTH, so the sticker strip is sized for six icons in the width left
     * after two side margins.
     */
    private final int MIN_GROUP = 6;

    /**
     * Holds 40 only until initWidth replaces it with a pixel width computed from the screen.
     */
    private int MAX_GROUP_WIDTH = 40;

    /**
     * Captured in initWidth and read when sticker buttons are built, to widen their side padding
     * outside portrait.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * When true, the keyboard button goes to EmoticonListener, init skips sticker loading, and
     * every IStickerUpdate callback returns without work.
     */
    private boolean isEmoticonOnly = false;

    /**
     * One LayoutParams object reused for every icon; width 0 with weight 1.0 splits a horizontal
     * strip's space by weight, and addStickerViewIcon overwrites its width before each sticker
     * icon.
     */
    private LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

    public void setEmoticonListener(EmoticonListener emoticonListener) {

        this.emoticonListener = emoticonListener;
    }

    /**
     * Drops button images and references to the EditText, FragmentManager, listener and arguments;
     * afterwards the delete button returns early and fragment attaches do nothing, although the
     * icon views stay in the strips.
     */
    public void detach() {

        if (stickerKeyboard != null) {
            stickerKeyboard.setImageDrawable(null);
        }
        if (stickerDelete != null) {
            stickerDelete.setImageDrawable(null);
        }
        edit = null;
        fm = null;
        emoticonListener = null;
        arguments = null;
        listEmoticon.clear();
        listStickers.clear();
    }

    public EmoticonView(Context context, AttributeSet attrs) {

        super(context, attrs);
        // isInEditMode is true in the layout editor, where the inflation and singleton lookups in
        // init are skipped.
        if (!isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {

        LayoutInflater layoutInflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        View view = layoutInflater.inflate(R.layout.ui_emo_fragment, this, true);
        wrapperEmoIcon = (LinearLayout) view.findViewById(R.id.wrapper_emo_icon);
        fragmentEmoticon = (FrameLayout) view.findViewById(R.id.wrapper_emoticon_fragment);
        fragmentStickers = (FrameLayout) view.findViewById(R.id.wrapper_stickers_fragment);
        wrapperStikersIcon = (LinearLayout) view.findViewById(R.id.wrapper_stickers_icon);
        stickerKeyboard = (ImageButton) view.findViewById(R.id.sticker_keyboard);
        stickerDelete = (ImageButton) view.findViewById(R.id.sticker_delete);
        // Order matters: initWidth sets MAX_GROUP_WIDTH and orientation before the sticker strip
        // is built, and both strips must exist before updateEmoticonFragment highlights an icon.
        // Here fm is still null, so only defaults and highlighting happen, and changeEmoticonView
        // then leaves currentEmoType as TYPE_STICKERS with the sticker strip visible.
        initWidth();
        populateEmoticonGroup();
        updateStickersGroupView();
        updateEmoticonFragment();
        changeEmoticonView(currentEmoType);
        createListener();
    }

    private void initWidth() {

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        orientation = getContext().getResources().getConfiguration().orientation;
        // widthKeyboard is the ScreenUtils result for 40; with a 1080-pixel screen and a result of
        // 120, MAX_GROUP_WIDTH becomes (1080 - 240) / 6 = 140.
        int widthKeyboard = ScreenUtils.getInstance().convertDpToPixel(20 * 2);
        MAX_GROUP_WIDTH = (screenWidth - widthKeyboard * 2) / MIN_GROUP;
    }

    public int getCurrentEmoType() {

        return currentEmoType;
    }

    public void setCurrentSticker(String currentSticker) {

        this.currentSticker = currentSticker;
    }

    public String getCurrentSticker() {

        return currentSticker;
    }

    public void setCurrentEmoType(int currentEmoType) {

        this.currentEmoType = currentEmoType;
    }

    public String getCurrentEmoticon() {

        return currentEmoticon;
    }

    public void setCurrentEmoticon(String currentEmoticon) {

        this.currentEmoticon = currentEmoticon;
    }

    public void recreate() {

    }

    private void createListener() {

        stickerKeyboard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                onEmoKeyboardClicked();
            }
        });
        stickerDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                onEmoDeleteClicked();
            }
        });
    }

    private List<StickerGroup> removeDuplicate() {

        Set<String> seenNames = new HashSet<String>();
        String[] availableList = getResources().getStringArray(R.array.stickerslist);
        Set<String> active = new HashSet<String>(Arrays.asList(availableList));
        List<StickerGroup> result = new ArrayList<StickerGroup>();
        for (StickerGroup aGroup : Stickers.getInstance().getStickerGroup()) {
            if (seenNames.contains(aGroup.getStickerGroupName())) {
                continue;
            }
            if (!active.contains(aGroup.getStickerGroupName())) {
                continue;
            }
            result.add(aGroup);
            seenNames.add(aGroup.getStickerGroupName());
        }
        Stickers.getInstance().setStickerGroup(result);
        return result;
    }

    /**
     * Sets the panel type directly without changeEmoticonView, so the visible strip stays as it is
     * and only the fragment and highlight change.
     */
    private void updateStickerGroupOnClick(final String type) {

        currentEmoType = EmoticonView.TYPE_STICKERS;
        currentSticker = type;
        updateEmoticonFragment();
    }

    /**
     * Rebuilds the sticker strip from StickerManager's current map: a "Recent" icon first, then
     * one icon per group in the map's iteration order.
     */
    private void updateStickersGroupView() {

        listStickers.clear();
        wrapperStikersIcon.removeAllViews();
        Map<JSONStickerGroup, List<JSONStickerItem>> stickerGroups =
            StickerManager.getInstance().getList();
        addStickerViewIcon(getImageButton(getContext(), R.drawable.rhm_ic_recent_selector, "Recent",
            R.drawable.rhm_ic_emoticon_tab, new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    updateStickerGroupOnClick("Recent");
                }
            }));
        stickerGroups.size();
        for (final Map.Entry<JSONStickerGroup, List<JSONStickerItem>> entry : stickerGroups
            .entrySet()) {
            final JSONStickerGroup group = entry.getKey();
            // Entries with a null group or key get no icon, so getImageStickerButton is never
            // handed a null group here and never returns null to addStickerViewIcon.
            if (group == null || group.getGroupKey() == null) {
                continue;
            }
            addStickerViewIcon(getImageStickerButton(getContext(), group.getGroupKey(), group,
                R.drawable.rhm_ic_emoticon_tab, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Captures the group so each icon reports its own key when clicked.
                        updateStickerGroupOnClick(group.getGroupKey());
                    }
                }));
        }
    }

    private void updateEmoticonGroupOnClick(final String type) {

        currentEmoType = EmoticonView.TYPE_EMOTICON;
        currentEmoticon = type;
        updateEmoticonFragment();
    }

    /**
     * Builds the emoticon strip: a "Recent" icon, then one icon per name from
     * EmoticonUtils.getCurrentGroup. Only listEmoticon is cleared here, not wrapperEmoIcon.
     */
    private void populateEmoticonGroup() {

        listEmoticon.clear();
        addEmoticonViewIcon(getImageButton(getContext(), R.drawable.rhm_ic_recent_selector,
            "Recent", R.drawable.rhm_ic_emoticon_tab, new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    updateEmoticonGroupOnClick("Recent");
                }
            }));
        List<String> listEmoticonGroup = EmoticonUtils.getCurrentGroup();
        for (final String aGroup : listEmoticonGroup) {
            addEmoticonViewIcon(getImageButton(getContext(), getBackgroundSelector(aGroup), aGroup,
                R.drawable.rhm_ic_emoticon_tab, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        updateEmoticonGroupOnClick(aGroup);
                    }
                }));
        }
    }

    /**
     * Matches five names ignoring case; "People" and any unknown name share rhm_ic_emo_selector.
     * For example "objects" gives rhm_ic_object_selector and "Flags" gives rhm_ic_emo_selector.
     */
    private int getBackgroundSelector(final String groupName) {

        return groupName.equalsIgnoreCase("Nature") ? R.drawable.rhm_ic_nature_selector : groupName
            .equalsIgnoreCase("Objects") ? R.drawable.rhm_ic_object_selector : groupName
            .equalsIgnoreCase("People") ? R.drawable.rhm_ic_emo_selector : groupName
            .equalsIgnoreCase("Places") ? R.drawable.rhm_ic_place_selector : groupName
            .equalsIgnoreCase("Symbols") ? R.drawable.rhm_ic_symbol_selector
            : R.drawable.rhm_ic_emo_selector;
    }

    /**
     * Adds to listEmoticon and the strip together, keeping both in the same order.
     */
    private void addEmoticonViewIcon(ViewHolder holder) {

        listEmoticon.add(holder);
        wrapperEmoIcon.addView(holder.image, params);
    }

    private void addStickerViewIcon(ViewHolder holder) {

        listStickers.add(holder);
        // Sticker icons take the fixed width from initWidth, for example 140 pixels in the trace
        // there, instead of sharing space by weight alone.
        params.width = MAX_GROUP_WIDTH;
        wrapperStikersIcon.addView(holder.image, params);
    }

    /**
     * Builds a fixed-size group button from a drawable resource; type becomes the holder text used
     * to match the current group.
     */
    private ViewHolder getImageButton(final Context context, final int resId, final String type,
        final int bgId, OnClickListener onClick) {

        ViewHolder holder = new ViewHolder();
        ImageButton imageButton = new ImageButton(context);
        int padding = ScreenUtils.getInstance().convertDpToPixel(10);
        imageButton.setPadding(padding, padding, padding, padding);
        imageButton.setScaleType((ImageView.ScaleType.FIT_CENTER));
        int dpSize = ScreenUtils.getInstance().convertDpToPixel(50);
        // An ImageView applies setMaxWidth only while adjustViewBounds is true, which is set
        // further down.
        imageButton.setMaxWidth(dpSize);
        imageButton.setMinimumWidth(dpSize);
        imageButton.setBackgroundResource(bgId);
        imageButton.setImageResource(resId);
        imageButton.setAdjustViewBounds(true);
        imageButton.setOnClickListener(onClick);
        holder.image = imageButton;
        holder.text = type;
        return holder;
    }

    /**
     * Builds a sticker group button whose image is the group's icon, taken from the bitmap memory
     * cache or requested through StickerImageLoaderTask.
     */
    private ViewHolder getImageStickerButton(final Context context, final String type,
        final JSONStickerGroup group, final int bgId, OnClickListener onClick) {

        if (group == null) {
            return null;
        }
        ViewHolder holder = new ViewHolder();
        ImageButton imageButton = new ImageButton(context);
        int paddingTopBottom = ScreenUtils.getInstance().convertDpToPixel(8);
        // Side padding doubles outside portrait: if ScreenUtils gives 24 for 8, portrait uses 24
        // on every side and landscape 48 on left and right.
        int paddingLeftRight =
            orientation == Configuration.ORIENTATION_PORTRAIT ? paddingTopBottom : paddingTopBottom * 2;
        imageButton.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight,
            paddingTopBottom);
        imageButton.setScaleType((ImageView.ScaleType.FIT_CENTER));
        int dpSize = ScreenUtils.getInstance().convertDpToPixel(50);
        imageButton.setMaxWidth(dpSize);
        imageButton.setMinimumWidth(dpSize);
        // The "cache_thumbs_" prefix keeps thumbnail entries apart from other bitmaps stored under
        // StickerManager's keys; updateSingleGroup builds the same key.
        String cacheKey =
            "cache_thumbs_" + StickerManager.getInstance().getStickerBitmapCacheKey(group.getIcon());
        Bitmap b = BitmapCache.getInstance().getBitmapFromMemCache(cacheKey);
        if (b != null) {
            imageButton.setImageBitmap(b);
        } else {
            // On a cache miss the button, cache key, icon and group key go to
            // StickerImageLoaderTask with a weak context reference; b is null on this branch.
            StickerImageLoaderTask.getInstance().downloadImage(new WeakReference<Context>(
                getContext()), imageButton, cacheKey, group.getIcon(), group.getGroupKey(), b, null,
                null);
        }
        imageButton.setBackgroundResource(bgId);
        imageButton.setAdjustViewBounds(true);
        imageButton.setOnClickListener(onClick);
        holder.image = imageButton;
        // The holder text is the group key, which updateStickersIcon and updateSingleGroup compare
        // against.
        holder.text = group.getGroupKey();
        return holder;
    }

    private ViewHolder getBlankEmoticon(final Context context) {

        ViewHolder holder = new ViewHolder();
        ImageButton imageButton = new ImageButton(context);
        imageButton.setAdjustViewBounds(true);
        int padding = ScreenUtils.getInstance().convertDpToPixel(10);
        imageButton.setPadding(padding, padding, padding, padding);
        imageButton.setScaleType((ImageView.ScaleType.FIT_CENTER));
        int dpSize = ScreenUtils.getInstance().convertDpToPixel(50);
        imageButton.setMaxWidth(dpSize);
        imageButton.setMinimumWidth(dpSize);
        imageButton.setBackgroundResource(context.getResources().getColor(
            android.R.color.transparent));
        imageButton.setImageResource(context.getResources().getColor(android.R.color.transparent));
        imageButton.setEnabled(false);
        imageButton.setVisibility(View.INVISIBLE);
        holder.image = imageButton;
        holder.text = "";
        return holder;
    }

    /**
     * Outside emoticon-only mode, toggles to the other panel with changeEmoticonView, then
     * attaches that panel's fragment.
     */
    private void onEmoKeyboardClicked() {

        if (isEmoticonOnly) {
            if (emoticonListener != null) {
                emoticonListener.onEmoticonKeyboardClicked();
            }
        }
        else {
            changeEmoticonView(currentEmoType);
            updateEmoticonFragment();
        }
    }

    /**
     * Shows the requested panel with a default group. Each case stores the opposite type, because
     * changeEmoticonView flips it back: TYPE_EMOTICON stores TYPE_STICKERS and "People", then the
     * flip shows the emoticon strip and sets TYPE_EMOTICON. Any other value is kept, nothing
     * toggles, and the sticker fragment is attached.
     */
    public void setEmoticonType(final int currentType) {

        currentEmoType = currentType;
        switch (currentType) {
            case TYPE_EMOTICON:
                currentEmoType = TYPE_STICKERS;
                currentEmoticon = "People";
                break;
            case TYPE_STICKERS:
                currentEmoType = TYPE_EMOTICON;
                currentSticker = StickerManager.getInstance().getFirstStickerGroup();
                break;
        }
        changeEmoticonView(currentEmoType);
        updateEmoticonFragment();
    }

    /**
     * The argument is the panel being left: TYPE_EMOTICON shows the sticker strip and sets
     * TYPE_STICKERS, and the reverse. Other values change nothing.
     */
    private void changeEmoticonView(final int currentType) {

        switch (currentType) {
            case TYPE_EMOTICON:
                wrapperEmoIcon.setVisibility(View.GONE);
                wrapperStikersIcon.setVisibility(View.VISIBLE);
                currentEmoType = TYPE_STICKERS;
                break;
            case TYPE_STICKERS:
                wrapperEmoIcon.setVisibility(View.VISIBLE);
                wrapperStikersIcon.setVisibility(View.GONE);
                currentEmoType = TYPE_EMOTICON;
                break;
        }
    }

    public EmoticonView(Context context) {

        this(context, null);
    }

    private void setDefaultEmoticon() {

        if (currentEmoticon == null) {
            currentEmoticon = "People";
        }
    }

    /**
     * StickerManager's first group serves as the default when no sticker group has been chosen.
     */
    private void setDefaultStickers() {

        if (currentSticker == null) {
            currentSticker = StickerManager.getInstance().getFirstStickerGroup();
        }
    }

    public LinearLayout getWrapperEmoIcon() {

        return wrapperEmoIcon;
    }

    /**
     * Attaches the emoticon pager for currentEmoticon, defaulting to "People", hides the sticker
     * container, then highlights the matching emoticon icon.
     */
    private void attachEmoticonFragment(FragmentManager fm) {

        setDefaultEmoticon();
        final Fragment fragment =
            attachFragmentVisible(fm, TabEmoticonPagerFragment.class, fragmentEmoticon,
                currentEmoticon, fragmentStickers);
        if (fragment != null && fragment instanceof TabEmoticonPagerFragment) {
            ((TabEmoticonPagerFragment) fragment).updateView(currentEmoticon);
        }
        // Highlighting runs even when fm is null and no fragment was attached.
        updateEmoticonIcon();
    }

    /**
     * Same sequence for stickers: default group, sticker container shown, emoticon container
     * hidden, matching sticker icon highlighted.
     */
    private void attachStickerFramgent(FragmentManager fm) {

        setDefaultStickers();
        final Fragment fragment =
            attachFragmentVisible(fm, TabStickersPagerFragmentDev.class, fragmentStickers,
                currentSticker, fragmentEmoticon);
        if (fragment != null && fragment instanceof TabStickersPagerFragmentDev) {
            ((TabStickersPagerFragmentDev) fragment).updateView(currentSticker);
        }
        updateStickersIcon();
    }

    /**
     * Shows layoutVisible, hides each non-null hidden layout, then creates klass through its
     * no-argument constructor and places it in layoutVisible with currentGroup as its argument.
     * Nothing happens unless both fm and layoutVisible are non-null.
     */
    private <T extends Fragment> Fragment attachFragmentVisible(FragmentManager fm, Class<T> klass,
        FrameLayout layoutVisible, String currentGroup, FrameLayout... hiddenLayout) {

        if (fm != null && layoutVisible != null) {
            layoutVisible.setVisibility(View.VISIBLE);
            if (hiddenLayout != null) {
                for (FrameLayout layout : hiddenLayout) {
                    if (layout == null) {
                        continue;
                    }
                    layout.setVisibility(View.GONE);
                }
            }
            try {
                // Any exception from creating or attaching the fragment is logged and not
                // rethrown; the visibility changes above have already been applied.
                Fragment f = klass.newInstance();
                attachFragment(f, fm, currentGroup, layoutVisible.getId());
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
        }
        return null;
    }

    /**
     * Passes the group name under the "message" key and commits a transaction that puts
     * pageFragment into the container with that name as its tag.
     */
    private void attachFragment(Fragment pageFragment, FragmentManager fm, String args,
        int fragmentID) {

        Bundle arguments = new Bundle();
        arguments.putString("message", args);
        pageFragment.setArguments(arguments);
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes every fragment already in the container, so each container holds only
        // the newest pager.
        ft.replace(fragmentID, pageFragment, args);
        ft.attach(pageFragment);
        // commit schedules the transaction rather than running it at once; after the activity has
        // saved its state it throws IllegalStateException, which is logged by the catch in
        // attachFragmentVisible.
        ft.commit();
    }

    /**
     * Public entry point used after any change to currentEmoType or the current group.
     */
    public void updateEmoticonFragment() {

        if (currentEmoType == TYPE_EMOTICON) {
            attachEmoticonFragment(fm);
        }
        else {
            attachStickerFramgent(fm);
        }
    }

    private void onEmoDeleteClicked() {

        // Needs an EditText from init or setTypeBox and at least one character; otherwise the
        // click does nothing.
        if (edit == null || edit.getText().length() <= 0) {
            return;
        }
        int selectionStart = edit.getSelectionStart();
        int selectionEnd = edit.getSelectionEnd();
        Spannable content = edit.getText();
        StyleSpanRemover remover = new StyleSpanRemover();
        // The buffer and the selection bounds go to StyleSpanRemover.RemoveOne, restricted to
        // ImageSpan spans.
        remover.RemoveOne(edit.getText(), content, selectionStart, selectionEnd, ImageSpan.class);
    }

    /**
     * Marks the icon of the current emoticon group as selected.
     */
    private void updateEmoticonIcon() {

        setListImageButtonEmoUnSelected();
        for (ViewHolder aView : listEmoticon) {
            // equalsIgnoreCase(null) is false, so a null currentEmoticon leaves every icon
            // unselected; only the first match is marked.
            if (aView.getText().equalsIgnoreCase(currentEmoticon)) {
                aView.image.setPressed(true);
                aView.image.setSelected(true);
                break;
            }
        }
    }

    /**
     * Clears all sticker highlights, then marks the first holder whose text equals currentSticker
     * ignoring case; "Recent" matches the first icon.
     */
    public void updateStickersIcon() {

        setListImageButtonStickersUnSelected();
        for (ViewHolder aView : listStickers) {
            if (aView.getText().equalsIgnoreCase(currentSticker)) {
                aView.image.setPressed(true);
                aView.image.setSelected(true);
                break;
            }
        }
    }

    private void setListImageButtonEmoUnSelected() {

        for (ViewHolder aView : listEmoticon) {
            aView.image.setPressed(false);
            aView.image.setSelected(false);
        }
    }

    private void setListImageButtonStickersUnSelected() {

        for (ViewHolder aView : listStickers) {
            aView.image.setPressed(false);
            aView.image.setSelected(false);
        }
    }

    public void setWrapperEmoIcon(LinearLayout wrapperEmoIcon) {

        this.wrapperEmoIcon = wrapperEmoIcon;
    }

    public FrameLayout getFragmentEmoticon() {

        return fragmentEmoticon;
    }

    public void setFragmentEmoticon(FrameLayout fragmentEmoticon) {

        this.fragmentEmoticon = fragmentEmoticon;
    }

    public void setTypeBox(EditText edit) {

        this.edit = edit;
    }

    public EditText getTypeBox() {

        return edit;
    }

    public void setFragmentManager(FragmentManager fm) {

        this.fm = fm;
    }

    public FragmentManager getFragmentManager() {

        return fm;
    }

    /**
     * Must be called before fragments can appear, since fm is null until here; it attaches nothing
     * by itself, so updateEmoticonFragment or setEmoticonType has to follow.
     */
    public void init(FragmentManager fm, EditText edit, boolean isEmoticonOnly) {

        setFragmentManager(fm);
        setTypeBox(edit);
        setEmoticonOnly(isEmoticonOnly);
        // Sticker loading starts only outside emoticon-only mode and only when the context is an
        // Activity, with this view as the IStickerUpdate receiver.
        if (!isEmoticonOnly && getContext() != null && getContext() instanceof Activity) {
            StickerExecutor.reInitiateStickerGroup((Activity) getContext(), this);
        }
    }

    public LinearLayout getWrapperStikersIcon() {

        return wrapperStikersIcon;
    }

    public void setWrapperStikersIcon(LinearLayout wrapperStikersIcon) {

        this.wrapperStikersIcon = wrapperStikersIcon;
    }

    /**
     * Does nothing without an EditText or a live context; showing uses SHOW_IMPLICIT, hiding uses
     * the EditText's window token.
     */
    public void showKeyboard(final WeakReference<Context> context, final boolean isKeyboardShown) {

        if (edit != null && context != null && context.get() != null) {
            InputMethodManager imm =
                (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isKeyboardShown) {
                imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
            }
            else {
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        }
    }

    public boolean isEmoticonOnly() {

        return isEmoticonOnly;
    }

    public void setEmoticonOnly(boolean isEmoticonOnly) {

        this.isEmoticonOnly = isEmoticonOnly;
    }

    private Fragment getCurrentFragment() {

        Fragment fragment = null;
        if (fm != null && fragmentEmoticon != null) {
            fragment = fm.findFragmentById(fragmentEmoticon.getId());
        }
        return fragment;
    }

    /**
     * Returns false in both branches; this view keeps no error or progress state, and the show and
     * hide callbacks below change nothing.
     */
    @Override
    public boolean isShowingError() {

        if (isEmoticonOnly) {
            return false;
        }
        return false;
    }

    @Override
    public void showError(String errorTitle, String errorMessage) {

        if (isEmoticonOnly) {
            return;
        }
    }

    @Override
    public boolean isShowingProgress() {

        if (isEmoticonOnly) {
            return false;
        }
        return false;
    }

    @Override
    public void showProgress() {

        if (isEmoticonOnly) {
            return;
        }
    }

    @Override
    public void hideProgress() {

        if (isEmoticonOnly) {
            return;
        }
    }

    /**
     * post queues updateSticker on the view's UI thread, so the strip is rebuilt where views may
     * be changed.
     */
    @Override
    public void updateAllGroup(final Map<JSONStickerGroup, List<JSONStickerItem>> lists) {

        if (isEmoticonOnly) {
            return;
        }
        post(new Runnable() {

            @Override
            public void run() {

                updateSticker(lists);
            }
        });
    }

    /**
     * Rebuilds the sticker strip, then keeps the current group if its key is still in lists,
     * compared case-insensitively. Otherwise it falls back to the first group and reattaches the
     * sticker fragment when stickers are shown. A null or empty map always takes the fallback.
     */
    private void updateSticker(final Map<JSONStickerGroup, List<JSONStickerItem>> lists) {

        // The strip is rebuilt first so updateStickersIcon and updateStickerGroupOnClick below
        // work on the new holders.
        updateStickersGroupView();
        boolean isCurrentStickerExist = false;
        if (lists != null && !lists.isEmpty()) {
            for (Map.Entry<JSONStickerGroup, List<JSONStickerItem>> entry : lists.entrySet()) {
                // A group counts only with a non-null key that equals currentSticker ignoring
                // case; a null currentSticker never matches.
                if (entry.getKey() != null && !StringHelper.isNull(entry.getKey().getGroupKey())
                    && !StringHelper.isNull(currentSticker)
                    && currentSticker.equalsIgnoreCase(entry.getKey().getGroupKey())) {
                    isCurrentStickerExist = true;
                    break;
                }
            }
        }
        if (!isCurrentStickerExist) {
            currentSticker = StickerManager.getInstance().getFirstStickerGroup();
            // When the sticker panel is active, the fallback group's fragment is attached;
            // otherwise only the highlight moves.
            if (currentEmoType == TYPE_STICKERS) {
                updateStickerGroupOnClick(currentSticker);
            }
            else {
                updateStickersIcon();
            }
        }
        else {
            updateStickersIcon();
        }
    }

    /**
     * Refreshes one group's icon on the UI thread, or rebuilds the whole strip when StickerManager
     * reports that group as not running.
     */
    @Override
    public void updateSingleGroup(final JSONStickerGroup group, final List<JSONStickerItem> items) {

        if (isEmoticonOnly) {
            return;
        }
        post(new Runnable() {

            @Override
            public void run() {

                // Needs a group with a key and a built strip; otherwise the update is dropped.
                if (group != null && !StringHelper.isNull(group.getGroupKey())
                    && listStickers != null && !listStickers.isEmpty()) {
                    boolean isGroupActive = StickerManager.getInstance().isRunning(group);
                    if (!isGroupActive) {
                        final Map<JSONStickerGroup, List<JSONStickerItem>> lists =
                            StickerManager.getInstance().getList();
                        // An inactive group may have been removed, so the strip is rebuilt from
                        // StickerManager's full map, which also resets currentSticker if its group
                        // is gone.
                        updateSticker(lists);
                        return;
                    }
                    else {
                        // There is no break, so every holder whose text matches the group key gets
                        // the refreshed icon.
                        for (ViewHolder view : listStickers) {
                            if (view != null && !StringHelper.isNull(view.getText())
                                && view.getText().equalsIgnoreCase(group.getGroupKey())) {
                                // Same key as getImageStickerButton uses, so a thumbnail cached by
                                // either path is found here.
                                String cacheKey =
                                    "cache_thumbs_"
                                        + StickerManager.getInstance().getStickerBitmapCacheKey(
                                        group.getIcon());
                                Bitmap b = BitmapCache.getInstance().getBitmapFromMemCache(cacheKey);
                                if (b != null) {
                                    view.image.setImageBitmap(b);
                                }
                                else {
                                    StickerImageLoaderTask.getInstance().downloadImage(
                                        new WeakReference<Context>(getContext()), view.image,
                                        cacheKey, group.getIcon(), group.getGroupKey(), b, null, null);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
