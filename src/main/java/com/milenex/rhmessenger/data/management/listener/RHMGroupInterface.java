/*
 * Declares group operations that take a Context and string ids: showing ownership for a member
 * list, leaving, loading members, requesting group info, and retries of leaving and of the info
 * request. It inherits the Runnable method from RHMAsyncTaskInterface, and its type parameter T
 * appears in none of its own methods.
 */
package com.milenex.rhmessenger.data.management.listener;

import android.content.Context;

import com.milenex.inphochat.modeldata.Group;
import com.milenex.rhmessenger.model.ContactData;

import java.util.ArrayList;

public interface RHMGroupInterface<T> extends RHMAsyncTaskInterface
{
	public void showOwnership(Context context, 
			Group group, ArrayList<ContactData> memberList);

	public void leaveGroup(Context context, String groupId);

	public void leaveGroup(Context context, String userId, String groupId);

	public void getGroupMember(Context context, String groupId);

	public void requestGroupInfo(Context context, String groupId);

	public void retryLeaveGroup(Context context, String userId);
	
	public void retryLeaveGroup(Context context, String userId, String groupId);
	
	public void retryRequestGroupInfo(Context context, String groupId);
}
