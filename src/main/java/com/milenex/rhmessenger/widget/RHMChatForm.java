package com.milenex.rhmessenger.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milenex.inphochat.cache.chat.CurrentChatCache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChatStatus;
import com.milenex.rhmessenger.listener.IRHMChatTypeState;
import com.milenex.rhmessenger.listener.manager.StickerUpdateListenerManager;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;

import org.jivesoftware.smackx.ChatState;

/**
 * chat form view
 * 
 */
public class RHMChatForm extends LinearLayout implements IRHMChatTypeState {

	/**
	 * Listener for manage form view
	 *
	 */
	public interface OnChatFormClicked {
		/**
		 * when form's emo button clicked
		 */
		void onEmoButtonClicked();
		
		/**
		 * when form's feature button clicked
		 */
		void onFeatureButtonClicked();
		
		/**
		 * when form's send button clicked
		 */
		void onSendButtonClicked();
		
		
		/**
		 * when form's edit button clicked
		 */
		void onEditButtonClicked();
		
	}
	
	/**
	 * feature display info enumeration
	 *
	 */
	public enum FeatureContent {
		/**
		 * KEYBOARD has no panel view. It only marks that the soft keyboard is the current input.
		 */
		FEATURE,EMOTICON,KEYBOARD
	}
	
	
	/**
	 * edit text for showing chat
	 */
	private RHMEditText mEdit;
	
	/**
	 * for displaying emoticon button
	 */
	private ImageButton mButtonEmo;
	
	/**
	 * for displaying feature button
	 */
	private ImageButton mButtonFeature;
	
	/**
	 * for sending button
	 */
	private Button mButtonSend;
	
	/**
	 * view for displaying emoticon
	 */
	private EmoticonView mViewEmoticon;
	
	/**
	 * view for displaying feature
	 */
	private FeatureView mViewFeature;
	
	/**
	 * fm for fragment
	 */
	private FragmentManager fm;
	
	/**
	 * current type of chat
	 */
	private ChatUtils.ChatViewType chatViewType;
	
	/**
	 * current feature shown in this form view
	 */
	private FeatureContent currentFeatureShown;
	
	
	/**
	 * jid of this chat form
	 */
	private String jid;
	
	/**
	 * <code>true</code> if this chat form is initiated for only emoticon
	 * <code>false</code> if this chat form is initiated for all
	 */
	private boolean isEmoticonOnly;
	
	/**
	 * <code>true</code> if this chat form is initiated with typing enabled
	 * <code>false</code> if this chat form is initiated without typing enabled
	 */
	private boolean isTypingEnabled;
	
	/**
	 * <code>true</code> if this chat form is initiated with chat state enabled
	 * <code>false</code> if this chat form is initiated without chat state enabled
	 */
	private boolean isChatStateEnabled;
	
	/**
	 * <code>true</code> if this user is typing 
	 * <code>false</code> if this user is not typing 
	 */
	private boolean isTyping;
	
	/**
	 * listener for base actions
	 */
	private OnChatFormClicked onChatFormClicked;
	
	/**
	 * listener for custom send listener
	 */
	private View.OnClickListener 	onCustomSendClicked;
	
	/**
	 * timer for sending chat state
	 */
	private ChattingTask.ChatStateHandler mTimer;
	
	/**
	 * construct for standard view
	 * @param context current context
	 */
	public RHMChatForm(Context context) {
		super(context,null);
		init(context);
	}

	/**
	 * construct for customize view
	 * @param context current context
	 * @param attrs attr set
	 */
	public RHMChatForm(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * init view for standard view
	 * @param context current context
	 */
	private void init(Context context) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_chat_form,this,true);
		
		mEdit = (RHMEditText)view.findViewById(R.id.chat_message);
		
		
		mButtonEmo = (ImageButton)view.findViewById(R.id.chat_other);
		
		mButtonFeature = (ImageButton)view.findViewById(R.id.chat_expand);
		
		mButtonSend = (Button)view.findViewById(R.id.chat_send);
		
		mViewEmoticon = (EmoticonView)view.findViewById(R.id.emoticon_view);
		
		mViewFeature = (FeatureView)view.findViewById(R.id.feature_view);
		
	}

	/**
	 * initiate chat form view
	 * @param isTypingEnabled <code>true</code> if this chat form is initiated with typing enabled
	 * <code>false</code> if this chat form is initiated without typing enabled
	 * @param chatViewType current type of chat
	 * @param fm fragment manager
	 * @param isEmoticonOnly  <code>true</code> if this chat form is initiated for only emoticon
     * <code>false</code> if this chat form is initiated for all
	 * @param jid jid of this form chat
	 */
	public void initiateContent(boolean isTypingEnabled,ChatUtils.ChatViewType chatViewType,FragmentManager fm,boolean isEmoticonOnly,String jid) {
		this.isTypingEnabled = isTypingEnabled;
		this.chatViewType = chatViewType;
		this.fm = fm;
		this.isEmoticonOnly = isEmoticonOnly;
		this.jid = jid;
		// The views are set up before updateView(), which may then disable everything for a system
		// chat.
		initateView();
		updateView();
		
	}
	
	/**
	 * set listener for chat form's action
	 * @param onChatFormClicked listener
	 */
	public void setOnChatFormClickedListener(OnChatFormClicked onChatFormClicked) {
		this.onChatFormClicked = onChatFormClicked;
	}
	
	/**
	 * use this mode if you want to display only emoticon
	 */
	public void showEmoticon() {
		if(mViewEmoticon != null)
			mViewEmoticon.setEmoticonType(EmoticonView.TYPE_EMOTICON);
	}
	
	/**
	 * use this mode if you want to display only sticker
	 */
	public void showStickers() {
		if(mViewEmoticon != null)
			mViewEmoticon.setEmoticonType(EmoticonView.TYPE_STICKERS);
	}
	
	/**
	 * set custom edit for this chat
	 * @param edit edit for this chat 
	 */
	public void setCustomEdit(RHMEditText edit) {
		// Only the click listener moves to the new edit. The chat state watcher moves only on the
		// next setChatState() call.
		this.mEdit = edit;
		if(mEdit != null) {
			mEdit.setOnClickListener(onEditClick);
		}
	}
	
	/**
	 * set custom send button for this chat
	 * @param onCustomSendClicked custom send listener
	 */
	public void setCustomSendListner(View.OnClickListener onCustomSendClicked) {
		// Passing null restores the default onSendClick.
		this.onCustomSendClicked = onCustomSendClicked;
		initiateSendListener();
	}
	
	/**
	 * set chat state for this view
	 * @param isChatStateEnabled <code>true</code> if this view can send chat state
	 * <code>false</code> if this view can't send chat state
	 */
	public void setChatState(boolean isChatStateEnabled) {
		this.isChatStateEnabled = isChatStateEnabled;
		initiateChatStateListener();
	}
	
	/**
	 * init form views
	 */
	private void initateView() {
		initiateEditText();
		initiateFeatureView();
		initiateEmoticonView();
		initiateListener();
		
	}
	
	/**
	 * for system chat
	 */
	private void updateSystemText() {
		if(mEdit != null) {
			mEdit.setText("",TextView.BufferType.SPANNABLE);
			mEdit.setHint("Can't send to system");
		}
	}

	/**
	 * update view depends on current chat view type
	 */
	private void updateChatView() {
		if(chatViewType != null) {
			switch (chatViewType) {
			// System chats disable every control, clear the text and show a fixed hint.
			case System:
				// changeAllButtonStatus() does not clear the text; updateSystemText() does that.
				changeAllButtonStatus(true);
				updateSystemText();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * update view for typing and chat view type
	 */
	private void updateView() {
		updateEditText();
		updateChatView();
		
	}
	
	/**
	 * init listener for views
	 */
	private void initiateListener() {
		initiateSendListener();
		if(mButtonEmo != null)
			mButtonEmo.setOnClickListener(onEmoClick);
		if(mEdit != null)
			mEdit.setOnClickListener(onEditClick);
		if(mButtonFeature != null)
			mButtonFeature.setOnClickListener(onFeatureClick);
		if(mViewEmoticon != null)
			mViewEmoticon.setEmoticonListener(onEmoKeyBoardClick);
	}

	/**
	 * init send listener
	 */
	private void initiateSendListener() {
		if(mButtonSend != null) {
			if(onCustomSendClicked != null) {
				mButtonSend.setOnClickListener(onCustomSendClicked);
			}else {
				mButtonSend.setOnClickListener(onSendClick);
			}
		}
	}
	
	/**
	 * init listener for chat state
	 */
	private void initiateChatStateListener() {
		if(mEdit != null && isChatStateEnabled) {
			// Enabled adds the watcher, disabled removes it.
			mEdit.addTextChangedListener(textEdit);
		}else if(mEdit != null) {
			mEdit.removeTextChangedListener(textEdit);
		}
	}
	
	/**
	 * clear text for edit
	 */
	private void initiateEditText() {
		if(mEdit != null) {
			// Clearing first keeps a previous chat's text from showing until the cached text
			// arrives.
			mEdit.setText("",TextView.BufferType.SPANNABLE);
		}
		updateCurrentChatText();
	}
	
	/**
	 * check for current chat or not
	 * @param jid to be checked
	 * @return <code>true</code> if same as this chat
	 * <code>false</code> if not same as this chat
	 */
	private boolean isCurrentChat(String jid) {
		// Matching ignores case, and null on either side never matches. Async results for another
		// chat are dropped this way.
		return this.jid != null && jid != null && jid.equalsIgnoreCase(this.jid);
	}
	
	/**
	 * update current text by spannable
	 * @param jid jid for this chat
	 * @param result text to be updated
	 */
	public void updateCurrentChat(String jid,Spannable result) {
		if(result != null && mEdit != null && isCurrentChat(jid)) {
			mEdit.setText(result);
			// Puts the cursor after the restored text.
			mEdit.setSelection(result.length());
		}
	}
	
	/**
	 * update current text by string
	 * @param jid to be updated
	 * @param result text to be updated
	 */
	public void updateCurrentChat(String jid,String result) {
		if(result != null && mEdit != null && isCurrentChat(jid)) {
			mEdit.setText(result);
			mEdit.setSelection(result.length());
		}
	}
	
	/**
	 * update current chat and get content of chat on this form
	 */
	private void updateCurrentChatText() {
		// Deferred with post(). jid is read when the runnable runs, and nothing is loaded while
		// jid is null.
		post(new Runnable() {
			
			@Override
			public void run() {
				if(jid != null) {
					ChattingTask.UpdateCurrentChat task = new ChattingTask.UpdateCurrentChat(jid, RHMChatForm.this);
					AsynctaskUtils.executeAsyncTaskParallel(task);
				}
				
			}
		});
	}

	/**
	 * initiate feature view
	 */
	private void initiateFeatureView() {
		// Skipped if fm or chatViewType is null, which includes any call after detach().
		if(mViewFeature != null && fm != null && chatViewType != null) {
			mViewFeature.init(fm,chatViewType);
		}
		
	}

	/**
	 * initiate emoticon view
	 */
	private void initiateEmoticonView() {
		// The emoticon view is bound to the edit text present at this point. A later
		// setCustomEdit() does not rebind it.
		if(mViewEmoticon != null && fm != null && mEdit != null) {
			mViewEmoticon.init(fm, mEdit,isEmoticonOnly);
			mViewEmoticon.updateEmoticonFragment();
			
		}
	}
	
	/**
	 * update view for block
	 * @param isBlock <code>true</code> if block
	 * <code>false</code> if not block
	 */
	public void updateBlock(boolean isBlock) {
		if(mButtonEmo != null) {
			mButtonEmo.setEnabled(!isBlock);
		}
		
		if(mButtonFeature != null) {
			mButtonFeature.setEnabled(!isBlock);
		}
		
		// Besides enabling, this also switches the send text colour.
		updateSendButton(isBlock);
		updateEditText(isBlock);
		updateOtherButton(isBlock);
	}

	/**
	 * update button emo and button feature 
	 * @param isBlocked <code>true</code> if this chat is blocked
	 * <code>false</code> if this chat is not blocked
	 */
	private void updateOtherButton(boolean isBlocked) {
		if(mButtonEmo != null) {
			mButtonEmo.setEnabled(!isBlocked);
		}
		
		if(mButtonFeature != null) {
			mButtonFeature.setEnabled(!isBlocked);
		}
		
	}

	/**
	 * update edit view for blocking
	 * @param isBlocked <code>true</code> if this chat is blocked
	 * <code>false</code> if this chat is not blocked
	 */
	private void updateEditText(boolean isBlocked) {
		if(mEdit != null) {
			mEdit.setEnabled(!isBlocked);
			if(isBlocked) {
				// Blocking drops any draft in the edit text.
				mEdit.setText("", TextView.BufferType.SPANNABLE);
				mEdit.setHint(getResources().getString(R.string.chat_block));
			}else {
				mEdit.setHint(getResources().getString(R.string.chatting_edittext));				
			}
		}
		
	}

	/**
	 * update send button for this view
	 * @param isBlocked <code>true</code> if this chat is blocked
	 * <code>false</code> if this chat is not blocked
	 */
	public void updateSendButton(boolean isBlocked) {
		if(mButtonSend != null) {
			mButtonSend.setEnabled(!isBlocked);
			mButtonSend.setTextColor(getResources().getColor(!isBlocked ? R.color.white : R.color.btn_start_color_no_enabled));
		}
		
	}

	/**
	 * for system action
	 * @param isBlock <code>true</code> if this chat is blocked
	 * <code>false</code> if this chat is not blocked
	 */
	public void changeAllButtonStatus(boolean isBlock) {
		
		if(mButtonEmo != null) {
			mButtonEmo.setEnabled(!isBlock);
		}
		
		if(mButtonFeature != null) {
			mButtonFeature.setEnabled(!isBlock);
		}
		
		// Also changes the send button text colour.
		updateSendButton(isBlock);
		
		if(mEdit != null) {
			mEdit.setEnabled(!isBlock);
		}
		
		updateOtherButton(isBlock);
	}
	
	/**
	 * update edit view for typing or not typing
	 */
	private void updateEditText() {
		if(mEdit == null)
			return;
		if(isTypingEnabled) {
			mEdit.setVisibility(View.VISIBLE);
		}else
			mEdit.setVisibility(View.GONE);
	}
	
	/**
	 * cache chat for this chat form
	 */
	public void saveCache() {
		// Writes to the cache only when there is a jid and an edit text whose getTextEmoticon() is
		// not null.
		if(jid != null && mEdit != null && mEdit.getTextEmoticon() != null) {
			CurrentChatCache.getInstance().writeCache(jid, mEdit.getTextEmoticon().toString());
		}
	}
	
	/**
	 * detach all resources in this view
	 */
	public void detach() {
		// After detach most fields are null, and the null checks make later calls no-ops. The
		// timer is released, and the sticker listener is cleared.
		fm = null;
		if(mButtonEmo != null) {
			mButtonEmo.setImageDrawable(null);
			mButtonEmo = null;
		}
		
		if(mButtonFeature != null) {
			mButtonFeature.setImageDrawable(null);
			mButtonFeature = null;
		}
		
		if(mViewEmoticon != null) {
			mViewEmoticon.detach();
		}
		
		if(mViewFeature != null) {
			mViewFeature.detach();
		}
		
		chatViewType = null;
		StickerUpdateListenerManager.getInstance().setCurrentImplementation(null);
		
		if(mEdit != null) {
			mEdit.removeTextChangedListener(textEdit);
			mEdit.setOnEditTextBackPressed(null);
			mEdit.setText(null);
			mEdit = null;
		}

		if(mTimer != null) {
			mTimer.detach();
			mTimer = null;
		}
		
		
		// isAnyViewShowing() returns false after detach.
		currentFeatureShown = null;

		
	}
	
	/**
	 * check any view shown in this form
	 * @return <code>true</code> if any view shown
	 * <code>false</code> if not any view shown
	 */
	public boolean isAnyViewShowing() {
		// True while a panel or the keyboard state is current. It becomes false only through
		// hideAll(), a toggle-off or detach().
		return currentFeatureShown != null;
	}

	/**
	 * hide all view
	 */
	public void hideAll() {
		// A null target hides the current panel. It also lowers the keyboard only on the path for
		// older systems.
		changeTabFeatureTo(null);
	}
	
	/**
	 * get specific view
	 * @param mContent type of view to be selected
	 * @return selected view
	 */
	private View getView(FeatureContent mContent) {
		
		View view = null;
		
		if(mContent != null) {
			switch (mContent) {
			case EMOTICON:
				view = mViewEmoticon;
				break;
			case FEATURE:
				view = mViewFeature;
				break;
			default:
				break;
			}
		}
		
		return view;
		
	}

	/**
	 * change tab feature for this chat form
	 * @param mContent type of tab
	 */
	private void changeTabFeatureTo(FeatureContent mContent) {
		
		View showView = getView(mContent);
		
		View hideView = getView(currentFeatureShown);
		
		// Only EMOTICON and FEATURE map to a panel view, so only they toggle: asking for the panel
		// already shown hides it and clears the state. KEYBOARD and null always take the show/hide
		// path instead.
		if(showView != null && hideView != null && hideView.equals(showView)) {
			hideView.setVisibility(View.GONE);
			currentFeatureShown = null;
			updateButtonEmoAndFeature(currentFeatureShown);
		}else {
			showOrHide(showView,hideView,currentFeatureShown,mContent);
		}

	}
	
	/**
	 * show or hide view
	 * @param showView view to shown
	 * @param hideView view to be hid
	 * @param fromContent from content
	 * @param toContent to content
	 */
	private void showOrHide(View showView,View hideView,FeatureContent fromContent,FeatureContent toContent) {
		
		// View.animate() exists only from HONEYCOMB_MR1 on, so older systems swap visibility at
		// once with no fade.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			showOrHideLowerHoneyComb(showView, hideView,fromContent,toContent);
		}else {
			showOrHideHigherHoneyComb(showView, hideView,fromContent,toContent);
		}
		
		// The state is set right away, before any animation ends. isAnyViewShowing() and the
		// button icons therefore report the target panel while the swap is still animating.
		this.currentFeatureShown = toContent;
		updateButtonEmoAndFeature(currentFeatureShown);
		
	}

	/**
	 * update button emoticon and feature
	 * @param currentContent current tab content
	 */
	private void updateButtonEmoAndFeature(final FeatureContent currentContent) {
		
		// Posted to the UI queue. getEmoticonDrawable() reads currentFeatureShown and the text
		// when the runnable runs, not when it was posted.
		post(new Runnable() {
			
			@Override
			public void run() {
				
				if(currentContent == null) {
					if(mButtonEmo != null) {
						mButtonEmo.setImageDrawable(getEmoticonDrawable());
					}
					
					if(mButtonFeature != null) {
						mButtonFeature.setImageDrawable(getFeatureDrawable(false));
					}
				}else {
					switch (currentContent) {
					case EMOTICON:
						if(mButtonEmo != null) {
							mButtonEmo.setImageDrawable(getEmoticonDrawable());
						}
						
						if(mButtonFeature != null) {
							mButtonFeature.setImageDrawable(getFeatureDrawable(false));
						}
						break;
					case FEATURE:
						if(mButtonEmo != null) {
							mButtonEmo.setImageDrawable(getEmoticonDrawable());
						}
						
						if(mButtonFeature != null) {
							mButtonFeature.setImageDrawable(getFeatureDrawable(true));
						}
						break;
					case KEYBOARD:
						if(mButtonEmo != null) {
							mButtonEmo.setImageDrawable(getEmoticonDrawable(false));
						}
						
						if(mButtonFeature != null) {
							mButtonFeature.setImageDrawable(getFeatureDrawable(false));
						}
						break;
					default:
						break;
					}
				}
				
			}
		});
	}
	
	/**
	 * get feature drawable for theme
	 * @param isCollapse <code>true</code> if current tab is collapse
	 * <code>false</code> if current tab is not collapse
	 * @return selected drawable
	 */
	private Drawable getFeatureDrawable(boolean isCollapse) {
		return ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(getContext()), isCollapse ? R.attr.rhmChattingTabCollapse : R.attr.rhmChattingTabExpand);
	}
	
	/**
	 * check whether show emoticon icon or not
	 * @return <code>true</code> if show emoticon icon
	 * <code>false</code> if not show emoticon icon
	 */
	private boolean isShowingEmoticonIcon() {
		// The emoticon icon is shown unless the emoticon panel is open and there is text. In that
		// case the button shows the keyboard icon and onEmoClick switches to KEYBOARD.
		return mEdit == null || mEdit.getText().length() <= 0 || currentFeatureShown == null || currentFeatureShown.equals(FeatureContent.KEYBOARD) || currentFeatureShown.equals(FeatureContent.FEATURE);
	}
	
	/**
	 * get emoticon drawable for current theme
	 * @return selected drawable
	 */
	private Drawable getEmoticonDrawable() {
		return isShowingEmoticonIcon() ? getEmoticonDrawable(false) : getEmoticonDrawable(true);
	}
	
	/**
	 * get emoticon drawable for current theme
	 * @param isKeyboard <code>true</code> if show keyboard
	 * <code>false</code> if show emoticon
	 * @return selected drawable
	 */
	private Drawable getEmoticonDrawable(boolean isKeyboard) {
		return ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(getContext()), isKeyboard ? R.attr.rhmChattingFeatureKeyboard : R.attr.rhmChattingTabEmoticon);
	}
	
	/**
	 * show or hide keyboard
	 * @param isKeyboardShown <code>true</code> if keyboard should be shown
	 * <code>false</code> if keyboard should not be shown
	 */
	public void showKeyboard(boolean isKeyboardShown) {
		if(mEdit != null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(isKeyboardShown)
				imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
			else
				imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
		}
	}
	
	/**
	 * for lower version
	 * @param showView view to shown
	 * @param hideView view to be hid
	 * @param fromContent from content
	 * @param toContent to content
	 */
	private void showOrHideLowerHoneyComb(View showView,View hideView,FeatureContent fromContent,FeatureContent toContent) {
		if(hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		
		if(showView != null)
			showView.setVisibility(View.VISIBLE);
		
		// On older systems the keyboard is raised for KEYBOARD and lowered when leaving KEYBOARD.
		if(toContent != null && toContent.equals(FeatureContent.KEYBOARD)) {
			showKeyboard(true);
		}else if(fromContent != null && fromContent.equals(FeatureContent.KEYBOARD)){
			showKeyboard(false);
		}
	}
	
	/**
	 * for higher version
	 * @param showView view to shown
	 * @param hideView view to be hid
	 * @param fromContent from content
	 * @param toContent to content
	 */
	@SuppressLint("NewApi")
	private void showOrHideHigherHoneyComb(final View showView,final View hideView,final FeatureContent fromContent,final FeatureContent toContent) {
		// Nothing is shown yet, so go straight to the fade-in. With both views null, as in
		// hideAll() when nothing is open, nothing happens on this path.
		if(hideView == null) {
			showViewAnimation(showView, fromContent, toContent);
		}else {
			hideView.animate()
	    	.alpha(0f)
	    	.setDuration(getTimeDuration())
	    	.setListener(new AnimatorListenerAdapter() {
	    		
	        @Override
	        public void onAnimationStart(Animator animation) {
	        	// The old panel goes GONE as soon as its fade starts, so the fade is never seen.
	        	// It only delays the new panel by getTimeDuration().
	        	hideView.setVisibility(View.GONE);
	        }

	        @Override
	        public void onAnimationEnd(Animator animation) {
	        	
	        	// For KEYBOARD there is no panel to fade in (getView returns null), so only the
	        	// soft keyboard is raised.
	        	if(toContent != null && toContent.equals(FeatureContent.KEYBOARD)) {
					showKeyboard(true);
				}else showViewAnimation(showView, fromContent, toContent);

	        	}
	    	});
		}

	}
	
	/**
	 * animation for current view
	 * @param showView view to shown
	 * @param fromContent from content
	 * @param toContent to content
	 */
	@SuppressLint("NewApi")
	private void showViewAnimation(final View showView,final FeatureContent fromContent,final FeatureContent toContent) {
		
		if(showView != null) {
			// The panel starts transparent and GONE and becomes VISIBLE only when the fade ends.
			// It appears at full alpha after the duration.
			showView.setAlpha(0f);
			showView.setVisibility(View.GONE);
			showView.animate()
	        .alpha(1f)
	        .setDuration(getTimeDuration())
	        .setListener(new AnimatorListenerAdapter() {
	     
	        @Override
	        public void onAnimationStart(Animator animation) {
	        	// Opening a panel closes the soft keyboard so the two don't share the space.
	        	if(toContent != null && !toContent.equals(FeatureContent.KEYBOARD)) {
					showKeyboard(false);
				}
	        }

	        @Override
	        public void onAnimationEnd(Animator animation) {
	        	showView.setVisibility(View.VISIBLE);
	        }
		});
		}
		
	}
	
	/**
	 * get time duration for current system
	 * @return duration time
	 */
	private int getTimeDuration() {
		// Half the platform short animation time per phase. For example, 200 gives 100 ms to hide
		// and 100 ms to show, so a full swap takes about 200 ms.
		return getResources().getInteger(android.R.integer.config_shortAnimTime) / 2;
	}
	
	/**
	 * send message
	 * @param s text to be sent
	 */
	private void sendMessage(String s) {
		if(!ChatUtils.isMessageValid(s)) {
			Toast.makeText(getContext(), getResources().getString(R.string.chatting_info_send_only_space_error), Toast.LENGTH_SHORT).show();
        }else {
			sendMessageDirectly(s);
			// The text is cleared only after a valid send. Invalid text stays in place and a toast
			// is shown.
			mEdit.setText("",TextView.BufferType.SPANNABLE);
			
		}
		
	}
	
	/**
	 * send message directly
	 * @param text message to be sent
	 */
	public void sendMessageDirectly(String text) {
		// Sent to this form's jid with the type from ChatStatus, then the listener is told.
		ChatManager.getInstance().sendMessage(text, jid,ChatStatus.getInstance().getType(),null, false,null);
		if(onChatFormClicked != null)
			onChatFormClicked.onSendButtonClicked();
	}
	
	/**
	 * send button listener
	 */
	private final View.OnClickListener onSendClick = new View.OnClickListener() {
		
        public void onClick(View v) {
        	// Empty text is ignored. After a send any open panel is closed.
        	if(mEdit != null && mEdit.getText().length() > 0) {
        		sendMessage(mEdit.getTextEmoticon().toString());
				hideAll();
				
        	}
       }
    };
    
    /**
     * emo button listener
     */
    private final View.OnClickListener onEmoClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(onChatFormClicked != null)
				onChatFormClicked.onEmoButtonClicked();
			
			// When the keyboard icon is showing, go to the keyboard. Otherwise open the emoticon
			// panel, which closes it again if it is already open.
			if(!isShowingEmoticonIcon()) {
				changeTabFeatureTo(FeatureContent.KEYBOARD);
			}else 
				changeTabFeatureTo(FeatureContent.EMOTICON);
			
		}
	};
	
	/**
	 * emoticon view's listener
	 */
	private final EmoticonView.EmoticonListener onEmoKeyBoardClick = new EmoticonView.EmoticonListener() {
		
		@Override
		public void onEmoticonKeyboardClicked() {
			changeTabFeatureTo(FeatureContent.KEYBOARD);
		}
	};
	
	/**
	 * edit listener
	 */
	private final View.OnClickListener onEditClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(onChatFormClicked != null)
				onChatFormClicked.onEditButtonClicked();
			// Tapping the edit text always targets KEYBOARD, which never toggles off.
			changeTabFeatureTo(FeatureContent.KEYBOARD);
		}
	};
	
	/**
	 * feature view's listener
	 */
	private final View.OnClickListener onFeatureClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(onChatFormClicked != null)
				onChatFormClicked.onFeatureButtonClicked();
			// Pressing the feature button while its panel is open closes it.
			changeTabFeatureTo(FeatureContent.FEATURE);
		}
	};
	
	/**
	 * listener for edit text
	 */
	private final TextWatcher textEdit = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {


			// isTyping makes "composing" go out once per typing burst. It stays true until
			// updateTypingState(false) is called, and empty text never sends it.
			if(mEdit != null && jid != null && !isTyping && mEdit.getText() != null && mEdit.getText().toString().length() > 0) {
				ChatManager.getInstance().sendMessageChatState(jid, ChatState.composing);
				isTyping = true;
				// The handler is created lazily, reused for later bursts, and released only in
				// detach().
				if(mTimer == null) 
					mTimer = new ChattingTask.ChatStateHandler(RHMChatForm.this,jid);
				
				mTimer.repost();
			}
			
			

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	@Override
	public void updateTypingState(boolean isTyping) {
		this.isTyping = isTyping;
	}
	
	
	
	public int getCurrentType() {
		if(mViewEmoticon != null)
			return mViewEmoticon.getCurrentEmoType();
		return EmoticonView.TYPE_EMOTICON;
	}
	
	public String getCurrentEmoGroup() {
		if(mViewEmoticon != null)
			return mViewEmoticon.getCurrentEmoticon();
		return null;
	}
	
	public String getCurrentStickerGroup() {
		if(mViewEmoticon != null)
			return mViewEmoticon.getCurrentSticker();
		return null;
	}
	
	/**
	 * Restores the emoticon view's type and selected groups.
	 */
	public void onInstanceSaved(int currentType,String currentEmoticon,String currentSticker) {
		if(mViewEmoticon != null) {
			mViewEmoticon.setCurrentEmoticon(currentEmoticon);
			mViewEmoticon.setCurrentSticker(currentSticker);
			// The type is set after the groups are restored.
			mViewEmoticon.setCurrentEmoType(currentType);
		}
	}

}
