/*
 * Shows a shared contact in a chat as an avatar, a name and a time row, with the side-specific
 * layout and colours supplied by subclasses. The constructor inflates getLayoutID() into this
 * layout. initiateContent then stores the message, its chat state and the shared time view, fills
 * all three, and wires the avatar click. The avatar comes from BitmapCache, keyed by display name,
 * or else from ImageByteLoader. detach drops the stored data so later clicks and refreshes do
 * nothing until initiateContent runs again.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.model.ContactMessage;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.ViewContactActivity;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ImageByteLoader;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMCircleImageView;

/**
 * This class is responsible to display the incoming/outgoing 
 * contacts.
 */
public abstract class RHMChatContact extends LinearLayout implements
        RHMChatDefaultInterface, RHMChatFontSizeInterface {

    /**
     * Avatar view; it also gets the click listener that opens the contact or reports a highlight.
     */
    private RHMCircleImageView mImage;
    private TextView mName;
    private ContactMessage mData;
    //For update the date format
    private RHMChatTime mTime;

    //keep bubble highlight event if needed
    private RHMChatBubble.OnBubbleHighlight onBubbleHighlight;

    /**
     * Passed to the time view with this layout so the time row can reflect the message's state.
     */
    private ChatStateData mChatStateData;

    public RHMChatContact(Context context) {
        super(context, null);
        // In the layout editor's preview, inflation is skipped, so the child view fields stay null
        // there.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public RHMChatContact(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {  
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutID() runs from the superclass constructor, before subclass fields exist, so
        // overrides must return a constant, as both subclasses do.
        View view = inflater.inflate(getLayoutID(), this, true);
        mImage = (RHMCircleImageView) view
                .findViewById(R.id.contact);
        mName = (TextView) view
                .findViewById(R.id.contact_name);
    }

    public ContactMessage getData() {
        return mData;
    }
    
    public void initiateContent(ContactMessage data,
            ChatStateData chatStateData, RHMChatTime mTimeMulti) {
        // All three fields are set before updateView, which reads them, and the click listener is
        // attached last.
        this.mData = data;
        this.mChatStateData = chatStateData;
        this.mTime = mTimeMulti;
        updateView();     
        mImage.setOnClickListener(onContactClick);
    }

    //Set bubble highlight event if needed
    public void setBubbleHighLight(RHMChatBubble.OnBubbleHighlight onBubbleHighlight) {
        this.onBubbleHighlight = onBubbleHighlight;
    }


    private void updateView() {
        

        // With null data nothing is redrawn, so the views keep whatever they showed before.
        if (mData != null) {        
            updateImage();
            updateName();
            updateTime();
        }
    }

    private void updateTime() {
        if(mTime !=null) {
            mTime.setChatTime(this, false, mChatStateData);
        }
        
    }

    /**
     * A contact with no display name can't be looked up in the cache, because the name is the
     * cache key, so it gets the default image.
     */
    private void updateImage() {
        if (mData != null) {
            if (mData.getContact() == null
                    || mData.getContact().getDisplayName() == null) {
                //For not match contact 
                mImage.setImageDrawable(DefaultDrawable.getInstance()
                        .getSingleImage());
            } else {
                Bitmap contactBitmap = BitmapCache.getInstance()
                        .getBitmapFromMemCache(
                                mData.getContact().getDisplayName());
                if (contactBitmap == null) {
                    // On a cache miss the default drawable is handed to the loader together with
                    // the view, rather than the view being left empty.
                    ImageByteLoader.getInstance().loadImage(
                            mData.getContact(),
                            mImage,
                            DefaultDrawable.getInstance()
                            .getSingleImage());
                } else {
                    mImage.setImageBitmap(contactBitmap);
                }
            }
        }
    }

    private void updateName() {
        //For the empty name 
        if (mData.getContactName() == null) {
            mName.setVisibility(View.GONE);
        } else {
            mName.setVisibility(View.VISIBLE);
            mName.setText(mData.getContactName());
        }
    }


    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        // The same listener is also handed to ViewEvent with the avatar and name child views, not
        // just set on this layout.
        ViewEvent.bindLongClick(l, mImage, mName);
    }

    @Override
    public Drawable getTimeBackDrawble() {   
        // No backdrop is drawn behind the time text.
        return null;
    }

    @Override
    public boolean isTimeShown() {
        return true;
    }
    @Override
    public void hideTime() {
        if(mTime !=null) {
            mTime.setVisibility(GONE);
        }

    }

    @Override
    public void showTime() {
        if(mTime !=null) {
            mTime.setVisibility(VISIBLE);
        }

    }


    //When detach set the data to null
    @Override
    public void detach() {
        // Clearing mData makes both the click handler and updateView do nothing until new content
        // arrives.
        mData = null;
        mChatStateData = null;
        //To remove the memory
        if(mImage!=null) {
            // Drops the avatar drawable so the bitmap is no longer referenced by this view.
            mImage.setImageDrawable(null);
        }
        if(mTime !=null) {
            mTime.detach();
        }
        onBubbleHighlight = null;
    }

    //For update the font size 
    @Override
    public void updateFontSize(float fontSize) {        
        // Font size reaches the name and the time; the avatar is unaffected.
        if (mName != null) {
            mName.setTextSize(fontSize);
        }
        if(mTime !=null) {
            mTime.updateFontSize(fontSize);
        }
    }

    @Override
    public int getResizeFontSize() {
        //Not resize leave it 0
        return 0;
    }

    //Click for opening the contact details
    
     private OnClickListener onContactClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
           
            // Taps before initiateContent or after detach are ignored.
            if(mData!=null) {
                // When a highlight callback is set, a tap only reports the highlight and no
                // contact screen opens.
                if(onBubbleHighlight!=null){
                    onBubbleHighlight.onBubbleHighlighted();
                }
                else{
                Intent intent = new Intent(getContext(), ViewContactActivity.class);
                //For the view activity
                intent.putExtra("vcard", mData.getVcardString());
                getContext().startActivity(intent);
                }
            }
        }
    };

    public void updateNameColorOnThemeChange()
    {
    	if(mName !=null)
    	{
    		// The theme string is compared case-insensitively, so "white" or "WHITE" gives black
    		// text; any other theme name gives white text.
    		if (ThemeUtils.getInstance().getDefaultThemeString().equalsIgnoreCase("White")) {
    			mName.setTextColor(getResources().getColor(android.R.color.black));
    		}
    		else
    		{
    			mName.setTextColor(getResources().getColor(android.R.color.white));
    		}
    	}
    }

}
