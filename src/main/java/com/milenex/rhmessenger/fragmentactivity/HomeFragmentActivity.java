/*
 * Hosts the main screen, where a sliding side menu picks which page fragment fills
 * R.id.fragment_page. The page's name is kept in ContextUtils' current-fragment value and in the
 * SideBar singleton, so lifecycle callbacks, back handling and activity results all read the same
 * page. Intent extras are parsed by populateBundle in onCreate and onNewIntent, which sets the
 * isRedirect and isReturn flags; onActivityResult can set isReturn and isThemeChanged. Each
 * onResume acts on at most one of them, checking isReturn first, then isThemeChanged, then
 * isRedirect. A menu pick is applied when the menu closes: if SideBar reports a pending move,
 * SidebarTask swaps the page and then toggles the menu.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.app.updater.version.IVersionMessage;
import com.milenex.app.updater.version.VersionManager;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.presence.channel.PresenceChannelHandler;
import com.milenex.inphochat.emoticon.Emoticon;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.FlagChannelListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.services.NotificationService;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.notification.PushNotification;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.data.Promotion;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.data.SubscriptionThread;
import com.milenex.rhmessenger.fragment.TabCategoryFragment;
import com.milenex.rhmessenger.fragment.TabChannelListFragment;
import com.milenex.rhmessenger.fragments.ChannelFragment;
import com.milenex.rhmessenger.fragments.ChannelMarketFragment;
import com.milenex.rhmessenger.fragments.ChatThreadFragment;
import com.milenex.rhmessenger.fragments.ContactFragment;
import com.milenex.rhmessenger.fragments.PromotionFragment;
import com.milenex.rhmessenger.fragments.SettingFragment;
import com.milenex.rhmessenger.fragments.StatusFragment;
import com.milenex.rhmessenger.fragments.SubscriptionFragment;
import com.milenex.rhmessenger.listener.SideBarListener;
import com.milenex.rhmessenger.listener.manager.SidebarListenerManager;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.util.handler.KeyboardHandler;
import com.milenex.rhmessenger.widget.RHMActionBar;
import com.milenex.rhmessenger.widget.SidebarView;
import com.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;

/*****************************************************************************
 * HOME ACTIVITY - Functions:
 * - Re-login when launched from GCM
 * - Sliding menu as SideBar portal to other fragments 
 * - ActionBar (customized) to redraw when rotate or go back from other fragment
 * - Registering listeners to re-update the adapters when needed
 * - Keyboard hidden when the menu opens
 * - Request Updating app when created
 *****************************************************************************/
@SuppressLint("InlinedApi")
public class HomeFragmentActivity extends RHMFragmentActivity implements SideBarListener, FlagChannelListener {

    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(HomeFragmentActivity.class);
    public static final String TAG_AFTER_CREATE_GROUP = "group:afterCreateGroup";

    /**
     * The sidebar view.
     */
    private SidebarView sidebarView;

    // RETURN TO CHAT THREAD
    /**
     * The is return.
     */
    private boolean isReturn = false;
    /**
     * The is theme changed.
     */
    private boolean isThemeChanged = false;
    /**
     * Set only by populateBundle, when the "sidebarDirection" extra names Channels, Subscription
     * or Chats. onResume clears it and then reloads the page through resumePage.
     */
    private boolean isRedirect = false;

    // LISTENER TO UPDATE LEFT BUTTON ON ACTION BAR
    /**
     * The on open listener.
     */
    private SlidingMenu.OnOpenListener onOpenListener = new SlidingMenu.OnOpenListener() {
        // Nothing happens when the menu starts to open; the action-bar button and keyboard are
        // handled in onOpened, once the menu is fully open.
        @Override
        public void onOpen() {
        }
    };

    /**
     * The on close listener.
     */
    private SlidingMenu.OnCloseListener onCloseListener = new SlidingMenu.OnCloseListener() {
        // Runs as the menu starts to close, which is where a page chosen in the menu is actually
        // shown.
        @Override
        public void onClose() {
            // SideBar's next flag marks a page change waiting on the menu, and its target is the
            // page title later passed to updatePage.
            if (SideBar.getInstance().isNext()) {
                SidebarTask sidebarTask = new SidebarTask(
                        HomeFragmentActivity.this, SideBar.getInstance().getTarget());
                AsynctaskUtils.executeAsyncTaskParallel(sidebarTask);
                // Cleared right after the task starts, so a later close of the menu does not
                // switch pages a second time.
                SideBar.getInstance().setNext(false);
            }
        }
    };

    /**
     * The on opened listener.
     */
    private SlidingMenu.OnOpenedListener onOpenedListener = new SlidingMenu.OnOpenedListener() {
        @Override
        public void onOpened() {
            // The button switches to its open look only after the menu is fully open, mirroring
            // onClosed.
            setImageViewOpened();
            // Hides any soft keyboard left up by the current page so it does not stay over the
            // open menu.
            KeyboardHandler.hideSoftKeyboard(HomeFragmentActivity.this);
        }
    };

    /**
     * The on closed listener.
     */
    private SlidingMenu.OnClosedListener onClosedListener = new SlidingMenu.OnClosedListener() {
        @Override
        public void onClosed() {
            // Resets the action-bar button once the menu is fully closed, whether the close came
            // from a swipe, a toggle or SidebarTask.
            setImageViewClosed();
        }
    };

    // HANDLE LIFE-CYCLE OF FRAGMENT

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves three values under the keys "Current State", "Is Next" and "Current Fragment";
        // onRestoreInstanceState reads the same strings, so a key must be renamed in both places.
        LoggerUtils.getInstance().writeLogDebug(logger, "onSaveInstanceState: HomeFragmentActivity is saved");
        try {
            savedInstanceState.putString("Current State", SideBar.getInstance().getCurrentState());
            savedInstanceState.putBoolean("Is Next", SideBar.getInstance().isNext());
            savedInstanceState.putString("Current Fragment", ContextUtils.getCurrentFragment());
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception in save state", e);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores SideBar state and the current page after the framework restores its own state.
        super.onRestoreInstanceState(savedInstanceState);
        try {
            SideBar.getInstance().setCurrentState(savedInstanceState.getString("Current State"));
            // getBoolean yields false when the key is absent, so a bundle saved without it leaves
            // no page change pending.
            SideBar.getInstance().setNext(savedInstanceState.getBoolean("Is Next"));
            // A missing page name falls back to "Chats", so later code that calls equalsIgnoreCase
            // on the current page gets a value.
            if (savedInstanceState.getString("Current Fragment") != null) {
                ContextUtils.setCurrentFragment(savedInstanceState.getString("Current Fragment"));
            } else {
                ContextUtils.setCurrentFragment("Chats");
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception in restore state", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        LoggerUtils.getInstance().writeLogDebug(logger, "onResume: HomeFragmentActivity is resumed");
        // Makes this activity the receiver of side-bar clicks and flag-channel events; the channel
        // listener is cleared again in onDestroy.
        SidebarListenerManager.getInstance().setCurrentImplementation(this);

        PresenceChannelHandler.getInstance().setFlagChannelListener(this);

        // SIDEBAR
        if (sidebarView != null) {
            // Refreshes the menu's items and re-registers the listener that onPause unregisters,
            // so the pair stays balanced across pause and resume.
            sidebarView.updateAdapter();
            sidebarView.registerListener();
        }

        // Only one branch runs per resume, and isReturn wins. For example, if the current page is
        // "Contacts" when populateBundle runs, isReturn becomes true and the first onResume shows
        // Chats.
        if (isReturn == true) {
            // return to chat screen
            returnChatThread("");
        } else if (isThemeChanged == true) {
            // clear back stack
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // RE-CREATE THE CURRENT ACTIVITY TO APPLY CHANGES
            Intent intent = getIntent();
            // Reuses the current intent, so any extras from onNewIntent are kept, and adds
            // "isReload" for the new instance.
            intent.putExtra("isReload", true);
            // UPDATE FRAGMENT AFTER THEME CHANGED
            ContextUtils.setCurrentFragment("Settings");
            // Setting "Settings" as the current page just before this means the new instance's
            // resumePage opens the Settings page.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            setResult(RESULT_OK);
            HomeFragmentActivity.this.finish();
            startActivity(intent);
        }else if(isRedirect){
            // Cleared before resumePage so a later resume does not reload the page again.
            isRedirect = false;
            resumePage();
        }
    }

    /**
     * Shows the page named by ContextUtils, or Chats when none is set. Nothing happens until a
     * layout containing R.id.fragment_page is in place.
     */
    public void resumePage() {
        // RESUME CONTEXT
        if (findViewById(R.id.fragment_page) != null) {
            if (ContextUtils.getCurrentFragment() != null) {
                updatePage(ContextUtils.getCurrentFragment(), "");
            } else {
                updatePage("Chats", "");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new extras are parsed before setIntent, and setIntent makes a later getIntent return
        // this intent, as the theme restart in onResume relies on.
        super.onNewIntent(intent);
        LoggerUtils.getInstance().writeLogDebug(logger, "onNewIntent : Home on new Intent");
        Bundle bundle = intent.getExtras();
        populateBundle(bundle);
        setIntent(intent);
    }

    /**
     * Maps the "sidebarDirection" extra to a page name, then decides whether the next onResume
     * should jump back to Chats.
     */
    private void populateBundle(Bundle bundle){
        // Reset first, so an intent without a known direction does not reuse an earlier redirect.
        isRedirect = false;
        // ON CLICK MESSAGE notification
        if (bundle != null && bundle.containsKey("sidebarDirection")) {
            String redirect = bundle.getString("sidebarDirection");
            if (redirect != null) {
                // Each target matches either its label from the string resources or a fixed
                // English name, ignoring case; for example "channels" selects the Channels page.
                if (redirect.equalsIgnoreCase(getString(R.string.sidebar_channels))
                        || redirect.equalsIgnoreCase("Channels")) {
                    ContextUtils.setCurrentFragment("Channels");
                    isRedirect = true;
                }else if (redirect
                        .equalsIgnoreCase(getString(R.string.sidebar_subscription))
                        || redirect.equalsIgnoreCase("Subscription")) {
                    ContextUtils.setCurrentFragment("Subscription");
                    isRedirect = true;
                } else if (redirect.equalsIgnoreCase(getString(R.string.sidebar_chats))
                        || redirect.equalsIgnoreCase("Chats")) {
                    ContextUtils.setCurrentFragment("Chats");
                    isRedirect = true;
                }
            }
        }
        if (bundle != null && bundle.containsKey("message")) {
            bundle.getString("message");
        }

        // Channel pages keep their place. Example: current page "Subscription" gives isReturn
        // false, while "Settings" or a null name gives true, so onResume shows Chats.
        if (ContextUtils.getCurrentFragment() != null
                && (ContextUtils.getCurrentFragment().equalsIgnoreCase("Channels")
                || ContextUtils.getCurrentFragment().equalsIgnoreCase("Subscription") || ContextUtils
                .getCurrentFragment().equalsIgnoreCase("Channels Market"))) {
            isReturn = false;
        } else
            isReturn = true;

    }

    /**
     * Refreshes the menu from outside this activity; this does nothing before the side bar has
     * been built.
     */
    public void updateSideBarWhenResume(){
        if (sidebarView != null) {
            sidebarView.onResume();
        }
    }

    @Override
    protected void onPause() {
        LoggerUtils.getInstance().writeLogDebug(logger, "onPause: HomeFragmentActivity is paused");
        super.onPause();
        // Clears the device-change listener on every pause.
        RHMAuthenticationService.getInstance().setDeviceChangedListener(null);

        // UNREGISTER LISTENER
        if (sidebarView != null) {
            // Pairs with registerListener in onResume so the menu gets no updates while the screen
            // is paused.
            sidebarView.unregisterListener();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ------------------------------------------------------------------//
        LoggerUtils.getInstance().writeLogDebug(logger, "onCreate: HomeFragmentActivity is created");
        // Marks the side bar as created and records this class as the current state before
        // super.onCreate runs.
        SideBar.getInstance().setCreated(true);
        PreferenceManager.getInstance().setState(getClass().getName());
        SideBar.getInstance().setCurrentState(getClass().getName());
        // ------------------------------------------------------------------//

        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The side bar is built only once per instance and is given the four menu listeners
        // defined above.
        if (sidebarView == null) {
            sidebarView = new SidebarView(this, onOpenListener,
                    onCloseListener, onOpenedListener, onClosedListener);
        }

        setContentView(R.layout.a_fragment);

        // ------------------------------------------------------------------//

        if (getIntent() != null) {
            // Extras are parsed before resumePage, so a redirect from a notification picks the
            // first page shown.
            populateBundle(getIntent().getExtras());
        }

        // Shows the page stored in ContextUtils, or Chats.
        resumePage();
        // ------------------------------------------------------------------//

        // WAKE NOTIFICATION SERVICE
        Intent intent = new Intent(getApplicationContext(), NotificationService.class);
        // Starts NotificationService on every creation of this activity.
        getApplicationContext().startService(intent);

        // Only the presence of the "isGCM" key matters, not its value; when present, emoticons are
        // loaded and the service logs in again.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("isGCM")) {
            // LOAD EMOTICON
            Emoticon.getInstance().loadEmoticon();

            // RELOGIN inPhochat service
            RHMAuthenticationService.getInstance().reLogin();
        }

        // Starts the app update check; the finish callback does nothing.
        VersionManager.getInstance().checkUpdateVersion(this, new IVersionMessage() {
            @Override
            public void finish() {
            }
        });
    }

    // ------------------RESPONSE FOR ACTION BAR------------------//

    private void closeActivity() {
        // Back first opens the menu; a second back while the menu is shown finishes the activity
        // through finishActivity.
        if (sidebarView != null && sidebarView.isSideBarShown()) {
            finishActivity();
        } else {
            sidebarView.showMenu();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Each page may use back to leave its delete mode (setFlag(false)) instead of closing.
            // Any exception, such as a null page name or a fragment of another type, is logged and
            // back falls through to closeActivity.
            if (ContextUtils.getCurrentFragment().equalsIgnoreCase("Chats")) {
                if (((ChatThreadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                        .isDelete()) {
                    ((ChatThreadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                            .setFlag(false);
                    return;
                }
            } else if (ContextUtils.getCurrentFragment().equalsIgnoreCase("Profile")) {
                if (((StatusFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                        .isDelete()) {
                    ((StatusFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                            .setFlag(false);
                    return;
                }
            } else if (ContextUtils.getCurrentFragment().equalsIgnoreCase("Promotions")) {
                // On the Promotions page, back is consumed only while the "Categories" tab is
                // selected, and returnPromotionCategory then decides what happens.
                if (Promotion.getInstance().getCurrentSelected().equalsIgnoreCase("Categories")) {
                    returnPromotionCategory();
                    return;
                }
            } else if (ContextUtils.getCurrentFragment().equalsIgnoreCase("Channels")) {
                // For Channels and Subscription, delete mode is read from the ChannelThread and
                // SubscriptionThread singletons rather than from the fragment.
                if (ChannelThread.getInstance().isDelete()) {
                    ((ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                            .setFlag(false);
                    return;
                }
            } else if (ContextUtils.getCurrentFragment().equalsIgnoreCase("Subscription")) {
                if (SubscriptionThread.getInstance().isDelete()) {
                    ((SubscriptionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                            .setFlag(false);
                    return;
                }
            } else if (ContextUtils.getCurrentFragment().equalsIgnoreCase("Channels Market")) {
                // In Channels Market, back on a category's item list returns to the category list
                // inside the same fragment and shows the RHM button again.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_page);
                if (fragment != null) {
                    if (fragment instanceof ChannelMarketFragment) {
                        Fragment child = fragment.getChildFragmentManager()
                                .findFragmentById(((ChannelMarketFragment) fragment).getFrameLayoutID());
                        if (child != null && child instanceof TabChannelListFragment) {
                            ChannelListType.ListType type = ((TabChannelListFragment) child).getCurrentType();
                            if (type.equals(ChannelListType.ListType.CATEGORY_ITEM)) {
                                ((ChannelMarketFragment) fragment).revalidateCategoryItem();
                                ((ChannelMarketFragment) fragment).updatePage(
                                        getString(ChannelListType.ListType.CATEGORY.getResourceID()),
                                        ChannelListType.ListType.CATEGORY, null);
                                ((ChannelMarketFragment) fragment).showRHMButton();
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Exception in back pressed", e);
        }
        closeActivity();
    }

    /**
     * Goes from an opened promotion category back to the category home; with no category open it
     * falls back to closeActivity. Failures are only logged, so back then does nothing.
     */
    public void returnPromotionCategory() {
        try {
            PromotionFragment temp = (PromotionFragment) getSupportFragmentManager().findFragmentById(
                    R.id.fragment_page);
            TabCategoryFragment child = (TabCategoryFragment) temp.getChildFragmentManager().findFragmentById(
                    R.id.fragment_promotion);
            String category = child.getCurrentCategory();
            if (category != null) {
                child.changeToCategoryHome();
            } else {
                closeActivity();
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
        }

    }

    /**
     * Shows the Chats page, passing a non-empty string to it as the "message" argument, and clears
     * isReturn so the next resume does not repeat the switch.
     */
    public void returnChatThread(String string) {
        SideBar.getInstance().setCurrentState("Chats");
        updatePage("Chats", string);
        isReturn = false;
    }

    /**
     * Reuses a fragment found by using the title as its tag, or creates one from the title; an
     * unknown title gives a ChatThreadFragment. A null string throws at the length check, which is
     * logged, and no transaction is made.
     */
    public void updatePage(String title, String string) {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(title);
            if (fragment == null) {
                if (title.equalsIgnoreCase("Profile")) {
                    fragment = new StatusFragment();
                } else if (title.equalsIgnoreCase("Chats")) {
                    fragment = new ChatThreadFragment();
                } else if (title.equalsIgnoreCase("Contacts")) {
                    fragment = new ContactFragment();
                } else if (title.equalsIgnoreCase("Settings")) {
                    fragment = new SettingFragment();
                } else if (title.equalsIgnoreCase("Promotions")) {
                    fragment = new PromotionFragment();
                } else if (title.equalsIgnoreCase("Channels")) {
                    fragment = new ChannelFragment();
                } else if (title.equalsIgnoreCase("Subscription")) {
                    fragment = new SubscriptionFragment();
                } else if (title.replaceAll(" ", "").equalsIgnoreCase("Channels Market".replaceAll(" ", ""))) {
                    fragment = new ChannelMarketFragment();
                } else {
                    fragment = new ChatThreadFragment();
                }
            }

            if (fragment != null) {
                // REMOVE CHANNEL UPDATE STATUS
                if (fragment instanceof ChannelFragment || fragment instanceof SubscriptionFragment
                        || fragment instanceof ChannelMarketFragment) {
                    // Entering any channel-type page clears ChannelThread's pending update data.
                    ChannelThread.getInstance().removeUpdateData();
                }

                // PASS THE MESSAGE TO THE FRAGMENT
                if (string.length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", string);
                    fragment.setArguments(bundle);
                }

                // The page state is recorded even when the same fragment is already shown and no
                // transaction follows.
                SideBar.getInstance().setCurrentState(title);
                ContextUtils.setCurrentFragment(title);
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_page);
                // Replaces the page only when a different fragment is shown. The title serves as
                // both tag and back-stack name, which lets findFragmentByTag reuse the fragment
                // next time.
                if (currentFragment == null || (currentFragment != null &&
                        !currentFragment.equals(fragment))) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_page, fragment, title);
                    transaction.attach(fragment);
                    transaction.addToBackStack(title);
                    transaction.commit();
                }
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
        }
    }

    // --------------------------------------------------

    @Override
    protected void onDestroy() {
        LoggerUtils.getInstance().writeLogDebug(logger, "onDestroy: HomeFragmentActivity is destroyed");
        // Stops flag-channel events reaching this activity once it is destroyed; onResume sets it
        // again for a live instance.
        PresenceChannelHandler.getInstance().setFlagChannelListener(null);
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        LoggerUtils.getInstance().writeLogDebug(logger,
                "onDetachedFromWindow: HomeFragmentActivity is dettached from window");
        super.onDetachedFromWindow();
    }

    // --------------------------------------------------

    public void closeMenuFromChildFragment() {
        // UPDATE VIEW AFTER SELECTING ONE ITEM
        if (sidebarView != null) {
            // toggleMenu flips the menu, so it closes the menu only when it is open, and then the
            // items are refreshed.
            sidebarView.toggleMenu();
            sidebarView.updateAdapter();
        }
    }

    /**
     * On the Chats page in delete mode, the first press leaves delete mode instead of moving the
     * menu; otherwise the keyboard is hidden and the menu toggled.
     */
    public void doToggle() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_page);
        if (fragment != null && fragment instanceof ChatThreadFragment
                && ((ChatThreadFragment) fragment).isDelete()) {
            ((ChatThreadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                    .setFlag(false);
        } else {
            // HIDE KEYBOARD
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // TOGGLE MENU
            if (sidebarView != null) {
                sidebarView.doToggle();
            }
        }
    }

    /**
     * The action-bar left button uses the same behaviour as doToggle.
     */
    public void doLeftImage() {
        doToggle();
    }

    /**
     * Brings the action-bar button in line with whether the menu is currently shown.
     */
    public void updateRHMLeftImage() {
        try {
            if (sidebarView != null) {
                if (sidebarView.isSideBarShown()) {
                    setImageViewOpened();
                } else {
                    setImageViewClosed();
                }
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
        }
    }

    private void setImageViewOpened() {
        // The action bar may be missing from the current layout, in which case nothing changes.
        RHMActionBar temp = (RHMActionBar) findViewById(R.id.actionBar);
        if (temp != null) {
            temp.updateRedButtonOpen();
        }
    }

    private void setImageViewClosed() {
        RHMActionBar temp = (RHMActionBar) findViewById(R.id.actionBar);
        if (temp != null) {
            temp.updateRedButtonClose();
        }
    }

    // ------------------------------------------------------------------//

    public boolean checkCurrentFragment(String string) {
        // Compares ignoring case, and a null current page gives false.
        if (ContextUtils.getCurrentFragment() != null && ContextUtils.getCurrentFragment().equalsIgnoreCase(string)) {
            return true;
        }
        return false;
    }

    /**
     * Runs before onResume when a child activity returns, so the flags set here are acted on by
     * the next onResume.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SET STATE
        PreferenceManager.getInstance().setState(getClass().getName());

        // The menu is refreshed for every result, whatever the request code.
        if (sidebarView != null) {
            sidebarView.onResume();
        }

        // RETURN TO SIDEBAR
        if (requestCode == Constant.PROFILE_REQUEST) {
            if (resultCode == RESULT_OK) {
                LoggerUtils.getInstance().writeLogDebug(logger, "onActivityResult: Update Profile");
                // The profile is reloaded only if the status page is still the one shown.
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_page) instanceof StatusFragment) {
                    ((StatusFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                            .updateProfile();
                }
            }
        } else if (requestCode == Constant.CHATS_REQUEST
                || requestCode == Constant.BROADCAST_REQUEST) {
            // For chat and broadcast results, the chat list's listener is restored and delete mode
            // is cleared whatever the result code; a theme check happens only on RESULT_OK or
            // RESULT_KICK.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_page) instanceof ChatThreadFragment) {
                ((ChatThreadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                        .registerListener();
                ((ChatThreadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page)).setFlag(false);
                if (resultCode == RESULT_OK || resultCode == Constant.RESULT_KICK) {
                    if (ThemeUtils.getInstance().isViewThemeChanged("HOME")) {
                        LoggerUtils.getInstance().writeLogDebug(logger, "onActivityResult: Change Theme");
                        isThemeChanged = true;
                    }
                }
                if (data != null) {
                    // The kick notice is shown only when both "roomJID" and "roomName" extras are
                    // present.
                    if (data.getExtras().containsKey("roomJID")
                            && data.getExtras().containsKey("roomName")) {
                        String roomJID = data.getExtras().getString("roomJID");
                        String roomName = data.getExtras().getString("roomName");
                        LoggerUtils.getInstance().writeLogDebug(logger,
                                "onActivityResult: Show kick dialog after being kick from group " + roomJID);
                        onGroupKickNotification(roomJID, roomName);
                    }
                }
            }
        } else if (requestCode == Constant.CONTACT_REQUEST) {
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_page) instanceof ContactFragment) {
                ((ContactFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                        .registerListener();

                if (resultCode == RESULT_OK) {
                    LoggerUtils.getInstance().writeLogDebug(logger, "onActivityResult: CONTACT reload");
                    ((ContactFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_page))
                            .reloadAdapter();
                }
            }
        } else if (requestCode == Constant.CHANNEL_CHAT_REQUEST) {
            // Leaving a channel chat keeps the channel page, so onResume does not jump to Chats.
            isReturn = false;
        } else if (requestCode == Constant.CONTACT_INFO_REQUEST) {
            if (resultCode == RESULT_OK) {
                // A successful contact-info result makes the next onResume return to the Chats
                // page.
                isReturn = true;
            }
        } else if (requestCode == 23) {
            if (resultCode == RESULT_OK) {
                if (ThemeUtils.getInstance().isViewThemeChanged("HOME")) {
                    LoggerUtils.getInstance().writeLogDebug(logger, "onActivityResult: setting theme changed");
                    ContextUtils.setCurrentFragment("Settings");
                    isThemeChanged = true;
                }
            }
        }
    }

    // ------------------------------------------------------------------//

    public void setDefaultTheme() {
        // Case-insensitive "white" selects ThemeWhite, any other stored name selects ThemeDefault,
        // and null leaves the theme unchanged; setTheme affects only views inflated afterwards.
        String theme = PreferenceManager.getInstance().getThemeApplication();
        if (theme != null) {
            if (theme.equalsIgnoreCase("white")) {
                setTheme(R.style.ThemeWhite);
            } else {
                setTheme(R.style.ThemeDefault);
            }
        }
    }

    public void ignore(View v) {
        if (sidebarView != null) {
            // Hands the view to the side bar's ignore list; nothing happens before the side bar
            // exists.
            sidebarView.ignoreView(v);
        }
    }

    // **************** RESPONSE PUSH NOTIFICATION ****************//
    @Override
    public void onFlagNotification(FlagNotification flagNotification,
            Message message, MessageGlobalModel messageModel,
            boolean isFlagRequest) {
        // The menu is refreshed before the notification is posted; isFlagRequest chooses between a
        // request and a response notification.
        reloadSidebarOnMessageReceived(messageModel);

        if (isFlagRequest == true) {
            PushNotification.createFlagNotificationChannel(messageModel);
        } else {
            PushNotification.createFlagResponseNotification(messageModel);
        }
    }
    
    
    @Override
    public void onSideBarNotificationClicked(String target) {
        // Opens the notification screen through justSlide with an empty bundle.
        justSlide(NotificationFragmentActivity.class, new Bundle(), true, 0);
    }

    @Override
    public void onSideBarClicked(String target) {
        try {
            // Choosing the page already shown skips setIntentStatus but still toggles the menu; a
            // null current page throws, and the exception is logged without toggling.
            if (!ContextUtils.getCurrentFragment().equalsIgnoreCase(target)) {
                setIntentStatus(true, target, "");
            }
            closeMenuFromChildFragment();
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogInfo(logger, "Side Bar Null OnClick ", e);
        }
    }

    // **************** RESPONSE INTENT SERVICE ****************//

    public void reloadSidebarOnMessageReceived(MessageGlobalModel message) {
        if (sidebarView != null) {
            sidebarView.onMessageReceived(message);
        }
    }

    // **************** RESPONSE CHANNEL ****************//

    public void reloadSidebarOnChannelNotification(Channel channel) {
        if (sidebarView != null) {
            // Passes the channel to the side bar's subscription-request handling.
            sidebarView.onSubscriptionRequest(channel);
        }
    }

    public void reloadMyChannelNotification(){
        if (sidebarView != null) {
            // Refreshes the menu as a whole rather than a single item.
            sidebarView.onResume();
        }
    }

    @Override
    public void onChannelUpdateAllNotification() {
        // An update to all channels refreshes the menu through the same path as
        // reloadMyChannelNotification.
        reloadMyChannelNotification();
    }
    
    @Override
    public void onChannelNotification(MessageGlobalModel message) {
        // Channel notifications are handled only by the parent activity.
        super.onChannelNotification(message);
    }

    // ----------------------SIDEBAR TASK------------------//

    private static class SidebarTask extends AsyncTask<Void, Void, Void> {

        /**
         * A weak reference lets a finished activity be collected while the task is pending; each
         * callback checks get() before using it.
         */
        private final WeakReference<HomeFragmentActivity> activityRef;
        private final String target;

        /**
         * Target is the page title that updatePage will resolve.
         */
        public SidebarTask(HomeFragmentActivity activity, String target) {
            activityRef = new WeakReference<HomeFragmentActivity>(activity);
            this.target = target;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the page is swapped there before the
            // background step.
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                // FIRST, CHANGE THE FRAGMENT CONTENT
                activityRef.get().updatePage(target, "");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // No background work is done; onPostExecute then runs as a later main-thread step
            // after the page swap.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // After the page swap, the menu is toggled and refreshed, then the action-bar button
            // is set to its closed look.
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                // SECONDLY, TOGGLE THE SIDEBAR MENU
                activityRef.get().closeMenuFromChildFragment();

                // CHANGE LEFT BUTTON ON ACTION BAR
                activityRef.get().setImageViewClosed();
            }
        }

    }

}
