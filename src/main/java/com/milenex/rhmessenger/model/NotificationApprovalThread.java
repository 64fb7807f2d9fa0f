/*
 * Notification thread of approval requests for one channel. The base class carries channel key,
 * name, id and time, and this class adds the list of requesters and an unread count. The list is
 * stored by reference, not copied.
 */
package com.milenex.rhmessenger.model;

import java.util.List;

public class NotificationApprovalThread extends NotificationThreadData {
	private List<NotificationApprovalData> listApprovals;
	private long unread;

	public NotificationApprovalThread(String key, String channel, String channelID, String time, List<NotificationApprovalData> listApprovals,
			long unread) {
		super(key, channel, channelID, time);
		this.listApprovals = listApprovals;
		this.unread = unread;
	}

	public List<NotificationApprovalData> getListApproval() {
		return listApprovals;
	}

	public void setListApprovals(List<NotificationApprovalData> listApprovals) {
		this.listApprovals = listApprovals;
	}

	public long getUnread() {
		return unread;
	}

	public void setUnread(long unread) {
		this.unread = unread;
	}
}
