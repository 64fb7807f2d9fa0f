/*
 * Shows the channel market: a PromotionTabView of tabs loaded from ChatSetting above a
 * fragment_promotion container that holds one TabChannelListFragment per page, each tagged with
 * its page name. Tab clicks, resume and the back button all go through updatePage, which settles
 * the content type and page name from the selected tab and the remembered category, then swaps the
 * child page in. The remembered category ID and title are this fragment's own state: they are
 * saved to the instance Bundle, restored in onCreateView and cleared when back leaves a category
 * item. showRHMButton and showBackButton switch the left action bar icon to match the page.
 */
package com.milenex.rhmessenger.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChatSetting;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.fragment.TabChannelListFragment;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.util.StateSaver;
import com.milenex.rhmessenger.widget.PromotionTabView;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("HandlerLeak")
@TargetApi(11)
public class ChannelMarketFragment extends RHMFragment {

    private static final Logger logger = LoggerFactory.getLogger(ChannelMarketFragment.class);

    private FrameLayout fragment;
    private PromotionTabView tabView;

    /**
     * Sent as "typefragment" to every child page; the content type travels separately as
     * "typeContent".
     */
    private ChannelListType.ListType type = ChannelListType.ListType.CHANNELMARKET;
    /**
     * Content type used on resume when no tab is selected.
     */
    private final ChannelListType.ListType defaultType = ChannelListType.ListType.TOP;

    /**
     * The category item opened last; it is kept across recreation through the Bundle and cleared
     * by revalidateCategoryItem.
     */
    private String currentCategoryID;
    private String currentCategoryTitle;

    /**
     * Bundle keys under which saveState and restoreState keep the category ID and title.
     */
    private final String TAG_CATEGORY_ID = "categoryID";
    private final String TAG_CATEGORY_Title = "categoryTitle";

    public ChannelMarketFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : Fragment is created");
        registerListener();
        if (savedInstanceState != null) {
            try {
                StateSaver.getInstance().getState(savedInstanceState);
            } catch (InphoChatException e) {
                LoggerUtils.getInstance().writeLogError(logger, e.getMessage(),
                        e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // saveState writes into outState before the base class saves its own data.
        super.onSaveInstanceState(saveState(outState));
    }

    public Bundle saveState(Bundle outState) {
        // Null fields are left out of the Bundle, so restoreState leaves the matching field
        // unchanged.
        if (currentCategoryTitle != null) {
            outState.putString(TAG_CATEGORY_Title, currentCategoryTitle);
        }

        if (currentCategoryID != null) {
            outState.putString(TAG_CATEGORY_ID, currentCategoryID);
        }

        return outState;
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Only keys present in the Bundle overwrite the fields, and a null Bundle changes
            // nothing.
            if (savedInstanceState.containsKey(TAG_CATEGORY_Title)) {
                currentCategoryTitle = savedInstanceState
                        .getString(TAG_CATEGORY_Title);
            }

            if (savedInstanceState.containsKey(TAG_CATEGORY_ID)) {
                currentCategoryID = savedInstanceState
                        .getString(TAG_CATEGORY_ID);
            }
        }
    }

    public void registerListener() {

    }

    public void unRegisterListener() {

    }

    @Override
    public void onResume() {
        super.onResume();

        LoggerUtils.getInstance().writeLogDebug(logger, "onResume : Fragment is resumed");

        // "Channels Market" is stored as the current fragment and as the side bar state.
        ContextUtils.setCurrentFragment(setCurrentFragment());
        SideBar.getInstance().setCurrentState(setCurrentFragment());

        ((HomeFragmentActivity) getActivity()).updateSideBarWhenResume();

        registerListener();
        updateSideBar();

        // Reopens the page from the remembered category, with TOP as the default type. updatePage
        // replaces that type when a tab is selected, and a remembered category reopens its item.
        updatePage(currentCategoryTitle, defaultType, currentCategoryID);
    }

    // keeps the title currently shown in the action bar, if any
    @Override
    public String setCurrentTitle() {
        try {
            TextView textTitle = super.getTitleTextView();
            if (textTitle != null) {
                return textTitle.getText().toString();
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Exception in gettting last title in s", e);
        }

        // Falls back to the channels market string when there is no title view or reading it
        // fails.
        return getTitle(R.string.sidebar_channelsmarket);
    }

    @Override
    public String setCurrentFragment() {
        return "Channels Market";
    }

    public void updateSideBar() {
        if (getActivity() != null) {
            ((HomeFragmentActivity) getActivity()).updateRHMLeftImage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Restored before the view check, so the category fields are set even when the view is
        // reused.
        restoreState(savedInstanceState);

        // The window is not resized when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // An already inflated view is returned as is, so findViewUIId and the tab setup run only
        // when a view is inflated.
        if (mView == null) {
            mView = getView(inflater, container, R.layout.ui_channel_market,
                    false);

            findViewUIId();
        }

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only mView is removed from its parent; its siblings stay in place.
        if (mView.getParent() != null) {
            LoggerUtils.getInstance().writeLogDebug(logger,
                    "onDestroyView : 's view is detroyed");

            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    @Override
    public void findViewUIId() {
        super.findViewUIId(mView);

        fragment = (FrameLayout) mView.findViewById(R.id.fragment_promotion);
        tabView = (PromotionTabView) mView.findViewById(R.id.promotion_tab);

        // setPreCondition needs tabView, so it runs after the lookups; createListener then wires
        // the tab clicks.
        setPreCondition();
        createListener();
    }

    public void setPreCondition() {
        super.initiateActionBar(R.string.sidebar_channelsmarket, 0, onBackClick, null);
        super.updateDefaultRedIcon();

        super.updateHighLine();

        if (SideBar.getInstance().isShown()) {
            SideBar.getInstance().setShown(false);
        }

        // Tabs come from ChatSetting, and the activity is passed through a WeakReference.
        List<ChatSettingData> list = ChatSetting.getInstance().getChannelMarketTabList(
                new WeakReference<>(getActivity()));

        tabView.setTabView(list);
    }

    // from a category item, go back to the category list; otherwise let the activity handle it
    public final View.OnClickListener onBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Finds the child page currently shown in the container.
            Fragment fragment = getChildFragmentManager().findFragmentById(
                    ChannelMarketFragment.this.fragment.getId());

            if (fragment != null && fragment instanceof TabChannelListFragment) {
                TabChannelListFragment listFragment = (TabChannelListFragment) fragment;

                ChannelListType.ListType type = listFragment.getCurrentType();

                if (type.equals(ChannelListType.ListType.CATEGORY_ITEM)) {
                    type = listFragment.getCurrentType();

                    if (type.equals(ChannelListType.ListType.CATEGORY_ITEM)) {
                        // Clearing first matters, because otherwise updatePage would see the
                        // remembered ID with CATEGORY and reopen the same item.
                        revalidateCategoryItem();

                        // The category list page is tagged with the CATEGORY resource string and
                        // loaded without an ID.
                        updatePage(getString(ChannelListType.ListType.CATEGORY.getResourceID()),
                                ChannelListType.ListType.CATEGORY, null);
                        showRHMButton();

                        return;
                    }
                }
            }

            // Outside a category item, the tap goes to the home activity's doLeftImage.
            if (getActivity() != null && getActivity() instanceof HomeFragmentActivity) {
                ((HomeFragmentActivity) getActivity()).doLeftImage();
            }
        }
    };

    public void revalidateCategoryItem() {
        currentCategoryID = null;
        currentCategoryTitle = null;
    }

    public void updatePage(String name, ChannelListType.ListType type,
                           String currentCategoryID) {
        // When the tab view exists it decides the type and name; without it, the arguments are
        // used as given.
        if (tabView != null) {
            if (tabView.isCurrentTabSelected()) {
                // The tab index is read as a ListType ordinal, so tab order must match the enum
                // order, and tab 0 maps to the first constant.
                type = ChannelListType.ListType.values()[tabView.getCurrentTab()];
            }

            if (type.equals(ChannelListType.ListType.CATEGORY)
                    || type.equals(ChannelListType.ListType.CATEGORY_ITEM)) {
                // An explicit category ID always opens that item and becomes the remembered
                // category.
                if (currentCategoryID != null) {
                    type = ChannelListType.ListType.CATEGORY_ITEM;
                    this.currentCategoryTitle = name;
                    this.currentCategoryID = currentCategoryID;

                    showBackButton();
                } else {
                    // reopen the last selected category item
                    if (type
                            .equals(ChannelListType.ListType.CATEGORY)
                            && this.currentCategoryID != null
                            && this.currentCategoryTitle != null) {
                        // Example: a click on the category tab passes no ID. With ID "7" and title
                        // "Music" remembered, the page becomes the CATEGORY_ITEM named "Music"
                        // with ID "7".
                        type = ChannelListType.ListType.CATEGORY_ITEM;
                        name = this.currentCategoryTitle;
                        currentCategoryID = this.currentCategoryID;

                        showBackButton();
                    }
                }
            } else {
                // Other types take their page name from the tab view by ordinal; FEATURED with no
                // ID falls back to the tab view's default.
                name = tabView.getCurrentTabID(type.ordinal());

                if (name == null
                        && type == ChannelListType.ListType.FEATURED) {
                    name = tabView.getDefault();
                }

                // Non-category pages switch the left icon back from the back state.
                showRHMButton();
            }
        }

        Fragment fragment = null;
        boolean flag = true;

        if (this.fragment != null) {
            // A null name leaves the current page unchanged.
            if (name != null) {
                // A child already added under this name is reused.
                fragment = getChildFragmentManager().findFragmentByTag(name);

                if (fragment == null) {
                    fragment = new TabChannelListFragment();

                    // An empty name builds the fragment with no arguments at all.
                    if (name.length() > 0) {
                        Bundle data = new Bundle();
                        data.putString("message", name);
                        data.putInt("typefragment", this.type.ordinal());
                        data.putInt("typeContent", type.ordinal());

                        // The ID here is either the parameter or the remembered one copied above.
                        // The page's title is the same name that serves as its tag.
                        if (currentCategoryID != null) {
                            data.putString("typeID", currentCategoryID);
                            data.putString("typeTitle", name);
                        }

                        fragment.setArguments(data);
                    }
                }

                LoggerUtils.getInstance().writeLogDebug(logger,
                        "updatePage : current  " + name);

                if (flag) {
                    // Looked up before the replace, so a reused page that is already showing is
                    // recognised.
                    Fragment shownFragment = getChildFragmentManager()
                            .findFragmentById(this.fragment.getId());
                    FragmentTransaction fragmentTransaction = getChildFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.replace(this.fragment.getId(), fragment, name);

                    fragmentTransaction.attach(fragment);

                    // A page that is already shown pushes no further back-stack entry.
                    if (shownFragment != fragment)
                        fragmentTransaction.addToBackStack(name);

                    fragmentTransaction.commit();
                }
            }
        }
    }

    /**
     * Valid only after findViewUIId has set the container.
     */
    public int getFrameLayoutID() {
        return fragment.getId();
    }

    public void showRHMButton() {
        super.showLeftIconRed(false);
    }

    public void showBackButton() {
        super.showLeftIconDefault();
    }

    @Override
    public void onGroupKickNotification(String jid, String name) {
        onGroupKick(jid, name);
    }

    public void createListener() {
        // A tab click resets the left icon and loads the tab with no category ID. typeID is read
        // as a ListType ordinal, so a remembered category can still reopen through updatePage.
        tabView.setOnTabClicked(new PromotionTabView.OnTabClicked() {

            @Override
            public void onTabItemClicked(String title, int typeID) {
                showRHMButton();
                updatePage(title,
                        ChannelListType.ListType.values()[typeID], null);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        LoggerUtils.getInstance().writeLogDebug(logger,
                "onAttach : Fragment is attached to activity");
        super.onAttach(activity);

        registerListener();
    }

    @Override
    public void onDetach() {
        LoggerUtils.getInstance().writeLogDebug(logger,
                "onAttach : Fragment is detached from activity");
        super.onDetach();

        unRegisterListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        LoggerUtils.getInstance().writeLogDebug(logger, "onAttach : Fragment is paused");

    }
}
