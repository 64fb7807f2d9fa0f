/*
 * Shows a dialog that asks the user to pick a reason for flagging a channel, with one radio button
 * for each Reason.ReasonCode constant in values() order. On submit, the checked button's position
 * in the group is mapped back to the matching constant, and the flag request is handed to the
 * hosting activity. Only ChannelMarketInfoV2FragmentActivity and ChattingFragmentActivity hosts
 * start a task; any other context makes submit do nothing.
 */
package com.milenex.rhmessenger.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.channel.jsonobject.Reason;
import com.milenex.inphochat.json.model.JSONMessages;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChannelMarketInfoV2FragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;

public class RHMToastFlagReason extends Dialog {
	private final static Logger logger = LoggerFactory.getLogger(RHMToastFlagReason.class);

	private RadioGroup radioGroup;
	private RHMButton submitButton;
	private String channelKey;
	private Context context;
	private JSONMessages jsonMessages;

	public RHMToastFlagReason(Context context, String channelKey) {
		super(context, R.style.alert_dialog_custom);
		// The no-title feature must be requested before setContentView adds content, and init
		// needs the inflated views, so these calls must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		setContentView(R.layout.ui_toast_flag);
		this.channelKey = channelKey;
		init();
	}

	public RHMToastFlagReason(Context context, String channelKey, JSONMessages jsonMessages) {
		super(context, R.style.alert_dialog_custom);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		setContentView(R.layout.ui_toast_flag);
		this.channelKey = channelKey;
		// Only the chatting host gets this value, and it stays null when the two-argument
		// constructor is used.
		this.jsonMessages = jsonMessages;
		init();
	}

	private void init() {
		radioGroup = (RadioGroup) findViewById(R.id.radioReason);
		submitButton = (RHMButton) findViewById(R.id.btn_submit);
		for (Reason.ReasonCode reasonCode : Reason.ReasonCode.values())
			addRadioButtons(reasonCode);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing checked the id is -1, so no child is found, idx is -1 and submit is
				// skipped.
				int radioButtonID = radioGroup.getCheckedRadioButtonId();
				View radioButton = radioGroup.findViewById(radioButtonID);
				// The child index doubles as the ReasonCode ordinal, for example the third button
				// gives idx 2 and values()[2]. This only holds while the group's children are
				// exactly the buttons init added, in values() order.
				int idx = radioGroup.indexOfChild(radioButton);
				if (idx > -1 && context != null) {
					if(context instanceof ChannelMarketInfoV2FragmentActivity) ((ChannelMarketInfoV2FragmentActivity)context).startFlaggingChannelTask(new Reason(Reason.ReasonCode.values()[idx], null), channelKey,RHMToastFlagReason.this);
					else if(context instanceof ChattingFragmentActivity) ((ChattingFragmentActivity)context).startFlaggingChannelTask(new Reason(Reason.ReasonCode.values()[idx], null), channelKey, jsonMessages,RHMToastFlagReason.this);
				}
			}
		});
	}

	
	/**
	 * Needs radioGroup and context to be set already, so it only works after init has found the
	 * group.
	 */
	public void addRadioButtons(Reason.ReasonCode reasonCode) {
		RadioButton radioButton = new RadioButton(context);
		radioButton.setText(reasonCode.getDesc());
		radioButton.setTextColor(context.getResources().getColor(R.color.black));
		radioGroup.addView(radioButton);
	}
}
