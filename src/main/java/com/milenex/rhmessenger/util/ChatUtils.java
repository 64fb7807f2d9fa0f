/*
 * Turns stored chat records (Message rows and pending TempUpload rows) into ChattingData bubbles
 * for the chat screen, and adds helpers for leaving groups, matching an incoming packet to the
 * open chat, mapping promo extensions to coupons and filling settings lists. A message list goes
 * through getChatListingFromMessage, then getChattingData, which builds a ChattingDataBuilder from
 * the time state and sender, then getChatData. getChatData restores broadcast text, picks a bubble
 * type from the body markers and the JSON bundle extra, and calls one extractor per type to read
 * tagged fields and resolve local file paths. Every member is static, and the only shared state is
 * the repository and connection singletons the methods query.
 */
package com.milenex.rhmessenger.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.customekstension.PromoExtension;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.ChannelUsersRepository;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.ChannelMessage;
import com.milenex.inphochat.model.ChatTitleModel;
import com.milenex.inphochat.model.ContactMessage;
import com.milenex.inphochat.model.CouponData;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.FlagMessage;
import com.milenex.inphochat.model.ImageMessage;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.model.StickerMessage;
import com.milenex.inphochat.model.TargetMessage;
import com.milenex.inphochat.model.VideoData;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.TempUpload;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.contact.VcardParser;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.stickers.Stickers;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.stickers.model.JSONStickerItem;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ChannelStatusUtils;
import com.milenex.inphochat.utils.ChannelsGetNameUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.FileSharingUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.MessageChat;
import com.milenex.rhmessenger.data.ParticipantGroup;
import com.milenex.rhmessenger.data.management.RHMDataChat;
import com.milenex.rhmessenger.listener.IRHMGroup;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.model.ParticipantData;
import com.milenex.rhmessenger.model.SenderData;
import com.milenex.rhmessenger.util.builder.ChattingDataBuilder;
import com.milenex.rhmessenger.util.handler.GroupHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatUtils {

	/**
	 * Shared by every static method here; failures are logged and swallowed rather than thrown to
	 * callers.
	 */
	private final static Logger logger = LoggerFactory.getLogger(ChatUtils.class);

	/**
	 * Kind of chat screen being shown; isCurrentChat uses it to choose how a packet JID is
	 * normalised before comparison.
	 */
	public enum ChatViewType {
		Single, Group, Broadcast, Channel_NonSubscriber, Channel_Subscriber, Single_Block, System
	}

	/**
	 * Routes a GroupHandler result to the matching IRHMGroup callback; any status not listed in
	 * the switch produces no callback at all.
	 */
	public static void onGroupHandlerResponse(IRHMGroup groupHandler, GroupHandler.GroupStatus status, Group group, ArrayList<ContactData> participantList) {
		switch (status) {
			case ShowGrantOwnership:
				groupHandler.showMemberOwnership(group, participantList);
				break;
			case LeaveGroupFailed:
				groupHandler.showRetryLeaveGroup();
				break;
			case LeaveGroupSuccess:
				groupHandler.onLeaveGroupSuccess();
				break;
			case RequestInfoFailed:
				groupHandler.showRetryGroupInfo();
				break;
		}
	}

	/**
	 * Leaves a group in four ordered steps: server request, marking RHMDataChat as updated,
	 * deleting the local thread, then removing the JID from the chat list. Returns true only when
	 * all four ran without an exception; a null group returns false. If a later step throws, the
	 * earlier steps stay done and the exception is only logged.
	 */
	public static boolean leaveGroup(Context context, Group group, String newOwner){
		boolean success = false;
		try {
			if(group != null) {
				// newOwner is passed through unchanged; it is the member chosen to take over
				// ownership, as offered by the ShowGrantOwnership flow.
				NewGroupChatManager.getInstance().requestLeaveGroup(group.getGroupJID(), newOwner);
				RHMDataChat.getInstance().setUpdate(true);
				GroupUtils.deleteGroupThread(group);
				RHMDataChat.getInstance().removeList(context, group.getGroupJID());
				success = true;
			}
		}catch (Exception ex){
			logger.error("Exception", ex);
		}
		return success;
	}

	/**
	 * Resolves who to show as the sender of a message. Returns null when the message is null, or
	 * when it has a user that is missing from UserRepository. Role starts as NONE and the icon
	 * resource id as 0 unless channel data changes them.
	 */
	public static SenderData getSenderData(Message message, String chatJID) {
		SenderData sender = null;
		if (message != null) {
			// No user means a system, channel or group message, so the chat itself is shown as
			// sender.
			if (message.getUser() == null) {
				String userId = XMPPClientConnection.getInstance().getUserIDfromJID(chatJID);
				// Fallback name is the user id derived from the chat JID, used when neither the
				// channel nor the group can be found locally.
				String name = userId;
				if (message.getChannel() != null) {
					Channel currentChannel = ChannelsRepository.getInstance()
							.getChannelsByChannelId(message.getChannel().getChannelId());
					if (currentChannel != null) {
						name = currentChannel.getName();
					}
				} else if (message.getGroup() != null) {
					Group group = GroupRepository.getInstance().getGroupByGroupID(message.getGroup().getGroupID());
					if (group != null) {
						name = group.getGroupName();
					}
				}

				sender = new SenderData(chatJID, name, SenderData.SenderRole.NONE, 0);
			} else {
				User user = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID());
				if (user != null) {
					sender = new SenderData(user.getUserJID(), user.getName(), SenderData.SenderRole.NONE, 0);
					if (message.getChannel() != null) {
						// For channel posts the title model may replace the display name and icon,
						// for example to show the channel name instead of the member name.
						ChatTitleModel sInfo = ChannelsGetNameUtils.getMessageTitle(message, user);
						if (sInfo != null) {
							sender.setResID(sInfo.getIconId());
							if (sInfo.getName() != null) {
								sender.setSenderName(sInfo.getName());
							}
							// A title that reports a group name marks the sender as ADMIN; the
							// channel-user lookup below can still override this either way.
							if (sInfo.isGroupName()) {
								sender.setSenderRole(SenderData.SenderRole.ADMIN);
							}
							if (message.getChannel() != null) {
								ChannelUsers currentChannelUser = ChannelUsersRepository.getInstance().getChannelUsersByChannelUsersID(message.getChannel().getChannelId(), message.getUser().getUserID());
								if (currentChannelUser != null && currentChannelUser.getUserType() != null) {
									// Both OWNER and ADMIN map to ADMIN; every other user type
									// resets the role to NONE even if the title step set ADMIN.
									// With no channel-user record, the earlier role stays.
									switch (currentChannelUser.getUserType()) {
										case OWNER:
										case ADMIN:
											sender.setSenderRole(SenderData.SenderRole.ADMIN);
											break;
										default:
											sender.setSenderRole(SenderData.SenderRole.NONE);
											break;
									}
								}
							}
						}
					}
				}
			}
		}
		return sender;
	}

	/**
	 * Sender for a pending upload: the stored sender user id is converted to a JID and looked up.
	 * Returns null if the upload, its sender or the user record is missing.
	 */
	public static SenderData getSenderData(TempUpload tempUpload) {
		SenderData sender = null;
		if (tempUpload != null) {
			if (tempUpload.getSender() != null) {
				User user = UserRepository.getInstance()
						.getUserByJID(XMPPClientConnection.getInstance().getJIDofUserID(tempUpload.getSender()));
				if (user != null) {
					sender = new SenderData(user.getUserJID(), user.getName(), SenderData.SenderRole.NONE, 0);
				}
			}
		}
		return sender;
	}

	/**
	 * Builds coupon data from the bundle's promo extension and attaches the message text. Callers
	 * must ensure the bundle and its promo extension are present, as getChatData does before
	 * choosing ONLY_COUPON.
	 */
	public static CouponData getCoupon(MessageJsonBundle messageJSONBundle, String body) {
		CouponData coupon = populateCoupon(messageJSONBundle.getPromoExtension());
		coupon.setCouponBody(body);
		return coupon;
	}


	/**
	 * For broadcast messages, swaps in the body stored in BroadcastRepository under the same
	 * packet id. Non-broadcast messages, unknown ids or stored null bodies keep the given text.
	 */
	public static String populateBroadcastMessage(Boolean isBroadcast, String packetID, String body) {
		if (isBroadcast) {
			Broadcast br = BroadcastRepository.getInstance().getBroadcastByID(packetID);
			if (br != null && br.getBody() != null) {
				body = br.getBody();
			}
		}

		return body;
	}

	/**
	 * Classifies a body by text markers, in a fixed order: vCard first, then file-transfer XML
	 * with an early return per file type, then stickers, then channel XML. Broadcast messages get
	 * the COMB_ variants so text can be shown with the attachment. Anything unmatched stays
	 * ONLY_MESSAGE.
	 */
	public static ChattingData.BubbleType getBubbleType(boolean isBroadcast, String body, String bundleExtra) {
		ChattingData.BubbleType bubbleType = ChattingData.BubbleType.ONLY_MESSAGE;
		if (body.contains("BEGIN:VCARD") && body.contains("END:VCARD")) {
			bubbleType = isBroadcast ? ChattingData.BubbleType.COMB_MESSAGE_CONTACT : ChattingData.BubbleType.ONLY_CONTACT;
		} else {
			/* TRANSFER FILE CHECKING */
			if (body.contains("</transfer>") && body.contains("<type>") && body.contains("</type>")) {
				String type = CustomMessageConverter.getInstance().getType(body);
				if (type.equalsIgnoreCase(FilesUtils.FileType.image.name())) {
					if (isBroadcast) {
						return ChattingData.BubbleType.COMB_MESSAGE_PHOTO;
					} else if (body.contains("<body>") && body.contains("</body>")) {
						return ChattingData.BubbleType.COMB_MESSAGE_PHOTO;
					} else {
						return ChattingData.BubbleType.ONLY_PHOTO;
					}
				} else if (type.equalsIgnoreCase(FilesUtils.FileType.audio.name())) {
					return isBroadcast ? ChattingData.BubbleType.COMB_MESSAGE_AUDIO : ChattingData.BubbleType.ONLY_AUDIO;
				} else if (type.equalsIgnoreCase(FilesUtils.FileType.video.name())) {
					return isBroadcast ? ChattingData.BubbleType.COMB_MESSAGE_VIDEO : ChattingData.BubbleType.ONLY_VIDEO;
				} else if (type.equalsIgnoreCase(FilesUtils.FileType.document.name())) {
					return isBroadcast ? ChattingData.BubbleType.COMB_MESSAGE_FILE_TRANSFER : ChattingData.BubbleType.ONLY_FILE_TRANSFER;
				}
			}
			if (Stickers.getInstance().isStickers(body)) {
				bubbleType = ChattingData.BubbleType.ONLY_STICKERS;
			} else if (body.contains("channel") && body.contains("<id>") && body.contains("<name>") && body.contains("<channelKey>")) {
				if (bundleExtra != null) {
					// A bundle that fails to parse is logged and the body is treated as a plain
					// recommendation.
					try {
						MessageJsonBundle messageJBundle = ObjectMapperUtils.getInstance().getObjectMapper().readValue(bundleExtra, MessageJsonBundle.class);
						if (messageJBundle != null && messageJBundle.getMessageType() != null) {
							if (messageJBundle.getMessageType().equals(org.jivesoftware.smack.packet.Message.Type.promoted_channel)) {
								return ChattingData.BubbleType.SYSTEM_PROMOTED;
							}
						}
					} catch (Exception e) {
						logger.error("Exception in parsing channel system extra", e);
					}
				}
				bubbleType = ChattingData.BubbleType.ONLY_RECOMMEND;
			}
		}
		return bubbleType;
	}

	/**
	 * Extracts the <body> text when both tags exist, otherwise uses the whole body, and hands it
	 * to EmoticonUtils with a null NormalMessage; whatever EmoticonUtils returns, null included,
	 * is the result.
	 */
	public static NormalMessage getNormalMessage(String packetID, String body) {
		NormalMessage normalMessage = null;
		String normalBody = body;
		if (body.contains("<body>") && body.contains("</body>")) {
			normalBody = CustomMessageConverter.getInstance().getBody(body);
		}

		normalMessage = EmoticonUtils.populateEmoticon(normalMessage, packetID, normalBody);
		return normalMessage;
	}

	/**
	 * Builds image bubble data from transfer XML. The displayed filename comes from <filename>;
	 * the on-disk name comes from the bundle's local name when present. The local path is the
	 * received or sent image folder plus the base name, and fileExist records whether that file is
	 * there now.
	 */
	public static ImageMessage getImageMessage(boolean incoming, String body, MessageJsonBundle extras) {
		String thumbnail = "";
		if (body.contains("<thumbnail>") && body.contains("</thumbnail>")) {
			thumbnail = CustomMessageConverter.getInstance().getThumbnail(body);
		}
		String imageFilename = null;
		ImageMessage imageMessage = new ImageMessage();
		// Fields start blank so that missing tags leave empty strings rather than nulls; link and
		// filename are overwritten below, with null when their tags are absent.
		imageMessage.setThumnail(thumbnail);
		imageMessage.setImageFilename("");
		imageMessage.setImageLink("");
		imageMessage.setImagePath("");
		imageMessage.setImageProgress(0);
		imageMessage.setImageProgressStatus(0);
		String url = null;
		String imageType = FilesUtils.FileType.image.name();
		if (body.contains("<filename>")) {
			imageFilename = CustomMessageConverter.getInstance().getFileName(body);
			if(imageFilename != null){
				String extension = FilesUtils.getFileExtension(new File(imageFilename));
				// A filename with no extension gets ".jpg", e.g. "IMG_01" becomes "IMG_01.jpg";
				// "IMG_01.png" is unchanged.
				if(extension == null || extension.equalsIgnoreCase("")){
					imageFilename = imageFilename + ".jpg";
				}
			}
		}

		if (body.contains("<url>") && body.contains("</url>")) {
			url = CustomMessageConverter.getInstance().getURL(body);
		}
		imageMessage.setImageLink(url);
		imageMessage.setImageType(imageType);
		imageMessage.setImageFilename(imageFilename);

		String realImageFilename = imageFilename;
		if (extras != null) {
			if (extras.getImageLocalName() != null) {
				realImageFilename = extras.getImageLocalName();
			}
		}
		// Only the last path segment is kept, so "/storage/x/a.jpg" becomes "a.jpg" before it is
		// joined to the app's image folder.
		realImageFilename = getBaseFileName(realImageFilename);

		String thumbPath;
		if (incoming) {
			thumbPath = FilesUtils.getPathReceivedImage() + realImageFilename;
		} else {
			thumbPath = FilesUtils.getPathSentImage() + realImageFilename;
		}
		imageMessage.setFileExist(FilesUtils.isFileExisted(thumbPath));
		imageMessage.setImagePath(thumbPath);
		imageMessage.setImageLocalFilename(realImageFilename);
		return imageMessage;
	}

	/**
	 * Parses a vCard into a ContactMessage; returns null when VcardParser cannot produce a
	 * contact, so callers fall back to the bare builder.
	 */
	public static ContactMessage getContactMessage(String vCardBody) {
		ContactMessage contactMessage = null;
		Contact contact = VcardParser.getInstance().createContact(vCardBody);
		if (contact != null) {
			contactMessage = new ContactMessage();
			contactMessage.setContact(contact);
			contactMessage.setContactName(contact.getDisplayName());
			contactMessage.setVcardString(vCardBody);
		}
		return contactMessage;
	}

	/**
	 * Fills the two passed objects from a delimiter-split broadcast body: vCard parts set the
	 * contact fields, other parts go through EmoticonUtils with normalMessage. The value
	 * populateEmoticon returns is not kept, and when several parts qualify the last one processed
	 * wins.
	 */
	public static void getContactMessageBroadcast(NormalMessage normalMessage, ContactMessage contactMessage, String packetID, String body) {
		String[] temp = CustomMessageConverter.getInstance().splitDelimiter(body);

		for (String aTemp : temp) {
			if (aTemp.contains("BEGIN:VCARD") && aTemp.contains("END:VCARD")) {
				Contact contact = VcardParser.getInstance().createContact(aTemp);
				if (contact != null && contactMessage != null) {
					contactMessage.setContact(contact);
					contactMessage.setContactName(contact.getDisplayName());
					contactMessage.setVcardString(aTemp);
				}
			} else {
				String normalBody = aTemp;
				if (aTemp.contains("<body>") && aTemp.contains("</body>")) {
					normalBody = CustomMessageConverter.getInstance().getBody(aTemp);
				}
				EmoticonUtils.populateEmoticon(normalMessage, packetID, normalBody);
			}

		}

	}

	/**
	 * Always returns a StickerMessage keyed by the raw body; group key and image are filled only
	 * when the sticker is in the currently active set.
	 */
	public static StickerMessage getStickerMessage(String body) {
		StickerMessage stickerMessage = new StickerMessage();
		stickerMessage.setStickerKey(body);
		JSONStickerItem stickerItem = StickerManager.getInstance().getCurrentActiveSticker(body);
		if (stickerItem != null) {
			stickerMessage.setGroupKey(stickerItem.getGroupKey());
			stickerMessage.setImage(stickerItem.getImage());
		}
		return stickerMessage;
	}

	/**
	 * Recommendation bubble: common channel fields plus the localized "share recommend" label as
	 * extra text.
	 */
	public static ChannelMessage getChannelRecommendMessage(String channelBody) {
		ChannelMessage channelMessage = getMandatoryChannelMessage(channelBody);
		channelMessage.setChannelExtra(ContextUtils.getString(R.string.label_share_recommend));
		channelMessage.setChannelMessageType(ChannelMessage.ChannelMessageType.Recommend);
		return channelMessage;
	}

	/**
	 * Promoted-channel bubble: same common channel fields as a recommendation, with no extra
	 * label.
	 */
	public static ChannelMessage getChannelPromoted(String channelBody) {
		ChannelMessage channelMessage = getMandatoryChannelMessage(channelBody);
		channelMessage.setChannelMessageType(ChannelMessage.ChannelMessageType.Promoted_Channel);
		return channelMessage;
	}

	/**
	 * Reads each channel field only when both its opening and closing tags exist, then enriches
	 * from the local channel record. Always returns an object, even when no tag is found.
	 */
	private static ChannelMessage getMandatoryChannelMessage(String channelBody) {
		ChannelMessage channelMessage = new ChannelMessage();

		// set field channel
		if (channelBody.contains("<channelKey>") && channelBody.contains("</channelKey>")) {
			channelMessage.setChannelKey(CustomMessageConverter.getInstance().getChannelKey(channelBody));
		}
		if (channelBody.contains("<name>") && channelBody.contains("</name>")) {
			channelMessage.setChannelName(CustomMessageConverter.getInstance().getName(channelBody));
		}
		if (channelBody.contains("<id>") && channelBody.contains("</id>")) {
			channelMessage.setChannelID(CustomMessageConverter.getInstance().getId(channelBody));
		}
		if (channelBody.contains("<imageUrl>") && channelBody.contains("</imageUrl>")) {
			channelMessage.setChannelImageURL(CustomMessageConverter.getInstance().getImageUrl(channelBody));
		}
		if (channelBody.contains("<desc>") && channelBody.contains("</desc>")) {
			channelMessage.setChannelDesc(CustomMessageConverter.getInstance().getChannelDesc(channelBody));
		}

		try {
			// The id from XML is text; it must parse as an int to find the local channel. A parse
			// failure is logged and the XML-derived fields are kept.
			if (channelMessage.getChannelID() != null) {
				Channel ch = ChannelsRepository.getInstance().getChannelsByChannelId(Integer.parseInt(channelMessage.getChannelID()));
				if (ch != null) {
					if (ch.getImageUrl() != null) {
						// A locally stored image URL takes priority over the one in the message
						// body; subscription status is only known when the channel exists locally.
						channelMessage.setChannelImageURL(ch.getImageUrl());
					}
					channelMessage.setChannelSubscriptionStatus(ChannelStatusUtils.getChannelStatus(ch));
				}
			}
		} catch (Exception e) {
			logger.error("Exception in parsing", e);
		}

		return channelMessage;
	}

	/**
	 * Builds audio bubble data the same way as images: display name from <filename>, local name
	 * from the bundle when present, path under the received or sent audio folder. Returns whatever
	 * FileSharingUtils.populateAudioData gives, and fields are set only when it is non-null.
	 */
	public static AudioData getAudioData(boolean incoming, String body, MessageJsonBundle extras) {
		String audioName = null;
		String url = null;

		if (body.contains("<filename>")) {
			audioName = CustomMessageConverter.getInstance().getFileName(body);
		}

		if (body.contains("<url>") && body.contains("</url>")) {
			url = CustomMessageConverter.getInstance().getURL(body);
		}

		String audioRealFilename = audioName;
		if (extras != null) {
			if (extras.getImageLocalName() != null) {
				audioRealFilename = extras.getImageLocalName();
			}
		}
		audioRealFilename = getBaseFileName(audioRealFilename);

		String audioPath;
		if (incoming) {
			audioPath = FilesUtils.getPathReceivedAudio() + audioRealFilename;
		} else {
			audioPath = FilesUtils.getPathSentAudio() + audioRealFilename;
		}

		AudioData audioData = FileSharingUtils.populateAudioData(audioPath);
		if (audioData != null) {
			audioData.setAudioName(audioName);
			audioData.setImageType(FilesUtils.FileType.audio.name());
			audioData.setImageLink(url);
			audioData.setImageProgress(0);
			audioData.setImageProgressStatus(0);
			audioData.setAudioLocalName(audioRealFilename);
		}
		return audioData;
	}

	/**
	 * Builds document bubble data. Unlike audio, video and images, the bundle's local name is used
	 * only for incoming documents; outgoing ones use <filename>.
	 */
	public static DocumentData getDocumentData(boolean incoming, String body, MessageJsonBundle extras) {
		String documentName = null;
		String url = null;

		if (body.contains("<filename>")) {
			documentName = CustomMessageConverter.getInstance().getFileName(body);
		}

		if (body.contains("<url>") && body.contains("</url>")) {
			url = CustomMessageConverter.getInstance().getURL(body);
		}

		String documentRealName = documentName;
		if (incoming) {
			if (extras != null) {
				if (extras.getImageLocalName() != null) {
					documentRealName = extras.getImageLocalName();
				}
			}
		}
		documentRealName = getBaseFileName(documentRealName);

		String documentPath;
		if (incoming) {
			documentPath = FilesUtils.getPathReceivedDocument() + documentRealName;
		} else {
			documentPath = FilesUtils.getPathSentDocument() + documentRealName;
		}

		DocumentData documentData = FileSharingUtils.populateDocumentData(documentPath, true);
		if (documentData != null) {
			documentData.setDocumentName(documentName);
			documentData.setImageType(FilesUtils.FileType.document.name());
			try {
				// The size comes from the body's length value in bytes and is formatted by
				// FilesUtils.getSize; a missing or non-numeric value is logged and the size stays
				// unset.
				String lengthFile = CustomMessageConverter.getInstance().getLength(body);
				documentData.setDocumentSize(FilesUtils.getSize(Long.parseLong(lengthFile)));
			} catch (Exception e) {
				logger.error("Exception ", e);
			}
			documentData.setImageLink(url);
			documentData.setImageProgress(0);
			documentData.setImageProgressStatus(0);
			documentData.setDocumentLocalName(documentRealName);
		}
		return documentData;

	}

	/**
	 * Builds video bubble data like audio, but never returns null: if populateVideoData yields
	 * nothing, an empty VideoData is filled from the body instead.
	 */
	public static VideoData getVideoData(boolean incoming, String body, MessageJsonBundle extras) {
		String videoName = null;
		String url = null;
		String thumbnail = null;

		if (body.contains("<filename>")) {
			videoName = CustomMessageConverter.getInstance().getFileName(body);
		}

		if (body.contains("<url>") && body.contains("</url>")) {
			url = CustomMessageConverter.getInstance().getURL(body);
		}

		String videoRealFilename = videoName;
		if (extras != null) {
			if (extras.getImageLocalName() != null) {
				videoRealFilename = extras.getImageLocalName();
			}
		}
		videoRealFilename = getBaseFileName(videoRealFilename);

		String videoPath;
		if (incoming) {
			videoPath = FilesUtils.getPathReceivedVideo() + videoRealFilename;
		} else {
			videoPath = FilesUtils.getPathSentVideo() + videoRealFilename;
		}

		VideoData videoData = FileSharingUtils.populateVideoData(videoPath, false);
		if (videoData == null) {
			videoData = new VideoData();
		}
		videoData.setVideoName(videoName);
		videoData.setImageType(FilesUtils.FileType.video.name());
		videoData.setImageLink(url);
		videoData.setImageProgress(0);
		videoData.setImageProgressStatus(0);

		if (body.contains("<thumbnail>") && body.contains("</thumbnail>")) {
			thumbnail = CustomMessageConverter.getInstance().getThumbnail(body);
		}

		videoData.setThumbnail(thumbnail);
		videoData.setVideoLocalName(videoRealFilename);
		return videoData;
	}

	/**
	 * Strips directories from a path and passes null through unchanged; a name with no separator
	 * is returned as is.
	 */
	private static String getBaseFileName(String fileName) {
		return fileName == null ? null : new File(fileName).getName();
	}

	/**
	 * Image bubble for a file still uploading. Progress status is 1 here, while images built from
	 * message bodies start at 0. Filename and local filename are both the last segment of the
	 * upload path.
	 */
	public static ImageMessage getPhotoFromTempUpload(TempUpload tempUpload) {
		ImageMessage imageMessage = new ImageMessage();
		imageMessage.setThumnail(tempUpload.getThumbnail());
		imageMessage.setImagePath(tempUpload.getPath());
		imageMessage.setImageProgressStatus(1);
		boolean fileExist = FilesUtils.isFileExisted(tempUpload.getPath());
		imageMessage.setFileExist(fileExist);
		String fileName = MessageChat.getFileNameFromPath(tempUpload.getPath());
		imageMessage.setImageFilename(fileName);
		imageMessage.setImageLocalFilename(fileName);
		return imageMessage;
	}

	/**
	 * Bubble for a pending outgoing upload, marked not incoming, with sender and time state from
	 * the TempUpload. Upload progress is applied only while the send has not failed. A null or
	 * unknown upload type, or a populate call returning null, gives the builder's base entry.
	 */
	public static ChattingData getChatFromTempUpload(String chatJID, TempUpload tempUpload, boolean failedToSend, boolean fileExist, int progress) {
		ChattingData chattingEntry = null;
		if (tempUpload != null) {
			ChatStateData chatStateData = getTimeState(tempUpload, failedToSend, fileExist);
			SenderData senderData = getSenderData(tempUpload);
			ChattingDataBuilder chatBuilder = new ChattingDataBuilder(chatJID, tempUpload.getTempUploadID(),
					false, tempUpload.getSentTime(), CalendarUtils.getInstance().getTimeHeader(tempUpload.getSentTime()),
					tempUpload.getBroadcast(), chatStateData, senderData);
			// Without an upload type there is no attachment data, so only the common fields set in
			// the builder constructor are produced.
			if (tempUpload.getUploadType() == null) {
				chattingEntry = chatBuilder.getCurrentBuild();
			} else {
				String pathFile = tempUpload.getPath();
				if (tempUpload.getUploadType().equalsIgnoreCase(FilesUtils.FileType.image.name())) {
					ImageMessage imageMessage = getPhotoFromTempUpload(tempUpload);
					if (imageMessage != null) {
						if (!failedToSend) {
							imageMessage.setImageUploadProgress(progress);
						}
						return chatBuilder.buildPhoto(imageMessage);
					}
				} else if (tempUpload.getUploadType().equalsIgnoreCase(FilesUtils.FileType.audio.name())) {
					AudioData audioData = FileSharingUtils.populateAudioData(pathFile);
					if (audioData != null) {
						if (!failedToSend) {
							audioData.setImageUploadProgress(progress);
						}
						return chatBuilder.buildAudio(audioData);
					}
				} else if (tempUpload.getUploadType().equalsIgnoreCase(FilesUtils.FileType.video.name())) {
					// Video thumbnail is taken from the upload record rather than from the file
					// populated here.
					VideoData videoData = FileSharingUtils.populateVideoData(pathFile, false);
					if (videoData != null) {
						if (!failedToSend) {
							videoData.setImageUploadProgress(progress);
						}
						videoData.setThumbnail(tempUpload.getThumbnail());
						return chatBuilder.buildVideo(videoData);
					}
				} else if (tempUpload.getUploadType().equalsIgnoreCase(FilesUtils.FileType.document.name())) {
					DocumentData documentData = FileSharingUtils.populateDocumentData(pathFile, false);
					if (documentData != null) {
						if (!failedToSend) {
							documentData.setImageUploadProgress(progress);
						}
						return chatBuilder.buildFileTransfer(documentData);
					}
				}
				chattingEntry = chatBuilder.getCurrentBuild();
			}
		}
		return chattingEntry;
	}

	/**
	 * Core conversion from one Message to a bubble. Type precedence runs from lowest to highest:
	 * markers from getBubbleType, then coupon (promo extension present) or notification (incoming
	 * with no user), then flag, which beats everything. Example: a flagged coupon is shown as
	 * FLAG_MESSAGE.
	 */
	public static ChattingData getChatData(ChattingDataBuilder chattingDataBuilder, Message currentMessage) {
		ChattingDataBuilder chatBuilder = chattingDataBuilder;
		if (currentMessage == null) {
			return chatBuilder.getCurrentBuild();
		}
		String body = currentMessage.getText();

		// Broadcast text has to be restored before classification, because getBubbleType inspects
		// the body markers.
		body = populateBroadcastMessage(currentMessage.getBroadcast(), currentMessage.getPacketID(), body);
		ChattingData.BubbleType bubbleType = getBubbleType(currentMessage.getBroadcast(), body, currentMessage.getBundleExtra());

		MessageJsonBundle messageJSONBundle = null;
		if (currentMessage.getBundleExtra() != null) {
			ObjectMapper mapper = ObjectMapperUtils.getInstance().getObjectMapper();
			try {
				// The bundle is parsed a second time here (getBubbleType parses its own copy); a
				// parse failure leaves it null, so coupon, target and flag handling are all
				// skipped.
				messageJSONBundle = mapper.readValue(currentMessage.getBundleExtra(), MessageJsonBundle.class);
			} catch (Exception e) {
				logger.error("Exception in parsing json bundle", e);
			}
		}

		if (messageJSONBundle != null && messageJSONBundle.getPromoExtension() != null) {
			bubbleType = ChattingData.BubbleType.ONLY_COUPON;
		} else if (currentMessage.getUser() == null && currentMessage.getIncoming()) {
			bubbleType = ChattingData.BubbleType.ONLY_NOTIFICATION;
		}

		TargetMessage targetMessage = null;
		FlagMessage flagMessage = null;

		if (messageJSONBundle != null) {
			if (messageJSONBundle.getTargetURL() != null) {
				targetMessage = new TargetMessage();
				targetMessage.setTargetURL(messageJSONBundle.getTargetURL());
			}

			// Either flag field set to true flags the message; null fields count as not flagged.
			if ((messageJSONBundle.getIsFlaggedMessage() != null && messageJSONBundle.getIsFlaggedMessage()) ||
					(messageJSONBundle.getIsFlagInAppropriate() != null && messageJSONBundle.getIsFlagInAppropriate())) {

				flagMessage = new FlagMessage();
				flagMessage.setReporter(messageJSONBundle.getReporter());
				flagMessage.setIsFlagMessage(true);

				bubbleType = ChattingData.BubbleType.FLAG_MESSAGE;
			}
		}

		NormalMessage normalMessage = null;
		ChannelMessage channelMessage;
		DocumentData documentData;
		VideoData videoData;
		AudioData audioData;
		ImageMessage imageMessage;
		ContactMessage contactMessage = null;
		StickerMessage stickerMessage;
		CouponData coupon;
		ChattingData chattingEntry;

		switch (bubbleType) {
			case FLAG_MESSAGE:
				// flagMessage is always non-null here, since FLAG_MESSAGE is only chosen in the
				// block that creates it.
				chattingEntry = chatBuilder.buildFlagMessage(flagMessage);
				break;
			case ONLY_MESSAGE:
				normalMessage = getNormalMessage(currentMessage.getPacketID(), body);
				if (normalMessage == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildMessage(normalMessage);
					// Target URLs are attached only to text, combined-photo and photo bubbles;
					// other bubble types ignore them.
					chattingEntry.setTarget(targetMessage);
				}

				break;
			case COMB_MESSAGE_CONTACT:
				// Each split part is a contact or text; later parts overwrite earlier ones of the
				// same kind. Both kinds must end up non-null, otherwise the base entry is used.
				String[] temp = CustomMessageConverter.getInstance().splitDelimiter(body);

				for (String aTemp : temp) {
					if (aTemp.contains("BEGIN:VCARD") && aTemp.contains("END:VCARD")) {
						contactMessage = getContactMessage(aTemp);
					} else {
						normalMessage = getNormalMessage(currentMessage.getPacketID(), aTemp);
					}
				}

				if (normalMessage == null || contactMessage == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildCombMessageContact(normalMessage, contactMessage);
				}
				break;
			case COMB_MESSAGE_AUDIO:
				audioData = getAudioData(currentMessage.getIncoming(), body, messageJSONBundle);
				// Caption text is optional for combined bubbles; without <body> tags normalMessage
				// stays null and is passed to the builder as null.
				if (body.contains("<body>") && body.contains("</body>")) {
					normalMessage = getNormalMessage(currentMessage.getPacketID(), body);
				}

				if (audioData == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildCombMessageAudio(normalMessage, audioData);
				}
				break;
			case COMB_MESSAGE_FILE_TRANSFER:
				documentData = getDocumentData(currentMessage.getIncoming(), body, messageJSONBundle);
				if (body.contains("<body>") && body.contains("</body>")) {
					normalMessage = getNormalMessage(currentMessage.getPacketID(), body);
				}

				if (documentData == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildCombMessageFileTransfer(normalMessage, documentData);
				}
				break;
			case COMB_MESSAGE_PHOTO:
				imageMessage = getImageMessage(currentMessage.getIncoming(), body, messageJSONBundle);
				if (body.contains("<body>") && body.contains("</body>")) {
					normalMessage = getNormalMessage(currentMessage.getPacketID(), body);
				}

				if (imageMessage == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildCombMessagePhoto(normalMessage, imageMessage);
					chattingEntry.setTarget(targetMessage);
				}
				break;
			case COMB_MESSAGE_VIDEO:
				videoData = getVideoData(currentMessage.getIncoming(), body, messageJSONBundle);
				if (body.contains("<body>") && body.contains("</body>")) {
					normalMessage = getNormalMessage(currentMessage.getPacketID(), body);
				}

				if (videoData == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildCombMessageVideo(normalMessage, videoData);
				}
				break;
			case ONLY_AUDIO:
				audioData = getAudioData(currentMessage.getIncoming(), body, messageJSONBundle);
				if (audioData == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildAudio(audioData);
				}
				break;
			case ONLY_COUPON:
				// Coupon type implies a parsed bundle, so the else branch is only defensive.
				if (messageJSONBundle != null) {
					coupon = getCoupon(messageJSONBundle, body);
					chattingEntry = chatBuilder.buildCoupon(coupon);
				} else {
					chattingEntry = chatBuilder.getCurrentBuild();
				}
				break;
			case ONLY_CONTACT:
				contactMessage = getContactMessage(body);
				if (contactMessage == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildContact(contactMessage);
				}
				break;
			case ONLY_FILE_TRANSFER:
				documentData = getDocumentData(currentMessage.getIncoming(), body, messageJSONBundle);
				if (documentData == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildFileTransfer(documentData);
				}
				break;
			case ONLY_NOTIFICATION:
				// Notifications carry group-event markup; getGroupMessage converts it into display
				// text before emoticon handling.
				body = CustomMessageConverter.getInstance().getGroupMessage(body);
				normalMessage = getNormalMessage(currentMessage.getPacketID(), body);
				if (normalMessage == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildNotification(normalMessage);
				}

				break;
			case ONLY_PHOTO:
				imageMessage = getImageMessage(currentMessage.getIncoming(), body, messageJSONBundle);
				if (imageMessage == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildPhoto(imageMessage);
					chattingEntry.setTarget(targetMessage);
				}
				break;
			case ONLY_STICKERS:
				stickerMessage = getStickerMessage(body);
				if (stickerMessage == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildStickers(stickerMessage);
				}
				break;
			case ONLY_RECOMMEND:
				channelMessage = getChannelRecommendMessage(body);
				if (channelMessage == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildRecommend(channelMessage);
				}
				break;
			case ONLY_VIDEO:
				videoData = getVideoData(currentMessage.getIncoming(), body, messageJSONBundle);
				if (videoData == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildVideo(videoData);
				}
				break;
			case SYSTEM_PROMOTED:
				channelMessage = getChannelPromoted(body);
				if (channelMessage == null) {
					chattingEntry = chatBuilder.getCurrentBuild();
				} else {
					chattingEntry = chatBuilder.buildSystemChannel(channelMessage);
				}
				break;
			default:
				chattingEntry = chatBuilder.getCurrentBuild();
				break;
		}
		return chattingEntry;
	}

	/**
	 * Entry point per message: builds the builder with packet id, direction, delay timestamp, time
	 * header, broadcast flag, state and sender, then delegates to getChatData. Returns null for a
	 * missing result, a missing bubble type, or any exception, including a null message.
	 */
	public static ChattingData getChattingData(Message currentMessage, String chatJID, ChatViewType chatViewType) {

		ChattingData chattingEntry;

		try {
			ChattingDataBuilder chatBuilder = new ChattingDataBuilder(chatJID, currentMessage.getPacketID(),
					currentMessage.getIncoming(), currentMessage.getDelayTimestamp(), CalendarUtils.getInstance().getTimeHeader(currentMessage.getDelayTimestamp()),
					currentMessage.getBroadcast(), getTimeState(currentMessage), getSenderData(currentMessage, chatJID));

			chattingEntry = getChatData(chatBuilder, currentMessage);
			if (chattingEntry == null || chattingEntry.getBubbleType() == null) {
				return null;
			}
			// Notification bubbles are centered; all other orientations are left to the builder.
			if (chattingEntry.getBubbleType().equals(ChattingData.BubbleType.ONLY_NOTIFICATION)) {
				chattingEntry.setOrientationType(ChattingData.OrientationType.CENTER);
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
			return null;
		}
		return chattingEntry;
	}

	/**
	 * Converts a list of messages, skipping entries that come back null, and reverses the order by
	 * inserting each at index 0. Example: [m1, m2, m3] gives [b3, b2, b1]. Returns null for a null
	 * list and an empty list for an empty one.
	 */
	public static List<ChattingData> getChatListingFromMessage(List<Message> messageList, String chatJID,
															   ChatViewType chatViewType) {
		if (messageList == null) {
			return null;
		}
		List<ChattingData> bubbleList = new ArrayList<>();
		for (Message msg : messageList) {
			ChattingData bubbleData = getChattingData(msg, chatJID, chatViewType);
			if (bubbleData != null && bubbleData.getBubbleType() != null) {
				bubbleList.add(0, bubbleData);
			}
		}
		return bubbleList;
	}

	/**
	 * Chat state for a stored message: broadcast flag, formatted time, then error, sent and read
	 * flags.
	 */
	public static ChatStateData getTimeState(Message currentMessage) {
		String timeHeader = CalendarUtils.getInstance().getChatTimeFormat(currentMessage.getDelayTimestamp());
		return new ChatStateData(currentMessage.getBroadcast(), timeHeader, currentMessage.getError(), currentMessage.getSent(), currentMessage.getRead());
	}

	/**
	 * Same positions as the Message overload, but failedToSend fills the error slot, fileExist
	 * fills the sent slot and read is always false.
	 */
	public static ChatStateData getTimeState(TempUpload tempUpload, boolean failedToSend, boolean fileExist) {
		String timeHeader = CalendarUtils.getInstance().getChatTimeFormat(tempUpload.getSentTime());
		return new ChatStateData(tempUpload.getBroadcast(), timeHeader, failedToSend, fileExist, false);
	}

	/**
	 * Appends one settings row per ChatFeature value, in enum order, with the localized label, the
	 * theme drawable, -1 and null as the other arguments; existing entries in the list are kept.
	 */
	public static void populateChatFeatureItem(WeakReference<Context> context, List<ChatSettingData> chatSetttingData) {
		for (RHMFeature.ChatFeature aChatFeature : RHMFeature.ChatFeature.values()) {
			Drawable dr = ThemeUtils.getInstance().getDrawable(context, aChatFeature.getImageID());
			chatSetttingData.add(new ChatSettingData(context.get().getString(aChatFeature.getStringID()),
					-1, dr, null));
		}
	}

	/**
	 * Same as the chat version but driven by ChannelFeature values.
	 */
	public static void populateChannelFeatureItem(WeakReference<Context> context, List<ChatSettingData> chatSetttingData) {
		for (RHMFeature.ChannelFeature aChannelFeature : RHMFeature.ChannelFeature.values()) {
			Drawable dr = ThemeUtils.getInstance().getDrawable(context, aChannelFeature.getImageID());
			chatSetttingData.add(new ChatSettingData(context.get().getString(aChannelFeature.getStringID()),
					-1, dr, null));
		}
	}

	/**
	 * Counts stored messages for a single chat (user looked up by JID) or a group chat (group
	 * looked up by JID); returns 0 when the user or group is not found locally.
	 */
	public static long getMessageChatSize(boolean groupChatAct, String chatJID) {
		if (!groupChatAct) {
			User user = UserRepository.getInstance().getUserByJID(chatJID);
			if (user != null) {
				return MessageRepository.getInstance().getMessageSingleChatSize(user.getUserID());
			}
		} else {
			Group group = GroupRepository.getInstance().getGroupByGroupJID(chatJID);
			if (group != null) {
				return MessageRepository.getInstance().getMessageGroupChatSize(group.getGroupID());
			}
		}
		return 0;
	}

	/**
	 * True when text is non-null and contains something other than spaces and newlines; "" and "
	 * \n " are both invalid.
	 */
	public static boolean isMessageValid(String text) {
		return text != null && !isTextAllSpace(text);
	}

	/**
	 * Drops newlines, then requires every remaining character to be a plain space. An empty string
	 * counts as all space, and a tab does not, so "\t" returns false.
	 */
	public static boolean isTextAllSpace(String str) {
		str = str.replace("\n", "");
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != ' ') {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks whether a message belongs to the open chat by resolving its channel, group or user
	 * locally and comparing that key or JID case-insensitively. Channel is checked before group,
	 * group before user. Unknown records or exceptions give false.
	 */
	public static boolean isMessageCurrentChat(Message currentMessage, String chatJID) {
		boolean result = false;
		try {
			if (currentMessage != null) {
				if (currentMessage.getChannel() != null) {
					Channel channelMsg = ChannelsRepository.getInstance().getChannelsByChannelId(currentMessage.getChannel().getChannelId());
					if (channelMsg != null) {
						result = channelMsg.getChannelKey().equalsIgnoreCase(chatJID);
					}
				} else if (currentMessage.getGroup() != null) {
					Group groupMsg = GroupRepository.getInstance().getGroupByGroupID(currentMessage.getGroup().getGroupID());
					if (groupMsg != null) {
						result = groupMsg.getGroupJID().equalsIgnoreCase(chatJID);
					}
				} else if (currentMessage.getGroup() == null && currentMessage.getUser() != null) {
					User userMsg = UserRepository.getInstance().getUserByUserID(currentMessage.getUser().getUserID());
					if (userMsg != null) {
						result = userMsg.getUserJID().equalsIgnoreCase(chatJID);
					}
				}
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception in checking current chat", e);
		}
		return result;
	}

	/**
	 * Compares the open chat JID with an already resolved chat object by its runtime type (Group,
	 * User or Channel); any other type, including null, gives false.
	 */
	public static boolean isMessageCurrentChatBeta(Message currentMessage, Object chat, String currentChatJID) {
		boolean result = false;
		if (currentMessage != null || chat != null) {
			try {
				if (chat instanceof Group) {
					Group gr = (Group) chat;
					result = gr.getGroupJID().equalsIgnoreCase(currentChatJID);
				} else if (chat instanceof User) {
					User user = (User) chat;
					result = user.getUserJID().equalsIgnoreCase(currentChatJID);
				} else if (chat instanceof Channel) {
					Channel channel = (Channel) chat;
					result = channel.getChannelKey().equalsIgnoreCase(currentChatJID);
				}

			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception in checking current chat", e);
			}
		}
		return result;
	}

	/**
	 * Checks whether an incoming packet belongs to the open chat. The packet JID falls back to the
	 * sender address, is normalised according to the view type (room JID for groups, channel JID
	 * for channels, user JID otherwise), and is then compared case-insensitively. Any null input,
	 * or a null normalised JID, gives false.
	 */
	public static boolean isCurrentChat(String packetJID, String from, String currentChatJID, ChatViewType chatView) {
		boolean result = false;
		String packetJIDGet;

		if (packetJID == null) {
			packetJID = from;
		}

		if (packetJID != null && currentChatJID != null && chatView != null) {
			if (chatView == ChatViewType.Group) {
				packetJIDGet = XMPPClientConnection.getInstance().getJIDRoom(packetJID);
			} else if (chatView == ChatViewType.Channel_Subscriber || chatView == ChatViewType.Channel_NonSubscriber) {
				packetJIDGet = XMPPClientConnection.getInstance().getJIDofChannelKey(packetJID);
			} else {
				packetJIDGet = XMPPClientConnection.getInstance().getJIDofUserID(packetJID);
			}
			if (packetJIDGet != null) {
				result = packetJIDGet.equalsIgnoreCase(currentChatJID);
			}
		}
		return result;
	}

	/**
	 * Containment check, not equality: in single chat the participant JID must contain the sender
	 * JID; in group chat any participant in the ParticipantGroup singleton whose contact JID
	 * contains it matches. Exceptions are logged and give false.
	 */
	public static boolean isSenderGroupParticipant(boolean groupChat, String participantJID, String senderJID) {
		try {
			if (!groupChat) {
				if (participantJID.contains(senderJID)) {
					return true;
				}
			} else if (groupChat) {
				int participantCount = ParticipantGroup.getInstance().getCount();

				if (participantCount > 0) {
					for (ParticipantData participant : ParticipantGroup.getInstance().getParticipant()) {
						if (participant != null && participant.getContact() != null) {
							if (participant.getContact().getJid().contains(senderJID)) {
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception in checking download image with user", e);
		}
		return false;

	}

	/**
	 * Maps a promo extension to CouponData. The id goes through intValue and then to a string.
	 * Status is EXPIRED when the end date has passed, otherwise FREE. If redemption info is
	 * present it fills date, code and retrieval, and a redeemed coupon becomes REDEEMED even when
	 * expired.
	 */
	public static CouponData populateCoupon(PromoExtension promo) {
		CouponData couponData = new CouponData();
		couponData.setCouponID(Integer.toString(promo.getId().intValue()));
		couponData.setCouponName(promo.getName());
		couponData.setCouponBrief(promo.getBrief());
		couponData.setCouponType(promo.getType());
		couponData.setCouponImage(promo.getThumbPicture());
		couponData.setCouponValue(promo.getDiscount());
		couponData.setMerchantName(promo.getMerchantName());

		boolean expiredCoupon = false;
		if (promo.getToDate() != null) {
			Date expiredDate = CalendarUtils.getInstance().getPromotionTime(promo.getToDate());
			expiredCoupon = CalendarUtils.getInstance().isExpired(expiredDate);
		}

		couponData.setCouponStatus(expiredCoupon ? CouponData.CouponStatus.EXPIRED : CouponData.CouponStatus.FREE);

		// A null isRedeemed skips all redemption fields, leaving retrieval, code and date unset.
		if (promo.getIsRedeemed() != null) {
			if (promo.getRedeemedAt() != null) {
				couponData.setRedeemDate(CalendarUtils.getInstance().getCouponTime(promo.getRedeemedAt()));
			}

			couponData.setRedeemCode(promo.getRedemptionCode());
			couponData.setCouponRetrieval(promo.getIsRedeemed() ? CouponData.CouponRetrieval.REDEEMED : CouponData.CouponRetrieval.NOT_REDEEMED);
			if (promo.getIsRedeemed()) {
				couponData.setCouponStatus(CouponData.CouponStatus.REDEEMED);
			}
		}

		return couponData;
	}
}
