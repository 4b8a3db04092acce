/*
 * Shows a profile card for a user passed in arguments: names and avatar from the passed object at
 * once, then trip and friend counts and home location fetched from the server. A "new message"
 * action asks the server to create a one-to-one room with the current user and, on success, stores
 * the room locally and opens the chat screen. One shared RxJava subscriber receives both responses
 * and tells them apart by request type, 26 for the profile fetch and 33 for room creation. Each
 * result path first calls trackCurrentScreen to hide the global progress indicator, then changes
 * views only while the fragment is still added.
 */
package com.zenratec.loom.ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.logic.retrofitTemplate.ApiResult;
import com.zenratec.loom.logic.retrofitTemplate.RetrofitClient;
import com.zenratec.loom.new_chat.ui.activity.ChatActivity;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.LoginItem;
import com.zenratec.loom.util.transform.AvatarTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoDialog extends DialogFragment implements View.OnClickListener {

    private ImageView avatarView;

    private TextView firstNameView;

    private TextView lastNameView;

    private TextView dateView;

    private TextView pastTripsView;

    private TextView friendLoomView;

    private TextView futureTripsView;

    private ImageView closeButton;

    private TextView newMessageButton;

    private LinearLayout tripInfoLayout;

    private ProgressBar avatarProgress;

    private ProgressBar loadProgress;

    private User user;

    private Transformation avatarTransformation = new AvatarTransformation();

    /**
     * Reused by both requests; each request clears and refills them before sending, so values from
     * one request never carry into the next.
     */
    HashMap<String, String> requestHeaders = new HashMap<>();
    HashMap<String, Object> requestParams = new HashMap<>();

    /**
     * The same subscriber instance is passed to both requests, so handleResult must branch on the
     * request type rather than on which call started it.
     */
    Subscriber<ApiResult> subscriber = new Subscriber<ApiResult>() {
        @Override
        public void onNext(ApiResult response) {
            handleResult(response);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // Hides the progress indicator, then, only while attached, hides the loading bar and
            // shows error dialog 5.
            trackCurrentScreen();
            if (isAdded()) {
                loadProgress.setVisibility(View.GONE);
                ErrorNotifier.getInstance().showErrorDialog(getActivity(), 5);
            }
        }

        public void handleResult(ApiResult response) {
            trackCurrentScreen();
            // Request types other than 26 and 33 fall through both cases and are ignored after the
            // progress indicator is hidden.
            switch (response.getRequestType()) {
                case 26:
                    switch (response.getResponseCode()) {
                        case 1000:
                            if (isAdded()) {
                                final LoginItem users = (LoginItem) response.getData();
                                if (users != null && users.getStatistics() != null) {
                                    // Only response code 1000 fills the counts; the int cast drops
                                    // any fraction, so a count of 3.0 shows as 3.
                                    pastTripsView.setText(String.valueOf((int) users.getStatistics().getPastItineraries()));
                                    friendLoomView.setText(String.valueOf((int) users.getStatistics().getFriends()));
                                    futureTripsView.setText(String.valueOf((int) users.getStatistics().getExpectedItineraries()));
                                    if (users.getHomeLocation() != null && users.getHomeLocation().getShortName()!=null) {
                                        dateView.setVisibility(View.VISIBLE);
                                        // The home location line shows only when a short name
                                        // exists, and a space is prepended before the resource
                                        // text.
                                        dateView.setText(" " + getString(R.string.living) +
                                                users.getHomeLocation().getShortName());
                                    }
                                }
                                // The trip info is revealed even when the statistics are null, in
                                // which case the count views keep their inflated text.
                                tripInfoLayout.setVisibility(View.VISIBLE);
                                loadProgress.setVisibility(View.GONE);
                            }
                            break;
                        case 204:
                            if (isAdded()) {
                                ErrorNotifier.getInstance().showNoContentDialog(getActivity());
                            }
                            break;
                        case 201:
                            if (isAdded()) {
                                ErrorNotifier.getInstance().showErrorDialog(
                                        getActivity(), 5);
                            }
                            break;
                        default:
                            if (isAdded()) {
                                ErrorNotifier.getInstance().showErrorDialog(
                                        getActivity(), 5);
                            }
                            break;
                    }
                    break;
                case 33:
                    switch (response.getResponseCode()) {
                        case 1000:
                            if (isAdded()) {
                                Room room = (Room) response.getData();
                                // A room with id 0 is treated as empty: nothing is saved and no
                                // chat opens.
                                if (room != null && room.getId()!=0) {
                                    DbStore.saveRoom(getActivity(), room);
                                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                                    intent.putExtra("EXTRA_ROOM_ID", room.getId());
                                    intent.putExtra("IS_INDIVIDUAL", true);
                                    // CLEAR_TOP removes activities above an existing chat activity
                                    // instead of stacking a second one, and NEW_TASK allows the
                                    // launch outside the current task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // The current time as the action gives each launch intent a
                                    // distinct action string.
                                    intent.setAction(Long.toString(System.currentTimeMillis()));
                                    startActivity(intent);
                                }
                            }
                            break;
                        case 204:
                            if (isAdded()) {
                                ErrorNotifier.getInstance().showNoContentDialog(getActivity());
                            }
                            break;
                        case 201:
                            if (isAdded()) {
                                ErrorNotifier.getInstance().showErrorDialog(
                                        getActivity(), 5);
                            }
                            break;
                        default:
                            if (isAdded()) {
                                ErrorNotifier.getInstance().showErrorDialog(
                                        getActivity(), 5);
                            }
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * The user is stored under the key loadArguments reads; loadArguments reads the bundle without
     * a null check, so the dialog expects to be built through this method.
     */
    public static UserInfoDialog newInstance(User user) {
        UserInfoDialog dialog = new UserInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBSCRIBER", user);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Sizes the card to 80 percent of the screen width, truncated to an int: 1080 pixels
            // gives 864.
            getView().getLayoutParams().width = (int) (AppUtils.getScreenWidth(getActivity()) * 0.8);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user_info, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        initViews(view);
        bindClickListeners();
        loadArguments();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the fragment has been detached are ignored.
        if (isAdded()) {
            switch (v.getId()) {
                case R.id.iv_close:
                    dismiss();
                    break;
                case R.id.tv_new_message:
                    // A room is requested only for a user with a positive id and a profile image;
                    // otherwise the tap does nothing.
                    if (user != null && user.getProfileImage() != null &&
                            user.getId() > 0) {
                        requestHeaders.clear();
                        // Builds the header as "Token" plus a space plus the stored token, for
                        // example "Token abc" for the token abc.
                        requestHeaders.put("Authorization", "Token".concat(" ").concat(AppPreferences.getInstance(getActivity()).getUserToken()));
                        List<Integer> ids = new ArrayList<>();
                        ids.add((int) user.getId());
                        ids.add(AppPreferences.getInstance(getActivity()).getUserId());
                        requestParams.clear();
                        // The ids list holds the shown user first, then the current user, and the
                        // one-to-one flag is sent with it.
                        requestParams.put("subscriber_ids", ids);
                        requestParams.put("is_one_to_one", true);
                        ErrorNotifier.getInstance().showProgress(getActivity());
                        // Progress was shown on the line above; trackCurrentScreen hides it again
                        // when either result or error arrives.
                        RetrofitClient.getInstance().postXml(subscriber, 33, Room.class,
                                "https://api.travel-service.example/api/rooms/",
                                requestHeaders, requestParams);
                    }
                    break;
            }
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        newMessageButton.setOnClickListener(this);
    }

    private void initViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        avatarProgress = (ProgressBar) view.findViewById(R.id.pb_avatar);
        loadProgress = (ProgressBar) view.findViewById(R.id.pb_load);
        firstNameView = (TextView) view.findViewById(R.id.tv_first_name);
        lastNameView = (TextView) view.findViewById(R.id.tv_last_name);
        dateView = (TextView) view.findViewById(R.id.tv_date);
        pastTripsView = (TextView) view.findViewById(R.id.tv_past_trip);
        friendLoomView = (TextView) view.findViewById(R.id.tv_friend_loom);
        futureTripsView = (TextView) view.findViewById(R.id.tv_future_trips);
        tripInfoLayout = (LinearLayout) view.findViewById(R.id.ll_trip_info);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        newMessageButton = (TextView) view.findViewById(R.id.tv_new_message);
    }

    public void loadArguments() {
        if (isAdded()) {
            // The avatar size is a square side in pixels from the avatar_profile dimension, used
            // for both the remote image and the fallback.
            final int dimeniton = getResources().getDimensionPixelSize(R.dimen.avatar_profile);
            user = getArguments().getParcelable("SUBSCRIBER");
            if (user != null) {
                // Statistics are fetched only for a positive id; the names and avatar below are
                // still filled from the passed user either way.
                if (user.getId() > 0) {
                    requestHeaders.clear();
                    requestHeaders.put("Authorization", "Token".concat(" ").concat(AppPreferences.getInstance(getActivity()).getUserToken()));
                    RetrofitClient.getInstance().fetchXml(subscriber, 26, LoginItem.class,
                            "https://api.travel-service.example/api/users/" + (int) user.getId(),
                            requestHeaders);
                }
                if (user.getFirstName() != null) {
                    firstNameView.setText(user.getFirstName());
                }
                if (user.getLastName() != null) {
                    lastNameView.setText(user.getLastName());
                }
                if (user.getProfileImage() != null) {
                    // Loads the remote avatar into a square, centered inside and passed through
                    // the avatar transformation; the spinner hides on both success and error.
                    Picasso.with(getActivity()).load(user.getProfileImage()).resize(dimeniton, dimeniton).centerInside()
                            .transform(avatarTransformation).into(avatarView, new Callback() {
                        @Override
                        public void onSuccess() {
                            avatarProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The fallback image loads only while attached, but the spinner is
                            // hidden in either case.
                            if (isAdded()) {
                                Picasso.with(getActivity()).load(R.drawable.default_avatar).resize(
                                        dimeniton, dimeniton).centerInside().transform(avatarTransformation)
                                        .into(avatarView);
                            }
                            avatarProgress.setVisibility(View.GONE);
                        }
                    });
                } else {
                    Picasso.with(getActivity()).load(R.drawable.default_avatar).resize(
                            dimeniton, dimeniton).centerInside().transform(avatarTransformation)
                            .into(avatarView);
                    avatarProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the shared progress indicator only when it is showing and the fragment is attached,
     * passing the host activity's class name.
     */
    protected void trackCurrentScreen() {
        if (isAdded() && ErrorNotifier.getInstance().isProgressShowing()) {
            ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
        }
    }
}
