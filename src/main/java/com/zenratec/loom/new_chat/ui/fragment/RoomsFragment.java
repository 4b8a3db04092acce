/*
 * Shows the user's chat rooms in a swipe-to-refresh list and keeps an in-memory list in step with
 * the server and the local database. Server fetches and leave requests go through GCIntentService,
 * tagged with this class's simple name. Their result events arrive through the event bus
 * registered in onCreateView and trigger database work through DbQueryHandler, whose completion
 * callbacks rewrite the list and notify the adapter. A tap opens a chat and a long press asks to
 * leave the room; both first check DbStore for the room and record it for later callbacks.
 */
package com.zenratec.loom.new_chat.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;
import com.zenratec.loom.R;
import com.zenratec.loom.db.cursor.CursorMapper;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.io.provider.uri.UriFactory;
import com.zenratec.loom.io.rest.request.ApiUrlBuilder;
import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;
import com.zenratec.loom.new_chat.io.bus.event.ConnectionEvent;
import com.zenratec.loom.new_chat.io.bus.event.DataEvent;
import com.zenratec.loom.new_chat.io.bus.event.PayloadEvent;
import com.zenratec.loom.new_chat.io.bus.event.ResultEvent;
import com.zenratec.loom.new_chat.io.service.GCIntentService;
import com.zenratec.loom.new_chat.ui.adapter.RoomsAdapter;
import com.zenratec.loom.new_chat.ui.activity.ChatActivity;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.ToastUtils;
import com.zenratec.loom.util.decoration.DividerItemDecoration;
import com.zenratec.loom.util.receiver.NetworkStateReceiver;

import java.util.ArrayList;
import java.util.Iterator;

public class RoomsFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DbQueryHandler.QueryListener,
        RoomsAdapter.OnRoomActionListener {

    private static final String LOG_TAG = RoomsFragment.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;

    private LinearLayoutManager layoutManager;
    private RoomsAdapter adapter;

    private DbQueryHandler queryHandler;

    /**
     * Created in setupRecyclerView and afterwards only changed in place (clear/addAll, remove,
     * set) before the adapter is notified. It is null until onCreateView runs, which
     * setUserVisibleHint checks.
     */
    private ArrayList<Room> rooms;

    /**
     * Room last tapped or long-pressed, or null before any such gesture. It is read by
     * onLeaveRoomConfirmed and by an event-112 result.
     */
    private Room currentRoom;
    /**
     * Adapter position of the last tapped room, or -1 before any tap. A token-6 query result
     * replaces the row at this position only while it still lies inside the list.
     */
    private int pendingRoomPosition = -1;

    public static RoomsFragment newInstance() {
        return new RoomsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rooms, container, false);
        // Balanced by unregister in onDestroyView, so bus events stop arriving once the view is
        // gone.
        EventManager.register(this);

        // Views must be bound before listeners are set, and setupRecyclerView needs the swipe
        // layout when it starts the first server load.
        bindViews(rootView);
        setListeners();
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the page becomes visible with an empty list, fetch from the server. Before
        // onCreateView the list is still null and setupRecyclerView does the fetch instead.
        if (isVisibleToUser && rooms != null && rooms.size() == 0) {
            loadRoomsFromServer();
        }
        // Each time the page becomes visible it sets the host's title and navigation position;
        // both calls are dropped while the fragment is detached.
        if (isVisibleToUser) {
            setActivityTitle("Chat");
            setNavigationPosition(8);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventManager.unregister(this);

        ErrorNotifier.getInstance()
                .dismissFor(getActivity().getClass());

        NetworkStateReceiver.stopMonitoring(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Subscribe
    public void onEventReceived(BaseEvent event) {
        // The bus delivers every BaseEvent here, so events are dispatched by runtime type. A
        // ResultEvent is handled only when its message equals this class's simple name, which is
        // the tag that loadRoomsFromServer and leaveRoom pass to the service, or when its type is
        // 112, which is accepted from any sender.
        if (event instanceof ConnectionEvent) {
            handleListRefreshEvent((ConnectionEvent) event);
        } else if (event instanceof ResultEvent) {
            if (event.getMessage().equals(RoomsFragment.class.getSimpleName())
                    || ((ResultEvent) event).getEventType() == 112) {
                handleServiceResultEvent((ResultEvent) event);
            }
        } else if (event instanceof DataEvent) {
            handleRoomEvent((DataEvent) event);
        } else if (event instanceof PayloadEvent) {
            handleParticipantEvent((PayloadEvent) event);
        }
    }

    private void handleParticipantEvent(PayloadEvent event) {

    }

    private void handleRoomEvent(DataEvent event) {
        // Type 403 carries a Room payload that replaces the matching row in place, and type 404
        // reloads the whole list from the database; any other type is ignored.
        switch (event.getEventType()) {
            case 403:
                updateRoom((Room) event.getPayload());
                break;
            case 404:
                reloadRoomsFromDatabase();
                break;
        }
    }

    private void handleListRefreshEvent(ConnectionEvent event) {
        // Only type 301 starts a new server fetch; other connection events are ignored.
        switch (event.getEventType()) {
            case 301:
                loadRoomsFromServer();
                break;
        }
    }

    private void handleServiceResultEvent(ResultEvent event) {
        // Every accepted result first clears the notifier and the refresh spinner. This hides the
        // progress of a finished fetch or leave request even for types the switch ignores.
        ErrorNotifier.getInstance()
                .dismissFor(getActivity().getClass());

        swipeRefreshLayout.setRefreshing(false);

        switch (event.getEventType()) {
            // 104 reloads the list from the database and 112 deletes the current room's rows and
            // messages. 201, 203 and 299 each show a toast for 4000 ms, and 201 also asks
            // NetworkStateReceiver to check connectivity.
            case 104:
                reloadRoomsFromDatabase();
                break;
            case 112:
                refreshRoom(currentRoom);
                break;
            case 201:
                ToastUtils.showToast(getActivity(), getString(R.string.msg_network_connection_error),
                        4000);
                NetworkStateReceiver.checkConnection(getActivity());
                break;
            case 203:
                String message = (String) event.getPayload();
                ToastUtils.showToast(getActivity(), getString(R.string.msg_bad_request), 4000);
                break;
            case 299:
                ToastUtils.showToast(getActivity(), getString(R.string.msg_unknown_error),
                        4000);
                break;
        }
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Token 1 carries the full room list and replaces it; token 6 carries one room for the
        // position recorded in onRoomClick.
        switch (token) {
            case 1:
                setRooms(CursorMapper.listRooms(cursor));
                break;
            case 6:
                // The bounds check covers -1 (no tap yet) and a list that shrank after the tap.
                // For example, with pendingRoomPosition 4 and only 3 rooms left, the result is
                // dropped.
                if (pendingRoomPosition >= 0 && pendingRoomPosition < rooms.size()) {
                    Room room = CursorMapper.findRoom(cursor);
                    rooms.set(pendingRoomPosition, room);
                    adapter.notifyItemChanged(pendingRoomPosition);
                }
                break;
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
        // Only token 3 is handled; other deletions finish without any effect on the list.
        switch (token) {
            case 3:
                // The cookie is the id of the room that was deleted; rows are matched by id.
                removeRoom((Long) cookie);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // While the service is reported as running, no second sync is started, and the spinner
        // that the swipe gesture showed is cleared at once.
        if (!AppUtils.isServiceRunning(GCIntentService.class, getActivity())) {
            loadRoomsFromServer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 10 (chat screen from onRoomClick) and 11 (new-chat screen from the button)
        // both reload the list from the database whatever the resultCode, so changes made on those
        // screens appear.
        switch (requestCode) {
            case 10:
            case 11:
                reloadRoomsFromDatabase();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // handle room list actions

    @Override
    public void onRoomClick(Room room, int position) {
        // The room opens only if DbStore reports rows for its id under the room URI; otherwise the
        // tap does nothing.
        if (DbStore.hasRoomRows(getActivity(), room.getId(), UriFactory.roomUri())) {
            // Recorded so that a later token-6 query result can replace this row, and so that an
            // event-112 result knows which room to delete.
            pendingRoomPosition = position;
            currentRoom = room;

            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("EXTRA_ROOM_ID", room.getId());
            intent.putExtra("IS_INDIVIDUAL", room.isPrivate());
            startActivityForResult(intent, 10);
        }
    }

    @Override
    public void onRoomLongClick(Room room, int position) {
        if (DbStore.hasRoomRows(getActivity(), room.getId(), UriFactory.roomUri())) {
            // Must be set before the dialog opens, because confirming calls back
            // onLeaveRoomConfirmed, which leaves currentRoom. The negative button does nothing.
            currentRoom = room;
            ErrorNotifier.getInstance()
                    .showConfirmDialog(
                            getActivity(),
                            getString(R.string.title_dialog_leave_room),
                            getString(R.string.message_dialog_leave_room),
                            LeaveRoomListener.create(this),
                            NoOpClickListener.getInstance(),
                            6,
                            true
                    );
        }
    }

    // dialog listeners

    void onLeaveRoomConfirmed(DialogInterface dialog, int which) {
        // Acts on the room stored by onRoomLongClick; dialog and which are not used.
        leaveRoom(currentRoom);
    }

    // handle click events

    @Override
    public void onClick(View view) {
        // Only the floating action button is wired to this listener. It opens the participant
        // screen in new-chat mode with request code 11.
        switch (view.getId()) {
            case R.id.fab_rooms:
                Intent intent = new Intent(getActivity(), ManagerSubscriberChatActivity.class);
                intent.putExtra("PARTICIPANT_FRAGMENT", UiEnums.ChatPermission.CREATE_NEW_CHAT);
                startActivityForResult(intent, 11);
                break;
        }
    }

    private void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        fab.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab_rooms);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_room_list);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_rooms);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        // A new empty list is made with each view, so rooms show only once the first query result
        // arrives.
        rooms = new ArrayList<>();
        adapter = new RoomsAdapter(getActivity(), rooms, this);
        recyclerView.setAdapter(adapter);
        // Query, insert, update and delete results return to this fragment through the
        // QueryListener methods and are told apart by token.
        queryHandler = new DbQueryHandler(getActivity()
                .getContentResolver(), this);
        // The rooms are fetched from the start with the spinner showing; it is cleared on the next
        // service result event.
        loadRoomsFromServer();
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
    }

    private void leaveRoom(Room room) {
        // The loading indicator stays up until a result event tagged with this class's simple name
        // reaches handleServiceResultEvent, which dismisses it.
        ErrorNotifier.getInstance()
                .showLoadingFor(getActivity());
        // The room id goes into the URL path before ApiUrlBuilder builds the full URL; for
        // example, room 42 gives /api/rooms/42/leave/.
        GCIntentService.startSync(
                getActivity(),
                ApiUrlBuilder.buildUrl("/api/rooms/" + room.getId() + "/leave/"),
                63,
                RoomsFragment.class.getSimpleName()
        );
    }

    private void loadRoomsFromServer() {
        swipeRefreshLayout.setRefreshing(true);
        // The last argument tags the result event so that onEventReceived routes it to
        // handleServiceResultEvent, which clears the spinner set just above.
        GCIntentService.startSync(
                getActivity(),
                ApiUrlBuilder.buildUrl("/api/rooms/?page_size=all"),
                58,
                RoomsFragment.class.getSimpleName()
        );
    }

    private void reloadRoomsFromDatabase() {
        queryHandler.queryRooms();
    }

    private void refreshRoom(Room currentRoom) {
        if (currentRoom != null) {
            // Deletes the room's row and its messages from the database. When a deletion completes
            // with token 3, onDeleteComplete removes the matching rows through removeRoom.
            queryHandler.deleteRoom(currentRoom.getId());
            queryHandler.deleteMessages(currentRoom.getId());
        } else {
            Log.d(LOG_TAG, "Room is NUL");
        }
    }

    private void setRooms(ArrayList<Room> rooms) {
        // Clears and refills the list object created in setupRecyclerView rather than reassigning
        // the field, then redraws all rows.
        this.rooms.clear();
        this.rooms.addAll(rooms);
        adapter.notifyDataSetChanged();
    }

    private void removeRoom(long roomId) {
        // Iterator.remove allows removal during the loop without a
        // ConcurrentModificationException. Every room with the id is removed, not just the first,
        // and the full redraw covers the shifted positions.
        for (Iterator<Room> iterator = rooms.iterator(); iterator.hasNext();) {
            if (iterator.next().getId() == roomId) {
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void updateRoom(Room room) {
        // Scans from the end and replaces only the last room with the same id. For example, with
        // ids [5, 7, 9] and room 7, i=3 checks index 2 (9) and i=2 checks index 1 (7), so index 1
        // is replaced and notified. If nothing matches, the list is left unchanged.
        for (int i = rooms.size(); i > 0; i--) {
            if (room.getId() == rooms.get(i - 1).getId()) {
                rooms.set(i - 1, room);
                adapter.notifyItemChanged(i - 1);
                return;
            }
        }
    }

    protected void setActivityTitle(@NonNull String title) {
        // Does nothing when the fragment is detached or the host is not a BaseActivity, so calls
        // made before attachment are dropped.
        if (isAdded() && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setTitle(title);
        }
    }

    protected void setNavigationPosition(int position) {
        // Uses the same guard as setActivityTitle and passes the position to the host's
        // setSharingVisibility.
        if (isAdded() && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setSharingVisibility(position);
        }
    }
}
