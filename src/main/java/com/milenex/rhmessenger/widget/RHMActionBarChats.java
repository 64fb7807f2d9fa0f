/*
 * Adds broadcast and group-creation buttons to the channel action bar used on the chats screen. It
 * gives the parent its own styleable array, attribute indices and layout, then looks up the two
 * buttons after the parent's init has run. initiateContent runs the parent setup and then attaches
 * the two click handlers through the update methods. Both handlers check connectivity first. With
 * a connection they empty the shared BroadcastMessage list and slide to the next screen; without
 * one they show a no-internet notice, but only when the context is an Activity that is not
 * finishing.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.BroadcastMessage;
import com.milenex.rhmessenger.data.ChatStatus;
import com.milenex.rhmessenger.fragmentactivity.BroadcastFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.GroupFragmentActivity;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;

public class RHMActionBarChats extends RHMActionBarChannel {
    private RHMButton mBroadcast;
    private RHMButton mGroup;

    public RHMActionBarChats(Context context) {
        super(context, null);
    }

    public RHMActionBarChats(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] getStyles() {
        return R.styleable.RHMActionBarChats;
    }

    @Override
    public int getTypeStyle() {
        return R.styleable.RHMActionBarChats_rhmActionBarTypeChats;
    }

    @Override
    public int getLineStyle() {
        return R.styleable.RHMActionBarChats_rhmActionBarDividerChats;
    }

    @Override
    public int getLayoutID() {
        return R.layout.ui_action_bar_chats;
    }

    @Override
    public void init(Context context) {
        // The button lookups below search the inherited view, so they must run after the parent's
        // init, not before it.
        super.init(context);
        mBroadcast = (RHMButton) view.findViewById(R.id.action_chat_broadcast);
        mGroup = (RHMButton) view.findViewById(R.id.action_chat_group);
    }

    @Override
    public void initiateContent(int titleID, int rightID, int imageID, int deleteID, View.OnClickListener backClick,
            View.OnClickListener imageClick, View.OnClickListener rightClick,
            View.OnClickListener deleteClick) {
        super.initiateContent(titleID, rightID, imageID, deleteID, backClick, imageClick, rightClick,
                deleteClick);
        // Listeners are attached only after the parent setup has finished. A button missing from
        // the layout stays null and is skipped by the update methods.
        updateGroupButton();
        updateBroadcastButton();
    }
    
    public void updateGroupButton(){
        if (mGroup != null) {
            mGroup.setOnClickListener(groupClick);
        }
    }
    
    public void updateBroadcastButton(){
        if (mBroadcast != null) {
            mBroadcast.setOnClickListener(broadcastClick);
        }
    }

    private final View.OnClickListener broadcastClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkManager.getInstance().isConnectingToInternet()) {
                // Before opening the broadcast screen, this sets the shared chat status to single
                // chat and empties the shared broadcast message list.
                ChatStatus.getInstance().setSingleChat();
                BroadcastMessage.getInstance().removeAll();
                IntentUtils.justSlide(getContext(), BroadcastFragmentActivity.class, new Bundle(), true,
                        11);
            } else {
                // The notice is raised only for an Activity context that is not finishing, so
                // nothing is shown for a closing screen or for a non-Activity context.
                if (getContext() != null && getContext() instanceof Activity
                        && !((Activity) getContext()).isFinishing()) {
                    ResponseErrorUtils.noInternetConnection(getContext());
                }
            }
        }
    };

    private final View.OnClickListener groupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkManager.getInstance().isConnectingToInternet()) {
                // If the XMPP connection is no longer authenticated, a re-login is requested.
                // Navigation then goes ahead right after that call, whatever its outcome.
                if (!XMPPClientConnection.getInstance().getConnection().isAuthenticated()) {
                    RHMAuthenticationService.getInstance().reLogin();
                }
                // Unlike the broadcast path, this path leaves the chat status untouched and only
                // clears the shared broadcast list.
                BroadcastMessage.getInstance().removeAll();
                IntentUtils.justSlide(getContext(), GroupFragmentActivity.class, new Bundle(), true,
                        Constant.CREATE_GROUP_REQUEST);
            } else {
                if (getContext() != null && getContext() instanceof Activity
                        && !((Activity) getContext()).isFinishing()) {
                    ResponseErrorUtils.noInternetConnection(getContext());
                }
            }
        }
    };
}
