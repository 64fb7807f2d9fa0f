/*
 * Lists blocked contacts, lets the user unblock one, and offers a right action button that opens
 * the contact picker in "BlockUser" mode. On creation, the LoadData task fetches users in the
 * background: with block status from ListFriendManager when the XMPP connection is authenticated,
 * otherwise from the local UserRepository. It adds each blocked friend to the BlockUserInfo
 * singleton and then, on the UI thread, shows either the list or the empty message. Unblock
 * requests arrive through onDeleteThread carrying a "jid"; the unblockFriend task unblocks that
 * user, drops the entry from BlockUserInfo and refreshes the adapter.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.BlockedUserAdapter;
import com.milenex.rhmessenger.data.BlockUserInfo;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.model.BlockUserData;
import com.milenex.rhmessenger.util.ResponseErrorUtils;

import java.util.List;

public class BlockedUserFragmentActivity extends RHMFragmentActivity implements FragmentListener{

	private ListView listViewBlock;
	private TextView textViewNoRecord;
	private final static Logger logger = LoggerFactory.getLogger(BlockedUserFragmentActivity.class);	
	private BlockedUserAdapter blockedUserAdapter;
	
	@Override
	protected void onPause() {
		LoggerUtils.getInstance().writeLogDebug(logger, "onPause : BlockedUserFragmentActivity is paused");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LoggerUtils.getInstance().writeLogDebug(logger, "onResume : BlockedUserFragmentActivity is resumed");
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : BlockedUserFragmentActivity is created");
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_block_user);		
		findViewUIId();
	}
	
	@Override
	public void onBackPressed(){
		slideBack(Activity.RESULT_OK);
		
	}

	@Override
	public void findViewUIId() {
		super.findViewUIId();
		
		listViewBlock = (ListView) findViewById(R.id.blocked_user_list);
		textViewNoRecord = (TextView) findViewById(R.id.no_blocked_user_found);	
		// setPreCondition needs both views bound, because it sets the empty text and starts the
		// load.
		setPreCondition();
	}
	
	public void setPreCondition(){
		
		// The right action button opens PickContactFragmentActivity in "BlockUser" mode so another
		// contact can be blocked.
		super.initiateActionBarDrawable(R.string.action_title_block_user,R.attr.rhmContactAdd,null,onRightClick);
		textViewNoRecord = (TextView) findViewById(R.id.no_blocked_user_found);					
		textViewNoRecord.setText(getString(R.string.setting_block_contact));
		loadData();
	}


	public void loadData(){
			// Runs LoadData through AsynctaskUtils' parallel executor with no arguments.
			AsynctaskUtils.executeAsyncTaskParallel(new LoadData(), new String[0]);		
	}
	
	private final View.OnClickListener onRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			customSlide(PickContactFragmentActivity.class, "BlockUser",true);
			
		}
	};

	class LoadData extends AsyncTask<String,Integer,Boolean>{
		
		/**
		 * list and count are filled on the background thread and read in onPostExecute, which runs
		 * after doInBackground finishes.
		 */
		List<User> list;
		int count = 0;
		@Override
		protected Boolean doInBackground(String... params) {
				
				if(XMPPClientConnection.getInstance().getConnection().isAuthenticated()){
					try {
						// If the block-status call throws, the task falls back to the local
						// repository list, so the screen still shows what is stored locally.
						list = ListFriendManager.getInstance().getBlockStatusListUser(UserRepository.getInstance().getAll());
					} catch (InphoChatException e) {
						list=UserRepository.getInstance().getAll();
						e.printStackTrace();
					}
				}else{
					list=UserRepository.getInstance().getAll();
				}
			
				for (User user : list) {
					try {
						// A user whose type is null throws inside this try; the catch skips that
						// user, and the rest of the list is still counted.
						if (user.getType().equals(User.UserType.blocked_Friend)) {
							count++;
							BlockUserInfo.getInstance().addBlockUser(
									new BlockUserData(user.getUserJID(), user
											.getName()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}		
				}
			// Always true, so setViewItem runs after every load, including a load that found no
			// blocked users.
			return true;			
			}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				setViewItem(count);
			}
		}
		
	}

	@Override
	public void onFragmentCallBack(Bundle params) {
		
	}	

	@Override
	public void onDeleteThread(Bundle params) {
		LoggerUtils.getInstance().writeLogDebug(logger, "onDeleteThread : Delete Thread is clicked");
			
		AsynctaskUtils.executeAsyncTaskParallel(
		new unblockFriend(),
		new String[]{params.getString("jid")});
	}
	
	private class unblockFriend extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The entry is removed from BlockUserInfo only after unBlockFriend returns without
				// an exception; on failure the local list is kept and false leads to an error
				// dialog.
				ListFriendManager.getInstance().unBlockFriend(params[0]);
				BlockUserInfo.getInstance().removeItem(params[0]);
				return true;
			} catch (InphoChatException e) {
				return false;
			}
		
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				blockedUserAdapter.notifyDataSetChanged();
				// When the last blocked user is removed, the count drops to 0 and the empty
				// message is shown again.
				if(blockedUserAdapter.getCount()==0){
					textViewNoRecord.setVisibility(View.VISIBLE);
				}
			} else {
				ResponseErrorUtils.showGlobalError(
						BlockedUserFragmentActivity.this,
						getString(R.string.alert_dialog_unblock_error_title),
						getString(R.string.alert_dialog_unblock_error_content));
			}		
		}
		
	}
	
	public void setViewItem(int p_Count){
		
		// A new adapter is built only when at least one blocked user was found. For example, a
		// count of 0 leaves the list without an adapter and makes the no-record text visible.
		if (p_Count > 0 ){
		
			blockedUserAdapter = new BlockedUserAdapter(this, R.layout.ui_blocked_user_item);		
			listViewBlock.setAdapter(blockedUserAdapter);				
			textViewNoRecord.setVisibility(View.INVISIBLE);
			
		}else{
			textViewNoRecord.setVisibility(View.VISIBLE);
		}	
	}

}
