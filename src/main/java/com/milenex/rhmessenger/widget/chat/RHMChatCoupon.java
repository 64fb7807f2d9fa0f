package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.milenex.inphochat.model.CouponData;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.widget.CouponChatView;

/**
 * 
 * This is a base class for displaying the coupon information
 */
public abstract class RHMChatCoupon extends LinearLayout implements
        RHMChatDefaultInterface, RHMChatFontSizeInterface,
        RHMChatMessageInterface {

    private CouponChatView mCoupon;
    private CouponData mData;

    //For update the date format
    private RHMChatTime mTime;

    //Chat data for update state
    private ChatStateData mChatStateData;

    private String packetID;

   
    public RHMChatCoupon(Context context) {
        super(context, null);
        // Layout inflation is skipped in the layout editor, so mCoupon stays null there.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public RHMChatCoupon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    /**
     * To initialize the objects for views
     * @param context context
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutID runs during the base constructor, so subclass overrides must not rely on
        // their own fields.
        View view = inflater.inflate(getLayoutID(), this, true);

        mCoupon = (CouponChatView) view.findViewById(R.id.coupon_view);

    }

    /**
     * To initialize the content of the coupons
     * @param packetID pack id 
     * @param data coupon details
     * @param mChatStateData chat state data
     * @param mTimeMulti for updating time
     */
    public void initiateContent(String packetID, CouponData data,
            ChatStateData mChatStateData, RHMChatTime mTimeMulti) {
        // mTime must be set before updateValue, because updateView uses it without a null check.
        mTime = mTimeMulti;
        updateValue(packetID, data, mChatStateData);
    }

    private void updateView() {       
            // There are no null checks here, so a null mCoupon or mTime throws.
            mCoupon.setContent(packetID, mData);           
            // The link color comes from the subclass, for example link_color_left for incoming
            // coupons.
            mCoupon.updateLinkColor(getLinkColor());          
            mTime.setChatTime(this, false, mChatStateData);       
        
    }

    /**
     * When some data needs to be updated 
     * @param packetID pack id 
     * @param data coupon details
     * @param mChatStateData chat state data
     * 
     */
    public void updateValue(String packetID, CouponData data,
                            ChatStateData mChatStateData) {
        this.mData = data;
        this.mChatStateData = mChatStateData;
        this.packetID = packetID;
        // Calling updateValue before any initiateContent leaves mTime null and throws here.
        updateView();
    }

    //For defaults
    @Override
    public boolean isTimeShown() {
        return true;
    }

    @Override
    public Drawable getTimeBackDrawble() {
         return null;
    }

   //For the font size
    @Override
    public void updateFontSize(float fontSize) {
        if(mTime!=null)
        mTime.updateFontSize(fontSize);             
    }   

    @Override
    public void detach() {
        mChatStateData = null;
        mData = null;
        // packetID is kept across detach; only the data and state are cleared.
        if(mCoupon !=null) {
            mCoupon.detach();
        }
        if (mTime != null) {
            mTime.detach();
        }
    }

   

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The coupon child gets the same click listener, so taps on it reach the container's
        // handler.
        ViewEvent.bindClick(l, mCoupon);
    }

    //Send long click to all views 
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        ViewEvent.bindLongClick(l, mCoupon);
    }
    //To hide the time
    @Override
    public void hideTime() {
        if (mTime != null) {
            mTime.setVisibility(GONE);
        }

    }
    //To show the time
    @Override
    public void showTime() {
        if (mTime != null) {
            mTime.setVisibility(VISIBLE);
        }
    }

    //No resizing coupon view
    @Override
    public int getResizeFontSize() {
        //It will not resize leave it 0
        return 0;
    }


    //Set bubble highlight event if needed
    public void setBubbleHighLight(RHMChatBubble.OnBubbleHighlight onBubbleHighlight) {       
     
        if(mCoupon!=null)
        {
            // The highlight listener is passed to the coupon view and not kept here; when mCoupon
            // is null it is dropped.
            mCoupon.setBubbleHighLight(onBubbleHighlight);
        }
    }
    
    


}
