/*
 * Shows one chat room. On create it requires a stored token (otherwise it opens AuthActivity),
 * reads the room, peer and members from the launching intent, and, when the room id is not "0" and
 * a FRAGMENT_NAME extra is present, fills the list from the local store. Every resume builds a new
 * socket client, authorizes it with the token and asks LoomService for a message page, passing the
 * activity itself; replies are handled in handleMessage by their what code. Socket callbacks are
 * moved onto the UI thread with runOnUiThread before they touch the shared messages list and
 * adapter. Each outgoing row carries a position flag that later callbacks move between 0, -1, 2
 * and 1 as the send is confirmed, fails or is resent, and bus events about the connection drive
 * the offline flag and reconnection.
 */
package com.zenratec.loom.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter.Listener;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.MessageEntity;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.items.ItemFriendStore;
import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;
import com.zenratec.loom.io.event.model.TypedEvent;
import com.zenratec.loom.io.rest.api.ChatApiUrls;
import com.zenratec.loom.io.rest.entity.model.ChatMessage;
import com.zenratec.loom.io.rest.entity.model.ListMessagesResponse;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.AuthActivity;
import com.zenratec.loom.ui.activity.IndividualChatSettingActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.chat_setting_activity.ChatSettingActivity;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.NetworkStatus;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.common.SocketClient;
import com.zenratec.loom.util.analytics.ToastUtils;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.receiver.NetworkStateReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat activity.
 */
public class ChatActivity extends AppCompatActivity implements Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {

    private static final String LOG_TAG = ChatActivity.class.getSimpleName();
    /**
     * System long-press delay: after ACTION_DOWN, touchHeld stays set for at most this long unless
     * a finger-up, cancel or scroll clears it first.
     */
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private ImageButton sendButton;
    private EditText messageInput;
    private RecyclerView messagesList;
    private RecyclerView.Adapter<ChatMessageActions.MessageViewHolder> messageAdapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private Toolbar mToolbar;
    private LinearLayout controlButtons;
    private TextView titleView;
    private ImageView settingButton, backButton;

    private SocketClient socketClient;
    private Animation fadeAnimation;

    private User otherUser;
    /**
     * Last page from reply code 137; onRefresh follows its getNext() link to load older messages,
     * or refetches room info when this is null or has no next link.
     */
    private ListMessagesResponse messagesResponse;
    /**
     * Backing list shared by the adapter and every socket callback; it is resorted with
     * Collections.sort after merges and confirmations, and can hold one typing row built with type
     * 2.
     */
    private List<MessageEntity> messages;
    /**
     * roomId is the ID_ROOM extra as a string, "0" when absent, and gates all socket work;
     * base64Data (BASE_64_STRING) selects a page-specific first fetch and a top-anchored first
     * scroll, and is emptied once onRefresh requests an older page.
     */
    private String roomId, base64Data;

    /**
     * typingShown limits the list to one typing row; canSendTyping lets only the first keystroke
     * after a pause emit typing; skipTypingNotify marks the input clearing done by sendMessage so
     * it emits nothing; messagesResent limits resendPendingMessages to one run per offline period.
     */
    private boolean individualChat, typingShown, touchHeld, initialScrollDone,
            canSendTyping = true, offline, openLoomOnBack, skipTypingNotify, messagesResent;
    /**
     * hasFragmentName is set when FRAGMENT_NAME is non-empty; reloadPending makes the next loaded
     * page merge by id instead of replacing the list; resultChanged is set by reply code 132 and
     * turns back and home into RESULT_OK; socketAuthorized is true only between the authorized
     * callback and the next connect or disconnect.
     */
    private boolean hasFragmentName, reloadPending, resultChanged, socketAuthorized;
    /**
     * Created first in onCreate so the TextWatcher and disconnectSocket can always cancel it on
     * typingHandler.
     */
    private WeakTypingStopTask typingTimeoutTask;

    /**
     * Separate queue for the two delayed typing tasks, so each keystroke can cancel the pending
     * one without touching mHandler's touch task.
     */
    private Handler typingHandler = new Handler();

    /**
     * Index of the first visible row and its pixel offset, saved before older messages are added
     * so the view can return to the same message afterwards.
     */
    private int scrollPosition, scrollOffset;

    /**
     * Handler for posting methods to the UI-thread
     */
    private Handler mHandler = new Handler();


    /**
     * Room members from the launching intent, keyed by id; when two items share an id the later
     * one wins.
     */
    HashMap<Integer, FriendItem> subscribers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Initialization typing stop task
        typingTimeoutTask = new WeakTypingStopTask(this);

        // getUserToken() is read with isEmpty(), so it has to be non-null here; an empty token starts
        // AuthActivity and finishes without binding any view.
        if (AppPreferences.getInstance(this).getUserToken().isEmpty()) {
            startActivity(new Intent(this, AuthActivity.class));
            finish();
        } else {
            registerBus(this);
            // bindViews and createFadeAnimation must run before bindListeners, which attaches
            // listeners to those views and to fadeAnimation.
            bindViews();
            createFadeAnimation();
            bindListeners();

            // readIntentExtras sets roomId before fetchRoomInfo builds its request from it, and it
            // writes into titleView, so it has to follow bindViews.
            readIntentExtras();
            fetchRoomInfo();

            // The list is created only after the intent is read; setupChat hands this same
            // instance to the adapter, so it must never be replaced, only cleared.
            messages = new ArrayList<>();
            layoutManager = new LinearLayoutManager(this);

            messagesList.setLayoutManager(layoutManager);
            // Without FRAGMENT_NAME, or with room id "0", the input controls are hidden and
            // setupChat is skipped, so messageAdapter stays null; onResume uses the same test
            // before connecting.
            if (!hasFragmentName || roomId.equals("0"))
                controlButtons.setVisibility(View.GONE);
            else
                setupChat();
        }
        // Runs on both branches, including the one that has already called finish().
        ErrorNotifier.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects on every resume because onPause disconnects; connectSocket also starts a new
        // message fetch each time.
        if (hasFragmentName && !roomId.equals("0"))
            connectSocket();
        // When the saved menu selection is the inbox or sent entry, the activity closes itself as
        // soon as it resumes.
        switch (AppPreferences.getInstance(this).getProfileAction()) {
            case R.string.inbox:
            case R.string.sent:
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnect socket
        if (hasFragmentName)
            disconnectSocket();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                AppUtils.hideKeyboard(this);
                // Same steps as onBackPressed: RESULT_OK only after reply code 132 set
                // resultChanged, and LoomActivity is started first when the screen was launched
                // with FRAGMENT_NAME "GCM".
                setResult(resultChanged ? RESULT_OK : RESULT_CANCELED);
                if (openLoomOnBack)
                    startActivity(new Intent(this, LoomActivity.class));
                ActivityCompat.finishAfterTransition(this);
                onOptionsItemSelected = true;
                break;
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return onOptionsItemSelected;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);
        if (messages != null)
            unregisterBus(this);
    }

    @Override
    public void onBackPressed() {
        setResult(resultChanged ? RESULT_OK : RESULT_CANCELED);
        if (openLoomOnBack)
            startActivity(new Intent(this, LoomActivity.class));
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_button:
                // Only non-blank input reaches sendMessage from the button; the keyboard path
                // relies on sendMessage's own blank check.
                if (!messageInput.getText().toString().trim().isEmpty() && messageInput.getText().toString().trim().length() != 0)
                    sendMessage();
                break;
            case R.id.tv_toolbar_title:
            case R.id.iv_back:
                // Title and back arrow simply finish, without setting a result or opening
                // LoomActivity as back and home do.
                finish();
                break;
            case R.id.iv_setting_room:
                // The settings screen is chosen by the IS_INDIVIDUAL extra; both get a copy of the
                // launching extras and request code 0.
                if (individualChat) {
                    Intent intentSetting = new Intent(this, IndividualChatSettingActivity.class);
                    intentSetting.putExtras(getIntent().getExtras());
                    startActivityForResult(intentSetting, 0);
                } else {
                    Intent intentSetting = new Intent(this, ChatSettingActivity.class);
                    intentSetting.putExtras(getIntent().getExtras());
                    startActivityForResult(intentSetting, 0);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false below lets the RecyclerView still scroll and click; this listener only
        // tracks whether a press is being held.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchHeld = true;
                mHandler.postDelayed(clearTouchTask, longPressTimeout);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release makes the list visible again, undoing the hide done in onAnimationStart.
                messagesList.setVisibility(View.VISIBLE);
                touchHeld = false;
                mHandler.removeCallbacks(clearTouchTask);
                break;
        }
        return false;
    }

    private Runnable clearTouchTask = new Runnable() {
        @Override
        public void run() {
            // Fires after the long-press timeout if no release came first, ending the held state.
            if (touchHeld)
                touchHeld = false;
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Any scroll movement ends a held touch, so a drag is never treated as a hold.
            touchHeld = false;
        }
    };

    @Override
    public boolean handleMessage(Message message) {
        // Replies that arrive while finishing are ignored; true is returned either way so the
        // message counts as handled.
        if (!isFinishing()) {
            // Every reply stops the pull-to-refresh spinner, whatever its code.
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);
            switch (message.what) {
                case 201:
                    // No network WARNING
                    recordCurrentScreen();
                    Log.i(LOG_TAG, getString(R.string.internet_connection_error));
                    ToastUtils.show(this, getString(R.string.check_your_network_connection), Toast.LENGTH_SHORT);
                    break;
                // 201, 299 and 2 record this screen with ErrorNotifier; 2 shows a toast only when
                // NetworkStatus reports no connection.
                case 299:
                    recordCurrentScreen();
                    Log.i(LOG_TAG, getString(R.string.unhandled_error));
                    break;
                case 2:
                    recordCurrentScreen();
                    if (!NetworkStatus.getInstance(this).isConnected())
                        ToastUtils.show(this, getString(R.string.error_occurred), Toast.LENGTH_SHORT);
                    break;
                case 132:
                    // 132 sets resultChanged only once, so later back or home return RESULT_OK,
                    // and the screen is recorded only on that first reply.
                    if (!resultChanged) {
                        resultChanged = true;
                        ErrorNotifier.getInstance().recordScreen(ChatActivity.class.getName());
                    }
                    break;

                case 137:
                    // 137 carries the page under CHAT_MESSAGES; it is kept so onRefresh can follow
                    // its next link.
                    messagesResponse = message.getData().getParcelable("CHAT_MESSAGES");
                    onMessagesLoaded(messagesResponse.getResults());
                    break;
                case 138:
                    // 138 carries the server copy of a sent message under SEND_MESSAGE_CHAT; it is
                    // stored at position 1 and matched to the local row the same way the message
                    // saved socket event is.
                    ChatMessage sentMessage = (ChatMessage) message.getData().getParcelable("SEND_MESSAGE_CHAT");
                    sentMessage.setPosition(1);
                    ItemFriendStore.updateFriendMessage(this, sentMessage);
                    // Walks from the end and takes the first row with equal text that is not yet
                    // at position 1: with rows "hi" at 1 then "hi" at 0, the second gets the
                    // server id, time, status and position 1.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getMessage().equals(sentMessage.getText())) {
                            if (messages.get(i).getPosition() == 1)
                                continue;
                            else {
                                // The server id must parse as an integer, otherwise parseInt
                                // throws.
                                messages.get(i).setId(Integer.parseInt(sentMessage.getId()));
                                messages.get(i).setCreatedAt(sentMessage.getCreatedAt());
                                messages.get(i).setPosition(1);
                                messages.get(i).setStatus(sentMessage.getStatus());
                                // Resorting after the id and time change moves the confirmed row
                                // to its new place before the adapter refreshes.
                                Collections.sort(messages);
                                messageAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    break;
                case 204:
                    ErrorNotifier.getInstance().showForbiddenError(this);
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Hides the list while the fade runs; onTouch shows it again on release or cancel.
        messagesList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        /* Ignore */
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        /* Ignore */
    }

    @Override
    public void onRefresh() {
        // While LoomService is already running a pull only stops the spinner; with no stored page
        // or no next link it refetches room info instead of paging.
        if (!AppUtils.isServiceRunning(LoomService.class, this))
            if (messagesResponse == null || messagesResponse.getNext() == null)
                fetchRoomInfo();
            else {
                scrollPosition = layoutManager.findFirstVisibleItemPosition();
                View firstView = messagesList.getChildAt(0);
                // Offset of the first child's top below the list padding: top 40 with padding 16
                // gives 24; with no child it is 0.
                scrollOffset = firstView == null ? 0 : firstView.getTop() - messagesList.getPaddingTop();
                String nextUrl = messagesResponse.getNext();
                // A next link with page_size=all has that text and every '&' removed, so
                // "?page=2&page_size=all" becomes "?page=2".
                if (nextUrl.contains("page_size=all"))
                    nextUrl = nextUrl.replaceAll("page_size=all", "").replaceAll("&", "");
                LoomService.startSimpleSync(
                        this,
                        this,
                        nextUrl,
                        29);
                // Emptying base64Data makes later reconnects fetch the default message URL and
                // later first loads scroll to the bottom.
                base64Data = "";
            }
        else
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Takes an adapter index. Online, it puts the row back to position 0 and sends its text again
     * over the socket so message saved can confirm it; offline it only shows a toast. socketClient
     * must already exist, which holds after setupChat.
     */
    public void resendMessage(int position) {
        Log.i(LOG_TAG, "onResendMessage");
        if (!offline) {
            messages.get(position).setPosition(0);
            socketClient.sendMessage(messages.get(position).getMessage(), roomId);
            messageAdapter.notifyDataSetChanged();
        } else
            ToastUtils.show(this, getString(R.string.check_your_network_connection), Toast.LENGTH_SHORT);
    }

    public void deleteMessage(int position) {
        Log.i(LOG_TAG, "onDeleteMessage");
        // The id is read before the row is removed, so the store and the list drop the same
        // message.
        ItemFriendStore.deleteFriendMessage(this, roomId, String.valueOf(messages.get(position).getId()));
        ToastUtils.show(this, getString(R.string.message_was_delete), Toast.LENGTH_SHORT);
        messages.remove(position);
        messageAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventReceived(BaseEvent baseEvent) {
        // The bus delivers every BaseEvent here; only TypedEvent instances are handled.
        if (baseEvent instanceof TypedEvent)
            handleConnectionEvent((TypedEvent) baseEvent);
    }

    private void handleConnectionEvent(TypedEvent event) {
        switch (event.getEventType()) {
            case 302:
                // 302 clears offline. If no reply code 132 has been seen, room info is refetched;
                // a disconnected socket is reconnected with reloadPending set, so the refetched
                // page merges by id into the rows already shown.
                if (offline && !resultChanged) {
                    Log.i(LOG_TAG, "Internet appeared");
                    fetchRoomInfo();
                }
                // Nothing happens when 302 arrives while offline is already false, for example on
                // the first event after start.
                if (offline) {
                    if (socketClient != null && !socketClient.isConnected())
                        if (hasFragmentName) {
                            connectSocket();
                            reloadPending = true;
                        }
                    offline = false;
                }
                break;

            case 303:
                // 303 marks offline, so new sends stay at position -1 and skip the HTTP post, and
                // clears messagesResent so resendPendingMessages can run again after reconnection.
                offline = true;
                messagesResent = false;
                break;
        }
    }

    private void bindListeners() {
        // titleView is used without a null check here, so the layout has to contain the toolbar
        // that bindViews looks for.
        swipeRefresh.setOnRefreshListener(this);
        messagesList.setOnTouchListener(this);
        messagesList.addOnScrollListener(scrollListener);
        fadeAnimation.setAnimationListener(this);
        sendButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    private void bindViews() {
        sendButton = (ImageButton) findViewById(R.id.send_button);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_chat);
        messagesList = (RecyclerView) findViewById(R.id.messages);
        messageInput = (EditText) findViewById(R.id.message_input);
        controlButtons = (LinearLayout) findViewById(R.id.ll_chat_control_buttons);
        mToolbar = (Toolbar) findViewById(R.id.tb);
        // Back and settings buttons get their click listener here, because they only exist when
        // the toolbar is present.
        if (mToolbar != null) {
            titleView = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
            backButton = (ImageView) mToolbar.findViewById(R.id.iv_back);
            settingButton = (ImageView) mToolbar.findViewById(R.id.iv_setting_room);
            settingButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // FRAGMENT_NAME "GCM" makes back and home also start LoomActivity.
            if (getIntent().getStringExtra("FRAGMENT_NAME") != null)
                if (getIntent().getStringExtra("FRAGMENT_NAME").equals("GCM"))
                    openLoomOnBack = true;
            if (getIntent().getStringExtra("BASE_64_STRING") != null) {
                base64Data = getIntent().getStringExtra("BASE_64_STRING");
            }
            if (getIntent().getBundleExtra("VALUE_USER_DATA") != null) {
                // The peer user arrives inside a nested bundle under USER_DATA.
                otherUser = getIntent().getBundleExtra("VALUE_USER_DATA").getParcelable("USER_DATA");
                setUserDisplayName(otherUser);
            }
            // A missing ID_ROOM gives "0", which disables the input controls and the socket in
            // onCreate and onResume.
            roomId = String.valueOf(getIntent().getIntExtra("ID_ROOM", 0));
            if(titleView != null && getIntent().getStringExtra("TITLE_BAR") != null) {
                titleView.setText(getIntent().getStringExtra("TITLE_BAR"));
            }
            if (getIntent().getParcelableArrayListExtra("LIST_SUNSCRIBERS") != null) {
                List<FriendItem> subsList = getIntent().getParcelableArrayListExtra("LIST_SUNSCRIBERS");
                // Cleared first so a repeated read does not keep members from an earlier intent.
                subscribers.clear();
                for (FriendItem subscriber : subsList) {
                    subscribers.put(subscriber.getId(), subscriber);
                }
            }
            // Related to this activity
            hasFragmentName = getIntent().getStringExtra("FRAGMENT_NAME") != null
                    && !getIntent().getStringExtra("FRAGMENT_NAME").equals("");
            // Selects IndividualChatSettingActivity over ChatSettingActivity when the settings
            // button is tapped.
            individualChat = getIntent().getBooleanExtra("IS_INDIVIDUAL", false);
        }
    }

    private void fetchRoomInfo() {
        // Asks LoomService for the room resource with request code 30 and a null body, passing the
        // activity for the reply.
        LoomService.startSyncRequest(
                this,
                this,
                "https://api.messenger.example/api/rooms/" + roomId,
                30,
                null);
    }

    private void setUserDisplayName(final User user) {
        // Joins first and last name, each followed by a space, and falls back to getName() when
        // both are empty: "Ann" and null give "Ann ".
        String name = "";
        if (user.getFirstName() != null && user.getFirstName().length() != 0) {
            name = name + user.getFirstName() + " ";
        }
        if (user.getLastName() != null && user.getLastName().length() != 0) {
            name = name + user.getLastName() + " ";
        }
        if (name.length() == 0) {
            name = user.getName();
        }
    }

    
    /**
     * Setup chat
     */
    private void setupChat() {
        touchHeld = false;
        // Gives typing and resend calls a client before the first resume; connectSocket replaces
        // it on every resume with one that has listeners attached.
        socketClient = new SocketClient("https://api.messenger.example");
        messageAdapter = new ChatMessageActions(this, messages, roomId);
        messagesList.setAdapter(messageAdapter);
        setRefreshColor(swipeRefresh);
        // Without BASE_64_STRING the stored messages are shown and scrolled to the bottom at once;
        // with it, the list stays empty until the paged fetch arrives.
        if (base64Data == null || base64Data.isEmpty()) {
            loadLocalMessages();
            scrollToBottom();
        }
        messageInput.setOnEditorActionListener((textView, actionId, keyEvent) -> onEditorAction(textView, actionId, keyEvent));
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Remove all the pending stop tasks
                typingHandler.removeCallbacks(typingTimeoutTask);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing events go out only when a user name is stored. The first change after a
                // pause emits typing and clears canSendTyping; typingTimeoutTask restores it 500
                // ms after the last change.
                if (AppPreferences.getInstance(ChatActivity.this).getUserName() != null) {
                    if (socketClient != null && !skipTypingNotify) {
                        if (canSendTyping && socketClient.isConnected()) {
                            // Send 'typing' event
                            canSendTyping = false;
                            socketClient.typing(roomId);
                        }
                        // Stop typing after a delay
                        typingHandler.postDelayed(typingTimeoutTask, 500);
                    } else {
                        // The change caused by sendMessage clearing the input lands here: it uses
                        // up skipTypingNotify and re-allows typing without emitting. The same
                        // happens while socketClient is null.
                        skipTypingNotify = false;
                        canSendTyping = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Remove all the pending stop tasks
                typingHandler.removeCallbacks(stopTypingTask);
                // Stop typing after a delay
                typingHandler.postDelayed(stopTypingTask, 500);
            }
        });
    }


    boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The keyboard's send action or IME_NULL (the enter key) sends directly; sendMessage
        // itself ignores blank input.
        if (i == R.id.send || i == EditorInfo.IME_NULL) {
            sendMessage();
            return true;
        }
        return false;
    }


    private Runnable stopTypingTask = new Runnable() {
        @Override
        public void run() {
            // Uses whatever client connectSocket built most recently.
            socketClient.stopTyping(roomId);
            Log.e(LOG_TAG, "onTypingTimeout");
        }
    };
    /**
     * Create fade animation for 'loading messages'
     */
    private void createFadeAnimation() {
        // Fades from opaque to transparent over 200 ms with accelerating speed; its start hides
        // the list through onAnimationStart.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        fadeAnimation.setDuration(200);
    }

    /**
     * Set colors for swipe layout
     * @param swipe swipe layout
     */
    private void setRefreshColor(SwipeRefreshLayout swipe) {
        // Sets the spinner colour for pull-to-refresh.
        swipe.setColorSchemeResources(R.color.custom_purple);
    }

    /**
     * Register event bus receiver
     * @param context context
     */
    private void registerBus(Context context) {
        // Puts the activity on the shared event bus, so onEventReceived gets its events, and
        // registers the network receiver; onDestroy undoes both.
        EventManager.getEventBus().register(context);
        NetworkStateReceiver.register(context);
    }

    /**
     * Unregister event bus receiver
     * @param context context
     */
    private void unregisterBus(Context context) {
        EventManager.getEventBus().unregister(context);
        NetworkStateReceiver.unregister(context);
    }

    private Listener connectErrorListener = new Listener() {
        @Override
        public void call(Object... args) {
            // The list update is moved to the UI thread before it touches messages and the
            // adapter.
            runOnUiThread(() -> onConnectError());
        }

         void onConnectError() {
            Log.e(LOG_TAG, "onConnectError");
            // Every row still at position 0 becomes -1, and its stored copy is rewritten with the
            // current user as author, so after a reload it still appears as unsent;
            // resendPendingMessages later sends every -1 row.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getPosition() == 0) {
                    messages.get(i).setPosition(-1);
                    ChatMessage newMessage = new ChatMessage();
                    newMessage.setId(String.valueOf(messages.get(i).getId()));
                    newMessage.setRoom(roomId);
                    newMessage.setPosition(messages.get(i).getPosition());
                    FriendItem item = new FriendItem();
                    item.setId(AppPreferences.getInstance(ChatActivity.this).getUserId());
                    item.setProfileImage(AppPreferences.getInstance(ChatActivity.this).getProfileImage());
                    item.setFirstName(AppPreferences.getInstance(ChatActivity.this).getFirstName());
                    item.setLastName(AppPreferences.getInstance(ChatActivity.this).getLastName());
                    newMessage.setAuthor(item);
                    newMessage.setText(messages.get(i).getMessage());
                    newMessage.setCreatedAt(messages.get(i).getCreatedAt());
                    ItemFriendStore.updateFriendMessage(ChatActivity.this, newMessage);
                }
            }
            messageAdapter.notifyDataSetChanged();
        }
    };

    private Listener connectTimeoutListener = new Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(LOG_TAG, "onConnectTimeOut");
                    // Marks rows the same way as the connect error path, but leaves the store
                    // unchanged, then shows a long toast.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getPosition() == 0) {
                            messages.get(i).setPosition(-1);
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), R.string.error_connect_timeout, Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    private Listener disconnectListener = new Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(LOG_TAG, "onDisconnect");
                    // Authorizes again with the stored token and clears socketAuthorized until the
                    // authorized callback sets it once more.
                    socketClient.authorize(AppPreferences.getInstance(ChatActivity.this).getUserToken());
                    socketAuthorized = false;
                }
            });
        }
    };

    private Listener errorListener = args -> onServerError(args);

    private Listener authorizedListener = new Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(LOG_TAG, "authorized");
                    // Joins the room, then sets socketAuthorized before resendPendingMessages,
                    // which does nothing while the flag is false.
                    socketClient.joinRoom(roomId);
                    socketAuthorized = true;
                    resendPendingMessages();
                }
            });
        }
    };

    /**
     * Registered for both the joined room and join room events; it only logs the room id.
     */
    private Listener joinedRoomListener = args -> onJoinedRoom(args);

    /**
     * The new message event is routed through postTyping, which runs onNewMessageReceived on the
     * UI thread.
     */
    private Listener newMessageListener = args -> postTyping(args);


    /**
     * The typing event is routed through postJoinedRoom, which runs onTyping on the UI thread.
     */
    private Listener typingListener = args -> postJoinedRoom(args);

    /**
     * The stop typing event is routed through postNewMessage, which runs onStopTyping on the UI
     * thread.
     */
    private Listener stopTypingListener = args -> postNewMessage(args);

    private Listener messageSavedListener = new Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(LOG_TAG, "onSendMessageCompleted");
                    // The payload is parsed with Gson, stored at position 1, and matched to a
                    // local row by the same text search as reply code 138.
                    JSONObject data = (JSONObject) args[0];
                    ChatMessage sentMessage = new Gson().fromJson(data.toString(), ChatMessage.class);
                    sentMessage.setPosition(1);
                    ItemFriendStore.updateFriendMessage(ChatActivity.this, sentMessage);
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getMessage().equals(sentMessage.getText())) {
                            if (messages.get(i).getPosition() == 1)
                                continue;
                            else {
                                messages.get(i).setId(Integer.parseInt(sentMessage.getId()));
                                messages.get(i).setCreatedAt(sentMessage.getCreatedAt());
                                messages.get(i).setPosition(1);
                                messages.get(i).setStatus(sentMessage.getStatus());
                                Collections.sort(messages);
                                messageAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            });
        }
    };

    private Listener serverErrorListener = args -> postMessageSaved(args);

    /**
     * Connect to socket server
     */
    private void connectSocket() {
        // Each call builds a new client, so listeners on an earlier one are not carried over;
        // onPause has already removed its listeners and disconnected it.
        socketClient = new SocketClient("https://api.messenger.example");
        socketClient.on("connect_error", connectErrorListener);
        socketClient.on("connect_timeout", connectTimeoutListener);
        socketClient.on("disconnect", disconnectListener);
        socketClient.on("authorized", authorizedListener);
        socketClient.on("joined room", joinedRoomListener);
        socketClient.on("new message", newMessageListener);
        socketClient.on("typing", typingListener);
        socketClient.on("stop typing", stopTypingListener);
        socketClient.on("message saved", messageSavedListener);
        socketClient.on("join room", joinedRoomListener);
        // Cleared before connecting so resendPendingMessages waits for the authorized callback of
        // this connection.
        socketAuthorized = false;
        socketClient.connect();

        socketClient.authorize(AppPreferences.getInstance(this).getUserToken());

        // With base64Data the first fetch uses the page URL; otherwise it uses the default message
        // URL and sets the first-load flag, so onMessagesLoaded replaces the list with the reply
        // instead of prepending to it.
        if (base64Data != null && !base64Data.isEmpty()) {
            LoomService.startSimpleSync(this,
                    this,
                    ChatApiUrls.getMessagesPageUrl(roomId, base64Data),
                    29);
        } else {
            LoomService.startSimpleSync(this,
                    this,
                    ChatApiUrls.getMessagesUrl(roomId),
                    29);
            AppPreferences.getInstance(this).setFirstLoadChatMessages(true);
        }
        // Allow sending typing event at connect
        canSendTyping = true;
    }

    /**
     * Disconnect from socket server
     */
    private void disconnectSocket() {
        if (socketClient != null) {
            // Resets canSendTyping and drops the pending typing timeout, so the next connection
            // starts with typing allowed.
            canSendTyping = true;
            socketClient.removeAllListeners();
            typingHandler.removeCallbacks(typingTimeoutTask);
            socketClient.disconnect();
        }
    }

    /**
     * Scroll to the bottom
     */
    private void scrollToBottom() {
        // Scrolls to the last adapter item; needs messageAdapter, which setupChat creates.
        messagesList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void scrollToTop() {
        messagesList.scrollToPosition(0);
    }

    /**
     * Add history data to recycler view
     * @param messages messages
     */
    private void prependHistory(ArrayList<ChatMessage> messages) {
        // Each item is inserted at index 0, so the input order is reversed: [a, b, c] ends up as
        // c, b, a ahead of the existing rows. Every id must parse as an integer.
        for (int i = 0; i < messages.size(); i++) {
            this.messages.add(0, new MessageEntity.MessageEntityBuilder(0)
                    .setId(Integer.parseInt(messages.get(i).getId()))
                    .setAuthor(messages.get(i).getAuthor())
                    .setMessage(messages.get(i).getText())
                    .setCreatedAt(messages.get(i).getCreatedAt())
                    .setPosition(messages.get(i).getPosition())
                    .setStatus(messages.get(i).getStatus())
                    .build());
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the 'stop typing' event; holds the activity through a weak reference
     */
    private class WeakTypingStopTask implements Runnable {

        private WeakReference<ChatActivity> activityRef;

        WeakTypingStopTask(ChatActivity activity) {
            activityRef = new WeakReference<ChatActivity>(activity);
        }

        @Override
        public void run() {
            // Only the reference is checked for liveness; the stop event and the flag reset use
            // the enclosing activity's fields.
            ChatActivity ref = activityRef.get();
            if (ref != null) {
                socketClient.stopTyping(roomId);
                // Lets the next keystroke after a 500 ms pause emit typing again.
                canSendTyping = true;
            }
        }
    }

    /**
     * Process loaded messages
     * @param messages messages
     */
    private void onMessagesLoaded(ArrayList<ChatMessage> messages) {
        // The anchor shifts by the page size: if row 3 was first visible and 20 rows arrive,
        // scrollPosition becomes 23, the same message after the new rows go in front.
        scrollPosition = layoutManager.findFirstVisibleItemPosition() + messages.size();
        View firstView = messagesList.getChildAt(0);
        scrollOffset = firstView == null ? 0 : firstView.getTop() - messagesList.getPaddingTop();
        if (!reloadPending) {
            // First load after a default fetch: stored rows not at -1 are deleted, and so are -1
            // rows older, to the minute, than the first 16 characters of the first fetched
            // createdAt. The reply is then saved and the list rebuilt from the store, so unsent
            // rows newer than the fetch survive.
            if (AppPreferences.getInstance(this).isFirstLoadChatMessages()) {
                if (this.messages.size() != 0) {
                    for (MessageEntity message : this.messages) {
                        if (message.getPosition() != -1)
                            ItemFriendStore.deleteFriendMessage(this, roomId, String.valueOf(message.getId()));
                        else {
                            if (messages.size() != 0 && (AppUtils.parseMinuteTimeToMillis(message.getCreatedAt()))
                                    < (AppUtils.parseMinuteTimeToMillis( messages.get(0).getCreatedAt().substring(0, 16))))
                                ItemFriendStore.deleteFriendMessage(this, roomId, String.valueOf(message.getId()));
                        }
                    }
                }
                this.messages.clear();
                ItemFriendStore.saveFriendMessages(this, messages);
                loadLocalMessages();
                AppPreferences.getInstance(this).setFirstLoadChatMessages(false);
            } else {
                // Later pages go in front one by one and are marked confirmed at position 1; a
                // null id becomes 0 so parseInt can read it.
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getId() == null)
                        messages.get(i).setId(String.valueOf(0));
                    this.messages.add(0, new MessageEntity.MessageEntityBuilder(0)
                            .setId(Integer.parseInt(messages.get(i).getId()))
                            .setAuthor(messages.get(i).getAuthor())
                            .setMessage(messages.get(i).getText())
                            .setCreatedAt(messages.get(i).getCreatedAt())
                            .setPosition(1)
                            .setStatus(messages.get(i).getStatus())
                            .build());
                }
            }
        } else {
            // After a reconnect each fetched message is added only when no row already has its id,
            // so rows already shown are not duplicated; reloadPending is cleared afterwards.
            for (ChatMessage message : messages) {
                if (message.getId() == null)
                    message.setId(String.valueOf(0));
                boolean contains = false;
                for (MessageEntity dbMessage : this.messages) {
                    if (dbMessage.getId() == Integer.parseInt(message.getId())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains)
                    this.messages.add(0, new MessageEntity.MessageEntityBuilder(0)
                            .setId(Integer.parseInt(message.getId()))
                            .setAuthor(message.getAuthor())
                            .setMessage(message.getText())
                            .setCreatedAt(message.getCreatedAt())
                            .setPosition(1)
                            .setStatus(message.getStatus())
                            .build());
            }
            reloadPending = false;
        }
        // One sort after any branch puts the merged rows in the entity's own order before the
        // adapter refreshes.
        Collections.sort(this.messages);
        messageAdapter.notifyDataSetChanged();
        // The first load scrolls to the top for a page opened through base64Data and to the bottom
        // otherwise; later loads restore the saved anchor and offset.
        if (!initialScrollDone) {
            if (base64Data != null && !base64Data.isEmpty())
                scrollToTop();
            else
                scrollToBottom();
            initialScrollDone = true;
        } else if (scrollPosition != RecyclerView.NO_POSITION)
            layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
    }

    private void appendMessage(final FriendItem author, final ChatMessage newMessage) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cal.getTimeInMillis() - cal.getTimeZone().getRawOffset());
        AppUtils.formatDateTimeIso(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE));
        // Adds the row at the end with the given author and the message's own id, time, position
        // and status, then scrolls to it.
        messages.add(new MessageEntity.MessageEntityBuilder(0)
                .setId(Integer.parseInt(newMessage.getId()))
                .setAuthor(author)
                .setMessage(newMessage.getText())
                .setCreatedAt(newMessage.getCreatedAt())
                .setPosition(newMessage.getPosition())
                .setStatus(newMessage.getStatus())
                .build());
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Add typing item
     * @param typingAuthor item
     */
    private void addTypingItem(final FriendItem typingAuthor) {
        // typingShown allows only one typing row whoever is typing; a second typist gets no row
        // until removeTypingItem clears the flag.
        if (!typingShown) {
            messages.add(new MessageEntity.MessageEntityBuilder(2)
                    .setAuthor(typingAuthor)
                    .build());
            messageAdapter.notifyDataSetChanged();
            typingShown = true;
        }
    }

    /**
     * Remove typing item
     * @param typingAuthor item
     */
    private void removeTypingItem(FriendItem typingAuthor) {
        // Walks backwards so a removal never shifts indexes still to be visited; only type 2 rows
        // whose author id matches are removed, but typingShown is cleared in every case.
        for (int i = messages.size() - 1; i >= 0; i--) {
            MessageEntity message = messages.get(i);
            if (message.getType() == 2) {
                FriendItem author = message.getAuthor();
                if (author.getId() == typingAuthor.getId()) {
                    messages.remove(i);
                    messageAdapter.notifyItemRemoved(i);
                }
            }
        }
        messageAdapter.notifyDataSetChanged();
        typingShown = false;
    }

    /**
     * Send message
     */
    private void sendMessage() {
        ChatMessage newMessage;
        if ((AppPreferences.getInstance(this).getUserName() != null)) {
            String content = messageInput.getText().toString().trim();
            // Whitespace-only input only refocuses the field and sends nothing.
            if (TextUtils.isEmpty(content.trim())) {
                messageInput.requestFocus();
                return;
            }

            if (!content.isEmpty()) {
                newMessage = new ChatMessage();
                // The local id is one more than the last row's id (last id 41 gives 42), or 1 for
                // an empty list; confirmation replaces it with the server id.
                if (messages.size() != 0)
                    newMessage.setId(String.valueOf(messages.get(messages.size() - 1).getId() + 1));
                else
                    newMessage.setId(String.valueOf(1));
                newMessage.setRoom(roomId);
                // Offline sends start at -1 so resendPendingMessages picks them up later; online
                // sends start at 0 until message saved or reply code 138 confirms them.
                if (offline)
                    newMessage.setPosition(-1);
                else
                    newMessage.setPosition(0);
                FriendItem item = new FriendItem();
                item.setId(AppPreferences.getInstance(this).getUserId());
                item.setProfileImage(AppPreferences.getInstance(this).getProfileImage());
                item.setFirstName(AppPreferences.getInstance(this).getFirstName());
                item.setLastName(AppPreferences.getInstance(this).getLastName());
                newMessage.setAuthor(item);
                newMessage.setText(content);
                newMessage.setCreatedAt(AppUtils.getOneHourAgoString());
                // Stored before it is shown, so a later first load can keep or drop it by the
                // rules in onMessagesLoaded.
                ItemFriendStore.saveFriendMessage(this, newMessage);
                // Makes the setText("") below count as no typing in onTextChanged.
                skipTypingNotify = true;
                messageInput.setText("");
                appendMessage(item, newMessage);
                if (!offline) {
                    // Online, the text is also posted over HTTP with request code 31 and a JSON
                    // body built from AppUtils.quote(content), for example {"text":"hi"}.
                    LoomService.startSyncRequest(
                            this,
                            this,
                            "https://api.messenger.example/api/rooms/" + roomId + "/messages/",
                            31,
                            "{\"text\":\"" + AppUtils.quote(content) + "\"}");
                }
            }
        }
    }

    /**
     * Resend messages after reconnection
     */
    private void resendPendingMessages() {
        Log.i(LOG_TAG, "resendMessages");
        // Runs after authorization and only when online, authorized and not already done since the
        // last 303 event; every -1 row is sent over the socket and moved to 2.
        if (!offline && socketAuthorized)
            if (messages != null && !messagesResent) {
                for (MessageEntity message : messages) {
                    if (message.getPosition() == -1) {
                        socketClient.sendMessage(message.getMessage(), roomId);
                        message.setPosition(2);
                    }
                }
                messagesResent = true;
                messageAdapter.notifyDataSetChanged();
            }
    }

    private void loadLocalMessages () {
        ArrayList<ChatMessage> localMessage = ItemFriendStore.getFriendMessages(this, roomId);
        // Sorted, then inserted one by one at the front, so sorted [a, b, c] lands in the list as
        // c, b, a.
        Collections.sort(localMessage);
        prependHistory(localMessage);
    }
    void postTyping(final Object[] args) {
        runOnUiThread(() -> onNewMessageReceived(args));
    }

    void onNewMessageReceived(Object[] args) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        final Gson gson = gsonBuilder.create();
        final ChatMessage newMessage = gson.fromJson(args[0].toString(), ChatMessage.class);
        // Messages by the current user are skipped, as sendMessage has already appended them;
        // others clear that author's typing row, are stored at position 1 and appended.
        if (newMessage.getAuthor().getId() != AppPreferences.getInstance(ChatActivity.this).getUserId()) {
            // Remove typing item from the list. User sent message so he doesn't typing anymore...
            removeTypingItem(newMessage.getAuthor());
            // Append the message to the list
            newMessage.setPosition(1);
            ItemFriendStore.saveFriendMessage(ChatActivity.this, newMessage);
            appendMessage(newMessage.getAuthor(), newMessage);
            Log.e(LOG_TAG, "onNewMessageReceived");
        }
    }

    void postJoinedRoom(final Object[] args) {
        runOnUiThread(() -> onTyping(args));
    }

    void onTyping(Object[] args) {
        // Builds the typist from the user object; a missing field throws JSONException and the
        // event is dropped without a typing row.
        JSONObject data = (JSONObject) args[0];
        try {
            JSONObject user = data.getJSONObject("user");
            FriendItem typingAuthor = new FriendItem();
            typingAuthor.setId(user.getInt("id"));
            typingAuthor.setFirstName(user.getString("first_name"));
            typingAuthor.setLastName(user.getString("last_name"));
            typingAuthor.setProfileImage(user.getString("profile_image"));
            addTypingItem(typingAuthor);
            Log.e(LOG_TAG, "onTyping");
        } catch (JSONException e) {
            /* Ignore */
        }
    }

    void postNewMessage(final Object[] args) {
        runOnUiThread(() -> onStopTyping(args));
    }

    void onStopTyping(Object[] args) {
        // Same parsing as onTyping, but removes that user's typing row.
        JSONObject data = (JSONObject) args[0];
        try {
            JSONObject user = data.getJSONObject("user");
            FriendItem typingAuthor = new FriendItem();
            typingAuthor.setId(user.getInt("id"));
            typingAuthor.setFirstName(user.getString("first_name"));
            typingAuthor.setLastName(user.getString("last_name"));
            typingAuthor.setProfileImage(user.getString("profile_image"));
            removeTypingItem(typingAuthor);
            Log.e(LOG_TAG, "onStopTyping");
        } catch (JSONException e) {
            /* Ignore */
        }
    }

    void postMessageSaved(final Object[] args) {
        runOnUiThread(() -> onStopTypingReceived(args));
    }

    void onStopTypingReceived(Object[] args) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        final Gson gson = gsonBuilder.create();
        // Parses the payload as a ChatMessage and removes its author's typing row.
        final ChatMessage newMessage = gson.fromJson(args[0].toString(), ChatMessage.class);
        removeTypingItem(newMessage.getAuthor());
        Log.e(LOG_TAG, "onStopTypingReceived");

    }

    void onServerError(Object[] args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                try {
                    // Shows the payload's username field; any failure, including a payload that is
                    // not a JSONObject, is printed and ignored.
                    data = (JSONObject) args[0];
                    String username = data.getString("username");
                    ToastUtils.show(ChatActivity.this, username, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(LOG_TAG, "onServerError");
            }
        });
    }

    void onJoinedRoom(final Object[] args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only logs the joined room id; a missing id field is printed and ignored.
                JSONObject data = (JSONObject) args[0];
                try {
                    Log.e(LOG_TAG, "joined to room: " + data.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Record current screen for error notification
     */
    protected void recordCurrentScreen() {
        // Recorded only when ErrorNotifier is enabled, unlike reply code 132, which records
        // without that check.
        if (ErrorNotifier.getInstance().isEnabled())
            ErrorNotifier.getInstance().recordScreen(this.getClass().getName());
    }
}
