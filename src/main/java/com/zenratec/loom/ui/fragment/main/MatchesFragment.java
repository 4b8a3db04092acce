/*
 * Shows the user's trip matches in an expandable list, one entry per itinerary, taken from the
 * server or, when offline or when a reply brings nothing usable, from the local itinerary table.
 * The fragment is on the event bus from onCreate to onDestroy. It loads whenever it becomes
 * visible with no adapter or an empty one. loadMatches sets the host chrome, registers a
 * connectivity receiver, and then calls fetchMatches or queryLocalMatches. Server replies go
 * through MatchResponseHandler, which refills the shared matches list; local rows arrive in
 * onQueryComplete and are parsed into a separate list, so matches stays empty for them. A
 * FragmentUpdateEvent for the match tab narrows the fetch to one itinerary id, while
 * pull-to-refresh always requests the unfiltered list.
 */
package com.zenratec.loom.ui.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.io.event.model.RefreshEvent;
import com.zenratec.loom.io.provider.CallbackQueryHandler;
import com.zenratec.loom.io.provider.LoomProvider;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.adapter.ItineraryMatchesAdapter;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.BusHolder;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.ImagesItem;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.ItineraryMatchItem;
import com.zenratec.loom.util.entity.LocationItineraryItem;
import com.zenratec.loom.util.entity.MatchExtraItem;
import com.zenratec.loom.util.entity.MatchInfoItem;
import com.zenratec.loom.util.model.FragmentUpdateEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MatchesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
                                                             View.OnClickListener,
                                                             ExpandableListView.OnChildClickListener,
                                                             ExpandableListView.OnGroupClickListener, CallbackQueryHandler.QueryCallback {

    private ExpandableListView matchList;
    private BroadcastReceiver connectivityReceiver;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton addButton;
    private TextView emptyView;
    /**
     * Null until a result arrives, and reset in onDestroyView; a null or empty adapter is what
     * makes setUserVisibleHint load again.
     */
    private ItineraryMatchesAdapter matchesAdapter;

    /**
     * -1 means no single itinerary is selected; any other value adds an id filter to fetchMatches
     * and sets the adapter's last flag to true.
     */
    private int itineraryId = -1;


    /**
     * Filled only from server replies, so it is empty before any reply and after a local query.
     */
    List<ItineraryMatchItem> matches = new ArrayList<>();

    public static MatchesFragment newInstance() {
        return new MatchesFragment();
    }

    /**
     * The id is stored under "ITINERARY_ID"; loadMatches reads it only while no event has set an
     * id.
     */
    public static MatchesFragment newInstanceForItinerary(int id) {
        MatchesFragment fragment = new MatchesFragment();
        Bundle args = new Bundle();
        args.putInt("ITINERARY_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so it is longer than the life of any
        // single view.
        BusHolder.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        BusHolder.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        initViews(view);
        initListeners();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads when the tab is shown and nothing is listed yet, for example on first display or
        // after onDestroyView cleared the adapter.
        if(isVisibleToUser && (matchesAdapter == null || matchesAdapter.getGroupCount() == 0)){
            loadMatches();
        }

        if(isVisibleToUser) {
            showMessage("My trips");

            // The add button is shown only when the server list has entries.
            if(matches != null && matches.size()> 0) {
                setControlsVisibility(View.VISIBLE);
            } else {
                setControlsVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {

        if (connectivityReceiver != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
            // Nulled so that loadMatches does not unregister the same receiver again.
            connectivityReceiver = null;
        }
        // Cleared so the next time the tab becomes visible it loads into the new view.
        matchesAdapter = null;

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_add:
                if(isAdded()){
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        Intent intent = new Intent(getActivity(), CreateItineraryActivity.class);
                        // Started from the activity, so the result for request code 202 goes to
                        // the activity's onActivityResult.
                        getActivity().startActivityForResult(intent, 202);
                    } else {
                        // Creating a trip needs the network; offline, the notifier shows its error
                        // with code 5.
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(isAdded()) {
            getActivity().moveTaskToBack(true);
        }
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor result) {
        if(result != null) {
            // A local list shadows the field, leaving matches empty; this is why the connectivity
            // receiver calls fetchMatches for local rows.
            List<ItineraryMatchItem> matches = parseMatches(result);
            // Local rows get no next value and a false flag, unlike server replies.
            matchesAdapter = new ItineraryMatchesAdapter(getActivity(), matches, matchList, null, false);
            matchList.setAdapter(matchesAdapter);
        }
    }

    /**
     * Builds one ItineraryMatchItem per cursor row, nesting the location, the images and the match
     * counts inside an ItineraryItem. An empty cursor yields an empty list. The cursor is left
     * past its last row and is not closed here.
     */
    private List<ItineraryMatchItem> parseMatches(Cursor cursor) {
        List<ItineraryMatchItem> result = new ArrayList<>();
        if(cursor.moveToFirst()){
            do {
                ItineraryItem item = new ItineraryItem();
                // Each column is looked up by name on every row, so every column named below has
                // to be present in the result.
                item.setId(cursor.getInt(cursor.getColumnIndex("TL_ITINERARY_ID")));
                item.setUrl(cursor.getString(cursor.getColumnIndex("TL_URL")));
                item.setStartDate(cursor.getString(cursor.getColumnIndex("TL_START_DATE")));
                item.setEndDate(cursor.getString(cursor.getColumnIndex("TL_END_DATE")));

                LocationItineraryItem locationItreItem = new LocationItineraryItem();
                locationItreItem.setShortName(cursor.getString(cursor.getColumnIndex("TL_SHOT_NAME")));
                locationItreItem.setFullName(cursor.getString(cursor.getColumnIndex("TL_FULL_NAME")));
                locationItreItem.setLatitude(cursor.getFloat(cursor.getColumnIndex("TL_LATITUDE")));
                locationItreItem.setLongitude(cursor.getFloat(cursor.getColumnIndex("TL_LONGITUDE")));
                locationItreItem.setParentLocation(cursor.getDouble(cursor.getColumnIndex("TL_PARENT_LOCATION")));
                locationItreItem.setCity(cursor.getDouble(cursor.getColumnIndex("TL_CITY")));

                ImagesItem image = new ImagesItem();
                image.setImage1280x720(cursor.getString(cursor.getColumnIndex("TL_BIG_IMAGE")));
                image.setImage300x300(cursor.getString(cursor.getColumnIndex("TL_SMALL_IMAGE")));

                locationItreItem.setImages(image);
                item.setLocation(locationItreItem);

                MatchExtraItem extra = new MatchExtraItem();
                extra.setMatch(cursor.getInt(cursor.getColumnIndex("TL_MATCH")));
                extra.setMiss(cursor.getInt(cursor.getColumnIndex("TL_MISS")));
                extra.setLiveHere(cursor.getInt(cursor.getColumnIndex("TL_LIVE_HERE")));
                item.setExtra(extra);
                result.add(new ItineraryMatchItem(item));
            } while(cursor.moveToNext());
        }
        return result;
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {

    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {

    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {

    }

    private class MatchResponseHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Code 1 returns at once, leaving the spinner, the refresh indicator and the list's
            // visibility unchanged.
            case 1:
                return false;
            // Code 114 carries a MatchInfoItem under "MATCH_INFO"; its results rebuild matches and
            // a new adapter that gets the next value and whether an id is selected.
            case 114:
                Bundle data = msg.getData();
                if (data != null) {
                    MatchInfoItem matchInfoItem = data.getParcelable("MATCH_INFO");
                    if(isAdded()) {
                        if (matchInfoItem != null && matchInfoItem.getResults() != null) {
                            matches.clear();
                            for (ItineraryItem item : matchInfoItem.getResults()) {
                                matches.add(new ItineraryMatchItem(item));
                            }

                            if(matches != null && matches.size()> 0) {
                                setControlsVisibility(View.VISIBLE);
                            } else {
                                setControlsVisibility(View.GONE);
                            }

                            matchesAdapter = new ItineraryMatchesAdapter(getActivity(), matches, matchList, matchInfoItem.getNext(), itineraryId != -1);
                            matchList.setAdapter(matchesAdapter);
                            if(matchInfoItem.getResults().size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A reply without results falls back to the local rows.
                            queryLocalMatches();
                        }
                    }
                }

                // A RefreshEvent is posted on EventManager's bus after every 114 reply, whatever
                // it contained.
                EventManager.getEventBus().post(new RefreshEvent());
                break;
            case 204:
                if(isAdded()) {
                    // Code 204 only hides the error banner.
                    ErrorNotifier.getInstance().hide(getActivity());
                }
                break;
            default:
                // Any other code shows the local rows.
                queryLocalMatches();
                break;
        }
            // Every code except 1 ends here, stopping the refresh indicator, hiding the spinner
            // and showing the list again after fetchMatches hid it.
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            matchList.setVisibility(View.VISIBLE);
            return false;
        }
    }

    private void initListeners() {
        matchList.setOnChildClickListener(this);
        matchList.setOnGroupClickListener(this);
        addButton.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);
    }

    private void initViews(View parent) {
        swipeRefresh = (SwipeRefreshLayout) parent.findViewById(R.id.srl_match);
        matchList = (ExpandableListView) parent.findViewById(R.id.elv_matches);
        progressBar = (ProgressBar) parent.findViewById(R.id.pb_load);
        addButton = (FloatingActionButton) parent.findViewById(R.id.fb_add);
        emptyView = (TextView) parent.findViewById(R.id.tv_empty_field);
    }

    public void loadMatches() {
        if(isAdded()) {
            // A trip asked for by a FragmentUpdateEvent (the tab is shown right after it) is kept.
            if (getArguments() != null && itineraryId == -1) {
                // newInstance sets no arguments, so the id stays -1; Bundle.getInt returns 0 if
                // the key is absent.
                itineraryId = getArguments().getInt("ITINERARY_ID");
            }

            // A new receiver is created on each load. The previous one is unregistered first, and
            // the current one is unregistered in onDestroyView.
            if (connectivityReceiver != null) {
                getActivity().unregisterReceiver(connectivityReceiver);
            }
            // Created anew on every load and registered on the activity.
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (matchesAdapter != null && matchesAdapter.getGroupCount() > 0 && AppUtils.isNetworkAvailable(getActivity())) {
                        // Rows read from the local store are asked for again; a server list asks for its next page.
                        if (matches.isEmpty()) {
                            fetchMatches();
                        } else {
                            matchesAdapter.sendRequest();
                        }
                    }
                }
            };

            IntentFilter connectivity = new IntentFilter();
            connectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivity.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            getActivity().registerReceiver(connectivityReceiver, connectivity);

            if (getActivity() instanceof LoomActivity) {
                ((LoomActivity) getActivity()).setTabsVisible(true);
                ((LoomActivity) getActivity()).setTitle("My trips");
                ((LoomActivity) getActivity()).showProfileIcon();
                ((LoomActivity) getActivity()).hideDeleteIcon();
                ((LoomActivity) getActivity()).hideDoneButton();
                ((LoomActivity) getActivity()).hideBackButton();
            }

            // Offline: show the itineraries stored locally
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchMatches();
            } else {
                queryLocalMatches();
            }
        }
    }

    private void queryLocalMatches() {
        if(isAdded()) {
            // Every fallback, including a 114 reply without results, shows the notifier's error
            // with code 5 before reading the local rows.
            ErrorNotifier.getInstance().showError(getActivity(), 5);
            progressBar.setVisibility(View.GONE);

            CallbackQueryHandler queryHandler = new CallbackQueryHandler(getActivity().getContentResolver(), this);
            // The whole SQL statement goes in the selection argument for rawQueryUri; rows sorted
            // by TL_START_DATE come back to onQueryComplete.
            queryHandler.startQuery(0, null, LoomProvider.rawQueryUri,
                                      null,
                                      "SELECT * FROM TL_ITINARERY_TABLE ORDER BY TL_START_DATE",
                                      null, null);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves child clicks to the list's default handling.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Toggles the group; returning true consumes the click so the list's own expand handling
        // does not also run.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Ignores itineraryId and, unlike fetchMatches, leaves the current list and spinner as
        // they are while the request runs.
        if(AppUtils.isNetworkAvailable(getActivity())){
            LoomService.startSimpleSync(getActivity(),
                                          new MatchResponseHandler(),
                                          "http://api.tripplanner.example/api/itinerary-matches/?is_past=false",
                                          17);
        } else {
            ErrorNotifier.getInstance().showError(getActivity(), 5);
            // Offline no reply will come to stop the indicator, so it is stopped here.
            swipeRefresh.setRefreshing(false);
        }
    }

    private void fetchMatches(){
        // Hides the list behind the spinner until MatchResponseHandler restores both.
        progressBar.setVisibility(View.VISIBLE);
        matchList.setVisibility(View.INVISIBLE);

        // Empties the shared list and tells the current adapter to redraw before the new request
        // goes out.
        matches.clear();
        if(matchesAdapter != null) {
            matchesAdapter.notifyDataSetChanged();
        }

        // With itineraryId 42, for example, the second branch adds an id parameter of 42 to the
        // request.
        if(itineraryId == -1) {
            LoomService.startSimpleSync(getActivity(),
                                          new MatchResponseHandler(),
                                          "http://api.tripplanner.example/api/itinerary-matches/?is_past=false",
                                          17);
        } else {
            LoomService.startSimpleSync(getActivity(),
                                          new MatchResponseHandler(),
                                          "http://api.tripplanner.example/api/itinerary-matches/?is_past=false&id=" + itineraryId,
                                          17);
        }
    }

    @Subscribe
    public void onUpdateFragmentEvent(FragmentUpdateEvent event) {
        if(event.getTab() == UiEnums.MainTab.MATCH){
            // Setting the id here keeps loadMatches from replacing it with the value from the
            // arguments.
            itineraryId = event.getId();
            fetchMatches();
        }
    }

    private void setControlsVisibility(int visibility) {
        // Null until onCreateView binds the views.
        if (addButton != null) {
            addButton.setVisibility(visibility);
        }
    }
}
