/*
 * Drives the header widgets of one conversation: the right-hand button, the settings panel, the
 * call bar, the unknown-contact bar, the action bar and the chat form. The constructor sets
 * visibility by chat view type, then collapses the settings panel. The button then either toggles
 * that panel, for single and group chats, or opens a channel screen, for the two channel types.
 * isFeatureShown tracks whether the panel is open and chooses the button icon. As an
 * IRHMChatUserUpdate listener it passes user updates to the action bar and the unknown-contact
 * bar. updateName starts a worker that is given this handler, and detach should be called when the
 * screen is torn down.
 */
package com.milenex.rhmessenger.util.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChannelInfoFragmentActivity;
import com.milenex.rhmessenger.listener.IRHMChatUserUpdate;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMActionBar;
import com.milenex.rhmessenger.widget.RHMActionChatCall;
import com.milenex.rhmessenger.widget.RHMActionChatSettings;
import com.milenex.rhmessenger.widget.RHMActionChatUnknown;
import com.milenex.rhmessenger.widget.RHMChatForm;
import com.milenex.sync.contact.model.FindFriendResult;

import java.lang.ref.WeakReference;

public class FeatureHandler implements IRHMChatUserUpdate {

    private final ChatUtils.ChatViewType chatViewType;
    private final RHMActionChatSettings chatSettings;
    private final RHMActionChatCall chatCall;
    private final RHMActionBar chatActionBar;
    private final RHMActionChatUnknown chatUnknown;
    private final RHMChatForm chatForm;
    private final ImageButton mButton;
    private final String jid, name, redirect;
    private final Context context;
    /**
     * True only while the settings panel is visible. It changes only when chatSettings and context
     * are both non-null; otherwise every toggle leaves it false.
     */
    private boolean isFeatureShown;
    /**
     * Holds the latest name worker weakly, so this handler does not keep a finished worker alive.
     */
    private WeakReference<ChattingTask.UpdateUserNameWorker> updateUserNameWorkerRef;

    public FeatureHandler(Context context, ChatUtils.ChatViewType chatViewType,
                          RHMActionBar chatActionBar, RHMActionChatSettings chatSettings,
                          RHMActionChatUnknown chatUnknown, RHMActionChatCall chatCall,
                          RHMChatForm chatForm, ImageButton rightSettingsBtn, String jid, String name, String redirect) {
        this.jid = jid;
        this.name = name;
        this.context = context;
        this.chatViewType = chatViewType;
        this.chatSettings = chatSettings;
        this.chatActionBar = chatActionBar;
        this.chatForm = chatForm;
        this.chatUnknown = chatUnknown;
        this.chatCall = chatCall;
        this.mButton = rightSettingsBtn;
        this.redirect = redirect;
        // Order matters for single, single-blocked and group chats. updateView opens the panel
        // through showChatSettings, which sets the flag true and shows the collapse icon.
        // hideFeatureSettings then closes it, setting the flag false and showing the expand icon.
        // Without this call the screen would start with the panel open.
        updateView();
        hideFeatureSettings();
    }

    /**
     * Each widget that was supplied is detached; null widgets are skipped.
     */
    public void detach() {
        if (chatForm != null) {
            chatForm.detach();
        }
        if (chatSettings != null) {
            chatSettings.detach();
        }
        if (chatCall != null) {
            chatCall.detach();
        }
        if (chatUnknown != null) {
            chatUnknown.detach();
        }
        if (chatActionBar != null) {
            chatActionBar.detach();
        }
    }

    /**
     * Does nothing when chatSettings or context is null, leaving both the flag and the icon
     * untouched.
     */
    private void hideFeatureSettings() {
        if (chatSettings != null && context != null) {
            chatSettings.setVisibility(View.GONE);
            isFeatureShown = false;
            updateButton();
        }
    }

    private void showFeatureSettings() {
        if (chatSettings != null && context != null) {
            chatSettings.setVisibility(View.VISIBLE);
            isFeatureShown = true;
            updateButton();
        }
    }

    /**
     * Sends the block state to every widget that is present, including the settings panel and the
     * form, whatever the chat type.
     */
    public void updateBlock(boolean block) {
        if (chatCall != null) {
            chatCall.updateBlock(block);
        }
        if (chatUnknown != null) {
            chatUnknown.updateBlock(block);
        }
        if (chatActionBar != null) {
            chatActionBar.updateBlock(block);
        }
        if (chatSettings != null) {
            chatSettings.updateBlock(block);
        }
        if (chatForm != null) {
            chatForm.updateBlock(block);
        }
    }

    /**
     * Without a button or a view type, nothing here runs and no click listener is attached.
     */
    private void updateView() {
        if (mButton != null && chatViewType != null) {
            switch (chatViewType) {
                case Single:
                case Single_Block:
                case Group:
                    showCall();
                    showChatSettings();
                    break;
                case Channel_NonSubscriber:
                case Channel_Subscriber:
                    // Channels never show the call bar. GONE frees its layout space, while the
                    // right button stays visible with the channel icon.
                    hideCall();
                    mButton.setVisibility(View.VISIBLE);
                    mButton.setImageDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(context), R.attr.rhmChannelsChattingRight));
                    break;
                case System:
                    hideCall();
                    // INVISIBLE hides the button but keeps its space in the header. System and
                    // unlisted types are treated alike.
                    mButton.setVisibility(View.INVISIBLE);
                    break;
                default:
                    hideCall();
                    mButton.setVisibility(View.INVISIBLE);
                    break;
            }
            // The listener is attached for every type, even when the button was just made
            // invisible.
            mButton.setOnClickListener(onRightButtonClick);
        }
    }


    /**
     * Relies on mButton being non-null; it is only reached from updateView after that check.
     */
    private void showChatSettings() {
        mButton.setVisibility(View.VISIBLE);
        updateButton();
        updateChatSettings();
    }


    /**
     * For single, single-blocked and group chats the icon mirrors the panel: collapse while it is
     * shown, expand while it is hidden. Channels keep their fixed icon, and any other type hides
     * the button.
     */
    private void updateButton() {
        if (mButton == null || chatViewType == null) {
            return;
        }
        switch (chatViewType) {
            case Single:
            case Single_Block:
            case Group:
                mButton.setImageDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(context),
                        isFeatureShown ? R.attr.rhmChattingRightCollapse : R.attr.rhmChattingRightExpand));
                break;
            case Channel_NonSubscriber:
            case Channel_Subscriber:
                mButton.setImageDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(context), R.attr.rhmChannelsChattingRight));
                break;
            default:
                mButton.setVisibility(View.INVISIBLE);
                break;
        }
    }


    private void showCall() {
        if (chatCall != null) {
            chatCall.setVisibility(View.VISIBLE);
        }
    }

    private void hideCall() {
        if (chatCall != null) {
            chatCall.setVisibility(View.GONE);
        }
    }


    /**
     * The jid is first turned into a channel key. The info screen is then opened with the numeric
     * channel ID as a decimal string, isInfo set to true, and CHANNEL_INFO_REQUEST as the request
     * code. If no channel matches, nothing happens.
     */
    private void redirectChannelSetting() {
        Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(XMPPClientConnection.getInstance().getJIDofChannelKey(jid));
        if (channel != null) {
            Bundle bundle = new Bundle();
            bundle.putString("channelID", Integer.toString(channel.getChannelId()));
            bundle.putBoolean("isInfo", true);
            IntentUtils.justSlide(context, ChannelInfoFragmentActivity.class, bundle, true, Constant.CHANNEL_INFO_REQUEST);
        }
    }


    /**
     * This differs from redirectChannelSetting: it first stores a result on the hosting activity,
     * then opens the market info screen.
     */
    private void redirectChannelInfo() {
        Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(XMPPClientConnection.getInstance().getJIDofChannelKey(jid));
        if (channel != null) {
            Bundle bundle = new Bundle();
            // The redirect is forwarded only when it equals one of the four sidebar labels,
            // ignoring case; any other value is dropped.
            if (redirect != null && (redirect.equalsIgnoreCase(context.getString(R.string.sidebar_channels)) ||
                    redirect.equalsIgnoreCase(context.getString(R.string.sidebar_channelsmarket)) ||
                    redirect.equalsIgnoreCase(context.getString(R.string.sidebar_subscription)) ||
                    redirect.equalsIgnoreCase(context.getString(R.string.sidebar_chats)))) {
                bundle.putString("sidebarDirection", redirect);
            }
            // The hosting activity's own launch intent is reused as RESULT_OK data, so whoever
            // started this screen gets sidebarDirection back when it closes. When the context is
            // not an Activity, no result is set.
            if (context instanceof Activity) {
                Intent intent = ((Activity) context).getIntent();
                if (intent != null) {
                    intent.putExtras(bundle);
                }
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
            }
            IntentUtils.onChannelMarketInfoV2(context, channel, "Chats", true);
        }
    }


    /**
     * Flips the panel. If show or hide cannot act, the flag stays as it was and repeated clicks do
     * nothing.
     */
    private void updateChatSettings() {
        if (!isFeatureShown) {
            showFeatureSettings();
        } else {
            hideFeatureSettings();
        }
    }

    public void updateUnknownAddSuccess() {
        if (chatUnknown != null) {
            chatUnknown.onAddUserSuccess();
        }
    }

    public void updateGroupDetails() {
        // Only group chats with an action bar refresh group details.
        if (chatViewType != null && chatViewType.equals(ChatUtils.ChatViewType.Group) && chatActionBar != null) {
            chatActionBar.updateAllGroup();
        }
    }

    public void updateName() {
        // Only plain Single chats qualify; Single_Block and every other type are ignored.
        if (chatViewType != null && chatViewType.equals(ChatUtils.ChatViewType.Single) && chatUnknown != null) {
            // View.post runs the block on the UI thread through the unknown-contact bar's message
            // queue. That queue holds the block if the view is not yet attached.
            chatUnknown.post(new Runnable() {
                @Override
                public void run() {
                    ChattingTask.UpdateUserNameWorker task = new ChattingTask.UpdateUserNameWorker(FeatureHandler.this, jid);
                    updateUserNameWorkerRef = new WeakReference<ChattingTask.UpdateUserNameWorker>(task);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }


    /**
     * Subscribed channels open the market info screen, non-subscribed channels open the channel
     * info screen, and every other type toggles the settings panel.
     */
    private final View.OnClickListener onRightButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (chatViewType != null) {
                switch (chatViewType) {
                    case Channel_Subscriber:
                        redirectChannelInfo();
                        break;
                    case Channel_NonSubscriber:
                        redirectChannelSetting();
                        break;
                    default:
                        updateChatSettings();
                        break;
                }
            }
        }
    };

    /**
     * Returns the context given to the constructor, which may be null.
     */
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onContactUpdate(FindFriendResult result) {
        IntentUtils.onContactUpdate(result);
    }

    /**
     * The action bar receives every user update. The unknown-contact bar reacts only when the
     * user's JID equals this chat's jid, ignoring case, and marks the contact unknown when the
     * user's type is others.
     */
    @Override
    public void onUserUpdate(User user) {
        if (user != null) {
            if (chatActionBar != null) {
                chatActionBar.onUserUpdate(user);
            }
            if (chatUnknown != null && user.getType() != null && user.getUserJID() != null && (jid != null) && user.getUserJID().equalsIgnoreCase(jid)) {
                chatUnknown.updateUnknownNumber((user.getType().equals(User.UserType.others)));
            }
        }
    }

    /**
     * Group and channel updates are ignored by this handler.
     */
    @Override
    public void onGroupUpdate(Group group) {

    }

    @Override
    public void onChannelUpdate(Channel channel) {

    }
}
