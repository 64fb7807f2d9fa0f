/*
 * Extends RHMGroupInterface with overloads that also carry a listener of type T and a value of
 * type E, for showing ownership, leaving a group, retrying a leave and getting members for
 * ownership. The leave and retry overloads differ only by an explicit groupId.
 */
package com.milenex.rhmessenger.data.management.listener;

import android.content.Context;

import com.milenex.inphochat.modeldata.Group;
import com.milenex.rhmessenger.model.ContactData;

import java.util.ArrayList;

public interface RHMGroupChatInterface<T, E> extends RHMGroupInterface<T>
{
	public void showOwnership(Context context, T listener, Group group,
			ArrayList<ContactData> memberList, E whatWrapper);

	public void leaveGroup(Context context, T listener,
			String userId, E whatWrapper);

	public void leaveGroup(Context context, T listener,
			String userId, String groupId, E whatWrapper);

	public void retryLeaveGroup(Context context, T listener,
			String userId, E whatWrapper);
	
	public void retryLeaveGroup(Context context, T listener,
			String userId, String groupId, E whatWrapper);
	
	public void getMemberForOwnership(Context context, T listener,
			E whatWrapper);
}
