/*
 * Extends the action bar with a channel layout that adds edit, delete and chat-image controls,
 * looked up after the base init. initiateContent takes resource ids: string ids for the title and
 * the two buttons, and a theme attribute for the chat image. It clears jid and chatViewType but
 * does not call updateState, so the status line keeps its previous visibility. onDeleteState makes
 * the delete button the only visible control of the three while delete mode is on.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;

public class RHMActionBarChannel extends RHMActionBar
{
    protected RHMButton mChatEdit,mChatDelete;
    protected ImageButton mChatChat;

    public RHMActionBarChannel(Context context) {
        super(context, null);
    }

    public RHMActionBarChannel(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public int[] getStyles(){
        return R.styleable.RHMActionBarChannel;
    }
    public int getTypeStyle(){
        return R.styleable.RHMActionBarChannel_rhmActionBarTypeChannel;
    }

    public int getLineStyle(){
        return R.styleable.RHMActionBarChannel_rhmActionBarDividerChannel;
    }

    public int getLayoutID(){
        return R.layout.ui_action_bar_channel;
    }
    /**
     * This runs from the superclass constructor, so these fields must not get field initializers,
     * which would reset them after init.
     */
    @Override
    public void init(Context context){
        super.init(context);
        mChatEdit = (RHMButton)view.findViewById(R.id.action_chat_edit);
        mChatChat = (ImageButton)view.findViewById(R.id.action_chat_chat);
        mChatDelete = (RHMButton)view.findViewById(R.id.action_chat_delete);
    }

    /**
     * The title goes through updateTitle before jid and chatViewType are cleared; chatID is a
     * theme attribute resolved by updateImageButton.
     */
    public void initiateContent(int title,
                                int editID,
                                int chatID,
                                int deleteID,
                                OnClickListener backClick,
                                OnClickListener chatClick,
                                OnClickListener editClick,
                                OnClickListener deleteClick){

        updateTitle(getResources().getString(title));
        jid=null;
        chatViewType = null;

        updateBackClick(backClick);
        updateEditButton(editID, editClick);
        updateDeleteButton(deleteID, deleteClick);
        updateImageButton(chatID, chatClick);
    }

    public void updateEditButton(int title,final OnClickListener editClick){
        if(mChatEdit!=null) {
            mChatEdit.setText(title);
            mChatEdit.setOnClickListener(editClick);
        }
    }

    public void updateDeleteButton(int title,final OnClickListener deleteClick){
        if(mChatDelete!=null) {
            mChatDelete.setText(title);
            mChatDelete.setOnClickListener(deleteClick);
        }
    }

    /**
     * Despite its name, title is a theme attribute id for the drawable, not a string.
     */
    public void updateImageButton(int title,final OnClickListener chatClick){
        if(mChatChat!=null) {
            mChatChat.setImageDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(getContext()), title));
            mChatChat.setOnClickListener(chatClick);
        }
    }

    /**
     * Entering delete mode also switches to the default back icon; leaving it switches to the red
     * close icon.
     */
    @Override
    public void onDeleteState(boolean isInDelete) {
        if(isInDelete){
            if(mChatChat!=null){
                mChatChat.setVisibility(View.GONE);
            }

            if(mChatEdit!=null){
                mChatEdit.setVisibility(View.GONE);
            }

            if(mChatDelete!=null){
                mChatDelete.setVisibility(View.VISIBLE);
            }

            updateDefaultButton();
        }else{
            if(mChatChat!=null){
                mChatChat.setVisibility(View.VISIBLE);
            }

            if(mChatEdit!=null){
                mChatEdit.setVisibility(View.VISIBLE);
            }

            if(mChatDelete!=null){
                mChatDelete.setVisibility(View.GONE);
            }
            updateDefaultRedIcon();
        }
    }
}
