/*
 * Lets a user edit a chat room's participants from a list of friends. A search field filters the
 * friends shown, and chosen users move from friends into added users and are written to the local
 * subscribers-in-room table. submitSubscribers sends the ids of added and checked users to the
 * server as a room update. The injected addedUsers and friends lists are the shared state, so
 * onCreate must inject them before onCreateView runs initData, which indexes friends by id and
 * builds adapters over them. Server results arrive through the subscriber field, Handler messages
 * through handleMessage, and content-provider completions through the listener methods, some of
 * which finish the host activity.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.io.provider.CallbackQueryHandler;
import com.zenratec.loom.io.provider.LoomProvider;
import com.zenratec.loom.logic.retrofitTemplate.ApiResult;
import com.zenratec.loom.logic.retrofitTemplate.RetrofitClient;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.friends.AddedFriendsAdapter;
import com.zenratec.loom.ui.friends.FriendsListAdapter;
import com.zenratec.loom.ui.friends.FriendsSelectAdapter;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin.injection.AddFriendsNotAdminModule;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.viethoa.RecyclerViewFastScroller;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class AddFriendsNotAdminFragment extends BaseFragment
		implements Handler.Callback, View.OnClickListener, DbQueryHandler.QueryListener,
		CallbackQueryHandler.QueryCallback {

	private final static String LOG_TAG = AddUsersInNewRoomFragment.class.getSimpleName();

	private FriendsSelectAdapter allFriendsAdapter;
	private DbQueryHandler roomHandler;
	private RecyclerViewFastScroller fastScroller;
	private int roomId = -1;
	/**
	 * Request headers for the room update; onCreate fills its single Authorization entry.
	 */
	private Map<String, String> headers = new HashMap<>();

	/**
	 * Friends indexed by id cast to int, built in initData; handleMessage looks selected users up
	 * here, so a selected user whose id is not among the friends is ignored.
	 */
	private HashMap<Integer, User> usersById = new HashMap<>();

	@Inject
	ArrayList<User> addedUsers;
	@Inject
	ArrayList<User> friends;
	private FragmentViews views;
	private AddedFriendsAdapter addedFriendsAdapter;
	private FriendsListAdapter searchAdapter;
	private List<FriendItem> subscribers;

	/**
	 * Receives server results; only onNext acts, dispatching on the request type stored in each
	 * result.
	 */
	Subscriber<ApiResult> subscriber = new Subscriber() {


		@Override
		public void onNext(Object apiResult) {
			handleResponse((ApiResult) apiResult);
		}

		@Override
		public void onCompleted() {

		}

		@Override
		public void onError(Throwable e) {

		}

		public void handleResponse(ApiResult apiResult) {
			switch (apiResult.getRequestType()) {
				// 38 is the type submitSubscribers passes with the room update, so a returned room
				// is saved to the database and a null room ends the activity. The isAdded check
				// skips all of this once the fragment is detached, when getActivity would be null.
				case 38:
					if (isAdded()) {
						Room room = (Room) apiResult.getData();
						if (room != null) {
							// Save Room To DB
							roomHandler.saveRoom(room);
						} else
							getActivity().finish();
					}
					break;
				case 1001:
					if (isAdded()) {
						ErrorNotifier.getInstance().showError(getActivity(), 5);
					}
					break;
				case 1004:
					if (isAdded()) {
						ErrorNotifier.getInstance().showConnectionError(getActivity());
					}
					break;
				// These two types reach a bare break and show nothing.
				case 1008:
				case 1009:
					break;
				default:
					if (isAdded()) {
						ErrorNotifier.getInstance().showError(getActivity(), 5);
					}
					break;
			}
		}
	};

	/**
	 * Copies params into a fresh Bundle, so later changes to the caller's Bundle do not reach the
	 * fragment's arguments.
	 */
	public static AddFriendsNotAdminFragment newInstance(Bundle params) {

		AddFriendsNotAdminFragment instance = new AddFriendsNotAdminFragment();

		Bundle arguments = new Bundle();
		arguments.putAll(params);
		instance.setArguments(arguments);

		return instance;
	}

	/**
	 * Builds the auth header and the database handler, then injects addedUsers and friends from
	 * the host activity's component. The cast assumes the host is a ManagerSubscriberChatActivity.
	 * Injection has to happen here because initData, run from onCreateView, reads both lists.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header value is the word Token, a space, then the stored user token, so a token t
		// yields "Token t".
		headers.put("Authorization", "Token"
				.concat(" ").concat(AppPreferences.getInstance(getActivity()).getUserToken()));
		// Passing this as listener lets roomHandler report its database work back through the
		// completion methods below.
		roomHandler = new DbQueryHandler(getActivity().getContentResolver(), this);
		((ManagerSubscriberChatActivity) getActivity()).getComponent().addFriendsNotAdminComponent(new AddFriendsNotAdminModule()).inject(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View subView = inflater.inflate(R.layout.fragment_add_friend_not_admin, container, false);
		// The title is set only when the host is that activity type.
		if (getActivity() instanceof ManagerSubscriberChatActivity) {
			((ManagerSubscriberChatActivity) getActivity()).setTitle("Manage Participants");
		}
		// bindViews must run first because it sets fastScroller, which onViewCreated attaches to
		// the list.
		bindViews(subView);
		initPlaceholder();
		initData();
		return subView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// views is created only here, after onCreateView, so nothing that runs earlier may touch
		// it.
		views = new FragmentViews(view);
		views.setupRecycler();
		// The LIST_FRIENDS argument only decides whether the search UI appears; the adapter lists
		// the injected friends, not this argument.
		ArrayList<User> users = getArguments().getParcelableArrayList("LIST_FRIENDS");
		if (users != null) {
			views.searchInput.setVisibility(View.VISIBLE);
			searchAdapter = new FriendsListAdapter(getActivity(), friends);
			searchAdapter.setColumnCount(16);
			views.setAdapter(searchAdapter);
			fastScroller.setRecyclerView(views.mRecyclerView);
			searchAdapter.setFastScroller(fastScroller);
			// Applies an empty query once before the user types anything.
			searchAdapter.getFilter().filter("");
		} else {
			views.mRecyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard on pause and drops the allFriendsAdapter reference; initData builds a
		// new one on the next onCreateView.
		AppUtils.hideKeyboard(getActivity());
		clearAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Types other than 141 only report errors. For every type, saveActivityState then hides
		// any showing progress, and returning false lets the Handler's own handleMessage run as
		// well.
		switch (msg.what) {
			case 141:
				if (isAdded()) {
					// Selected users come in the message's data Bundle under LIST_FRIENDS.
					List<User> selectedUsers = msg.getData().getParcelableArrayList("LIST_FRIENDS");
					if (selectedUsers != null && usersById != null) {
						for (User selectedUser : selectedUsers) {
							User addedFriend = null;
							// The cast matches the int keys built in initData; for example, id 42
							// looks up key 42.
							addedFriend = usersById.get((int) selectedUser.getId());
							if (addedFriend != null) {
								// Each match moves from friends to addedUsers and is inserted into
								// the local table. The search list is then refiltered with the
								// current query so it reflects the changed friends list.
								addedUsers.add(addedFriend);
								friends.remove(addedFriend);
								insertFriendRecord(addedFriend);
								searchAdapter.notifyDataSetChanged();
								searchAdapter.getFilter().filter(views.searchInput.getText().toString());
								addedFriendsAdapter.notifyDataSetChanged();
							}
						}
					}
					// The activity finishes after the loop, even when no selected user matched.
					getActivity().finish();
				}
				break;
			case 201:
				if (isAdded()) {
					ErrorNotifier.getInstance().showError(getActivity(), 5);
				}
				break;
			case 204:
				if (isAdded()) {
					ErrorNotifier.getInstance().showConnectionError(getActivity());
				}
				break;
			default:
				if (isAdded()) {
					ErrorNotifier.getInstance().showError(getActivity(), 5);
				}
				break;
		}
		saveActivityState();
		return false;
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {

	}

	@Override
	public void onInsertComplete(int token, Object cookie, Uri uri) {

	}

	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {
		// Finishes the host activity when an update reported to this listener completes, unless
		// the fragment is detached.
		if (isAdded()) {
			getActivity().finish();
		}
	}

	@Override
	public void onDeleteComplete(int token, Object cookie, int result) {

	}

	private void initPlaceholder() {
	}

	private void bindViews(View subView) {
		fastScroller = (RecyclerViewFastScroller) subView.findViewById(R.id.fast_scroller);
	}

	/**
	 * Runs from onCreateView; without arguments it only sets the Done text.
	 */
	public void initData() {

		if (isAdded() && getActivity() instanceof ManagerSubscriberChatActivity) {
			((ManagerSubscriberChatActivity) getActivity()).setStartText(getString(R.string.done));
		}
		if (getArguments() != null) {
			if (friends != null) {
				for (User user : friends) {
					usersById.put((int) user.getId(), user);
				}
			}

			// getInt gives 0 when ID_ROOM is absent, so roomId keeps -1 only if initData never
			// runs with arguments.
			roomId = getArguments().getInt("ID_ROOM");
			if (friends != null) {
				allFriendsAdapter = new FriendsSelectAdapter(getActivity(), friends);
			}

			// The added-users adapter is built only when at least one user was already added.
			if (addedUsers != null && addedUsers.size() > 0) {
				addedFriendsAdapter = new AddedFriendsAdapter(getActivity(), addedUsers);
			}

			ArrayList<User> users = getArguments().getParcelableArrayList("LIST_SUNSCRIBERS");
			if (users != null) {
				subscribers = getArguments().getParcelableArrayList("LIST_SUNSCRIBERS");
			}
		}
	}

	private void clearAdapter() {
		allFriendsAdapter = null;
	}

	/**
	 * Sends, in one PATCH to the room from ID_ROOM, the ids of all added users followed by those
	 * of checked friends. Nothing is sent and no progress is shown when friends is null or no id
	 * was collected. A user in both lists is sent twice. The reply reaches subscriber with request
	 * type 38.
	 */
	public void submitSubscribers() {
		if (friends != null) {
			List<Long> userIds = new ArrayList<>();
			for (User user : addedUsers) {
				userIds.add(user.getId());
			}
			for (User user : friends) {
				if (user.isChecked()) {
					userIds.add(user.getId());
				}
			}
			if (userIds.size() > 0) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("subscriber_ids", userIds);
				RetrofitClient.getInstance().patchXml(subscriber, 38,
						Room.class,
						"https://api.chat-rooms.example/api/rooms/".concat(String.valueOf(roomId)).concat("/"),
						headers,
						params);
				// saveActivityState in handleMessage hides this indicator if it is still showing.
				ErrorNotifier.getInstance().showProgress(getActivity());
			}
		}
	}

	private void insertFriendRecord(User item) {
		// Writes the user's id, names and avatar to the subscribers-in-room URI asynchronously
		// with token 2; this fragment is the callback, and its onInsertComplete does nothing.
		ContentValues values = new ContentValues();

		values.put("FR_USER_ID", item.getId());
		values.put("FR_FIRST_NAME", item.getFirstName());
		values.put("FR_LAST_NAME", item.getLastName());
		values.put("FR_USER_AVATAR", item.getProfileImage());
		CallbackQueryHandler queryHandler = new CallbackQueryHandler(getActivity().getContentResolver(), this);
		queryHandler.startInsert(2, null, LoomProvider.subscribersInRoomUri, values);
	}

	protected void saveActivityState() {
		// Hides the progress indicator only while attached and only if it is showing, passing the
		// activity's class name.
		if (isAdded() && ErrorNotifier.getInstance().isProgressShowing()) {
			ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
		}
	}

	/**
	 * Holds the search field and the list, wiring typing to searchAdapter's filter and
	 * scroll-state changes to hiding the keyboard.
	 */
	class FragmentViews {

		private final EditText searchInput;
		private final RecyclerView mRecyclerView;

		public FragmentViews(View subView) {
			mRecyclerView = (RecyclerView) subView.findViewById(R.id.recycler_view);
			searchInput = (EditText) subView.findViewById(R.id.et_search);

			// The field takes plain text with a Go action, and its editor actions go through
			// EditorActionForwarder to handleSearchAction.
			searchInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
			searchInput.setImeOptions(EditorInfo.IME_ACTION_GO);
			searchInput.setOnEditorActionListener(EditorActionForwarder.create(this));
			// The search icon is scaled to the search_icon dimension and drawn on the field's
			// left.
			int imageSide = getResources().getDimensionPixelSize(R.dimen.search_icon);
			Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.search);
			searchInput.setCompoundDrawablesWithIntrinsicBounds(AppUtils.scaleDrawable(getActivity(), drawable, imageSide),
					null, null, null);

			searchInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each text change refilters, which needs searchAdapter, and onViewCreated
					// sets that only when LIST_FRIENDS is given.
					searchAdapter.getFilter().filter(s);
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					// Any scroll-state change hides the keyboard while attached.
					if (isAdded()) {
						AppUtils.hideKeyboard(getActivity());
					}
				}
			});
		}

		/**
		 * Returns false even after hiding the keyboard, so the action is not consumed and the
		 * field's default handling still runs.
		 */
		boolean handleSearchAction(TextView v, int actionId, KeyEvent event) {

			// Enter key events and the DONE or GO actions hide the keyboard; GO is the action set
			// on the field.
			boolean handled = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO;
			if (handled) {
				AppUtils.hideKeyboardForView(getActivity(), searchInput);
			}

			return false;
		}


		public void setupRecycler() {
			LinearLayoutManager layoutManager
					= new LinearLayoutManager(getActivity());
			// Tells the RecyclerView that adapter changes do not change its own size.
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.setLayoutManager(layoutManager);
		}

		public void setAdapter(RecyclerView.Adapter<?> adapter) {
			mRecyclerView.setAdapter(adapter);

		}
	}
}
