/*
 * Shows one chat room's messages and lets the user send, resend, copy and delete them, keeping the
 * displayed list in an id-keyed ordered map that the adapter reads directly. Startup is a chain of
 * asynchronous database callbacks: the room lookup leads to the room-cursor and user lookups, and
 * those lead to a recent-messages query whose rows fill the list. Server fetches go through
 * GCIntentService and come back as bus events, after which the room's messages are re-read from
 * the database. The shared loadMode field is set when each fetch or query starts and decides how
 * the returned rows merge into the list. Socket events add, update, remove or mark messages and
 * drive a typing indicator. Outgoing text is inserted into the database first and is sent over the
 * socket from the insert callback.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.common.eventbus.Subscribe;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenratec.loom.R;
import com.zenratec.loom.app.LoomApplication;
import com.zenratec.loom.db.cursor.CursorMapper;
import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.message.MessageResults;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.room.RoomCursor;
import com.zenratec.loom.db.entity.user.Typing;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.io.gcm.GcmNotifier;
import com.zenratec.loom.io.gcm.GcmPendingStore;
import com.zenratec.loom.logic.retrofitTemplate.ApiResult;
import com.zenratec.loom.logic.retrofitTemplate.RetrofitClient;
import com.zenratec.loom.new_chat.io.api.url.ApiUrls;
import com.zenratec.loom.new_chat.io.api.url.RequestBodyBuilder;
import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;
import com.zenratec.loom.new_chat.io.bus.event.ConnectionEvent;
import com.zenratec.loom.new_chat.io.bus.event.DataEvent;
import com.zenratec.loom.new_chat.io.bus.event.ResultEvent;
import com.zenratec.loom.new_chat.io.bus.event.SimpleEvent;
import com.zenratec.loom.new_chat.io.bus.event.SyncEvent;
import com.zenratec.loom.new_chat.io.service.GCIntentService;
import com.zenratec.loom.new_chat.io.service.SocketService;
import com.zenratec.loom.new_chat.ui.adapter.ChatMessageAdapter;
import com.zenratec.loom.ui.activity.IndividualChatSettingActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.chat_setting_activity.ChatSettingActivity;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.DateUtils;
import com.zenratec.loom.util.KeyboardWatcher;
import com.zenratec.loom.util.NetworkStatus;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.ToastUtils;
import com.zenratec.loom.util.receiver.NetworkStateReceiver;

import rx.Subscriber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.collections4.OrderedMapIterator;
import org.apache.commons.collections4.map.ListOrderedMap;
import org.joda.time.Instant;

/**
 * Serves as its own listener for refresh, text changes, clicks, database callbacks and adapter
 * callbacks, so every entry point reads and writes the same fields; room stays null until the room
 * query returns, and most handlers dereference it.
 */
public class ChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnClickListener, DbQueryHandler.QueryListener, ChatMessageAdapter.ChatMessageListener {

    private static final String LOG_TAG = ChatActivity.class.getSimpleName();

    private EditText inputEditText;
    private ImageView sendButton;
    private RecyclerView messagesRecyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout newMessagesBadge;
    private ImageView  backButton, settingButton;

    private LinearLayoutManager layoutManager;
    /**
     * Displayed messages, oldest first, keyed by message id. List position equals adapter position
     * because init builds the adapter on this same instance, so every change here must be followed
     * by a matching notify call. Locally queued messages carry negated clock times as ids, and the
     * typing indicator uses key 0.
     */
    private ListOrderedMap<Long, ChatMessage> messages;
    private ChatMessageAdapter messagesAdapter;

    /**
     * Message last long-pressed; handleResponse reads it when the delete response arrives, long
     * after the dialog callback has returned.
     */
    private ChatMessage selectedMessage;

    /**
     * Index of the anchor message for the next newer-messages fetch, set by a 302 sync event to
     * the last message with status 0, 3 or 1; -1 means no anchor. refreshMessageList uses it to
     * choose between scrolling and showing the badge, then resets it.
     */
    private int pendingFetchIndex = -1;

    private DbQueryHandler chatDbHandler;
    /**
     * True once a typing status has gone out for the current burst of keystrokes, so only one is
     * sent until StopTypingTask clears it.
     */
    private boolean isTypingSent;
    /**
     * Set when send is pressed so that the text change caused by clearing the input in sendMessage
     * is not reported as typing; onTextChanged consumes it.
     */
    private boolean suppressTypingEvent;
    /**
     * Merge mode for the next message rows: 4 for the first load after startup, 1 for a full
     * reload of the latest page, 2 for messages newer than an anchor, 5 for older messages
     * prepended at the top. requestMessages and a few direct assignments set it before the work
     * starts, and handleMessageResultEvent and onQueryComplete read it when results arrive.
     */
    private int loadMode;
    /**
     * Nonzero when the activity was opened with a notification id extra; refreshMessageList then
     * always scrolls to the bottom instead of showing the badge.
     */
    private int notificationId;
    /**
     * Server url for the next older page, taken from the stored room cursor or from saveRoomUri;
     * an empty string means there is no further page, and onRefresh then reads older rows from the
     * database instead.
     */
    private String messagesUri;
    private LinearLayout titleLayout;

    private User currentUser;
    private Room room;
    private long roomId;
    private FirebaseAnalytics firebaseAnalytics;
    private boolean isIndividual;

    /**
     * Request headers for the REST delete call, filled in onCreate with the stored user token.
     */
    private HashMap<String, String> headers = new HashMap<>();

    /**
     * One reusable placeholder row used as the typing indicator. Its id 0 makes it key 0 in the
     * map, so adding it again moves the single entry rather than duplicating it, and handleTyping
     * removes it by that key.
     */
    private ChatMessage typingMessage = new ChatMessage(0, null, 0L, null, 0L, new User(), false, null, "typing", 0);

    /**
     * Users currently typing in this room, keyed by user id so that repeated typing events from
     * one user count once.
     */
    private HashMap<Long, User> typingUsers;

    /**
     * Posts stopTypingRunnable 3000 ms after the latest keystroke; beforeTextChanged cancels the
     * pending post on every change.
     */
    private Handler typingHandler;
    private Runnable stopTypingRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.register(this);
        headers.put("Authorization", "Token".concat(" ").concat(AppPreferences.getInstance(ChatActivity.this).getUserToken()));
        KeyboardWatcher.attachKeyboardListener(this, getWindow().getDecorView());
        initViews();
        setListeners();
        init();
        readIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        newMessagesBadge.setVisibility(View.GONE);

        if (room != null) {
            // Marks this room as current in GcmPendingStore and clears its notifications; onStop
            // and onDestroy reset the id.
            GcmPendingStore.setCurrentId(room.getId());
            GcmNotifier.cancelRoomNotifications(this, room);

            // When the socket is missing or disconnected, everything after the last message with
            // status 0, 3 or 1 is fetched in mode 2, and then the socket is reconnected. For
            // example, room 7 gives /api/rooms/7/messages/?page_size=all&created_after= followed
            // by that message's createdAt.
            io.socket.client.Socket current = SocketService.socket;
            if (current == null || !current.connected()) {
                int pendingIndex = findLastPendingIndex(messages);
                if (messages.size() > 0 && pendingIndex >= 0) {
                    requestMessages(
                            ApiUrls.buildUrl("/api/rooms/" + room.getId() + "/messages/?page_size=all&created_after=" + messages.getValue(pendingIndex).getCreatedAt()),
                            59,
                            2,
                            room.getId()
                    );
                }
                ((LoomApplication) getApplication()).connectSocket();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GcmPendingStore.resetCurrentId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus so that no further events reach this finished activity, and
        // drops the dialogs and registration that ErrorNotifier keeps for this class.
        EventManager.unregister(this);
        ErrorNotifier.getInstance().dismissDialogs(getClass());
        ErrorNotifier.getInstance().unregister(getClass());
        GcmPendingStore.resetCurrentId();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ChatActivity.this, LoomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("LOOM_ACTION", UiEnums.HomeTab.CHAT);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_new_chat;
    }

    @Subscribe
    public void onEventReceived(BaseEvent event) {
        if (event instanceof ConnectionEvent) {
            handleNetworkEvent((ConnectionEvent) event);
        } else if (event instanceof ResultEvent) {
            if (event.getMessage().equals(ChatActivity.class.getSimpleName()) || ((ResultEvent) event).getEventType() == 112) {
                handleMessageResultEvent((ResultEvent) event);
            }
        } else if (event instanceof SimpleEvent) {
            if (event.getMessage().equals(ChatActivity.class.getSimpleName())) {
                handleScrollEvent((SimpleEvent) event);
            }
        } else if (event instanceof DataEvent) {
            handleRoomEvent((DataEvent) event);
        } else if (event instanceof SyncEvent) {
            handleMessageLoadEvent((SyncEvent) event);
        }
    }

    /**
     * Applies socket-driven changes. The payload's type depends on the event type, and room must
     * already be loaded because several cases compare against its id.
     */
    private void handleRoomEvent(DataEvent event) {
        switch (event.getEventType()) {
            case 406: {
                // A new incoming message is placed in the list, and then the room is marked as
                // read.
                addMessage((ChatMessage) event.getPayload(), true);
                markAsRead();
                break;
            }
            // Room updates for other rooms are ignored. markAsRead also posts a 403 event carrying
            // this room, so its own update comes back through here.
            case 403: {
                if (room != null && room.getId() == ((Room) event.getPayload()).getId()) {
                    room = ((Room) event.getPayload());
                    updateTitle();

                    if (room != null && room.getSubscribers() != null) {
                        ErrorNotifier.getInstance().showRoomDialog(room, this);
                    }
                }
                break;
            }
            case 405: {
                if (room != null && room.getId() == ((Room) event.getPayload()).getId()) {
                    ErrorNotifier.getInstance().showRoomNoticeDialog(this);
                }
                break;
            }
            case 409: {
                // Replaces the matching row's value in place and keeps its key; case 407 below
                // also swaps the key to the message's new id.
                replaceMessage((ChatMessage) event.getPayload());
                break;
            }
            case 408: {
                updateRoomMessageStatus(event);
                break;
            }
            case 407: {
                updateMessage((ChatMessage) event.getPayload());
                break;
            }
            case 410: {
                // Rows are looked up by message id; a message that is not in the list gives -1,
                // and nothing changes.
                int index = indexOfMessage(((ChatMessage) event.getPayload()));
                if (index != -1) {
                    messages.remove(index);
                    messagesAdapter.notifyItemRemoved(index);
                }

                break;
            }
            case 411: {
                ToastUtils.show(ChatActivity.this, getString(R.string.msg_cant_delete_message), 3000);
                break;
            }
            case 412: {
                Typing typing = (Typing) event.getPayload();
                handleTyping(typing);
                break;
            }
        }
    }

    /**
     * Sync event 301 starts the server fetch that matches the current state, and 302 records the
     * anchor that a later 301 will use, so 302 must arrive first to take effect.
     */
    private void handleMessageLoadEvent(SyncEvent event) {
        switch (event.getEventType()) {
            case 301: {
                // A full reload asks only for the latest 30 messages. With an anchor, everything
                // after its createdAt is fetched; otherwise the messages url is requested with no
                // query string. Both of the last two run in mode 2.
                if (loadMode == 1) {
                    requestMessages(
                            ApiUrls.buildUrl("/api/rooms/" + room.getId() + "/messages/?page_size=30"),
                            59,
                            1,
                            room.getId()
                    );
                } else if (pendingFetchIndex != -1) {
                    requestMessages(
                            ApiUrls.buildUrl("/api/rooms/" + room.getId() + "/messages/?page_size=all&created_after=" + messages.getValue(pendingFetchIndex).getCreatedAt()),
                            59,
                            2,
                            room.getId()
                    );
                } else {
                    requestMessages(
                            ApiUrls.buildUrl("/api/rooms/" + room.getId() + "/messages/"),
                            59,
                            2,
                            room.getId()
                    );
                }
                break;
            }
            case 302: {
                // Finds the last message with status 0, 3 or 1; -1 when there is none, which
                // leaves a later 301 on the path without an anchor.
                pendingFetchIndex = findLastPendingIndex(messages);
                break;
            }
        }
    }

    private void handleNetworkEvent(ConnectionEvent event) {
        switch (event.getEventType()) {
            case 301: {
                NetworkStateReceiver.checkNetworkState(this);
                break;
            }
        }
    }

    private void handleScrollEvent(SimpleEvent event) {
        switch (event.getEventType()) {
            case 501: {
                scrollToBottom(false);
                break;
            }
        }
    }

    /**
     * Handles the outcome of a tagged fetch. Dialogs and the refresh spinner are cleared first for
     * every outcome, so each error path also stops the spinner.
     */
    private void handleMessageResultEvent(ResultEvent event) {
        ErrorNotifier.getInstance().dismissDialogs(getClass());
        swipeRefresh.setRefreshing(false);
        switch (event.getEventType()) {
            case 105: {
                MessageResults results = (MessageResults) event.getPayload();
                // Only full reloads (1) and older-page fetches (5) store the returned next url;
                // mode 2 fetches by created_after and keeps the stored url.
                if (results != null && (loadMode == 1 || loadMode == 5)) {
                    saveRoomUri(results.getNext());
                }
                DbStore.updateRoomFields(this, room);
                // After the room is persisted, the list is re-read from the database by mode, and
                // onQueryComplete merges the rows under the same loadMode. Mode 1 re-reads the
                // recent messages, mode 2 the rows after the anchor, and mode 5 the rows before
                // the first displayed message.
                switch (loadMode) {
                    case 1: {
                        clearMessagesFromDb();
                        break;
                    }
                    case 2: {
                        // With no recorded anchor, one is looked up now; if no message has status
                        // 0, 3 or 1, no query is made.
                        if (pendingFetchIndex == -1) {
                            int pendingIndex = findLastPendingIndex(messages);
                            if (pendingIndex != -1) {
                                loadNewerMessages(messages.getValue(pendingIndex).getCreatedAt());
                            }
                        } else {
                            loadNewerMessages(messages.getValue(pendingFetchIndex).getCreatedAt());
                        }
                        break;
                    }
                    case 5: {
                        loadOlderMessages(messages.getValue(0).getCreatedAt());
                        break;
                    }
                }
                break;
            }
            case 201:
                ToastUtils.show(ChatActivity.this, getString(R.string.msg_network_connection_error), 3000);
                break;
            case 203:
                String errorText = (String) event.getPayload();
                ToastUtils.show(ChatActivity.this, getString(R.string.msg_bad_request), 3000);
                break;
            case 299:
                ToastUtils.show(ChatActivity.this, getString(R.string.msg_unknown_error), 4000);
                break;
            // Type 112 closes the screen; onEventReceived lets it through whatever its tag.
            case 112: {
                finish();
                break;
            }
        }
    }

    // TextWatcher methods

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Cancels the pending stop, so keystrokes less than 3 seconds apart keep one typing status
        // alive.
        typingHandler.removeCallbacks(stopTypingRunnable);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        typingMessage.setCreatedAt(Instant.now().toString());
        if (!suppressTypingEvent) {
            if (!isTypingSent) {
                isTypingSent = true;
                sendTypingStatus("typing");
            }
            typingHandler.postDelayed(stopTypingRunnable, 3000);
        } else {
            suppressTypingEvent = false;
            isTypingSent = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // /TextWatcher methods

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case 23: {
                // The loaded user becomes the author of later outgoing messages; until then
                // queueOutgoingMessage reads the user from the database directly.
                currentUser = CursorMapper.findUser(cursor);
                break;
            }
            case 6: {
                // When the room is found, it becomes the current room, and the room-cursor query
                // (token 32) and the current-user query (token 23) are started; when no row
                // matches, the screen closes.
                room = CursorMapper.findRoom(cursor);
                if (room != null) {
                    updateTitle();
                    GcmPendingStore.setCurrentId(room.getId());
                    GcmNotifier.cancelRoomNotifications(this, room);
                    chatDbHandler.queryRoomCursor(room.getId());
                    chatDbHandler.queryUser(AppPreferences.getInstance(ChatActivity.this).getUserId());
                    logRoomSelected(room);
                } else {
                    finish();
                }
                break;
            }
            case 15: {
                // Message rows for the current loadMode. The cursor is first mapped into an
                // id-keyed map, and in every mode except 5 and 2 its order is reversed before use.
                swipeRefresh.setRefreshing(false);
                ListOrderedMap<Long, ChatMessage> messages = CursorMapper.mapMessagesById(cursor);

                if (loadMode != 5 && loadMode != 2) {
                    reverseMessages(messages);
                }

                switch (loadMode) {
                    // A full reload replaces the whole list, moves the seen marker to the last own
                    // message with status 3, and jumps to the bottom.
                    case 1: {
                        this.messages.clear();
                        this.messages.putAll(messages);
                        if (!this.messages.isEmpty()) {
                            int seenIndex = findLastOwnSentIndex(this.messages);
                            messagesAdapter.setSeenPosition(seenIndex);
                        }
                        messagesAdapter.notifyDataSetChanged();
                        scrollToBottom(false);
                        break;
                    }
                    case 2: {
                        // Rows with status 2 or 1 are dropped from the fetched batch before the
                        // rest are inserted by time.
                        OrderedMapIterator<Long, ChatMessage> iterator = messages.mapIterator();
                        while (iterator.hasNext()) {
                            iterator.next();
                            ChatMessage msg = iterator.getValue();
                            if (msg.getStatus() == 2 || msg.getStatus() == 1) {
                                iterator.remove();
                            }
                        }
                        // Insert the new messages in time order on the main thread, then refresh the list
                        rx.Observable.from(messages.valueList())
                                .map(message -> insertMessageByTime(message))
                                .toList()
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(updatedMessages -> refreshMessageList(messages, updatedMessages), throwable -> {
                                });
                        break;
                    }
                    case 5: {
                        // Older rows are prepended at index 0 and announced as an insertion of
                        // that many rows at the top. Every old index shifts by the batch size, so
                        // the seen marker is recomputed over the whole list.
                        this.messages.putAll(0, messages);
                        if (!messages.isEmpty()) {
                            int seenIndex = findLastOwnSentIndex(this.messages);
                            messagesAdapter.setSeenPosition(seenIndex);
                        }
                        messagesAdapter.notifyItemChanged(0);
                        messagesAdapter.notifyItemRangeInserted(0, messages.size());
                        break;
                    }
                    case 4: {
                        // Mode 4 is the first load after startup: the database rows replace the
                        // list, and then a server fetch may follow.
                        this.messages.clear();
                        this.messages.putAll(messages);
                        if (!this.messages.isEmpty()) {
                            int seenIndex = findLastOwnSentIndex(this.messages);
                            messagesAdapter.setSeenPosition(seenIndex);
                        }
                        messagesAdapter.notifyDataSetChanged();
                        scrollToBottom(false);
                        // When the database is empty, the latest 30 messages are fetched in mode 1
                        // with the spinner shown. Otherwise only messages after the last one with
                        // status 0, 3 or 1 are fetched, and when there is none no fetch is made.
                        if (this.messages.isEmpty()) {
                            swipeRefresh.setRefreshing(true);
                            requestMessages(
                                    ApiUrls.buildUrl("/api/rooms/" + room.getId() + "/messages/?page_size=30"),
                                    59,
                                    1,
                                    room.getId()
                            );
                        } else {
                            int pendingIndex = findLastPendingIndex(this.messages);
                            if (pendingIndex != -1) {
                                requestMessages(
                                        ApiUrls.buildUrl("/api/rooms/" + room.getId() + "/messages/?page_size=all&created_after=" +
                                                this.messages.getValue(pendingIndex).getCreatedAt()),
                                        59,
                                        2,
                                        room.getId()
                                );
                            }
                        }
                        break;
                    }
                }
                // Every message load ends by marking the room as read.
                markAsRead();
                break;
            }
            case 32: {
                // With a stored cursor, its next-page url is kept and the recent messages are
                // queried. Without one, the room's stored messages are deleted, and the delete's
                // completion (token 13) also queries the recent messages, so both paths continue
                // the chain.
                RoomCursor roomCursor = CursorMapper.findRoomCursor(cursor);
                if (roomCursor != null) {
                    messagesUri = roomCursor.getUri();
                    clearMessagesFromDb();
                } else {
                    onRoomCursorMissing();
                }
                break;
            }
            case 35: {
                // The first column of the first row is read as a count, and a null cursor counts
                // as zero. When older rows are stored locally they are read in mode 5; otherwise
                // the stored next url is fetched in mode 5.
                boolean hasMessages = false;
                if (cursor != null) {
                    cursor.moveToFirst();
                    hasMessages = cursor.getInt(0) > 0;
                    cursor.close();
                }
                if (hasMessages) {
                    loadMode = 5;
                    loadOlderMessages(messages.getValue(0).getCreatedAt());
                } else {
                    requestMessages(messagesUri, 59, 5, room.getId());
                }
                break;
            }
        }
    }

    /**
     * Places one fetched message by time, scanning from the newest end for the first message older
     * than it; every createdAt must parse as an ISO-8601 instant. Example: with times 10, 20, 30
     * and a new 25, t=3 fails (25>30), t=2 succeeds (25>20), so the message goes in at index 2. A
     * message whose id is already a key is moved rather than duplicated.
     */
    ChatMessage insertMessageByTime(ChatMessage message) {
        int index = messages.size();
        for (int t = messages.size(); t > 0; t--) {
            if (Instant.parse(message.getCreatedAt()).getMillis() > Instant.parse(messages.getValue(t - 1).getCreatedAt()).getMillis()) {
                index = t;
                break;
            }
        }
        messages.put(index, message.getId(), message);
        return message;
    }

    /**
     * Runs after a mode 2 batch has been inserted; the messages parameter is that fetched batch,
     * not the field. It recomputes the seen marker, refreshes the whole adapter, and then either
     * scrolls or shows the badge.
     */
    void refreshMessageList(ListOrderedMap messages, List updatedMessages) {
        if (!this.messages.isEmpty()) {
            int seenIndex = findLastOwnSentIndex(this.messages);
            messagesAdapter.setSeenPosition(seenIndex);
        }

        messagesAdapter.notifyDataSetChanged();
        // When opened from a notification, the list always jumps to the bottom. Without an anchor,
        // the badge appears only when the batch was non-empty and the content is taller than the
        // list view, so a short list gets no badge. With an anchor, the list scrolls to the
        // bottom.
        if (notificationId != 0) {
            scrollToBottom(false);
        } else {
            if (pendingFetchIndex == -1) {
                if (!messages.isEmpty() && messagesRecyclerView.computeVerticalScrollRange() > messagesRecyclerView.getHeight()) {
                    newMessagesBadge.setVisibility(View.VISIBLE);
                }
            } else {
                scrollToBottom(false);
            }
        }
        // The anchor is single use: once it is cleared, the next 301 event fetches without
        // created_after unless a new 302 arrives first.
        pendingFetchIndex = -1;
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        switch (token) {
            case 9: {
                sendMessage((ChatMessage) cookie, true);
                addMessage((ChatMessage) cookie, true);
                break;
            }
        }
    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        switch (token) {
            case 11: {
                if (((ChatMessage) cookie).getStatus() == 1) {
                    sendMessage((ChatMessage) cookie, false);
                    addMessage((ChatMessage) cookie, true);
                    markAsRead();
                }
                break;
            }
        }
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {
        switch (token) {
            case 13: {
                clearMessagesFromDb();
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!AppUtils.isServiceRunning(GCIntentService.class, this)) {
            if (!messages.isEmpty()) {
                if (messagesUri != null && !messagesUri.isEmpty()) {
                    refreshMessagesFrom(messages.getValue(0).getCreatedAt());
                } else {
                    loadMode = 5;
                    loadOlderMessages(messages.getValue(0).getCreatedAt());
                }
            } else {
                int pendingIndex = findLastPendingIndex(messages);
                if (messages.size() > 0 && pendingIndex >= 0) {
                    requestMessages(
                            ApiUrls.buildUrl("/api/rooms/" + room.getId() + "/messages/?page_size=all&created_after=" + messages.getValue(pendingIndex).getCreatedAt()),
                            59,
                            2,
                            room.getId()
                    );
                } else {
                    // There is no anchor to fetch from, so the spinner is simply stopped.
                    swipeRefresh.setRefreshing(false);
                }
            }

        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    // ChatMessageAdapter.ChatMessageListener methods

    @Override
    public void onMessageClick(ChatMessage message, int position) {
    }

    @Override
    public void onMessageLongClick(ChatMessage message, int position) {
        selectedMessage = message;

        int optionsLayout = R.array.message_dialog_chat_message_options;

        if ((message.getStatus() == 2 || (message.getAuthor() != null && message.getAuthor().getId() == AppPreferences.getInstance(ChatActivity.this).getUserId()))) {
            optionsLayout = R.array.message_dialog_chat_error_message_options;
        }
        ErrorNotifier.getInstance().showOptionsDialog(this, optionsLayout, (dialog, which) -> onMessageOptionSelected(message, dialog, which));
    }

    /**
     * Option 0 copies the text. Option 1 resends a status 2 message over the socket; for any other
     * status it shows the progress dialog and sends a REST delete with request type 67, whose
     * result reaches subscriber.
     */
    void onMessageOptionSelected(ChatMessage message, DialogInterface dialog, int option) {
        switch (option) {
            case 0: {
                copyMessage(message);
                break;
            }
            case 1: {
                if (message.getStatus() == 2) {
                    sendMessageViaSocket(message);
                } else {
                    showProgress();
                    RetrofitClient.getInstance().deleteMessage2(subscriber, 67, ResponseBody.class, roomId, message.getId(), headers);
                }
                break;
            }
        }
    }

    @Override
    public void onResendClick(ChatMessage message, int position) {
        if (NetworkStatus.getInstance(this).isConnected()) {
            messages.remove(position);
            messagesAdapter.notifyItemRemoved(position);
            message.setStatus(1);
            message.setCreatedAt(DateUtils.getUtcTimestamp());
            chatDbHandler.updateMessage(message);
        } else {
            ToastUtils.show(this, getString(R.string.msg_can_not_resend), 2000);
        }
    }

    @Override
    public void onAvatarClick(ChatMessage message, int position) {
        Intent intent = new Intent(ChatActivity.this, UserActivity.class);
        intent.putExtra("EXTRA_USER", message.getAuthor());
        startActivity(intent);
    }

    // /ChatMessageAdapter.ChatMessageListener methods

    // View.OnClickListener methods

    @Override
    public void onClick(View v) {
        // The send button ignores whitespace-only input but queues the text untrimmed; the message
        // goes to the database first and is sent from onInsertComplete.
        switch (v.getId()) {
            case R.id.ib_chat_input_filed_send_message: {
                String message = inputEditText.getText().toString();
                if (!message.trim().isEmpty()) {
                    queueOutgoingMessage(room.getId(), message);
                    sendTypingStatus("stop typing");
                    // The coming input clear must not be reported as typing.
                    suppressTypingEvent = true;
                }
                break;
            }
            case R.id.ll_new_messages_notif_badge: {
                scrollToBottom(true);
                newMessagesBadge.setVisibility(View.GONE);
                break;
            }

            case R.id.iv_back:
            case R.id.ll_title_chat: {
                onBackPressed();
                break;
            }
            case R.id.iv_setting_room: {
                // One-to-one rooms and group rooms open different settings screens; both get the
                // room id and request code 0.
                if (isIndividual) {
                    Intent intent = new Intent(ChatActivity.this, IndividualChatSettingActivity.class);
                    intent.putExtra("ID_ROOM", room.getId());
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(ChatActivity.this, ChatSettingActivity.class);
                    intent.putExtra("ID_ROOM", room.getId());
                    startActivityForResult(intent, 0);
                }
                break;

            }
        }
    }

    // /View.OnClickListener methods

    private void initViews() {
        inputEditText = (EditText) findViewById(R.id.edt_chat_input_filed_message_text);
        sendButton = (ImageView) findViewById(R.id.ib_chat_input_filed_send_message);
        messagesRecyclerView = (RecyclerView) findViewById(R.id.rv_chat_messages);
        newMessagesBadge = (LinearLayout) findViewById(R.id.ll_new_messages_notif_badge);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_chat_messages);
        settingButton = (ImageView) findViewById(R.id.iv_setting_room);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title_chat);
        // The toolbar's own iv_back goes back here, so no Up arrow.
        disableHomeAsUp();
    }

    private void setListeners() {
        swipeRefresh.setOnRefreshListener(this);
        sendButton.setOnClickListener(this);
        newMessagesBadge.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
        settingButton.setOnClickListener(this);
        setupScrollListener();
        backButton.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
    }

    private void setupScrollListener() {
        messagesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll with positive dy hides the new-messages badge.
                if (dy > 0) {
                    newMessagesBadge.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Needs a loaded room; one-to-one rooms show no subtitle.
     */
    private void updateTitle() {
        setToolbarTitle(room.getName());
        if (isIndividual) {
            hideSubtitle();
        } else {
            showSubtitle(room.getDisplayName(ChatActivity.this));
        }
    }

    private void init() {
        // stackFromEnd keeps a short message list against the bottom. The adapter is handed the
        // messages map itself, and loadMode 4 marks the first database load.
        messagesRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        messagesRecyclerView.setLayoutManager(layoutManager);
        messagesRecyclerView.setItemAnimator(null);
        messages = new ListOrderedMap<>();
        messagesAdapter = new ChatMessageAdapter(this, messages, this, 0);
        messagesRecyclerView.setAdapter(messagesAdapter);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.BLUE);
        chatDbHandler = new DbQueryHandler(getContentResolver(), this);
        typingUsers = new HashMap<>();
        typingHandler = new Handler();
        stopTypingRunnable = new StopTypingTask(this);
        loadMode = 4;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.setMinimumSessionDuration(20 * 1000);
    }

    private void readIntentExtras() {
        // A missing or zero room id closes the screen; otherwise the room lookup starts the chain
        // that continues in onQueryComplete with token 6.
        roomId = getIntent().getLongExtra("EXTRA_ROOM_ID", 0);
        isIndividual = getIntent().getBooleanExtra("IS_INDIVIDUAL", false);
        notificationId = getIntent().getIntExtra("EXTRA_NOTIFICATION_ID", 0);

        if (roomId != 0) {
            chatDbHandler.queryRoomById(roomId);
        } else {
            finish();
        }
    }

    private void copyMessage(ChatMessage msg) {
        ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        // Copies the message text as plain text with no label.
        ClipData clip = ClipData.newPlainText(null, msg.getText());
        clipboardManager.setPrimaryClip(clip);
    }

    /**
     * Connects the socket before asking SocketService to send the status string for this room;
     * nothing is sent until the room has loaded.
     */
    private void sendTypingStatus(String status) {
        ((LoomApplication) getApplication()).connectSocket();
        if (room != null)
            SocketService.startSyncWithData(this, 6, room.getId(), status);
    }

    /**
     * Applies typing events for this room only; events for other rooms return at once.
     */
    private void handleTyping(Typing typing) {
        if (typing.getRoomId() != room.getId()) return;

        switch (typing.getStatus()) {
            case 1: {
                typingUsers.put(typing.getUser().getId(), typing.getUser());
                ArrayList<User> usersTyping = new ArrayList<>(typingUsers.values());

                if (!usersTyping.isEmpty()) {
                    StringBuilder typingUsersMessage = new StringBuilder();
                    // With two or fewer typers, every name is taken as first name plus last
                    // initial, joined with " ,"; with more, only the first two in the map's
                    // iteration order are taken.
                    if (usersTyping.size() <= 2) {
                        for (User typingUser : usersTyping) {
                            if (!typingUsersMessage.toString().isEmpty())
                                typingUsersMessage.append(" ,");
                            typingUsersMessage.append(typingUser.getFirstName()).append(" ").append(typingUser.getLastName().substring(0, 1));
                        }
                    } else {
                        User user1 = usersTyping.get(0);
                        User user2 = usersTyping.get(1);
                        typingUsersMessage.append(user1.getFirstName()).append(" ").append(user1.getLastName().substring(0, 1));
                        typingUsersMessage.append(" ,").append(user2.getFirstName()).append(" ").append(user2.getLastName().substring(0, 1));
                    }
                }

                // The shared placeholder is stamped with this room and the current time and then
                // added like a message, which keeps the indicator to a single row.
                typingMessage.setPending(true);
                typingMessage.setRoomId(room.getId());
                typingMessage.setCreatedAt(Instant.now().toString());
                addMessage(typingMessage, true);
                break;
            }
            case 2: {
                // A stop from any user removes that user from the map; then the indicator row is
                // taken out and the whole list is refreshed.
                typingUsers.remove(typing.getUser().getId());
                ArrayList<User> usersTyping = new ArrayList<>(typingUsers.values());

                if (!usersTyping.isEmpty()) {
                    StringBuilder typingUsersMessage = new StringBuilder();
                    for (User typingUser : usersTyping) {
                        if (!typingUsersMessage.toString().isEmpty())
                            typingUsersMessage.append(", ");
                        typingUsersMessage.append(typingUser.getFirstName()).append(" ").append(typingUser.getLastName().substring(0, 1));
                    }
                }
                // The typing indicator is stored under key 0
                messages.remove(0L);
                messagesAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Sync type 5 is used both for resending a status 2 message and after a successful delete
     * response.
     */
    private void sendMessageViaSocket(ChatMessage message) {
        ((LoomApplication) getApplication()).connectSocket();
        SocketService.startSyncWithMessage(this, 5, message);
    }

    /**
     * Sync type 3 sends a new or resent message. Clearing the input here fires onTextChanged,
     * which consumes suppressTypingEvent.
     */
    private void sendMessage(ChatMessage message, boolean clearIfSuccess) {
        ((LoomApplication) getApplication()).connectSocket();
        if (clearIfSuccess) {
            inputEditText.setText("");
        }

        SocketService.startSyncWithMessage(this, 3, message);
    }

    /**
     * With a live socket, the createdAt of the last message with status 0, 3 or 1 is sent as the
     * read time, and nothing is sent when no such message exists. Without a socket, a REST
     * mark-as-read request carries the current UTC time and is tagged with this class name, so its
     * result returns to onEventReceived.
     */
    private void markAsRead() {
        io.socket.client.Socket current = SocketService.socket;
        if (current != null && current.connected()) {
            int pendingIndex = findLastPendingIndex(messages);
            if (messages.size() > 0 && pendingIndex >= 0) {
                SocketService.startSyncWithReadTime(ChatActivity.this, 4, messages.getValue(pendingIndex).getCreatedAt(), room.getId());
            }
        } else
            GCIntentService.startSync(
                    this,
                    ApiUrls.buildUrl("/api/rooms/" + room.getId() + "/mark-as-read/"),
                    66,
                    RequestBodyBuilder.markAsReadBody(DateUtils.getUtcTimestamp()),
                    getClass().getSimpleName()
            );
        // The local unread count is zeroed, stored and broadcast as a 403 room event, which this
        // activity also receives in handleRoomEvent.
        if (room != null && room.getExtra() != null) {
            room.getExtra().setNewMessages(0);
            DbStore.updateRoomFields(this, room);
            EventManager.getEventBus().post(new DataEvent<>(403, room, null));
        }
    }

    /**
     * Builds the local copy of an outgoing message. updateMessage and replaceMessage later match
     * rows on its clientId. If the user query has not returned yet, the author is read from the
     * database synchronously.
     */
    private void queueOutgoingMessage(long roomId, String text) {
        ChatMessage message = new ChatMessage();
        message.setId(-System.currentTimeMillis());
        message.setClientId(String.valueOf(System.currentTimeMillis()));
        message.setRoomId(roomId);
        message.setSystem(false);
        message.setAuthor(currentUser != null ? currentUser : DbStore.getUser(this, AppPreferences.getInstance(ChatActivity.this).getUserId()));
        message.setStatus(1);
        message.setText(text);
        message.setCreatedAt(DateUtils.getUtcTimestamp());
        chatDbHandler.insertMessage(message);
    }

    /**
     * Despite its name it deletes nothing: it starts the query for the room's recent messages,
     * whose rows onQueryComplete merges by loadMode.
     */
    private void clearMessagesFromDb() {
        chatDbHandler.queryRecentMessages(room.getId());
    }

    /**
     * Deletes the room's stored messages; the completion is handled in onDeleteComplete, which
     * then queries the recent messages.
     */
    private void onRoomCursorMissing() {
        chatDbHandler.deleteMessages(room.getId());
    }

    private void loadNewerMessages(String timestamp) {
        chatDbHandler.queryMessagesAfter(room.getId(), timestamp);
    }

    private void loadOlderMessages(String from) {
        chatDbHandler.queryMessagesBefore(room.getId(), from);
    }

    /**
     * A null next url is stored as an empty string, which onRefresh reads as no further page. The
     * url is also saved as the room's cursor, which onQueryComplete reads back under token 32.
     */
    private void saveRoomUri(String next) {
        messagesUri = next == null ? "" : next;
        RoomCursor roomCursor = new RoomCursor(messagesUri, room.getId());
        chatDbHandler.insertRoomCursor(roomCursor);
    }

    private void refreshMessagesFrom(String from) {
        chatDbHandler.queryMessagesBeforeTime(room.getId(), from);
    }

    /**
     * Sets loadMode before starting the fetch, so the result event and the database query after it
     * are merged in this mode; a second request started before the first returns overwrites the
     * mode. The simple class name tags the result for onEventReceived.
     */
    private void requestMessages(String url, int requestType, int loadMode, long roomId) {
        this.loadMode = loadMode;
        GCIntentService.startSync(this, url, requestType, String.valueOf(roomId), ChatActivity.class.getSimpleName());
    }

    /**
     * Does nothing on an empty list; otherwise targets the last position, scrolling smoothly only
     * when asked.
     */
    private void scrollToBottom(boolean withAnimation) {
        if (!messages.isEmpty()) {
            if (!withAnimation) {
                messagesRecyclerView.scrollToPosition(messages.size() - 1);
            } else {
                messagesRecyclerView.smoothScrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * Synchronized on the activity, and messages for other rooms are dropped. Scrolling example:
     * with 10 rows and row 9 the last visible, the insert makes 11 rows and 9 equals 11 - 2, so
     * the list follows the new row. If the user had scrolled up, the badge appears instead, except
     * for the typing indicator.
     */
    private synchronized void addMessage(ChatMessage msg, boolean handleScroll) {
        if (msg.getRoomId() == room.getId()) {
            int oldIndex = indexOfMessage(msg);
            if (oldIndex != -1) {
                messages.remove(oldIndex);
                messagesAdapter.notifyItemRemoved(oldIndex);
            }
            int index = messages.size();

            // Messages from other users are placed by time, own messages go to the end
            if (msg.getAuthor() != null && msg.getAuthor().getId() != AppPreferences.getInstance(ChatActivity.this).getUserId()) {
                for (int t = messages.size(); t > 0; t--) {
                    if (Instant.parse(msg.getCreatedAt()).getMillis() > Instant.parse(messages.getValue(t - 1).getCreatedAt()).getMillis()) {
                        index = t;
                        break;
                    }
                }
            }
            messages.put(index, msg.getId(), msg);
            messagesAdapter.notifyItemInserted(index);
            if (handleScroll && layoutManager.findLastVisibleItemPosition() == messages.size() - 2) {
                scrollToBottom(true);
            } else if (msg != typingMessage) {
                newMessagesBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds the row by clientId from the newest end and swaps both key and value at the same
     * index, so a local entry under its temporary id becomes keyed by the message's id. Nothing
     * happens when no row matches.
     */
    private void updateMessage(ChatMessage msg) {
        if (msg.getRoomId() == room.getId() && !messages.isEmpty()) {
            for (int t = messages.size(); t > 0; t--) {
                if (msg.getClientId().equals(messages.getValue(t - 1).getClientId())) {
                    messages.remove(t - 1);
                    messages.put(t - 1, msg.getId(), msg);
                    messagesAdapter.notifyItemChanged(t - 1);
                    break;
                }
            }
        }
    }

    /**
     * Same clientId search, but only the value changes, so the row keeps its old key.
     */
    private void replaceMessage(ChatMessage msg) {
        if (msg.getRoomId() == room.getId() && !messages.isEmpty()) {
            for (int t = messages.size(); t > 0; t--) {
                if (msg.getClientId().equals(messages.getValue(t - 1).getClientId())) {
                    messages.setValue(t - 1, msg);
                    messagesAdapter.notifyItemChanged(t - 1);
                    break;
                }
            }
        }
    }

    /**
     * Scans from the newest end for the last message with status 0, 3 or 1 and returns its index,
     * or -1 when there is none or the list is empty. Callers use that message's createdAt as the
     * created_after anchor.
     */
    private int findLastPendingIndex(ListOrderedMap<Long, ChatMessage> messages) {
        for (int t = messages.size(); t > 0; t--) {
            if (messages.getValue(t - 1).getStatus() == 0 ||
                    messages.getValue(t - 1).getStatus() == 3 ||
                    messages.getValue(t - 1).getStatus() == 1) {
                return t - 1;
            }
        }
        return -1;
    }

    /**
     * Looks up by id key, so a different object with the same id still matches; -1 when absent.
     */
    private int indexOfMessage(ChatMessage msg) {
        return messages.indexOf(msg.getId());
    }

    /**
     * Returns the last own non-system message with status 3, or -1; this index becomes the
     * adapter's seen position. Status 3 non-system rows must have an author, since its id is read.
     */
    private int findLastOwnSentIndex(ListOrderedMap<Long, ChatMessage> messages) {
        for (int t = messages.size(); t > 0; t--) {
            if (messages.getValue(t - 1).getStatus() == 3 && !messages.getValue(t - 1).isSystem() &&
                    messages.getValue(t - 1).getAuthor().getId() == AppPreferences.getInstance(ChatActivity.this).getUserId()) {
                return t - 1;
            }
        }
        return -1;
    }

    /**
     * Works like findLastOwnSentIndex but accepts status 0 as well as 3.
     */
    private int findLastOwnUnsentIndex(ListOrderedMap<Long, ChatMessage> messages) {
        if (!messages.isEmpty()) {
            for (int t = messages.size(); t > 0; t--) {
                if ((messages.getValue(t - 1).getStatus() == 0 ||
                        messages.getValue(t - 1).getStatus() == 3) && !messages.getValue(t - 1).isSystem() &&
                        messages.getValue(t - 1).getAuthor().getId() == AppPreferences.getInstance(ChatActivity.this).getUserId()) {
                    return t - 1;
                }
            }
        }
        return -1;
    }

    private void updateRoomMessageStatus(DataEvent event) {
        // The payload is a room id. The last own message with status 0 or 3 is set to status 3 and
        // becomes the seen position, and the rows from the old to the new seen index are redrawn;
        // for example, old 4 and new 7 redraws the 4 rows from 4 to 7.
        if ((int) event.getPayload() == room.getId() && !messages.isEmpty()) {
            int oldSeenIndex = findLastOwnSentIndex(messages);
            int seenIndex = findLastOwnUnsentIndex(messages);
            if (seenIndex == -1) return;
            ChatMessage message = messages.getValue(seenIndex);
            message.setStatus(3);
            messages.setValue(seenIndex, message);
            messagesAdapter.setSeenPosition(seenIndex);
            messagesAdapter.notifyItemRangeChanged(oldSeenIndex, seenIndex - oldSeenIndex + 1);
        }
    }

    /**
     * Rebuilds the given map in reverse order in place, so the caller keeps the same map object.
     */
    private void reverseMessages(ListOrderedMap<Long, ChatMessage> messages) {
        ListOrderedMap<Long, ChatMessage> temp = new ListOrderedMap<>();
        for (int t = messages.size(); t > 0; t--) {
            temp.put(messages.getValue(t - 1).getId(), messages.getValue(t - 1));
        }
        messages.clear();
        messages.putAll(temp);
    }

    /**
     * Logs a select-content analytics event with the room's name and id.
     */
    private void logRoomSelected(Room room) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, room.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(room.getId()));
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Runs 3 seconds after the last keystroke. It sends "stop typing" and clears isTypingSent so
     * that the next keystroke announces typing again, and it does nothing once the referenced
     * activity is gone.
     */
    private class StopTypingTask implements Runnable {
        private WeakReference<ChatActivity> activityRef;

        StopTypingTask(ChatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                sendTypingStatus("stop typing");
                isTypingSent = false;
            }
        }
    }

    /**
     * Receives the result of the delete request started in onMessageOptionSelected and passes each
     * result to handleResponse; an error closes the progress dialog and shows error dialog 5, and
     * completion is ignored.
     */
    Subscriber<ApiResult> subscriber = new Subscriber<ApiResult>() {
        @Override
        public void onNext(ApiResult result) {
            handleResponse(result);
        }

        @Override
        public void onError(Throwable throwable) {
            hideProgress();
            ErrorNotifier.getInstance().showErrorDialog(ChatActivity.this, 5);
        }

        @Override
        public void onCompleted() {

        }

        public void handleResponse(ApiResult result) {
            // Closes the progress dialog opened before the delete, and only request type 67 is
            // handled. Code 1000 passes selectedMessage to sendMessageViaSocket, 1004 shows the
            // authentication dialog, 1008 and 1009 do nothing, and every other code shows error
            // dialog 5.
            hideProgress();
            switch (result.getRequestType()) {
                case 67: {
                    switch (result.getResponseCode()) {
                        case 1000:
                            sendMessageViaSocket(selectedMessage);
                            break;
                        case 1001: {
                            ErrorNotifier.getInstance().showErrorDialog(ChatActivity.this, 5);
                            break;
                        }
                        case 1004: {
                            ErrorNotifier.getInstance().showAuthErrorDialog(ChatActivity.this);
                            break;
                        }
                        case 1008:
                        case 1009: {
                            break;
                        }
                        default: {
                            ErrorNotifier.getInstance().showErrorDialog(ChatActivity.this, 5);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    protected void showProgress() {
        // Guarded so that repeated calls keep a single progress dialog.
        if (!ErrorNotifier.getInstance().isProgressShowing()) {
            ErrorNotifier.getInstance().showProgress(this);
        }
    }

    protected void hideProgress() {
        // Does nothing when no progress dialog is showing.
        if (ErrorNotifier.getInstance().isProgressShowing()) {
            ErrorNotifier.getInstance().hideProgress();
        }
    }
}
