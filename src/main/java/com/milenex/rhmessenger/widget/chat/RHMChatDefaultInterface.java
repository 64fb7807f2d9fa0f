package com.milenex.rhmessenger.widget.chat;

import android.graphics.drawable.Drawable;

import com.milenex.inphochat.model.ChatMessage;

/**
 * This interface is contain basic declarations for the view because there
 * are so many objects there need to do basic operation which means reference
 * to view on memory and background operations.
 */
public interface RHMChatDefaultInterface extends RHMChatTimeInterface {

    //To get the layout for the inflation
    int getLayoutID();

    //To give the sender type
    ChatMessage.SenderType getSenderType();

    //get the background drawable for every view
    Drawable getBackgroundDrawable();

    //To release the resources
    void detach();

    //Get Background color
    int getBackgroundColor();
}
