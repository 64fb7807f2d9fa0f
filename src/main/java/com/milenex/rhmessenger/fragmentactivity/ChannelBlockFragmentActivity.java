/*
 * Lets the user block a channel subscriber by tapping them in the inherited subscriber list. The
 * superclass's onCreate wires list taps through this class's getActionListClick override, so each
 * tap starts a block request for that user. The outcome returns through onChannelUserBlockFinish.
 * On success, the activity sends the blocked user back to its caller as a one-item result list and
 * closes.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.IRHMChannelUserBlock;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.handler.FeatureUtils;

import java.util.ArrayList;

public class ChannelBlockFragmentActivity extends ChannelSubscriberListFragmentActivity implements IRHMChannelUserBlock
{
	@Override
	public AdapterView.OnItemClickListener getActionListClick() 
	{
		return new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The tapped position is shifted down by one before the lookup, and a null item is
				// ignored, so no block request is sent for that row.
				if(getListView() != null)
				{
					ChannelUserData user = 
							getListView().getItem(position - 1);
					if(user != null)
						FeatureUtils.onChannelUserBlock(UserManagement.actionType.add, 
							ChannelBlockFragmentActivity.this, getChannelID(), user);
				}
			}
		};
	}

	@Override
	public void onChannelUserBlockFinish(boolean isBlock,ChannelUserData user) 
	{
		if(user != null)
			this.runOnUiThread(() ->
			{
				// The finishing step is wrapped in a listener and handed to ResponseErrorUtils, so
				// closing the screen happens only when that helper invokes it.
				View.OnClickListener onBlockFinish = (v) -> 
				{
					// The launching intent is reused as the result intent, so its original extras
					// go back together with the result list.
					Intent intent = getIntent();
					ArrayList<ChannelUserData> listReturn = 
							new ArrayList<ChannelUserData>();
					listReturn.add(user);
					intent.putParcelableArrayListExtra(TAG_RESULT, listReturn);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
				};
				
				ResponseErrorUtils.
					onBlockProcessFinish(isBlock, this, user, onBlockFinish);
			});
	}
}
