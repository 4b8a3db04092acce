/*
 * Shows the user's upcoming itineraries in a list, fetched from the server when the network is up
 * and otherwise read from rows stored through the content provider. onCreateView binds the views,
 * then calls loadItineraries, which registers a connectivity receiver and sets up the host
 * activity's tabs, title and icons. It then either starts a sync whose reply reaches
 * ItineraryResponseHandler or queries the local store. A server reply installs an
 * ItineraryAdapter3 over the shared itineraries list. A local query result arrives in
 * onQueryComplete and replaces that adapter with a cursor adapter, whose cursor is kept in
 * localCursor until a newer one arrives or the view is destroyed.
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
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.provider.CallbackQueryHandler;
import com.zenratec.loom.io.provider.LoomProvider;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.adapter.ItineraryAdapter3;
import com.zenratec.loom.ui.adapter.ItineraryCursorAdapter;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.fragment.create_itinerary.SelectCityItineraryFragment;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.FragmentNavigator;
import com.zenratec.loom.util.entity.ItineraryCollection;
import com.zenratec.loom.util.entity.ItineraryItem;

import java.util.ArrayList;
import java.util.List;

public class ItinareryListFragment extends BaseFragment implements View.OnClickListener, CallbackQueryHandler.QueryCallback {

    private ListView                    mList;
    /**
     * Set only when a server reply arrives; while it is null the connectivity receiver does
     * nothing.
     */
    private ItineraryAdapter3           adapter;
    /**
     * Registered on the activity in loadItineraries and unregistered in onDestroyView.
     */
    private BroadcastReceiver           connectivityReceiver;
    private ProgressBar                 progressBar;
    private FloatingActionButton        addButton;
    private TextView                    emptyView;
    /**
     * Backing list handed to ItineraryAdapter3; each server reply clears and refills this same
     * list rather than replacing it.
     */
    private List<ItineraryItem>         itineraries = new ArrayList<>();
    /**
     * Cursor behind the list after a local query; the fragment owns it and closes it when a newer
     * cursor replaces it or the view is destroyed.
     */
    private Cursor                      localCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itinarery_list, container, false);
        initViews(view);
        initListeners();
        // Cleared so that the receiver registered next does not act on an adapter built for an
        // earlier view until a new server reply sets one.
        adapter = null;
        // Runs after the views are bound, because the sync and query callbacks write to mList,
        // progressBar and emptyView.
        loadItineraries();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (connectivityReceiver != null) {
            // The receiver was registered on the activity, so it has to be unregistered there.
            getActivity().unregisterReceiver(connectivityReceiver);
        }

        if (localCursor != null) {
            localCursor.close();
            // Nulled so a later onQueryComplete does not close this cursor a second time.
            localCursor = null;
        }

        if (itineraries != null) {
            itineraries.clear();
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_add:
                // Only a BaseActivity can be passed to the navigator; with any other host the tap
                // does nothing.
                if (getActivity() instanceof BaseActivity) {
                    FragmentNavigator.with((BaseActivity) getActivity()).show(SelectCityItineraryFragment.newInstance(), true);
                    ((BaseActivity) getActivity()).setTitle("Itinerary");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(isAdded()) {
            // Back on this top-level list moves the whole task to the background instead of
            // popping the fragment.
            getActivity().moveTaskToBack(true);
        }
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor result) {
        if(result != null) {
            // The cursor adapter takes the place of any server-backed adapter in the list.
            ItineraryCursorAdapter adapter = new ItineraryCursorAdapter(getActivity(), result, true);
            mList.setAdapter(adapter);
            // The old cursor is closed unless the same cursor came back, so at most one is held
            // open.
            if (localCursor != null && localCursor != result) {
                localCursor.close();
            }
            localCursor = result;
        }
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

    private class ItineraryResponseHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Code 110 carries an ItineraryCollection under "YOUR_ITINERARY"; when it has
                // results, the list is refilled and a new adapter is built with the collection's
                // next value.
                case 110: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        ItineraryCollection itineraryCollection = data.getParcelable("YOUR_ITINERARY");
                        if (itineraryCollection != null && itineraryCollection.getResults() != null) {
                            itineraries.clear();
                            itineraries.addAll(itineraryCollection.getResults());
                            adapter = new ItineraryAdapter3(getActivity(), itineraries, itineraryCollection.getNext());
                            // The reply can arrive after the fragment is detached, so the list and
                            // spinner are touched only while it is added.
                            if (isAdded()) {
                                mList.setAdapter(adapter);
                                progressBar.setVisibility(View.GONE);
                            }
                            // For example, an empty results list makes the empty label visible
                            // over the list.
                            if(itineraryCollection.getResults().size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                        // A collection with null results falls out of the switch to the local
                        // query below.
                        break;
                    }
                    // A message without a data bundle also shows the local rows.
                    queryLocalItineraries();
                    return false;
                }

                case 204:
                    if(isAdded()) {
                        // Code 204 only hides the error banner; the break then loads the local
                        // rows.
                        ErrorNotifier.getInstance().hide(getActivity());
                    }
                    break;

                default:
                    // Any other code shows the local rows.
                    queryLocalItineraries();
                    return false;
            }
            // Every path that reaches this line (no results or 204)
            // finishes by querying the local store.
            queryLocalItineraries();
            return false;
        }
    }

    private void initListeners() {
        addButton.setOnClickListener(this);
    }

    private void initViews(View parent) {
        mList = (ListView) parent.findViewById(R.id.lv_itinarery);
        progressBar = (ProgressBar) parent.findViewById(R.id.pb_load);
        addButton = (FloatingActionButton) parent.findViewById(R.id.fb_add);
        emptyView = (TextView) parent.findViewById(R.id.tv_empty_field);
    }

    public void loadItineraries() {
        if(isAdded()) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Fires on both connectivity and Wi-Fi state broadcasts, but acts only when a
                    // server list with rows is shown and the network is available.
                    if (adapter != null && adapter.getCount() > 0 && AppUtils.isNetworkAvailable(getActivity())) {
                        adapter.sendRequest();
                    }
                }
            };

            IntentFilter connectivity = new IntentFilter();
            connectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivity.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            getActivity().registerReceiver(connectivityReceiver, connectivity);

            if (getActivity() instanceof LoomActivity) {
                ((LoomActivity) getActivity()).setTabsVisible(true);
                ((LoomActivity) getActivity()).setTitle("Itinerary");

                ((LoomActivity) getActivity()).showProfileIcon();
                ((LoomActivity) getActivity()).hideDeleteIcon();
                ((LoomActivity) getActivity()).hideDoneButton();
                ((LoomActivity) getActivity()).hideBackButton();
            }

            // Offline: show the itineraries stored locally
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // Any sync already under way is stopped before a new one starts, with a fresh
                // ItineraryResponseHandler as its callback.
                LoomService.stopSync(getActivity());
                LoomService.startSimpleSync(getActivity(),
                                            new ItineraryResponseHandler(),
                                            "https://api.tripplanner.example/api/itinerary/?is_past=false",
                                            12);
            } else {
                queryLocalItineraries();
            }
        }
    }

    private void queryLocalItineraries() {
            if(isAdded()){
                // Hides the spinner before the query; this method has no loading state of its own.
                progressBar.setVisibility(View.GONE);

                CallbackQueryHandler queryHandler = new CallbackQueryHandler(getActivity().getContentResolver(), this);
                // The stored user email is passed as a selection argument.
                String selection = "TL_USER_EMAIL=?";
                // String.valueOf turns a missing email into the text "null", so the argument array
                // never holds a null entry.
                String[] selectionArgs = new String[]{String.valueOf(AppPreferences.getInstance(getActivity()).getUserEmail())};
                // Token 0 with no cookie; the cursor comes back to this fragment's
                // onQueryComplete.
                queryHandler.startQuery(0, null, LoomProvider.itineraryUri, null, selection, selectionArgs, null);
            }
    }
}
