package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChatStatus;
import com.milenex.rhmessenger.data.NotificationCache;
import com.milenex.rhmessenger.fragmentactivity.AllNotificationFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.RHMFragmentActivity;
import com.milenex.rhmessenger.listener.IRHMNotification;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.model.NotificationApprovalData;
import com.milenex.rhmessenger.model.NotificationApprovalThread;
import com.milenex.rhmessenger.model.NotificationFlagChannelThread;
import com.milenex.rhmessenger.model.NotificationFlagMessageThread;
import com.milenex.rhmessenger.model.NotificationMessageThread;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;

import java.util.List;

/**
 * Base view for one notification thread. Only the data field set by the matching initiateContent*
 * call is filled, and getType() from the subclass decides which field is read.
 */
public abstract class RHMNotificationViewThread extends LinearLayout implements IRHMNotification{

	private RHMTextView mChannelID;
	private RHMTextView mChannelName;	
	private LinearLayout mList;
	private RelativeLayout mAll;
	private RHMTextView mTextAll;
	private RHMButton mButtonClick;
	private RelativeLayout mHeader;
	private NotificationApprovalThread mDataApproval;
	private NotificationMessageThread mDataMessage;
	private NotificationFlagChannelThread flagChannelThread;
	private NotificationFlagMessageThread flagMessageThread;
	private OnDeleteThread onDeleteThread;
	
	/**
	 * Opens the single chat for the channel held in mDataMessage. The chat status is switched to
	 * single chat before the slide starts.
	 */
	private final OnClickListener onRowClick = new OnClickListener() {					
		@Override
		public void onClick(View v) {	
			if(getContext()!=null){								
				ChatStatus.getInstance().setSingleChat();
				Bundle bundle = new Bundle();
				bundle.putString("name", mDataMessage.getChannelName());
				bundle.putString("jid",  mDataMessage.getChannelKey());				
				bundle.putString("channelID",  mDataMessage.getChannelID());
				bundle.putString("type", "Channels");
				bundle.putString("type-channel", "Channels");
				bundle.putString("sidebarDirection", getContext().getString(R.string.sidebar_channels));
				IntentUtils.justSlide(getContext(), ChattingFragmentActivity.class, bundle, true, Constant.CHANNEL_CHAT_REQUEST);				
			}					
		}
	};
	
	/**
	 * Builds the bundle for the full notification list of this type. If the data for that type is
	 * null it returns without navigating. The context must be an RHMFragmentActivity, because its
	 * justSlide is called.
	 */
	private final OnClickListener onAllClick = new OnClickListener() {		
		@Override
		public void onClick(View v) {			
			if(getContext()!=null && getContext() instanceof RHMFragmentActivity){
				Bundle bundle = new Bundle();
				switch (getType()) {
				case Message:
					if(mDataMessage!=null){
						// The enum is sent as an ordinal, so reordering the NotificationView
						// constants changes what the receiving screen reads.
						bundle.putInt("notification", RHMNotificationView.NotificationView.Message.ordinal());
						bundle.putString("channelID", mDataMessage.getChannelID());
					}else
						return;
					break;
				case Subscription:
					if(mDataApproval!=null){
						bundle.putInt("notification", RHMNotificationView.NotificationView.Subscription.ordinal());
						bundle.putString("channelID", mDataApproval.getChannelID());
					}else
						return;
					break;
				case FlagMessage:
					if(flagMessageThread!=null){
						bundle.putInt("notification", RHMNotificationView.NotificationView.FlagMessage.ordinal());
						bundle.putString("channelID", flagMessageThread.getChannelID());
						// For flag types, "source" carries isCanShow() of the thread.
						bundle.putBoolean("source", flagMessageThread.isCanShow());
					}else
						return;
					break;
				case FlagChannel:
					if(flagChannelThread!=null){
						bundle.putInt("notification", RHMNotificationView.NotificationView.FlagChannel.ordinal());
						bundle.putString("channelID", flagChannelThread.getChannelID());
						bundle.putBoolean("source", flagChannelThread.isCanShow());
					}else
						return;
					break;
				default:				
					break;
				}
				((RHMFragmentActivity)getContext()).justSlide(AllNotificationFragmentActivity.class, bundle, true, 0);				
			}					
		}
	};
	
	/**
	 * Approval rows report success here. post() runs the delete callback later on the view's UI
	 * thread, not inside the row's callback.
	 */
	private final RHMNotificationViewApprovalContent.OnApprovalListener onApprovalListener = new RHMNotificationViewApprovalContent.OnApprovalListener() {		
		@Override
		public void onAppovalSuccess(final NotificationApprovalData notificationApprovalData) {			
			post(new Runnable() {				
				@Override
				public void run() {
					if(onDeleteThread!=null){
						// Reads mDataApproval when the Runnable runs, together with the approved
						// item.
						onDeleteThread.onDeleteApproval(mDataApproval, notificationApprovalData);
					}
				}
			});		
		}
	};
	
	/**
	 * Receives the thread and the approved item so the owner can remove that approval.
	 */
	public interface OnDeleteThread{
		public abstract void onDeleteApproval(NotificationApprovalThread thread, NotificationApprovalData data);
	}
	
	public RHMNotificationViewThread(Context context) {
        super(context, null);
        init(context);
    }

    public RHMNotificationViewThread(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    
    /**
     * The layout is inflated with attachToRoot true, so the returned view is this layout and the
     * lookups search its children.
     */
    private void init(Context context) {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.ui_notification_message_thread_item, this, true);
    	mChannelID =(RHMTextView) view.findViewById(R.id.channel_id);
    	mChannelName =(RHMTextView) view.findViewById(R.id.channel_name);    	
    	mList = (LinearLayout) view.findViewById(R.id.unread_messages);
    	mAll = (RelativeLayout) view.findViewById(R.id.wrapper_all);
    	mTextAll = (RHMTextView) view.findViewById(R.id.text_all);
    	mButtonClick = (RHMButton) view.findViewById(R.id.all_click);
    	mHeader = (RelativeLayout) view.findViewById(R.id.header);
    }
	
	/**
	 * mData must be non-null. The header is shown only when both the channel name and the UI ID
	 * are non-null.
	 */
	public void initiateContentMessage(NotificationMessageThread mData){
		mDataMessage = mData;
		updateHeader(mDataMessage.getChannelName(), mDataMessage.getChannelIDUI());
		updateContent();
	}
	
	/**
	 * Flag threads always hide the header.
	 */
	public void initiateContentFlagMessage(NotificationFlagMessageThread mData){
		flagMessageThread = mData;
		updateHeader(null, null);
		updateContent();
	}
	
	public void initiateContentFlagChannel(NotificationFlagChannelThread mData){
		flagChannelThread = mData;
		updateHeader(null, null);
		updateContent();
	}
	
	/**
	 * onDelete may be null. Approvals then succeed without calling any delete callback.
	 */
	public void initiateContentApproval(NotificationApprovalThread mData, OnDeleteThread onDelete){
		mDataApproval = mData;
		onDeleteThread = onDelete;
		updateHeader(mDataApproval.getChannelName(), mDataApproval.getChannelIDUI());
		updateContent();
	}
	
	/**
	 * If either value is null, the header and both text views are hidden.
	 */
	private void updateHeader(String channelname, String channelID){
		if(channelname==null || channelID==null){
			mHeader.setVisibility(View.GONE);
			mChannelID.setVisibility(View.GONE);
			mChannelName.setVisibility(View.GONE);
		}else{
			mHeader.setVisibility(View.VISIBLE);
			mChannelID.setVisibility(View.VISIBLE);
			mChannelName.setVisibility(View.VISIBLE);
			mChannelName.setText(channelname);
			mChannelID.setText(channelID);
		}
	}
	
	/**
	 * Reads the data field that matches getType(). If the caller used an initiate method for
	 * another type, that field is null here.
	 */
	private void updateContent(){
		NotificationCache.getInstance().newMessageList();
		mTextAll.setText(getContext().getString(getStringAllNotification()));
		switch (getType()) {
		case Message:
			updateListMessage(mDataMessage.getListMessages(), mDataMessage.getUnread());
			break;
		case Subscription:
			updateListApproval(mDataApproval.getListApproval(), mDataApproval.getUnread());
			break;
		case FlagMessage:
			updateListFlagMessage(flagMessageThread.getFlagNotifications(), flagMessageThread.getUnread());
			break;
		case FlagChannel:
			updateListFlagChannel(flagChannelThread.getFlagNotifications(), flagChannelThread.getUnread());
			break;
		default:				
			break;
		}
	}
	
	/**
	 * Rebuilds the rows from scratch each call. Entries that are null, or that lack a jid or
	 * packet ID, are skipped and not counted.
	 */
	synchronized public void updateListMessage(List<ChatThreadData> unreadMessages, long nextSize) {
	    if(mList==null) return;
	    mList.removeAllViews();
        int count = 0;
        RHMNotificationViewMessageContent row;
        for (ChatThreadData data : unreadMessages) {
            if(data==null || data.getJid()==null || data.getPacketID()==null) continue;
            row = new RHMNotificationViewMessageContent(getContext());
            row.initiateContent(data, onRowClick);
            mList.addView(row);
            count++;
        }
        mList.setVisibility(View.VISIBLE);
        // If every entry was skipped or the list is empty, the list is replaced by the no-result
        // row.
        if(count<=0) updateNoMessage();
        // Here the button shows the full unread total, not the number beyond the rows shown.
        updateCount(mDataMessage.getUnread());
    }
	
	synchronized public void updateListFlagMessage(List<FlagNotification> unreadMessages, long nextSize) {
	    if(mList==null) return;
	    mList.removeAllViews();
        int count = 0;
        RHMNotificationViewFlagMessageContent row;
        // Every entry becomes a row, so count equals the list size.
        for (FlagNotification data : unreadMessages) {
            row = new RHMNotificationViewFlagMessageContent(getContext());
            row.initiateContent(data, onRowClick);
            mList.addView(row);
            count++;
        }
        mList.setVisibility(View.VISIBLE);
        if(count<=0) updateNoMessage();
        // Unread left beyond the two rows shown
        updateCount( (flagMessageThread.getUnread()>2 && count==2) ?  flagMessageThread.getUnread()-2 : 0 );
    }
	
	synchronized public void updateListFlagChannel(List<FlagNotification> unreadMessages, long nextSize) {
	    if(mList==null) return;
	    mList.removeAllViews();
        int count = 0;
        RHMNotificationViewFlagChannelContent row;
        for (FlagNotification data : unreadMessages) {
            row = new RHMNotificationViewFlagChannelContent(getContext());
            // Flag channel rows get no click listener.
            row.initiateContent(data);
            mList.addView(row);
            count++;
        }
        mList.setVisibility(View.VISIBLE);
        if(count<=0) updateNoMessage();
        // Unread left beyond the two rows shown
        updateCount( (flagChannelThread.getUnread()>2 && count==2) ?  flagChannelThread.getUnread()-2 : 0 );
    }

    synchronized public void updateListApproval(List<NotificationApprovalData> unreadApproval, long nextSize) {
        if(mList==null) return;
        mList.removeAllViews();
        int count = 0;
        RHMNotificationViewApprovalContent row;
        for (NotificationApprovalData data : unreadApproval) {
            if(data==null) continue;
            row = new RHMNotificationViewApprovalContent(getContext());
            // Each approval row gets the thread's channel ID and reports success through
            // onApprovalListener.
            row.initiateContent(data, onApprovalListener, mDataApproval.getChannelID());
            mList.addView(row);
            count++;
        }
        mList.setVisibility(View.VISIBLE);
        if(count<=0) updateNoMessage();
        updateCount(mDataApproval.getUnread());
    }
	
	private void updateNoMessage(){
	    addNoResult(getStringNoResult());
	}
	
	/**
	 * Clears the list again, so the placeholder is always the only child.
	 */
	private void addNoResult(int resID){
	    mList.removeAllViews();
        RHMNoResultView row = new RHMNoResultView(getContext());
        row.initiateContent(resID);
        mList.addView(row);
	}
	
	/**
	 * Zero hides the "all" area and the button. Any other value shows "+ N" and attaches
	 * onAllClick. The long is narrowed to int for the label.
	 */
	private void updateCount(long nextSizeList){		
		if(nextSizeList==0){
			mTextAll.setVisibility(View.GONE);
			mAll.setVisibility(View.GONE);
			mButtonClick.setVisibility(View.GONE);
        }else{
        	mButtonClick.setVisibility(View.VISIBLE);
        	mButtonClick.setText(getNextSize((int)nextSizeList));
        	mTextAll.setVisibility(View.VISIBLE);
        	mAll.setVisibility(View.VISIBLE);
        	mButtonClick.setOnClickListener(onAllClick);
        }
	}
	
	/**
	 * For example, 7 gives "+ 7".
	 */
	private String getNextSize(int nextSizeList){		
		return "+ "+nextSizeList;
	}
}
