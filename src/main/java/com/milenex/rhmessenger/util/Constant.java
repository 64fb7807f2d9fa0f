/*
 * Holds app-wide string keys and labels, activity request and result codes, timer lengths in
 * milliseconds, and input length and count limits.
 */
package com.milenex.rhmessenger.util;

public final class Constant {
	
	/** File Name for /assets */
	public static final String font = "fonts/helvetica_neue_roman.ttf";

	/** Splash duration */
	public static final long SPLASH_TIME = 3000L;
	
	/** Thread Key value */
	public static final String DEFAULT_THREAD = "default_thread";
	public static final String DEFAULT_BROADCAST = "default_broadcast";
	public static final String IMAGE_THREAD = "IMAGE";
	public static final String MESSAGE_THREAD = "MESSAGE";
	public static final String USER_THREAD = "USER";
	public static final String TIME_THREAD = "TIME";
	public static final String JID_THREAD = "JID";
	public static final String TYPE_THREAD = "TYPE";
	
	/** Bundle key message variable value */
	public static final String BROADCAST = "broadcast";
	public static final String BUNDLE_TYPE = "type";
	public static final String BUNDLE_COUNT = "count";
	public static final String BUNDLE_DEFAULT = "message";
	public static final String EMPTY = "";
	public static final String NO_MESSAGE = "blank";
	
	/** Respond prefix string */
	public static final String RESPOND_USERNAME = "username";
	public static final String RESPOND_NAME = "name";
	/**
	 * The key msisdnStatus is separate from RESPOND_MSISDNNO below, which names the plain msisdn
	 * key.
	 */
	public static final String RESPOND_MSISDN = "msisdnStatus";
	public static final String RESPOND_STATUS = "status";
	/**
	 * Holds the same text, message, as BUNDLE_DEFAULT above.
	 */
	public static final String RESPOND_MESSAGE = "message";
	public static final String RESPOND_MESSAGE_ARCHIEVED = "messageArchieved";
	/**
	 * The confirm status is two words with a space between them, so any text matched against it
	 * must contain that space.
	 */
	public static final String RESPOND_STATUS_CONFIRM = "need confirm";
	public static final String RESPOND_STATUS_ERROR = "error";
	public static final String RESPOND_STATUS_SUCCESS = "success";
	public static final String RESPOND_MSISDN_NEW = "new";
	public static final String RESPOND_MSISDN_EXIST = "exist";
	public static final String RESPOND_MSISDNNO = "msisdn";
	public static final String RESPOND_TOKEN = "signUpToken";
	public static final String RESPOND_TITLE = "title";
	
	/** Chat parameter */
	public static final String VCARD = "vcard";
	public static final String GROUP_CHAT = "groupchat";
	public static final String SINGLE_CHAT = "singlechat";
	public static final String MY_CHAT = "me";
	
	/** Sidebar Value */
	public static final String HOME = "HOME";
	public static final String NEW_ACTIVITY = "NEW_ACTIVITY";
	/**
	 * A String.format pattern with one %s slot; formatting it with SIDEBAR_CHAT gives
	 * sidebar_Chats.
	 */
	public static final String SIDEBAR_KEY = "sidebar_%s";
	public static final String SIDEBAR_PROFILE = "Profile";
	public static final String SIDEBAR_CHAT = "Chats";
	public static final String SIDEBAR_CONTACTS = "Contacts";
	public static final String SIDEBAR_SUBSCRIPTION = "Subscription";
	public static final String SIDEBAR_CHANNEL = "Channels";
	public static final String SIDEBAR_MARKET = "Channels Market";
	public static final String SIDEBAR_SETTINGS = "Settings";
	public static final String SIDEBAR_PROMOTIONS = "Promotions";

	/** Promotion Category */
	public static final String ID_CM_TAB_NEW = "CM_New";
	public static final String ID_CM_TAB_CATEGORY = "CM_Categories";
	public static final String ID_CM_TAB_TOP = "CM_Top";
	public static final String ID_CM_TAB_FEATURED = "CM_Featured";
	public static final String ID_CM_TAB_SEARCH = "CM_Search";
	
	/**
	 * PROMOTION_HOT, PROMOTION_TOP and PROMOTION_NEW equal CountDown's hot, top 25 and new types
	 * when compared ignoring case, so these labels can be passed straight to its methods.
	 */
	public static final String PROMOTION_NEW = "New";
	public static final String PROMOTION_CATEGORY = "Categories";
	public static final String PROMOTION_HOT = "Hot";
	public static final String PROMOTION_TOP = "Top 25";
	public static final String PROMOTION_SEARCH = "Search";
	
	/** Chat Title Header */
	public static final String HEADER_CHAT = "CHAT";
	public static final String HEADER_GROUP = "GROUP";
	public static final String HEADER_EDIT = "EDIT";
	public static final String HEADER_BROADCAST = "BROADCAST";
	public static final String HEADER_LEFT_IMAGEBUTTON = "LEFT_IMAGEBUTTON";

	/** Presence of persons */
 	public static final String PRESENCE_AVAILABLE = "Available";
 	public static final String GROUP_PARTICIPANT = "participant";

 	/** Group and Broadcast role */
 	public static final String ROLE_OWNER = "owner";
 	public static final String ROLE_MODERATOR = "moderator";
 	
 	/** making according to support different SignUp Process */
 	public static final String SIGNUP_TYPE_INIT = "initSignUp";
 	public static final String SIGNUP_TYPE_GENERATE = "generatePIN";
 	
 	/** CountDown Timer */
 	public static final long TIMEOUT_TIME = 120000;
 	/**
 	 * Both STARTTIME and TIMEOUT_TIME are 120000 ms, two minutes. With a 1000 ms INTERVAL, a timer
 	 * built from them ticks about once a second, roughly 120 times. CountDown uses its own
 	 * five-minute start time instead of this one.
 	 */
 	public static final long STARTTIME = 120000;
 	public static final long INTERVAL = 1000;
 	public static final String TIMETYPE = "sec";
 	
 	/** State */
 	public static final String CURRENT_STATE = "Current State";
 	public static final String CURRENT_FRAGMENT = "Current Fragment";
 	public static final String IS_NEXT = "Is Next";
 	
 	/** Chat thread string */
 	public static final String GROUP_STATE_INVITING = "Inviting....";
 	
 	/** all maximum value must be place here */
 	public static final int MAX_GROUP_NAME = 25;
 	public static final int MAX_CHAT_THREAD_TEXT = 100;
 	/**
 	 * The group name format takes two integers: the current length and MAX_GROUP_NAME, e.g. 12 and
 	 * 25 give 12/25. The contact format adds a leading space and parentheses, e.g. 4 and 30 give "
 	 * (4/30)".
 	 */
 	public static final String MAX_GROUP_NAME_FORMAT = "%d/%d";
 	public static final String MAX_GROUP_CONTACT_FORMAT = " (%d/%d)";
 	public static final int MAX_GROUP_PARTICIPANTS = 30;
 	public static final int MINIMUM_NUMBER = 5;
 	/**
 	 * Names must fall between 3 and 20 characters inclusive under these bounds.
 	 */
 	public static final int MINIMUM_NAME_LENGTH = 3;
 	public static final int MAXIMUM_NAME_LENGTH = 20;
 	
 	/** Activity Request code */
	public static final int PROFILE_REQUEST = 10;
	/**
	 * These codes run from 11 to 25 in steps of one, following PROFILE_REQUEST at 10.
	 */
	public static final int CHATS_REQUEST = 11;
	public static final int CONTACT_REQUEST = 12;
	public static final int BROADCAST_REQUEST = 13;
	public static final int BROADCAST_THREAD_REQUEST = 14;
	public static final int PICK_CONTACT_REQUEST = 15;
	public static final int GROUP_INFO_REQUEST = 16;
	public static final int GROUP_INFO_PICK_REQUEST = 17;
	public static final int CREATE_GROUP_REQUEST = 18;
	public static final int PROMOTION_REQUEST = 19;
	public static final int MEDIA_REQUEST = 20;
	public static final int CONTACT_INFO_REQUEST = 21;
	public static final int SETTING_REQUEST = 22;
	public static final int SETTING_CHAT_REQUEST = 23;
	public static final int SHARE_CONTACT_REQUEST = 24;
	public static final int NEW_GROUP_REQUEST = 25;
	
	/** Login and SignUp Request code */
	public static final int REQUEST_NEW = 26;
	public static final int REQUEST_EXISTING = 27;
	/**
	 * Sits at 37, apart from 26 and 27 above; 35, 36 and 38 are taken elsewhere in this class.
	 */
	public static final int REQUEST_PENDING_APPROVAL = 37;
	
	/** Response code intent */
	public static final int RESULT_CLOSE = 99;
	/**
	 * All result codes here are positive. Android's Activity.RESULT_OK is -1 and RESULT_CANCELED
	 * is 0, so none of these can be mistaken for those two.
	 */
	public static final int RESULT_KICK = 30;
	public static final int RESULT_DELETED = 35;
	public static final int RESULT_GRANT_OWNERSHIP = 36;
	
	/** Channel Record */
	public static final int CHANNEL_REQUEST = 31;
	public static final int CHANNEL_INFO_REQUEST = 32;
	public static final int CHANNEL_CHAT_REQUEST = 33;
	public static final int SUBSCRIPTION_CHAT_REQUEST = 34;
	public static final int BLOCK_USER_REQUEST = 34;
	
	/** Request code for Paypal */
	public static final int REQUEST_PAYPAL = 39;
	public static final int VIDEO_PLAYER = 38;
	public static final int REQUEST_PROMOTION = 40;
	public static final int REQUEST_PROFILE_NAME = 41;
	
	/** ListView Characters */
	public static final String LISTVIEW_INDEX = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"; 
	
	/** Bitmap max bitmap */
	public static final int BITMAP_WIDTH = 100;
	/**
	 * Width and height are equal, giving a square 100 by 100 limit.
	 */
	public static final int BITMAP_HEIGHT = 100;
	
}
