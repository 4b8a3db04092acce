/*
 * Shows which friends are going to an itinerary's location and offers to join. newInstance stores
 * the itinerary item and a month string as arguments. onCreateView sets up a centered, untitled
 * window with a rounded white background, binds the views and calls readArguments. readArguments
 * removes duplicate friends by id, fills the count and the destination line, and hands the list to
 * GoToFriendsAdapter. Join closes the dialog and, when the item has a location, starts
 * CreateItineraryActivity with that location.
 */
package com.zenratec.loom.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.friendsgoto.GoToFriendsAdapter;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.entity.ItineraryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsGoToDialog extends DialogFragment implements View.OnClickListener {


    private TextView friendsCountText;
    private TextView goToText;
    private ListView friendsList;
    private TextView cancelButton;
    private TextView joinButton;

    private String month;

    private ItineraryItem itineraryItem;
    /**
     * Backing list for the adapter; readArguments clears it and refills it from the de-duplicated
     * map.
     */
    private ArrayList<FriendItem> friends = new ArrayList<>();

    public static FriendsGoToDialog newInstance(ItineraryItem itineraryItem, String month) {

        FriendsGoToDialog fragment = new FriendsGoToDialog();
        Bundle args = new Bundle();
        args.putParcelable("ITINERARY_ITEM", itineraryItem);
        args.putString("MONTH", month);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (isAdded()) {
            getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_round_background));
        }

        View view = inflater.inflate(R.layout.dialog_show_friends, container, false);

        bindViews(view);

        setListeners();

        readArguments();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            // Width is 80% of the screen width and height is the screen height divided by 1.7,
            // both truncated; for example, 1080 by 1920 gives 864 by 1129.
            getView().getLayoutParams().width = (int) (AppUtils.getScreenWidth(getActivity()) * 0.8);
            getView().getLayoutParams().height = (int) (AppUtils.getScreenHeight(getActivity()) / 1.7);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_join:
                dismiss();
                // Without a location, Join only closes the dialog.
                if (itineraryItem.getLocation() != null) {
                    Intent makeDestination = new Intent(getActivity(), CreateItineraryActivity.class);
                    makeDestination.putExtra("LOCATION", itineraryItem.getLocation());
                    // startActivityForResult is called on the host activity, so request code 202
                    // is delivered to the activity's onActivityResult, not to this dialog.
                    getActivity().startActivityForResult(makeDestination, 202);
                }
                break;
        }
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        friendsCountText = (TextView) view.findViewById(R.id.tv_count_friends);
        goToText = (TextView) view.findViewById(R.id.tv_go_to);
        friendsList = (ListView) view.findViewById(R.id.lv_friends);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        joinButton = (TextView) view.findViewById(R.id.tv_join);
    }

    public void readArguments() {
        // This runs from onCreateView, where the fragment is already added. If it is not added,
        // nothing is filled and no adapter is set.
        if (isAdded()) {

            if (getArguments() != null) {
                itineraryItem = getArguments().getParcelable("ITINERARY_ITEM");
                month = getArguments().getString("MONTH");
            }

            if (itineraryItem != null && itineraryItem.getFriends() != null) {

                // Collapse duplicate friends by id, counting how often each one appears
                Map<Integer, FriendItem> tempMap = new HashMap<>();

                for (FriendItem item : itineraryItem.getFriends()) {

                    // Each repeat of an id gets the previous entry's sortIndex plus one and
                    // replaces it in the map. The surviving item for an id therefore holds how
                    // often that id appeared: ids 7, 7, 9 leave 7 with 2 and 9 with 1. The items
                    // in the itinerary's own list are modified in place.
                    FriendItem sameItem = tempMap.get(item.getId());

                    item.setSortIndex(sameItem != null ? sameItem.getSortIndex() + 1 : 1);

                    tempMap.put(item.getId(), item);
                }

                // The count shown is the number of distinct ids, not the number of entries, and
                // HashMap values come in no defined order.
                Collection<FriendItem> values = tempMap.values();
                friendsCountText.setText(String.valueOf(values.size()).concat(" ")
                        .concat(getString(R.string.your_friends)));
                // For a HashMap the values view is not a List, so a new ArrayList copy is made
                // here.
                List<FriendItem> list = values instanceof List ? (List) values : new ArrayList(values);
                friends.clear();
                friends.addAll(list);

            }

            if (itineraryItem != null && itineraryItem.getLocation() != null && itineraryItem.getLocation().getShortName() != null) {
                // The text is the go_to string, the short name, "in" and the month, separated by
                // spaces. A null month leaves the text ending in "in ".
                goToText.setText(getString(R.string.go_to).concat(" ")
                        .concat(itineraryItem.getLocation().getShortName()).concat(" ")
                        .concat("in").concat(" ")
                        .concat(month != null ? month : ""));
            }

            GoToFriendsAdapter adapter = new GoToFriendsAdapter(getActivity(), friends);
            friendsList.setAdapter(adapter);
        }
    }
}
