/*
 * Binds channel rows for a list view, using a ViewHolder that is built once per inflated row and
 * reused when the row is recycled. Rows take one of two looks: a bare name for the CATEGORY list
 * type, or a full row with image, rating, status text and a swipe delete button for every other
 * type. Two lists are kept: listSearch holds the full set given to the constructor or setList, and
 * list holds what is shown, which the Filter replaces with the matches it finds in listSearch.
 * Delete mode, set by setDeleteState, swaps the delete button for a check box whose clicks flip
 * the item's check flag.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.widget.RHMButton;
import com.milenex.rhmessenger.widget.RHMImageNotifSquare;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelAdapter extends ArrayAdapter<ChannelData> {

	/**
	 * Reassigned on each getView call; the bind methods work on the holder passed to them.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	/**
	 * Read on every bind, so a change shows only after the rows are redrawn, for example by
	 * notifyDataSetChanged.
	 */
	private boolean isDeleteState;
	/**
	 * Rows currently shown. getCount and getItem read this list, not the ArrayAdapter's own
	 * storage, and the Filter replaces it.
	 */
	private List<ChannelData> list;
	/**
	 * Full unfiltered set that the Filter searches. Only the constructor, setList and resetFilter
	 * replace it.
	 */
	private List<ChannelData> listSearch;
	private ChannelListType.ListType listType;
	private ChannelUtils.ChannelContent content;
	private FragmentListener fragmentListener;

	/**
	 * Display strings read once from resources in the constructor. The three status strings are
	 * also exposed through getters.
	 */
	private final String deletedID, deleteSubscription, pendingID, rejectedID,
			deleteMyChannel;

	public void setFragmentListener(FragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	public ChannelAdapter(Context context, List<ChannelData> list,
			ChannelListType.ListType listType, ChannelUtils.ChannelContent content) {
		super(context, content.getLayoutID());
		// A context that implements FragmentListener is registered for delete clicks. Otherwise no
		// listener is set until setFragmentListener is called.
		if (context instanceof FragmentListener)
			setFragmentListener((FragmentListener) context);

		// Each list gets its own copy, so later changes to the caller's list don't show here, and
		// filtering list never changes listSearch.
		this.list = new ArrayList<ChannelData>(list);
		this.listSearch = new ArrayList<ChannelData>(list);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isDeleteState = false;
		this.listType = listType;
		this.content = content;

		this.pendingID = context.getString(R.string.subscription_pending);
		this.rejectedID = context.getString(R.string.subscription_rejected);
		this.deleteMyChannel = context
				.getString(R.string.channel_delete_channel);
		this.deleteSubscription = context
				.getString(R.string.channel_delete_subscription);
		this.deletedID = context.getString(R.string.action_title_deleted);
	}

	public String getDeletedID() {
		return deletedID;
	}

	public String getPendingID() {
		return pendingID;
	}

	public String getRejectedID() {
		return rejectedID;
	}

	public ChannelListType.ListType getListType() {
		return listType;
	}

	public void setListType(ChannelListType.ListType listType) {
		this.listType = listType;
	}

	public void setDeleteState(boolean isDelete) {
		isDeleteState = isDelete;
	}

	public List<ChannelData> getList() {
		return list;
	}

	/**
	 * Copies into both lists but doesn't call notifyDataSetChanged, so the caller must do that for
	 * the view to refresh. Any active filter result is dropped.
	 */
	public synchronized void setList(List<ChannelData> list) {
		this.list = new ArrayList<ChannelData>(list);
		this.listSearch = new ArrayList<ChannelData>(list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row looks up all its views once. A recycled row gets its holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(content.getLayoutID(), null);

			holder = new ViewHolder();
			holder.image = (RHMImageNotifSquare) convertView
					.findViewById(R.id.channel_image);
			holder.check = (ImageButton) convertView.findViewById(R.id.check);
			holder.channelName = (RHMTextView) convertView
					.findViewById(R.id.channel_name);
			holder.channelID = (RHMTextView) convertView
					.findViewById(R.id.channel_id);
			holder.channelIDUI = (RHMTextView) convertView
					.findViewById(R.id.channel_id_ui);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.wrapperChannel = (RelativeLayout) convertView
					.findViewById(R.id.wrapper_channel);
			holder.frontDelete = (RHMButton) convertView
					.findViewById(R.id.thread_delete_swipe);
			holder.channelStatus = (RHMTextView) convertView
					.findViewById(R.id.channel_status_ui);
			holder.channelKey = (RHMTextView) convertView
					.findViewById(R.id.channel_key_ui);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list type is read at bind time, so after setListType a row changes its look only
		// once it is rebound.
		switch (listType) {
		case CATEGORY:
			bindCategoryView(holder, getItem(position));
			break;
		default:
			bindView(parent.getContext(), holder, getItem(position), position);
			break;
		}

		return convertView;
	}

	/**
	 * Rows are recycled, so every view the full bind may show is hidden here and the key text is
	 * cleared, leaving only the name.
	 */
	private void bindCategoryView(ViewHolder holder, ChannelData item) {
		holder.image.setVisibility(View.GONE);
		holder.check.setVisibility(View.GONE);
		holder.channelName.setText(item.getChannelName());
		holder.channelName.setVisibility(View.VISIBLE);
		holder.channelID.setText(item.getChannelID());
		holder.channelID.setVisibility(View.GONE);
		holder.channelIDUI.setText(item.getChannelIDUI());
		holder.channelIDUI.setVisibility(View.GONE);
		holder.rating.setVisibility(View.GONE);
		holder.channelStatus.setVisibility(View.GONE);
		holder.channelKey.setText("");

		holder.frontDelete.setVisibility(View.GONE);
	}

	private void bindView(Context context, ViewHolder holder,
			final ChannelData item, final int position) {

		// The button text depends on list type: the subscription wording for MYSUBSCRIPTION and
		// the channel wording for all other types.
		if (listType.equals(ChannelListType.ListType.MYSUBSCRIPTION)) {
			holder.frontDelete.setText(deleteSubscription);
		} else {
			holder.frontDelete.setText(deleteMyChannel);
		}

		// In delete mode both the row body and the check box toggle the item. The captured
		// position is the item's index in list as of this bind.
		if (isDeleteState) {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setSelected(item.isCheck());
			holder.frontDelete.setVisibility(View.GONE);
			holder.wrapperChannel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setChecked(position);
				}
			});
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setChecked(position);
				}
			});
		} else {
			holder.check.setVisibility(View.GONE);
			holder.frontDelete.setVisibility(View.VISIBLE);
			// Outside delete mode, the listener left by an earlier delete-mode bind of this
			// recycled row is removed, so a tap no longer toggles the item.
			holder.wrapperChannel.setOnClickListener(null);
			holder.wrapperChannel.setClickable(false);
		}
		
		holder.channelKey.setText(item.getChannelKeyShort());

		// The image is requested at low quality, with the promotion thumbnail as the fallback
		// drawable.
		ChannelUtils.getImageChannelBitmap(BitmapHelper.ImageQuality.Low, context, item,
				holder.image.getImageView(),
				DefaultDrawable.getInstance().getPromotionThumbs(context));
		holder.channelName.setText(item.getChannelName());
		holder.channelIDUI.setText(item.getChannelIDUI());
		holder.channelIDUI.setVisibility(View.VISIBLE);
		holder.channelID.setText(item.getChannelID());
		holder.channelID.setVisibility(View.GONE);
		holder.rating.setRating(item.getRating());
		// The delete click sends only the bound position, under the key "position". Nothing
		// happens when no listener is set.
		holder.frontDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragmentListener != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					fragmentListener.onDeleteThread(bundle);
				}
			}
		});

		// Status is shown only for MYCHANNEL and MYSUBSCRIPTION. A subscribed item shows its
		// unhandled approval count as a badge. Rejected, Pending and Deleted show their text and
		// clear the badge. INVISIBLE, unlike GONE, keeps the status text's space in the layout.
		if (listType.equals(ChannelListType.ListType.MYCHANNEL)
				|| listType.equals(ChannelListType.ListType.MYSUBSCRIPTION)) {
			switch (item.getStatus()) {
			case subscribed:
				holder.image.setNotification(item.getUnHandledApproval());
				holder.channelStatus.setVisibility(View.INVISIBLE);
				break;
			case Rejected:
				holder.image.setNotification(0);
				holder.channelStatus.setVisibility(View.VISIBLE);
				holder.channelStatus.setText(rejectedID);
				break;
			case Pending:
				holder.image.setNotification(0);
				holder.channelStatus.setVisibility(View.VISIBLE);
				holder.channelStatus.setText(pendingID);
				break;
			case non_subscribed:
				holder.image.setNotification(0);
				holder.channelStatus.setVisibility(View.INVISIBLE);
				break;

			case Deleted:
				holder.image.setNotification(0);
				holder.channelStatus.setVisibility(View.VISIBLE);
				holder.channelStatus.setText(deletedID);
				break;
			}
		} else {
			// Other list types clear both the status and the badge that a recycled row may still
			// carry.
			holder.channelStatus.setVisibility(View.INVISIBLE);
			holder.image.setNotification(0);
		}
	}

	/**
	 * Flips the check flag on the shown item and redraws so the check box's selected state
	 * follows. For example, an item with isCheck false becomes true.
	 */
	public void setChecked(int position) {
		getItem(position).setCheck(!getItem(position).isCheck());
		notifyDataSetChanged();
	}

	/**
	 * Case-insensitive linear search over the shown list, so with a filter active it returns the
	 * index among the matches. For example, IDs ["abc", "Xyz"] with id "XYZ" give 1. No match
	 * gives -1.
	 */
	public int getPositionByID(String id) {
		int ret = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getChannelID().equalsIgnoreCase(id)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChannelData getItem(int position) {
		return list.get(position);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored rather than passed on, since the base observable throws
		// IllegalArgumentException for null.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * true empties both lists. false shows listSearch again, and afterwards list and listSearch
	 * are the same object.
	 */
	public void resetFilter(boolean isDimissAll) {
		list = isDimissAll ? new ArrayList<ChannelData>() : listSearch;
		listSearch = isDimissAll ? new ArrayList<ChannelData>() : listSearch;
		notifyDataSetChanged();
	}

	public Filter getFilter() {
		// Each call builds a new Filter. performFiltering runs on the Filter's worker thread and
		// publishResults on the UI thread, which is where list is replaced.
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				list = (ArrayList<ChannelData>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				ArrayList<ChannelData> FilteredArrayNames = getFilteredResults(constraint);

				FilterResults results = new FilterResults();
				results.values = FilteredArrayNames;

				return results;
			}

			// Runs on the filter's worker thread. Names, IDs and the constraint are lowercased in
			// the default locale, so case is ignored. An empty constraint matches every channel. A
			// null constraint throws.
			private ArrayList<ChannelData> getFilteredResults(
					CharSequence constraint) {
				ArrayList<ChannelData> result = new ArrayList<ChannelData>();
				String query = constraint.toString().toLowerCase(Locale.getDefault());
				// Always scans the full listSearch, so each query starts from all channels. For
				// example, with names "Alpha" and "Beta", the query "ta" keeps only Beta, because
				// "beta" contains "ta".
				for (ChannelData aChannel : listSearch) {
					String cName = aChannel.getChannelName().toLowerCase(
							Locale.getDefault());

					String cID = aChannel.getChannelID().toLowerCase(
							Locale.getDefault());
					if (cName.contains(query) || cID.contains(query))
						result.add(aChannel);
				}
				return result;
			}

		};
	}

	/**
	 * One per inflated row, stored in the row's tag. Its fields are filled from the layout's IDs
	 * when the row is first inflated.
	 */
	static class ViewHolder {
		RHMImageNotifSquare image;
		ImageButton check;
		RHMTextView channelName;
		RatingBar rating;
		RHMTextView channelID;
		RHMTextView channelIDUI;
		RHMTextView channelStatus;
		RelativeLayout wrapperChannel;
		RHMButton frontDelete;
		RHMTextView channelKey;
	}
}
