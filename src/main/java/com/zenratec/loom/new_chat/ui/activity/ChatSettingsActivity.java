/*
 * Screen for one chat room's settings. It reads the room id from the intent, loads the room
 * asynchronously through DbQueryHandler, and fills the name field, mute switch and member list
 * once onQueryComplete returns. Toggling mute, confirming leave, or pressing Up with a changed
 * name starts a GCIntentService request tagged with this class's simple name. Replies come back on
 * the event bus, and only ResultEvents carrying that tag are handled; they then update or delete
 * the local database rows. The room field stays null until the query completes, so the methods
 * that use it assume the load has finished.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.zenratec.loom.R;
import com.zenratec.loom.db.cursor.CursorMapper;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.room.RoomExtra;
import com.zenratec.loom.db.entity.room.RoomSoundState;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;
import com.zenratec.loom.new_chat.io.bus.event.ResultEvent;
import com.zenratec.loom.io.event.model.TypedEvent;
import com.zenratec.loom.io.rest.request.ApiUrlBuilder;
import com.zenratec.loom.io.rest.request.NotificationRequests;
import com.zenratec.loom.new_chat.io.bus.event.PayloadEvent;
import com.zenratec.loom.new_chat.io.service.GCIntentService;
import com.zenratec.loom.new_chat.ui.adapter.MemberAdapter;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.ToastUtils;
import com.zenratec.loom.util.receiver.NetworkStateReceiver;

import java.util.ArrayList;

/**
 * The activity is its own click, switch and database-query listener, so every callback for the
 * screen arrives on this one instance.
 */
public class ChatSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DbQueryHandler.QueryListener {

    private static final String LOG_TAG = ChatSettingsActivity.class.getSimpleName();


    // VIEWS

    private SwitchCompat muteSwitch;

    private EditText groupNameField;

    private TextView memberAmountText;
    private RecyclerView membersList;
    private TextView leaveText;


    // UTILS

    private Room room;
    /**
     * Created in init with this activity as listener, so its results come back through
     * onQueryComplete and onDeleteComplete, keyed by token.
     */
    private DbQueryHandler databaseHandler;
    /**
     * The same list instance is handed to membersAdapter and searched by findOwner.
     * bindRoomToViews refills it in place, so the adapter never needs a new list.
     */
    private ArrayList<User> members;

    private MemberAdapter membersAdapter;


    // LIFECYCLE

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chat_settings;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any progress indicator a pending leave or rename request left showing, then stops
        // receiving network and event broadcasts.
        ErrorNotifier.getInstance().hideProgress(getClass());
        NetworkStateReceiver.unregister(this);
        EventManager.unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any request can be started from this screen, so replies tagged for it
        // always reach onEventReceived.
        EventManager.register(this);
        // Order matters: initViews must run before init, which attaches the adapter to
        // membersList, and before loadRoomFromIntent, whose query result is bound into the views.
        initViews();
        bindClickListeners();
        init();
        setScreenTitle();
        loadRoomFromIntent();
    }


    // OPTIONS MENU

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through saveRoomName. That method closes the screen itself when the name
                // is unchanged; otherwise the screen stays open while the rename request runs or
                // the empty-name toast shows.
                saveRoomName();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // EVENTS

    @Subscribe
    public void onEventReceived(BaseEvent event) {
        // TypedEvents are handled from any sender. ResultEvents are handled only when their
        // message equals this class's simple name, the tag given to every startSync call here.
        if (event instanceof TypedEvent) {
            handleGenericEvent((TypedEvent) event);
        } else if (event instanceof ResultEvent && event.getMessage().equals(ChatSettingsActivity.class.getSimpleName())) {
            handleTaggedEvent((ResultEvent) event);
        }
    }


    private void handleGenericEvent(TypedEvent event) {
        switch (event.getEventType()) {

        }
    }


    private void handleTaggedEvent(ResultEvent event) {
        // Every tagged result, success or error, ends the progress shown by leaveRoom or
        // saveRoomName.
        ErrorNotifier.getInstance().hideProgress(getClass());

        switch (event.getEventType()) {
            case 112:
                // Deletes the room and its messages from the local database; the delete
                // completions arrive in onDeleteComplete.
                removeRoomLocally();
                break;
            case 113:
                // The payload is a RoomSoundState. The switch is updated first, then the room row
                // is rewritten to match.
                RoomSoundState roomSoundState = (RoomSoundState) event.getPayload();
                muteSwitch.setChecked(roomSoundState.isMuted());
                applySoundState(roomSoundState);
                break;
            case 114:
                finish();
                break;

            // Error results only show a four-second toast and leave the screen open.
            case 201:
                ToastUtils.show(this, getString(R.string.msg_network_connection_error), 4000);
                break;
            case 203:
                String errorMessage = (String) event.getPayload();
                ToastUtils.show(this, getString(R.string.msg_bad_request), 4000);
                break;
            case 299:
                ToastUtils.show(this, getString(R.string.msg_unknown_error), 4000);
                break;

        }
    }


    // DB

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor result) {
        switch (token) {
            case 6:
                // If no room is mapped from the cursor, room stays null and the views stay empty.
                room = CursorMapper.findRoom(result);
                if (room != null) {
                    bindRoomToViews();
                    // Must follow bindRoomToViews, because findOwner searches the members list
                    // that binding has just filled.
                    disableNameEditingIfNotOwner();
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
        switch (token) {
            case 3:
                // Tells other subscribers through a PayloadEvent of type 605 with no payload, then
                // closes this screen.
                EventManager.getEventBus().post(new PayloadEvent<Object>(605, null, null));
                finish();
                break;

        }
    }


    // CLICK LISTENERS

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The mute request is sent only when GCIntentService is not already running; otherwise the
        // toggle changes just the switch.
        if (!AppUtils.isServiceRunning(GCIntentService.class, this)) {
            sendMuteRequest(isChecked);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chat_settings_leave:
                // Leaving asks for confirmation first. ChatSettingsLeaveListener routes the
                // confirming button to onLeaveConfirmed, and DismissDialogListener does nothing
                // for the other one.
                ErrorNotifier.getInstance().showDialog(this,
                        getString(R.string.title_dialog_leave_room),
                        getString(R.string.message_dialog_leave_room),
                        ChatSettingsLeaveListener.create(this),
                        DismissDialogListener.getInstance(),
                        6, true);
                break;

        }
    }


    /**
     * Package-private so ChatSettingsLeaveListener can reach it. The dialog arguments are ignored,
     * and the room loaded from the database is the one left.
     */
    void onLeaveConfirmed(DialogInterface dialogInterface, int i) {
        if (room != null) {
            leaveRoom(room);
        }
    }


    // HELPERS

    private void bindClickListeners() {
        leaveText.setOnClickListener(this);
    }


    private void initViews() {
        muteSwitch = (SwitchCompat) findViewById(R.id.sw_chat_settings_mute_switch);
        groupNameField = (EditText) findViewById(R.id.edt_chat_settings_group_name);
        memberAmountText = (TextView) findViewById(R.id.tv_chat_settings_member_amount);
        membersList = (RecyclerView) findViewById(R.id.rv_chat_settings_members);
        leaveText = (TextView) findViewById(R.id.tv_chat_settings_leave);

    }


    private void setScreenTitle() {
        setToolbarTitle(getString(R.string.screen_chat_settings));
    }


    private void init() {
        databaseHandler = new DbQueryHandler(getContentResolver(), this);

        members = new ArrayList<>();
        membersAdapter = new MemberAdapter(this, members);
        membersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        membersList.setAdapter(membersAdapter);
        membersList.setNestedScrollingEnabled(false);
    }


    public void loadRoomFromIntent() {
        if (getIntent() != null) {
            // A missing extra defaults to 0, which counts as no room and closes the screen, as a
            // null intent does.
            long roomId = getIntent().getLongExtra("EXTRA_ROOM_ID", 0);

            if (roomId != 0) {
                databaseHandler.queryRoomById(roomId);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    private void bindRoomToViews() {
        groupNameField.setText(room.getName());
        muteSwitch.setChecked(room.isMuted());
        // The listener is attached only after the stored mute state is applied, so the setChecked
        // above never sends a mute request.
        muteSwitch.setOnCheckedChangeListener(this);

        // Without a subscriber list, the member count and list keep whatever they showed before.
        if (room.getSubscribers() != null) {
            // With three subscribers, for example, the count string is formatted with "3".
            memberAmountText.setText(getString(R.string.text_tv_chat_settings_member_amount, String.valueOf(room.getSubscribers().size())));

            // Clearing and refilling keeps the same instance the adapter holds, and
            // notifyDataSetChanged makes it redraw.
            members.clear();
            members.addAll(room.getSubscribers());
            membersAdapter.notifyDataSetChanged();
        }


    }


    private void sendMuteRequest(boolean isChecked) {
        // Sends the switch state to the room's mute endpoint. No progress is shown, so the switch
        // stays usable while the request runs.
        GCIntentService.startSync(this,
                ApiUrlBuilder.buildUrl("/api/rooms/" + room.getId() + "/mute/"),
                64,
                NotificationRequests.muteRequest(isChecked),
                getClass().getSimpleName());
    }


    private void leaveRoom(Room room) {
        // Progress stays visible until handleTaggedEvent or onDestroy hides it.
        ErrorNotifier.getInstance().showProgress(this);

        GCIntentService.startSync(this,
                ApiUrlBuilder.buildUrl("/api/rooms/" + room.getId() + "/leave/"),
                63,
                getClass().getSimpleName());
    }


    private void removeRoomLocally() {
        // Both deletes use the loaded room's id; their results come back through onDeleteComplete.
        databaseHandler.deleteRoom(room.getId());
        databaseHandler.deleteMessages(room.getId());
    }


    private void saveRoomName() {
        // The trimmed text is compared with the stored name. A stored "Team" with the field
        // holding "Team  " counts as unchanged, so the screen just closes.
        String name = groupNameField.getText().toString().trim();

        if (room == null || room.getName().equals(name)) {
            finish();
        } else {
            boolean isValidated = true;

            // A name that is empty after trimming is rejected with a three-second toast, and no
            // request is sent.
            if (name.trim().length() == 0) {
                isValidated = false;
                ToastUtils.show(this, getString(R.string.msg_edt_error, getString(R.string.msg_edt_chat_name_error)), 3000);
            }

            if (isValidated) {
                AppUtils.hideKeyboard(this);

                ErrorNotifier.getInstance().showProgress(this);

                // The request carries the trimmed name; the screen stays open until a tagged
                // result arrives.
                GCIntentService.startSync(this,
                        ApiUrlBuilder.buildUrl("/api/rooms/" + room.getId() + "/"),
                        65,
                        NotificationRequests.roomNameRequest(name),
                        getClass().getSimpleName());
            }
        }
    }


    private void applySoundState(RoomSoundState roomSoundState) {
        // Keeps the mute flag in the room and in its extra in step, then writes the whole room
        // back through the database handler.
        RoomExtra roomExtra = room.getExtra();
        roomExtra.setMuted(roomSoundState.isMuted());

        room.setMuted(roomSoundState.isMuted());
        room.setExtra(roomExtra);

        databaseHandler.updateRoom(room);
    }


    private void disableNameEditingIfNotOwner() {
        // If no member is flagged admin, nothing is disabled and anyone may edit the name.
        if (findOwner() == null) {
            return;
        }

        // For example, an admin id of 7 and a stored user id of 12 disables the field; if both are
        // 12, editing stays on.
        if (findOwner().getId() != AppPreferences.getInstance(this).getUserId()) {
            groupNameField.setEnabled(false);
        }
    }


    @Nullable
    private User findOwner() {
        // Returns the first member flagged admin, in list order.
        for (User user : members) {
            if (user.isAdmin()) {
                return user;
            }
        }

        return null;
    }
}
