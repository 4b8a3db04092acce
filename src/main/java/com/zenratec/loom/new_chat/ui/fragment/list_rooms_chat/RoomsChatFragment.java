/*
 * Shows chat rooms in a RecyclerView and keeps the list in step with the presenter, the event bus
 * and the local database. Fields are injected in onCreate, so the views, listeners and bus
 * subscription set up in onCreateView can use them. onDestroyView undoes the listener, bus and
 * receiver setup and destroys the presenter. Pages arrive through showRooms and appendRooms,
 * search text goes to the presenter, bus events insert, remove or reload rooms, and DbQueryHandler
 * callbacks replace the list or the selected row. The injected rooms list is never reassigned; all
 * changes are made in place on it.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.zenratec.loom.R;
import com.zenratec.loom.app.LoomApplication;
import com.zenratec.loom.db.cursor.CursorMapper;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.io.provider.uri.UriFactory;
import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;
import com.zenratec.loom.new_chat.io.bus.event.ConnectionEvent;
import com.zenratec.loom.new_chat.io.bus.event.DataEvent;
import com.zenratec.loom.new_chat.io.bus.event.PayloadEvent;
import com.zenratec.loom.new_chat.io.bus.event.ResultEvent;
import com.zenratec.loom.new_chat.ui.adapter.RoomsAdapter;
import com.zenratec.loom.new_chat.ui.activity.ChatActivity;
import com.zenratec.loom.new_chat.ui.fragment.RoomsFragment;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.RoomsChatModule;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.view.ChartLayoutManager;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.ToastUtils;
import com.zenratec.loom.util.decoration.DividerItemDecoration;
import com.zenratec.loom.util.receiver.NetworkStateReceiver;

import java.util.List;

import javax.inject.Inject;

public class RoomsChatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DbQueryHandler.QueryListener, RoomsAdapter.OnRoomActionListener {

    private static final String LOG_TAG = RoomsChatFragment.class.getName();

    private String valueData;
    private EditText searchEditText;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton addRoomButton;
    /**
     * Kept in a field so onDestroyView can remove this exact watcher from the search box.
     */
    private TextWatcher mTextWatcher;

    /**
     * Shared room list; it is cleared and refilled in place rather than replaced.
     */
    @Inject
    List<Room> rooms;

    @Inject
    ChartLayoutManager layoutManager;

    @Inject
    DividerItemDecoration itemDecoration;

    @Inject
    RoomsChatAdapter adapter;

    @Inject
    DbQueryHandler roomRepository;

    @Inject
    RoomsPresenter presenter;

    /**
     * Set only when a room is opened, and read later by the 105 and 112 result events and by query
     * token 6 to update that one row.
     */
    private Room selectedRoom;
    /**
     * Starts at 0 and may hold -1 from getAdapterPosition; onQueryComplete checks the range before
     * using it.
     */
    private int selectedPosition;

    public static RoomsChatFragment newInstance() {
        return new RoomsChatFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoomApplication app = (LoomApplication) getActivity().getApplication();
        // Injection must finish here, before onCreateView, because bindViews, initListeners and
        // init all use injected fields.
        app.getAppComponent().createListRoomsComponent(new RoomsChatModule(this)).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rooms_chat, container, false);
        bindViews(view);
        initListeners();
        // Registered per view; the matching unregister is in onDestroyView, so events arrive only
        // while the views exist.
        EventManager.register(this);
        readArguments();
        init();
        return view;
    }


    /**
     * Called when a pager or host changes visibility. A reload needs the fragment attached, while
     * the title and sharing updates check isAdded themselves.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && isAdded()) {
            reloadRooms();
        }
        if(isVisibleToUser) {
            setActivityTitle("Chat");
            setActivityState(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown mirrors onCreateView: the keyboard is hidden and the watcher removed before the
        // views go away, and the presenter is destroyed last before super.
        AppUtils.hideKeyboardForView(getActivity(), searchEditText);
        searchEditText.removeTextChangedListener(mTextWatcher);
        mTextWatcher = null;
        EventManager.unregister(this);
        ErrorNotifier.getInstance().hide(getActivity().getClass());
        NetworkStateReceiver.unregister(getActivity());
        presenter.destroy();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // refreshRooms clears the search text, and the watcher then calls presenter.refresh for
        // the empty text, so a pull to refresh reloads through that path.
        if(isAdded()) {
            refreshRooms();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fb_add_room: {
                Intent intent = new Intent(getActivity(), ManagerSubscriberChatActivity.class);
                // Opens the participant screen in chat-creation mode; request code 0 is separate
                // from the 10 used to open a chat.
                intent.putExtra("PARTICIPANT_FRAGMENT", UiEnums.ChatPermission.CREATE_NEW_CHAT);
                startActivityForResult(intent,0);
            }
            break;

        }
    }

    @Override
    public void onRoomClick(Room room, int position) {
        // A room opens only if the database has rows for its id; otherwise the tap does nothing.
        // The position and room are stored so later events can update that row.
        if(DbStore.hasRoomRows(getActivity(), room.getId(), UriFactory.roomUri())) {
            selectedPosition = position;
            selectedRoom = room;
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("EXTRA_ROOM_ID", room.getId());
            intent.putExtra("IS_INDIVIDUAL", room.isPrivate());
            startActivityForResult(intent, 10);
        }
    }

    @Override
    public void onRoomLongClick(Room room, int position) {}

    /**
     * A single bus subscriber dispatches on the event's class; any other BaseEvent subtype is
     * ignored.
     */
    @Subscribe
    public void onEventReceived(BaseEvent event) {
        if(event instanceof ConnectionEvent) {
            handleCountEvent((ConnectionEvent) event);
        } else if(event instanceof ResultEvent) {
            // Status events are handled when they come from RoomsFragment, or when their type is
            // 112 from any sender.
            if(event.getMessage().equals(RoomsFragment.class.getSimpleName()) || ((ResultEvent)event).getEventType() == 112) {
                handleStatusEvent((ResultEvent) event);
            }
            // A 105 result from ChatActivity clears the unread count of the room that was opened
            // and redraws only that row.
            if(event.getMessage().equals(ChatActivity.class.getSimpleName()) && ((ResultEvent)event).getEventType() == 105) {
                if(selectedRoom != null && selectedRoom.getExtra() != null) {
                    selectedRoom.getExtra().setNewMessages(0);
                    try {
                        adapter.notifyItemChanged(selectedPosition);
                    } catch (Exception e) {

                    }
                }
            }
        }else if(event instanceof DataEvent) {
            handleRoomStateEvent((DataEvent) event);
        } else if(event instanceof PayloadEvent) {
            handleUnknownEvent((PayloadEvent)event);
        }
    }

    private void handleUnknownEvent(PayloadEvent event) {}

    /**
     * The payload is cast to Room for each handled code. 403 keeps an updated room only while the
     * current user is still among its subscribers, 404 adds, 405 removes; other codes are ignored.
     */
    private void handleRoomStateEvent(DataEvent event) {
        switch (event.getEventType()) {
            case 403:
                Log.d("MyLog", "ROOM_UPDATED");
                if(isUserInRoom((Room) event.getPayload())) {
                    insertRoom((Room) event.getPayload());
                } else {
                    removeRoom((Room) event.getPayload());
                }
                break;
            case 404:
                Log.d("MyLog", "ROOM_ADDED");
                insertRoom((Room) event.getPayload());
                break;
            case 405:
                Log.d("MyLog", "ROOM_DELETED");
                removeRoom((Room) event.getPayload());
                break;
        }
    }

    /**
     * Compares subscriber ids with the stored user id; a null room or a null subscriber list
     * counts as not a member.
     */
    private boolean isUserInRoom(Room room) {
        if(room != null && room.getSubscribers() != null) {
            long userId = AppPreferences.getInstance(getActivity()).getUserId();
            for (User user : room.getSubscribers())
                if(user.getId() == userId)
                    return true;
        }
        return false;
    }

    private void handleCountEvent(ConnectionEvent event) {
        switch (event.getEventType()) {
            case 301:
                // On event 301 it reloads as many rooms as are shown now; with 40 rooms listed,
                // the presenter is asked for page size "40".
                presenter.loadWithPageSize(String.valueOf(rooms.size()));
                break;
        }
    }

    /**
     * Every status event first hides the error notice and stops the refresh spinner, whatever its
     * type.
     */
    private void handleStatusEvent(ResultEvent event) {
        ErrorNotifier.getInstance().hide(getActivity().getClass());
        refreshLayout.setRefreshing(false);
        switch (event.getEventType()) {
            case 201:
                ToastUtils.show(getActivity(),
                        getString(R.string.msg_network_connection_error),
                        4000);
                // After a network error, a connectivity receiver is registered; onDestroyView
                // unregisters it.
                NetworkStateReceiver.register(getActivity());
                break;

            case 203:
                String message = (String) event.getPayload();
                ToastUtils.show(getActivity(), getString(R.string.msg_bad_request), 4000);
                break;

            case 299:
                ToastUtils.show(getActivity(),
                        getString(R.string.msg_unknown_error),
                        4000);
                break;

            case 104:
                // Reloads from the database, keeping the current list length.
                loadRoomsFromDb();
                break;

            case 112:
                // Deletes the stored room and messages of the room last opened; with no room
                // opened yet, selectedRoom is null and only a log line is written.
                resetRoomNotifications(selectedRoom);
                break;
            default:
                break;
        }
    }

    private void insertRoom(Room room) {
        // Runs when the list is empty or its last room compares greater than or equal to the new
        // room; otherwise nothing is inserted.
        if(rooms.isEmpty() || rooms.get(rooms.size() - 1).compareTo(room) >= 0) {
            // The presence scan and flatMap run on the main thread, the per-room map and sort on
            // an io thread, and the result is delivered on the main thread. toSortedList orders
            // rooms by Room's compareTo.
            rx.Observable.just(rooms)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    // whether the room is already listed
                    .map(list -> {
                        for (Room storedRoom : list)
                            if (room.getId() == storedRoom.getId())
                                return true;
                        return false;
                    })
                    .flatMap(RoomConfirmFunc.of(this, room))
                    .observeOn(rx.schedulers.Schedulers.io())
                    .map(RoomUpdateFunc.of(room))
                    .toSortedList()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(AppendRoomsAction.of(this),
                            RefreshErrorAction.getInstance());
        }
    }

    /**
     * When the room is not listed (valid is false) and the database still has it, it is appended.
     * Either way it then emits every listed room, one at a time.
     */
    rx.Observable addRoomIfMissing(Room room, Boolean valid) {
        if(!valid && DbStore.getRoom(getContext(), room.getId()) != null) {
            rooms.add(room);
        }
        return rx.Observable.from(rooms);
    }

    void applyRooms(List list) {
        replaceRooms(list);
    }

    /**
     * Both deletes go through the query handler, which runs them asynchronously; completions come
     * back to onDeleteComplete.
     */
    private void resetRoomNotifications(Room room) {
        if (room != null) {
            roomRepository.deleteRoom(room.getId());
            roomRepository.deleteMessages(room.getId());
        } else
            Log.d(LOG_TAG, "Room is NUL");
    }

    private void init() {
        // Row changes do not resize the RecyclerView, so it can skip relayout on adapter updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text runs a search on every change; clearing the box reloads the full
                // list. The isAdded check drops changes made while detached.
                if (isAdded()) {
                    if(s.length() > 0) {
                        presenter.searchRooms(s.toString());
                    }
                    else presenter.refresh();
                }
            }
        };
        searchEditText.addTextChangedListener(mTextWatcher);
        addRoomButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Any scroll state change hides the soft keyboard, so the list is not covered while the
        // user scrolls.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(isAdded()) {
                    AppUtils.hideKeyboard(getActivity());
                }
            }
        });
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_rooms_chat);
        searchEditText = view.findViewById(R.id.et_search);
        // Plain text with a Go action, so the keyboard shows a Go key that the editor action
        // listener receives.
        searchEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchEditText.setOnEditorActionListener(SearchEditorListener.of(this));
        refreshLayout = view.findViewById(R.id.srl_city);
        int drawableSize = getResources().getDimensionPixelSize(R.dimen.search_icon);
        Drawable drawable =  ContextCompat.getDrawable(getActivity(), R.drawable.search);
        // The search icon is scaled to the search_icon dimension and drawn at the start of the
        // field.
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.scaleDrawable(getActivity(), drawable, drawableSize), null, null, null);
        addRoomButton = view.findViewById(R.id.fb_add_room);
        progressBar = view.findViewById(R.id.pb_load_rooms);
        emptyView = view.findViewById(R.id.tv_empty_list);
    }

    boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // The && binds before ||: Enter with a non-null event, or the Done or Go action, hides the
        // keyboard. Returning false leaves default handling in place.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            AppUtils.hideKeyboardForView(getActivity(), searchEditText);
        }
        return false;
    }

    /**
     * Stores an optional VALUE_DATA string; without arguments the field stays null.
     */
    public void readArguments() {
        if (getArguments() != null) {
            valueData = getArguments().getString("VALUE_DATA");
        }
    }

    /**
     * Replaces the whole list with a fresh page and switches from loading or empty state to the
     * list.
     */
    public void showRooms(List<Room> list) {
        rooms.clear();
        rooms.addAll(list);
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Adds a further page after the current rooms; the view-state changes match showRooms.
     */
    public void appendRooms(List<Room> list) {
        rooms.addAll(list);
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    public void loadMoreRooms() {
        presenter.loadNextPage();
    }

    /**
     * Clears the list and shows the progress bar while the presenter fetches again from the start;
     * the footer is disabled so no paging spinner shows meanwhile.
     */
    public void reloadRooms() {
        if (isAdded()) {
            emptyView.setVisibility(View.GONE);
            adapter.setFooterEnabled(false);
            rooms.clear();
            presenter.refresh();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Keeps the list visible with the swipe spinner on. Clearing the text starts the reload
     * through the watcher, and handleStatusEvent or showRooms turns the spinner off.
     */
    private void refreshRooms() {
        if (isAdded()) {
            emptyView.setVisibility(View.GONE);
            adapter.setFooterEnabled(false);
            searchEditText.setText("");
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * The list footer acts as the paging loading indicator.
     */
    public void setLoadingIndicator(boolean active) {
        if (isAdded()) {
            adapter.setFooterEnabled(active);
        }
    }

    public void showEmptyState() {
        rooms.clear();
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error notice for this activity; handleStatusEvent and onDestroyView hide it.
     */
    public void showLoadError() {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            ErrorNotifier.getInstance().show(getActivity(), 5);
        }
    }

    public void notifyRoomsChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * DbStore.getRooms is evaluated when the chain is built; take uses the list size at that
     * moment. With 20 rooms shown and 50 stored, the first 20 stored rooms replace the list; with
     * none shown, take(0) yields an empty list and the list is cleared.
     */
    private void loadRoomsFromDb() {
        rx.Observable.from(DbStore.getRooms(getActivity()))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .take(rooms.size())
                .toList()
                .subscribe(list -> onRoomsLoaded(list), ErrorAction.getInstance());
    }

    /**
     * A null result leaves the current list untouched.
     */
    void onRoomsLoaded(List list) {
        if(list != null)
            replaceRooms(list);
    }

    private void resetRooms(List<Room> list) {
        rooms.clear();
        rooms.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Token 1 replaces the whole list from the cursor. Token 6 swaps in the freshly read copy
        // of the room at selectedPosition.
        switch (token) {

            case 1: {
                // This local variable shadows the field; resetRooms still writes into the field
                // list.
                List<Room> rooms = CursorMapper.listRooms(cursor);
                resetRooms(rooms);
                break;
            }

            case 6: {
                // The range check skips the update when no valid row was stored, such as -1 from
                // getAdapterPosition, or when the list has shrunk since the click.
                if(selectedPosition >= 0 && selectedPosition < rooms.size()) {
                    Room room = CursorMapper.findRoom(cursor);
                    rooms.set(selectedPosition, room);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            }

        }
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {

    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int status) {

    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int status) {
        switch (token) {

            // For token 3 the cookie is the deleted Room, which is then taken out of the list.
            case 3: {
                removeRoom((Room) cookie);
                break;
            }

        }
    }

    private void removeRoom(Room room) {
        // Each listed room is mapped, filtered and sorted again, and the resulting list is handed
        // to DisplayRoomsAction on the main thread.
        rx.Observable.from(rooms)
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(RoomToggleFunc.of(room))
                .filter(RoomMapFunc.getInstance())
                .toSortedList().subscribe(DisplayRoomsAction.of(this),
                FetchErrorAction.getInstance());
        adapter.notifyDataSetChanged();
    }

    // The incoming room replaces its listed copy.
    static Room updateRoom(Room room, Room cached) {
        return room.getId() == cached.getId() ? room : cached;
    }

    // The removed room is dropped (null) and filtered out by mapRoom.
    static Room toggleRoom(Room room, Room listed) {
        return room.getId() == listed.getId() ? null : listed;
    }

    /**
     * True for any non-null room, so dropped (null) entries are filtered out.
     */
    static Boolean mapRoom(Room room) {
        return room != null;
    }

    /**
     * Error handlers only log; the list is left as it was when a chain fails.
     */
    static void onError(Throwable throwable) {
        Log.e(LOG_TAG, "Rooms loading failed", throwable);
    }

    static void onFetchError(Throwable throwable) {
        Log.e(LOG_TAG, "Room removal failed", throwable);
    }

    static void onRefreshError(Throwable throwable) {
        Log.e(LOG_TAG, "Room insertion failed", throwable);
    }

    void syncRooms(List list) {
        replaceRooms(list);
    }

    /**
     * Only a BaseActivity host gets the title; under any other activity this is a no-op.
     */
    protected void setActivityTitle(@NonNull String title) {
        if (isAdded() && getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).setToolbarTitle(title);
        }
    }

    protected void setActivityState(int visibility) {
        if(isAdded() && getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).setSharingVisibility(visibility);
        }
    }

    /**
     * Clears and refills the same list object under the fragment's lock, so anything holding this
     * reference sees the new rooms; the adapter is then redrawn in full.
     */
    private synchronized void replaceRooms(List<Room> list){
        rooms.clear();
        rooms.addAll(list);
        adapter.notifyDataSetChanged();
    }

}
