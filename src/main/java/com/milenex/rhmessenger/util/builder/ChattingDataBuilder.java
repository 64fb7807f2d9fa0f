package com.milenex.rhmessenger.util.builder;

import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.ChannelMessage;
import com.milenex.inphochat.model.ContactMessage;
import com.milenex.inphochat.model.CouponData;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.FlagMessage;
import com.milenex.inphochat.model.ImageMessage;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.model.StickerMessage;
import com.milenex.inphochat.model.VideoData;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.model.SenderData;

import java.util.Date;

/**
 * A class that handles the setting(building) of a chat
 */
public class ChattingDataBuilder {

    /**
     * Every build method mutates and returns this one instance, so a builder yields a single
     * ChattingData. A second build call on the same builder overwrites the bubble type but keeps
     * any payload fields set by earlier calls.
     */
    private ChattingData chattingData;
    /**
     * A constructor for a chat
     *
     * @param chatJID     JID of the chat
     * @param packetID    Uniquely assigned packet ID for a specific chat (used for distinguishing every chat)
     * @param incoming    Checks if the message is a incoming or outgoing chat
     * @param chatDate    Date of the chat
     * @param messageDate Date of the message as text
     * @param isBroadcast Checks if it is a broadcast chat
     * @param time        chat state data
     * @param sender      sender data
     */
    public ChattingDataBuilder(String chatJID, String packetID, boolean incoming,
                               Date chatDate, String messageDate,
                               boolean isBroadcast,
                               ChatStateData time,
                               SenderData sender) {

        // All chat metadata is fixed here. The build methods only add a payload and a bubble type,
        // and none of them replaces this object.
        chattingData = new ChattingData(chatJID, packetID, incoming, chatDate, messageDate, isBroadcast, time, sender);
    }

    /**
     * A method that gets the current chat data
     *
     * @return chat data
     */
    public ChattingData getCurrentBuild() {
        // Returns the live instance rather than a copy, so later build calls change the object a
        // caller already holds.
        return chattingData;
    }

    /**
     * A method that sets a notification to be displayed in a chat
     *
     * @param notification notification data
     * @return chat data, with the notification added
     */
    public ChattingData buildNotification(NormalMessage notification) {
        chattingData.setNotification(notification);
        // ChattingViewBuilder.getView picks the bubble class from the bubble type. Each build
        // method therefore sets it together with its payload, and the last call on a builder
        // decides which bubble is shown.
        chattingData.setBubbleType(ChattingData.BubbleType.ONLY_NOTIFICATION);
        return chattingData;
    }

    /**
     * A method that sets a coupon to be displayed in a chat
     *
     * @param coupon coupon data
     * @return chat data, with coupon added
     */
    public ChattingData buildCoupon(CouponData coupon) {
        chattingData.setCoupon(coupon);
        chattingData.setBubbleType(ChattingData.BubbleType.ONLY_COUPON);
        return chattingData;
    }

    /**
     * A method that sets a recommendation message to be displayed in a chat
     *
     * @param channelMessage channel data to recommend
     * @return chat data with recommendation
     */
    public ChattingData buildRecommend(ChannelMessage channelMessage) {
        chattingData.setChannelMessage(channelMessage);
        chattingData.setBubbleType(ChattingData.BubbleType.ONLY_RECOMMEND);
        return chattingData;
    }

    /**
     * A method that sets a promoted Channel to be displayed in a chat
     *
     * @param channelMessage channel data to promote
     * @return chat data with promoted channel
     */
    public ChattingData buildSystemChannel(ChannelMessage channelMessage) {
        // Uses the same channelMessage field as buildRecommend. Only the bubble type tells a
        // promoted channel from a recommendation.
        chattingData.setChannelMessage(channelMessage);
        chattingData.setBubbleType(ChattingData.BubbleType.SYSTEM_PROMOTED);
        return chattingData;
    }

    /**
     * A method that sets a  text message to be displayed in a chat
     *
     * @param messages text message data
     * @return chat data with text
     */
    public ChattingData buildMessage(NormalMessage messages) {
        chattingData.setText(messages);
        chattingData.setBubbleType(ChattingData.BubbleType.ONLY_MESSAGE);
        return chattingData;
    }

    public ChattingData buildFlagMessage(FlagMessage messages) {
        chattingData.setFlagMessage(messages);
        chattingData.setBubbleType(ChattingData.BubbleType.FLAG_MESSAGE);
        return chattingData;
    }

    /**
     * A method that sets an image sticker to be displayed in a chat
     *
     * @param sticker sticker data
     * @return chat data with sticker
     */
    public ChattingData buildStickers(StickerMessage sticker) {
        chattingData.setSticker(sticker);
        chattingData.setBubbleType(ChattingData.BubbleType.ONLY_STICKERS);
        return chattingData;
    }

    /**
     * A method that sets a contact to be displayed in a chat
     *
     * @param contact contact data
     * @return chat data with contact
     */
    public ChattingData buildContact(ContactMessage contact) {
        chattingData.setContact(contact);
        chattingData.setBubbleType(ChattingData.BubbleType.ONLY_CONTACT);
        return chattingData;
    }

    /**
     * A method that sets a photo to be displayed in a chat
     *
     * @param photo photo data
     * @return chat data with photo
     */
    public ChattingData buildPhoto(ImageMessage photo) {
        chattingData.setPhoto(photo);
        chattingData.setBubbleType(ChattingData.BubbleType.ONLY_PHOTO);
        return chattingData;
    }

    /**
     * A method that sets an audio recording to be displayed in a chat
     *
     * @param audio audio data
     * @return chat data with audio
     */
    public ChattingData buildAudio(AudioData audio) {
        chattingData.setAudio(audio);
        chattingData.setBubbleType(ChattingData.BubbleType.ONLY_AUDIO);
        return chattingData;
    }

    /**
     * A method that sets a video to be displayed in a chat
     *
     * @param video video data
     * @return chat data with video
     */
    public ChattingData buildVideo(VideoData video) {
        chattingData.setVideo(video);
        chattingData.setBubbleType(ChattingData.BubbleType.ONLY_VIDEO);
        return chattingData;
    }
    /**
     * A method that sets a file transfer to be displayed in a chat
     *
     * @param documentData file transfer data
     * @return chat data with file transfer
     */
    public ChattingData buildFileTransfer(DocumentData documentData) {
        // The bubble type must match the DocumentData payload so the view builder creates a
        // file-transfer bubble for it.
        chattingData.setDocumentData(documentData);
        chattingData.setBubbleType(ChattingData.BubbleType.ONLY_FILE_TRANSFER);
        return chattingData;
    }

    /**
     * A method that sets a combined messages and contact to be displayed in a chat
     *
     * @param contact  contact data
     * @param messages text message data
     * @return chat data with messages and contact
     */
    public ChattingData buildCombMessageContact(NormalMessage messages, ContactMessage contact) {
        // A combined bubble carries both the text and the attachment. The two setters write
        // different fields, so their order does not matter. The bubble type must name the
        // combination, or the view builder creates a single-content bubble.
        chattingData.setText(messages);
        chattingData.setContact(contact);
        chattingData.setBubbleType(ChattingData.BubbleType.COMB_MESSAGE_CONTACT);
        return chattingData;
    }

    /**
     * A method that sets a combined messages and photos to be displayed in a chat
     *
     * @param photo    photo data
     * @param messages text message data
     * @return chat data with messages and photo
     */
    public ChattingData buildCombMessagePhoto(NormalMessage messages, ImageMessage photo) {
        chattingData.setText(messages);
        chattingData.setPhoto(photo);
        chattingData.setBubbleType(ChattingData.BubbleType.COMB_MESSAGE_PHOTO);
        return chattingData;
    }

    /**
     * A method that sets a combined messages and videos to be displayed in a chat
     *
     * @param video    video data
     * @param messages text message data
     * @return chat data with messages and video
     */
    public ChattingData buildCombMessageVideo(NormalMessage messages, VideoData video) {
        chattingData.setText(messages);
        chattingData.setVideo(video);
        chattingData.setBubbleType(ChattingData.BubbleType.COMB_MESSAGE_VIDEO);
        return chattingData;
    }

    /**
     * A method that sets a combined messages and audio recordings to be displayed in a chat
     *
     * @param audio    audio data
     * @param messages text message data
     * @return chat data with text and audio
     */
    public ChattingData buildCombMessageAudio(NormalMessage messages, AudioData audio) {
        chattingData.setText(messages);
        chattingData.setAudio(audio);
        chattingData.setBubbleType(ChattingData.BubbleType.COMB_MESSAGE_AUDIO);
        return chattingData;
    }
 /**
     * A method that sets a combined messages and file transfer to be displayed in a chat
     *
     * @param documentData document data
     * @param messages     text message data
     * @return chat data with text and file transfer
     */
    public ChattingData buildCombMessageFileTransfer(NormalMessage messages, DocumentData documentData) {
        chattingData.setText(messages);
        chattingData.setDocumentData(documentData);
        chattingData.setBubbleType(ChattingData.BubbleType.COMB_MESSAGE_FILE_TRANSFER);
        return chattingData;
    }


}
