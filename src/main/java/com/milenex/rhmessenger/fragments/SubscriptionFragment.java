/*
 * Hosts a subscribed-channel list as a child page fragment and drives the action bar's edit and
 * delete mode for it. onCreate retains the instance and restores saved state through StateSaver.
 * onCreateView inflates the view only once, through createNewView, which finds the page container,
 * sets up the action bar and then the listeners. onResume marks "Subscription" as current and
 * calls updatePage, which puts a TabChannelListFragment into the fragment_page container. Action
 * bar clicks switch delete mode through setFlag, which reads the shared SubscriptionThread
 * singleton and needs listFragment to have been set by findViewUIId first.
 */
package com.milenex.rhmessenger.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.data.SubscriptionThread;
import com.milenex.rhmessenger.fragment.TabChannelListFragment;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SubscribeSearchFragmentActivity;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.util.StateSaver;
import com.milenex.rhmessenger.widget.RHMActionBar;

@TargetApi(11)
public class SubscriptionFragment extends RHMFragment {

	private static final Logger logger = LoggerFactory
			.getLogger(SubscriptionFragment.class);

	/**
	 * Page container found in findViewUIId; setFlag and onDeleteClick look up the child page by
	 * its id, so both need createNewView to have run.
	 */
	private FrameLayout listFragment;

	/**
	 * Current delete mode, written only by setFlag and pushed to the action bar by
	 * setDeleteAccess.
	 */
	private boolean isDelete = false;

	/**
	 * Dialog id passed to the child page's showDialog when several channels are selected for
	 * deletion.
	 */
	private static final int MULTI_DELETE = 2;

	/**
	 * Not reassigned in this class; it is the list type onResume passes to updatePage and setFlag
	 * passes to showDelete.
	 */
	private ChannelListType.ListType type = ChannelListType.ListType.MYSUBSCRIPTION;

	public void registerListener() {

	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The instance survives re-creation. mView is kept while the activity lives, which is
		// why onCreateView reuses mView and onDestroyView detaches it.
		setRetainInstance(true);

      // The bundle is non-null only when the fragment is re-created; a restore failure is logged
      // and creation goes on.
      if (savedInstanceState != null) {
    	  try {
    	  StateSaver.getInstance().getState(savedInstanceState);
    	  } catch (InphoChatException exception) {
    		 LoggerUtils.getInstance().writeLogError(logger, exception.getMessage(), exception); 
    	  }
        }

	
	}

	@Override
	public void onResume() {

		super.onResume();
		
		// The same two values are set again inside updatePage from its title argument.
		ContextUtils.setCurrentFragment("Subscription");
		SideBar.getInstance().setCurrentState("Subscription");
		((HomeFragmentActivity) getActivity()).updateSideBarWhenResume();
		registerListener();
		updateSideBar();
		
		// After the first resume, a page tagged "Subscription" already exists, so it is reused and
		// no further back-stack entry is pushed.
		updatePage("Subscription", type);

	}
	
	@Override
	public String setCurrentTitle() {
		
       return getTitle(R.string.sidebar_subscription);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The base result is ignored; this fragment returns its own cached mView.
		super.onCreateView(inflater, container, savedInstanceState);

		// Only a creation without a cached view inflates the view and resets the update and
		// delete flags. Otherwise the existing view is returned.
		if (mView == null) {

			createNewView(inflater, container);

			/*
			 * Thread is used for update the view while change in any channel
			 * then update the view.
			 */
			SubscriptionThread.getInstance().setUpdate(true);

			// Each fresh view starts with delete mode off in the shared SubscriptionThread.
			SubscriptionThread.getInstance().setDelete(false);

		}

		return mView;
	}

	/**
	 * Bind data according to type and create fragment according to type reload
	 * data up to type
	 * 
	 * @param title
	 * @param type
	 */
	public void updatePage(String title, ChannelListType.ListType type) {

		try {
			// Reuse the page fragment with this tag or create a new one

			Fragment pageFragment = getChildFragmentManager().findFragmentByTag(
					title);

			// Captured before pageFragment is reassigned, because it later decides whether a
			// back-stack entry is added.
			boolean newPage = pageFragment == null;

			if (pageFragment == null) {

				pageFragment = new TabChannelListFragment();

				Bundle args = new Bundle();
				// The list type is stored as its ordinal, so reordering the enum's constants
				// changes the int the page receives.
				args.putInt("typefragment", type.ordinal());

				pageFragment.setArguments(args);

			}

			SideBar.getInstance().setCurrentState(title);

			ContextUtils.setCurrentFragment(title);

			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();

			// Tagging by title is what lets findFragmentByTag find this page on the next call.
			transaction.replace(R.id.fragment_page, pageFragment, title);

			transaction.attach(pageFragment);

			// Only a newly created page pushes a back-stack entry named by the title.
			if (newPage)
				transaction.addToBackStack(title);
			// commit runs the transaction later, not on return; committing after the state is
			// saved throws, and that is caught and logged below.
			transaction.commit();

		} catch (Exception e) {

			// On any exception the page is left as it was.
			LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);

		}

	}

	public void createNewView(LayoutInflater inflater, ViewGroup container) {

		// The order matters: findViewUIId needs mView, and setPreCondition then sets up the action
		// bar on the found views.
		mView = getView(inflater, container, R.layout.ui_channel_list, false);

		findViewUIId();

		setPreCondition();

		createListener();

	}

	public void updateSideBar() {

		if (getActivity() != null) {
			((HomeFragmentActivity) getActivity()).updateRHMLeftImage();
		}

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

		// The retained view can still sit in the old container; detaching it lets onCreateView
		// hand it to a new one. removeAllViews clears every child of that parent, not only mView.
		if (mView.getParent() != null)
			((ViewGroup) mView.getParent()).removeAllViews();

	}

	@Override
	public void findViewUIId() {
		super.findViewUIId(mView);

		listFragment = (FrameLayout) mView.findViewById(R.id.fragment_page);

	}

	public void setPreCondition() {

		if (SideBar.getInstance().isShown()) {

			SideBar.getInstance().setShown(false);
		}
		
		

		// Maps the listeners as back to the left image, onImageClick to the right image,
		// onRightClick to the right text and onDeleteClick to delete.
		super.initiateActionBar(R.string.sidebar_subscription, R.string.action_chat_button_edit,
				R.attr.rhmSubscriptionNew ,R.string.action_title_unsubscribe, onBackClick, onImageClick,
				onRightClick,onDeleteClick);

		super.updateDefaultRedIcon();

		super.updateHighLine();

	}

	public void createListener() {

	}

	public void setFlag(boolean flag) {

		// Stores the mode, updates the action bar, then tells the child page; if no
		// TabChannelListFragment is in the container, only the action bar changes.
		isDelete = flag;

		setDeleteAccess();

		Fragment pageFragment = getChildFragmentManager().findFragmentById(
				listFragment.getId());

		if (pageFragment != null && pageFragment instanceof TabChannelListFragment)
			((TabChannelListFragment) pageFragment).showDelete(type, flag);

	}

	public void setDeleteAccess() {

		super.showDeleteState(isDelete);

	}

	private final View.OnClickListener onBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// With the BACK_DEFAULT icon, the press ends delete mode; any other icon type hands
			// the press to the activity's doLeftImage.
			switch (getIconType()) {
			case RHMActionBar.BACK_DEFAULT:
				setFlag(false);

				break;
			default:
				if (getActivity() != null
						&& getActivity() instanceof HomeFragmentActivity)
					((HomeFragmentActivity) getActivity()).doLeftImage();

				break;

			}

		}
	};

	private final View.OnClickListener onRightClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Edit mode starts only when at least one channel is listed; checked items are cleared
			// first, so each session starts with nothing selected.
			if (SubscriptionThread.getInstance().getListChannelCount() > 0) {
				SubscriptionThread.getInstance().clearCheckItem();
				setFlag(true);
			}
		}
	};

	private final View.OnClickListener onImageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			((HomeFragmentActivity) getActivity()).justSlide(
					SubscribeSearchFragmentActivity.class, new Bundle(), true,
					31);

		}
	};

	private final View.OnClickListener onDeleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// With several items selected, the page asks for confirmation through the MULTI_DELETE
			// dialog; otherwise the press just leaves delete mode.
			if (SubscriptionThread.getInstance().isMultipleSelected()) {
				
				Fragment pageFragment = getChildFragmentManager().findFragmentById(
						listFragment.getId());
				
				if (pageFragment != null && pageFragment instanceof TabChannelListFragment)
					((TabChannelListFragment) pageFragment).showDialog(MULTI_DELETE, null,
							ChannelListType.ListType.MYSUBSCRIPTION);

			} else {
				setFlag(false);
			}

		}
	};

	/**
	 * remove single channel thread task and its channel item
	 * 
	 * @param channelData
	 */

	public void removeSingleThreadTask(ChannelData channelData) {

		try {

			// removing single subscription on action from channel list
			SubscriptionThread.getInstance().removeSingleThreadTask(channelData);
			// The task is removed before the item; if the first call throws, the item stays and
			// the error is logged.
			SubscriptionThread.getInstance().removeChannelItem(channelData);

		} catch (InphoChatException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception in deleting single thread", e);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// registerListener has an empty body here; it is called on attach and on every resume.
		registerListener();
	}

	@Override
	public void onDetach() {

		super.onDetach();

		// The cached view holds the old activity's context, so it is dropped here.
		mView = null;

	}

	@Override
	public void onGroupKickNotification(String roomJId, String roomName) {
		// Passes the kick straight to the base class's onGroupKick.
		onGroupKick(roomJId, roomName);
	}

	@Override
	public String setCurrentFragment() {
		// Matches the name onResume records in ContextUtils and SideBar.
		return "Subscription";
	}

}
