/*
 * Lets the user name and create a private group chat from friends passed in its arguments.
 * onCreateView binds views and fills in the default name, the participant list and the images.
 * createRoom sends the request through LoomService with this fragment as the Handler.Callback, and
 * handleMessage acts on the message codes it receives. A returned room flows through
 * SaveRoomMapper and OpenRoomAction into persistRoom on an io thread and then openChatRoom on the
 * main thread.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.new_chat.ui.activity.ChatActivity;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.participants.UserSearchAdapter;
import com.zenratec.loom.ui.dialog.EditGroupNameDialog;
import com.zenratec.loom.ui.dialog.SelectTakePhotoDialog;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.zenratec.loom.util.transform.ImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class SetChatDataFragment extends Fragment implements Handler.Callback, View.OnClickListener {
    /**
     * Read from the arguments in initContent; createRoom iterates it, so it must be loaded before
     * a create click.
     */
    private ArrayList<User> friends;
    private TextView adminNameLabel;
    private TextView participantsLabel;
    private TextView inviteManageLabel;
    private TextView createButton;
    private EditText groupNameField;
    private ImageView groupSettingIcon;
    private ImageView adminAvatar;
    private ListView participantsList;
    private UserSearchAdapter participantsAdapter;
    /**
     * Set by setGroupImage and kept even when its preview fails; when non-null, createRoom sends
     * the image request instead of the plain one.
     */
    private Uri groupImageUri;
    /**
     * Built once by showNameRequiredDialog and then reused, so dismissNameDialog can close it
     * through this field.
     */
    private AlertDialog alertDialog;
    /**
     * Created in onCreateView before initContent, which loads the group icon through it; avatars
     * use avatarTransform instead.
     */
    private Transformation circleTransform;
    private Transformation avatarTransform = new CircleTransformation();
    private User currentUser;

    /**
     * Stores the list under the key that initContent reads back.
     */
    public static SetChatDataFragment newInstance(ArrayList<User> friends) {
        SetChatDataFragment fragment = new SetChatDataFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("LIST_FRIENDS", friends);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_chat_data, container, false);
        circleTransform = new ImageTransform(getActivity(), getResources().getDimensionPixelSize(R.dimen.default_size), 0);
        bindViews(rootView);
        bindClickListeners();
        initContent();

        if (getActivity() instanceof ManagerSubscriberChatActivity)
            ((ManagerSubscriberChatActivity) getActivity()).setTitle("Settings");

        return rootView;
    }

    /**
     * Sets result code 34 with an intent naming the chat home tab when hosted by
     * ManagerSubscriberChatActivity, or result code 0 otherwise, then records the screen and
     * closes the host.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("LOOM_ACTION", UiEnums.HomeTab.CHAT);

        if (getActivity() != null && getActivity() instanceof ManagerSubscriberChatActivity)
            getActivity().setResult(34, intent);
        else
            getActivity().setResult(0);

        resetPendingActivity();
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // The group icon opens the photo dialog and the create button sends the room request;
        // other ids do nothing.
        switch (v.getId()) {
            case R.id.iv_group_setting:
                SelectTakePhotoDialog.newInstance()
                        .show(getActivity().getSupportFragmentManager(), EditGroupNameDialog.class.toString());
                break;
            case R.id.tv_create:
                createRoom();
                break;
        }
    }


    /**
     * Codes 204 and 201, and any unknown code, show an error only while attached. Code 140 with a
     * room in the data saves the room and opens its chat; without a room it finishes with a
     * result. After any code the keyboard is hidden and the screen recorded, and returning false
     * leaves the message unconsumed for the Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();

        switch (msg.what) {
            case 204:
                if (isAdded())
                    ErrorNotifier.getInstance().showConnectionError(getActivity());

                break;
            case 201:
                if (isAdded())
                    ErrorNotifier.getInstance().showError(getActivity(), 5);

                break;
            case 140:
                if (isAdded()) {
                    if (data != null) {
                        Room room = data.getParcelable("CREATE_CHAT_ROOM");
                        // subscribeOn runs the mapper's save on an io thread, and observeOn moves
                        // OpenRoomAction to the main thread, where it starts an activity.
                        if (room != null) {
                            // Store the room, then open its chat
                            rx.Observable
                                    .just(room)
                                    .map(SaveRoomMapper.create(this, room))
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribeOn(rx.schedulers.Schedulers.io())
                                    .subscribe(OpenRoomAction.create(this, room));
                            // This break skips finishWithResult below.
                            break;
                        }
                    }
                    finishWithResult();
                }
                break;
            default:
                if (isAdded())
                    ErrorNotifier.getInstance().showError(getActivity(), 5);

                break;
        }

        AppUtils.hideKeyboardForView(getActivity(), groupNameField);
        resetPendingActivity();
        return false;
    }

    /**
     * Saves the first room and emits the second unchanged; from handleMessage both are the same
     * room, so openChatRoom saves it again.
     */
    Room persistRoom(Room oldRoom, Room newRoom) {
        DbStore.saveRoom(getActivity(), oldRoom);
        return newRoom;
    }

    /**
     * Starts ChatActivity for the saved room's id as a non-individual chat, then finishes the host
     * activity.
     */
    void openChatRoom(Room oldRoom, Room newRoom) {
        DbStore.saveRoom(getActivity(), oldRoom);

        Intent startChatIntent = new Intent(getActivity(), ChatActivity.class);
        startChatIntent.putExtra("EXTRA_ROOM_ID", oldRoom.getId());
        startChatIntent.putExtra("IS_INDIVIDUAL", false);
        startChatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startChatIntent.setAction(Long.toString(System.currentTimeMillis()));
        startActivity(startChatIntent);

        getActivity().finish();
    }

    /**
     * Both views route to onClick, which tells them apart by id.
     */
    private void bindClickListeners() {
        createButton.setOnClickListener(this);
        groupSettingIcon.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
        groupNameField = (EditText) rootView.findViewById(R.id.et_group_name);
        groupSettingIcon = (ImageView) rootView.findViewById(R.id.iv_group_setting);
        participantsLabel = (TextView) rootView.findViewById(R.id.tv_participants);
        participantsList = (ListView) rootView.findViewById(R.id.lv_participants);
        inviteManageLabel = (TextView) rootView.findViewById(R.id.tv_invite_manage);
        adminAvatar = (ImageView) rootView.findViewById(R.id.iv_admin);
        adminNameLabel = (TextView) rootView.findViewById(R.id.tv_admin);
        createButton = (TextView) rootView.findViewById(R.id.tv_create);
    }

    /**
     * Without a friends list the default name, participant list and count stay unset, but the
     * group icon and the current user's avatar still load.
     */
    private void initContent() {
        if (isAdded() && getActivity() instanceof ManagerSubscriberChatActivity)
            ((ManagerSubscriberChatActivity) getActivity()).setStartText(getString(R.string.start));

        if (getArguments() != null) {
            friends = getArguments().getParcelableArrayList("LIST_FRIENDS");
            if (friends != null) {
                fillDefaultGroupName();
                participantsAdapter = new UserSearchAdapter(getActivity(), friends);
                participantsList.setAdapter(participantsAdapter);
                // Three friends give "Participants  (3)" with two spaces, because a space is
                // concatenated before " (", which starts with its own space.
                String participantsCount = "Participants".concat(" ").concat(" (").concat(String.valueOf(friends.size())).concat(")");
                participantsLabel.setText(participantsCount);
            }
        }

        Picasso
                .with(getActivity())
                .load(R.drawable.icon_app)
                .resize(getResources().getDimensionPixelSize(R.dimen.setting_group_image), getResources().getDimensionPixelSize(R.dimen.setting_group_image))
                .centerInside()
                .transform(circleTransform)
                .into(groupSettingIcon);

        loadCurrentUser();
    }

    /**
     * Records the host's class name as the current screen, but only while attached and with the
     * notifier enabled.
     */
    protected void resetPendingActivity() {
        if (isAdded() && ErrorNotifier.getInstance().isEnabled())
            ErrorNotifier.getInstance().setCurrentScreen(getActivity().getClass().getName());
    }

    /**
     * Builds a User from the stored profile image and id only; a null image loads the default
     * avatar directly, otherwise loadAvatar tries the stored address.
     */
    private void loadCurrentUser() {
        currentUser = new User();
        currentUser.setProfileImage(AppPreferences.getInstance(getActivity()).getProfileImage());
        currentUser.setId(AppPreferences.getInstance(getActivity()).getUserId());

        if (currentUser.getProfileImage() != null)
            loadAvatar(currentUser.getProfileImage(), R.dimen.adapter_search_friends_iv_avatar_size, adminAvatar);
        else
            Picasso
                    .with(getActivity())
                    .load(R.drawable.default_avatar)
                    .resize(getResources().getDimensionPixelSize(R.dimen.adapter_search_friends_iv_avatar_size), getResources().getDimensionPixelSize(R.dimen.adapter_search_friends_iv_avatar_size))
                    .centerInside()
                    .transform(avatarTransform)
                    .into(adminAvatar);

        adminNameLabel.setText("Me");
    }

    /**
     * Loads url into view as a circle of the given square size; on failure the default avatar is
     * loaded with the same size and transform.
     */
    private void loadAvatar(String url, final int imageSizeResId, final ImageView view) {
            Picasso
                    .with(getActivity())
                    .load(Uri.parse(url))
                    .resize(getResources().getDimensionPixelSize(imageSizeResId), getResources().getDimensionPixelSize(imageSizeResId))
                    .centerInside()
                    .transform(avatarTransform)
                    .into(view, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Picasso
                                    .with(getActivity())
                                    .load(R.drawable.default_avatar)
                                    .resize(getResources().getDimensionPixelSize(imageSizeResId), getResources().getDimensionPixelSize(imageSizeResId))
                                    .transform(avatarTransform)
                                    .centerInside()
                                    .into(view);
                        }
                    });
    }


    /**
     * An empty name only shows the reminder dialog; a name made of spaces is not empty and passes.
     * Otherwise ids hold each checked friend and then the user's own id, so two checked friends
     * give three ids, own id last. Without an image, the full JSON body with a fixed image address
     * is sent with code 33; with an image, a body ending in a comma is sent with the image URI and
     * code 45. Progress is shown after either request starts.
     */
    public void createRoom() {
        if (groupNameField.getText().toString().isEmpty()) {
            showNameRequiredDialog();
        } else {
            // Now we need to create request to create a conversation
            JsonArray ids = new JsonArray();
            for (User user : friends)
                if (user.isChecked()) ids.add(user.getId());
            ids.add(AppPreferences.getInstance(getActivity()).getUserId());
            String name = groupNameField.getText().toString();
            String endpoint = "https://api.chat-service.example/api/rooms/";

            if (groupImageUri == null) {
                // The name goes through AppUtils.quote before being placed between the JSON
                // quotes.
                LoomService.startSyncRequest(getActivity(), this, endpoint, 33, "{\"name\":\"" + (AppUtils.quote(name)) + "\", \"is_private\":true,  \"subscriber_ids\":" + ids.toString() + ", \"image\":\"http://static-cdn.example/static/img/icon_app.png\"}");
                ErrorNotifier.getInstance().showProgress(getActivity());
            } else {
                LoomService.startSyncWithDataAndAdditional(getActivity(), this, endpoint, "{\"name\":\"" + (AppUtils.quote(name)) + "\", \"is_private\":true,  \"subscriber_ids\":" + ids.toString() + ",", groupImageUri, 45);
                ErrorNotifier.getInstance().showProgress(getActivity());
            }
        }
    }

    /**
     * Stores uri for createRoom and previews it on the group icon; on failure the app icon
     * returns, but groupImageUri keeps the new uri.
     */
    public void setGroupImage(final Uri uri) {
        groupImageUri = uri;
        Picasso
                .with(getActivity())
                .load(uri)
                .resize(getResources().getDimensionPixelSize(R.dimen.ex), getResources().getDimensionPixelSize(R.dimen.setting_group_image))
                .centerInside()
                .transform(circleTransform)
                .into(groupSettingIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        // do nothing
                    }

                    @Override
                    public void onError() {
                        Picasso
                                .with(getActivity())
                                .load(R.drawable.icon_app)
                                .resize(getResources().getDimensionPixelSize(R.dimen.setting_group_image), getResources().getDimensionPixelSize(R.dimen.setting_group_image))
                                .centerInside()
                                .transform(circleTransform)
                                .into(groupSettingIcon);
                    }
                });
    }

    private void showNameRequiredDialog() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.group_name))
                    .setMessage(getString(R.string.enter_group_name))
                    .setPositiveButton(getString(android.R.string.ok), DismissDialogListener.create(this))
                    .create();
        }

        alertDialog.show();
    }

    /**
     * Called by DismissDialogListener for OK; both arguments are ignored and the cached dialog is
     * closed.
     */
    void dismissNameDialog(DialogInterface dialog, int id) {
        alertDialog.dismiss();
    }

    /**
     * Joins each friend's name followed by ", ": both names as "First Last", otherwise whichever
     * one is set, otherwise nothing. The length check runs before each append, so once the text
     * reaches 100 characters the field is set without the user's own names, possibly past 100
     * characters. Otherwise the user's own first and last names from preferences are appended.
     * Example: friends "A B" and "C" with own names "D" and "E" give "A B, C, D E".
     */
    private void fillDefaultGroupName() {
        StringBuilder stringBuilder = new StringBuilder();
        int index = 1;
        for (User user : friends) {
            if (stringBuilder.length() < 100) {
                if (user.getFirstName() != null && user.getLastName() != null) {
                    stringBuilder.append(user.getFirstName()).append(" ").append(user.getLastName());
                    appendSeparator(stringBuilder, index);
                } else if (user.getFirstName() == null && user.getLastName() != null) {
                    stringBuilder.append(user.getLastName());
                    appendSeparator(stringBuilder, index);
                } else if (user.getFirstName() != null) {
                    stringBuilder.append(user.getFirstName());
                    appendSeparator(stringBuilder, index);
                }
                index++;
            } else {
                groupNameField.setText(stringBuilder.toString());
                return;
            }
        }

        // A missing own name becomes an empty string, so with both missing the result is "A B, C,
        // " with a trailing space.
        stringBuilder.append(AppPreferences.getInstance(getActivity()).getFirstName() != null ? AppPreferences.getInstance(getActivity()).getFirstName() : "")
                .append(" ").append(AppPreferences.getInstance(getActivity()).getLastName() != null ? AppPreferences.getInstance(getActivity()).getLastName() : "");

        groupNameField.setText(stringBuilder.toString());
    }

    /**
     * Adds ", " after every friend's name, including the last, so the user's own names follow a
     * separator.
     */
    private void appendSeparator(StringBuilder builder, int currentIndex) {
        builder.append(", ");
    }
}
