package com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.logic.retrofitTemplate.ApiResult;
import com.zenratec.loom.logic.retrofitTemplate.RetrofitClient;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.friends.FriendsListAdapter;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.IndexListener;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.injection.AppointUserModule;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.viethoa.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * Lets a room's admin name another member as admin before leaving. The members are listed with
 * check boxes; the start button shows while exactly one is checked, and appointSelectedUser
 * PATCHes the room with that member as "admin_id". The returned room is saved locally and the
 * screen closes when the save completes.
 */
public class AppointUserFragment extends BaseFragment implements IndexListener, DbQueryHandler.QueryListener {

    private RecyclerView recyclerView;
    private RecyclerViewFastScroller fastScroller;
    private FriendsListAdapter adapter;
    private DbQueryHandler roomHandler;
    private int roomId = -1;
    private Map<String, String> headers = new HashMap<>();

    /**
     * The friends who are not members of the room.
     */
    ArrayList<User> friends;
    /**
     * The room's members other than the current user; one of them becomes the admin.
     */
    ArrayList<User> members;

    /**
     * Request 38 is the room PATCH; a returned room is saved, and a null room closes the screen.
     */
    Subscriber<ApiResult> subscriber = new Subscriber<ApiResult>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(ApiResult apiResult) {
            if (!isAdded()) {
                return;
            }
            ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
            switch (apiResult.getRequestType()) {
                case 38:
                    Room room = (Room) apiResult.getData();
                    if (room != null) {
                        roomHandler.saveRoom(room);
                    } else {
                        getActivity().finish();
                    }
                    break;
                case 1004:
                    ErrorNotifier.getInstance().showConnectionError(getActivity());
                    break;
                case 1008:
                case 1009:
                    break;
                default:
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                    break;
            }
        }
    };

    /**
     * The caller's bundle is copied into a fresh Bundle.
     */
    public static AppointUserFragment newInstance(Bundle bundle) {
        AppointUserFragment fragment = new AppointUserFragment();
        Bundle args = new Bundle();
        args.putAll(bundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headers.put("Authorization", "Token".concat(" ").concat(AppPreferences.getInstance(getActivity()).getUserToken()));
        roomHandler = new DbQueryHandler(getActivity().getContentResolver(), this);
        ((ManagerSubscriberChatActivity) getActivity()).getComponent().appointUserComponent(new AppointUserModule()).inject(this);
        if (getArguments() != null) {
            roomId = getArguments().getInt("ID_ROOM", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_friends_in_new_room, container, false);
        if (getActivity() instanceof ManagerSubscriberChatActivity) {
            ((ManagerSubscriberChatActivity) getActivity()).setTitle("Appoint Admin");
            ((ManagerSubscriberChatActivity) getActivity()).setStartText(getString(R.string.appoint_big));
            ((ManagerSubscriberChatActivity) getActivity()).setStartVisibility(View.GONE);
        }
        fastScroller = (RecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ((EditText) view.findViewById(R.id.et_search)).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (members != null) {
            for (User member : members) {
                member.setChecked(false);
            }
            adapter = new FriendsListAdapter(getActivity(), members);
            adapter.setColumnCount(16);
            adapter.setCheckedCountListener(this);
            recyclerView.setAdapter(adapter);
            fastScroller.setRecyclerView(recyclerView);
            adapter.setFastScroller(fastScroller);
            adapter.getFilter().filter("");
        }
    }

    /**
     * Only one member can become admin, so the start button shows for exactly one checked member.
     */
    @Override
    public void onIndexChanged(int index) {
        if (isAdded() && getActivity() instanceof ManagerSubscriberChatActivity) {
            ((ManagerSubscriberChatActivity) getActivity()).setStartVisibility(index == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called by the activity's start button. Does nothing unless exactly one member is checked.
     */
    public void appointSelectedUser() {
        User selected = null;
        int checked = 0;
        if (members != null) {
            for (User member : members) {
                if (member.isChecked()) {
                    selected = member;
                    checked++;
                }
            }
        }
        if (checked != 1) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("admin_id", selected.getId());
        RetrofitClient.getInstance().patchXml(subscriber, 38, Room.class,
                "https://api.chat-rooms.example/api/rooms/".concat(String.valueOf(roomId)).concat("/"),
                headers, params);
        ErrorNotifier.getInstance().showProgress(getActivity());
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    /**
     * The saved room ends the flow; ChatSettingActivity reloads the room on its result.
     */
    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        if (isAdded()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {
    }
}
