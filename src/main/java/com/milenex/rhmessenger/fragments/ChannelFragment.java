/*
 * Shows the MYCHANNEL channel list inside the home activity by placing a TabChannelListFragment in
 * its fragment_page container and driving that list's delete mode from the action bar. The
 * instance is retained. Each inflation wires the action bar to the back, image, edit and delete
 * handlers and resets ChannelThread's update and delete flags. Each resume records "Channels" as
 * the current fragment with ContextUtils and SideBar, refreshes the side bar icon and puts the
 * child page in place. Edit and delete taps change isDelete through setFlag, which updates the
 * base action bar and the child list together. The multi-delete confirmation dialog belongs to the
 * child list.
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
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.fragment.TabChannelListFragment;
import com.milenex.rhmessenger.fragmentactivity.ChannelInfoFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.util.StateSaver;
import com.milenex.rhmessenger.widget.RHMActionBar;

@TargetApi(11)
public class ChannelFragment extends RHMFragment {

    private static final Logger logger = LoggerFactory.getLogger(ChannelFragment.class);
    /**
     * Dialog ID handed to the child list's showDialog to confirm deleting the checked channels.
     */
    private static final int MULTI_DELETE = 2;
    private FrameLayout listFragment;

    private boolean isDelete = false;
    /**
     * Not reassigned in this class; it is passed to the child list both when the page is created
     * and when delete mode changes.
     */
    private ChannelListType.ListType type = ChannelListType.ListType.MYCHANNEL;

    private final View.OnClickListener onBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (getIconType()) {
                // left icon is in back state: leave delete mode
                case RHMActionBar.BACK_DEFAULT:
                    setFlag(false);
                    break;
                default:
                    // Any other icon state hands the tap to the home activity's doLeftImage.
                    if (getActivity() != null && getActivity() instanceof HomeFragmentActivity) {
                        ((HomeFragmentActivity) getActivity()).doLeftImage();
                    }
                    break;
            }
        }
    };

    private final View.OnClickListener onRightClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int count = ChannelThread.getInstance().getListChannelCount();
            // Delete mode is entered only when ChannelThread has at least one channel. Earlier
            // check marks are cleared first so they don't carry over into the new selection.
            if (count > 0) {
                ChannelThread.getInstance().clearCheckItem();
                setFlag(true);
            }
        }
    };

    private final View.OnClickListener onDeleteClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With checked channels, the child list shows its confirmation dialog; with none, the
            // delete button simply leaves delete mode.
            if (ChannelThread.getInstance().isMultipleSelected()) {
                Fragment fragment = getChildFragmentManager().findFragmentById(
                        listFragment.getId());

                if (fragment != null && fragment instanceof TabChannelListFragment) {
                    ((TabChannelListFragment) fragment).showDialog(MULTI_DELETE, null,
                            ChannelListType.ListType.MYCHANNEL);
                }
            } else {
                setFlag(false);
            }
        }
    };

    private final View.OnClickListener onImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((HomeFragmentActivity) getActivity()).justSlide(ChannelInfoFragmentActivity.class, "",
                    true, 31);
        }
    };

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
        // The instance survives configuration changes. Its mView is released in onDetach, so
        // onCreateView inflates it again with the new activity.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            try {
                // Restores shared state into the StateSaver singleton; a failure is only logged,
                // so creation continues.
                StateSaver.getInstance().getState(savedInstanceState);
            } catch (InphoChatException e) {
                LoggerUtils.getInstance().writeLogError(logger, e.getMessage(),
                        e);
            }

        }
    }

    public void registerListener() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The same "Channels" name serves as the current-state key for ContextUtils and SideBar
        // and as the tag of the child page.
        ContextUtils.setCurrentFragment(setCurrentFragment());
        SideBar.getInstance().setCurrentState(setCurrentFragment());

        ((HomeFragmentActivity) getActivity()).updateSideBarWhenResume();

        registerListener();
        updateSideBar();
        updatePage(setCurrentFragment(), type);
    }

    @Override
    public String setCurrentTitle() {
        return getTitle(R.string.sidebar_channels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated when there is none. The ChannelThread flags are reset on each
        // such inflation.
        if (mView == null) {
            createNewView(inflater, container);

            ChannelThread.getInstance().setUpdate(true);
            ChannelThread.getInstance().setDelete(false);
        }

        return mView;
    }

    @Override
    public String setCurrentFragment() {
        return "Channels";
    }

    public void updatePage(String name, ChannelListType.ListType type) {
        try {
            // On the first call no child has this tag, so a new TabChannelListFragment is built
            // with the list type's ordinal under "typefragment". Later calls find the existing one
            // and replace it in place.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(name);
            boolean newPage = fragment == null;

            if (fragment == null) {
                fragment = new TabChannelListFragment();

                Bundle data = new Bundle();
                data.putInt("typefragment", type.ordinal());

                fragment.setArguments(data);
            }

            FragmentTransaction fragmentTransaction = getChildFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.fragment_page, fragment, name);

            fragmentTransaction.attach(fragment);

            // Only a newly created page pushes a back-stack entry under the name.
            if (newPage)
                fragmentTransaction.addToBackStack(name);

            fragmentTransaction.commit();
        } catch (Exception e) {
            // Any failure while placing the child page is logged and not rethrown.
            LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
        }
    }

    public void createNewView(LayoutInflater inflater, ViewGroup container) {
        // Views are looked up before the action bar is set up, and listFragment must be set before
        // setFlag can find the child list.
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

        // removeAllViews clears every child of the old parent, not only mView, so the retained
        // view can be added to a new parent later.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeAllViews();
        }
    }

    @Override
    public void findViewUIId() {
        super.findViewUIId(mView);

        // Container whose ID is used to find the child list fragment in setFlag and in the delete
        // handler.
        listFragment = (FrameLayout) mView.findViewById(R.id.fragment_page);
    }

    public void setPreCondition() {
        // The side bar is closed whenever this screen's view is built.
        if (SideBar.getInstance().isShown()) {
            SideBar.getInstance().setShown(false);
        }

        // Wires the title, the edit and delete labels, the rhmChannelsNew icon attribute and the
        // four click handlers into the base action bar.
        super.initiateActionBar(R.string.sidebar_channels, R.string.action_chat_button_edit,
                R.attr.rhmChannelsNew, R.string.action_chat_button_delete, onBackClick,
                onImageClick,
                onRightClick, onDeleteClick);

        super.updateDefaultRedIcon();
        super.updateHighLine();
    }

    public void createListener() {

    }

    /**
     * Switches delete mode in three places, in order: the isDelete field, the action bar, then the
     * child list. If no child list is attached yet, only the first two change.
     */
    public void setFlag(boolean flag) {
        isDelete = flag;
        setDeleteAccess();

        Fragment fragment = getChildFragmentManager()
                .findFragmentById(listFragment.getId());
        if (fragment != null
                && fragment instanceof TabChannelListFragment) {
            TabChannelListFragment channel = (TabChannelListFragment) fragment;

            channel.showDelete(type, flag);
        }
    }

    public void setDeleteAccess() {
        super.showDeleteState(isDelete);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        registerListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The kept view holds the old activity's context, so it is dropped here.
        mView = null;
    }

    @Override
    public void onGroupKickNotification(String jid, String name) {
        // Passes group kick notices to the base class's onGroupKick.
        onGroupKick(jid, name);
    }
}
