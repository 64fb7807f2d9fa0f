/*
 * Base for the messenger's screens, adding themed inflation, title handling and relaying of
 * presence and group-chat events to the host activity on top of the action bar delegation. On
 * attach the fragment registers itself with the presence and group chat listener managers and with
 * ThemeUtils. A theme change sets a flag that the next onCreateView acts on by building a themed
 * inflater and dropping the cached view. Subclasses supply a fragment name and a title, and they
 * inflate through getView so that the cached view and the theme are honoured. The title is pushed
 * to the action bar on every resume.
 */
package com.milenex.rhmessenger.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.listener.GroupDetailsChangesListener;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.listener.ThemeListener;
import com.milenex.rhmessenger.listener.manager.GroupChatListenerManager;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.model.ThemeData;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.reflect.Field;

public abstract class RHMFragment extends RHMActionBarFragment implements ThemeListener, PresenceListener, GroupDetailsChangesListener {
	private static final Logger logger = LoggerFactory.getLogger(RHMFragment.class);
	
	/**
	 * Makes the support library's private child fragment manager field accessible,
	 * logging an error if this version of the library does not have it.
	 */
	static {
		try {
			Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
			field.setAccessible(true);
		} catch (NoSuchFieldException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Error getting mChildFragmentManager field", e);
		}
	}
	
	protected String currentTitle;
	protected String currentFragment;
	/**
	 * Inflater wrapped in the current theme. It is null until the first theme change, after which
	 * every later getView call uses it.
	 */
	protected LayoutInflater localInflater;
	/**
	 * View cached across onCreateView calls. getView assigns it, and a theme change resets it to
	 * null so that subclasses inflate again.
	 */
	protected View mView;
	protected boolean isThemeChanged;
	
	/**
	 * Makes the next subclass onCreateView that checks mView inflate a fresh layout.
	 */
	public void clearView() {
		mView = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		currentTitle = setCurrentTitle();
		super.updateActionBar(currentTitle);
	}
	
	/**
	 * Runs before a subclass inflates. On a pending theme change it wraps the activity in
	 * ThemeUtils' current theme, clones the inflater into that theme, and clears both mView and
	 * the flag so the change is applied only once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentFragment = setCurrentFragment();
		if (isThemeChanged) {
			ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), ThemeUtils.getInstance().getCurrentTheme());
			localInflater = inflater.cloneInContext(wrapper);
			mView = null;
			isThemeChanged = false;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Inflates the layout id with the themed inflater when one exists, and otherwise with the
	 * caller's inflater. The result is stored in mView as well as returned.
	 */
	public View getView(LayoutInflater inflater, ViewGroup container, int id, boolean attachToRoot) {
		if (localInflater != null) {
        	return mView = localInflater.inflate(id, container, attachToRoot);
        } else {
        	return mView = inflater.inflate(id, container, attachToRoot);
        }
	}
	
	public abstract String setCurrentFragment();
	public abstract String setCurrentTitle();
	
	/**
	 * Registers this fragment as the current handler for presence and group chat events, and as a
	 * theme listener, each time it attaches.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		PresenceListenerManager.getInstance().setCurrentImplementation(this);
		GroupChatListenerManager.getInstance().setCurrentImplementation(this);
		ThemeUtils.getInstance().addThemeListener(this);
	}
	
	/**
	 * After detaching, resets the support Fragment's private mChildFragmentManager field to null
	 * through reflection. A missing field or denied access is rethrown unchecked instead of being
	 * ignored.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
			field.setAccessible(true);
			field.set(this, null);
		} catch (NoSuchFieldException e) {
		    throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
		    throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}
	
	/**
	 * Resolves a string resource while attached. When detached it returns ContextUtils' current
	 * fragment name instead of a title.
	 */
	protected String getTitle(int id) {
		if (getActivity() != null) {
			return getActivity().getResources().getString(id);
		}else{
			return ContextUtils.getCurrentFragment();
		}
	}

	@Override
	public void onRequestConfirm(Bundle bundle) {}

	@Override
	public void onThemeChanged(ThemeData themeData) {
		isThemeChanged = true;
	}

	@Override
	public void onStatusUpdateChanged(Bundle bundle) {
		RHMContact.getInstance().updateStatusFromListener(bundle);
	}

	/**
	 * This relay and the next two check only for null before casting, so they require the host to
	 * be a HomeFragmentActivity. The instanceof relays further down drop the event under any other
	 * host.
	 */
	@Override
	public void onUserAcceptFriendRequest(Bundle bundle) {
		if (this.getActivity() != null) {
			((HomeFragmentActivity) this.getActivity()).onUserAcceptFriendRequest(bundle);
		}
	}

	@Override
	public void onUserGroupChangeNotification(Bundle bundle) {
		if (this.getActivity() != null) {
			((HomeFragmentActivity) this.getActivity()).onUserGroupChangeNotification(bundle);
		}
	}
	
	public void onGroupKick(String roomJId, String roomName) {
		if (this.getActivity() != null) {
			((HomeFragmentActivity) this.getActivity()).onGroupKickNotification(roomJId, roomName);
		}
	}
	@Override
	public void onGroupUpdateDetails(String roomJID, Boolean isSuccess) {
		if (getActivity() instanceof HomeFragmentActivity) {
			((HomeFragmentActivity)getActivity()).onGroupUpdateDetails(roomJID, isSuccess);
		}
	}
	
	@Override
	public void onCreatedGroupCallBack(ImagesModel imageModel, Boolean isSuccess) {
		if (getActivity() instanceof HomeFragmentActivity) {
			((HomeFragmentActivity)getActivity()).onUpdateGroupCallback(imageModel, isSuccess);
		}
	}

	@Override
	public void onJoinGroupNotification(Bundle bundle) {
		if (getActivity() instanceof HomeFragmentActivity) {
			((HomeFragmentActivity)getActivity()).onJoinGroupNotification(bundle);
		}
	}
	
	@Override
	public void onGroupStateUpdate(String roomJID) {
		if (getActivity() instanceof HomeFragmentActivity) {
			((HomeFragmentActivity)getActivity()).onGroupStateUpdate(roomJID);
		}	
	}
	
	@Override
	public void onUpdateGroupCallback(ImagesModel imageModel, Boolean isSuccess) {
		if (getActivity() instanceof HomeFragmentActivity) {
			((HomeFragmentActivity)getActivity()).onUpdateGroupCallback(imageModel, isSuccess);
		}	
	}
	
	/**
	 * Back listener for subclasses that hands the press to HomeFragmentActivity.doLeftImage. Under
	 * any other host a click does nothing.
	 */
	protected final View.OnClickListener onBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getActivity() != null && getActivity() instanceof HomeFragmentActivity) {
				((HomeFragmentActivity)getActivity()).doLeftImage();
			}
		}
	};
}
