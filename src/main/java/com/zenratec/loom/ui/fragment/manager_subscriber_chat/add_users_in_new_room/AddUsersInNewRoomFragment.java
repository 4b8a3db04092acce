/*
 * Screen for picking the participants of a new chat: it shows a searchable, fast-scrolling friend
 * list, and submitSelection either moves on to SetChatDataFragment or posts a room-creation
 * request. The mode comes from the PARTICIPANT_FRAGMENT argument in loadArguments, and it decides
 * both the request that is sent and the start-button label set in onIndexChanged. Request results
 * arrive through the subscriber field, and handleMessage handles Handler messages that carry a
 * created room; both call trackActivity to close the progress dialog. On success the room is saved
 * and ChatActivity opens, finishing the host. The shared headers and params maps are cleared and
 * refilled before each request.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.logic.retrofitTemplate.ApiResult;
import com.zenratec.loom.logic.retrofitTemplate.RetrofitClient;
import com.zenratec.loom.new_chat.ui.activity.ChatActivity;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.friends.FriendsListAdapter;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.IndexListener;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.SetChatDataFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.di.UsersModule;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.viethoa.RecyclerViewFastScroller;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddUsersInNewRoomFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, DbQueryHandler.QueryListener, IndexListener {
    /**
     * Null until loadArguments reads it; submitSelection and onIndexChanged both branch on it.
     */
    private com.zenratec.loom.util.UiEnums.ChatPermission mode;
    private NewRoomViews views;

    UsersRequestHolder participantAdapter;
    FriendsListAdapter adapter;
    private RecyclerViewFastScroller fastScroller;

    /**
     * Not assigned in this class; submitSelection decides what to send by reading each user's
     * checked flag from this list.
     */
    ArrayList<User> users;

    /**
     * Copies the given bundle into a fresh one, so later puts or removes on the caller's bundle
     * don't reach the arguments.
     */
    public static AddUsersInNewRoomFragment newInstance(Bundle bundle) {

        AddUsersInNewRoomFragment fragment = new AddUsersInNewRoomFragment();
        Bundle args = new Bundle();
        args.putAll(bundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The module is given this fragment, and the host must be a ManagerSubscriberChatActivity
        // for the cast. Injection has to finish here, because loadArguments and onViewCreated both
        // use adapter.
        super.onCreate(savedInstanceState);
        ((ManagerSubscriberChatActivity) getActivity()).getComponent().addUsersInNewRoomComponent(new UsersModule(this)).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_friends_in_new_room, container, false);
        // bindViews comes first so fastScroller is ready for onViewCreated. loadArguments runs
        // here, while the fragment is added, so its adapter call is reached and mode is set before
        // any submit.
        bindViews(view);
        initListeners();
        loadArguments();
        if (getActivity() instanceof ManagerSubscriberChatActivity) {
            ((ManagerSubscriberChatActivity) getActivity()).setTitle("Choose Participants");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the manage-participants screen, the adapter is attached every time, so it must
        // already be non-null from injection.
        views = new NewRoomViews(view);
        views.setLayoutManager(new LinearLayoutManager(getActivity()));
        views.searchEdit.setVisibility(view.VISIBLE);
        views.setAdapter(adapter);
        fastScroller.setRecyclerView(views.mRecyclerView);
        adapter.setFastScroller(fastScroller);
        // Empty-query filter through the same entry point the search watcher uses, so the first
        // display goes through the filter like later searches.
        adapter.getFilter().filter("");

    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle messageBundle = msg.getData();
        switch (msg.what) {
            // Needs the fragment attached and a room parcel under CREATE_CHAT_ROOM; otherwise
            // nothing happens apart from trackActivity.
            case 140:
                if (isAdded()) {
                    final Room room = messageBundle.getParcelable("CREATE_CHAT_ROOM");
                    if (room != null) {
                        // Save the room off the main thread, then open its chat on the main thread
                        rx.Observable.just(room)
                                .map(FragmentRoomFunc.create(this, room))
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .subscribe(FragmentRoomAction.create(this, room));
                    }
                }
                break;
            case 201:
                if (isAdded())
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                break;
            case 204:
                if (isAdded())
                    ErrorNotifier.getInstance().showNoConnection(getActivity());
                break;
            default:
                if (isAdded())
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                break;
        }
        // Runs after every branch, so the progress dialog is closed whatever message code arrives.
        trackActivity();
        return false;
    }

    /**
     * Saves the room and returns the second argument unchanged, a shape that fits a map step in a
     * reactive chain.
     */
    Room persistRoom(Room room, Room result) {
        DbStore.saveRoom(getActivity(), room);
        return result;
    }

    /**
     * Saves the room, then opens it as a group chat (IS_INDIVIDUAL false) and finishes the host,
     * so Back does not return to the picker.
     */
    void openChat(Room room, Room result) {
        DbStore.saveRoom(getActivity(), room);
        final Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("EXTRA_ROOM_ID", room.getId());
        intent.putExtra("IS_INDIVIDUAL", false);
        // NEW_TASK with CLEAR_TOP clears any activities above an existing ChatActivity in its task
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A timestamp action makes each of these intents distinct from earlier ones.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        startActivity(intent);
        getActivity().finish();
    }

    private void initListeners() {
    }

    private void bindViews(View v) {
        fastScroller = (RecyclerViewFastScroller) v.findViewById(R.id.fast_scroller);

    }

    public void loadArguments() {
        if (isAdded()) {
            if ((getActivity() instanceof ManagerSubscriberChatActivity)) {
                // Only reached while attached and hosted by ManagerSubscriberChatActivity; mode is
                // read from the arguments even when this part is skipped.
                adapter.updateCheckedCount();
            }
        }
        if (getArguments() != null) {
            mode = (com.zenratec.loom.util.UiEnums.ChatPermission) getArguments().getSerializable("PARTICIPANT_FRAGMENT");
        }
    }

    /**
     * Example in CREATE_NEW_CHAT mode: three checked users push SetChatDataFragment with those
     * three; one checked user posts a one-to-one room with that user's id and the current user's
     * id; none checked does nothing and shows no progress.
     */
    public void submitSelection() {
        switch (mode) {
            case CREATE_NEW_CHAT:
                final ArrayList<User> selectedUsers = new ArrayList<>();
                for (User user : users) {
                    if (user.isChecked()) selectedUsers.add(user);
                }

                if (selectedUsers.size() > 1) {
                    setFragment(SetChatDataFragment.newInstance(selectedUsers));
                } else if (selectedUsers.size() == 1) {
                    // The maps are shared fields, so they are cleared to keep entries from an
                    // earlier request out of this one.
                    headers.clear();
                    headers.put("Authorization",
                            "Token".concat(" ").concat(AppPreferences.getInstance(getActivity()).getUserToken()));
                    List<Integer> subscribers = new ArrayList<>();
                    // Ids are narrowed to int for the request body.
                    subscribers.add((int) selectedUsers.get(0).getId());
                    // The current user's id is appended so the creator is a member of the room.
                    subscribers.add(AppPreferences.getInstance(getActivity()).getUserId());
                    params.clear();
                    params.put("subscriber_ids", subscribers);
                    params.put("is_one_to_one", true);
                    // The progress dialog shown here is closed by trackActivity when the
                    // subscriber gets a result or an error.
                    ErrorNotifier.getInstance().showProgress(getActivity());
                    RetrofitClient.getInstance().postXml(subscriber, 33, Room.class, "https://api.chatservice.example/api/rooms/", headers, params);
                }
                break;
            case ADD_FRIENDS_IN_NEW_ROOM:
                String name = getArguments().getString("ROOM_NAME");
                String image = getArguments().getString("URL_IMAGE");
                // Both ROOM_NAME and URL_IMAGE must be present; if either is missing, no request
                // is sent and no progress is shown.
                if (name != null && image != null) {
                    headers.clear();
                    headers.put("Authorization",
                            "Token".concat(" ").concat(AppPreferences.getInstance(getActivity()).getUserToken()));
                    List<Integer> subscribers = new ArrayList<>();
                    // Every checked user is included, whatever the count. For example, two checked
                    // users give [first id, second id, own id].
                    for (User user : users) {
                        if (user.isChecked()) {
                            subscribers.add((int) user.getId());
                        }
                    }
                    subscribers.add(AppPreferences.getInstance(getActivity()).getUserId());

                    params.clear();
                    params.put("name", name);
                    params.put("subscriber_ids", subscribers);
                    params.put("is_private", false);
                    // An image path containing the default-town marker is replaced by a fixed icon
                    // address; any other path is sent as given.
                    params.put("image", (image.contains("/default_town.png")) ?
                            "http://cdn.chatservice.example/static/img/icon_app.png" : image);
                    ErrorNotifier.getInstance().showProgress(getActivity());
                    RetrofitClient.getInstance().postXml(subscriber, 33, Room.class, "https://api.chatservice.example/api/rooms/", headers, params);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared request state reused by both branches of submitSelection.
     */
    HashMap<String, String> headers = new HashMap<>();
    HashMap<String, Object> params = new HashMap<>();
    private void setFragment(Fragment fragment) {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Replaces the participants container and adds the change to the back stack under the new
        // fragment's class name, so Back returns to this list.
        fragmentTransaction.replace(R.id.fl_participants_content, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    /**
     * Receives API results. Completion is ignored, and an error dismisses the progress dialog
     * and shows a message.
     */
    Subscriber<ApiResult> subscriber = new Subscriber<ApiResult>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {
            trackActivity();
            if (isAdded())
                ErrorNotifier.getInstance().showError(getActivity(), 5);
        }

        @Override
        public void onNext(ApiResult apiResult) {
            handleResult(apiResult);
        }

        // Only request type 33 is acted on. Any result first closes the progress dialog, then
        // response code 1000 with a room opens its chat, while 201, other codes and 204 show error
        // or no-connection messages.
        public void handleResult(ApiResult result) {
            trackActivity();
            switch (result.getRequestType()) {
                case 33:
                    switch (result.getResponseCode()) {
                        case 201:
                            if (isAdded())
                                ErrorNotifier.getInstance().showError(getActivity(), 5);
                            break;
                        case 204:
                            if (isAdded())
                                ErrorNotifier.getInstance().showNoConnection(getActivity());
                            break;
                        case 1000:
                            // Room created: store it and open its chat
                            if (isAdded()) {
                                Room room = (Room) result.getData();
                                // A null room, or one with id 0, leads to nothing beyond closing
                                // the progress dialog.
                                if (room != null && room.getId() != 0) {
                                    DbStore.saveRoom(getActivity(), room);
                                    final Intent intent = new Intent(getActivity(), ChatActivity.class);
                                    intent.putExtra("EXTRA_ROOM_ID", room.getId());
                                    // Here the one-to-one flag comes from the room's private flag,
                                    // so a one-to-one room created above opens as an individual
                                    // chat.
                                    intent.putExtra("IS_INDIVIDUAL", room.isPrivate());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setAction(Long.toString(System.currentTimeMillis()));
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                            break;
                        default:
                            if (isAdded())
                                ErrorNotifier.getInstance().showError(getActivity(), 5);
                            break;
                    }
                    break;
                // Results of other request types are ignored.
                default:

            }
        }

    };

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {

    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        // Any completed insert ends the screen, whatever its token.
        finishWithResult();
    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {

    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {

    }

    /**
     * Sets result code 34 with the CHAT tab under LOOM_ACTION, but only under a
     * ManagerSubscriberChatActivity host; the host is finished either way.
     */
    private void finishWithResult() {
        final Intent data = new Intent();
        data.putExtra("LOOM_ACTION", com.zenratec.loom.util.UiEnums.HomeTab.CHAT);
        if (getActivity() != null && getActivity() instanceof ManagerSubscriberChatActivity) {
            getActivity().setResult(34, data);
        }
        getActivity().finish();
    }

    @Override
    public void onIndexChanged(int index) {
        // Example: 0 hides the start button, 1 shows Start, and 2 shows Next in CREATE_NEW_CHAT or
        // Start in ADD_FRIENDS_IN_NEW_ROOM, which matches submitSelection's one-versus-several
        // split.
        if (index < 1) {
            ((ManagerSubscriberChatActivity) getActivity()).setStartVisibility(View.GONE);

        } else if (index == 1) {
            ((ManagerSubscriberChatActivity) getActivity()).setStartVisibility(View.VISIBLE);
            ((ManagerSubscriberChatActivity) getActivity()).setStartText(getString(R.string.start));
        } else {
            ((ManagerSubscriberChatActivity) getActivity()).setStartVisibility(View.VISIBLE);
            if (mode == com.zenratec.loom.util.UiEnums.ChatPermission.CREATE_NEW_CHAT)
                ((ManagerSubscriberChatActivity) getActivity()).setStartText(getString(R.string.next));
            else if (mode == com.zenratec.loom.util.UiEnums.ChatPermission.ADD_FRIENDS_IN_NEW_ROOM)
                ((ManagerSubscriberChatActivity) getActivity()).setStartText(getString(R.string.start));

        }
    }

    /**
     * Only closes the dialog when attached and a progress dialog is showing, so calling it
     * repeatedly does no harm.
     */
    protected void trackActivity() {
        if (isAdded() && ErrorNotifier.getInstance().isProgressShowing())
            ErrorNotifier.getInstance().dismissProgress(getActivity().getClass().getName());
    }

    /**
     * Holds the recycler and search field. It looks up its children in the constructor, so it
     * needs the inflated view and uses the fragment's adapter and activity.
     */
    public class NewRoomViews {
        private final RecyclerView mRecyclerView;
        private final EditText searchEdit;

        public NewRoomViews(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            searchEdit = (EditText) view.findViewById(R.id.et_search);
            searchEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
            searchEdit.setOnEditorActionListener(EditorActionAdapter.create(this));
            int size = getResources().getDimensionPixelSize(R.dimen.search_icon);
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.search);
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(AppUtils.scaleDrawable(getActivity(), drawable, size), null, null, null);
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Refilters on every change, using the adapter attached in onViewCreated.
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // isAdded guards getActivity, which returns null once the fragment is
                    // detached.
                    if (isAdded()) AppUtils.hideKeyboard(getActivity());

                }

            });
        }

        boolean onSearchAction(TextView view, int actionId, KeyEvent event) {
            // Only Enter or the Go action set on this field hide the keyboard; returning false
            // leaves the action unconsumed.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_GO) {
                AppUtils.hideKeyboardForView(getActivity(), searchEdit);
            }
            return false;
        }

        public void setLayoutManager(LinearLayoutManager layoutManager) {
            mRecyclerView.setLayoutManager(layoutManager);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }
    }
}
