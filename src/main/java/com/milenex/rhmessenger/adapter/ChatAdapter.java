/*
 * Feeds a list view with chat rows and builds one bubble view for each row, chosen by the row's
 * bubble type and its side (left, right or center). Alongside the row list it keeps sets of row
 * indexes, one per bubble type and one per orientation, plus a map from packet ID to row index.
 * setTree fills these for one row and repopulateTree rebuilds them all. getView reads the type and
 * side back through getItemViewType and getBubbleOrientation, creates the matching bubble, uses
 * bindSection to decide whether a date header shows, and hands the row to the bubble in
 * bindContent. setList, add and removeBubble each bring the indexes up to date before calling
 * notifyDataSetChanged, while the lookup methods at the end scan the row list directly.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.listener.IRHMActionBar;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.handler.ChatMessageHandler;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleAudioLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleAudioRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleContactLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleContactRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleCouponLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleCouponRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleFileTransferLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleFileTransferRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleFlagMessageLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleFlagMessageRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageAudioLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageAudioRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageContactLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageContactRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageFileTransferLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageFileTransferRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessagePhotoLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessagePhotoRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageVideoLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageVideoRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleNotificationCenter;
import com.milenex.rhmessenger.widget.bubble.RHMBubblePhotoLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubblePhotoRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubblePromotedLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubblePromotedRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleRecommendLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleRecommendRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleStickerLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleStickerRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleVideoLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleVideoRight;
import com.milenex.rhmessenger.widget.bubble.library.IRHMBubbleUpdate;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessageAudio;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessageContact;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessageFileTransfer;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessagePhoto;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessageVideo;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleFlagMessage;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyAudio;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyContact;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyCoupon;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyFileTransfer;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyMessage;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyNotification;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyPhoto;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyPromoted;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyRecommend;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlySticker;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Invariant for the fields below: every integer in a set is an index into mData, and each indexed
 * row sits in at most one type set and one orientation set. Any change that shifts rows must be
 * followed by repopulateTree, or views will be drawn with another row's type.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Used only by the lookup methods to log a NullPointerException caught during their scans.
     */
    private static final Logger logger = LoggerFactory.getLogger(ChatAdapter.class);
    /**
     * The rows in display order. A row's index here is the position stored in every set and in
     * mIDs, so the list and the indexes must change together.
     */
    private List<ChattingData> mData = new ArrayList<ChattingData>();
    /**
     * Positions of rows with LEFT orientation. getBubbleOrientation checks this set before the
     * right one, and treats a position found in neither as CENTER.
     */
    private TreeSet<Integer> mLeftMessageSet = new TreeSet<Integer>();
    private TreeSet<Integer> mRightMessageSet = new TreeSet<Integer>();
    /**
     * Filled by setTree, but no method in this class reads it back, because CENTER is the fallback
     * result of getBubbleOrientation.
     */
    private TreeSet<Integer> mCenterMessageSet = new TreeSet<Integer>();
    // only bubble (not comb) 
    private TreeSet<Integer> mOnlyNotificationSet = new TreeSet<Integer>();
    /**
     * Each type set holds the positions whose row has the matching BubbleType. getItemViewType
     * turns membership back into that type's ordinal.
     */
    private TreeSet<Integer> mOnlyMessageSet = new TreeSet<Integer>();
    private TreeSet<Integer> mOnlyContactSet = new TreeSet<Integer>();
    private TreeSet<Integer> mOnlyPhotoSet = new TreeSet<Integer>();
    private TreeSet<Integer> mOnlyStickerSet = new TreeSet<Integer>();
    private TreeSet<Integer> mOnlyAudioSet = new TreeSet<Integer>();
    private TreeSet<Integer> mOnlyVideoSet = new TreeSet<Integer>();
    private TreeSet<Integer> mOnlyCouponSet = new TreeSet<Integer>();
    private TreeSet<Integer> mOnlyRecommendSet = new TreeSet<Integer>();
    private TreeSet<Integer> mOnlyPromotedSet = new TreeSet<Integer>();
    private TreeSet<Integer> mOnlyFileTransferSet = new TreeSet<Integer>();
    // comb as the first and content with text. 
    private TreeSet<Integer> mCombMessageContactSet = new TreeSet<Integer>();
    private TreeSet<Integer> mCombMessagePhotoSet = new TreeSet<Integer>();
    private TreeSet<Integer> mCombMessageAudioSet = new TreeSet<Integer>();
    private TreeSet<Integer> mCombMessageVideoSet = new TreeSet<Integer>();
    private TreeSet<Integer> mCombMessageFileTransferSet = new TreeSet<Integer>();
    // no need comb, for flag only. 
    private TreeSet<Integer> mFlagMessageSet = new TreeSet<Integer>();
    /**
     * Packet ID to row index. add uses it to reject a repeated ID, and removeBubble uses it to
     * find the row to drop. Keys match exactly, unlike the scanning lookups below, which ignore
     * case.
     */
    private Map<String, Integer> mIDs = new HashMap<String, Integer>();
    /**
     * Only the font size is read from this, in bindContent, so it must be non-null before any row
     * is drawn.
     */
    private PersonalSetting personalSetting;
    private boolean isInDeleteState;
    private IRHMActionBar<ChattingData> actionBar;
    /**
     * chatType and jid are passed to ChatMessageHandler each time a photo row is indexed, and
     * chatType is also handed to every bubble.
     */
    private ChatUtils.ChatViewType chatType;
    private String jid;

    /**
     * The context argument is not kept. Bubbles take their context from the parent view in getView
     * instead.
     */
    public ChatAdapter(Context context, PersonalSetting personalSetting,
                       boolean isInDeleteState, ChatUtils.ChatViewType chatType,
                       IRHMActionBar<ChattingData> actionBar, String aJID) {

        // Starts with an empty list so that the list and the empty index sets agree from the
        // start.
        this.mData = new ArrayList<ChattingData>();
        this.personalSetting = personalSetting;
        this.isInDeleteState = isInDeleteState;
        this.actionBar = actionBar;
        this.chatType = chatType;
        this.jid = aJID;

    }

    /**
     * Returns the live backing list. Adding or removing through it skips the index sets, so
     * setList or another mutator here must follow such a change.
     */
    public List<ChattingData> getList() {
        return mData;
    }

    /**
     * Copies the entries into the adapter's own list, so the caller's list is not kept. A null
     * list leaves the adapter empty. Unlike add, entries are not filtered here, so each must carry
     * a non-null bubble type and orientation for setTree.
     */
    public void setList(List<ChattingData> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        // The indexes are rebuilt before notifyDataSetChanged so that the list view reads view
        // types for the new rows, not the old ones.
        repopulateTree();
        notifyDataSetChanged();
    }

    public PersonalSetting getPersonalSetting() {
        return personalSetting;
    }

    public void setPersonalSetting(PersonalSetting personalSetting) {
        this.personalSetting = personalSetting;
    }

    /**
     * The selection of every row is cleared on each call, whether delete mode is being turned on
     * or off, and then every visible bubble is redrawn with the new mode.
     */
    public void setDeleteState(boolean isInDeleteState) {
        this.isInDeleteState = isInDeleteState;
        updateAllContent();
        notifyDataSetChanged();
    }

    /**
     * Unselects every row in the list so no earlier choice carries over into the new mode.
     */
    private void updateAllContent() {
        for (Iterator<ChattingData> ite = mData.iterator(); ite.hasNext();) {
            ChattingData content = ite.next();
            content.setSelected(false);
        }
    }

    public boolean isInDeleteState() {
        return isInDeleteState;
    }

    /**
     * Appends one row at the end. The call is ignored for a null item, for an item missing its
     * orientation, bubble type or packet ID, and for an item whose packet ID is already mapped, so
     * a repeat delivery of the same packet adds nothing.
     */
    public void add(ChattingData item) {

        if (item == null) {
            return;
        }

        if (item.getOrientationType() == null) {
            return;
        }

        if (item.getBubbleType() == null) {
            return;
        }

        if (item.getPacketID() == null) {
            return;
        }

        if (mIDs != null && mIDs.containsKey(item.getPacketID())) {
            return;
        }

        // The new row's index is the current size. For example, with rows at 0, 1 and 2 the item
        // is indexed at 3, then appended as the fourth row, so the indexes and the list agree
        // again.
        int lastSize = mData.size();
        setTree(item, lastSize);

        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * No upper bound is checked. The location must already be a valid row index, or getView will
     * never draw it. The previous item's packet ID is not removed from mIDs, so afterwards both
     * IDs resolve to location.
     */
    public void replaceDataSet(int location, ChattingData item) {

        if (item == null || location < 0) {
            return;
        }

        // Only the index sets and the packet-ID map change here; the list entry at location is
        // left as it is. Entries already recorded for location in the type and orientation sets
        // are removed first, so that position sits only in the sets of the new item.
        for (TreeSet<?> set : new TreeSet<?>[] {mLeftMessageSet, mRightMessageSet, mCenterMessageSet,
                mOnlyNotificationSet, mOnlyMessageSet, mOnlyContactSet, mOnlyPhotoSet, mOnlyStickerSet,
                mOnlyAudioSet, mOnlyVideoSet, mOnlyCouponSet, mOnlyRecommendSet, mOnlyPromotedSet,
                mOnlyFileTransferSet, mCombMessageContactSet, mCombMessagePhotoSet, mCombMessageAudioSet,
                mCombMessageVideoSet, mCombMessageFileTransferSet, mFlagMessageSet}) {
            set.remove(location);
        }
        // Indexes the new item at location. If it is a photo type, ChatMessageHandler is notified
        // as well.
        setTree(item, location);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mData.size();
    }

    /**
     * The cast always holds because getItem returns an entry of mData. An index outside 0 to
     * getCount minus 1 throws from the list.
     */
    public ChattingData getItemRow(int position) {
        return (ChattingData) getItem(position);
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // doubled for left and right bubbles, plus one
        return (ChattingData.BubbleType.values().length * 2) + 1;
    }

    @Override
    public int getItemViewType(int position) {

        return (mFlagMessageSet.contains(position) ? ChattingData.BubbleType.FLAG_MESSAGE.ordinal() : (
                mOnlyMessageSet.contains(position) ? ChattingData.BubbleType.ONLY_MESSAGE.ordinal() : (
                mOnlyPhotoSet.contains(position) ? ChattingData.BubbleType.ONLY_PHOTO.ordinal() : (
                mOnlyContactSet.contains(position) ? ChattingData.BubbleType.ONLY_CONTACT.ordinal() : (
                mOnlyCouponSet.contains(position) ? ChattingData.BubbleType.ONLY_COUPON.ordinal() : (
                mOnlyPromotedSet.contains(position) ? ChattingData.BubbleType.SYSTEM_PROMOTED.ordinal() : (
                mOnlyStickerSet.contains(position) ? ChattingData.BubbleType.ONLY_STICKERS.ordinal() : (
                mOnlyVideoSet.contains(position) ? ChattingData.BubbleType.ONLY_VIDEO.ordinal() : (
                mOnlyAudioSet.contains(position) ? ChattingData.BubbleType.ONLY_AUDIO.ordinal() : (
                mOnlyRecommendSet.contains(position) ? ChattingData.BubbleType.ONLY_RECOMMEND.ordinal() : (
                mOnlyNotificationSet.contains(position) ? ChattingData.BubbleType.ONLY_NOTIFICATION.ordinal() : (
                mCombMessageAudioSet.contains(position) ? ChattingData.BubbleType.COMB_MESSAGE_AUDIO.ordinal() : (
                mCombMessageContactSet.contains(position) ? ChattingData.BubbleType.COMB_MESSAGE_CONTACT.ordinal() : (
                mCombMessageVideoSet.contains(position) ? ChattingData.BubbleType.COMB_MESSAGE_VIDEO.ordinal() : (
                mCombMessageFileTransferSet.contains(position) ? ChattingData.BubbleType.COMB_MESSAGE_FILE_TRANSFER.ordinal() : (
                mCombMessagePhotoSet.contains(position) ? ChattingData.BubbleType.COMB_MESSAGE_PHOTO.ordinal() : (
                mCombMessageVideoSet.contains(position) ? ChattingData.BubbleType.COMB_MESSAGE_VIDEO.ordinal() : (
                mOnlyFileTransferSet.contains(position) ? ChattingData.BubbleType.ONLY_FILE_TRANSFER.ordinal() : ChattingData.BubbleType.ONLY_MESSAGE.ordinal()
                ))))))))))))))))));
    }

    /**
     * Returns an OrientationType ordinal. A position that is in the center set, or in no
     * orientation set at all, yields CENTER.
     */
    public int getBubbleOrientation(int position) {

        return mLeftMessageSet.contains(position) ? ChattingData.OrientationType.LEFT.ordinal()
                : (mRightMessageSet.contains(position) ? ChattingData.OrientationType.RIGHT.ordinal()
                : ChattingData.OrientationType.CENTER.ordinal());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int theType = getItemViewType(position);
        int oriType = getBubbleOrientation(position);

        // These fallbacks only apply if an ordinal is out of range. Both lookup methods return
        // ordinals of their own enums, so the value always indexes values() directly.
        ChattingData.OrientationType orientationType = ChattingData.OrientationType.CENTER;
        if (oriType < ChattingData.OrientationType.values().length) {
            orientationType = ChattingData.OrientationType.values()[oriType];
        }

        ChattingData.BubbleType bubbleType = ChattingData.BubbleType.ONLY_MESSAGE;
        if (theType < ChattingData.BubbleType.values().length) {
            bubbleType = ChattingData.BubbleType.values()[theType];
        }

        // Exactly one field of the holder is set below, namely the one for this row's type. All
        // the others stay null.
        ViewHolder holder = new ViewHolder();

        switch (orientationType) {
            // On the center side only the notification type gets a bubble. For any other type
            // convertView stays as passed in, and bindContent later receives a null holder field
            // and binds nothing.
            case CENTER:
                switch (bubbleType) {
                    case ONLY_NOTIFICATION:
                        holder.mNotification = new RHMBubbleNotificationCenter(parent.getContext());
                        convertView = holder.mNotification;
                        break;
                    default:
                        break;
                }
                break;
            // LEFT and RIGHT rows land here. Each type picks its Left class for LEFT and its Right
            // class otherwise.
            default:
                switch (bubbleType) {
                    case FLAG_MESSAGE:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mFlag = new RHMBubbleFlagMessageLeft(parent.getContext());
                        }
                        else {
                            holder.mFlag = new RHMBubbleFlagMessageRight(parent.getContext());
                        }
                        convertView = holder.mFlag;
                        break;
                    case ONLY_MESSAGE:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mMessage = new RHMBubbleMessageLeft(parent.getContext());
                        }
                        else {
                            holder.mMessage = new RHMBubbleMessageRight(parent.getContext());
                        }
                        convertView = holder.mMessage;
                        break;
                    case ONLY_PHOTO:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mPhoto = new RHMBubblePhotoLeft(parent.getContext());
                        }
                        else {
                            holder.mPhoto = new RHMBubblePhotoRight(parent.getContext());
                        }
                        convertView = holder.mPhoto;
                        break;
                    case ONLY_CONTACT:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mContact = new RHMBubbleContactLeft(parent.getContext());
                        }
                        else {
                            holder.mContact = new RHMBubbleContactRight(parent.getContext());
                        }
                        convertView = holder.mContact;
                        break;
                    case ONLY_VIDEO:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mVideo = new RHMBubbleVideoLeft(parent.getContext());
                        }
                        else {
                            holder.mVideo = new RHMBubbleVideoRight(parent.getContext());
                        }
                        convertView = holder.mVideo;
                        break;
                    case ONLY_AUDIO:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mAudio = new RHMBubbleAudioLeft(parent.getContext());
                        }
                        else {
                            holder.mAudio = new RHMBubbleAudioRight(parent.getContext());
                        }
                        convertView = holder.mAudio;
                        break;
                    case ONLY_COUPON:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mCoupon = new RHMBubbleCouponLeft(parent.getContext());
                        }
                        else {
                            holder.mCoupon = new RHMBubbleCouponRight(parent.getContext());
                        }
                        convertView = holder.mCoupon;
                        break;
                    case ONLY_RECOMMEND:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mRecommend = new RHMBubbleRecommendLeft(parent.getContext());
                        }
                        else {
                            holder.mRecommend = new RHMBubbleRecommendRight(parent.getContext());
                        }
                        convertView = holder.mRecommend;
                        break;
                    case ONLY_STICKERS:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mSticker = new RHMBubbleStickerLeft(parent.getContext());
                        }
                        else {
                            holder.mSticker = new RHMBubbleStickerRight(parent.getContext());
                        }
                        convertView = holder.mSticker;
                        break;
                    case SYSTEM_PROMOTED:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mPromoted = new RHMBubblePromotedLeft(parent.getContext());
                        }
                        else {
                            holder.mPromoted = new RHMBubblePromotedRight(parent.getContext());
                        }
                        convertView = holder.mPromoted;
                        break;
                    case COMB_MESSAGE_AUDIO:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mMessageAudio = new RHMBubbleMessageAudioLeft(parent.getContext());
                        }
                        else {
                            holder.mMessageAudio = new RHMBubbleMessageAudioRight(parent.getContext());
                        }
                        convertView = holder.mMessageAudio;
                        break;
                    case COMB_MESSAGE_CONTACT:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mMessageContact = new RHMBubbleMessageContactLeft(parent.getContext());
                        }
                        else {
                            holder.mMessageContact = new RHMBubbleMessageContactRight(parent.getContext());
                        }
                        convertView = holder.mMessageContact;
                        break;
                    case COMB_MESSAGE_PHOTO:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mMessagePhoto = new RHMBubbleMessagePhotoLeft(parent.getContext());
                        }
                        else {
                            holder.mMessagePhoto = new RHMBubbleMessagePhotoRight(parent.getContext());
                        }
                        convertView = holder.mMessagePhoto;
                        break;
                    case COMB_MESSAGE_VIDEO:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.mMessageVideo = new RHMBubbleMessageVideoLeft(parent.getContext());
                        }
                        else {
                            holder.mMessageVideo = new RHMBubbleMessageVideoRight(parent.getContext());
                        }
                        convertView = holder.mMessageVideo;
                        break;
                    case ONLY_FILE_TRANSFER:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.rhmBubbleOnlyFileTransfer = new RHMBubbleFileTransferLeft(parent.getContext());
                        }
                        else {
                            holder.rhmBubbleOnlyFileTransfer = new RHMBubbleFileTransferRight(parent.getContext());
                        }
                        convertView = holder.rhmBubbleOnlyFileTransfer;
                        break;
                    case COMB_MESSAGE_FILE_TRANSFER:
                        if (orientationType == ChattingData.OrientationType.LEFT) {
                            holder.rhmBubbleCombMessageFileTransfer = new RHMBubbleMessageFileTransferLeft(parent.getContext());
                        }
                        else {
                            holder.rhmBubbleCombMessageFileTransfer = new RHMBubbleMessageFileTransferRight(parent.getContext());
                        }
                        convertView = holder.rhmBubbleCombMessageFileTransfer;
                        break;
                    // A notification row that is indexed as left or right still uses the center
                    // notification bubble.
                    case ONLY_NOTIFICATION:
                        holder.mNotification = new RHMBubbleNotificationCenter(parent.getContext());
                        convertView = holder.mNotification;
                        break;
                    // A type with no case here is shown with a left message bubble. The binding
                    // switch below has no case for such a type either, so no row data is handed to
                    // that bubble.
                    default:
                        holder.mMessage = new RHMBubbleMessageLeft(parent.getContext());
                        convertView = holder.mMessage;
                        break;
                }
                break;
        }

        // The holder is attached so code holding the view can reach the typed bubble through
        // getTag.
        convertView.setTag(holder);

        // The header decision is made before binding because the bubble takes it as an argument of
        // initiateContent.
        boolean showHeader = bindSection(convertView, position);
        ChattingData chattingData = getItemRow(position);

        switch (bubbleType) {
            case FLAG_MESSAGE:
                bindContent(holder.mFlag, showHeader, chattingData);
                break;
            case ONLY_MESSAGE:
                bindContent(holder.mMessage, showHeader, chattingData);
                break;
            case ONLY_PHOTO:
                bindContent(holder.mPhoto, showHeader, chattingData);
                break;
            case ONLY_CONTACT:
                bindContent(holder.mContact, showHeader, chattingData);
                break;
            case ONLY_VIDEO:
                bindContent(holder.mVideo, showHeader, chattingData);
                break;
            case ONLY_AUDIO:
                bindContent(holder.mAudio, showHeader, chattingData);
                break;
            case ONLY_COUPON:
                bindContent(holder.mCoupon, showHeader, chattingData);
                break;
            case ONLY_RECOMMEND:
                bindContent(holder.mRecommend, showHeader, chattingData);
                break;
            case ONLY_STICKERS:
                bindContent(holder.mSticker, showHeader, chattingData);
                break;
            case SYSTEM_PROMOTED:
                bindContent(holder.mPromoted, showHeader, chattingData);
                break;
            case COMB_MESSAGE_AUDIO:
                bindContent(holder.mMessageAudio, showHeader, chattingData);
                break;
            case COMB_MESSAGE_CONTACT:
                bindContent(holder.mMessageContact, showHeader, chattingData);
                break;
            case COMB_MESSAGE_PHOTO:
                bindContent(holder.mMessagePhoto, showHeader, chattingData);
                break;
            case COMB_MESSAGE_VIDEO:
                bindContent(holder.mMessageVideo, showHeader, chattingData);
                break;
            case ONLY_FILE_TRANSFER:
                bindContent(holder.rhmBubbleOnlyFileTransfer, showHeader, chattingData);
                break;
            case COMB_MESSAGE_FILE_TRANSFER:
                bindContent(holder.rhmBubbleCombMessageFileTransfer, showHeader, chattingData);
                break;
            case ONLY_NOTIFICATION:
                bindContent(holder.mNotification, showHeader, chattingData);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * A null bubble is skipped, which happens for a center row that is not a notification. The
     * font size, delete mode, action bar, row and chat type are all handed over in a single call.
     */
    private void bindContent(IRHMBubbleUpdate bubble, boolean showHeader, ChattingData chattingData) {

        if (bubble != null) {
            bubble.initiateContent(showHeader, personalSetting.getFontSize(), isInDeleteState,
                    actionBar, chattingData, chatType);
        }
    }

    /**
     * The header shows for the first row and for any row whose date string differs from the
     * previous row's, ignoring case. A position at or past the end gives false. For example, dates
     * A, A, B give true, false, true. The view argument is not read, and the previous row's date
     * must be non-null.
     */
    public boolean bindSection(View view, int position) {

        boolean show = true;
        if (position != 0) {
            int allSize = getCount();
            if (position >= allSize) {
                show = false;
            } else {
                String previousDate = getItemRow(position - 1).getMessageDate();
                String currentDate = getItemRow(position).getMessageDate();
                if (previousDate.equalsIgnoreCase(currentDate)) {
                    show = false;
                }
            }
        }
        return show;
    }

    /**
     * Reads the packet ID index, so this takes constant time with an exact match. It gives -1 when
     * the ID was never indexed or was dropped by a rebuild.
     */
    public Integer getPositionByPacketID(String packetID) {
        return mIDs.containsKey(packetID) ? mIDs.get(packetID) : -1;
    }

    /**
     * Records the item at index position in exactly one bubble-type set and one orientation set,
     * and maps its packet ID to that index. Positions are list indexes, not IDs, so every entry
     * goes stale once an earlier item is removed or the list is replaced. After any such change,
     * call repopulateTree rather than this method.
     */
    private void setTree(ChattingData item, int position) {

        // The bubble type picks the set. Both photo types also notify ChatMessageHandler each time
        // they are indexed, so a rebuild notifies it once for every photo row in the list.
        switch (item.getBubbleType()) {
            case FLAG_MESSAGE:
                mFlagMessageSet.add(position);
                break;
            case ONLY_MESSAGE:
                mOnlyMessageSet.add(position);
                break;
            case ONLY_PHOTO:
                mOnlyPhotoSet.add(position);
                ChatMessageHandler.getInstance().updateShareImage(chatType, jid);
                break;
            case ONLY_CONTACT:
                mOnlyContactSet.add(position);
                break;
            case ONLY_VIDEO:
                mOnlyVideoSet.add(position);
                break;
            case ONLY_AUDIO:
                mOnlyAudioSet.add(position);
                break;
            case ONLY_COUPON:
                mOnlyCouponSet.add(position);
                break;
            case ONLY_RECOMMEND:
                mOnlyRecommendSet.add(position);
                break;
            case ONLY_STICKERS:
                mOnlyStickerSet.add(position);
                break;
            case SYSTEM_PROMOTED:
                mOnlyPromotedSet.add(position);
                break;
            case COMB_MESSAGE_AUDIO:
                mCombMessageAudioSet.add(position);
                break;
            case COMB_MESSAGE_CONTACT:
                mCombMessageContactSet.add(position);
                break;
            case COMB_MESSAGE_PHOTO:
                mCombMessagePhotoSet.add(position);
                ChatMessageHandler.getInstance().updateShareImage(chatType, jid);
                break;
            case COMB_MESSAGE_VIDEO:
                mCombMessageVideoSet.add(position);
                break;
            case ONLY_FILE_TRANSFER:
                mOnlyFileTransferSet.add(position);
                break;
            case COMB_MESSAGE_FILE_TRANSFER:
                mCombMessageFileTransferSet.add(position);
                break;
            case ONLY_NOTIFICATION:
                mOnlyNotificationSet.add(position);
                break;
            // A type with no case here joins no type set, and getItemViewType then falls back to
            // ONLY_MESSAGE for that position.
            default:
                break;
        }

        // Switching on a null orientation throws. add rejects such items before reaching this
        // point, but rows from setList are not checked.
        switch (item.getOrientationType()) {
            case CENTER:
                mCenterMessageSet.add(position);
                break;
            case LEFT:
                mLeftMessageSet.add(position);
                break;
            case RIGHT:
                mRightMessageSet.add(position);
                break;
            default:
                break;
        }

        // put overwrites an existing key. If setList brings in two rows with one packet ID, the ID
        // maps to the later row's index after a rebuild.
        mIDs.put(item.getPacketID(), position);
    }

    /**
     * Clears every index and re-records each row at its current list index. Call this after any
     * insertion or removal that shifts rows, and before notifyDataSetChanged.
     */
    private void repopulateTree() {

        mLeftMessageSet.clear();
        mRightMessageSet.clear();
        mCenterMessageSet.clear();
        mOnlyNotificationSet.clear();
        mOnlyMessageSet.clear();
        mOnlyContactSet.clear();
        mOnlyPhotoSet.clear();
        mOnlyStickerSet.clear();
        mOnlyAudioSet.clear();
        mOnlyVideoSet.clear();
        mOnlyCouponSet.clear();
        mOnlyRecommendSet.clear();
        mOnlyPromotedSet.clear();
        mCombMessageContactSet.clear();
        mCombMessagePhotoSet.clear();
        mCombMessageAudioSet.clear();
        mCombMessageVideoSet.clear();
        mOnlyFileTransferSet.clear();
        mCombMessageFileTransferSet.clear();
        mFlagMessageSet.clear();
        mIDs.clear();

        // The counter starts at 0 and rises by one per row, so each stored position equals that
        // row's index in mData.
        int count = 0;
        for (Iterator<ChattingData> ite = mData.iterator(); ite.hasNext();) {
            ChattingData data = ite.next();
            setTree(data, count++);
        }
    }

    /**
     * Finds the row through the packet ID index, removes it, then rebuilds everything because
     * every later row shifts down by one. For example, removing index 2 of 5 rows moves rows 3 and
     * 4 to 2 and 3. A null item, a null ID or an unknown ID changes nothing.
     */
    public void removeBubble(ChattingData chattingData) {

        if (chattingData != null && chattingData.getPacketID() != null) {
            int position = getPositionByPacketID(chattingData.getPacketID());
            if (position >= 0) {
                mData.remove(position);
                repopulateTree();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Per-view holder in which getView sets exactly one field, the bubble for that row's type,
     * typed by the interface each bubble class implements.
     */
    public static class ViewHolder {
        public RHMBubbleOnlyNotification mNotification;
        public RHMBubbleFlagMessage mFlag;
        public RHMBubbleOnlyMessage mMessage;
        public RHMBubbleOnlyPhoto mPhoto;
        public RHMBubbleOnlyVideo mVideo;
        public RHMBubbleOnlyAudio mAudio;
        public RHMBubbleOnlyCoupon mCoupon;
        public RHMBubbleOnlyContact mContact;
        public RHMBubbleOnlyRecommend mRecommend;
        public RHMBubbleOnlySticker mSticker;
        public RHMBubbleOnlyPromoted mPromoted;
        public RHMBubbleCombMessageAudio mMessageAudio;
        public RHMBubbleCombMessageContact mMessageContact;
        public RHMBubbleCombMessagePhoto mMessagePhoto;
        public RHMBubbleCombMessageVideo mMessageVideo;
        public RHMBubbleOnlyFileTransfer rhmBubbleOnlyFileTransfer;
        public RHMBubbleCombMessageFileTransfer rhmBubbleCombMessageFileTransfer;
    }

    /**
     * Compares each row's packet ID with the argument, ignoring case, and returns the matching row
     * or null.
     */
    public ChattingData getItemByImageId(String ImageId) {

        try {
            // The scan runs from the last row backwards, so the newest matching row is found
            // first.
            for (int ii = (mData.size() - 1); ii >= 0; ii--) {
                if (mData.get(ii).getPacketID()
                        .equalsIgnoreCase(ImageId)) {
                    return mData.get(ii);
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in get Image by packet ID", e);
        }

        return null;
    }

    /**
     * Works like getItemByImageId but returns the row index, or -1 when no row matches or the scan
     * stops on a null packet ID.
     */
    public int getItemIndexByImageId(String ImageId) {
        try {
            for (int ii = (mData.size() - 1); ii >= 0; ii--) {
                if (mData.get(ii).getPacketID()
                        .equalsIgnoreCase(ImageId)) {
                    return ii;
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in get Image by packet ID", e);
        }

        return -1;
    }

    /**
     * A null path never matches because equalsIgnoreCase returns false for null, so the result is
     * then -1.
     */
    public int getItemIndexByAudioPath(String path) {
        try {
            // Scans from the end and returns the last row whose audio path matches without regard
            // to case. A row with a null audio path is skipped.
            for (int ii = (mData.size() - 1); ii >= 0; ii--) {
                ChattingData aChat = mData.get(ii);
                if (aChat.getAudio() != null && aChat.getAudio().getAudioPath() != null) {
                    if (aChat.getAudio().getAudioPath().equalsIgnoreCase(path))
                        return ii;
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in get Image by packet ID", e);
        }

        return -1;
    }

    /**
     * Mirrors getItemIndexByAudioPath, but compares the document path of each row.
     */
    public int getItemIndexByFileTransferPath(String path) {
        try {
            // Scans from the end and returns the last row whose document path matches without
            // regard to case. A row with a null document path is skipped.
            for (int ii = (mData.size() - 1); ii >= 0; ii--) {
                ChattingData aChat = mData.get(ii);
                if (aChat.getDocumentData() != null && aChat.getDocumentData().getDocumentPath() != null) {
                    if (aChat.getDocumentData().getDocumentPath().equalsIgnoreCase(path))
                        return ii;
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in get Image by packet ID", e);
        }

        return -1;
    }

    /**
     * Mirrors getItemIndexByAudioPath, but compares the video path of each row.
     */
    public int getItemIndexByVideoPath(String path) {
        try {
            // Scans from the end and returns the last row whose video path matches without regard
            // to case. A row with a null video path is skipped.
            for (int ii = (mData.size() - 1); ii >= 0; ii--) {
                ChattingData aChat = mData.get(ii);
                if (aChat.getVideo() != null && aChat.getVideo().getVideoPath() != null) {
                    if (aChat.getVideo().getVideoPath().equalsIgnoreCase(path))
                        return ii;
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in get Image by packet ID", e);
        }

        return -1;
    }

    /**
     * Scans from the first row and returns the earliest match. Only the name field that fits the
     * row's type is compared: the image filename for photos, the video name, the audio name, or
     * the document's local name. Rows of other types are skipped.
     */
    public int getItemIndexByFilename(String filename) {
        try {
            for (int ii = 0; ii < mData.size(); ii++) {
                ChattingData aChat = mData.get(ii);
                if (aChat.getBubbleType() != null) {
                    switch (aChat.getBubbleType()) {
                        case ONLY_PHOTO:
                        case COMB_MESSAGE_PHOTO:
                            if (aChat.getPhoto() != null) {
                                // A null media name throws here. The catch then ends the whole
                                // scan and returns -1.
                                if (aChat.getPhoto().getImageFilename().equalsIgnoreCase(filename))
                                    return ii;
                            }
                            break;
                        case ONLY_VIDEO:
                        case COMB_MESSAGE_VIDEO:
                            if (aChat.getVideo() != null) {
                                if (aChat.getVideo().getVideoName().equalsIgnoreCase(filename))
                                    return ii;
                            }
                            break;
                        case ONLY_AUDIO:
                        case COMB_MESSAGE_AUDIO:
                            if (aChat.getAudio() != null) {
                                if (aChat.getAudio().getAudioName().equalsIgnoreCase(filename))
                                    return ii;
                            }
                            break;
                        case ONLY_FILE_TRANSFER:
                        case COMB_MESSAGE_FILE_TRANSFER:
                            if (aChat.getDocumentData() != null) {
                                if (aChat.getDocumentData().getDocumentLocalName().equalsIgnoreCase(filename))
                                    return ii;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in get Image by filename", e);
        }

        return -1;
    }

    /**
     * Scans the list instead of reading mIDs, so a packet ID that differs only in case still
     * counts as present. A null row ends the scan through the catch, giving false.
     */
    public boolean checkMessagePacketID(String packetId) {
        try {
            for (ChattingData aChat : mData) {
                if (aChat.getPacketID() != null && aChat.getPacketID().equalsIgnoreCase(packetId))
                    return true;

            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in check chat by id", e);
        }

        return false;
    }

    /**
     * Scans from the first row and returns the earliest match, unlike getItemByImageId, which
     * returns the latest. Null rows and rows with a null packet ID are skipped, and null is
     * returned when nothing matches.
     */
    public ChattingData getMessageFromPacketID(String packetId) {

        try {
            for (ChattingData aChat : mData) {
                if (aChat != null && aChat.getPacketID() != null
                        && aChat.getPacketID().equalsIgnoreCase(packetId))
                    return aChat;

            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in get chat by id", e);
        }

        return null;
    }
}
