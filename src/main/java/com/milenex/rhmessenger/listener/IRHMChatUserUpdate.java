package com.milenex.rhmessenger.listener;

import android.content.Context;

import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.User;
import com.milenex.sync.contact.model.FindFriendResult;

/**
 * User update adapter callback while clicking profile image or activity name
 *
 */

public interface IRHMChatUserUpdate {
	
	/**
	 * 
	 * @param channel, is full fledged object Channel, to update.
	 */
	public void onChannelUpdate(Channel channel);
	
	/***
	 * 
	 * @param group, is full fledged object Group, to update.
	 */
	public void onGroupUpdate(Group group);
	
	/***
	 * 
	 * @param user, is full fledged object User, to update.
	 */
	public void onUserUpdate(User user);
	
	/***
	 * 
	 * @param contact, is full fledged object FindFriendResult, to update.
	 * 
	 */
	public void onContactUpdate(FindFriendResult contact);
	
	/***
	 * 
	 * @return context 
	 * 
	 */
	
	public Context getContext();

}
