/*
 * EditText that loads a font from an attribute and can block cut, copy and paste. It counts
 * characters with each ImageSpan as one, reports the back key before the IME handles it, and can
 * blank its hint while focused. It also passes text through EmoticonUtils after a paste or when a
 * single SoftBank emoji is typed. The view registers itself as its own click and focus listener in
 * init, so a caller that sets another click or focus listener replaces the hint handling.
 */
package com.milenex.rhmessenger.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.milenex.inphochat.emoticon.EmoticonSoftKeyboard;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.FontCache;

public class RHMEditText extends EditText implements View.OnClickListener, View.OnFocusChangeListener {
	
	private onEditTextBackPressed editTextBackPressed;
	private boolean isCopyPasteAvailable = true;
	private int max_length = -1;
	
	/**
	 * When true, the hint is cleared on focus or click and restored on blur; currentHint holds the
	 * saved hint in between.
	 */
	private boolean isEditHidden = false;
	private CharSequence currentHint;
	private boolean isEmoticonEnabled = true;



	/**
	 * This constructor skips setCustomFont, so the platform default typeface stays.
	 */
	public RHMEditText(Context context) {
		super(context);
		init();
	}

	public RHMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
		init();
	}

	public RHMEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
		init();
	}
	
	private void init(){
		setOnClickListener(this);
		setOnFocusChangeListener(this);
	}


	public void setEmoticonEnabled(boolean isEmoticonEnable) {
		isEmoticonEnabled = isEmoticonEnable;
	}
	
	/**
	 * A missing rhmFont attribute yields null, which setCustomFont maps to the default helvetica
	 * file.
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.RHM_EditText);
        setCustomFont(ctx, typedArray.getString(R.styleable.RHM_EditText_edittext_rhmFont));
        typedArray.recycle();
    }
    
    /**
     * For example, asset "x.ttf" loads "fonts/x.ttf". If FontCache throws, the method returns
     * false and leaves the typeface unchanged.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        try {
            tf = FontCache.get(asset != null ? "fonts/"+asset : 
            	"fonts/helvetica_neue_roman.ttf", ctx);
        } catch (Exception e) {
            return false;
        }
        setTypeface(tf);
        return true;
    }
    
    @Override
    public boolean onTextContextMenuItem(int id) {
    	// When disabled, super is never called, so the chosen menu action does not run and false
    	// is returned.
    	if(isCopyPasteAvailable) {
	    	// super runs first so that the hooks see the text after the action, for example the
	    	// paste hook sees the pasted content.
	    	boolean consumed = super.onTextContextMenuItem(id);
	        switch (id) {
	            case android.R.id.cut:
	                onTextCut();
	                break;
	            case android.R.id.copy:
	                onTextCopy();
	                break;
	            case android.R.id.paste:
	                onTextPaste();
	                break;
	        }
	        return consumed;
    	}
    	
    	return false;
    }
    
    public void onTextCut() {
    }
    
    public void onTextCopy() {
    }
    
    public boolean isMaximum(){
    	return getEditTextCount() >= max_length;
    }
    
    public void onTextPaste() {
		// Passes the whole text, pasted part included, back through EmoticonUtils.setText.
		EmoticonUtils.setText(this,
				this.getText().toString());
    }
    
    // counts each image span (emoticon) as a single character
    public int getEditTextCount(){
    	// Example: "ab" followed by a span over 3 chars gives a length of 5; the span removes 3
    	// and adds back 1, so the count is 3.
    	int size = getText().toString().length();
    	ImageSpan[] mSpans = getText().getSpans(0, getText().length(), ImageSpan.class);
        if(mSpans != null && mSpans.length > 0){
        	int count = 0;
        	for(ImageSpan aSpan : mSpans){
        		int start = getText().getSpanStart(aSpan);
        		count += (getText().getSpanEnd(aSpan) - start);
        	}

        	size -= count ;
        	size += mSpans.length;

                }
    	return size;
    }


	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back fires the callback; returning false lets the IME and the system
        // still handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
    		if(editTextBackPressed != null){
    			editTextBackPressed.onBackPressed();
    		}
    		return false;
        }
	    return super.onKeyPreIme(keyCode, event);
	}
	
	public void setOnEditTextBackPressed(onEditTextBackPressed editTextBackPressed){
		this.editTextBackPressed = editTextBackPressed;
	}
	
	public boolean isCopyPasteAvailable() {
		return isCopyPasteAvailable;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setCopyPasteAvailable(boolean isCopyPasteAvailable) {
		this.isCopyPasteAvailable = isCopyPasteAvailable;
	}
	
	public void setMaxLength(int length) {
		max_length = length;
	}
	
	public int getMaxLength() {
		return max_length;
	}
	
	public interface onEditTextBackPressed {
		public abstract void onBackPressed();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			updateHintOnClick();
		} else {
			updateHintOnChange();
		}
		
	}
	
	/**
	 * On blur the saved hint comes back; if none was saved yet, the current hint is captured
	 * first.
	 */
	public void updateHintOnChange() {
		if(isEditHidden) {
			if(currentHint == null)
				currentHint = getHint();
			setHint(currentHint);
		}
	}
	
	/**
	 * Only a non-empty hint is saved, so a second click while the hint is already blank does not
	 * overwrite the saved one.
	 */
	public void updateHintOnClick() {
		if(isEditHidden) {
			if(getHint() != null && getHint().length() > 0)
				currentHint = getHint();
			setHint("");
		}
	}
	
	@Override
	public Editable getText() {
		return super.getText();
	}
	
	public Editable getTextEmoticon() {
		// With emoticons disabled, the raw Editable is returned unparsed.
		return isEmoticonEnabled ? EmoticonUtils.parseEditable(super.getText()) : super.getText();
	}
	
	@Override
	public void onClick(View v) {
		updateHintOnClick();
	}
	
	public boolean isEditHidden() {
		return isEditHidden;
	}
	
	public void setEditHidden(boolean isEditHidden) {
		this.isEditHidden = isEditHidden;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// Only single-character insertions are checked, so for lengthAfter 1 the index is just
		// start. Any exception is swallowed so that typing never fails.
		if (lengthAfter == 1 && isEmoticonEnabled) {
			try {
				char preChar = text.charAt(start + lengthAfter - 1);
				if(EmoticonSoftKeyboard.isSoftBankEmoji(preChar)) {
					EmoticonUtils.parseEmoticonKeyboardAdded(getText(), start, getSelectionStart());
				}
			} catch (Exception e) {

			}
		}
	}
}
