/*
 * Shows and edits the settings of one chat room: its name and image, mute state, admin,
 * participant list and the leave action. The room id comes from the ID_ROOM intent extra. The room
 * is read from the local store through an Rx chain that sets the room and admin fields and fills
 * the participants list shared with the adapter, and bindRoom then redraws the views from those
 * fields. Network work goes through LoomService, whose replies arrive as Handler messages in
 * handleMessage. Event bus events, database query callbacks and activity results also feed room
 * data back into bindRoom; request code 41 reloads the room. Admin-only controls depend on
 * adminUser matching the stored user id, so they appear only once the admin is known.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;
import com.zenratec.loom.new_chat.io.bus.event.DataEvent;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.PinnedActivity;
import com.zenratec.loom.ui.activity.TakePhotoActivity;
import com.zenratec.loom.ui.activity.chat_setting_activity.injector.ActivityInjector;
import com.zenratec.loom.ui.activity.chat_setting_activity.injector.InjectorBase;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.friends.ParticipantsAdapter;
import com.zenratec.loom.ui.dialog.EditGroupNameDialog;
import com.zenratec.loom.ui.dialog.SelectTakePhotoDialog;
import com.zenratec.loom.ui.dialog.UserInfoDialog;
import com.zenratec.loom.ui.observable.EventObserver;
import com.zenratec.loom.ui.view.SwitchMute;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums.ChatPermission;
import com.zenratec.loom.util.UiEnums.HomeTab;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.ListPinnedMessage;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.zenratec.loom.util.transform.ImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click, item, switch, query and Handler callback, so the background
 * service, the query handler and the views all report back into this one object.
 */
public class ChatSettingActivity extends AppCompatActivity implements
		Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, DbQueryHandler.QueryListener, EventObserver {

	private Toolbar mToolbar;
	private TextView titleView, groupNameView, participantsCountView,
			inviteManageView, adminNameView, leaveView;
	private ImageView backButton, addFriendsButton, groupImageView,
			adminAvatarView;
	private SwitchMute muteSwitch;
	private ListView participantsList;
	private ParticipantsAdapter participantsAdapter;

	private LinearLayout adminLayout;
	private LinearLayout adminAvatarAndNameLayout;

	/**
	 * Shared with participantsAdapter. The list is only cleared and refilled in place, never
	 * replaced, so notifyDataSetChanged shows the new contents.
	 */
	private List<User> participants = new ArrayList<>();
	/**
	 * Circle crop for the admin avatar; the group image uses circleTransformation instead.
	 */
	private Transformation avatarTransformation = new CircleTransformation();

	/**
	 * Room id from the ID_ROOM extra, 0 when absent; used in every request URL and passed on to
	 * child screens.
	 */
	private int roomId;
	private Transformation circleTransformation;
	/**
	 * Last room stored by the load chain, by event 403 or by query token 6; it may be null before
	 * the first load finishes.
	 */
	private Room room;
	/**
	 * Subscriber flagged as admin, or null until one is found; compared by id with the stored user
	 * id to decide admin-only behaviour.
	 */
	private User adminUser;
	/**
	 * Both leave dialogs are built on first use and reused after that.
	 */
	private AlertDialog leaveAdminDialog;
	private AlertDialog leaveDialog;
	private DbQueryHandler queryHandler;


	Context context;

	private ActivityInjector component;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventManager.register(this);

		setContentView(R.layout.activity_setting);
		component = ((LoomApplication) getApplication()).getAppComponent().createChatSettingComponent(new InjectorBase());
		component.inject(this);
		// Created before any bind, since bindRoom applies it to the group image.
		circleTransformation = new ImageTransform(this,
				getResources().getDimensionPixelSize(
						R.dimen.default_size), 0);
		findViews();
		setListeners();

		participantsAdapter = new ParticipantsAdapter(this, participants);
		participantsList.setAdapter(participantsAdapter);

		init();
		initIntentData();
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home: {
				finish();
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			// Result from TakePhotoActivity, started with request code 1; a result without an
			// image URI is ignored.
			case 1: {
				if (data != null && data.getData() != null) {
					uploadRoomImage(data.getData());
				}
				break;
			}

			// Result from the gallery picker, started with request code 2. A result without an
			// image URI is ignored, as with the camera.
			case 2: {
				if (data != null && data.getData() != null) {
					uploadRoomImage(data.getData());
				}
				break;
			}

			// Return from ManagerSubscriberChatActivity or PinnedActivity; the room is read again
			// from the store.
			case 41: {
				loadRoom();
				break;
			}

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the event bus from delivering to this screen after it is destroyed.
		EventManager.unregister(this);
		super.onDestroy();
	}


	@Override
	public void onClick(final View v) {
		// One handler for every clickable view, dispatched by view id.
		switch (v.getId()) {

			// The back arrow and the title both close the screen.
			case R.id.iv_back:
			case R.id.tv_toolbar_title: {
				finish();
				break;
			}
			// The toolbar's other button asks for the room's pinned messages; reply 146 opens
			// PinnedActivity with them.
			case R.id.iv_add_friends: {
				LoomService.startSimpleSync(this, this,
						"http://api.chat-rooms.example/api/rooms/" + roomId + "/pinned_messages/", 43);
				break;
			}
			// Reachable only for the admin, since bindRoom attaches this listener only then. The
			// dialog gets the name now shown and the room id. When offline, error 5 is shown
			// instead.
			case R.id.tv_group_name: {
				if (AppUtils.isNetworkAvailable(this)) {
					Bundle bundle = new Bundle();
					bundle.putString("TITLE_BAR", groupNameView.getText()
							.toString());
					bundle.putLong("ID_ROOM", room.getId());
					EditGroupNameDialog
							.newInstance(bundle)
							.show(getSupportFragmentManager(),
									EditGroupNameDialog.class.toString());
				} else {
					ErrorNotifier.getInstance().showError(this, 5);
				}
				break;
			}

			// Also admin-only. The photo source dialog receives this screen's own intent extras.
			case R.id.iv_group_setting: {
				SelectTakePhotoDialog
						.newInstanceWithArgs(getIntent().getExtras())
						.show(getSupportFragmentManager(),
								EditGroupNameDialog.class.toString()
						);
				break;
			}

			// The admin opens the manager screen in ADD_NEW_FRIEND mode and anyone else in
			// ADD_FRIENDS_NOT_ADMIN mode; both return with code 41.
			case R.id.tv_invite_manage: {
				if (AppUtils.isNetworkAvailable(this)) {
					if (adminUser != null
							&& adminUser.getId() == AppPreferences.getInstance(this)
							.getUserId()) {
						openManagerSubscriber(ChatPermission.ADD_NEW_FRIEND);
					} else {
						openManagerSubscriber(ChatPermission.ADD_FRIENDS_NOT_ADMIN);
					}
				} else {
					ErrorNotifier.getInstance().showError(this, 5);
				}
				break;
			}

			// An admin whose participants list is not empty gets the admin dialog, whose positive
			// button is labelled appoint. Everyone else gets the plain leave confirmation,
			// including an admin whose list is empty.
			case R.id.tv_leave: {
				if (AppUtils.isNetworkAvailable(this)) {
					if (adminUser != null
							&& adminUser.getId() == AppPreferences
							.getInstance(this).getUserId()
							&& participants.size() > 0)
						showAdminLeaveDialog();
					else
						showLeaveDialog();
				} else {
					ErrorNotifier.getInstance().showError(this, 5);
				}
				break;
			}

			// Tapping the admin row shows the admin's profile, except when the admin is the
			// current user.
			case R.id.ll_admin_avatar_and_name: {
				if (adminUser != null
						&& adminUser.getId() != AppPreferences
						.getInstance(this).getUserId()) {
					UserInfoDialog fragment = UserInfoDialog
							.newInstance(adminUser);
					fragment.show(getSupportFragmentManager(), fragment
							.getClass().getName());
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
							final int position, final long id) {
		if (position < participants.size()
				&& participants.get(position).getId() != AppPreferences
				.getInstance(this).getUserId()) {
			UserInfoDialog fragment = UserInfoDialog.newInstance(participants
					.get(position));
			fragment.show(getSupportFragmentManager(), fragment.getClass()
					.getName()
			);
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton button,
								 final boolean isChecked) {
		muteSwitch.setText(isChecked ? "On" : "Off");
	}

	@Override
	public void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {

		switch (token) {

			case 6: {
				room = CursorMapper.findRoom(cursor);
				refreshParticipants();
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Insert, update and delete results are not used by this screen.
	 */
	@Override
	public void onInsertComplete(final int token, final Object cookie, final Uri uri) {

	}

	@Override
	public void onUpdateComplete(final int token, final Object cookie, final int result) {

	}

	@Override
	public void onDeleteComplete(final int token, final Object cookie, final int result) {

	}


	@Subscribe
	public void onEventReceived(final BaseEvent event) {
		if (event instanceof DataEvent) {

			// Type 403 carries a fresh room. It replaces room, refreshes participants and redraws,
			// and a room with subscribers is also passed to ErrorNotifier.handleRoomInfo.
			if (((DataEvent) event).getEventType() == 403) {
				room = (Room) ((DataEvent) event).getPayload();
				refreshParticipants();
				bindRoom(room);
				if (room != null && room.getSubscribers() != null) {
					ErrorNotifier.getInstance().handleRoomInfo(room, this);
				}
			} else if (((DataEvent) event).getEventType() == 405) {
				// Type 405 reports a room that was left. The notice is shown only when its id
				// matches this screen's room id, whether or not the room has loaded.
				Room room = (Room) ((DataEvent) event).getPayload();
				if (roomId == room.getId()) {
					ErrorNotifier.getInstance().showRoomLeft(this);
				}
			}
		}
	}

	/**
	 * The group name and image are not wired here; bindRoom adds their listeners only for the
	 * admin.
	 */
	private void setListeners() {
		backButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		inviteManageView.setOnClickListener(this);
		leaveView.setOnClickListener(this);
		participantsList.setOnItemClickListener(this);
		muteSwitch.setOnCheckedChangeListener(this);
		adminAvatarAndNameLayout.setOnClickListener(this);
	}

	/**
	 * Toolbar children are looked up through the toolbar, and only when it exists. The add-friends
	 * button gets its listener only here.
	 */
	private void findViews() {
		groupNameView = (TextView) findViewById(R.id.tv_group_name);
		groupImageView = (ImageView) findViewById(R.id.iv_group_setting);
		muteSwitch = (SwitchMute) findViewById(R.id.sw_mute);
		mToolbar = (Toolbar) findViewById(R.id.tb);
		if (mToolbar != null) {
			titleView = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
			backButton = (ImageView) mToolbar.findViewById(R.id.iv_back);
			addFriendsButton = (ImageView) mToolbar
					.findViewById(R.id.iv_add_friends);
			addFriendsButton.setOnClickListener(this);
			backButton.setOnClickListener(this);
		}
		participantsCountView = (TextView) findViewById(R.id.tv_participants);
		participantsList = (ListView) findViewById(R.id.lv_participants);
		inviteManageView = (TextView) findViewById(R.id.tv_invite_manage);
		adminAvatarView = (ImageView) findViewById(R.id.iv_admin);
		adminNameView = (TextView) findViewById(R.id.tv_admin);
		leaveView = (TextView) findViewById(R.id.tv_leave);
		adminLayout = (LinearLayout) findViewById(R.id.ll_admin);
		adminAvatarAndNameLayout = (LinearLayout) findViewById(R.id.ll_admin_avatar_and_name);
	}

	/**
	 * The query handler reports back through onQueryComplete and the other callbacks of this
	 * class.
	 */
	private void init() {
		queryHandler = new DbQueryHandler(getContentResolver(), this);
	}

	private void initIntentData() {
		if (getIntent() != null) {
			// The extra is a long narrowed to int, so only its low 32 bits are kept; 0 is used
			// when it is missing.
			roomId = (int) getIntent().getLongExtra("ID_ROOM", 0);
			loadRoom();
			muteSwitch.setRoomId(roomId);
		}
	}

	/**
	 * Redraws the screen from the given room and the current adminUser, so it runs again whenever
	 * either changes; room must not be null. Participants are rebuilt from the room's subscribers
	 * without the admin, sorted, and counted. For example, subscribers A (admin), B and C give B,
	 * C and the label "Participants  (2)", with two spaces from the concatenation. A null
	 * subscriber list leaves the list and the count unchanged.
	 */
	private void bindRoom(final Room room) {
		if (room.getName() != null) {
			groupNameView.setText(room.getName());
			titleView.setText(getString(R.string.settings));
		}

		// A room image URL is loaded and circle cropped, and the default avatar is drawn if that
		// load fails. A room without an image gets the default town picture.
		if (room.getImage() != null) {
			Picasso.with(this).load(Uri.parse(room.getImage()))
					.resize(getResources().getDimensionPixelSize(R.dimen.setting_group_image),
							getResources().getDimensionPixelSize(R.dimen.setting_group_image))
					.centerCrop().transform(circleTransformation)
					.into(groupImageView, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							Picasso.with(ChatSettingActivity.this)
									.load(R.drawable.default_avatar)
									.resize(getResources().getDimensionPixelSize(R.dimen.setting_group_image),
											getResources().getDimensionPixelSize(R.dimen.setting_group_image))
									.centerCrop().transform(circleTransformation)
									.into(groupImageView);
						}
					});
		} else {
			Picasso.with(this).load(R.drawable.default_town)
					.resize(getResources().getDimensionPixelSize(R.dimen.setting_group_image),
							getResources().getDimensionPixelSize(R.dimen.setting_group_image))
					.centerCrop().transform(circleTransformation)
					.into(groupImageView);
		}

		// Listeners for editing the name and image are added only for the admin, and nothing here
		// removes them again.
		if (adminUser != null
				&& adminUser.getId() == AppPreferences.getInstance(this)
				.getUserId()) {
			groupNameView.setOnClickListener(this);
			groupImageView.setOnClickListener(this);
		}

		if (adminUser != null
				&& adminUser.getId() == AppPreferences.getInstance(this)
				.getUserId()) {
			inviteManageView.setText(getString(R.string.invite_manage));
		} else {
			inviteManageView.setText(getString(R.string.invite_participants));
		}
		if (adminUser != null) {
			adminLayout.setVisibility(View.VISIBLE);
			if (adminUser.getProfileImage() != null) {
				loadAvatar(adminUser.getProfileImage(),
						R.dimen.adapter_search_friends_iv_avatar_size,
						adminAvatarView);
			} else {
				Picasso.with(this).load(R.drawable.default_avatar)
						.resize(getResources().getDimensionPixelSize(R.dimen.adapter_search_friends_iv_avatar_size),
								getResources().getDimensionPixelSize(R.dimen.adapter_search_friends_iv_avatar_size))
						.centerInside().transform(avatarTransformation)
						.into(adminAvatarView);
			}
			// An admin who is the current user shows as Me. Another admin shows first and last
			// name only when both are known; otherwise the previous text stays.
			if (adminUser.getId() == AppPreferences.getInstance(this)
					.getUserId()) {
				adminNameView.setText("Me");
			} else if (adminUser.getFirstName() != null
					&& adminUser.getLastName() != null) {
				adminNameView.setText(adminUser
						.getFirstName().concat(" ")
						.concat(adminUser.getLastName())
				);
			}
		} else {
			// The admin row is hidden when no admin is known. It is shown again once an admin is
			// bound.
			adminLayout.setVisibility(View.GONE);
		}

		if (room.getSubscribers() != null) {
			participants.clear();
			for (User partiticapnt : room.getSubscribers()) {
				// The admin is excluded by id; when no admin is known, every subscriber is kept.
				if (adminUser == null
						|| partiticapnt.getId() != adminUser.getId()) {
					participants.add(partiticapnt);
				}
			}
			// Sorted by the natural ordering of User.
			Collections.sort(participants);
			participantsCountView.setText("Participants"
					.concat(" ")
					.concat(" (")
					.concat(String.valueOf(participants.size()))
					.concat(")"));
			participantsAdapter.notifyDataSetChanged();
		}

		// The mute state is read only when the room has extra data; otherwise the switch is turned
		// off.
		if (room.getExtra() != null) {
			muteSwitch.setChecked(room.isMuted());
		} else {
			muteSwitch.setChecked(false);
		}
	}

	/**
	 * size is a dimension resource id, resolved to pixels for both width and height. On a load
	 * error the default avatar is drawn with the same size and crop.
	 */
	private void loadAvatar(final String url, final int size, final ImageView imageView) {
		Picasso.with(this).load(Uri.parse(url))
				.resize(getResources().getDimensionPixelSize(size),
						getResources().getDimensionPixelSize(size)).centerInside()
				.transform(avatarTransformation).into(imageView, new Callback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError() {
				Picasso.with(ChatSettingActivity.this)
						.load(R.drawable.default_avatar)
						.resize(getResources().getDimensionPixelSize(size),
								getResources().getDimensionPixelSize(size))
						.centerInside()
						.transform(avatarTransformation).into(imageView);
			}
		});
	}

	/**
	 * The parameter is the permission mode, sent as PARTICIPANT_FRAGMENT. roomId goes as an int
	 * extra, and the result comes back with code 41.
	 */
	private void openManagerSubscriber(final ChatPermission fragment) {
		Intent intent = new Intent(this,
				ManagerSubscriberChatActivity.class);
		intent.putExtra("PARTICIPANT_FRAGMENT", fragment);
		intent.putExtra("ID_ROOM", roomId);
		startActivityForResult(intent, 41);
	}

	@Override
	public void requestStoragePermission() {
		if (openGalleryIfPermitted() == false) {
			ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE},
					2);
		}
	}

	@Override
	public void requestCameraPermission() {
		if (startTakePhotoIfPermitted() == false) {
			ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE},
					1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				openGalleryIfPermitted();
				break;
			}
			case 1: {
				startTakePhotoIfPermitted();
				break;
			}
		}
	}

	/**
	 * Sends {"name": name} for this room with token 39 and shows progress, which handleMessage
	 * hides when the next message arrives. If building the JSON throws, no request is sent, but
	 * progress is still shown.
	 */
	public void updateRoomName(String name) {
		JSONObject data = new JSONObject();
		try {
			data.put("name", name);
			LoomService.startSyncRequest(ChatSettingActivity.this,
					ChatSettingActivity.this,
					"http://api.chat-rooms.example/api/rooms/"
							.concat(AppUtils.quote(String.valueOf(roomId)))
							.concat("/"), 39, data.toString());
		} catch (Exception e) {
		}
		ErrorNotifier.getInstance().showProgress(this);
	}

	/**
	 * Uploads the picked image URI to the room endpoint with token 40; called for both camera and
	 * gallery results.
	 */
	public void uploadRoomImage(Uri uri) {
		LoomService.startSyncWithData(this,
				ChatSettingActivity.this,
				"http://api.chat-rooms.example/api/rooms/"
						.concat(String.valueOf(roomId)).concat("/"), uri,
				40);
		ErrorNotifier.getInstance().showProgress(this);
	}

	@Override
	public boolean handleMessage(final Message msg) {
		switch (msg.what) {

			// Messages 142 and 144 carry a parceled room and redraw from it without storing it in
			// room. 144 is ignored when that room has no subscribers.
			case 142: {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					Room roomInfo = bundle.getParcelable("ROOM_INFO");
					if (roomInfo != null) {
						bindRoom(roomInfo);
					}
				}
				break;
			}

			// 201 and 203 show the same error 5 that is shown when offline; 204 shows success.
			case 201: {
				ErrorNotifier.getInstance().showError(this, 5);
				break;
			}

			case 203: {
				ErrorNotifier.getInstance().showError(this, 5);
				break;
			}

			case 204:
				ErrorNotifier.getInstance().showSuccess(this);
				break;

			case 144: {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					Room updatedRoom =
							bundle.getParcelable("UPDATE_ROOM_INFO");
					if (updatedRoom != null) {
						if (updatedRoom.getSubscribers() != null) {
							bindRoom(updatedRoom);
						}
					}
				}
				break;
			}

			// The title passed on is the toolbar text. NEXT_URL is added only when another page of
			// pinned messages exists. A missing bundle still opens the screen, just without
			// messages.
			case 146: {
				Bundle bundle = msg.getData();

				Intent intent = new Intent(ChatSettingActivity.this,
						PinnedActivity.class);
				intent.putExtra("TITLE_BAR", titleView.getText());
				intent.putExtra("ID_ROOM", roomId);
				if (bundle != null) {
					ListPinnedMessage listPinnedMessage = bundle
							.getParcelable("LIST_PINNED_MESSAGE");
					if (listPinnedMessage != null) {
						if (listPinnedMessage.getNext() != null) {
							intent.putExtra("NEXT_URL",
									listPinnedMessage.getNext());
						}
						intent.putParcelableArrayListExtra(
								"LIST_PINNED_MESSAGE",
								listPinnedMessage.getResults());
					}
				}
				startActivityForResult(intent,
						41);
				break;
			}

			// 147 starts LoomActivity on the chat tab with the new-task and clear-task flags, then
			// finishes this screen.
			case 147: {
				Intent intent = new Intent(this, LoomActivity.class);
				intent.putExtra("LOOM_ACTION", HomeTab.CHAT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				break;
			}

			default:
				break;
		}
		trackScreen();
		return false;
	}

	/**
	 * Hides the progress indicator if one is showing, tagged with this class name.
	 */
	protected void trackScreen() {
		if (ErrorNotifier.getInstance().isProgressShowing() == true) {
			ErrorNotifier.getInstance().hideProgress(this.getClass().getName());
		}
	}

	/**
	 * Starts TakePhotoActivity with request code 1 only when camera, read storage and write
	 * storage are all granted, and returns whether it did.
	 */
	private boolean startTakePhotoIfPermitted() {
		boolean hasPermission = false;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			hasPermission = true;

			Intent intent = new Intent(this, TakePhotoActivity.class);
			startActivityForResult(intent, 1);
		}
		return hasPermission;
	}

	/**
	 * Opens the system picker for any image type with request code 2 only when both storage
	 * permissions are granted, and returns whether it did.
	 */
	private boolean openGalleryIfPermitted() {
		boolean hasPermission = false;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			hasPermission = true;

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, 2);
		}
		return hasPermission;
	}

	/**
	 * The positive button shows progress and sends the leave request with token 44 and an empty
	 * body; the reply comes back through handleMessage.
	 */
	private void showLeaveDialog() {
		if (leaveDialog == null) {
			leaveDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.leave_and_delete))
					.setMessage(getString(R.string.sure_you_want_leave))
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									leaveDialog.dismiss();
								}
							}
					)
					.setPositiveButton(getString(R.string.leave),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									ErrorNotifier.getInstance().showProgress(ChatSettingActivity.this);
									LoomService.startSyncRequest(ChatSettingActivity.this,
											ChatSettingActivity.this,
											"http://api.chat-rooms.example/api/rooms/" + roomId
													+ "/leave/",
											44, "");
									leaveDialog.dismiss();
								}
							}
					).create();
		}
		leaveDialog.show();
	}

	/**
	 * Cancel goes through DismissDialogListener to dismissAdminLeaveDialog; the appoint button
	 * goes through DialogClickListener.
	 */
	private void showAdminLeaveDialog() {
		if (leaveAdminDialog == null) {
			leaveAdminDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.leave_and_delete))
					.setMessage(getString(R.string.text_leave_dialog_admin))
					.setNegativeButton(getString(R.string.cancel), DismissDialogListener.create(this))
					.setPositiveButton(getString(R.string.appoint_big),
							DialogClickListener.create(this)
					).create();
		}
		leaveAdminDialog.show();
	}

	/**
	 * Package-private so the listener classes can call it; both arguments are ignored.
	 */
	void dismissAdminLeaveDialog(DialogInterface dialog, int which) {
		leaveAdminDialog.dismiss();
	}

	/**
	 * Opens the manager screen in APPOINT_USER mode, returning with code 41 so the room reloads,
	 * and closes the admin dialog.
	 */
	void appointUser(DialogInterface dialog, int which) {
		Intent intent = new Intent(this,
				ManagerSubscriberChatActivity.class);
		intent.putExtra("PARTICIPANT_FRAGMENT",
				ChatPermission.APPOINT_USER);
		intent.putExtra("ID_ROOM", roomId);
		startActivityForResult(intent, 41);
		leaveAdminDialog.dismiss();
	}

	private void loadRoom() {
		// Reads the room from the local store and runs it through a chain: filter, map, expand
		// into subscribers, map each user, filter, collect into a sorted list, and map the list.
		// The list is handed to UserListConsumer on the main thread, and any error goes to
		// ErrorAction, which calls onLoadError.
		rx.Observable.just(DbStore.getRoom(context, roomId))
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.filter(RoomMapper.getInstance())
				.map(ActivityRoomMapper.create(this))
				.flatMap(RoomInfoMapper.getInstance())
				.map(ActivityUserMapper.create(this))
				.filter(UserInfoMapper.getInstance())
				.toSortedList()
				.map(ActivityUserListMapper.create(this))
				.subscribe(UserListConsumer.create(this), ErrorAction.create(this));
	}

	// Filter step of the room loading chain.
	static Boolean isRoomPresent(final Room room) {
		return room != null;
	}

	/**
	 * Stores the room and returns it unchanged, so it can sit inside a map step.
	 */
	Room setRoom(final Room _room) {
		this.room = _room;
		return _room;
	}

	// Emits the subscribers of the loaded room one by one.
	static rx.Observable subscribersOf(final Room room) {
		// Needs a non-null room with a non-null subscriber list.
		return rx.Observable.from(room.getSubscribers());
	}

	// Keeps the admin aside; only the other users are passed on.
	User cacheAdminUser(User user) {
		// Example: subscribers A (admin), B and C come out as null, B, C, and A is kept in
		// adminUser. With several admins, the last one seen stays.
		if (user.isAdmin()) {
			this.adminUser = user;
			user = null;
		}
		return user;
	}

	// Filter step that drops the admin cleared by cacheAdminUser.
	static Boolean isUserPresent(final User user) {
		return user != null;
	}

	/**
	 * Refills the shared list in place and returns the same list so the chain can continue.
	 */
	List replaceParticipants(final List list) {
		participants.clear();
		participants.addAll(list);
		return list;
	}

	/**
	 * The list argument is not used. bindRoom redraws from room and rebuilds participants from its
	 * subscribers.
	 */
	void onParticipantsLoaded(final List participants) {
		bindRoom(room);
	}

	/**
	 * On a failed load, the last known room is redrawn if there is one.
	 */
	void onLoadError(final Throwable t) {
		if (room != null) {
			bindRoom(room);
		}
	}

	/**
	 * Looks for the first subscriber whose isAdmin is true on an io thread and hands it to
	 * UserConsumer on the main thread. Meanwhile the list is refilled at once with all
	 * subscribers, the admin included.
	 */
	private void refreshParticipants() {
		if (room != null && room.getSubscribers() != null) {
			rx.Observable.from(room.getSubscribers())
					.filter(UserAdminFunc.instance())
					.take(1)
					.subscribeOn(rx.schedulers.Schedulers.io())
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(UserConsumer.create(this));
			participants.clear();
			participants.addAll(room.getSubscribers());
			participantsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Redraws with the new admin; room must already be set, because bindRoom reads it.
	 */
	void setAdminUser(final User user) {
		this.adminUser = user;
		bindRoom(room);
	}
}
