package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.OnRowListClick;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.DefaultDrawable;

/**
 * List row for one channel: picture with badge, name, id, key, rating and, in my lists, the
 * subscription status. Its front view (wrapper_channel) swipes in a SwipeListView to show the
 * delete button behind it. Taps on the row itself are left to the list; in delete mode the check
 * button toggles the channel's check mark.
 */
public class RHMChannelDataView extends LinearLayout {
	private RHMImageNotifSquare image;
	private ImageButton check;
	private RHMTextView channelName;
	private RHMTextView channelID;
	private RHMTextView channelIDUI;
	private RatingBar rating;
	private RHMButton frontDelete;
	private RHMTextView channelStatus;
	private RHMTextView channelKey;

	private ChannelListType.ListType listType;
	private ChannelData channelData;
	private OnRowListClick<ChannelData> onRowListClick;
	private boolean isDelete;

	/**
	 * This constructor does not inflate the layout, so the child fields stay null.
	 */
	public RHMChannelDataView(Context context) {
		super(context, null);
	}

	public RHMChannelDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}

	private void init(Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.ui_channel_data_view, this, true);

		image = (RHMImageNotifSquare) view.findViewById(R.id.channel_image);
		check = (ImageButton) view.findViewById(R.id.check);
		channelName = (RHMTextView) view.findViewById(R.id.channel_name);
		channelID = (RHMTextView) view.findViewById(R.id.channel_id);
		channelIDUI = (RHMTextView) view.findViewById(R.id.channel_id_ui);
		rating = (RatingBar) view.findViewById(R.id.rating);
		frontDelete = (RHMButton) view.findViewById(R.id.thread_delete_swipe);
		channelStatus = (RHMTextView) view.findViewById(R.id.channel_status_ui);
		channelKey = (RHMTextView) view.findViewById(R.id.channel_key_ui);
	}

	/**
	 * channelData must be non-null and the layout inflated.
	 */
	public void initiateContent(ChannelListType.ListType listType, ChannelData channelData,
			OnRowListClick<ChannelData> onRowListClick, boolean isDelete) {
		this.listType = listType;
		this.onRowListClick = onRowListClick;
		this.isDelete = isDelete;
		updateContent(channelData);
	}

	/**
	 * Redraws the row for new data of the same list, keeping its mode and listener.
	 */
	public void updateContent(ChannelData channelData) {
		this.channelData = channelData;
		updateView();
	}

	private void updateView() {
		boolean isMyList = ChannelListType.ListType.MYCHANNEL.equals(listType)
				|| ChannelListType.ListType.MYSUBSCRIPTION.equals(listType);

		frontDelete.setText(ChannelListType.ListType.MYSUBSCRIPTION.equals(listType)
				? R.string.channel_delete_subscription : R.string.channel_delete_channel);
		frontDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRowListClick != null) {
					onRowListClick.onSwipeDeleteClicked(channelData);
				}
			}
		});

		// In delete mode the check mark is drawn from the model, so it survives row reuse.
		if (isDelete) {
			check.setVisibility(View.VISIBLE);
			check.setSelected(channelData.isCheck());
			check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					channelData.setCheck(!channelData.isCheck());
					check.setSelected(channelData.isCheck());
				}
			});
		} else {
			check.setVisibility(View.GONE);
			check.setOnClickListener(null);
		}

		// The badge on my channels counts subscribers waiting for approval; tapping the picture
		// opens them.
		image.setOnClickListener(isMyList && !isDelete ? new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRowListClick != null) {
					onRowListClick.onIconClick(channelData);
				}
			}
		} : null);
		image.setClickable(isMyList && !isDelete);

		ChannelUtils.getImageChannelBitmap(BitmapHelper.ImageQuality.Low, getContext(), channelData,
				image.getImageView(), DefaultDrawable.getInstance().getPromotionThumbs(getContext()));
		channelName.setText(channelData.getChannelName());
		channelIDUI.setText(channelData.getChannelIDUI());
		channelID.setText(channelData.getChannelID());
		channelKey.setText(channelData.getChannelKeyShort());
		rating.setRating(channelData.getRating());

		// Only subscribed channels of my lists show a badge count; the other statuses are named.
		image.setNotification(0);
		channelStatus.setVisibility(View.INVISIBLE);
		if (isMyList && channelData.getStatus() != null) {
			switch (channelData.getStatus()) {
			case subscribed:
				image.setNotification(channelData.getUnHandledApproval());
				break;
			case Rejected:
				showStatus(R.string.subscription_rejected);
				break;
			case Pending:
				showStatus(R.string.subscription_pending);
				break;
			case Deleted:
				showStatus(R.string.action_title_deleted);
				break;
			default:
				break;
			}
		}
	}

	private void showStatus(int resID) {
		channelStatus.setVisibility(View.VISIBLE);
		channelStatus.setText(resID);
	}
}
