/*
 * Settings screen for one chat room, identified by the ID_ROOM extra. On create it registers for
 * bus events, binds views, and requests the room details through LoomService, showing progress
 * until handleMessage gets a reply. That reply fills the title and the mute switch. A toolbar
 * action fetches pinned messages and opens PinnedActivity. The permission and photo helpers launch
 * a camera or gallery picker, and the chosen image is uploaded as the room photo. Whatever its
 * code, each reply ends by dismissing any ErrorNotifier display that is showing.
 */
package com.zenratec.loom.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;
import com.zenratec.loom.new_chat.io.bus.event.DataEvent;
import com.zenratec.loom.ui.activity.chat_setting_activity.ChatSettingActivity;
import com.zenratec.loom.ui.dialog.EditGroupNameDialog;
import com.zenratec.loom.ui.dialog.SelectTakePhotoDialog;
import com.zenratec.loom.ui.observable.EventObserver;
import com.zenratec.loom.ui.view.SwitchMute;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.ListPinnedMessage;

public class IndividualChatSettingActivity extends AppCompatActivity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, EventObserver {

	private static final String LOG_TAG = ChatSettingActivity.class.getSimpleName();
	private SwitchMute muteSwitch;
	private ImageView backButton;
	private TextView titleText;

	/**
	 * Room id from the ID_ROOM extra, 0 when absent. It is used to build each room request and to
	 * match deletion events.
	 */
	private long roomId;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first and unregistered in onDestroy, so onEventReceived can fire for the
		// activity's whole lifetime.
		EventManager.register(this);
		setContentView(R.layout.activity_individual_setting);
		initViews();
		bindListeners();
		loadRoomInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean handled;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These request codes match the ones this activity starts: 1 is TakePhotoActivity, 2 is
		// the gallery picker and 41 is PinnedActivity. Both photo sources upload whatever content
		// Uri they return, and a result without a Uri is skipped.
		switch (requestCode) {
			case 1:
				if (data != null && data.getData() != null) {
					uploadRoomPhoto(data.getData());
				}
				break;

			case 2:
				if (data != null && data.getData() != null) {
					uploadRoomPhoto(data.getData());
				}
				break;

			// After PinnedActivity closes, the room id is read again and the room is reloaded with
			// the same request loadRoomInfo sends, whatever the result code.
			case 41: {
				if (getIntent() != null) {
					roomId = getIntent().getLongExtra("ID_ROOM", 0);
					LoomService.startSimpleSync(this, this, "http://api.service.example/api/rooms/" + roomId + "/", 37);
					ErrorNotifier.getInstance().showProgress(this);
				}
				break;
			}
			default:
				break;
		}

	}

	@Override
	protected void onDestroy() {
		EventManager.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.tv_group_name:
				// Renaming needs the network; offline, ErrorNotifier error 5 is shown instead of
				// the dialog. The dialog receives this screen's intent extras as its arguments.
				if (AppUtils.isNetworkAvailable(this)) {
					EditGroupNameDialog dialog = EditGroupNameDialog.newInstance(getIntent().getExtras());
					dialog.show(getSupportFragmentManager(), EditGroupNameDialog.class.toString());
				} else {
					ErrorNotifier.getInstance()
							.showError(this, 5);
				}
				break;
			case R.id.iv_back:
				finish();
				break;

			case R.id.iv_group_setting:
				SelectTakePhotoDialog selectPhotoDialog = SelectTakePhotoDialog.newInstanceWithArgs(getIntent().getExtras());
				selectPhotoDialog.show(getSupportFragmentManager(), EditGroupNameDialog.class.toString());

				break;
			case R.id.tv_toolbar_title:
				finish();
				break;
			case R.id.iv_add_friends:
				// Reply 146 opens PinnedActivity with the room's pinned messages.
				LoomService.startSimpleSync(this, this, "http://api.service.example/api/rooms/" + roomId + "/pinned_messages/", 43);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {

	}

	/**
	 * Only relabels the switch On or Off. This activity sends no request of its own here.
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		setSwitchText(isChecked);
	}

	@Subscribe
	public void onEventReceived(final BaseEvent event) {
		// Event 403 passes an updated room to ErrorNotifier only when the room has a subscriber
		// list. Event 405 acts only if the deleted room is the one shown here.
		if (event instanceof DataEvent) {
			if (((DataEvent) event).getEventType() == 403) {
				Room room = (Room) ((DataEvent) event).getPayload();
				if (room != null && room.getSubscribers() != null) {
					ErrorNotifier.getInstance().onRoomUpdated(room, this);
				}
			} else if (((DataEvent) event).getEventType() == 405) {
				Room room = (Room) ((DataEvent) event).getPayload();
				if (roomId == room.getId()) {
					ErrorNotifier.getInstance()
							.onRoomDeleted(this);
				}
			}
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		titleText.setOnClickListener(this);
		muteSwitch.setOnCheckedChangeListener(this);
	}

	private void setSwitchText(final boolean isChecked) {
		if (isChecked) {
			muteSwitch.setText(getString(R.string.on));
		} else {
			muteSwitch.setText(getString(R.string.off));
		}
	}

	private void initViews() {

		muteSwitch = (SwitchMute) findViewById(R.id.sw_mute);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.tb);
		if (toolbar != null) {
			titleText = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
			backButton = (ImageView) toolbar.findViewById(R.id.iv_back);
			ImageView addFriendsButton = (ImageView) toolbar.findViewById(R.id.iv_add_friends);
			addFriendsButton.setOnClickListener(this);
			backButton.setOnClickListener(this);
		}
	}

	/**
	 * Reads the room id, gives it to the mute switch, and requests the room. The reply comes back
	 * to handleMessage as code 142 or an error code.
	 */
	private void loadRoomInfo() {
		if (getIntent() != null) {
			roomId = getIntent().getLongExtra("ID_ROOM", 0);
			muteSwitch.setRoomId(roomId);
			LoomService.startSimpleSync(this, this, "http://api.service.example/api/rooms/" + roomId + "/", 37);
			ErrorNotifier.getInstance().showProgress(this);
		}

	}

	/**
	 * The title shows the fixed settings string, not the room name; the name is only checked for
	 * presence. setChecked fires onCheckedChanged when the value changes, so the switch label
	 * follows the muted state.
	 */
	private void bindRoomInfo(final Room room) {
		if (room.getName() != null) {
			titleText.setText(getString(R.string.settings));
		}

		muteSwitch.setRoomId(room.getId());
		muteSwitch.setChecked(room.isMuted());
	}

	/**
	 * Opens the gallery at once if the permissions are already held. Otherwise it asks for storage
	 * permissions with code 2, and onRequestPermissionsResult tries the open again.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void requestStoragePermission() {
		if (!openGalleryIfPermitted()) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void requestCameraPermission() {
		if (!openCameraIfPermitted()) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1
			);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
		// Each code only re-checks permissions. The picker opens only if every needed permission
		// is now granted, so a denial opens nothing and asks nothing further.
		switch (requestCode) {
			case 1: {
				openCameraIfPermitted();
				break;
			}
			case 2: {
				openGalleryIfPermitted();
				break;
			}
		}
	}

	/**
	 * Sends the image Uri to the room path built from roomId; for example, room 12 gives a path
	 * ending rooms/12/. Progress shows until a reply reaches handleMessage.
	 */
	public void uploadRoomPhoto(final Uri uri) {
		LoomService.startSyncWithData(this, this, "http://api.service.example/api/rooms/".concat(String.valueOf(roomId)).concat("/"), uri, 40);
		ErrorNotifier.getInstance().showProgress(this);
	}

	@Override
	public boolean handleMessage(final Message msg) {
		Bundle bundle;
		// Codes 142 and 144 both rebind the room from the bundle, but under different keys:
		// ROOM_INFO and UPDATE_ROOM_INFO.
		switch (msg.what) {
			case 142:
				bundle = msg.getData();
				if (bundle != null) {
					final Room room = bundle.getParcelable("ROOM_INFO");
					if (room != null) {
						bindRoomInfo(room);
					}
				}
				break;
			case 144:
				bundle = msg.getData();
				if (bundle != null) {
					final Room room = bundle.getParcelable("UPDATE_ROOM_INFO");
					if (room != null) {
						bindRoomInfo(room);
					}
				}
				break;
			case 146: { //pinned
				bundle = msg.getData();
				// PinnedActivity opens even when the bundle has no list, with the current title
				// and room id. NEXT_URL is added only when getNext is non-null, and the result
				// comes back as request 41.
				Intent intent = new Intent(this, PinnedActivity.class);
				intent.putExtra("TITLE_BAR", titleText.getText());
				intent.putExtra("ID_ROOM", roomId);
				if (bundle != null) {
					final ListPinnedMessage listPinnedMessage = bundle.getParcelable("LIST_PINNED_MESSAGE");
					if (listPinnedMessage != null) {
						if (listPinnedMessage.getNext() != null) {
							intent.putExtra("NEXT_URL", listPinnedMessage.getNext());
						}
						intent.putParcelableArrayListExtra("LIST_PINNED_MESSAGE", listPinnedMessage.getResults());
					}
				}
				startActivityForResult(intent, 41);
				break;
			}
			case 147:
				// Returns to LoomActivity's chat tab. CLEAR_TASK removes this screen and
				// everything below it from the task.
				final Intent intent = new Intent(this, LoomActivity.class);
				intent.putExtra("LOOM_ACTION", UiEnums.HomeTab.CHAT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				break;

			case 201: {
				ErrorNotifier.getInstance().showError(this, 5);
				break;
			}

			case 203: {
				ErrorNotifier.getInstance().showError(this, 5);
				break;
			}
			case 204: {
				ErrorNotifier.getInstance().showAuthError(this);
			}
		}
		// Runs after every code, including unknown ones, and dismisses whatever ErrorNotifier is
		// showing at that point.
		saveCurrentScreen();
		return false;
	}

	protected void saveCurrentScreen() {
		if (ErrorNotifier.getInstance().isShowing()) {
			ErrorNotifier.getInstance().dismiss(getClass().getName());
		}
	}

	/**
	 * The camera needs all three permissions, the same set requested with code 1. It returns true
	 * when TakePhotoActivity was launched, so the caller knows no permission request is needed.
	 */
	private boolean openCameraIfPermitted() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startActivityForResult(new Intent(this, TakePhotoActivity.class), 1);
			return true;
		}
		return false;
	}

	/**
	 * ACTION_GET_CONTENT with an image type and CATEGORY_OPENABLE lets the user pick any openable
	 * image. The chosen Uri returns under request 2.
	 */
	private boolean openGalleryIfPermitted() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Intent photoPickerIntent = new Intent();
			photoPickerIntent.setType("image/*");
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(photoPickerIntent, 2);
			return true;
		}
		return false;
	}
}
