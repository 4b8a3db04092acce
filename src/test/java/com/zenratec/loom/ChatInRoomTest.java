/*
 * Drives a chat between the app's signed-in user and a second user whose side is a raw socket.io
 * client, against a BackendServer started fresh for each test. Each test creates rooms and
 * messages over REST as the second user, signs the app in, and opens the room through the chat
 * tab. It then polls with AppHarness.waitUntil for a change on screen, on the second socket or on
 * the server. bobGot collects every event the second socket receives as an "event payload" string,
 * and got searches it. stored and messageId read the server's copy of a room.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.login;
import static com.zenratec.loom.AppHarness.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenratec.loom.new_chat.io.service.SocketService;
import com.zenratec.loom.new_chat.ui.activity.ChatActivity;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatFragment;
import com.zenratec.loom.stub.BackendServer;
import com.zenratec.loom.ui.activity.LoomActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Chat in a room between Alice (the app) and Bob (a socket.io client acting for his app). */
@RunWith(RobolectricTestRunner.class)
public class ChatInRoomTest {
    /**
     * Null until connectBob runs, and replaced on every connect; tearDown disconnects it only if
     * it was set.
     */
    Socket bobSocket;
    /**
     * A concurrent queue, because socket.io listeners add to it from their own threads while the
     * test thread iterates it in got. Entries are never removed, so an event once received stays
     * matched for the rest of the test.
     */
    final Queue<String> bobGot = new ConcurrentLinkedQueue<>();

    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        if (bobSocket != null) bobSocket.disconnect();
        AppHarness.stopBackend();
    }

    @Test
    public void historyOlderPagesSendReceiveTypingCopyDeleteResendAndReadState() throws Exception {
        // The second user signs in at the server first, so the room and its history exist before
        // the app loads its room list.
        String bob = login("bob-token");
        // 35 messages are more than the first page of 30 asserted below, which leaves 5 for the
        // older page.
        long room = roomWithHistory(bob, 35);
        ChatActivity chat = openRoom(AppHarness.signIn("alice-token"));
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rv_chat_messages);
        // The newest message, old 35, must be on screen, so the first page holds the most recent
        // 30, not the oldest.
        assertTrue("last 30 messages", AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 30 && shown(list).contains("old 35"), 15000));

        // Calling onRefresh directly acts as the pull-down gesture; the count must grow from 30 to
        // 35 as the older 5 arrive.
        chat.onRefresh(); // the list pulled down: the older page
        assertTrue("older page", AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 35, 15000));
        // shown reads only laid-out children, so the list is scrolled to position 0 to lay out the
        // oldest row before looking for old 1.
        list.scrollToPosition(0);
        assertTrue(AppHarness.waitUntil(() -> shown(list).contains("old 1"), 5000));
        // Back to the newest row, so rows added later are laid out where row() can find them.
        list.scrollToPosition(34);

        connectBob(bob);
        // Typing events need the app's socket too, so it must report connected before any
        // keystrokes.
        assertTrue("Alice's socket", AppHarness.waitUntil(() -> SocketService.socket != null && SocketService.socket.connected(), 15000));
        EditText input = (EditText) chat.findViewById(R.id.edt_chat_input_filed_message_text);
        input.setText("Hi Bob");
        // Bob's socket may still be registering at the stand-in when the first burst goes out: a new
        // burst of keystrokes starts once the app's 3-second stop-typing timer has run.
        for (int burst = 1; burst < 3 && !AppHarness.waitUntil(() -> got("typing", "\"room\":" + room), 5000); burst++) {
            // idleFor advances the main looper's clock by 3.5 s, past the 3-second timer, so the
            // next setText begins a new burst. With burst starting at 1 and stopping below 3, at
            // most two extra bursts are tried.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            input.setText("Hi Bob");
        }
        // If both retries found nothing, this gives one last 5-second window before failing.
        assertTrue("Bob sees Alice typing", AppHarness.waitUntil(() -> got("typing", "\"room\":" + room), 5000));
        chat.findViewById(R.id.ib_chat_input_filed_send_message).performClick();
        // got matches the event name followed by a space as a prefix and the text anywhere in the
        // payload.
        assertTrue("Bob gets the message", AppHarness.waitUntil(() -> got("message.added", "Hi Bob"), 10000));
        // Sending must clear the input field, and the sent message's row must be laid out.
        assertTrue(AppHarness.waitUntil(() -> "".equals(input.getText().toString()) && row(list, "Hi Bob") != null, 5000));
        // The server keeps the message too, read over REST with the second user's token.
        assertTrue(stored(bob, room).contains("Hi Bob"));

        // The second client's events name the room, in the same shape as the app's typing event
        // checked above.
        bobSocket.emit("typing", new JSONObject().put("room", room));
        // typingShown looks for a row that has none of the three message text views, which the
        // test takes as the typing row.
        assertTrue("Alice sees Bob typing", AppHarness.waitUntil(() -> typingShown(list), 10000));
        bobSocket.emit("new message", new JSONObject().put("text", "Hi Alice").put("room", room).put("client_id", "b-1"));
        bobSocket.emit("stop typing", new JSONObject().put("room", room));
        // One wait for both: the new message's row appears and, after stop typing, the typing row
        // is gone.
        assertTrue("Alice gets Bob's message", AppHarness.waitUntil(() -> row(list, "Hi Alice") != null && !typingShown(list), 10000));
        // The app's read state reaches the second client as a room.seen event naming the room.
        assertTrue("Alice's read state reaches Bob", AppHarness.waitUntil(() -> got("room.seen", "\"room\":" + room), 10000));

        // copy Bob's message, delete her own
        longPressOption(list, "Hi Alice", 0);
        // Option 0 on the other user's message is taken as copy; the clipboard's first item must
        // hold its text.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi Alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Option 1 on the app user's own message deletes it: the row goes and the second client
        // gets message.deleted with its text.
        longPressOption(list, "Hi Bob", 1);
        assertTrue("deleted on both sides", AppHarness.waitUntil(() -> row(list, "Hi Bob") == null && got("message.deleted", "Hi Bob"), 10000));
        assertFalse(stored(bob, room).contains("Hi Bob"));

        // Bob deletes his message: it leaves Alice's screen
        request("DELETE", "/api/rooms/" + room + "/messages/" + messageId(bob, room, "Hi Alice") + "/", bob, null);
        // The app gets the REST deletion without acting itself and drops the row.
        assertTrue(AppHarness.waitUntil(() -> row(list, "Hi Alice") == null, 10000));

        // sent while the socket is down: failed, then resent once it is back
        BackendServer.setSocketDown(true);
        // Waits until the app's socket reports disconnected, so the send below is made while it is
        // down.
        assertTrue(AppHarness.waitUntil(() -> !SocketService.socket.connected(), 10000));
        input.setText("While offline");
        chat.findViewById(R.id.ib_chat_input_filed_send_message).performClick();
        // resend returns the button only while it is visible, so non-null means the row was marked
        // failed.
        assertTrue("marked failed", AppHarness.waitUntil(() -> resend(list, "While offline") != null, 10000));
        // Nothing reached the server while the socket was down.
        assertFalse(stored(bob, room).contains("While offline"));
        BackendServer.setSocketDown(false);
        // connectBob replaces bobSocket with a new connection once the old one is closed; bobGot
        // keeps the events seen before.
        bobSocket.disconnect();
        connectBob(bob);
        // A one-element array, so the lambda can update the time of the last burst; starting at 0
        // makes the first poll type at once.
        long[] typed = {0};
        assertTrue(AppHarness.waitUntil(() -> { // Alice types on: each burst of typing connects the socket
            if (SocketService.socket.connected()) return true;
            // Types at most once every 3 seconds of wall time. idleFor first runs the looper past
            // the stop-typing timer, so each appended dot starts a new burst; the wait gives up
            // after 40 s.
            if (System.currentTimeMillis() - typed[0] > 3000) {
                typed[0] = System.currentTimeMillis();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
                input.append(".");
            }
            return false;
        }, 40000));
        // Clicking resend on the failed row sends the message again over the reconnected socket.
        resend(list, "While offline").performClick();
        // Resent means the second client got it, its row is shown, and its resend button is hidden
        // again.
        assertTrue("resent", AppHarness.waitUntil(() -> got("message.added", "While offline") && row(list, "While offline") != null
                && resend(list, "While offline") == null, 10000));
        assertTrue(stored(bob, room).contains("While offline"));
    }

    @Test
    public void pushForAnotherRoomShowsANotificationThatOpensIt() throws Exception {
        String bob = login("bob-token");
        // Created first, so this room is older than the one opened below.
        long other = json("POST", "/api/rooms/", bob, "{\"name\":\"Other\",\"subscriber_ids\":[1]}").getLong("id");
        long open = roomWithHistory(bob, 1); // the newest: first in the list
        ChatActivity chat = openRoom(AppHarness.signIn("alice-token"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        push("Bob: for the open room", open);
        // A condition that is always false just runs services and the main looper for 500 ms,
        // giving any notification time to appear.
        AppHarness.waitUntil(() -> false, 500);
        // A push for the room already open on screen must show no notification at all.
        assertEquals("the open room's push is not shown", 0, shadowOf(notifications).getAllNotifications().size());

        push("Bob: elsewhere", other);
        // A push for a room that is not open must show exactly one.
        assertTrue(AppHarness.waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1, 5000));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bob: elsewhere", shadowOf(shown).getContentText().toString());
        // getSavedIntent reads the intent inside the notification's PendingIntent; it must open
        // ChatActivity on the other room.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(other, opens.getLongExtra("EXTRA_ROOM_ID", 0));
        assertNotNull(chat);
    }

    @Test
    public void withTheSocketDownOpeningARoomMarksItReadOverRest() throws Exception {
        String bob = login("bob-token");
        long room = roomWithHistory(bob, 1);
        long second = System.currentTimeMillis() / 1000; // the REST read time counts whole seconds
        // Waits for the next whole second, so the app's read time is later than the message's even
        // at one-second precision: a message at 12.4 s gives second 12, and the wait ends at 13.
        AppHarness.waitUntil(() -> System.currentTimeMillis() / 1000 > second, 2000);
        // The socket is down before the app signs in, so the read state can only go over REST.
        BackendServer.setSocketDown(true);
        ChatActivity chat = openRoom(AppHarness.signIn("alice-token"));
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rv_chat_messages);
        // old 1 on screen shows the history loaded without the socket.
        assertTrue(AppHarness.waitUntil(() -> shown(list).contains("old 1"), 15000));
        assertTrue("Bob's message shows as seen", AppHarness.waitUntil(() -> {
            try {
                // The room holds one message, at index 0; status 3 is the value the test accepts
                // as seen.
                return json("GET", "/api/rooms/" + room + "/messages/", bob, null).getJSONArray("results").getJSONObject(0).getInt("status") == 3;
            } catch (Exception e) {
                // The supplier can't throw checked exceptions, so a failed request fails the test
                // this way.
                throw new AssertionError(e);
            }
        }, 10000));
        // The socket must still be down here, so the read state can only have gone over REST.
        assertFalse(SocketService.socket != null && SocketService.socket.connected());
    }

    /** A push as the GCM client delivers it: an ordered broadcast to the app's receiver with the data as extras. */
    static void push(String message, long room) {
        // The action that GCM uses for received messages, with the app's package as its category,
        // so the app's receiver matches it.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory("com.zenratec.loom");
        intent.putExtra("message", message);
        intent.putExtra("type", "new_chat_message");
        // The room id goes as a string, the form in which GCM delivers data extras.
        intent.putExtra("room_id", String.valueOf(room));
        // Sent ordered, as the GCM client does, with no permission asked of receivers.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
    }

    /** Bob's one-to-one room with Alice, with his messages "old 1".."old n". */
    static long roomWithHistory(String bob, int messages) throws Exception {
        // A one-to-one room created by the second user, who gets its id from the response.
        long room = json("POST", "/api/rooms/", bob, "{\"subscriber_ids\":[1],\"is_one_to_one\":true}").getLong("id");
        for (int i = 1; i <= messages; i++) {
            request("POST", "/api/rooms/" + room + "/messages/", bob, "{\"text\":\"old " + i + "\"}");
            // Sleeps 2 ms between posts, so each message is created at a later millisecond than
            // the one before.
            Thread.sleep(2);
        }
        return room;
    }

    /** The chat tab's first room, tapped. */
    static ChatActivity openRoom(LoomActivity loom) {
        // The chat tab's fragment, opened on the LoomActivity through ChatRoomsTest.
        RoomsChatFragment rooms = ChatRoomsTest.openChatTab(loom);
        RecyclerView list = (RecyclerView) rooms.getView().findViewById(R.id.rv_rooms_chat);
        // Waits for a laid-out first row that has its clickable container; by the comment above,
        // the newest room comes first.
        assertTrue(AppHarness.waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.ll_room_container) != null, 10000));
        list.getChildAt(0).findViewById(R.id.ll_room_container).performClick();
        // The click only records the intent; startNextActivity builds the ChatActivity from it.
        return (ChatActivity) AppHarness.startNextActivity(loom);
    }

    void connectBob(String token) throws Exception {
        IO.Options options = new IO.Options();
        // The session token travels in the connection query as api_key.
        options.query = "api_key=" + token;
        // forceNew keeps socket.io from reusing a cached manager, so each call opens its own
        // connection.
        options.forceNew = true;
        bobSocket = IO.socket("http://service-host.example/", options);
        for (String event : new String[]{"message.added", "message.deleted", "room.seen", "typing", "stop typing"}) {
            // Each listener records its event name and the string form of its first argument, the
            // payload that got searches.
            bobSocket.on(event, args -> bobGot.add(event + " " + args[0]));
        }
        bobSocket.connect();
        // Returns only once connected; otherwise the test fails after 10 s.
        assertTrue(AppHarness.waitUntil(bobSocket::connected, 10000));
    }

    boolean got(String event, String text) {
        // The name plus a space must be the prefix, so a search for typing never matches a stop
        // typing entry.
        for (String e : bobGot) if (e.startsWith(event + " ") && e.contains(text)) return true;
        return false;
    }

    static List<String> stored(String token, long room) throws Exception {
        List<String> texts = new ArrayList<>();
        // page_size=all asks for every message in one response, not one page.
        JSONArray all = json("GET", "/api/rooms/" + room + "/messages/?page_size=all", token, null).getJSONArray("results");
        for (int i = 0; i < all.length(); i++) texts.add(all.getJSONObject(i).getString("text"));
        return texts;
    }

    static long messageId(String token, long room, String text) throws Exception {
        JSONArray all = json("GET", "/api/rooms/" + room + "/messages/?page_size=all", token, null).getJSONArray("results");
        // The first message with exactly this text; AssertionError if none has it.
        for (int i = 0; i < all.length(); i++) if (text.equals(all.getJSONObject(i).getString("text"))) return all.getJSONObject(i).getLong("id");
        throw new AssertionError("no message " + text);
    }

    /** The texts of the message rows laid out on screen. */
    static List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row may carry the own-message text view or the other member's; only visible ones
            // are counted.
            for (int id : new int[]{R.id.tv_chat_message_author_text, R.id.tv_chat_message_member_text}) {
                TextView t = (TextView) list.getChildAt(i).findViewById(id);
                if (t != null && t.getVisibility() == View.VISIBLE) texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /** The laid-out row showing the text, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A non-null result from ChatRoomsTest.findText means the text is somewhere in this
            // row's views.
            if (ChatRoomsTest.findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** The shown resend button of the own message with the text, or null. */
    static View resend(RecyclerView list, String text) {
        View row = row(list, text);
        // Non-null only when the row exists and has this button, i.e. the app user's own message.
        View button = row == null ? null : row.findViewById(R.id.ib_chat_message_author_resend);
        return button != null && button.getVisibility() == View.VISIBLE ? button : null;
    }

    /** Whether the typing row (a row with no message text) is laid out. */
    static boolean typingShown(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // A row lacking all three text ids is taken as the typing row.
            if (v.findViewById(R.id.tv_chat_message_author_text) == null && v.findViewById(R.id.tv_chat_message_member_text) == null
                    && v.findViewById(R.id.tv_chat_message_system_text) == null) return true;
        }
        return false;
    }

    /** A long press on the message, then the option at that place in the dialog. */
    static void longPressOption(RecyclerView list, String text, int option) {
        View row = row(list, text);
        View container = row.findViewById(R.id.ll_chat_message_author_message_container);
        // The author container is used for own messages; if it is missing or hidden, the member
        // container is used.
        if (container == null || container.getVisibility() != View.VISIBLE) container = row.findViewById(R.id.ll_chat_message_member_message_container);
        // performLongClick returns true only if a listener handled the press.
        assertTrue(container.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may be a framework or a support AlertDialog; both hand out their ListView.
        android.widget.ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        // The list's children are laid out on a later looper turn, so this waits until the
        // option's child exists.
        AppHarness.waitUntil(() -> items.getChildCount() > option, 2000);
        // Clicks the child at that position, passing the position again as the item id.
        items.performItemClick(items.getChildAt(option), option, option);
        // Gives the chosen action 200 ms of looper and service runs before the caller checks the
        // result.
        AppHarness.waitUntil(() -> false, 200);
    }
}
