/*
 * Holds one chat message as shown in a conversation bubble: JID, packet id, dates, sender and
 * delivery state, plus one payload field per content kind, with bubbleType choosing which payload
 * applies. A caller constructs it, then sets the bubble type and the matching payload through
 * setters. update(Message) later refreshes delivery state and, for promoted and recommend bubbles,
 * rebuilds the channel payload. Upload progress and status calls are routed by bubbleType to the
 * photo, audio, video or document payload, so a bubble whose type and filled payload disagree is
 * left unchanged. Orientation is derived from incoming in the constructor and on each setIncoming
 * call.
 */
package com.milenex.rhmessenger.model;

import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.ChannelMessage;
import com.milenex.inphochat.model.ContactMessage;
import com.milenex.inphochat.model.CouponData;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.FileSharingData;
import com.milenex.inphochat.model.FlagMessage;
import com.milenex.inphochat.model.ImageMessage;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.model.StickerMessage;
import com.milenex.inphochat.model.TargetMessage;
import com.milenex.inphochat.model.VideoData;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.rhmessenger.util.ChatUtils;

import java.util.Date;

public class ChattingData {
	private boolean isSelected, incoming;
	/**
	 * Decides which payload the update and upload methods touch. It is null until setBubbleType or
	 * updateBubbleFlag runs, and each method below handles null differently.
	 */
	private BubbleType bubbleType;
	private OrientationType orientationType;
	private NormalMessage notification, text;

	private TargetMessage target;
	private CouponData coupon;
	private ChannelMessage channelMessage;
	private ContactMessage contact;
	private ImageMessage photo;
	private AudioData audio;
	private DocumentData documentData;
	private VideoData video;
	private StickerMessage sticker;
    private FlagMessage flagMessage;
	private SenderData sender;
	private String chatJID;
	private Date chatDate;
	private String packetID;
	private String messageDate;
	private boolean isBroadcast;
	/**
	 * Delivery state of this message. updateTime replaces the whole object, but its sent and read
	 * flags carry over, and a FAILED upload sets its first flag.
	 */
	private ChatStateData time;

	/**
	 * Goes through setIncoming rather than assigning the field so that orientationType is derived
	 * at once. bubbleType and every payload start null.
	 */
	public ChattingData(String jid, String packetId, boolean incoming, Date date, String messageDate, boolean isBroadcast,
			ChatStateData time, SenderData sender) {
		this.chatJID = jid;
		this.packetID = packetId;
		setIncoming(incoming);
		setChatDate(date);
		this.messageDate = messageDate;
		this.isBroadcast = isBroadcast;
		this.time = time;
		this.sender = sender;
	}

	/**
	 * Refreshes delivery state first, then the channel payload. Both read the same incoming
	 * Message.
	 */
	public void update(Message message) {
		updateTime(message);
		updateBubbleChannel(message);
	}

	/**
	 * Replaces time with the state ChatUtils derives from message but never lets sent or read fall
	 * back. If the old state was read, the new one is forced to sent and read. If only sent, sent
	 * is forced and read comes from the new state. Example: old sent=true, read=false and new
	 * read=true gives sent=true, read=true. Both branches pass false as the first flag, which the
	 * failure path in updateUploadStatus sets to true. time must be non-null on entry, since its
	 * flags are read before it is replaced.
	 */
	private void updateTime(Message message) {
		boolean preSent = time.isSent();
		boolean preRead = time.isRead();
		time = ChatUtils.getTimeState(message);
		if (preRead == true)
			time.update(false, true, preRead);
		else if (preSent == true)
			time.update(false, preSent, time.isRead());
	}

	/**
	 * A null bubbleType is skipped before the switch, because switching on a null enum throws.
	 * Both cases build the same broadcast from the message's broadcast, packet id and text, and
	 * differ only in the ChatUtils wrapper applied to it.
	 */
	private void updateBubbleChannel(Message message) {
		// rebuild the channel message for promoted and recommend bubbles
		if (bubbleType != null)
			switch (bubbleType) {
        case SYSTEM_PROMOTED:
            channelMessage = ChatUtils.getChannelPromoted(ChatUtils.populateBroadcastMessage(message.getBroadcast(), message.getPacketID(), message.getText()));
            break;
        case ONLY_RECOMMEND:
            channelMessage = ChatUtils.getChannelRecommendMessage(ChatUtils.populateBroadcastMessage(message.getBroadcast(), message.getPacketID(), message.getText()));
            break;
        default:
            break;
			}
	}
    /**
     * Marks this bubble as FLAG_MESSAGE and returns the same instance so the call can be chained.
     * The flagMessage payload is set separately through setFlagMessage.
     */
    public ChattingData updateBubbleFlag(){
        this.bubbleType = BubbleType.FLAG_MESSAGE;
        return this;
    }
	/**
	 * Forwards an upload progress value to the payload matching bubbleType. The ONLY_ and
	 * COMB_MESSAGE_ values of a kind share one branch. bubbleType must be non-null here, because
	 * switching on a null enum throws. A missing payload or any other type leaves everything
	 * unchanged.
	 */
	public void updateUpload(int progress) {
		switch (bubbleType) {
		case ONLY_PHOTO:
		case COMB_MESSAGE_PHOTO:
			if (photo != null) {
				photo.setImageUploadProgress(progress);
			}
			break;

		case ONLY_AUDIO:
		case COMB_MESSAGE_AUDIO:
			if (audio != null) {
				audio.setImageUploadProgress(progress);
			}
			break;
		case ONLY_VIDEO:
		case COMB_MESSAGE_VIDEO:
			if (video != null) {
				video.setImageUploadProgress(progress);
			}
			break;
		case ONLY_FILE_TRANSFER:
		case COMB_MESSAGE_FILE_TRANSFER:
			if (documentData != null){
				documentData.setImageUploadProgress(progress);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the upload status on the matching payload and returns true only if that payload's
	 * previous status was FINISH. preStatus starts as NO_UPLOAD, so a null bubbleType, a missing
	 * payload or a non-upload type returns false. Example: a photo moving from FINISH to FAILED
	 * returns true.
	 */
	public boolean updateUploadStatus(int status) {
		boolean result = false;
		if (bubbleType != null) {
			int preStatus = FileSharingData.NO_UPLOAD;
			switch (bubbleType) {
			case ONLY_PHOTO:
			case COMB_MESSAGE_PHOTO:
				if (photo != null) {
					preStatus = photo.getImageProgressStatus();
					photo.setImageProgressStatus(status);
					// When a photo upload finishes, both its thumbnail key and its full path are
					// evicted from the bitmap memory cache, so the next lookup by either key
					// misses the cache.
					if (status == FileSharingData.FINISH) {
						BitmapCache.getInstance().deleteBitmapFromMemoryCache(photo.getImageThumbnailKey());
						BitmapCache.getInstance().deleteBitmapFromMemoryCache(photo.getImagePath());
					}
				}
				break;
			case ONLY_AUDIO:
			case COMB_MESSAGE_AUDIO:
				if (audio != null) {
					preStatus = audio.getImageProgressStatus();
					audio.setImageProgressStatus(status);
				}
				break;
			case ONLY_VIDEO:
			case COMB_MESSAGE_VIDEO:
				if (video != null) {
					preStatus = video.getImageProgressStatus();
					video.setImageProgressStatus(status);
				}
				break;
			case ONLY_FILE_TRANSFER:
			case COMB_MESSAGE_FILE_TRANSFER:
				if (documentData != null){
					preStatus = documentData.getImageProgressStatus();
					documentData.setImageProgressStatus(status);
				}
				break;
			default:
				break;
			}
			// A FAILED status sets the first delivery flag on time for any non-null bubble type
			// and keeps sent and read as they are. This runs even when no payload matched.
			if (status == FileSharingData.FAILED && time != null){
				time.update(true, time.isSent(), time.isRead());
			}
			result = (preStatus == FileSharingData.FINISH);
		}
		return result;

	}

	// getter setter
	public NormalMessage getNotification() {
		return notification;
	}

	public void setNotification(NormalMessage notification) {
		this.notification = notification;
	}

	public ChatStateData getTime() {
		return time;
	}

	public void setTime(ChatStateData time) {
		this.time = time;
	}

	public CouponData getCoupon() {
		return coupon;
	}

	public void setCoupon(CouponData coupon) {
		this.coupon = coupon;
	}

	public ChannelMessage getChannelMessage() {
		return channelMessage;
	}

	public void setChannelMessage(ChannelMessage channelMessage) {
		this.channelMessage = channelMessage;
	}

	public ContactMessage getContact() {
		return contact;
	}

	public void setContact(ContactMessage contact) {
		this.contact = contact;
	}

	public AudioData getAudio() {
		return audio;
	}

	public void setAudio(AudioData audio) {
		this.audio = audio;
	}


	public DocumentData getDocumentData() {
		return documentData;
	}

	public void setDocumentData(DocumentData documentData) {
		this.documentData = documentData;
	}

	public VideoData getVideo() {
		return video;
	}

	public void setVideo(VideoData video) {
		this.video = video;
	}

	public NormalMessage getText() {
		return text;
	}

	public void setText(NormalMessage text) {
		this.text = text;
	}

	public ImageMessage getPhoto() {
		return photo;
	}

	public void setPhoto(ImageMessage photo) {
		this.photo = photo;
	}

	public SenderData getSender() {
		return sender;
	}

	public void setSender(SenderData sender) {
		this.sender = sender;
	}

	public StickerMessage getSticker() {
		return sticker;
	}

	public void setSticker(StickerMessage sticker) {
		this.sticker = sticker;
	}

	public String getChatJID() {
		return chatJID;
	}

	public void setChatJID(String chatJID) {
		this.chatJID = chatJID;
	}

	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public boolean isIncoming() {
		return incoming;
	}

	/**
	 * Orientation is derived here: incoming messages are LEFT and outgoing ones RIGHT. CENTER can
	 * only be set through setOrientationType.
	 */
	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
		setOrientationType(incoming ? OrientationType.LEFT : OrientationType.RIGHT);
	}

	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}

	public boolean isBroadcast() {
		return isBroadcast;
	}

	public void setBroadcast(boolean isBroadcast) {
		this.isBroadcast = isBroadcast;
	}

	public BubbleType getBubbleType() {
		return bubbleType;
	}

	/**
	 * Changing the type changes which payload later update and upload calls touch. Payloads
	 * already set are not cleared.
	 */
	public void setBubbleType(BubbleType bubbleType) {
		this.bubbleType = bubbleType;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public OrientationType getOrientationType() {
		return orientationType;
	}

	public void setOrientationType(OrientationType orientationType) {
		this.orientationType = orientationType;
	}

	public TargetMessage getTarget() {
		return target;
	}

	public void setTarget(TargetMessage target) {
		this.target = target;
	}

	public enum OrientationType {
		LEFT, CENTER, RIGHT;
	}

    public Date getChatDate() {
        return chatDate;
    }

    public void setChatDate(Date chatDate) {
        this.chatDate = chatDate;
    }

    /**
     * The upload methods handle the ONLY_ and COMB_MESSAGE_ values of the same kind in one branch.
     * update() rebuilds the channel payload only for SYSTEM_PROMOTED and ONLY_RECOMMEND.
     * updateBubbleFlag sets FLAG_MESSAGE.
     */
    public enum BubbleType {
        ONLY_NOTIFICATION,
        ONLY_MESSAGE,
        ONLY_CONTACT,
        ONLY_PHOTO,
        ONLY_STICKERS,
        ONLY_AUDIO,
        ONLY_VIDEO,
        ONLY_COUPON,
        ONLY_RECOMMEND,
        COMB_MESSAGE_CONTACT,
        COMB_MESSAGE_PHOTO,
        COMB_MESSAGE_AUDIO,
        COMB_MESSAGE_VIDEO,
        SYSTEM_PROMOTED,
        ONLY_FILE_TRANSFER,
        COMB_MESSAGE_FILE_TRANSFER,
        FLAG_MESSAGE
    }

	public FlagMessage getFlagMessage() {
		return flagMessage;
	}

	public void setFlagMessage(FlagMessage flagMessage) {
		this.flagMessage = flagMessage;
	}

}
