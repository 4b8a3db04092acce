/*
 * Manages who belongs to a chat room by combining the server friend list with the locally stored
 * room. loadFriends fetches every friend and rebuilds usersById and newRoomUsers. Then
 * roomRepository reads the room, and its subscribers are moved into selectableUsers and flagged as
 * blocked in the provider. The friends still left in usersById become selectedUsers, and only then
 * does showFragmentForType pick a fragment from participantType. The toolbar start button either
 * hands off to the shown fragment or PATCHes the room's subscriber ids, and the permission
 * callbacks feed picked images to SetChatDataFragment.
 */
package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.app.LoomApplication;
import com.zenratec.loom.db.cursor.CursorMapper;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.io.provider.CallbackQueryHandler;
import com.zenratec.loom.io.provider.LoomProvider;
import com.zenratec.loom.logic.retrofitTemplate.ApiResult;
import com.zenratec.loom.logic.retrofitTemplate.RetrofitClient;
import com.zenratec.loom.ui.activity.TakePhotoActivity;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di.ManagerSubscriberChatModule;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di.ManagerSubscriberChatSubcomponent;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.SetChatDataFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.AddUsersFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.AddFriendsNotAdminFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.AppointUserFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.RemoveFriendsFragment;
import com.zenratec.loom.ui.observable.EventObserver;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.FriendCollection;
import com.zenratec.loom.util.entity.FriendItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ManagerSubscriberChatActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DbQueryHandler.QueryListener,
        CallbackQueryHandler.QueryCallback, EventObserver {

    private static final String LOG_TAG = ManagerSubscriberChatActivity.class.getSimpleName();

    public ManagerSubscriberChatSubcomponent getComponent() {
        return component;
    }

    /**
     * Built and injected in onCreate, so getComponent returns null for any caller that runs before
     * onCreate.
     */
    private ManagerSubscriberChatSubcomponent component;

    private TabLayout tabLayout;

    /**
     * Created in initRoomRepository, which must run before any friends response arrives, because
     * onFriendsLoaded calls queryRoomById on it.
     */
    DbQueryHandler roomRepository;

    ProgressBar loadProgress;

    /**
     * After a load, holds the friends who are not subscribers of the room: whatever is left in
     * usersById once blockUser has removed every subscriber.
     */
    @Inject
    ArrayList<User> selectedUsers;

    /**
     * After a load, holds the room's subscribers, except the current user when a non-negative user
     * id is stored.
     */
    @Inject
    ArrayList<User> selectableUsers;

    /**
     * Every friend from the latest fetch, in server order; the create-chat fragments receive this
     * list.
     */
    @Inject
    ArrayList<User> newRoomUsers;

    private TextView titleView;
    private TextView startButton;
    private ImageView backButton;
    /**
     * Read from the intent in readIntentExtras; showFragmentForType switches on it, so it must be
     * non-null by the time the load finishes.
     */
    private UiEnums.ChatPermission participantType;
    /**
     * Set to -1 when the intent has no room id; that id is then used both for the local query and
     * in the PATCH path.
     */
    int roomId;

    /**
     * onTabSelected matches these exact strings, so renaming a tab means changing its switch cases
     * too.
     */
    private String[] tabTitles = {"Invite New", "Remove"};

    /**
     * Keyed by friend id as int; filled from the friends response, then cut down to
     * non-subscribers by blockUser.
     */
    HashMap<Integer, User> usersById = new HashMap<>();

    /**
     * Filled once in onCreate with the user's token and reused by both the friends fetch and the
     * room PATCH.
     */
    private Map<String, String> requestHeaders = new HashMap<>();

    /**
     * Single callback for both network requests, which handleResponse tells apart by request type;
     * completion is ignored, and an error hides the progress bar and shows the error dialog.
     */
    Subscriber<ApiResult> subscriber = new Subscriber<ApiResult>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(ApiResult apiResult) {
            handleResponse(apiResult);
        }

        @Override
        public void onError(Throwable e) {
            loadProgress.setVisibility(View.GONE);
            ErrorNotifier.getInstance().showErrorDialog(ManagerSubscriberChatActivity.this, 5);
        }

        // Outer switch on the request type: 32 is the friends fetch from loadFriends, 38 the
        // subscriber PATCH from onClick; both types also inspect the response code.
        public void handleResponse(ApiResult apiResult) {
            int responseCode = apiResult.getResponseCode();
            switch (apiResult.getRequestType()) {
                case 32:
                    switch (responseCode) {
                        case 1000:
                            FriendCollection friends = (FriendCollection) apiResult.getData();
                            if (friends != null && friends.getResults() != null) {
                                // The map, the provider's friend-user rows and newRoomUsers are
                                // all emptied before the rebuild, so a refresh does not pile up
                                // duplicates or keep stale block flags.
                                usersById.clear();
                                getContentResolver().delete(LoomProvider.frUserUri, null, null);
                                newRoomUsers.clear();
                                // Wraps the whole results list as one item; toList and
                                // flatMapIterable hand that same list back out, so
                                // subscribeFriends gets called once with all friends.
                                Observable.just(friends.getResults())
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .toList()
                                        .flatMapIterable(friendLists -> friendLists)
                                        .subscribe(this::subscribeFriends,
                                                error -> {
                                                });
                            }
                            break;
                        case 1001:
                            ErrorNotifier.getInstance().showErrorDialog(ManagerSubscriberChatActivity.this, 5);
                            break;
                        case 1004:
                            ErrorNotifier.getInstance().showLoginRequired(ManagerSubscriberChatActivity.this);
                            break;
                        case 1008:
                        case 1009:
                            break;
                        default:
                            ErrorNotifier.getInstance().showErrorDialog(ManagerSubscriberChatActivity.this, 5);
                            break;
                    }
                    break;
                case 38:
                    if (responseCode != 1000) {
                        ErrorNotifier.getInstance().showErrorDialog(ManagerSubscriberChatActivity.this, 5);
                        break;
                    }
                    // A returned room is persisted via roomRepository; a null room means nothing
                    // to save, so the screen is left.
                    Room room = (Room) apiResult.getData();
                    if (room != null) {
                        roomRepository.saveRoom(room);
                    } else {
                        onBackPressed();
                    }
                    break;
                // Any other request type reuses the response-code style handling: 1008 and 1009
                // stay silent, and everything else shows the error dialog.
                case 1001:
                    ErrorNotifier.getInstance().showErrorDialog(ManagerSubscriberChatActivity.this, 5);
                    break;
                case 1004:
                    ErrorNotifier.getInstance().showLoginRequired(ManagerSubscriberChatActivity.this);
                    break;
                case 1008:
                case 1009:
                    break;
                default:
                    ErrorNotifier.getInstance().showErrorDialog(ManagerSubscriberChatActivity.this, 5);
                    break;
            }
        }

        // addFriendItem runs for each friend on a new thread, and onFriendsLoaded runs once on the
        // main thread after every friend has been added.
        void subscribeFriends(List<FriendItem> friendItems) {
            Observable.from(friendItems)
                    .map(this::addFriendItem)
                    .toList()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onFriendsLoaded,
                            error -> {
                            });
        }

        // Wraps the item as a User, indexes it by id and appends it to newRoomUsers, then returns
        // the item unchanged so toList can collect it.
        FriendItem addFriendItem(FriendItem friendItem) {
            User user = new User(friendItem);
            usersById.put(friendItem.getId(), user);
            newRoomUsers.add(user);
            return friendItem;
        }

        // Second stage of the load: the room query result comes back through onQueryComplete,
        // which finishes building the lists.
        void onFriendsLoaded(List<FriendItem> friendItems) {
            loadProgress.setVisibility(View.GONE);
            roomRepository.queryRoomById(roomId);
        }
    };

    /**
     * Order matters: injection must fill the lists, and headers and roomRepository must exist,
     * before readIntentExtras starts the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_OK);
        setContentView(R.layout.activity_participants);

        component = ((LoomApplication) getApplication())
                .getAppComponent()
                .createManagerSubscriberChatComponent(new ManagerSubscriberChatModule());
        component.inject(this);

        // Builds the header value as "Token " followed by the stored user token.
        requestHeaders.put("Authorization", "Token".concat(" ").concat(AppPreferences.getInstance(this).getUserToken()));

        bindViews();
        bindListeners();
        prepareUi();
        initRoomRepository();
        readIntentExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * While SetChatDataFragment is shown, back pops the fragment back stack instead of finishing
     * the activity.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_participants_content);
        if (fragment instanceof SetChatDataFragment) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Title, back icon and start button all share this listener, as registered in bindListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_toolbar_title:
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_start:
                // The start button does whatever the currently shown fragment needs, so its
                // meaning changes with participantType and the selected tab.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_participants_content);
                if (fragment != null) {
                    if (fragment instanceof AddUsersInNewRoomFragment) {
                        AddUsersInNewRoomFragment addUsersInNewRoomFragment = (AddUsersInNewRoomFragment) fragment;
                        addUsersInNewRoomFragment.submitSelection();
                    } else if (fragment instanceof AddUsersFragment || fragment instanceof RemoveFriendsFragment) {
                        // Builds the room's complete new subscriber list. Example: subscribers A
                        // (checked) and B (unchecked) plus friends C (checked) and D (unchecked)
                        // give [B, C], so checked subscribers drop out and checked friends join.
                        List<Long> items = new ArrayList<>();

                        if (selectableUsers != null && selectableUsers.size() > 0) {
                            for (User user : selectableUsers) {
                                if (!user.isChecked()) {
                                    items.add(user.getId());
                                }
                            }
                        }

                        if (selectedUsers != null && selectedUsers.size() > 0) {
                            for (User user : selectedUsers) {
                                if (user.isChecked()) {
                                    items.add(user.getId());
                                }
                            }
                        }

                        HashMap<String, Object> data = new HashMap<>();
                        data.put("subscriber_ids", items);

                        // PATCHes the room with the new subscriber_ids; the reply arrives in
                        // handleResponse as request type 38.
                        RetrofitClient.getInstance().patchXml(subscriber, 38, Room.class, "https://api.service.example/api/rooms/".concat(String.valueOf(roomId)).concat("/"), requestHeaders, data);
                        ErrorNotifier.getInstance().showProgress(this);
                    } else if (fragment instanceof AddFriendsNotAdminFragment) {
                        AddFriendsNotAdminFragment addFriendsNotAdminFragment = (AddFriendsNotAdminFragment) fragment;
                        addFriendsNotAdminFragment.submitSubscribers();
                    } else if (fragment instanceof SetChatDataFragment) {
                        ((SetChatDataFragment) fragment).createRoom();
                    } else if (fragment instanceof AppointUserFragment) {
                        ((AppointUserFragment) fragment).appointSelectedUser();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks the tab up by its title. Invite New passes non-subscribers as LIST_FRIENDS and
     * subscribers as COMBAIN_LIST_FRIENDS; Remove swaps the two lists.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tabTitles[tabLayout.getSelectedTabPosition()]) {
            case "Invite New":
                Bundle argsInvite = getIntent().getExtras();
                argsInvite.putParcelableArrayList("LIST_FRIENDS", selectedUsers);
                argsInvite.putParcelableArrayList("COMBAIN_LIST_FRIENDS", selectableUsers);
                setFragment(AddUsersFragment.newInstance(argsInvite));
                break;
            case "Remove":
                Bundle argsRemove = getIntent().getExtras();
                argsRemove.putParcelableArrayList("LIST_FRIENDS", selectableUsers);
                argsRemove.putParcelableArrayList("COMBAIN_LIST_FRIENDS", selectedUsers);
                setFragment(RemoveFriendsFragment.newInstance(argsRemove));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Token 6 is the only result handled here. A room with subscribers goes through blockUsers
     * before any fragment shows; otherwise the fragment shows at once with the lists as they are.
     */
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case 6:
                Room room = CursorMapper.findRoom(cursor);
                if (room != null && room.getSubscribers() != null) {
                    // The current user id is read on the main thread before the async chain, so
                    // blockUser can leave that user out.
                    int userId = AppPreferences.getInstance(this).getUserId();
                    selectableUsers.clear();
                    // The flatMap and toList steps simply rebuild the subscriber list as a single
                    // emission for blockUsers.
                    Observable.just(room.getSubscribers())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(Observable::from)
                            .toList()
                            .subscribe(
                                    subscribers -> {
                                        blockUsers(userId, subscribers);
                                    },
                                    error -> {
                                    }
                            );
                } else {
                    showFragmentForType();
                    loadProgress.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Calls blockUser for each subscriber on a new thread, then passes the collected list to
     * reloadSelectedUsers on the main thread.
     */
    void blockUsers(int userId, List<User> subscribers) {
        Observable.from(subscribers)
                .map((subscriber) -> blockUser(userId, subscriber))
                .toList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::reloadSelectedUsers,
                        error -> {
                        });
    }

    /**
     * Example: user id 7 and subscribers 7 and 12 give selectableUsers [12], while both 7 and 12
     * leave usersById and get flagged as blocked in the provider.
     */
    User blockUser(int userId, User subscriber) {
        if(userId >= 0) {
            if(userId != subscriber.getId()) {
                selectableUsers.add(subscriber);
            }
        }

        // The cast is needed because the map keys are Integer; removing with the long id would box
        // it to a Long, which never equals an Integer key.
        usersById.remove((int) subscriber.getId());

        // Marks the friend-user row whose FR_USER_ID equals this subscriber's id as blocked, using
        // a bound argument for the id.
        ContentValues values = new ContentValues();
        values.put("FR_USER_BLOCKED", 1);
        String[] args = new String[1];
        args[0] = String.valueOf(subscriber.getId());
        getContentResolver().update(
                LoomProvider.frUserUri,
                values,
                "FR_USER_ID" + "=" + "?",
                args);
        return subscriber;
    }

    /**
     * The list passed in is not used; selectedUsers is refilled from usersById, which by now holds
     * only non-subscribers.
     */
    void reloadSelectedUsers(List<User> subscribers) {
        selectedUsers.clear();
        Observable.just(usersById.values())
                .flatMap(Observable::from)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addSelectedUsers);
    }

    /**
     * Final step of the load: both lists are complete, so the fragment for participantType can be
     * shown and the spinner hidden.
     */
    void addSelectedUsers(List<User> items) {
        selectedUsers.addAll(items);
        showFragmentForType();
        loadProgress.setVisibility(View.GONE);
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {

    }

    /**
     * Any update reported by roomRepository closes the screen or pops SetChatDataFragment, via
     * onBackPressed.
     */
    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        onBackPressed();
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // RESULT_OK is also set in onCreate, before finish delivers it, so the caller gets
        // RESULT_OK unless a fragment sets its own result before finishing.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment is looked up before the result is dispatched, and the image goes to it only
        // if it is SetChatDataFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_participants_content);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1 comes from TakePhotoActivity and needs a non-null data URI.
            case 1:
                if (data != null && data.getData() != null && fragment instanceof SetChatDataFragment) {
                    ((SetChatDataFragment) fragment).setGroupImage(data.getData());
                }
                break;
            // Request 2 comes from the content picker and, like request 1, needs a non-null data URI.
            case 2:
                if (data != null && data.getData() != null && fragment instanceof SetChatDataFragment) {
                    ((SetChatDataFragment) fragment).setGroupImage(data.getData());
                }
                break;
        }
    }

    /**
     * Asks for storage access under request code 2, which leads to the image picker once granted.
     */
    @Override
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                2);
    }

    /**
     * Asks for camera and storage access under request code 1, which leads to TakePhotoActivity
     * once granted.
     */
    @Override
    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    /**
     * Ignores grantResults and checks each permission again, so permissions that were already
     * granted also let the action go ahead; if any is missing, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(ManagerSubscriberChatActivity.this, TakePhotoActivity.class), 1);
                }
                break;
            }
            case 2: {
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 2);
                }
            }
            break;
        }
    }

    /**
     * A swipe refresh reruns the whole chain: friends fetch, room query, then the fragment again.
     */
    @Override
    public void onRefresh() {
        loadFriends();
    }

    private void initRoomRepository() {
        roomRepository = new DbQueryHandler(getContentResolver(), this);
    }

    /**
     * Runs last in onCreate because loadFriends starts the async chain that later needs
     * roomRepository, participantType and roomId.
     */
    private void readIntentExtras() {
        participantType = (UiEnums.ChatPermission) getIntent().getSerializableExtra("PARTICIPANT_FRAGMENT");
        roomId = getIntent().getIntExtra("ID_ROOM", -1);
        loadFriends();
    }

    /**
     * The toolbar views may be absent from the layout, so each listener is attached only if its
     * view was found; tabLayout is expected to always exist.
     */
    private void bindListeners() {
        if (startButton != null) {
            startButton.setOnClickListener(this);
        }

        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        if (titleView != null) {
            titleView.setOnClickListener(this);
        }

        tabLayout.setOnTabSelectedListener(this);

    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb);
        if (toolbar != null) {
            titleView = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
            startButton = (TextView) toolbar.findViewById(R.id.tv_start);
            backButton = (ImageView) toolbar.findViewById(R.id.iv_back);
        }
        tabLayout = (TabLayout) findViewById(R.id.tl_participants);
        loadProgress = (ProgressBar) findViewById(R.id.pb_load_user);
    }

    /**
     * The tab-count check keeps repeated loads from adding duplicate tabs; the tab's fragment is
     * set in onTabSelected, not here.
     */
    private void addTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        if (tabLayout.getTabCount() < 2) {
            for (String string : tabTitles) {
                tabLayout.addTab(tabLayout.newTab().setText(string));
            }
        }
    }

    private void prepareUi() {

    }

    /**
     * Chooses the fragment for participantType. The two tabbed types rely on tab selection, and
     * the rest pass their lists in the intent extras and hide the tabs.
     */
    private void showFragmentForType() {
        switch (participantType) {
            case ADD_NEW_FRIEND:
                addTabs();
                break;
            case REMOVE_FRIENDS:
                tabLayout.setVisibility(View.VISIBLE);
                addTabs();
                break;
            case CREATE_NEW_CHAT:
                tabLayout.setVisibility(View.GONE);
                Bundle argsCreateNew = getIntent().getExtras();
                argsCreateNew.putParcelableArrayList("LIST_FRIENDS", newRoomUsers);
                setFragment(AddUsersInNewRoomFragment.newInstance(argsCreateNew));
                break;
            case ADD_FRIENDS_IN_NEW_ROOM:
                tabLayout.setVisibility(View.GONE);
                Bundle argsNewCreate = getIntent().getExtras();
                argsNewCreate.putParcelableArrayList("LIST_FRIENDS", newRoomUsers);
                setFragment(AddUsersInNewRoomFragment.newInstance(argsNewCreate));
                break;
            case ADD_FRIENDS_NOT_ADMIN:
                tabLayout.setVisibility(View.GONE);
                Bundle argsNewNotAdmin = getIntent().getExtras();
                argsNewNotAdmin.putParcelableArrayList("LIST_FRIENDS", selectedUsers);
                argsNewNotAdmin.putParcelableArrayList("COMBAIN_LIST_FRIENDS", selectableUsers);
                setFragment(AddFriendsNotAdminFragment.newInstance(argsNewNotAdmin));
                break;
            case APPOINT_USER:
                tabLayout.setVisibility(View.GONE);
                Bundle argsAppointUser = getIntent().getExtras();
                argsAppointUser.putParcelableArrayList("LIST_FRIENDS", selectableUsers);
                setFragment(AppointUserFragment.newInstance(argsAppointUser));
                break;
            default:
                break;
        }
    }

    /**
     * commitAllowingStateLoss lets the swap go through when it runs from an async callback after
     * the state has been saved; any exception is swallowed and no fragment change happens.
     */
    private void setFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_participants_content, fragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }

    /**
     * Called by the fragments; unlike the start-button setters, it expects the toolbar title view
     * to have been found.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Fetches the whole friend list in a single request of type 32, and its response starts the
     * rebuild in handleResponse.
     */
    private void loadFriends() {
        RetrofitClient.getInstance().fetchXml(subscriber, 32, FriendCollection.class, "https://api.service.example/api/friends/?page_size=all", requestHeaders);
    }

    /**
     * Lets fragments relabel the start button; does nothing if the toolbar has no start button.
     */
    public void setStartText(String text) {
        if (startButton != null) {
            startButton.setText(text);
        }
    }

    /**
     * Lets fragments show or hide the start button, with the same guard for a missing toolbar
     * button.
     */
    public void setStartVisibility(int visibility) {
        if (startButton != null) {
            startButton.setVisibility(visibility);
        }
    }
}
