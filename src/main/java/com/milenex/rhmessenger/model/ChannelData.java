/*
 * Extends ChannelMandatory with the per-channel state a channel list shows: rating, unread and
 * unapproved counts, subscription status, the user's role, timestamps and flag-notification
 * counters. The full constructor fills everything from explicit values and zeroes the flag
 * counters. Later, updateChannel refreshes a subset of fields from a Channel object, from counts
 * supplied by the caller and from the FlagNotificationRepository singleton. Setting the unread
 * count also rebuilds its display label, so the number and the label stay in step only while the
 * count is changed through setUnReadMesagges.
 */
package com.milenex.rhmessenger.model;

import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.data.FlagNotificationRepository;
import com.milenex.inphochat.model.ChannelMandatory;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.ChannelStatusUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.R;

import java.util.Date;

public class ChannelData extends ChannelMandatory {
	private String channelShortDesc;
	private float rating;
	private int unHandledApproval;
	private int unReadMesagges;
	private boolean isCheck;
	private String creator;
	private ChannelExtension.ChannelSubscriptionStatus status;
	private Channel.Role myRole;
	private Date lastTimestamp;
	private boolean isUpdate;
	private Date timestamp;
	private String unReadMessagesUI;
	private boolean isSilent;
	
	private boolean isOfficial;
	// Flag handling counters
	private int unHandledFlagChannel;
	/**
	 * Pending flag notifications for the channel itself and for its messages. They stay at zero
	 * after the full constructor until updateChannel queries the repository.
	 */
	private int unHandledFlagMessage;

	/**
	 * The image and cover paths are computed from channelKeyUI through inherited helpers, while
	 * both URLs are stored as passed.
	 */
	public ChannelData(String channelKeyUI, String channelID, String channelName, float rating, Date timestamp,
			Date lastTimestamp, int unReadMesagges, int unHandledApproval, String creator, String imageURL,
			String channelCoverImageURL, ChannelExtension.ChannelSubscriptionStatus status, Channel.Role myRole,
			boolean isSilent, boolean isOfficial) {
		this.setChannelKey(channelKeyUI);
		this.setChannelID(channelID);
		this.setChannelName(channelName);
		this.setRating(rating);
		this.setTimestamp(timestamp);
		this.setLastTimestamp(lastTimestamp);
		this.setUnReadMesagges(unReadMesagges);
		this.setUnHandledApproval(unHandledApproval);
		this.setChannelImagePath(getChannelImagePath(channelKeyUI));
		this.setChannelCoverImagePath(getChannelCoverImagePath(channelKeyUI));
		this.setCreator(creator);
		this.setChannelImageURL(imageURL);
		this.setChannelCoverImageURL(channelCoverImageURL);
		this.setStatus(status);
		this.setMyRole(myRole);
		this.setSilent(isSilent);
		this.setOfficial(isOfficial);
		// The flag counters start at zero and are filled only by updateChannel or their setters.
		this.setUnHandledFlagChannel(0);
		this.setUnHandledFlagMessage(0);
	}
	
	/**
	 * Leaves every field at its Java default, so the unread label stays null until
	 * setUnReadMesagges is called.
	 */
	public ChannelData() {
	}
	
	/**
	 * Refreshes the name, image URL, rating, status and all four counters, and leaves the key,
	 * timestamps, creator, role, silent and official flags untouched. The status is recomputed
	 * from the Channel by ChannelStatusUtils rather than passed in.
	 */
	public void updateChannel(final Channel channel, final int totalUnreadMessages, final int totalUnapproveMessages){
		this.setChannelName(channel.getName());
		this.setChannelImageURL(channel.getImageUrl());
		this.setRating(channel.getRate());
		this.setUnReadMesagges(totalUnreadMessages);
		this.setUnHandledApproval(totalUnapproveMessages);
		this.setStatus(ChannelStatusUtils.getChannelStatus(channel));

		// Both flag counts are looked up in the repository singleton by the channel's ID and cast
		// to int.
		this.setUnHandledFlagChannel((int)FlagNotificationRepository.getInstance()
				.getCountOfNotificationChannelWithSpecifiedChannelId(channel.getChannelId()));
		this.setUnHandledFlagMessage((int)FlagNotificationRepository.getInstance()
				.getCountOfNotificationMessageWithSpecifiedID(channel.getChannelId()));
		
	}
	
	public int getUnHandledFlagChannel() {
		return unHandledFlagChannel;
	}

	public void setUnHandledFlagChannel(int unHandledFlagChannel) {
		this.unHandledFlagChannel = unHandledFlagChannel;
	}

	public int getUnHandledFlagMessage() {
		return unHandledFlagMessage;
	}

	public void setUnHandledFlagMessage(int unHandledFlagMessage) {
		this.unHandledFlagMessage = unHandledFlagMessage;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void setUnHandledApproval(int unHandledApproval) {
		this.unHandledApproval = unHandledApproval;
	}

	/**
	 * Also rebuilds the display label by appending the localized chat_thread_unread string to the
	 * count; for example, 5 becomes "5" followed by that string. The label is recomputed even when
	 * the count is unchanged.
	 */
	public void setUnReadMesagges(int unReadMesagges) {
		this.unReadMesagges = unReadMesagges;
		StringBuffer label = new StringBuffer();
		label.append(unReadMesagges +ContextUtils.getString(R.string.chat_thread_unread));
		this.setUnReadMessagesUI(label.toString());
	}

	/**
	 * Private, so the label can change only together with the count.
	 */
	private void setUnReadMessagesUI(String unReadMessagesUI) {
		this.unReadMessagesUI = unReadMessagesUI;
	}

	public int getUnHandledApproval() {
		return unHandledApproval;
	}

	public int getUnReadMesagges() {
		return unReadMesagges;
	}
	
	public String getUnReadMessagesUI() {
		return unReadMessagesUI;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public ChannelExtension.ChannelSubscriptionStatus getStatus() {
		return status;
	}

	public void setStatus(ChannelExtension.ChannelSubscriptionStatus status) {
		this.status = status;
	}

	public Channel.Role getMyRole() {
		return myRole;
	}

	public void setMyRole(Channel.Role myRole) {
		this.myRole = myRole;
	}

	public boolean isSilent() {
		return isSilent;
	}

	public void setSilent(boolean isSilent) {
		this.isSilent = isSilent;
	}

	public String getChannelShortDesc() {
		return channelShortDesc;
	}

	public void setChannelShortDesc(String channelShortDesc) {
		this.channelShortDesc = channelShortDesc;
	}

	public Date getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(Date lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public boolean isOfficial() {
		return isOfficial;
	}

	public void setOfficial(boolean isOfficial) {
		this.isOfficial = isOfficial;
	}
}
