/*
 * Builds a custom action bar: it inflates a layout into itself, keeps references to its child
 * views, and lets screens set a title, back button, right-hand text or image button, divider line,
 * progress bar and status line. The initiateContent overloads set jid and chatViewType first and
 * then call updateState. For one-to-one chats, updateState registers this bar with
 * UserStatusListenerManager so that onStatusUpdate fills the status line. For group and channel
 * chats it posts ChattingTask workers that are handed this bar. The fields type and lineType hold
 * the back icon and divider choices, and updateType and updateLineType re-apply them.
 * onDeleteState swaps which right-hand controls are visible.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.UserStatusListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.IRHMActionBarDelete;
import com.milenex.rhmessenger.listener.IRHMChatUserUpdate;
import com.milenex.rhmessenger.listener.manager.UserStatusListenerManager;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.sync.contact.model.FindFriendResult;

import java.lang.ref.WeakReference;

public class RHMActionBar extends LinearLayout implements UserStatusListener,IRHMChatUserUpdate,IRHMActionBarDelete
{
    /**
     * Values for type: BACK_RED shows one of the two red back drawables, and BACK_DEFAULT shows
     * the themed back icon.
     */
    public static final int BACK_RED = 0;
    public static final int BACK_DEFAULT = 1;
    /**
     * Values for lineType; updateLineType keeps exactly one of the two dividers visible.
     */
    private final int LINE_LOW = 0;
    private final int LINE_HIGH = 1;
    /**
     * Last title given to updateTitle, trimmed when mTitle exists; getCurrentText falls back to it
     * when mTitle is null.
     */
    protected String currentTitle;
    /**
     * Loaded on the first red-icon update and reused afterwards, so each resource is decoded once
     * per bar.
     */
    private Drawable closeDrawable,openDrawable;
    protected LinearLayout mLineHigh,mLineLow;

    /**
     * Applied by init through updateType, so a new bar shows the themed back icon.
     */
    protected int type = BACK_DEFAULT;
    protected int lineType = LINE_LOW;

    protected ImageButton mImageButtonLeft;
    protected RHMButton mButtonRight,mButtonLeftArea;
    protected RelativeLayout mWrapperRight;

    public static final int DEFAULT_BUTTON_RIGHT_VISIBLE = View.GONE;
    /**
     * INVISIBLE keeps the view's space in the layout, while GONE removes it.
     */
    public static final int DEFAUTL_BUTTON_LEFT_VISIBLE = View.INVISIBLE;

    protected ImageButton mImageButtonRight;
    public static final int DEFAULT_BUTTON_RIGHT_IMAGE_VISIBLE = View.INVISIBLE;

    public static final int DEFAULT_STATE_VISIBLE = View.GONE;

    protected TextView mTitle,mState,mHiddenJID;

    /**
     * Conversation identifier; null on screens that are not chats, which hides the status line and
     * detaches status listening.
     */
    protected String jid;

    /**
     * Chooses how updateState fills the status line; cleared by detach and by the initiateContent
     * overloads that are not for chats.
     */
    protected ChatUtils.ChatViewType chatViewType;

    /**
     * inflate with attachToRoot true returns the root, so this is the bar itself; subclasses look
     * up their extra children through it.
     */
    protected View view;

    protected ProgressBar progressBar;


    public RHMActionBar(Context context) {
        super(context, null);
        // In the layout editor init is skipped and every child field stays null, which is why most
        // methods null-check their views.
        if(!isInEditMode()) {
            init(context);
        }
    }

    public RHMActionBar(Context context, AttributeSet attrs){
        super(context, attrs);
        if(!isInEditMode()) {
            init(context);
        }
    }

    /**
     * Clearing chatViewType makes any onStatusUpdate runnable still queued do nothing.
     */
    public void detach(){
        chatViewType = null;
        UserStatusListenerManager.getInstance().detach();
    }

    public int[] getStyles(){
        return R.styleable.RHMActionBar;
    }
    public int getTypeStyle(){
        return R.styleable.RHMActionBar_rhmActionBarType;
    }

    public int getLineStyle(){
        return R.styleable.RHMActionBar_rhmActionBarDivider;
    }
    /**
     * init inflates whatever this returns, so a subclass can supply a different layout with the
     * same child ids.
     */
    public int getLayoutID(){
        return R.layout.ui_action_bar_v2;
    }
    public int getType(){
        return type;
    }

    /**
     * findViewById returns null for ids that the inflated layout lacks, and every later use
     * null-checks these fields except mHiddenJID and mState in some paths.
     */
    protected void init(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(getLayoutID(), this, true);

        mTitle = (TextView)view.findViewById(R.id.custom_label);
        mHiddenJID = (TextView)view.findViewById(R.id.hidden_jid);
        mImageButtonLeft = (ImageButton)view.findViewById(R.id.btn_sidebar_left_image);
        mImageButtonRight = (ImageButton)view.findViewById(R.id.btn_sidebar_right_image);
        mState = (TextView)view.findViewById(R.id.custom_state);
        mButtonRight = (RHMButton)view.findViewById(R.id.btn_sidebar_right);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mWrapperRight = (RelativeLayout)view.findViewById(R.id.wrapper_right_actionbar1);
        mLineLow = (LinearLayout)view.findViewById(R.id.line_small);
        mLineHigh = (LinearLayout)view.findViewById(R.id.line_high);
        mButtonLeftArea = (RHMButton)view.findViewById(R.id.btn_left_area);


        // Runs after the lookups because both methods touch mImageButtonLeft and the divider
        // views.
        updateType();
        updateLineType();

    }

    public TextView getTitle(){
        return mTitle;
    }

    public void updateRedButtonClose(){
        type = BACK_RED;
        updateBackIconRedClose();
    }

    /**
     * Shares type BACK_RED with updateRedButtonClose, but updateType always re-applies the close
     * drawable, not this open one.
     */
    public void updateRedButtonOpen(){
        type = BACK_RED;
        updateBackIconRedOpen();
    }

    public void updateDefaultButton(){
        type = BACK_DEFAULT;
        updateBackIconDefault();
    }

    /**
     * Same as updateRedButtonClose; onDeleteState calls it when leaving delete mode.
     */
    public void updateDefaultRedIcon(){
        updateRedButtonClose();
    }

    public void updateLowLine(){
        lineType = LINE_LOW;
        updateLineType();
    }

    public void updateHighLine(){
        lineType = LINE_HIGH;
        updateLineType();
    }

    private void updateType(){
        switch(type){
            case BACK_RED:
                updateBackIconRedClose();
                break;
            case BACK_DEFAULT:
            default:
                updateBackIconDefault();
                break;
        }
    }

    /**
     * lineType is left unchanged, so a later updateLowLine or updateHighLine shows a divider
     * again.
     */
    public void updateNoLine(){
        if(mLineHigh!=null)
            mLineHigh.setVisibility(View.GONE);

        if(mLineLow!=null)
            mLineLow.setVisibility(View.GONE);
    }
    /**
     * Any value other than LINE_HIGH falls through to the low divider.
     */
    private void updateLineType(){
        switch(lineType){
            case LINE_HIGH:
                if(mLineHigh!=null)
                    mLineHigh.setVisibility(View.VISIBLE);

                if(mLineLow!=null)
                    mLineLow.setVisibility(View.GONE);
                break;
            case LINE_LOW:
            default:
                if(mLineHigh!=null)
                    mLineHigh.setVisibility(View.GONE);

                if(mLineLow!=null)
                    mLineLow.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * GONE takes the right wrapper and the left image out of the layout, so they no longer use any
     * space.
     */
    public void removeLeftAndRightPadding() {
        if(mWrapperRight!=null){
            mWrapperRight.setVisibility(View.GONE);
        }

        if(mImageButtonLeft!=null){
            mImageButtonLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Only the image button is cleared; mButtonLeftArea keeps whatever listener updateBackClick
     * gave it.
     */
    public void removeLeftImages(){
        if(mImageButtonLeft!=null){
            mImageButtonLeft.setVisibility(View.INVISIBLE);
            mImageButtonLeft.setOnClickListener(null);
        }
    }

    /**
     * Resolved from the theme attribute on every call, unlike the red drawables, which are cached.
     */
    public void updateBackIconDefault(){
        if(mImageButtonLeft!=null) {
            mImageButtonLeft.setImageDrawable(ThemeUtils.getInstance().getDrawable(new
                    WeakReference<Context>(getContext()), R.attr.rhmActionBarBackIcon));
        }
    }

    private void updateBackIconRedClose(){
        if(closeDrawable==null)
            closeDrawable = getResources().getDrawable(R.drawable.img_back_imagebutton);
        updateBackIcon(closeDrawable);
    }

    private void updateBackIconRedOpen(){
        if(openDrawable==null)
            openDrawable = getResources().getDrawable(R.drawable.img_back_imagebutton_revert);
        updateBackIcon(openDrawable);
    }

    private void updateBackIcon(Drawable drawable){
        if(mImageButtonLeft!=null) {
            mImageButtonLeft.setImageDrawable(drawable);
        }
    }

    /**
     * jid and chatViewType must be set before updateHiddenJID and updateState, because both read
     * these fields.
     */
    public void initiateContent(String title, String jid,
                                ChatUtils.ChatViewType chatViewType, OnClickListener backClick){
        this.jid = jid;
        this.chatViewType = chatViewType;
        updateTitle(title);
        updateHiddenJID();
        updateState();
        updateBackClick(backClick);
        // A selected TextView is what lets marquee ellipsizing scroll, if the layout sets it.
        mState.setSelected(true);
    }

    /**
     * Clearing jid and chatViewType makes updateState hide the status line and start no worker or
     * listener.
     */
    public void initiateContent(String title,String rightText,OnClickListener backClick,OnClickListener rightClick){
        jid=null;
        chatViewType = null;
        updateTitle(title);
        updateState();
        updateBackClick(backClick);
        updateRightClick(rightText,rightClick);
    }

    public void initiateContent(String title,
                                int imageViewType,
                                OnClickListener backClick,OnClickListener rightClick){
        jid=null;
        chatViewType = null;
        updateTitle(title);
        updateState();
        updateBackClick(backClick);
        // true makes imageViewType be read as a theme attribute, not a drawable id.
        updateRightImageClick(imageViewType,rightClick,true);
    }

    /**
     * The wide left area and the image button get the same listener, so either one triggers back.
     */
    public void updateBackClick(OnClickListener backClick){
        if(mButtonLeftArea!=null){
            mButtonLeftArea.setOnClickListener(backClick);
        }

        if(mImageButtonLeft!=null) {
            mImageButtonLeft.setVisibility(VISIBLE);
            mImageButtonLeft.setOnClickListener(backClick);
        }
    }

    /**
     * Only visibility changes; the listener set by updateBackClick stays in place.
     */
    public void updateLeftClick(boolean isShowing){
        if(mImageButtonLeft!=null) {
            mImageButtonLeft.setVisibility(isShowing?VISIBLE:View.INVISIBLE);
        }
    }


    public void updateRightClick(int stringID,final OnClickListener rightClick){
        updateRightClick(getResources().getString(stringID),rightClick);
    }

    /**
     * Enabled text takes the themed attribute colour; disabled text takes a fixed colour resource
     * through the same ThemeUtils call.
     */
    public void updateRightText(boolean isEnabled){
        if(mButtonRight!=null) {
            mButtonRight.setEnabled(isEnabled);
            mButtonRight.setTextColor(ThemeUtils.getInstance().getColor(new
                    WeakReference<Context>(getContext()), (isEnabled)?
                    R.attr.rhmActionBarButtonText:R.color.btn_start_color_no_enabled));
        }
    }

    /**
     * A null label hides the button and removes its listener. Any other label shows it, picks the
     * delete background when it equals the action_chat_button_delete string ignoring case, and
     * hides the right image so the two never show together.
     */
    public void updateRightClick(String rightText,final OnClickListener rightClick){
        if(mButtonRight!=null) {
            if(rightText==null){
                mButtonRight.setVisibility(View.GONE);
                mButtonRight.setOnClickListener(null);
            }
            else {
                if(rightText.equalsIgnoreCase(getResources().getString(R.string.action_chat_button_delete))){
                    mButtonRight.setBackgroundDrawable(ThemeUtils.getInstance().getDrawable(new
                            WeakReference<Context>(getContext()), R.attr.rhmThreadThreadDeleteBG));
                }else {
                    mButtonRight.setBackgroundDrawable(ThemeUtils.getInstance().getDrawable(new
                            WeakReference<Context>(getContext()), R.attr.rhmActionBarButtonSelector));
                }
                mButtonRight.setText(rightText);
                mButtonRight.setVisibility(View.VISIBLE);
                mButtonRight.setOnClickListener(rightClick);

                hideRightClickImage();
            }
        }
    }

    public void showRightClickText(){
        if(mButtonRight!=null) {
            mButtonRight.setVisibility(View.VISIBLE);
        }
    }

    public void showRightClickImage(){
        if(mImageButtonRight!=null) {
            mImageButtonRight.setVisibility(View.VISIBLE);
        }
    }

    private void hideRightClickText(){
        if(mButtonRight!=null) {
            mButtonRight.setVisibility(View.GONE);
        }
    }

    public void goneRightClickText(){
        if(mButtonRight!=null) {
            mButtonRight.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the image's slot, while goneRightClickImage removes it from the layout.
     */
    private void hideRightClickImage(){
        if(mImageButtonRight!=null) {
            mImageButtonRight.setVisibility(View.INVISIBLE);
        }
    }

    public void goneRightClickImage(){
        if(mImageButtonRight!=null) {
            mImageButtonRight.setVisibility(View.GONE);
        }
    }

    /**
     * The text button is hidden first. isDifferentTheme true resolves resID as a theme attribute,
     * and false resolves it as a plain drawable resource.
     */
    public void updateRightImageClick(int resID, final OnClickListener rightClick,boolean isDifferentTheme){
        hideRightClickText();

        if(isDifferentTheme) {
            updateRightImageClick(
                    ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(getContext()),
                            resID),rightClick);
        }else{
            updateRightImageClick(getResources().getDrawable(resID),rightClick);
        }
    }

    public void updateRightImageClick(Drawable drawable,final OnClickListener rightClick){
        if(mImageButtonRight!=null) {
            // A null drawable clears the image, removes the button from the layout and drops its
            // listener.
            if(drawable==null){
                mImageButtonRight.setImageDrawable(drawable);
                mImageButtonRight.setVisibility(View.GONE);
                mImageButtonRight.setOnClickListener(null);
            }
            else {
                mImageButtonRight.setImageDrawable(drawable);
                mImageButtonRight.setVisibility(View.VISIBLE);
                mImageButtonRight.setOnClickListener(rightClick);
            }
        }
    }

    public String getCurrentText(){
        return (mTitle!=null)?mTitle.getText().toString():currentTitle;
    }

    /**
     * The jid is kept as text in a view that is never shown; unlike most methods, this one does
     * not null-check its view.
     */
    private void updateHiddenJID(){
        mHiddenJID.setVisibility(View.GONE);
        mHiddenJID.setText(jid);
    }


    public ImageButton getButtonRight(){
        return mImageButtonRight;
    }

    public Button getButtonRightText(){
        return mButtonRight;
    }

    /**
     * With a jid this bar is registered for that conversation, so onStatusUpdate receives its
     * status; without one the manager is detached.
     */
    private void listenStatus(){
        if(jid==null){
            UserStatusListenerManager.getInstance().detach();
        }else{
            UserStatusListenerManager.getInstance().setCurrentImplementation(this,jid);
        }
    }

    /**
     * Null or empty state hides the line. Text containing ':' is also handed to
     * updateEmoticonTextView.
     */
    public void updateState(String state,boolean isMarquee){
        if(mState!=null){
            if(state!=null && state.length()>0) {
                mState.setVisibility(View.VISIBLE);
                mState.setText(state);
                mState.setSelected(isMarquee);
                updateEmoticonTextView(mState,state);
            }
            else {
                mState.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Example: chatViewType Group with jid set shows the line, detaches status listening and posts
     * a group-member worker; a null jid hides it whatever the type.
     */
    public void updateState(){
        if(mState!=null){
            if(chatViewType==null || jid==null){
                mState.setVisibility(View.GONE);
            }else{
                switch(chatViewType){
                    // Blocked and unblocked single chats both listen; the text arrives later
                    // through onStatusUpdate.
                    case Single:
                    case Single_Block:
                        mState.setVisibility(View.VISIBLE);
                        listenStatus();
                        break;
                    case Group:
                        mState.setVisibility(View.VISIBLE);
                        UserStatusListenerManager.getInstance().detach();
                        updateGroupState();
                        break;
                    case Channel_NonSubscriber:
                        mState.setVisibility(View.VISIBLE);
                        UserStatusListenerManager.getInstance().detach();
                        updateChannelState();
                        break;
                    // Subscribers and non-subscribers get the same channel handling.
                    case Channel_Subscriber:
                        mState.setVisibility(View.VISIBLE);
                        UserStatusListenerManager.getInstance().detach();
                        updateChannelState();
                        break;
                    default:
                        mState.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Weak so the field does not keep a finished task alive.
     */
    private WeakReference<ChattingTask.UpdateChannelStateWorker> updateChannelStateWorkerRef;
    private void updateChannelState(){
        post(new Runnable() {
            @Override
            public void run() {
                // jid is read when the runnable runs, not when it is posted, so an initiateContent
                // call in between changes which conversation the worker loads.
                ChattingTask.UpdateChannelStateWorker task = new ChattingTask.UpdateChannelStateWorker(RHMActionBar.this,jid);
                updateChannelStateWorkerRef = new WeakReference<ChattingTask.UpdateChannelStateWorker>(task);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            }
        });
    }

    private WeakReference<ChattingTask.UpdateAllChatGroupWorker> updateAllGroupWorkerRef;
    /**
     * Same posting pattern as updateGroupState, with the all-groups worker.
     */
    public void updateAllGroup(){
        post(new Runnable() {
            @Override
            public void run() {
                ChattingTask.UpdateAllChatGroupWorker task = new ChattingTask.UpdateAllChatGroupWorker(RHMActionBar.this,jid);
                updateAllGroupWorkerRef = new WeakReference<ChattingTask.UpdateAllChatGroupWorker>(task);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            }
        });
    }

    private WeakReference<ChattingTask.UpdateGroupMemberWorker> updateGroupStateWorkerRef;
    private void updateGroupState(){
        post(new Runnable() {
            @Override
            public void run() {
                ChattingTask.UpdateGroupMemberWorker task = new ChattingTask.UpdateGroupMemberWorker(RHMActionBar.this,jid);
                updateGroupStateWorkerRef = new WeakReference<ChattingTask.UpdateGroupMemberWorker>(task);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            }
        });
    }

    /**
     * Does nothing unless both arguments are non-null; it uses its final parameters, not the
     * fields.
     */
    private void updateTitleFromJID(final String jid,final ChatUtils.ChatViewType chatViewType){
        if(jid!=null && chatViewType!=null){
            post(new Runnable() {
                @Override
                public void run() {
                    ChattingTask.UpdateTitleFromJIDWorker task = new ChattingTask.UpdateTitleFromJIDWorker(mTitle,jid,chatViewType);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }

    private WeakReference<ChattingTask.UpdateTitleWorker> updateTitleWorkerRef;
    /**
     * Only text containing ':' is dispatched: "Hi :)" starts a worker and "Hello" does not.
     */
    private void updateEmoticonTextView(final TextView textView,final String text){
        if(text!=null && text.contains(":")) {
            post(new Runnable() {
                @Override
                public void run() {
                    ChattingTask.UpdateTitleWorker task = new
                            ChattingTask.UpdateTitleWorker(textView,text);
                    updateTitleWorkerRef = new WeakReference<ChattingTask.UpdateTitleWorker>(task);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }

    /**
     * A null title is stored but the view is left unchanged; "  Team  " is stored and shown as
     * "Team".
     */
    public void updateTitle(String title){
        currentTitle = title;
        if(mTitle!=null && currentTitle!=null) {
            currentTitle = currentTitle.trim();
            mTitle.setText(currentTitle);
            updateEmoticonTextView(mTitle,currentTitle);
        }
    }

    /**
     * Work is posted so the views are changed on the view's thread, and chatViewType is checked
     * when the runnable runs. A Single chat shows the status only when the last-seen preference is
     * on; every other non-null type, including Single_Block, always shows it.
     */
    @Override
    public void onStatusUpdate(final String status) {
        post(new Runnable() {
            @Override
            public void run() {
                if(chatViewType!=null && status!=null){
                    if(chatViewType.equals(ChatUtils.ChatViewType.Single)){

                        if(PreferenceManager.getInstance().getLastSeenTimeStamp()){
                            mState.setVisibility(View.VISIBLE);
                            mState.setText(status);
                        }
                        else{
                            mState.setVisibility(View.GONE);
                        }
                    }
                    else {
                        mState.setText(status);
                        mState.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Contact updates do not change the bar.
     */
    @Override
    public void onContactUpdate(FindFriendResult findFriendResult) {

    }

    /**
     * Updates with a null user or null name are ignored.
     */
    @Override
    public void onUserUpdate(User user) {
        if(user!=null && user.getName()!=null) {
            currentTitle = user.getName();
            updateTitle(currentTitle);
        }
    }

    /**
     * After the title changes, the member-state worker is posted again for the current jid.
     */
    @Override
    public void onGroupUpdate(Group group) {
        if(group!=null && group.getGroupName()!=null) {
            currentTitle = group.getGroupName();
            updateTitle(currentTitle);
            updateGroupState();
        }
    }

    /**
     * Unblocking registers status listening again with the current jid; blocking only hides the
     * line.
     */
    public void updateBlock(boolean isBlocked){
        if(mState!=null){
            if(isBlocked){
                mState.setVisibility(View.GONE);
            }
            else{
                mState.setVisibility(View.VISIBLE);
                listenStatus();
            }
        }
    }
    /**
     * Same pattern as onGroupUpdate, but it refreshes the channel state.
     */
    @Override
    public void onChannelUpdate(Channel channel) {
        if(channel!=null && channel.getName()!=null) {
            currentTitle = channel.getName();
            updateTitle(currentTitle);
            updateChannelState();
        }
    }


    public ProgressBar getProgressBar(){
        return progressBar;
    }

    /**
     * Expects one of the View visibility constants: VISIBLE, INVISIBLE or GONE.
     */
    public void setProgressVisibility(int visible){
        if(progressBar!=null)
            progressBar.setVisibility(visible);
    }

    public void showRightButtonText(boolean isShowing){
        if(mButtonRight!=null){
            mButtonRight.setVisibility(isShowing?VISIBLE:View.GONE);
        }
    }

    public void showRightButtonImage(boolean isShowing){
        if(mImageButtonRight!=null){
            mImageButtonRight.setVisibility(isShowing?VISIBLE:View.GONE);
        }
    }

    /**
     * Delete mode shows the text button, hides the image and uses the default back icon. Leaving
     * it restores the image, hides the text and shows the red close icon.
     */
    @Override
    public void onDeleteState(boolean isInDelete) {
        if(isInDelete){
            if(mImageButtonRight!=null){
                mImageButtonRight.setVisibility(View.GONE);
            }
            if(mButtonRight!=null){
                mButtonRight.setVisibility(View.VISIBLE);
            }
            updateDefaultButton();
        }else{
            if(mImageButtonRight!=null){
                mImageButtonRight.setVisibility(View.VISIBLE);
            }
            if(mButtonRight!=null){
                mButtonRight.setVisibility(View.GONE);
            }

            updateDefaultRedIcon();
        }
    }
}
