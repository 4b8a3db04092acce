/*
 * Runs the main screen's friends tab, fetching the first page of friends through LoomService and
 * handing results back to FriendsResponseHandler on the UI side. Each successful response refills
 * the shared friends list and builds a new adapter over it, which then owns further paging.
 * Loading starts from showTab, reached either from setUserVisibleHint or from onViewCreated,
 * depending on which comes last. Bus events and the connectivity receiver have different
 * lifetimes: the bus spans the whole fragment, the receiver only the view. pendingFriendId carries
 * an event's request until the list holds that friend.
 */
package com.zenratec.loom.ui.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.adapter.ItineraryDialogHandler;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.BusHolder;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.FriendCollection;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.model.FragmentUpdateEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends tab: an expandable list of friends, each opening onto the friend's trips.
 * ItineraryDialogHandler pages in more friends and more trips and handles taps on a trip. It loads
 * on first becoming visible, and a FragmentUpdateEvent for the FRIEND tab opens that friend.
 */
public class FriendsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
                                                             ExpandableListView.OnGroupClickListener {

    private ExpandableListView friendList;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private TextView emptyView;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Null until the first page arrives, then replaced by every successful response, so a swipe
     * refresh restarts paging from the newly returned cursor.
     */
    private ItineraryDialogHandler friendsAdapter;

    /**
     * The adapter appends later pages to this same list.
     */
    private final List<FriendItem> friends = new ArrayList<>();

    /**
     * Friend asked for by a FragmentUpdateEvent before the list had them; -1 when none.
     */
    private int pendingFriendId = -1;

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not only while a view exists, so FRIEND
        // events can arrive while friendList is null; selectPendingFriend then leaves the id
        // pending.
        BusHolder.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering here stops a destroyed fragment
        // from receiving events.
        BusHolder.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_friends);
        friendList = (ExpandableListView) view.findViewById(R.id.elv_friends);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_load);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_field);
        swipeRefresh.setOnRefreshListener(this);
        // onGroupClick decides which rows may expand.
        friendList.setOnGroupClickListener(this);

        // When the connection comes back, the adapter asks for the page it is missing.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only after a page has loaded; before that, showTab's loadFriends fetches
                // the first page instead.
                if (friendsAdapter != null && friendsAdapter.getGroupCount() > 0 && AppUtils.isNetworkAvailable(getActivity())) {
                    friendsAdapter.sendRequest();
                }
            }
        };
        IntentFilter connectivity = new IntentFilter();
        connectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both Wi-Fi state changes and general connectivity changes run the same check.
        connectivity.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the activity, so it must be unregistered in onDestroyView or the receiver
        // would outlive the views it touches.
        getActivity().registerReceiver(connectivityReceiver, connectivity);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (connectivityReceiver != null) {
            // Nulling the field after unregistering keeps a second onDestroyView from
            // unregistering it twice.
            getActivity().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may say so before the view exists; onViewCreated then shows the tab.
        if (isVisibleToUser && isAdded() && getView() != null) {
            showTab();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where the visibility hint arrived before the view existed.
        if (getUserVisibleHint()) {
            showTab();
        }
    }

    private void showTab() {
        if (getActivity() instanceof LoomActivity) {
            ((LoomActivity) getActivity()).setTabsVisible(true);
            ((LoomActivity) getActivity()).setTitle("Friends");
            ((LoomActivity) getActivity()).showProfileIcon();
            ((LoomActivity) getActivity()).hideDeleteIcon();
            ((LoomActivity) getActivity()).hideDoneButton();
            ((LoomActivity) getActivity()).hideBackButton();
        }
        // Fetches only when nothing has loaded yet, so revisiting a populated tab keeps its list
        // and paging position.
        if (friendsAdapter == null || friendsAdapter.getGroupCount() == 0) {
            loadFriends();
        }
    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            // Back on this tab sends the whole task to the background instead of popping the
            // fragment.
            getActivity().moveTaskToBack(true);
        }
    }

    @Override
    public void onRefresh() {
        // Same request as loadFriends but without the progress bar, since the swipe spinner
        // already shows; the handler stops the spinner when the reply comes.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            LoomService.startSimpleSync(getActivity(), new FriendsResponseHandler(),
                                        "https://api.service.example/api/friends/", 16);
        } else {
            ErrorNotifier.getInstance().showError(getActivity(), 5);
            // Offline, no reply will come, so the spinner is stopped here.
            swipeRefresh.setRefreshing(false);
        }
    }

    private void loadFriends() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Hidden again by FriendsResponseHandler whatever the reply.
            progressBar.setVisibility(View.VISIBLE);
            LoomService.startSimpleSync(getActivity(), new FriendsResponseHandler(),
                                        "https://api.service.example/api/friends/", 16);
        } else {
            progressBar.setVisibility(View.GONE);
            ErrorNotifier.getInstance().showError(getActivity(), 5);
        }
    }

    /**
     * The trailing loader row is not a friend, so its clicks are consumed; friends expand and
     * collapse as usual.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Friends occupy positions 0 to size-1; with 3 friends, position 3 returns true and the
        // list does not expand it.
        return groupPosition >= friends.size();
    }

    @Subscribe
    public void onUpdateFragmentEvent(FragmentUpdateEvent event) {
        if (event.getTab() == UiEnums.MainTab.FRIEND) {
            // A newer event overwrites any earlier pending id, so only the latest request is kept.
            pendingFriendId = event.getId();
            selectPendingFriend();
        }
    }

    /**
     * Opens the friend asked for and scrolls to them, once they are in the list.
     */
    private void selectPendingFriend() {
        // Without an adapter or view the friend cannot be shown yet; the id stays pending for the
        // handler's call after the first page.
        if (pendingFriendId == -1 || friendsAdapter == null || friendList == null) {
            return;
        }
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getId() == pendingFriendId) {
                // Cleared before expanding so a later response does not reopen and rescroll to the
                // same friend.
                pendingFriendId = -1;
                friendList.expandGroup(i);
                friendList.setSelectedGroup(i);
                return;
            }
        }
    }

    /**
     * Code 109 carries the first page of friends; the adapter takes over the paging from its next
     * cursor.
     */
    private class FriendsResponseHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply can arrive after the fragment is detached, when getActivity and the views
            // are no longer usable.
            if (!isAdded()) {
                return false;
            }
            switch (msg.what) {
                case 109:
                    Bundle bundle = msg.getData();
                    FriendCollection collection = bundle != null ? (FriendCollection) bundle.getParcelable("COLLECTION_FRIENDS") : null;
                    if (collection != null && collection.getResults() != null) {
                        // The list object is refilled in place rather than replaced.
                        friends.clear();
                        friends.addAll(collection.getResults());
                        friendsAdapter = new ItineraryDialogHandler(getActivity(), friends, friendList, collection.getNext(), false);
                        friendList.setAdapter(friendsAdapter);
                        emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
                        // Opens a friend that an event asked for before the data arrived.
                        selectPendingFriend();
                    }
                    break;
                case 204:
                    ErrorNotifier.getInstance().showAuthError(getActivity());
                    break;
                default:
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                    break;
            }
            // Runs for every code, including errors, so neither indicator is left spinning.
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    }
}
