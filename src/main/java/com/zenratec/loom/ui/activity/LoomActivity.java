package com.zenratec.loom.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.adapter.MainPagerAdapter;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.BusHolder;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.TabIndicator;
import com.zenratec.loom.util.model.FragmentUpdateEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The main screen after sign-in: the shared toolbar over four tabs (map, my trips, friends, chat)
 * paged by MainPagerAdapter. Screens opened over the tabs go into R.id.fl_tab_content, which hides
 * the tabs until its back stack empties. Starters choose the tab with "LOOM_ACTION" (a
 * UiEnums.HomeTab) and the trip the matches tab opens on with "ITINERARY_ID"; the results of the
 * profile (201), trip creation (202) and sharing (203) screens carry the same extras.
 */
public class LoomActivity extends BaseActivity implements Handler.Callback, FragmentManager.OnBackStackChangedListener {

    private static final String[] TAB_TITLES = {"Map", "My trips", "Friends", "Chat"};

    /**
     * The trip the matches tab opens on; -1 means all trips.
     */
    public int pendingItineraryId = -1;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private final TextView[] badgeViews = new TextView[TAB_TITLES.length];
    private boolean tabsVisible = true;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_loom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableHomeUp();
        int selectedTab = readExtras(getIntent());

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.item_main_tab, tabLayout, false);
            ((TextView) tabView.findViewById(R.id.tv_tab_title)).setText(TAB_TITLES[i]);
            badgeViews[i] = (TextView) tabView.findViewById(R.id.tv_tab_badge);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView), i == 0);
        }
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Every page is kept alive: the adapter switches to the requested tab once the last page
        // is created, and the bus events sent to the tabs need them to exist.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(new MainPagerAdapter(this, getSupportFragmentManager(), TAB_TITLES.length, selectedTab));

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        findViewById(R.id.ll_loom_root).addOnLayoutChangeListener(LoomLayoutChangeListener.create(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Observable.just(AppPreferences.getInstance(this))
                .map(this::readUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LoomUserCallback.create(this), error -> {
                });
        if (AppUtils.isNetworkAvailable(this)) {
            LoomService.startSimpleSync(this, this, "https://api.service.example/api/users/me/news/", 54);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setCurrentTab(readExtras(intent));
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    /**
     * The signed-in user from the stored session, or null when no token is stored.
     */
    private User readUser(AppPreferences preferences) {
        if (TextUtils.isEmpty(preferences.getUserToken())) {
            return null;
        }
        User user = new User();
        user.setId(preferences.getUserId());
        user.setFirstName(preferences.getFirstName());
        user.setLastName(preferences.getLastName());
        user.setEmail(preferences.getUserEmail());
        user.setProfileImage(preferences.getProfileImage());
        return user;
    }

    /**
     * Without a signed-in user the app goes back to the login screen; otherwise the toolbar shows
     * the user's picture.
     */
    void redirectIfNoUser(User user) {
        if (user == null) {
            AppUtils.restartToLogin(this);
            finish();
        } else if (user.getProfileImage() != null) {
            loadProfileImage(user.getProfileImage());
        }
    }

    /**
     * Reads "LOOM_ACTION" and "ITINERARY_ID" and returns the tab they ask for (0 when none).
     */
    private int readExtras(Intent intent) {
        if (intent == null) {
            return 0;
        }
        if (intent.hasExtra("ITINERARY_ID")) {
            pendingItineraryId = intent.getIntExtra("ITINERARY_ID", -1);
        }
        UiEnums.HomeTab homeTab = (UiEnums.HomeTab) intent.getSerializableExtra("LOOM_ACTION");
        return homeTab == null ? 0 : tabOf(homeTab);
    }

    private static int tabOf(UiEnums.HomeTab homeTab) {
        switch (homeTab) {
            case MATCH:
            case MISS:
            case LIVE_HERE:
                return 1;
            case FRIENDS:
                return 2;
            case CHAT:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The profile screen returns a new picture, or the tab its links point to.
            case 201:
                if (data != null) {
                    if (data.getStringExtra("USER_IMAGE") != null) {
                        loadProfileImage(data.getStringExtra("USER_IMAGE"));
                    }
                    if (data.hasExtra("SELECT_TAB")) {
                        selectTab(data.getIntExtra("SELECT_TAB", 0));
                    }
                }
                break;
            // Trip creation and sharing return the tab to show and the trip to open it on.
            case 202:
            case 203:
                if (data != null && data.hasExtra("LOOM_ACTION")) {
                    int tab = readExtras(data);
                    selectTab(tab);
                    if (tab == 1) {
                        // The matches tab reloads, on the returned trip when there is one.
                        BusHolder.getBus().post(new FragmentUpdateEvent(UiEnums.MainTab.MATCH, data.getIntExtra("ITINERARY_ID", -1)));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Shows the tabs again once the screens opened over them are gone.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && getSupportFragmentManager().findFragmentById(R.id.fl_tab_content) == null) {
            setTabsVisible(true);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (viewPager.getCurrentItem() != tab.getPosition()) {
            viewPager.setCurrentItem(tab.getPosition());
        }
        if (badgeViews[tab.getPosition()] != null) {
            badgeViews[tab.getPosition()].setVisibility(View.GONE);
        }
    }

    /**
     * Switches the pager to the tab. Posted, because the pager adapter calls it while it is still
     * creating its pages.
     */
    public void setCurrentTab(final int tab) {
        if (viewPager != null) {
            viewPager.post(() -> viewPager.setCurrentItem(tab));
        }
    }

    /**
     * Leaves any screen opened over the tabs and switches to the tab.
     */
    public void selectTab(int tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        setTabsVisible(true);
        setCurrentTab(tab);
    }

    /**
     * The tabs and their pages are hidden while a screen is shown over them in fl_tab_content.
     */
    public void setTabsVisible(boolean visible) {
        tabsVisible = visible;
        if (tabLayout != null) {
            tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (viewPager != null) {
            viewPager.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The root shrinks when the keyboard opens: the tabs step aside for it and come back when it
     * closes.
     */
    void onViewLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = bottom - top;
        int oldHeight = oldBottom - oldTop;
        if (oldHeight == 0 || height == oldHeight) {
            return;
        }
        if (height < oldHeight * 3 / 4) {
            tabLayout.setVisibility(View.GONE);
        } else if (height > oldHeight) {
            tabLayout.setVisibility(tabsVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reply to the tab-indicator request: new matches badge the trips tab, unread rooms the chat
     * tab.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 154:
                Bundle bundle = msg.getData();
                TabIndicator indicator = bundle != null ? (TabIndicator) bundle.getParcelable("TAB_INDICATOR") : null;
                if (indicator != null && indicator.getNews() != null) {
                    showBadge(1, indicator.getNews().getMatches());
                    showBadge(3, indicator.getNews().getRooms());
                }
                break;
            case 204:
                ErrorNotifier.getInstance().showAuthError(this);
                break;
            default:
                break;
        }
        return false;
    }

    private void showBadge(int tab, int count) {
        TextView badge = badgeViews[tab];
        if (count > 0 && viewPager.getCurrentItem() != tab) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
