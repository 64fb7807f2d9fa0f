/*
 * Turns one ChattingData into a chat bubble view for display. getView first rejects data with no
 * bubble or orientation type. It then picks a left, right or center bubble class from the
 * orientation and bubble type, and stores the new bubble both in a fresh ChatAdapter.ViewHolder
 * field and in a local view reference. A second switch, on the bubble type alone, reads that same
 * holder field back and hands it to bindContent, which fills the bubble from the chat data and the
 * user's font size. The two switches must therefore agree on which holder field each bubble type
 * uses.
 */
package com.milenex.rhmessenger.util.builder;

import android.content.Context;
import android.view.View;

import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.rhmessenger.adapter.ChatAdapter;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleAudioLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleAudioRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleContactLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleContactRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleCouponLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleCouponRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleFileTransferLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleFileTransferRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageAudioLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageAudioRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageContactLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageContactRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageFileTransferLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageFileTransferRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessagePhotoLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessagePhotoRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageVideoLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleMessageVideoRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleNotificationCenter;
import com.milenex.rhmessenger.widget.bubble.RHMBubblePhotoLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubblePhotoRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubblePromotedLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubblePromotedRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleRecommendLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleRecommendRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleStickerLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleStickerRight;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleVideoLeft;
import com.milenex.rhmessenger.widget.bubble.RHMBubbleVideoRight;
import com.milenex.rhmessenger.widget.bubble.library.IRHMBubbleUpdate;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleParent;

/**
 * A class that handles the build of different chat types
 * It is responsible for determining the viewHolder type of the object
 */
public class ChattingViewBuilder {

    /**
     * A function that builds the view type of the chat (message, photo, etc.)
     * and Bind the content to the layout design
     * @param activity The current context
     * @param chattingData The data handler in the chat which requires their respected bubble design to be displayed
     * @param personalSetting The personal settings of the User (Font Size, etc.)
     * @param chatViewType The type of chat view the bubble is shown in
     * @return the bubble view, or null if the chat data is incomplete
     */
    public static View getView(Context activity, ChattingData chattingData,
                               PersonalSetting personalSetting, ChatUtils.ChatViewType chatViewType) {

        // Stays null when no branch below creates a bubble, and in that case getView returns null.
        RHMBubbleParent view = null;
        // Both enum values are switched on below, and a Java switch on a null enum throws
        // NullPointerException, so incomplete data is turned away here instead.
        if (chattingData==null || chattingData.getOrientationType()==null || chattingData.getBubbleType()==null){
                return null;
        }
        ChattingData.OrientationType orientationType = chattingData.getOrientationType();
        ChattingData.BubbleType bubbleType = chattingData.getBubbleType();
                //The container in which the data is stored within the object
        ChatAdapter.ViewHolder holder = new ChatAdapter.ViewHolder();
        // LEFT and RIGHT each pick the side-specific subclass of a bubble, while a notification
        // gets the same RHMBubbleNotificationCenter class in every orientation.
        switch (orientationType) {
            case LEFT:{

                        // Every case stores the bubble in the holder field that the binding switch
                        // below reads for the same bubble type. A bubble type added here needs a
                        // matching case there, or its bubble is returned without content.
                        switch (bubbleType) {
                            case ONLY_RECOMMEND: {
                                holder.mRecommend = new RHMBubbleRecommendLeft(activity);
                                view = holder.mRecommend;
                                break;
                            }

                            case ONLY_COUPON:
                            {
                                holder.mCoupon = new RHMBubbleCouponLeft(activity);
                                view = holder.mCoupon;
                                break;
                            }
                            case ONLY_CONTACT:
                            {
                                holder.mContact = new RHMBubbleContactLeft(activity);
                                view = holder.mContact;
                                break;
                            }
                            // ONLY_MESSAGE and the default case below build the same left message
                            // class into mMessage, but only ONLY_MESSAGE is later bound.
                            case ONLY_MESSAGE: {
                                holder.mMessage = new RHMBubbleMessageLeft(activity);
                                view = holder.mMessage;
                                break;
                            }
                            case ONLY_PHOTO: {
                                holder.mPhoto = new RHMBubblePhotoLeft(activity);
                                view = holder.mPhoto;
                                break;
                            }
                            case ONLY_STICKERS:{
                                holder.mSticker = new RHMBubbleStickerLeft(activity);
                                view = holder.mSticker;
                                break;
                            }
                            case ONLY_VIDEO:{
                                holder.mVideo = new RHMBubbleVideoLeft(activity);
                                view = holder.mVideo;
                                break;
                            }

                            case ONLY_AUDIO:{
                                holder.mAudio = new RHMBubbleAudioLeft(activity);
                                view = holder.mAudio;
                                break;
                            }
                            case SYSTEM_PROMOTED:{
                                holder.mPromoted = new RHMBubblePromotedLeft(activity);
                                view = holder.mPromoted;
                                break;
                            }
                            case COMB_MESSAGE_CONTACT:{
                                holder.mMessageContact = new RHMBubbleMessageContactLeft(activity);
                                view = holder.mMessageContact;
                                break;
                            }
                            case COMB_MESSAGE_PHOTO:{
                                holder.mMessagePhoto = new RHMBubbleMessagePhotoLeft(activity);
                                view = holder.mMessagePhoto;
                                break;
                            }
                            case COMB_MESSAGE_AUDIO:{
                                holder.mMessageAudio = new RHMBubbleMessageAudioLeft(activity);
                                view = holder.mMessageAudio;
                                break;
                            }

                            case COMB_MESSAGE_VIDEO:{
                                holder.mMessageVideo = new RHMBubbleMessageVideoLeft(activity);
                                view = holder.mMessageVideo;
                                break;
                            }
                            // File transfer bubbles go into the two rhmBubble-named holder fields,
                            // and the binding switch reads those same two fields.
                            case ONLY_FILE_TRANSFER:{
                                holder.rhmBubbleOnlyFileTransfer = new RHMBubbleFileTransferLeft(activity);
                                view = holder.rhmBubbleOnlyFileTransfer;
                                break;
                            }
                            case COMB_MESSAGE_FILE_TRANSFER:{
                                holder.rhmBubbleCombMessageFileTransfer = new RHMBubbleMessageFileTransferLeft(activity);
                                view = holder.rhmBubbleCombMessageFileTransfer;
                                break;
                            }

                            case ONLY_NOTIFICATION:{
                                holder.mNotification = new RHMBubbleNotificationCenter(activity);
                                view = holder.mNotification;
                                break;
                            }
                            // Reached by bubble types with no case above, such as FLAG_MESSAGE set
                            // by ChattingDataBuilder.buildFlagMessage. The left message bubble is
                            // created, but the binding switch has no FLAG_MESSAGE case, so this
                            // bubble is returned without initiateContent being called.
                            default:{
                                holder.mMessage = new RHMBubbleMessageLeft(activity);
                                view = holder.mMessage;
                                break;
                            }
                }

                // Ends the LEFT case. Without it, control would fall into the RIGHT branch and
                // replace the left bubble in the holder and in view with a right one.
                break;
            }
            // Any orientation value other than LEFT and CENTER is drawn as RIGHT. Placing default
            // before CENTER does not capture CENTER, because Java matches an explicit case label
            // first, wherever default sits.
            case RIGHT:
            default:
                switch (bubbleType){

                    // The cases run in a different order from the LEFT branch. Order has no effect
                    // since each case ends in break, and the same sixteen bubble types are covered
                    // on both sides.
                    case ONLY_RECOMMEND:{
                        holder.mRecommend = new RHMBubbleRecommendRight(activity);
                        view = holder.mRecommend;
                        break ;
                    }

                    case COMB_MESSAGE_CONTACT:{
                        holder.mMessageContact = new RHMBubbleMessageContactRight(activity);
                        view = holder.mMessageContact;
                        break;
                    }
                    case COMB_MESSAGE_PHOTO:{
                        holder.mMessagePhoto = new RHMBubbleMessagePhotoRight(activity);
                        view = holder.mMessagePhoto;
                        break;
                    }

                    case  COMB_MESSAGE_VIDEO:{
                        holder.mMessageVideo = new RHMBubbleMessageVideoRight(activity);
                        view = holder.mMessageVideo;
                        break;
                    }

                    case COMB_MESSAGE_AUDIO:{
                        holder.mMessageAudio = new RHMBubbleMessageAudioRight(activity);
                        view = holder.mMessageAudio;
                        break;
                    }

                    case COMB_MESSAGE_FILE_TRANSFER:{
                        holder.rhmBubbleCombMessageFileTransfer= new RHMBubbleMessageFileTransferRight(activity);
                        view = holder.rhmBubbleCombMessageFileTransfer;
                        break;
                    }

                case ONLY_MESSAGE:{
                    holder.mMessage = new RHMBubbleMessageRight(activity);
                    view = holder.mMessage;
                    break;
                }
                case ONLY_COUPON:{
                    holder.mCoupon = new RHMBubbleCouponRight(activity);
                    view = holder.mCoupon;
                    break;

                }case  ONLY_AUDIO:{
                    holder.mAudio= new RHMBubbleAudioRight(activity);
                    view = holder.mAudio;
                    break;
                }
                case ONLY_CONTACT:{
                    holder.mContact = new RHMBubbleContactRight(activity);
                    view = holder.mContact;
                    break;
                }
                case SYSTEM_PROMOTED:{
                    holder.mPromoted = new RHMBubblePromotedRight(activity);
                    view = holder.mPromoted;
                    break;
                }
                case ONLY_PHOTO:{
                    holder.mPhoto = new RHMBubblePhotoRight(activity);
                    view = holder.mPhoto;
                    break;
                }
                case ONLY_STICKERS:{
                    holder.mSticker = new RHMBubbleStickerRight(activity);
                    view = holder.mSticker;
                    break;

                } case ONLY_VIDEO:{
                    holder.mVideo = new RHMBubbleVideoRight(activity);
                    view = holder.mVideo;
                    break;
                }
                    case ONLY_FILE_TRANSFER:{
                    holder.rhmBubbleOnlyFileTransfer = new RHMBubbleFileTransferRight(activity);
                    view = holder.rhmBubbleOnlyFileTransfer;
                    break;
                }
                    case ONLY_NOTIFICATION:{
                        holder.mNotification = new RHMBubbleNotificationCenter(activity);
                        view = holder.mNotification;
                        break;
                    }
                    // Same fallback as the LEFT branch: a right-hand message bubble kept in
                    // mMessage and not bound by the switch below.
                    default:{
                        holder.mMessage = new RHMBubbleMessageRight(activity);
                        view = holder.mMessage;
                        break;
                    }

                }
                // Ends the RIGHT and default case. Without it, control would run into the CENTER
                // block, which for a notification would build a second RHMBubbleNotificationCenter
                // and replace the first.
                break;
            // Only notifications get a centered bubble. Any other bubble type leaves view and
            // every holder field null, so bindContent skips it and getView returns null. As the
            // last case, it needs no break.
            case CENTER:{
                switch (bubbleType){
                    case ONLY_NOTIFICATION:{
                        holder.mNotification = new RHMBubbleNotificationCenter(activity);
                        view = holder.mNotification;
                        break;
                    }

                }
            }


        }

        // Passed as false to every bindContent call made by getView.
        boolean showHeader= false;
        // Switches on bubble type only, because the orientation switch has already put the left,
        // right or center bubble into the field each case here reads. A type with no case here,
        // such as FLAG_MESSAGE, is not bound at all.
        switch (bubbleType){
            case ONLY_MESSAGE:{
                bindContent(holder.mMessage,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }

            case ONLY_PHOTO:{
                bindContent(holder.mPhoto,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case ONLY_VIDEO:{
                bindContent(holder.mVideo,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case ONLY_AUDIO:{
                bindContent(holder.mAudio,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case ONLY_COUPON:{
                bindContent(holder.mCoupon,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case SYSTEM_PROMOTED:{
                bindContent(holder.mPromoted,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case ONLY_RECOMMEND:{
                bindContent(holder.mRecommend,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case ONLY_STICKERS:{
                bindContent(holder.mSticker,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case ONLY_CONTACT:{
                bindContent(holder.mContact,showHeader,chattingData,personalSetting,chatViewType);
                break;

            }
            case COMB_MESSAGE_AUDIO:{
                bindContent(holder.mMessageAudio,showHeader,chattingData,personalSetting,chatViewType);
                break;

            }
            case COMB_MESSAGE_PHOTO:{
                bindContent(holder.mMessagePhoto,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case  COMB_MESSAGE_VIDEO:{
                bindContent(holder.mMessageVideo,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case COMB_MESSAGE_CONTACT:{
                bindContent(holder.mMessageContact,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case  ONLY_FILE_TRANSFER:{
                bindContent(holder.rhmBubbleOnlyFileTransfer,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }
            case COMB_MESSAGE_FILE_TRANSFER:{
                bindContent(holder.rhmBubbleCombMessageFileTransfer,showHeader,chattingData,personalSetting,chatViewType);
                break;

            } case ONLY_NOTIFICATION:{
                // mNotification is set for ONLY_NOTIFICATION in all three orientations, so this
                // case binds in every one of them.
                bindContent(holder.mNotification,showHeader,chattingData,personalSetting,chatViewType);
                break;
            }

        }
        // The returned object is the same one held by the holder field that was just bound. It is
        // null here only when the orientation is CENTER and the bubble type is not
        // ONLY_NOTIFICATION.
        return view;
    }

    /**
     * Binds the information within the object to the design
     * @param view is the given design of the chat
     * @param showHeader whether the bubble shows its header
     * @param chattingData The data within the chat
     * @param personalSetting The personal settings set by the user
     * @param chatViewType The type of chat view the bubble is shown in
     */
    private static void bindContent(IRHMBubbleUpdate view, boolean showHeader,
                                    ChattingData chattingData,
                                    PersonalSetting personalSetting,
                                    ChatUtils.ChatViewType chatViewType) {

        // The holder field is null when the CENTER branch made no bubble, and this check skips
        // that case. Whenever view is non-null, personalSetting must be non-null too, since
        // getFontSize is called on it. The third and fourth arguments are always false and null
        // from this method.
        if (view != null)
            view.initiateContent(
                    showHeader,
                    personalSetting.getFontSize(),
                    false, null,
                    chattingData, chatViewType);

    }
}
