/*
 * Renders one chat-thread row from a ChatThreadData and switches between two modes. In normal
 * mode, tapping the row passes the data to the listener and the swipe button asks for deletion. In
 * delete mode, tapping toggles the item's check flag. Callers bind the row through
 * initiateContent, which stores the mode and data and then calls updateView. updateView first
 * rewires click handling through updateCheckBox and then fills the text and image views. The check
 * state is kept on the data object, so rebinding restores the tick from data.isCheck().
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.OnRowListClick;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.util.ChatThreadUtils;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.TextViewUtils;

public class RHMChatThreadDataView extends LinearLayout {
	private RHMButton frontDelete;
	private ImageButton check;
	
	private RHMCircleImageView image;
    private TextView name;
    private TextView message;
    private TextView time;
    private TextView jid;
    private TextView notif;
    private TextView type;

    private RelativeLayout wrapper;

	private LinearLayout back;
	
	private View frontView;
	private ChatThreadData data;
	private boolean isDelete;
    
    public RHMChatThreadDataView(Context context) {
        super(context, null);
        // In the layout editor init is skipped, so every child view field stays null and
        // initiateContent must not run there.
        if (!isInEditMode())
        	init(context);
    }
    
    public RHMChatThreadDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
        	init(context);
    }
    
    private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_chat_thread_swipe_item, this, true);
        image = (RHMCircleImageView) view.findViewById(R.id.chat_thread_user_image);
        name = (TextView) view.findViewById(R.id.chat_thread_user);
        message = (TextView) view.findViewById(R.id.chat_thread_message);
        time = (TextView) view.findViewById(R.id.chat_thread_time);
        jid = (TextView) view.findViewById(R.id.chat_thread_user_jid);
        type = (TextView) view.findViewById(R.id.chat_thread_user_type);
        notif = (TextView) view.findViewById(R.id.notification);

		check = (ImageButton) view.findViewById(R.id.check);

		wrapper = (RelativeLayout) view.findViewById(R.id.wrapper_chat_thread);
		back = (LinearLayout) view.findViewById(R.id.back);
		frontDelete = (RHMButton) view.findViewById(R.id.thread_delete_swipe);
    }
    
    /**
     * Must be called on each bind before any click arrives; data must be non-null because
     * updateView dereferences it without a check.
     */
    public void initiateContent(boolean isDelete, ChatThreadData data, OnRowListClick<ChatThreadData> onRowListClick){
		this.isDelete = isDelete;
		this.data = data;
		updateView(onRowListClick);
    }
    
    private void updateCheckBox(final OnRowListClick<ChatThreadData> onRowListClick){
		if(isDelete){
			// group chats cannot be selected for deletion
			if(data.getThreadType() != null && data.getThreadType().equalsIgnoreCase("groupchat")){
				// A recycled row may still carry listeners from an earlier bind, so they are
				// cleared here as well as the row being disabled.
				wrapper.setEnabled(false);
				wrapper.setClickable(false);
				check.setVisibility(View.GONE);


				wrapper.setOnClickListener(null);
				check.setOnClickListener(null);
			} else {
				wrapper.setEnabled(true);
				wrapper.setClickable(true);
				check.setVisibility(View.VISIBLE);
				check.setSelected(data.isCheck());
				// In selection mode the swipe delete button is hidden so that the only action is
				// ticking.
				frontDelete.setVisibility(View.GONE);


				// The row and the tick icon both toggle the same flag, so a tap on either has the
				// same effect.
				wrapper.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						updateCheckBoxChecked();
					}
				});

				check.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						updateCheckBoxChecked();
					}
				});
			}
		} else {
			wrapper.setEnabled(true);
			wrapper.setClickable(true);

			// Normal mode: the tap is forwarded only when both listener and data exist, so a null
			// listener turns the row into a no-op.
			wrapper.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onRowListClick != null && data != null)
						onRowListClick.onRowClick(data);
				}
			});
			check.setVisibility(View.GONE);
			frontDelete.setVisibility(View.VISIBLE);


		}
	}
	
    /**
     * The click wiring runs before content is filled, so the mode is fixed even if a later setter
     * throws.
     */
    private void updateView(final OnRowListClick<ChatThreadData> onRowListClick){
		updateCheckBox(onRowListClick);
		ChatThreadUtils.loadChatThreadAdapterImage(getContext(), data, image
				, DefaultDrawable.getInstance().getSingleImage()
				, DefaultDrawable.getInstance().getGroupImage()
				, DefaultDrawable.getInstance().getBroadcastImage());
		// A name containing emoticons goes through TextViewUtils with the chat state; otherwise
		// the plain username is set as spannable text.
		if(data.getEmoticonUsername() != null){
			TextViewUtils.showMessage(
					name, data.getEmoticonUsername(), false, data.getState());


			} else {
				name.setText(data.getUsername(),
						TextView.BufferType.SPANNABLE);


		}

		if(data.getNormalMessage() != null){
			TextViewUtils.showMessage(message, data.getNormalMessage(), data.isState(), data.getState());
		} else {
				message.setText(data.getMessage(), TextView.BufferType.SPANNABLE);


		}
		
		// A null time hides the view instead of leaving text from a recycled row.
		if(data.getTimeChat() != null){
			time.setText(data.getTimeChat());
			time.setVisibility(View.VISIBLE);
		} else {
			time.setVisibility(View.GONE);
		}

		type.setText(data.getThreadType());


		
		// The badge shows only for a positive count; a count of 0 hides it.
		if(data.getNotification() > 0){
			notif.setText(data.getNotificationString());
			notif.setVisibility(View.VISIBLE);
		} else {
			notif.setVisibility(View.GONE);


		}
		jid.setText(data.getJid());



		// This listener is re-set on every bind so that it captures the current data and listener
		// rather than those of a recycled row.
		frontDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onRowListClick != null){
					onRowListClick.onSwipeDeleteClicked(data);
				}
			}
		});
	}
    
    /**
     * Only acts in delete mode. For example, isCheck false becomes true and the tick becomes
     * selected; a second tap flips it back.
     */
    private void updateCheckBoxChecked() {
		if(isDelete && data != null){
			boolean isCheck = data.isCheck();
			data.setCheck(!isCheck);
			check.setSelected(data.isCheck());
		}
	}
}
