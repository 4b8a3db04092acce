package com.zenratec.loom.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.SharingActivity;
import com.zenratec.loom.ui.adapter.ItineraryAdapter;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.ItineraryCollection;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.SharingPictureModel;
import com.zenratec.loom.util.event.CompletionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * SharingActivity's page for picking the trips to share. The user's coming trips are listed with
 * check boxes (ItineraryAdapter shows the share control while any is checked). Share asks the
 * server for a picture of the checked trips and then hands both to ContextSharingFragment.
 */
public class SharingFragment extends BaseFragment implements CompletionListener {

    /**
     * Receives the trips to show.
     */
    public interface ItemsReceiver {
        void showItems(List items);
    }

    private ListView itineraryList;
    private ProgressBar progressBar;
    private TextView emptyView;
    private ItineraryAdapter adapter;

    /**
     * Every trip shown, across all loaded pages; the adapter keeps the check state on each item.
     */
    private final ArrayList<ItineraryItem> itineraries = new ArrayList<>();
    /**
     * The trips the share picture was asked for.
     */
    private ArrayList<ItineraryItem> selectedItems = new ArrayList<>();

    public static SharingFragment newInstance() {
        return new SharingFragment();
    }

    /**
     * True for a trip whose checked state equals the one asked for.
     */
    static Boolean filterItem(boolean active, ItineraryItem item) {
        return item.isActive() == active;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sharing, container, false);
        itineraryList = (ListView) view.findViewById(R.id.lv_sharing);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_load);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_field);
        adapter = new ItineraryAdapter(getActivity(), itineraries);
        itineraryList.setAdapter(adapter);

        if (getActivity() instanceof SharingActivity) {
            ((SharingActivity) getActivity()).setTitle("Share trips");
            ((SharingActivity) getActivity()).setShareVisibility(hasChecked() ? View.VISIBLE : View.GONE);
        }
        // Coming back from ContextSharingFragment keeps the trips already loaded.
        if (itineraries.isEmpty()) {
            loadItineraries("http://api.tripplanner.example/api/itinerary/?is_past=false");
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            getActivity().finish();
        }
    }

    private boolean hasChecked() {
        for (ItineraryItem item : itineraries) {
            if (item.isActive()) {
                return true;
            }
        }
        return false;
    }

    private void loadItineraries(String url) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            LoomService.startSimpleSync(getActivity(), new ItineraryHandler(), url, 12);
        } else {
            progressBar.setVisibility(View.GONE);
            ErrorNotifier.getInstance().showError(getActivity(), 5);
        }
    }

    /**
     * Shows the first page of trips.
     */
    private final ItemsReceiver firstPageReceiver = new ItemsReceiver() {
        @Override
        public void showItems(List items) {
            itineraries.clear();
            updateOtherItems(items);
        }
    };

    /**
     * Appends a further page of trips.
     */
    void updateOtherItems(List items) {
        itineraries.addAll(items);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(itineraries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Share: collects the checked trips and passes them to updateItems.
     */
    @Override
    public void onComplete() {
        Observable.from(itineraries)
                .filter(SharingItemFilter.create(true))
                .toList()
                .subscribe(SharingItemsUpdateAction.create(this));
    }

    /**
     * Asks for the share picture of the checked trips; nothing happens when none is checked.
     */
    void updateItems(List items) {
        if (items == null || items.isEmpty() || !isAdded()) {
            return;
        }
        selectedItems = new ArrayList<>();
        JSONArray ids = new JSONArray();
        for (Object item : items) {
            selectedItems.add((ItineraryItem) item);
            ids.put(((ItineraryItem) item).getId());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("itinerary_ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (AppUtils.isNetworkAvailable(getActivity())) {
            ErrorNotifier.getInstance().showProgress(getActivity());
            LoomService.startSyncRequest(getActivity(), new SharePictureHandler(),
                    "https://api.service.example/api/itinerary/share-picture/", 57, body.toString());
        } else {
            ErrorNotifier.getInstance().showError(getActivity(), 5);
        }
    }

    /**
     * Code 110 carries a page of trips; its next URL, when present, loads the page after it.
     */
    private class ItineraryHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return false;
            }
            switch (msg.what) {
                case 110:
                    Bundle data = msg.getData();
                    ItineraryCollection collection = data != null ? (ItineraryCollection) data.getParcelable("YOUR_ITINERARY") : null;
                    if (collection != null && collection.getResults() != null) {
                        if (itineraries.isEmpty()) {
                            firstPageReceiver.showItems(collection.getResults());
                        } else {
                            updateOtherItems(collection.getResults());
                        }
                        if (collection.getNext() != null) {
                            loadItineraries(collection.getNext());
                        }
                    }
                    break;
                case 204:
                    ErrorNotifier.getInstance().showAuthError(getActivity());
                    break;
                default:
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                    break;
            }
            progressBar.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Code 157 carries the picture; the chosen trips and the picture go on to
     * ContextSharingFragment in the same container.
     */
    private class SharePictureHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return false;
            }
            ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
            switch (msg.what) {
                case 157:
                    Bundle data = msg.getData();
                    SharingPictureModel picture = data != null ? (SharingPictureModel) data.getParcelable("PICTURE_SHARE") : null;
                    if (picture != null) {
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fl_sharing, ContextSharingFragment.newInstance(selectedItems, picture))
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                    break;
                case 204:
                    ErrorNotifier.getInstance().showAuthError(getActivity());
                    break;
                default:
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                    break;
            }
            return false;
        }
    }
}
