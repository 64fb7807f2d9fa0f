/*
 * Background loaders that build the grouped notification lists and sidebar badge counts. Each
 * loader runs repository queries in doInBackground, fills its own list, sorts it, and passes it in
 * onPostExecute to a weakly held view. The four list loaders pass the list even after a failure,
 * so the view can get an empty or partly filled list. In the message and subscription loaders,
 * isAll narrows the load to the one channel named by channelID with no size cap. Otherwise those
 * loaders cover every matching channel, capped at max_size items each, with a count of the items
 * left out. RemoveApprovalTask edits the cached approval list, and GetNotification collects badge
 * totals for the sidebar.
 */
package com.milenex.rhmessenger.task;

import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.FlagNotificationRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.NotificationRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.Notification;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.notification.BadgeNumber;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.rhmessenger.data.NotificationCache;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.model.NotificationApprovalData;
import com.milenex.rhmessenger.model.NotificationApprovalThread;
import com.milenex.rhmessenger.model.NotificationFlagChannelThread;
import com.milenex.rhmessenger.model.NotificationFlagMessageThread;
import com.milenex.rhmessenger.model.NotificationMessageThread;
import com.milenex.rhmessenger.util.ChatThreadUtils;
import com.milenex.rhmessenger.util.NotificationDataUtils;
import com.milenex.rhmessenger.widget.RHMNotificationViewList;
import com.milenex.rhmessenger.widget.SidebarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NotificationTask {

	private static final Logger logger = LoggerFactory.getLogger(NotificationTask.class);

	/**
	 * Calls the repository's bulk update of unviewed notifications off the UI thread; the Boolean
	 * result is produced but this class does not override onPostExecute to act on it.
	 */
	public static class UpdateNotificationUnHandled extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {		
				NotificationRepository.getInstance().updateAllUnViewedNotification();
				
			} catch (Exception e) {
				logger.error("Exception ", e);
				return false;
			}

			return true;
		}
	}


	public static class LoadMessageThreadNotification extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Filled on the background thread and read in onPostExecute; AsyncTask makes the
		 * background writes visible to the UI thread.
		 */
		private final List<NotificationMessageThread> list = new ArrayList<NotificationMessageThread>();
		/**
		 * Page size used per channel when isAll is false: at most two unread messages are fetched
		 * for each channel.
		 */
		private final long max_size = 2;
		private final WeakReference<RHMNotificationViewList> notificatioViewReference;
		/**
		 * True loads only the channel parsed from channelID with all its unread messages; false
		 * loads every channel returned as having unread messages.
		 */
		private final boolean isAll;	
		private final String channelID;

		public LoadMessageThreadNotification(RHMNotificationViewList rhmNotificationView, boolean isAll, String channelID) {
			notificatioViewReference = new WeakReference<RHMNotificationViewList>(rhmNotificationView);
			this.isAll = isAll;
			this.channelID = channelID;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<Channel> listChannel = new ArrayList<Channel>();
				if(isAll){
					// parseInt throws for a null or non-numeric channelID; the catch below then
					// returns false, and the view still receives the empty list.
					Channel temp = ChannelsRepository.getInstance().getChannelsByChannelId(Integer.parseInt(channelID));
					listChannel.add(temp);
				}else {
					// get all my channels not read message in database
					listChannel = ChannelsRepository.getInstance().getAllChannelMyChannelNotReadMessage();
				}

				long unread = 0;

				for (Channel channel : listChannel) {		

					List<Message> messages;
					// In isAll mode the query uses the channelID string from the constructor
					// rather than the loaded channel's ID.
					if(isAll)
						messages = MessageRepository.getInstance().getAllNotReadChannelByChannelID(channelID);
					else
						messages = MessageRepository.getInstance().getAllNotReadChannelByChannelID(channel.getChannelId(), max_size);

					// ignore if no message received in channel
					if(messages == null || messages.size() <= 0) continue;

					List<ChatThreadData> tempList = new ArrayList<ChatThreadData>();
					// The helper fills tempList from the messages and returns the group time shown
					// on the thread.
					String groupTime = ChatThreadUtils.populateUnreadChannelThread(channel, tempList, messages);
					// Reset for each channel so that isAll entries always carry 0 and a previous
					// channel's count never leaks into the next.
					unread = 0;
					if(!isAll){
						// Get the number of Unread Message
						unread = MessageRepository.getInstance().getAllNotReadMessageChannelIDSize(channel.getChannelId());
						// Counts unread messages not shown in the thread: 7 unread with 2 entries
						// in tempList gives 5; a negative result is clamped to 0.
						unread = unread - tempList.size();

						if(unread < 0)
							unread = 0;
					}

					NotificationMessageThread notif = new NotificationMessageThread(channel.getChannelKey(), channel.getName(), channel.getChannelId().toString(), groupTime, tempList, unread);

					list.add(notif);
				}

				// Sorting runs once, after every channel has been added.
				Collections.sort(list, new NotificationDataUtils.NotificationUnhandledThreadComparator());

			} catch (Exception e) {
				logger.error("Exception", e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The result flag is not checked here, so a failed load still replaces the view's
			// list.
			if (notificatioViewReference != null ) {
				RHMNotificationViewList rhmNotificationView = notificatioViewReference.get();
				if (rhmNotificationView != null) {
					rhmNotificationView.updateListMessages(list);
				}
			}
		}
	}

	/**
	 * Builds one thread entry per flagged channel notification, filtered to one channel only when
	 * a channelID is given and canShow is true.
	 */
	public static class LoadFlagChannelThreadNotification extends AsyncTask<Void, Void, Boolean> {

		private final List<NotificationFlagChannelThread> list = new ArrayList<NotificationFlagChannelThread>();
		private final int max_size = 2;
		private final WeakReference<RHMNotificationViewList> notificatioViewReference;
		private final boolean isAll;
		private final String channelID;
		private final boolean canShow;

		public LoadFlagChannelThreadNotification(RHMNotificationViewList rhmNotificationView, boolean isAll, String channelID, boolean canShow) {
			notificatioViewReference = new WeakReference<RHMNotificationViewList>(rhmNotificationView);
			this.isAll = isAll;
			this.channelID = channelID;
			this.canShow = canShow;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The fetch limit is 0 in isAll mode and max_size otherwise. The channel filter is
			// null, meaning unfiltered, when channelID is null or canShow is false.
			try {
				// get list of flag channel then sort it then add to list

				List<FlagNotification> flagNotifications = FlagNotificationRepository.getInstance().getFlagNotificationByChannel(isAll ? 0 : max_size, channelID == null || !canShow ? null : Integer.valueOf(channelID));
				// The total uses the same channel filter but no limit, and the same value goes
				// into every thread entry.
				long size = FlagNotificationRepository.getInstance().getCountOfNotificationChannel(channelID == null || !canShow ? null : Integer.valueOf(channelID));
				Collections.sort(flagNotifications, new NotificationDataUtils.FlagNotificationSort());

				// Each entry gets the whole flagNotifications list, not only the notification it
				// was built from.
				for(FlagNotification flagNotification : flagNotifications) {
					Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(flagNotification.getChannelId());					
					User user = UserRepository.getInstance().getUserByJID(flagNotification.getFrom());
					// Channel and user are set on the shared notification objects, so each entry's
					// list sees them already resolved.
					flagNotification.setChannel(channel);
					flagNotification.setUser(user);

					// A null channel from the lookup makes this line throw; the catch returns
					// false, and the entries added so far are still delivered.
					NotificationFlagChannelThread notif = new NotificationFlagChannelThread(channel.getChannelKey(), channel.getName(), channel.getChannelId().toString(), CalendarUtils.getInstance().formatingDate(flagNotification.getReceivedTime()), flagNotifications, size, canShow);
					list.add(notif);
				}

				Collections.sort(list, new NotificationDataUtils.NotificationUnhandledThreadComparator());

				return true;

			} catch (Exception e) {
				logger.error("Exception", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (notificatioViewReference != null ) {
				RHMNotificationViewList rhmNotificationView = notificatioViewReference.get();
				if (rhmNotificationView != null) {
					rhmNotificationView.updateListFlagChannel(list);
				}
			}
		}
	}

	/**
	 * Follows the same steps as the flag channel loader but runs the message-level flag queries
	 * and delivers through updateListFlagMessage.
	 */
	public static class LoadFlagMessageThreadNotification extends AsyncTask<Void, Void, Boolean> {

		private final List<NotificationFlagMessageThread> list = new ArrayList<NotificationFlagMessageThread>();
		private final int max_size = 2;
		private final WeakReference<RHMNotificationViewList> notificatioViewReference;
		private final boolean isAll;
		private final boolean canShow;
		private final String channelID;

		public LoadFlagMessageThreadNotification(RHMNotificationViewList rhmNotificationView, boolean isAll, String channelID, boolean canShow) {
			notificatioViewReference = new WeakReference<RHMNotificationViewList>(rhmNotificationView);
			this.isAll = isAll;
			this.canShow = canShow;
			this.channelID = channelID;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Same arguments as the channel variant: limit 0 when isAll is true, else 2, with the
			// channel filter dropped when channelID is null or canShow is false.
			try {
				// get list of flag message then sort it then add to list

				List<FlagNotification> flagNotifications = FlagNotificationRepository.getInstance().getFlagNotificationByMessages(isAll ? 0 : max_size, channelID == null || !canShow ? null : Integer.valueOf(channelID));
				// The unlimited total for the same filter, shared by all entries built below.
				long size = FlagNotificationRepository.getInstance().getCountOfNotificationMessage(channelID == null || !canShow ? null : Integer.valueOf(channelID));
				// Notifications are sorted before the loop, so entries are created in that order
				// before the final sort.
				Collections.sort(flagNotifications, new NotificationDataUtils.FlagNotificationSort());

				for(FlagNotification flagNotification : flagNotifications) {
					Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(flagNotification.getChannelId());					
					User user = UserRepository.getInstance().getUserByJID(flagNotification.getFrom());
					flagNotification.setChannel(channel);
					flagNotification.setUser(user);

					NotificationFlagMessageThread notif = new NotificationFlagMessageThread(channel.getChannelKey(), channel.getName(), channel.getChannelId().toString(), CalendarUtils.getInstance().formatingDate(flagNotification.getReceivedTime()), flagNotifications, size, canShow);
					list.add(notif);
				}

				Collections.sort(list, new NotificationDataUtils.NotificationUnhandledThreadComparator());

				return true;

			} catch (Exception e) {
				logger.error("Exception", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (notificatioViewReference != null ) {
				RHMNotificationViewList rhmNotificationView = notificatioViewReference.get();
				if (rhmNotificationView != null) {
					rhmNotificationView.updateListFlagMessage(list);
				}
			}
		}
	}

	/**
	 * Groups pending subscription notifications by channel, keyed on the channel key used as the
	 * group JID.
	 */
	public static class LoadSubcriptionThreadNotification extends AsyncTask<Void, Void, Boolean> {

		private List<NotificationApprovalThread> list = new ArrayList<NotificationApprovalThread>();
		private final long max_size = 2;
		private final WeakReference<RHMNotificationViewList> notificatioViewReference;
		private final boolean isAll;
		private final String channelID;

		public LoadSubcriptionThreadNotification(RHMNotificationViewList rhmNotificationView, boolean isAll, String channelID) {

			notificatioViewReference = new WeakReference<RHMNotificationViewList>(rhmNotificationView);
			this.isAll = isAll;
			this.channelID = channelID;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<Channel> listChannels = new ArrayList<Channel>();

				if(isAll){
					Channel temp = ChannelsRepository.getInstance().getChannelsByChannelId(Integer.parseInt(channelID));
					listChannels.add(temp);
				}else{
					listChannels = ChannelsRepository.getInstance().getAllChannelMyChannelNotHandledSubscription();
				}

				// An empty channel list ends the task with false before any entry is built, so the
				// view receives an empty list.
				if(listChannels == null || listChannels.size() <= 0)
					return false;

				long unread = 0;
				for( Channel channel : listChannels) {

					List<Notification> notifications;
					// In isAll mode every notification for the group is fetched; otherwise only a
					// page of max_size.
					if(isAll)
						notifications = NotificationRepository.getInstance().getNotificationByGroupJID(channel.getChannelKey());
					else
						notifications = NotificationRepository.getInstance().getNotificationByGroupJIDByPage(channel.getChannelKey(), max_size);

					if(notifications == null || notifications.size() <= 0)
						continue;

					List<NotificationApprovalData> tempList = new ArrayList<NotificationApprovalData>();
					// The helper fills tempList with approval rows and returns the group time for
					// the thread header.
					String groupTime = NotificationDataUtils.populateNotificationApproval1(tempList, notifications);
					unread =0;
					if(!isAll){
						// Get the size of notification order by group JID
						unread = NotificationRepository.getInstance().getNotificationSizeByGroupJID(channel.getChannelKey());
						// For example, 5 notifications in the group with 2 shown leaves 3; a
						// negative difference is clamped to 0.
						unread = unread - tempList.size();

						if(unread < 0)
							unread = 0;
					}

					NotificationApprovalThread notif = new NotificationApprovalThread(channel.getChannelKey(), channel.getName(), channel.getChannelId().toString(), groupTime, tempList, unread);

					list.add(notif);
				}

				Collections.sort(list, new NotificationDataUtils.NotificationUnhandledThreadComparator());

				return true;

			} catch (Exception e) {
				logger.error("Exception", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (notificatioViewReference != null ) {
				RHMNotificationViewList rhmNotificationView = notificatioViewReference.get();
				if (rhmNotificationView != null) {
					rhmNotificationView.updateListApprovals(list);
				}
			}
		}
	}

	/**
	 * Removes one user's approval from the cached thread of one channel and drops that thread when
	 * the removed approval was its only entry.
	 */
	public static class RemoveApprovalTask extends AsyncTask<Void, Void, Boolean> {
		private final WeakReference<RHMNotificationViewList> notificationViewReference;
		private final NotificationApprovalThread notificationApprovalData;
		private final String deleteJID;

		private List<NotificationApprovalThread> list;
		public RemoveApprovalTask(RHMNotificationViewList rhmNotificationView, NotificationApprovalThread notificationApprovalData, String userJID) {
			notificationViewReference = new WeakReference<RHMNotificationViewList>(rhmNotificationView);
			deleteJID = userJID;
			this.notificationApprovalData = notificationApprovalData;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The edits act on the list object returned by the cache, which is then stored
				// back.
				list = NotificationCache.getInstance().getApprovalList();
				Iterator<NotificationApprovalThread> it = list.iterator();
				while(it.hasNext()) {
					NotificationApprovalThread temp = it.next();
					// Channel IDs are compared case-insensitively; more than one thread can match
					// and each is processed.
					if(temp.getChannelID().equalsIgnoreCase(notificationApprovalData.getChannelID())) {
						boolean isDelete=false;
						// The size is taken before removal, so a count of 1 means the thread held
						// only the entry being removed.
						int count = temp.getListApproval().size();
						Iterator<NotificationApprovalData> it1 = temp.getListApproval().iterator();
						while(it1.hasNext()) {
							NotificationApprovalData temp1 = it1.next();
							// Only the first approval matching the JID in a thread is removed,
							// because the loop breaks right after it.
							if(temp1.getUserJID().equalsIgnoreCase(deleteJID)) {
								isDelete=true;
								it1.remove();
								break;
							}
						}
						// A thread of 1 with a match is removed, while a thread of 3 stays with 2;
						// a thread with no match is kept whatever its size.
						if(isDelete && count == 1) {
							it.remove();
							continue;
						}
					}
				}

				NotificationCache.getInstance().setApprovalList(list);

			} catch (Exception e) {
				logger.error("Exception ", e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The view is refreshed only when the cache update succeeded and the view still
			// exists.
			if (result && notificationViewReference != null ) {
				RHMNotificationViewList rhmNotificationView = notificationViewReference.get();
				if (rhmNotificationView != null) {
					rhmNotificationView.updateListApprovalFromIncoming();
				}
			}
		}
	}

	public static class GetNotification extends AsyncTask<Void, Void, Boolean> {
		private final WeakReference<SidebarView> sideBarViewReference;
		/**
		 * The -1 defaults remain if doInBackground fails partway; onPostExecute passes values on
		 * only after success.
		 */
		public int myChannelNotfication = -1;
		public int chatNotification = -1;
		public int mySubscriptionNotification = -1;
		public long unViewedMessage = -1;
		public long unViewedApproval = 0;
		public long unHandledApproval =-1;
		public long unHandleFlagChannel =0;
		public long unHandleFlagMessage = 0;
		

		public GetNotification(SidebarView sideBarView){
			sideBarViewReference = new WeakReference<SidebarView>(sideBarView);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				unViewedMessage = BadgeNumber.getUnViewedMyChannelMessageNumber();
				unHandledApproval = BadgeNumber.getUnHandledApproval();				
				unHandleFlagChannel = BadgeNumber.getUnHandleFlagChannel();
				unHandleFlagMessage = BadgeNumber.getUnHandeFlagMessage();
				
				// The channel badge is the sum of four counts, added as longs and then narrowed: 3
				// messages, 1 approval, 0 flagged channels and 2 flagged messages give 6.
				myChannelNotfication = (int)(unViewedMessage + unHandledApproval + unHandleFlagChannel + unHandleFlagMessage);
				chatNotification = (int)BadgeNumber.getChatNumber();
				mySubscriptionNotification = (int)  BadgeNumber.getMySubscriptionNumber();
				
			} catch (Exception e) {
				logger.error("Exception ", e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// A failed load leaves the sidebar unchanged rather than showing the -1 defaults.
			if (result && sideBarViewReference != null ) {
				SidebarView sidebarView = sideBarViewReference.get();
				if (sidebarView != null) {
					sidebarView.updateChannelNotification((int)unViewedApproval, (int) unHandledApproval, (int)unViewedMessage,myChannelNotfication, chatNotification, mySubscriptionNotification);
				}
			}
		}
	}

}
