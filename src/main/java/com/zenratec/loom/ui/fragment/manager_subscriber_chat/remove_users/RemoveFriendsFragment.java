package com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.friends.FriendsListAdapter;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.remove_users.injection.RemoveFriendsModule;
import com.zenratec.loom.util.AppUtils;
import com.viethoa.RecyclerViewFastScroller;

import java.util.ArrayList;

/**
 * The "Remove" tab of the participant manager: lists the room's members with check boxes. The
 * check state lives on each User, and the activity's start button sends the room every member
 * left unchecked, so checking a member removes them.
 */
public class RemoveFriendsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private EditText searchEdit;
    private RecyclerViewFastScroller fastScroller;
    private FriendsListAdapter adapter;

    /**
     * The room's members other than the current user; the same list the activity reads when the
     * start button is pressed.
     */
    ArrayList<User> members;
    /**
     * The friends who are not members of the room.
     */
    ArrayList<User> friends;

    /**
     * The caller's bundle is copied into a fresh Bundle.
     */
    public static RemoveFriendsFragment newInstance(Bundle bundle) {
        RemoveFriendsFragment fragment = new RemoveFriendsFragment();
        Bundle args = new Bundle();
        args.putAll(bundle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Injection runs before any view exists; the host must be a ManagerSubscriberChatActivity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ManagerSubscriberChatActivity) getActivity()).getComponent().removeFriendsComponent(new RemoveFriendsModule()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_friends_in_new_room, container, false);
        if (getActivity() instanceof ManagerSubscriberChatActivity) {
            ((ManagerSubscriberChatActivity) getActivity()).setTitle("Manage Participants");
            ((ManagerSubscriberChatActivity) getActivity()).setStartText(getString(R.string.done));
        }
        fastScroller = (RecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The "LIST_FRIENDS" argument (the members) only decides whether the list is shown; the
        // adapter works on the injected members list, whose check flags the activity reads.
        ArrayList<User> users = getArguments().getParcelableArrayList("LIST_FRIENDS");
        if (users != null) {
            searchEdit.setVisibility(View.VISIBLE);
            adapter = new FriendsListAdapter(getActivity(), members);
            adapter.setColumnCount(16);
            recyclerView.setAdapter(adapter);
            fastScroller.setRecyclerView(recyclerView);
            adapter.setFastScroller(fastScroller);
            adapter.getFilter().filter("");
            initSearch();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(getActivity());
    }

    private void initSearch() {
        searchEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                AppUtils.hideKeyboardForView(getActivity(), searchEdit);
            }
            return false;
        });
        int size = getResources().getDimensionPixelSize(R.dimen.search_icon);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.search);
        searchEdit.setCompoundDrawablesWithIntrinsicBounds(AppUtils.scaleDrawable(getActivity(), drawable, size), null, null, null);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (isAdded()) AppUtils.hideKeyboard(getActivity());
            }
        });
    }
}
