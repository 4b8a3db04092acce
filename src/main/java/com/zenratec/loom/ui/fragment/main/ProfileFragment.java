/*
 * Shows the profile of the user stored in AppPreferences and fetches the user's trip statistics
 * from the server. onCreateView binds the views, attaches listeners and calls updateProfileView,
 * which sets up the host activity's toolbar, fills name, status, city and avatar, and starts a
 * user request whose replies go to ProfileInfoHandler. onClick routes clicks by view id, either
 * opening another activity or finishing the host with a SELECT_TAB result. A chosen home location
 * is sent as JSON through LoomService with this fragment as the callback, so that reply arrives in
 * handleMessage, which redraws the city line and hides the shared progress.
 */
package com.zenratec.loom.ui.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.ProfileSettingActivity;
import com.zenratec.loom.ui.activity.SelectCityActivity;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.observable.LocationItineraryObserver;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.LocationItineraryItem;
import com.zenratec.loom.util.entity.LoginItem;
import com.zenratec.loom.util.transform.AvatarTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, as the Handler.Callback for the home-location request, and as
 * the LocationItineraryObserver that receives the chosen location.
 */
public class ProfileFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, LocationItineraryObserver {

    private ImageView avatarView;
    private ProgressBar avatarProgress;
    private ProgressBar loadProgress;

    private TextView firstNameView;
    private TextView lastNameView;
    private TextView statusView;
    private TextView cityView;

    /**
     * Statistic counters filled by ProfileInfoHandler; tripInfoLayout becomes visible only when
     * that handler gets a reply with code 123.
     */
    private TextView pastTripView;
    private TextView friendLoomView;
    private TextView futureTripsView;
    private LinearLayout tripInfoLayout;

    /**
     * Navigation links; bindClickListeners registers this fragment on each of them.
     */
    private TextView whereFriendsView;
    private TextView whereMeetFriendsView;
    private TextView planNewTripView;

    /**
     * Created once per fragment and reused for every avatar load, including the default-avatar
     * fallback.
     */
    private Transformation avatarTransform;

    /**
     * The framework recreates fragments through this public no-argument constructor, so nothing
     * the fragment needs may come from constructor arguments.
     */
    public ProfileFragment() {
        this.avatarTransform = new AvatarTransformation();
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Order matters: bindViews must fill the view fields before bindClickListeners and
     * updateProfileView dereference them, or they throw NullPointerException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        bindViews(rootView);
        bindClickListeners();
        updateProfileView();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // getActivity returns null once the fragment is detached, so every branch runs only while
        // it is added.
        if (isAdded()) {
            switch (view.getId()) {
                case R.id.tv_city: {
                    if (isAdded()) {
                        // The city line gets this listener only when no town is stored (see
                        // updateLocation); request code 50 is what the host's onActivityResult
                        // receives.
                        getActivity().startActivityForResult(new Intent(getActivity(), SelectCityActivity.class), 50);
                    }
                    break;
                }
                case R.id.tv_where_friends: {
                    if (isAdded()) {
                        if (isAdded()) {
                            Intent resultIntent = new Intent();
                            // Finishes the host with RESULT_CANCELED and a SELECT_TAB extra of 2,
                            // which the caller receives in the Intent passed to its
                            // onActivityResult.
                            resultIntent.putExtra("SELECT_TAB", 2);
                            getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                            getActivity().finish();
                        }
                    }
                    break;
                }
                case R.id.tv_where_meet_friends: {
                    if (isAdded()) {
                        if (isAdded()) {
                            Intent resultIntent = new Intent();
                            // Same flow as the case above, but with SELECT_TAB 1.
                            resultIntent.putExtra("SELECT_TAB", 1);
                            getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                            getActivity().finish();
                        }
                    }
                    break;
                }
                case R.id.tv_plan_new_trip: {
                    if (isAdded()) {
                        // Starts itinerary creation with request code 202 and then finishes the
                        // host activity immediately.
                        Intent intent = new Intent(getActivity(), CreateItineraryActivity.class);
                        getActivity().startActivityForResult(intent, 202);
                        getActivity().finish();
                    }
                    break;
                }
                case R.id.iv_setting_profile: {
                    if (isAdded()) {
                        // Logout: any running sync is stopped, then a simple request with code 9
                        // is sent and its reply handled by a new ProfileInfoHandler; without a
                        // network only the error is shown.
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            LoomService.stopSync(getActivity());
                            LoomService.startSimpleSync(getActivity(), new ProfileInfoHandler(), "http://api.tripplanner.example/api/auth/logout/", 9);
                        } else {
                            ErrorNotifier.getInstance().showError(getActivity(), 5);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole host activity instead of popping this fragment.
        if (isAdded()) {
            getActivity().finish();
        }
    }


    /**
     * Receives the reply to the request sent in onLocationSelected. Whatever the code, it hides
     * the progress, shows an error for every code except 150, redraws the city line from
     * AppPreferences and returns false, so the Handler's own handleMessage still runs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        trackScreen();
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case 150: {
                LoginItem loginItem = bundle.getParcelable("UPDATE_USER_INFO");
                if (loginItem != null) {
                }
                break;
            }
            // Code 201 and the default case give the same error; only 204 shows the forbidden
            // error instead.
            case 201: {
                if (isAdded()) {
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                }
                break;
            }
            case 204: {
                if (isAdded()) {
                    ErrorNotifier.getInstance().showForbiddenError(getActivity());
                }
                break;
            }
            default: {
                if (isAdded()) {
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                }
            }
        }
        // Runs for every code, so the city line shows whatever town AppPreferences holds after the
        // update.
        updateLocation();
        trackScreen();
        return false;
    }

    /**
     * Only the three navigation links are registered here; the city view is registered in
     * updateLocation, and only when no town is set.
     */
    private void bindClickListeners() {
        whereFriendsView.setOnClickListener(this);
        whereMeetFriendsView.setOnClickListener(this);
        planNewTripView.setOnClickListener(this);
    }

    /**
     * Each view is cast by id; an id missing from the layout leaves its field null, and a view of
     * another type throws ClassCastException here.
     */
    private void bindViews(View rootView) {
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        avatarProgress = (ProgressBar) rootView.findViewById(R.id.pb_avatar);
        loadProgress = (ProgressBar) rootView.findViewById(R.id.pb_load);

        firstNameView = (TextView) rootView.findViewById(R.id.tv_first_name);
        lastNameView = (TextView) rootView.findViewById(R.id.tv_last_name);
        cityView = (TextView) rootView.findViewById(R.id.tv_city);

        pastTripView = (TextView) rootView.findViewById(R.id.tv_past_trip);
        friendLoomView = (TextView) rootView.findViewById(R.id.tv_friend_loom);
        futureTripsView = (TextView) rootView.findViewById(R.id.tv_future_trips);

        whereFriendsView = (TextView) rootView.findViewById(R.id.tv_where_friends);
        whereMeetFriendsView = (TextView) rootView.findViewById(R.id.tv_where_meet_friends);
        planNewTripView = (TextView) rootView.findViewById(R.id.tv_plan_new_trip);
        tripInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_trip_info);
        statusView = (TextView) rootView.findViewById(R.id.tv_status);
    }

    /**
     * Each call stops any running sync and, when a user id is stored, starts a fresh user request,
     * so repeated calls issue repeated requests.
     */
    public void updateProfileView() {

        // Toolbar setup depends on the host: LoomActivity hides tabs and action icons and shows a
        // back button, ProfileSettingActivity swaps the done view for the setting view, and any
        // other host is left unchanged.
        if (getActivity() instanceof LoomActivity) {
            ((LoomActivity) getActivity()).setTabsVisible(false);
            ((LoomActivity) getActivity()).setTitle("Profile");
            ((LoomActivity) getActivity()).hideProfileIcon();
            ((LoomActivity) getActivity()).hideDeleteIcon();
            ((LoomActivity) getActivity()).hideDoneButton();
            ((LoomActivity) getActivity()).showBackButton();
        } else if (getActivity() instanceof  ProfileSettingActivity) {
            ((ProfileSettingActivity) getActivity()).showSettingView();
            ((ProfileSettingActivity) getActivity()).hideDoneView();
        }


        // Everything below needs resources and a context, which exist only while the fragment is
        // added.
        if (isAdded()) {
            // Avatar side length in pixels, used for both the remote image and the default avatar
            // so both render at the same size.
            final int size = getResources().getDimensionPixelSize(R.dimen.avatar_profile);

            final AppPreferences preferences = AppPreferences.getInstance(getActivity());

            // A stored status is shown wrapped in double quotes, e.g. hello becomes "hello"; a
            // null or empty status leaves the view's text untouched.
            if(preferences.getStatus() != null && !preferences.getStatus().isEmpty()) {
                statusView.setText("\"".concat(preferences.getStatus()).concat("\""));
            }

            // Statistics are requested only for a positive user id; with 0 or less no request is
            // made, so ProfileInfoHandler never runs to reveal tripInfoLayout.
            if (preferences.getUserId() > 0) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    LoomService.stopSync(getActivity());
                    LoomService.startSimpleSync(getActivity(),
                            new ProfileInfoHandler(),
                            "http://api.tripplanner.example/api/users/" + preferences.getUserId(),
                            26
                    );
                } else {
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                }
            }

            // A null name leaves the layout's text; an empty string is still set and clears it.
            if (preferences.getFirstName() != null) {
                firstNameView.setText(preferences.getFirstName());
            }
            if (preferences.getLastName() != null) {
                lastNameView.setText(preferences.getLastName());
            }

            // Shares the city logic with handleMessage, so both paths render the town the same
            // way.
            updateLocation();

            // A stored image is loaded resized to size by size, centered inside and passed through
            // avatarTransform; the callback hides avatarProgress on success and on failure alike.
            if (preferences.getProfileImage() != null) {
                Picasso.with(getActivity())
                        .load(AppPreferences.getInstance(getActivity()).getProfileImage())
                        .resize(size, size)
                        .centerInside()
                        .transform(avatarTransform)
                        .into(avatarView,
                                new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        avatarProgress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // On failure the bundled default avatar is loaded with the
                                        // same size and transformation, so a broken image address
                                        // still shows an avatar.
                                        Picasso.with(avatarView.getContext())
                                                .load(R.drawable.default_avatar)
                                                .resize(size, size)
                                                .centerInside()
                                                .transform(avatarTransform)
                                                .into(avatarView);
                                        avatarProgress.setVisibility(View.GONE);
                                    }
                                }
                        );
            } else {
                Picasso.with(getActivity())
                        .load(R.drawable.default_avatar)
                        .resize(size, size)
                        .centerInside()
                        .transform(avatarTransform)
                        .into(avatarView);
                // Here the spinner is hidden right after the load is queued, without waiting for
                // Picasso to finish.
                avatarProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLocationSelected(LocationItineraryItem locationItem) {
        // A null item is ignored without showing progress. The place id takes precedence over the
        // numeric id; with no place id and an id of 0 or less the body stays empty.
        if (locationItem != null) {
            ErrorNotifier.getInstance().showProgress(getActivity());

            JSONObject object = new JSONObject();
            try {
                if (locationItem.getPlaceId() != null) {
                    // Values are sent as strings, e.g. an id of 42 is put as "42".
                    object.put("home_location_place_id", String.valueOf(locationItem.getPlaceId()));
                } else if (locationItem.getId() > 0) {
                    object.put("home_location_id", String.valueOf(locationItem.getId()));
                }
            } catch (JSONException e) {
                // The exception is only printed; a failed put leaves the object empty and falls
                // through to the branch below that sends nothing.
                e.printStackTrace();
            }

            // An empty body sends nothing, so the progress shown above is hidden at once.
            if (object.length() > 0) {
                LoomService.stopSync(getActivity());
                // This fragment is the callback, so the server's reply comes back through
                // handleMessage, which hides the progress shown above.
                LoomService.startSyncRequest(getActivity(),
                        this,
                        "http://api.tripplanner.example/api/users/me/",
                        49,
                        object.toString()
                );
            } else {
                trackScreen();
            }

        }
    }

    /**
     * Handles replies to the user-info request from updateProfileView and the logout request from
     * onClick; as a non-static inner class it writes straight to this fragment's view fields.
     */
    private class ProfileInfoHandler implements Handler.Callback {


        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 123: {
                    // Code 123 carries a LoginItem under GET_USER_INFO; each statistic is cast to
                    // int before display, so any fraction or wider value is truncated.
                    LoginItem loginItem = bundle.getParcelable("GET_USER_INFO");
                    if (loginItem != null && loginItem.getStatistics() != null) {
                        pastTripView.setText(String.valueOf((int) loginItem.getStatistics().getPastItineraries()));
                        friendLoomView.setText(String.valueOf((int) loginItem.getStatistics().getFriends()));
                        futureTripsView.setText(String.valueOf((int) loginItem.getStatistics().getExpectedItineraries()));
                    }
                    // The statistics block is shown even when loginItem or its statistics are
                    // null, in which case the counters keep their layout text.
                    tripInfoLayout.setVisibility(View.VISIBLE);
                    loadProgress.setVisibility(View.GONE);

                    break;
                }
                case 201: {
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
                }
                case 204: {
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showForbiddenError(getActivity());
                    }
                    break;
                }
                default: {
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                }
            }
            // Runs after every code, so the loader is hidden once any reply arrives.
            loadProgress.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Hides the shared ErrorNotifier progress, keyed by the host activity's class name, but only
     * while one is showing and the fragment is attached.
     */
    protected void trackScreen() {
        if (isAdded() && ErrorNotifier.getInstance().isProgressShowing()) {
            ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
        }
    }

    private void updateLocation() {
        if (isAdded()) {
            // With a stored town the line is a space, the living string and the town, with nothing
            // added between the last two, on a transparent background.
            if (AppPreferences.getInstance(getActivity()).getYourTown() != null) {
                cityView.setText(" ".concat(getString(R.string.living)).concat(AppPreferences.getInstance(getActivity()).getYourTown()));
                cityView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            } else {
                // Without a town the line prompts setup, gets the rectangle_interapted_line
                // background and becomes clickable, so onClick opens SelectCityActivity.
                cityView.setText(" ".concat(getString(R.string.set_up_location)));
                cityView.setBackgroundResource(R.drawable.rectangle_interapted_line);
                cityView.setOnClickListener(this);
            }
        }
    }
}
