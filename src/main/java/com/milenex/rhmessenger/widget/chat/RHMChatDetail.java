/*
 * Shows a detail button under a targeted chat message and opens the message's target when tapped.
 * initiateContent stores the message, recolours the button for outgoing messages, and shows the
 * button only when the target URL is non-empty. It attaches one click handler to the layout and
 * both buttons. On a tap, an http(s) target goes to an ACTION_VIEW intent, while an "rhm" target
 * is rewritten to http, parsed, and can open the promotion screen. When a highlight callback is
 * set, the tap only reports the highlight.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.TargetMessage;
import com.milenex.inphochat.utils.URLParserUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.PromotionInfoFragmentActivity;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.net.URL;
import java.util.Map;

/**
 * This class is responsible to display the detail of the website which is assigned to the target message
 * 
 * */
public class RHMChatDetail extends LinearLayout {

	private final static Logger logger=LoggerFactory.getLogger(RHMChatDetail.class);
	
	private RHMTextView mOKButton;
	private ImageButton mOKImageButton;
	private TargetMessage targetMessage;
    //Keep bubble highlight event if it needed
    private RHMChatBubble.OnBubbleHighlight onBubbleHighlight;
	/**
	 * Set while a tap is being handled; a tap that arrives while it is set does nothing.
	 */
	private boolean isClick=false;
	
	private final OnClickListener onClick=new OnClickListener() {		

		@Override
		public void onClick(View v) {
          
            // A highlight callback takes precedence, so no link is opened while one is set.
            if(onBubbleHighlight!=null){
                onBubbleHighlight.onBubbleHighlighted();
            }
            else {
                if(!isClick){
                    isClick=true;
        			
        			try {
                        //Web links open in the browser, app links are parsed
                        if(targetMessage.getTargetURL().startsWith("http") || targetMessage.getTargetURL().startsWith("https"))
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(targetMessage.getTargetURL()));
                            getContext().startActivity(intent);
                        }
                        else
                        {
                            String urlString= targetMessage.getTargetURL().replaceFirst("^rhm", "http");
                            URL url=new URL(urlString);
                            Map<String, String> query_pairs=URLParserUtils.splitQuery(url);
                            // Continuing the example, the host is "promo" and view is "detail", so
                            // the id "42" is passed as "message". Other app links are parsed but
                            // open nothing.
                            if(url.getHost().equals("promo") && query_pairs.get("view").equals("detail")) {
                                Bundle bundle=new Bundle();
                                bundle.putString("message", query_pairs.get("id"));
                                bundle.putString("Backstack", "Chat");
                                IntentUtils.justSlide(getContext(),PromotionInfoFragmentActivity.class, bundle, true, Constant.REQUEST_PROMOTION);
                            }
                            
                        }
        				
        			} catch (Exception e) 
        			{
        			    // Any failure while parsing or launching is logged and shown as the global
        			    // error dialog, and the guard below is still reset.
        			    logger.error("Exception  in parsing url ",e);
        				ResponseErrorUtils.showGlobalError(getContext(), getResources().getString(R.string.alert_dialog_error_open_detail_image_title), getResources().getString(R.string.alert_dialog_error_open_detail_image_content), null);
        			}
        			isClick=false;
                }
            }
		}
	};
	
	
	public RHMChatDetail(Context context) {
		super(context, null);
		if (!isInEditMode()) {
			init(context);
		}
	}

	public RHMChatDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_detail_button, this, true);
		mOKButton = (RHMTextView) view.findViewById(R.id.detail_ok_text_button);
		mOKImageButton=(ImageButton)view.findViewById(R.id.detail_ok_button);
	}
	
	public void initiateContent(TargetMessage targetMessage,boolean isIncoming) {
		this.targetMessage = targetMessage;
		// Outgoing messages (isIncoming false) get a different text colour and button image;
		// incoming ones keep the layout's defaults.
		if(!isIncoming)
		{
			mOKButton.setTextColor(getResources().getColor(R.color.audio_chat_bg_left));
     	mOKImageButton.setImageDrawable(getResources().getDrawable(R.drawable.rhm_circle_detail_selected_right));
		}
		
		if (mOKButton != null && mOKImageButton!=null) {
			// A null message, a null URL or an empty URL hides the whole layout with GONE.
			if (targetMessage!= null && targetMessage.getTargetURL()!=null
					&& targetMessage.getTargetURL().length()>0) {
				setVisibility(View.VISIBLE);
				// The same handler goes on the layout and both buttons, so a tap anywhere on the
				// button area acts the same way.
				setOnClickListener(onClick);
				mOKButton.setOnClickListener(onClick);
				mOKImageButton.setOnClickListener(onClick);
				
			} else {
				setVisibility(View.GONE);
			}
		}
	}
	
	/**
     * Set bubble highlight event if needed
     * 
     * @param onBubbleHighlight
     */
    public void setBubbleHighLight(RHMChatBubble.OnBubbleHighlight onBubbleHighlight) {
        this.onBubbleHighlight = onBubbleHighlight;
    }

}
