/*
 * Shows the friend list for managing the participants of an existing chat, with a search box and a
 * fast scroller. onCreate injects allUsers and friendUsers through the host activity's component.
 * onCreateView binds the fast scroller and sets the title and the done label. onViewCreated builds
 * AddUsersViews and, only when the LIST_FRIENDS argument is present, fills a FriendsListAdapter
 * from the injected allUsers. The inner AddUsersViews holds the recycler and search field; it
 * sends typed text to the adapter's filter, and search actions and scrolling both hide the
 * keyboard.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users;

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
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.ui.friends.FriendsListAdapter;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users.di.AddUsersModule;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomFragment;
import com.zenratec.loom.util.AppUtils;
import com.viethoa.RecyclerViewFastScroller;

import java.util.ArrayList;

public class AddUsersFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG_TAG = AddUsersInNewRoomFragment.class.getSimpleName();
    private AddUsersViews views;

    private RecyclerViewFastScroller fastScroller;

    private FriendsListAdapter adapter;

    ArrayList<User> friendUsers;
    ArrayList<User> allUsers;

    /**
     * Copies the given bundle into a fresh one, so later puts or removes on the caller's bundle
     * don't reach the fragment's arguments.
     */
    public static AddUsersFragment newInstance(Bundle bundle) {

        AddUsersFragment fragment = new AddUsersFragment();
        Bundle args = new Bundle();
        args.putAll(bundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The host must be a ManagerSubscriberChatActivity or the cast below throws; injection
        // runs here so that allUsers is set before onViewCreated builds the adapter from it.
        super.onCreate(savedInstanceState);
        ((ManagerSubscriberChatActivity) getActivity()).getComponent().addUsersComponent(new AddUsersModule()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_friends_in_new_room, container, false);
        if (getActivity() instanceof ManagerSubscriberChatActivity) {
            ((ManagerSubscriberChatActivity) getActivity()).setTitle("Manage Participants");
        }
        // bindViews has to run before onViewCreated, which hands the recycler to the fast scroller
        // looked up here.
        bindViews(view);
        initListeners();
        // isAdded is already true while onCreateView runs, so the host's start button gets the
        // done label here.
        setDoneTitle();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views = new AddUsersViews(view);
        views.setupRecycler();
        // The argument list only decides whether the list is shown; the adapter itself is filled
        // from the injected allUsers. Without LIST_FRIENDS the recycler is hidden and adapter
        // stays null.
        ArrayList<User> users = getArguments().getParcelableArrayList("LIST_FRIENDS");
        if (users != null) {
            views.searchEdit.setVisibility(view.VISIBLE);
            adapter = new FriendsListAdapter(getActivity(), allUsers);
            adapter.setColumnCount(16);
            views.setAdapter(adapter);
            fastScroller.setRecyclerView(views.mRecyclerView);
            adapter.setFastScroller(fastScroller);
            // Runs the filter with an empty query through the same entry point the search watcher
            // uses on each keystroke, so the first display goes through the filter just like later
            // searches.
            adapter.getFilter().filter("");
        } else {
            views.mRecyclerView.setVisibility(view.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any keyboard the search field opened before the fragment leaves the foreground.
        AppUtils.hideKeyboard(getActivity());
        cleanup();
    }

    @Override
    public void onClick(View v) {
    }

    private void initListeners() {
    }

    private void cleanup() {
    }

    private void bindViews(View v) {
        fastScroller = (RecyclerViewFastScroller) v.findViewById(R.id.fast_scroller);
    }

    /**
     * Inner (non-static) so it can reach the fragment's adapter, resources and activity; it must
     * be built after the view exists, because the constructor looks up its children.
     */
    class AddUsersViews {
        private final RecyclerView mRecyclerView;
        private final EditText searchEdit;

        public AddUsersViews(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            searchEdit = (EditText) view.findViewById(R.id.et_search);
            // Plain text input with a Go action key; the search icon is scaled to the search_icon
            // dimension before it is placed at the start of the field.
            searchEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
            searchEdit.setOnEditorActionListener(SearchEditorListener.create(this));
            int size = getResources().getDimensionPixelSize(R.dimen.search_icon);
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.search);
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(AppUtils.scaleDrawable(getActivity(), drawable, size), null, null, null);
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Refilters on every change; this relies on adapter having been set in
                    // onViewCreated.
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
                    // Any scroll state change hides the keyboard; isAdded guards getActivity,
                    // which returns null once the fragment is detached.
                    if (isAdded()) AppUtils.hideKeyboard(getActivity());

                }

            });
        }

        boolean onSearchAction(TextView view, int actionId, KeyEvent event) {
            // Enter, Done or Go each hide the keyboard; returning false leaves the action
            // unconsumed, so the field's default handling still runs.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                AppUtils.hideKeyboardForView(getActivity(), searchEdit);
            }
            return false;
        }

        void setupRecycler() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            // Fixed size lets the recycler skip re-measuring itself when item contents change.
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(layoutManager);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    public void setDoneTitle() {
        // Guarded so that a call while detached, or under a different host, does nothing.
        if (isAdded() && getActivity() instanceof ManagerSubscriberChatActivity)
            ((ManagerSubscriberChatActivity) getActivity()).setStartText(AddUsersFragment.this.getString(R.string.done));

    }
}
