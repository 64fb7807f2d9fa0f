/*
 * Builds the lists of labelled, themed entries shown on chat-info, promotion and channel-market
 * screens. Each builder takes a WeakReference to a Context, resolves a localized string and a
 * theme drawable through ThemeUtils for every entry, and returns a new list in a fixed order. Some
 * builders choose labels or icons from boolean flags, while getDefaultList and getFeatureList hand
 * the filling to ChatUtils. The shared instance also holds one list that callers can store and
 * read back.
 */
package com.milenex.rhmessenger.data;

import android.content.Context;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Data for ChatSetting list
 */
public class ChatSetting {
    
    /**
     * Eager shared instance; because the constructor is public, other code can create independent
     * instances, each with its own list.
     */
    private static ChatSetting instance = new ChatSetting();

    /**
     * Starts empty; setList stores the caller's list itself, and getList returns that same live
     * list.
     */
    private ArrayList<ChatSettingData> list;

    public static ChatSetting getInstance() {
        return instance;
    }

    public ChatSetting() {
        list = new ArrayList<ChatSettingData>();
    }

    public List<ChatSettingData> getList() {
        return list;
    }

    public void setList(ArrayList<ChatSettingData> list) {
        this.list = list;
    }
    
    /**
     * Setting List
     * @param context
     * @return
     */
    public ArrayList<ChatSettingData> getSampleList(WeakReference<Context> context){
        // Always returns two entries, block first and add second.
        ArrayList<ChatSettingData> listdata = new ArrayList<ChatSettingData>();
        ChatSettingData item;
        
        item = new ChatSettingData(context.get().getString(R.string.chat_user_block), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoBlock), null);
        listdata.add(item);
        
        item = new ChatSettingData(context.get().getString(R.string.chat_user_add), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoAddFriends), null);
        listdata.add(item);
        
        return listdata;
    }
    
	/**
	 * Settings data
	 * @param context
	 * @return
	 */
	public List<ChatSettingData> getDefaultList(WeakReference<Context> context){
		// Only a null WeakReference yields null here; otherwise a new list filled by
		// ChatUtils.populateChatFeatureItem is returned.
		if(context != null){
			List<ChatSettingData> listdata = new ArrayList<ChatSettingData>();
			//Populate Item
			ChatUtils.populateChatFeatureItem(context, listdata);
			return listdata;
		}
		return null;
	}

	/**
	 * Settings data
	 * @param context
	 * @return
	 */
	public List<ChatSettingData> getFeatureList(ChatUtils.ChatViewType type, WeakReference<Context> context){
		// Returns null only when the reference is null; type must not be null, because switching
		// on a null enum throws a NullPointerException.
		if(context != null){
			List<ChatSettingData> listdata = new ArrayList<ChatSettingData>();
			//Populate Item
			switch(type){
				// Both channel view types fill the same channel feature entries, so subscribers
				// and non-subscribers get identical lists here; every other type gets the chat
				// feature entries.
				case Channel_NonSubscriber:{
					ChatUtils.populateChannelFeatureItem(context, listdata);
					break;
				}
				case Channel_Subscriber:{
					ChatUtils.populateChannelFeatureItem(context, listdata);
					break;
				}
				default:{
					ChatUtils.populateChatFeatureItem(context, listdata);
					break;
				}
			}
			return listdata;
		}
		return null;
	}
	
    /**
     * Method to return ArrayList of ChatSettingData
     * @param context -- context
     * @return
     */
    public ArrayList<ChatSettingData> getChatFeatureList(WeakReference<Context> context, boolean isNotifyOff, boolean isBlocked){
        ChatSettingData item;
        // Builds eight entries in this order: call, notification, block or unblock, photos,
        // settings, then three entries labelled "Blank". For example, isNotifyOff true with
        // isBlocked false gives call, notification with the ON icon, block, photos, settings,
        // Blank, Blank, Blank.
        ArrayList<ChatSettingData> listdata = new ArrayList<ChatSettingData>();
        
        //Adding Inpho Call
        item = new ChatSettingData(context.get().getString(R.string.chat_item_call), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoCall), null);
        listdata.add(item);
        
        // The label is the same in both branches and only the icon changes: ON when isNotifyOff is
        // true, OFF otherwise.
        if(isNotifyOff){
            //Adding notification
            item = new ChatSettingData(context.get().getString(R.string.chat_user_notification), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoNotificationON), null);
            listdata.add(item);
        }else{
            //Adding notification
            item = new ChatSettingData(context.get().getString(R.string.chat_user_notification), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoNotificationOFF), null);
            listdata.add(item);
        }
        
        // Here the label follows isBlocked while the icon stays the block drawable in both cases.
        if(isBlocked){
            //Adding un block
            item = new ChatSettingData(context.get().getString(R.string.chat_user_unblock), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoBlock), null);
            listdata.add(item);
        }else{
            //Adding block
            item = new ChatSettingData(context.get().getString(R.string.chat_user_block), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoBlock), null);
            listdata.add(item);
        }
        
        //Adding photo
        item = new ChatSettingData(context.get().getString(R.string.chat_user_photos), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoPhotos), null);
        listdata.add(item);
        
        //Adding setting
        item = new ChatSettingData(context.get().getString(R.string.action_settings), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoSettings), null);
        listdata.add(item);
        
        //Adding empty 
        item = new ChatSettingData("Blank", -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoCall), null);
        listdata.add(item);
        
        //Adding empty 
        item = new ChatSettingData("Blank", -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoCall), null);
        listdata.add(item);
        
        //Adding empty 
        item = new ChatSettingData("Blank", -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoCall), null);
        listdata.add(item);
        
        return listdata;
    }
    
    /**
     * Method to return ArrayList of group chat ChatSettingData
     * @param context
     * @param isNotifyOff
     * @return
     */
    public ArrayList<ChatSettingData> getChatGroupFeatureList(WeakReference<Context> context, boolean isNotifyOff){
        ChatSettingData item;
        // Builds eight entries: exit group, add friend, notification, new group, photos, settings,
        // then two "Blank" entries; unlike the one-to-one list, it has no call and no block entry.
        ArrayList<ChatSettingData> listdata = new ArrayList<ChatSettingData>();
        
        //Adding Exit group
        item = new ChatSettingData(context.get().getString(R.string.chat_user_exit_group), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoLeave), null);
        listdata.add(item);
        
        //Adding add to friend
        item = new ChatSettingData(context.get().getString(R.string.chat_user_add_friend), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoAddFriends), null);
        listdata.add(item);
        
        // Uses the same icon choice as getChatFeatureList: isNotifyOff true picks the ON drawable
        // and false the OFF one, under an unchanged label.
        if(isNotifyOff){
            //Adding notification
            item = new ChatSettingData(context.get().getString(R.string.chat_user_notification), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoNotificationON), null);
            listdata.add(item);
        }else{
            //Adding notification
            item = new ChatSettingData(context.get().getString(R.string.chat_user_notification), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoNotificationOFF), null);
            listdata.add(item);
        }
        
        //Adding new group
        item = new ChatSettingData(context.get().getString(R.string.chat_user_new_group), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoNewGroup), null);
        listdata.add(item);
        
        //Adding photo
        item = new ChatSettingData(context.get().getString(R.string.chat_user_photos), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoPhotos), null);
        listdata.add(item);
        
        //Adding setting
        item = new ChatSettingData(context.get().getString(R.string.action_settings), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoSettings), null);
        listdata.add(item);
        
        //Adding empty 
        item = new ChatSettingData("Blank", -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoCall), null);
        listdata.add(item);
        
        //Adding empty 
        item = new ChatSettingData("Blank", -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmChattingInfoCall), null);
        listdata.add(item);
        
        return listdata;
    }
    
    /**
     * Method to return ArrayList of ChatSettingData
     * @param context -- context
     * @return
     */
    public ArrayList<ChatSettingData> getPromoList(WeakReference<Context> context){
        ChatSettingData item;
        // Builds five entries: hot, top, categories, new and search. Each carries a fixed English
        // string as its last argument beside the localized label, for example "Top 25" for the top
        // entry, so the two texts can differ.
        ArrayList<ChatSettingData> listdata = new ArrayList<ChatSettingData>();
        
        //Adding hot
        item = new ChatSettingData(context.get().getString(R.string.promotion_hot), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmPromotionItemHotDrawable), "Hot");
        listdata.add(item);
        
        //Adding top
        item = new ChatSettingData(context.get().getString(R.string.promotion_top), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmPromotionItemTopDrawable), "Top 25");
        listdata.add(item);
        
        //Adding categories
        item = new ChatSettingData(context.get().getString(R.string.promotion_categories), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmPromotionItemCategoryDrawable), "Categories");
        listdata.add(item);
        
        //Adding new
        item = new ChatSettingData(context.get().getString(R.string.promotion_new), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmPromotionItemNewDrawable), "New");
        listdata.add(item);
        
        //Adding search
        item = new ChatSettingData(context.get().getString(R.string.promotion_search), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmPromotionItemSearchDrawable), "Search");
        listdata.add(item);
        
        return listdata;
    }
    
    /**
     * Method to return ArrayList of ChatSettingData
     * @param context -- context
     * @return
     */
    public ArrayList<ChatSettingData> getChannelMarketTabList(WeakReference<Context> context){
        ChatSettingData item;
        // Uses the same five slots and drawables as getPromoList, in the same order, but with
        // channel-market tab labels and fixed strings prefixed with "CM_", such as "CM_Featured"
        // for the first entry.
        ArrayList<ChatSettingData> listdata = new ArrayList<ChatSettingData>();
        
        //Adding featured
        item = new ChatSettingData(context.get().getString(R.string.tab_cm_featured), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmPromotionItemHotDrawable), "CM_Featured");
        listdata.add(item);
        
        //Adding top
        item = new ChatSettingData(context.get().getString(R.string.tab_cm_top), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmPromotionItemTopDrawable), "CM_Top");
        listdata.add(item);
        
        //Adding categories
        item = new ChatSettingData(context.get().getString(R.string.tab_cm_category), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmPromotionItemCategoryDrawable), "CM_Categories");
        listdata.add(item);
        
        //Adding new
        item = new ChatSettingData(context.get().getString(R.string.tab_cm_new), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmPromotionItemNewDrawable), "CM_New");
        listdata.add(item);
        
        //Adding search
        item = new ChatSettingData(context.get().getString(R.string.tab_cm_search), -1, ThemeUtils.getInstance().getDrawable(context, R.attr.rhmPromotionItemSearchDrawable), "CM_Search");
        listdata.add(item);
        
        return listdata;
    }
}
