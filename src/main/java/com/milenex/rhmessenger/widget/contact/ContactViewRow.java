/*
 * A compound row view that inflates a layout holding a label, a content text, an optional icon, a
 * clickable wrapper and a list container, then fills them through one of two initiateContent
 * overloads. The text overload shows one content string, wires the wrapper click and icon, and
 * hides the list. The channel overload hides the click and icon and instead joins the channel
 * names into the same content text. Children are only looked up outside edit mode, so every update
 * method checks its view for null before touching it.
 */
package com.milenex.rhmessenger.widget.contact;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.util.TextLabel;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContactViewRow extends LinearLayout{
	
	private RHMTextView mLabel;
	private RHMTextView mContent;
	
	private LinearLayout mWrapper;
	private LinearLayout mList;
	private ImageView mIcon;
	
	public static final int SPACE_EXTRA	= 2;
	
	public ContactViewRow(Context context) {
		super(context);
		
		// In the layout editor nothing is inflated and every child field stays null, which the
		// null checks in the update methods cover.
		if(!isInEditMode()){
			init(context);
		}
	}

	public ContactViewRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(!isInEditMode()){
			init(context);
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(	R.layout.ui_contact_viewer_simple_row, this, true);
		
		mLabel	= (RHMTextView) view.findViewById(R.id.contact_status_label );
		mContent	= (RHMTextView) view.findViewById(R.id.contact_status_content);
		
		mWrapper	= (LinearLayout) view.findViewById(R.id.contact_status_wrapper);
		
		mIcon	= (ImageView) view.findViewById(R.id.contact_status_icon);
		mList	= (LinearLayout) view.findViewById(R.id.contact_status_list);
	}
	
	public void initiateContent(String label
			, String content
			, OnClickListener onClickListener
			, boolean isIconShowing){
		updateLabel(label);
		updateContent(content
				, true);
		updateClick(onClickListener);
		updateIcon(isIconShowing);
		
		// A null list hides the list container and leaves the content set just above as it is.
		updateChannels(null);
	}
	public void initiateContent(String label
			, List<ChannelData> channels){
		updateLabel(label);
		// Content is hidden first and is shown again by updateChannels only when the channel list
		// is non-null.
		updateContent(null
				, false);
		updateClick(null);
		updateIcon(false);
		
		updateChannels(channels);
	}
	
	private void updateChannels(List<ChannelData> channels) {		
		if(mList != null){
			// Old children are cleared on every call so a reused row does not keep stale entries.
			mList.removeAllViews();
			
			if(channels == null){
				mList.setVisibility(View.GONE);
			}else{
				if(channels != null
						&& channels.size() > 0){
					
					// Channel names are joined into the content text, separated by blank lines
					String content	= "";
					for(ChannelData channel : channels){
						if(channel != null
								&& channel.getChannelName() != null){
							
							// Null channels and null names are skipped; if all are skipped the
							// content is empty and updateContent shows the not-available string
							// instead.
							content		+= channel.getChannelName();
							
							// With names "A" and "B" this builds "A\n\nB\n\n", and the trim below
							// turns it into "A\n\nB".
							for(int i = 0; i < SPACE_EXTRA; i++)
								content		+= "\n";
						}
					}
				
					updateContent(content.trim()
							, true);
					
					mList.setVisibility(View.GONE);
				}else{
					updateContent(getResources().getString(R.string.contact_not_available)
							, true);
				}
			}
		}
	}
	
	private void updateClick(OnClickListener onClickListener) {
		if(mWrapper != null){
			mWrapper.setOnClickListener(onClickListener);
			
			// A null listener also disables the wrapper, so it does not react to touches.
			mWrapper.setEnabled(onClickListener != null);
		}
	}
	
	private void updateIcon(boolean isIconShowing) {
		if(mIcon != null){
			mIcon.setVisibility(isIconShowing ?View.VISIBLE :View.GONE);
		}
	}

	private void updateLabel(String label) {
		if(mLabel != null){
			if(label == null){
				mLabel.setVisibility(View.GONE);
			}else{
				String labelFinal	= label;
				
				// Only labels longer than one character get their first letter capitalised: "work"
				// becomes "Work", while "a" is kept and "" is shown blank but visible.
				if(labelFinal.length() > 1)
					labelFinal	= Character.toUpperCase(label.charAt(0)) + label.substring(1);
				
				mLabel.setVisibility(View.VISIBLE);
				mLabel.setText(labelFinal);
			}
		}
	}
	
	private void updateContent(String content
			, boolean isContentShowing) {
		if(mContent != null){
			if(mContent != null
					&& isContentShowing){
				String contentFinal	= content;
				
				if(contentFinal == null
						|| contentFinal.length() <= 0){
					// A null or empty content never shows a blank row; the not-available text
					// takes its place.
					contentFinal	= getResources().getString(R.string.contact_not_available);
				}
				
				mContent.setVisibility(View.VISIBLE);
				// The text goes through TextLabel's emoticon handling and is stored as a
				// spannable, so later span changes such as links can be applied to it.
				mContent.setText(TextLabel.getInstance().getEmoticonOnly(null, contentFinal)
						, TextView.BufferType.SPANNABLE);
			}else{
				mContent.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Call after initiateContent, because Linkify works on the text currently set and a later
	 * content update replaces it; linkType is a Linkify mask such as Linkify.WEB_URLS.
	 */
	public void enableLink(int linkType){
		if(mContent != null){
			mContent.setLinkTextColor(ThemeUtils.getInstance().getColor(new WeakReference<Context>(getContext()), R.attr.rhmFontColorDefault));
			Linkify.addLinks(mContent, linkType);
		}
	}
	
}
