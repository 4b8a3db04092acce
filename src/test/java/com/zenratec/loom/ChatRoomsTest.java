/*
 * Runs the chat tab of the app under Robolectric against a backend that AppHarness starts before
 * each test and stops after it. Rooms and messages are created over HTTP with tokens from login,
 * while the UI is reached through LoomActivity, the chat tab's RoomsChatFragment and its
 * RecyclerView. The list is read back through titles, count and topUnread. Nearly every check
 * polls with AppHarness.waitUntil and a timeout, because page loads and socket events arrive
 * asynchronously. startChat walks the friend picker, and roomWhere confirms the result by matching
 * a room in the server's full listing.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.appToken;
import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.login;
import static com.zenratec.loom.AppHarness.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenratec.loom.new_chat.io.service.SocketService;
import com.zenratec.loom.new_chat.ui.activity.ChatActivity;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatAdapter;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatFragment;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.chat_setting_activity.ChatSettingActivity;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The chat tab's rooms (pages, search, live additions) and starting a 1:1 and a group chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomsTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    @Test
    public void roomsPageSearchStartOneToOneAndGroupChatAndSeeANewRoom() throws Exception {
        // This token is used only for server calls. The UI is signed in separately below, with
        // another token.
        String bob = login("bob-token");
        // Twelve rooms, each listing subscriber id 1, which the signed-in user's list is expected
        // to show. A first page of ten then leaves two rooms for the next page.
        for (int i = 1; i <= 12; i++) {
            request("POST", "/api/rooms/", bob, "{\"name\":\"Trip " + i + "\",\"subscriber_ids\":[1],\"is_private\":true}");
            // The pause keeps the rooms' creation moments apart, so the newest-first order checked
            // below (Trip 12, then Trip 11) is stable.
            Thread.sleep(2);
        }
        LoomActivity loom = AppHarness.signIn("alice-token");
        RoomsChatFragment rooms = openChatTab(loom);
        RecyclerView list = rooms.getView().findViewById(R.id.rv_rooms_chat);

        // count is the adapter's content count, and titles only covers the laid-out rows. The
        // first page is complete at 10 even though only some rows are on screen.
        assertTrue(AppHarness.waitUntil(() -> titles(list).size() >= 3 && count(list) == 10, 10000));
        assertEquals("Trip 12", titles(list).get(0));
        assertEquals("Trip 11", titles(list).get(1));

        // a scroll while the search is on its way doesn't follow the full list's next page
        ((EditText) rooms.getView().findViewById(R.id.et_search)).setText("Trip 7");
        // The scroll to the bottom comes before the search result lands. The wait needs exactly
        // one counted item, Trip 7, so a page appended from the full list would fail it.
        list.scrollBy(0, 10000);
        assertTrue("search", AppHarness.waitUntil(() -> count(list) == 1 && titles(list).equals(list("Trip 7")), 10000));
        ((EditText) rooms.getView().findViewById(R.id.et_search)).setText("");
        // Clearing the search brings back the first page of ten, not all twelve.
        assertTrue(AppHarness.waitUntil(() -> count(list) == 10, 10000));

        // Showing the tenth row, the last of the first page, is what loads page two and brings the
        // count to 12.
        list.scrollToPosition(9);
        assertTrue("next page", AppHarness.waitUntil(() -> count(list) == 12, 10000));
        list.scrollToPosition(11);
        // Trip 1 is the oldest room, so it is the last row once all twelve are loaded.
        assertTrue(AppHarness.waitUntil(() -> titles(list).contains("Trip 1"), 5000));
        // Back to the top, because the checks below read titles(list).get(0) and topUnread's first
        // child as the top row.
        list.scrollToPosition(0);

        // live from the start, with no chat opened: Carol starts a room with Alice, it shows at the top
        String carol = login("carol-token");
        // The id is kept so that a message can be posted into this room further down.
        long party = json("POST", "/api/rooms/", carol, "{\"name\":\"Carol's party\",\"subscriber_ids\":[1],\"is_private\":true}").getLong("id");
        // No reload happens here, so the room can only arrive through the socket, and it must take
        // the first row.
        assertTrue("room.added", AppHarness.waitUntil(() -> !titles(list).isEmpty() && titles(list).get(0).equals("Carol's party"), 10000));
        // a message moves its room to the top with one unread: Bob's to Trip 12, then Carol's to her party
        json("POST", "/api/rooms/" + roomWhere(bob, "name", "Trip 12").get("id") + "/messages/", bob, "{\"text\":\"Still on?\"}");
        assertTrue("message.added", AppHarness.waitUntil(() -> titles(list).get(0).equals("Trip 12") && topUnread(list).equals("1"), 10000));
        json("POST", "/api/rooms/" + party + "/messages/", carol, "{\"text\":\"At eight\"}");
        assertTrue(AppHarness.waitUntil(() -> titles(list).get(0).equals("Carol's party") && topUnread(list).equals("1"), 10000));

        // a 1:1 chat with Bob
        Activity chat = startChat(loom, rooms, "Bob Baker");
        // Queries made with this token see the rooms of the user signed into the app.
        String alice = appToken();
        // The one-to-one room is the first room in the listing whose is_one_to_one is the Boolean
        // true. The chat must have been opened on its id.
        JSONObject oneToOne = roomWhere(alice, "is_one_to_one", true);
        assertNotNull(oneToOne);
        assertEquals(oneToOne.getLong("id"), chat.getIntent().getLongExtra("EXTRA_ROOM_ID", 0));
        assertEquals(2, oneToOne.getJSONArray("subscribers").length());
        TextView title = (TextView) chat.findViewById(R.id.tv_toolbar_title);
        assertTrue("friend's name as title", AppHarness.waitUntil(() -> "Bob Baker".contentEquals(title.getText()), 10000));
        // back returns a new LoomActivity, so the chat tab and its fragment are looked up again
        // rather than reusing rooms.
        loom = back(chat);
        rooms = openChatTab(loom);

        // a group chat with Carol and Dave, named on the next screen
        chat = startChat(loom, rooms, "Carol Cooper", "Dave Dalton");
        JSONObject group = roomWhere(alice, "name", "Dave and Carol");
        assertNotNull(group);
        // Three subscribers: the two picked friends plus the signed-in user.
        assertEquals(3, group.getJSONArray("subscribers").length());
        assertEquals(group.getLong("id"), chat.getIntent().getLongExtra("EXTRA_ROOM_ID", 0));
        loom = back(chat);
        // The fragment belongs to the new activity. Its list must load the group before the row
        // can be found.
        RoomsChatFragment shown = openChatTab(loom);
        RecyclerView shownList = shown.getView().findViewById(R.id.rv_rooms_chat);
        assertTrue(AppHarness.waitUntil(() -> titles(shownList).contains("Dave and Carol"), 10000));

        // the group reopened from its row: members line, and its settings with members, Manage and Leave
        Activity reopened = RoomSettingsTest.openRoom(loom, "Dave and Carol");
        // The subtitle line only counts once it is actually shown, not merely inflated.
        assertTrue("members line", AppHarness.waitUntil(() -> reopened.findViewById(R.id.tv_toolbar_subtitle).isShown(), 10000));
        Activity settings = RoomSettingsTest.openSettings(reopened);
        assertTrue(settings instanceof ChatSettingActivity);
        RoomSettingsTest.waitFor(() -> RoomSettingsTest.participants(settings).endsWith("(2)"), "members listed");
        assertEquals("Manage", ((TextView) settings.findViewById(R.id.tv_invite_manage)).getText().toString());
        assertTrue(settings.findViewById(R.id.tv_leave).isShown());

        // the app goes to the background: Android stops every started activity (Robolectric keeps
        // finished ones started), and the socket is disconnected
        assertTrue(AppHarness.waitUntil(() -> SocketService.socket != null && SocketService.socket.connected(), 10000));
        Instrumentation instrumentation = new Instrumentation();
        // mActivities is private to ActivityThread, so it is read by reflection. Each value is a
        // record whose activity field holds the Activity instance.
        for (Object record : ((Map<?, ?>) ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mActivities")).values()) {
            Activity activity = ReflectionHelpers.getField(record, "activity");
            // Pause, then stop, in the order a real lifecycle uses, for each recorded activity
            // including finished ones.
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
        }
        // SocketService.socket turning back to null marks the disconnect.
        assertTrue("disconnected", AppHarness.waitUntil(() -> SocketService.socket == null, 10000));
    }

    @Test
    public void aRoomStartedWithSomeoneWhoseListIsEmptyShowsUp() throws Exception {
        // The signed-in user has no rooms here, so the list starts with no rows at all.
        RecyclerView list = openChatTab(AppHarness.signIn("alice-token")).getView().findViewById(R.id.rv_rooms_chat);
        // Waits for the socket before creating the room, so the room.added event has a live
        // connection to arrive on.
        assertTrue(AppHarness.waitUntil(() -> SocketService.socket != null && SocketService.socket.connected(), 10000));
        json("POST", "/api/rooms/", login("carol-token"), "{\"name\":\"Carol's party\",\"subscriber_ids\":[1],\"is_private\":true}");
        // Comparing against a one-item list means the added room must be the only row.
        assertTrue("room.added", AppHarness.waitUntil(() -> titles(list).equals(list("Carol's party")), 10000));
    }

    /** The unread count shown on the top room of the list ("" if none). */
    static String topUnread(RecyclerView list) {
        // Reads the first laid-out child, which is the top room only while the list is scrolled to
        // the top. A counter that is not VISIBLE reads as no unread.
        TextView count = list.getChildAt(0).findViewById(R.id.tv_count_new_message);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** From the chat tab: the add button, the friends picked by name, start (and for a group a name and create). */
    static Activity startChat(LoomActivity loom, RoomsChatFragment rooms, String... friends) {
        // fb_add_room opens the friend picker, which startNextActivity then launches from loom.
        rooms.getView().findViewById(R.id.fb_add_room).performClick();
        ManagerSubscriberChatActivity picker = (ManagerSubscriberChatActivity) AppHarness.startNextActivity(loom);
        View root = picker.getWindow().getDecorView();
        // The first friend's name gets up to 20 s to appear. If it doesn't, the failure message is
        // the picker's view tree from describe.
        assertTrue(AppHarness.describe(root), AppHarness.waitUntil(() -> findText(root, friends[0]) != null, 20000));
        for (String friend : friends) {
            // Later names get a shorter wait, since by then the list has loaded. This wait's
            // result is not asserted; a missing name fails on the click below instead.
            AppHarness.waitUntil(() -> findText(root, friend) != null, 5000);
            // The click goes to the enclosing ll_friends_item row. If findText or ancestor returns
            // null, the call throws.
            ancestor(findText(root, friend), R.id.ll_friends_item).performClick();
            // A condition that never holds turns waitUntil into a 100 ms pause after each pick.
            AppHarness.waitUntil(() -> false, 100);
        }
        picker.findViewById(R.id.tv_start).performClick();
        // More than one friend means a group, which needs a name screen before the chat opens.
        if (friends.length > 1) {
            assertTrue(AppHarness.waitUntil(() -> picker.findViewById(R.id.tv_create) != null, 5000));
            ((EditText) picker.findViewById(R.id.et_group_name)).setText("Dave and Carol");
            picker.findViewById(R.id.tv_create).performClick();
        }
        // A one-slot array lets the lambda store the activity it found, since a captured local
        // can't be assigned.
        Activity[] chat = new Activity[1];
        assertTrue("chat opened", AppHarness.waitUntil(() -> (chat[0] = AppHarness.startNextActivity(picker)) != null, 10000));
        assertTrue(chat[0] instanceof ChatActivity);
        return chat[0];
    }

    /** Back from a chat: the app opens LoomActivity on the chat tab. */
    static LoomActivity back(Activity chat) {
        chat.onBackPressed();
        // The next started activity after leaving the chat is expected to be a fresh LoomActivity.
        Activity next = AppHarness.startNextActivity(chat);
        assertTrue(next instanceof LoomActivity);
        return (LoomActivity) next;
    }

    static RoomsChatFragment openChatTab(LoomActivity loom) {
        TabLayout tabs = (TabLayout) loom.findViewById(R.id.tabs);
        // Selects the tab at index 3, the fourth tab.
        tabs.getTabAt(3).select();
        RoomsChatFragment[] found = new RoomsChatFragment[1];
        assertTrue(AppHarness.waitUntil(() -> {
            for (Fragment f : loom.getSupportFragmentManager().getFragments()) {
                // The manager can hold several RoomsChatFragment instances. Only one with a view
                // and a visible user hint is taken, and the last such in the list wins.
                if (f instanceof RoomsChatFragment && f.getView() != null && f.getUserVisibleHint()) found[0] = (RoomsChatFragment) f;
            }
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    static int count(RecyclerView list) {
        // Counts all rooms the adapter holds, including those not laid out, unlike titles.
        return ((RoomsChatAdapter) list.getAdapter()).getContentCount();
    }

    /** The room titles laid out in the list, top to bottom. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_room_title);
            // Children without a tv_room_title view add nothing.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * List.equals compares this with titles' result by order and contents.
     */
    static List<String> list(String... items) {
        List<String> l = new ArrayList<>();
        for (String s : items) l.add(s);
        return l;
    }

    /**
     * Depth-first search for the first visible TextView whose text is exactly this string. A view
     * that isn't VISIBLE hides its whole subtree.
     */
    static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Walks up from the view itself to the first view with this id. It returns null when given
     * null.
     */
    static View ancestor(View view, int id) {
        while (view != null && view.getId() != id) view = (View) view.getParent();
        return view;
    }

    /**
     * Fetches every room the token can see in one unpaged listing, and returns the first whose key
     * equals value, or null. opt yields null for an absent key, and value.equals(null) is false.
     * The value's type must match what JSON parsing gives, e.g. Boolean true for a flag, not the
     * string "true".
     */
    static JSONObject roomWhere(String token, String key, Object value) throws Exception {
        JSONArray rooms = json("GET", "/api/rooms/?page_size=all", token, null).getJSONArray("results");
        for (int i = 0; i < rooms.length(); i++) {
            if (value.equals(rooms.getJSONObject(i).opt(key))) return rooms.getJSONObject(i);
        }
        return null;
    }
}
