/*
 * Screen for creating a chat room in two steps: the user enters a name, then picks members from a
 * checkable list loaded from the server. Requests go out through GCIntentService tagged with this
 * class's simple name. Results come back as ResultEvent on AppEventBus, and only those carrying
 * that tag are handled. The user list is shared with UserAdapter, whose check boxes write their
 * state back into it. On success the screen returns RESULT_OK and closes.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.common.eventbus.Subscribe;
import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.new_chat.io.api.url.ApiUrls;
import com.zenratec.loom.new_chat.io.api.url.RequestBodyBuilder;
import com.zenratec.loom.new_chat.io.bus.AppEventBus;
import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;
import com.zenratec.loom.new_chat.io.bus.event.ConnectionEvent;
import com.zenratec.loom.new_chat.io.bus.event.ResultEvent;
import com.zenratec.loom.new_chat.io.service.GCIntentService;
import com.zenratec.loom.new_chat.ui.adapter.UserAdapter;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.ToastUtils;

import java.util.ArrayList;

public class AddRoomActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String LOG_TAG = AddRoomActivity.class.getSimpleName();
	private EditText roomNameEdit;
	private ListView memberListView;
	private UserAdapter memberAdapter;
	private ProgressBar progressBar;
	private LinearLayout roomNameContainer;
	private FrameLayout membersContainer;
	private Button addButton;
	private ImageButton selectMembersButton;
	/**
	 * Holds every loaded user, not only the checked ones. The same list instance is given to
	 * memberAdapter, so it must be changed in place and never reassigned.
	 */
	private ArrayList<User> selectedUsers;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ErrorNotifier.getInstance().clearNotification(this.getClass());
		AppEventBus.unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the user request is sent so the result has a subscriber; onDestroy
		// unregisters it.
		AppEventBus.register(this);
		initViews();
		setClickListeners();
		setRoomScreenTitle();
		// init must run before loadUsers because the result handler fills selectedUsers and
		// notifies memberAdapter, both of which are created in init.
		init();
		loadUsers();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_add_room;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				// Up and back both step from member selection back to the name input instead of
				// leaving the screen.
				if (membersContainer.getVisibility() == View.VISIBLE) {
					showRoomNameInput();
				} else {
					finish();
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (membersContainer.getVisibility() == View.VISIBLE) {
			showRoomNameInput();
		} else {
			super.onBackPressed();
		}
	}

	@Subscribe
	public void onEventReceived(BaseEvent event) {
		if (event instanceof ConnectionEvent) {
			handleStatusEvent((ConnectionEvent) event);
		} else if (event instanceof ResultEvent) {
			// Results are matched on the message string, which is the class simple name passed to
			// startSync, so results meant for other screens are ignored.
			if (!event.getMessage().equals(AddRoomActivity.class.getSimpleName())) {
				return;
			}
			handleDataEvent((ResultEvent) event);
		}
	}

	private void handleStatusEvent(ConnectionEvent event) {
		event.getEventType();
	}

	private void handleDataEvent(ResultEvent event) {
		ErrorNotifier.getInstance().clearNotification(this.getClass());
		switch (event.getEventType()) {
			case 107: {
				ArrayList<User> usersList = (ArrayList<User>) event.getPayload();
				// The payload is copied into the existing list instead of replacing it, so the
				// adapter, which holds the same list, sees the new users.
				selectedUsers.clear();
				selectedUsers.addAll(usersList);
				memberAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				break;
			}
			case 110:
				// Tells the caller the room was created before closing the screen.
				setResult(RESULT_OK);
				finish();
				break;
			case 203: {
				String errorText = (String) event.getPayload();
				ToastUtils.show(this, getString(R.string.msg_bad_request), 4000);
				break;
			}
			case 201:
				progressBar.setVisibility(View.GONE);
				ToastUtils.show(this, getString(R.string.msg_network_connection_error), 4000);
				break;
			case 299:
				progressBar.setVisibility(View.GONE);
				ToastUtils.show(this, getString(R.string.msg_unknown_error), 4000);
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the row position set in UserAdapter.getView, and that position indexes
		// selectedUsers directly.
		selectedUsers.get((Integer) buttonView.getTag()).setChecked(isChecked);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_add_room_select_members:
				showMemberSelection();
				break;
			case R.id.btn_add_room:
				createRoom();
				break;
		}
	}

	private void setClickListeners() {
		selectMembersButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	private void initViews() {
		selectMembersButton = (ImageButton) findViewById(R.id.ib_add_room_select_members);
		memberListView = (ListView) findViewById(R.id.lv_add_room_member_list);
		progressBar = (ProgressBar) findViewById(R.id.pb_add_room_members);
		roomNameEdit = (EditText) findViewById(R.id.edt_add_room_name);
		membersContainer = (FrameLayout) findViewById(R.id.fl_add_room_members_container);
		roomNameContainer = (LinearLayout) findViewById(R.id.ll_add_room_name_container);
		addButton = (Button) findViewById(R.id.btn_add_room);
	}

	private void init() {
		selectedUsers = new ArrayList<>();
		memberAdapter = new UserAdapter(this, selectedUsers, this);
		memberListView.setAdapter(memberAdapter);
	}

	private void setRoomScreenTitle() {
		setToolbarTitle(getString(R.string.screen_add_room));
	}

	private void createRoom() {
		String room = roomNameEdit.getText().toString();
		// Both checks always run, so an empty name and no selected members show two toasts one
		// after the other.
		boolean roomCorrect = true;
		boolean roleCorrect = true;
		if (room.trim().length() == 0) { // Проверяем введенное имя комнаты на пустоту
			ToastUtils.show(this, getString(R.string.msg_edt_error, getString(R.string.msg_edt_room_name_error)), 3000);
			roomCorrect = false;
		}
		ArrayList<User> users = getCheckedUsers();
		if (users.isEmpty()) {
			ToastUtils.show(this, getString(R.string.msg_edt_error, getString(R.string.msg_edt_room_members_error)), 3000);
			roleCorrect = false;
		}

		if (roomCorrect && roleCorrect) {
			AppUtils.hideKeyboard(this); // Скрываем видимую клавиатуру
			// Paired with the clearNotification calls in handleDataEvent and onDestroy.
			ErrorNotifier.getInstance().track(this);
			// The untrimmed name is sent; trimming is used only for the emptiness check above.
			String body = RequestBodyBuilder.build(room, users);
			GCIntentService.startSync(this, ApiUrls.buildUrl("/api/rooms/"), 61, body, this.getClass().getSimpleName());
		}
	}


	private void loadUsers() {
		// The class name passed last is the tag that onEventReceived filters results on.
		GCIntentService.startSync(this, ApiUrls.buildUrl("/api/users/"), 60, this.getClass().getSimpleName());
	}

	public ArrayList<User> getCheckedUsers() {
		ArrayList<User> checkedUsers = new ArrayList<>();
		// If selectedUsers is not set yet, the method returns an empty list instead of failing.
		if (selectedUsers != null) {
			for (User user : selectedUsers) {
				if (user.isChecked()) {
					checkedUsers.add(user);
				}
			}
		}
		return checkedUsers;
	}

	private void showMemberSelection() {
		// A name made only of spaces counts as empty and keeps the user on the name step.
		if (roomNameEdit.getText().toString().trim().length() == 0) { // Проверяем введенное имя комнаты на пустоту
			ToastUtils.show(this, getString(R.string.msg_edt_error, getString(R.string.msg_edt_room_name_error)), 3000);
		} else {
			roomNameContainer.setVisibility(View.GONE);
			setToolbarTitle(getString(R.string.screen_add_room_members));
			membersContainer.setVisibility(View.VISIBLE);
		}
	}

	private void showRoomNameInput() {
		// Undoes showMemberSelection and restores the screen's original title.
		membersContainer.setVisibility(View.GONE);
		roomNameContainer.setVisibility(View.VISIBLE);
		setRoomScreenTitle();
	}
}
