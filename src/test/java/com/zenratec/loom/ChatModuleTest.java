/*
 * Exercises the chat module's screens, from splash and room list to adding a room and the chat and
 * user settings, against a BackendServer started fresh for each test. Most tests sign the app in
 * through AppHarness, create rooms over REST with createRoom, then start activities directly with
 * start or follow the intents they fire with startNext. Every activity built through start is kept
 * in started, so tearDown can destroy it before the backend stops. Results are checked on screen,
 * over REST with the app's own token, and in local storage through DbStore.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.appToken;
import static com.zenratec.loom.AppHarness.call;
import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratec.loom.io.provider.uri.UriFactory;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.new_chat.ui.activity.AddRoomActivity;
import com.zenratec.loom.new_chat.ui.activity.ChatActivity;
import com.zenratec.loom.new_chat.ui.activity.ChatSettingsActivity;
import com.zenratec.loom.new_chat.ui.activity.MainActivity;
import com.zenratec.loom.new_chat.ui.activity.SettingsActivity;
import com.zenratec.loom.new_chat.ui.activity.SplashActivity;
import com.zenratec.loom.new_chat.ui.activity.UserActivity;
import com.zenratec.loom.ui.activity.AuthActivity;
import com.zenratec.loom.ui.activity.FbAuthActivity;
import com.zenratec.loom.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The chat module's own screens, from its splash to its settings. */
@RunWith(RobolectricTestRunner.class)
public class ChatModuleTest {
    /**
     * Controllers of every activity built by start, including those reached through startNext.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        // destroyed, as Android does when the test's task ends, so they leave the shared event bus
        for (ActivityController<?> c : started) {
            // Skips activities already destroyed, so each goes through pause, stop and destroy at
            // most once.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        AppHarness.stopBackend();
    }

    @Test
    public void splashWithoutTokenOpensTheAuthPage() {
        SplashActivity splash = start(new Intent(app(), SplashActivity.class), SplashActivity.class);
        // Runs 500 ms of main-looper time; by then the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        // With no token saved, the splash must have asked for AuthActivity.
        Activity auth = startNext(splash);
        assertTrue(auth instanceof AuthActivity);
        // Sign in, sign up and back must all be visible.
        for (int id : new int[]{R.id.tv_sign_in, R.id.tv_sign_up, R.id.iv_back}) {
            assertEquals(View.VISIBLE, auth.findViewById(id).getVisibility());
        }
        auth.findViewById(R.id.iv_back).performClick();
        assertTrue("back closes", auth.isFinishing());
    }

    @Test
    public void splashWithTokenOpensTheRoomsWhereOneIsOpenedAndOneLeft() throws Exception {
        // Signing in saves the session token that the splash then finds.
        AppHarness.signIn("alice-token");
        long lisbon = createRoom("Lisbon trip", "bob").getLong("id");
        // A room with two other users besides the signed-in one.
        long berlin = createRoom("Berlin crew", "bob", "carol").getLong("id");
        SplashActivity splash = start(new Intent(app(), SplashActivity.class), SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MainActivity main = (MainActivity) startNext(splash);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_room_list);
        assertTrue(AppHarness.waitUntil(() -> row(list, "Lisbon trip") != null && row(list, "Berlin crew") != null, 10000));

        row(list, "Lisbon trip").performClick();
        // Peeking leaves the intent in place for startNext below; the intent must name
        // ChatActivity and carry the room id.
        Intent open = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(lisbon, open.getLongExtra("EXTRA_ROOM_ID", 0));
        assertTrue(startNext(main) instanceof ChatActivity);

        // A long press on a room asks whether to leave it; the positive button confirms.
        row(list, "Berlin crew").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only one room is left, and the Berlin crew row is gone.
        assertTrue(AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 1 && row(list, "Berlin crew") == null, 10000));
        // After leaving, the server answers 404 for the room to this user.
        assertEquals(404, status("GET", "/api/rooms/" + berlin + "/", appToken()));
        // DbStore.hasRoomRows looks for local rows with the room id under the room URI: the left
        // room's must go and the other room's must stay.
        assertTrue("left room gone locally", AppHarness.waitUntil(() -> !DbStore.hasRoomRows(app(), berlin, UriFactory.roomUri()), 10000));
        assertTrue("other room kept locally", AppHarness.waitUntil(() -> DbStore.hasRoomRows(app(), lisbon, UriFactory.roomUri()), 10000));
    }

    @Test
    public void addRoomCreatesARoomWithTwoChosenUsers() throws Exception {
        AppHarness.signIn("alice-token");
        AddRoomActivity add = start(new Intent(app(), AddRoomActivity.class), AddRoomActivity.class);
        ListView users = (ListView) add.findViewById(R.id.lv_add_room_member_list);
        // Waits for the member list to load its users from the server.
        assertTrue(AppHarness.waitUntil(() -> users.getAdapter().getCount() == 4, 10000));
        ((EditText) add.findViewById(R.id.edt_add_room_name)).setText("Weekend");
        // As the empty-name test below shows, the members button opens the member picker only once
        // a name is set.
        add.findViewById(R.id.ib_add_room_select_members).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.fl_add_room_members_container).getVisibility());
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            // Rows come from getView with no recycled view, so every user is reached even if not
            // laid out; the box is checked on that view.
            View user = users.getAdapter().getView(i, null, users);
            String name = ((TextView) user.findViewById(R.id.tv_user)).getText().toString();
            if (name.contains("Bob") || name.contains("Carol")) ((CheckBox) user.findViewById(R.id.chb_user)).setChecked(true);
        }
        add.findViewById(R.id.btn_add_room).performClick();
        assertTrue(AppHarness.waitUntil(add::isFinishing, 10000));
        // RESULT_OK is the result the caller gets back.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        JSONArray rooms = json("GET", "/api/rooms/", appToken(), null).getJSONArray("results");
        assertEquals(1, rooms.length());
        assertEquals("Weekend", rooms.getJSONObject(0).getString("name"));
        // Three subscribers: the two checked users plus the creator.
        assertEquals(3, rooms.getJSONObject(0).getJSONArray("subscribers").length());
    }

    @Test
    public void chatSettingsMutesRenamesAndLeaves() throws Exception {
        AppHarness.signIn("alice-token");
        long room = createRoom("Lisbon trip", "bob", "carol").getLong("id");
        MainActivity main = start(new Intent(app(), MainActivity.class), MainActivity.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_room_list);
        assertTrue(AppHarness.waitUntil(() -> row(list, "Lisbon trip") != null, 10000));
        row(list, "Lisbon trip").performClick();
        // The open chat's toolbar title, kept to check later that a rename reaches it.
        TextView chatTitle = (TextView) startNext(main).findViewById(R.id.tv_toolbar_title);

        // The intent is kept to open settings for the same room a second time.
        Intent intent = new Intent(app(), ChatSettingsActivity.class).putExtra("EXTRA_ROOM_ID", room);
        ChatSettingsActivity settings = start(intent, ChatSettingsActivity.class);
        EditText name = (EditText) settings.findViewById(R.id.edt_chat_settings_group_name);
        assertTrue(AppHarness.waitUntil(() -> name.getText().toString().equals("Lisbon trip"), 5000));
        TextView mute = (TextView) settings.findViewById(R.id.sw_chat_settings_mute_switch);
        mute.performClick();
        // The click must make the server's mute endpoint answer 200 and report is_muted true.
        assertTrue(AppHarness.waitUntil(() -> status("GET", "/api/rooms/" + room + "/mute/", appToken()) == 200 && isMuted(room), 10000));
        name.setText("Lisbon 2027");
        // The rename is made when Up is tapped; the screen must then finish.
        up(settings);
        assertTrue(AppHarness.waitUntil(settings::isFinishing, 10000));
        assertEquals("Lisbon 2027", json("GET", "/api/rooms/" + room + "/", appToken(), null).getString("name"));
        // Both the room list and the open chat show the new name without being reopened.
        assertTrue("rooms list shows the new name", AppHarness.waitUntil(() -> row(list, "Lisbon 2027") != null, 10000));
        assertTrue("chat shows the new name", AppHarness.waitUntil(() -> "Lisbon 2027".contentEquals(chatTitle.getText()), 10000));

        ChatSettingsActivity again = start(intent, ChatSettingsActivity.class);
        // A fresh settings screen for the same room must show the saved mute state checked.
        assertTrue(AppHarness.waitUntil(() -> ((android.widget.Checkable) again.findViewById(R.id.sw_chat_settings_mute_switch)).isChecked(), 5000));
        // Leave, then confirm in the dialog; the room must then be gone on the server and locally.
        again.findViewById(R.id.tv_chat_settings_leave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.waitUntil(again::isFinishing, 10000));
        assertEquals(404, status("GET", "/api/rooms/" + room + "/", appToken()));
        // Checked without waiting: the local rows are already gone once the screen finishes.
        assertFalse(DbStore.hasRoomRows(app(), room, UriFactory.roomUri()));
    }

    @Test
    public void settingsShowOwnProfileAndLogOutWipingTheLocalData() throws Exception {
        AppHarness.signIn("alice-token");
        long room = createRoom("Lisbon trip", "bob").getLong("id");
        MainActivity main = start(new Intent(app(), MainActivity.class), MainActivity.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_room_list);
        assertTrue(AppHarness.waitUntil(() -> row(list, "Lisbon trip") != null, 10000));

        SettingsActivity settings = start(new Intent(app(), SettingsActivity.class), SettingsActivity.class);
        // The user info row opens UserActivity with the signed-in user's profile.
        settings.findViewById(R.id.tv_settings_user_info).performClick();
        Activity user = startNext(settings);
        assertTrue(user instanceof UserActivity);
        assertTrue(AppHarness.waitUntil(() -> "Alice Archer".equals(
                ((TextView) user.findViewById(R.id.tv_user_info_last_and_firstname)).getText().toString()), 5000));

        // Read before logout, to check afterwards that the server rejects it.
        String token = AppPreferences.getInstance(app()).getUserToken();
        settings.findViewById(R.id.tv_settings_logout).performClick();
        // Logout starts the sign-in page later, so the intent is first peeked for and then taken.
        assertTrue(AppHarness.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null, 10000));
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(FbAuthActivity.class.getName(), login.getComponent().getClassName());
        // SHOW_LOGIN must be set to true on that intent.
        assertTrue(login.getBooleanExtra("SHOW_LOGIN", false));
        // Logout removes the saved token and the local room rows, and the old token gets 401 from
        // the server.
        assertNull(AppPreferences.getInstance(app()).getUserToken());
        assertFalse(DbStore.hasRoomRows(app(), room, UriFactory.roomUri()));
        assertEquals(401, status("GET", "/api/users/me/", token));
    }

    @Test
    public void addRoomAsksForANameAndForMembersBeforeItSendsAnything() throws Exception {
        AppHarness.signIn("alice-token");
        AddRoomActivity add = start(new Intent(app(), AddRoomActivity.class), AddRoomActivity.class);
        ListView users = (ListView) add.findViewById(R.id.lv_add_room_member_list);
        assertTrue(AppHarness.waitUntil(() -> users.getAdapter().getCount() == 4, 10000));
        ((EditText) add.findViewById(R.id.edt_add_room_name)).setText("   ");
        add.findViewById(R.id.ib_add_room_select_members).performClick();
        assertEquals("Please enter the room name", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_add_room_name_container).getVisibility());
        ((EditText) add.findViewById(R.id.edt_add_room_name)).setText("Weekend");
        add.findViewById(R.id.ib_add_room_select_members).performClick();
        // No member is checked, so creating the room only shows a toast.
        add.findViewById(R.id.btn_add_room).performClick();
        assertEquals("Please enter the room members", ShadowToast.getTextOfLatestToast());
        // 300 ms of looper and service runs before asserting that the screen stayed open and no
        // room was created.
        AppHarness.waitUntil(() -> false, 300);
        assertFalse(add.isFinishing());
        assertEquals(0, json("GET", "/api/rooms/", appToken(), null).getInt("count"));
    }

    @Test
    public void chatSettingsKeepAnEmptyNameFromTheBackendAndCloseOnAnUnchangedOne() throws Exception {
        AppHarness.signIn("alice-token");
        long room = createRoom("Lisbon trip", "bob", "carol").getLong("id");
        MainActivity main = start(new Intent(app(), MainActivity.class), MainActivity.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_room_list);
        assertTrue(AppHarness.waitUntil(() -> row(list, "Lisbon trip") != null, 10000));
        ChatSettingsActivity settings = start(new Intent(app(), ChatSettingsActivity.class).putExtra("EXTRA_ROOM_ID", room), ChatSettingsActivity.class);
        EditText name = (EditText) settings.findViewById(R.id.edt_chat_settings_group_name);
        assertTrue(AppHarness.waitUntil(() -> name.getText().toString().equals("Lisbon trip"), 5000));
        // A blank name is refused on Up with a toast, and the screen stays open.
        name.setText("  ");
        up(settings);
        assertEquals("Please enter the chat name", ShadowToast.getTextOfLatestToast());
        AppHarness.waitUntil(() -> false, 300);
        assertFalse(settings.isFinishing());
        // Only trailing spaces differ from the stored name, which counts as unchanged: Home closes
        // at once and the server keeps Lisbon trip.
        name.setText("Lisbon trip  ");
        // Home goes through onOptionsItemSelected with android.R.id.home; isFinishing is asserted
        // without waiting.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
        assertEquals("Lisbon trip", json("GET", "/api/rooms/" + room + "/", appToken(), null).getString("name"));
    }

    // ---- helpers ----

    /** Taps the toolbar's Up arrow, as the user does. */
    static void up(Activity screen) {
        // The toolbar with id tb; its Up arrow is taken as the first shown ImageButton child.
        android.support.v7.widget.Toolbar tb = (android.support.v7.widget.Toolbar) screen.findViewById(R.id.tb);
        for (int i = 0; i < tb.getChildCount(); i++) {
            if (tb.getChildAt(i) instanceof android.widget.ImageButton && tb.getChildAt(i).isShown()) {
                tb.getChildAt(i).performClick();
                return;
            }
        }
        // No shown ImageButton means the screen has no Up arrow.
        throw new AssertionError("no Up arrow on " + screen);
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    <T extends Activity> T start(Intent intent, Class<T> type) {
        // setup takes the activity through create, start and resume until visible; the controller
        // is kept for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Starts, as Android does, the activity that {@code from} asked for last. */
    @SuppressWarnings("unchecked")
    Activity startNext(Activity from) {
        // Consumes the recorded intent, so the same start is not returned twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        try {
            // The class comes from the intent's component, so the intent must name its class
            // explicitly.
            return start(next, (Class<Activity>) Class.forName(next.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The room row with this title, laid out in the list; null if none. */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView t = (TextView) child.findViewById(R.id.tv_room_title);
            // Returns the row's clickable container, not the row itself, since taps and long
            // presses go there.
            if (t != null && title.contentEquals(t.getText())) return child.findViewById(R.id.ll_room_container);
        }
        return null;
    }

    boolean isMuted(long room) {
        try {
            // is_muted from the server's mute endpoint for the room, read with the app's token.
            return json("GET", "/api/rooms/" + room + "/mute/", appToken(), null).getBoolean("is_muted");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A room the signed-in user makes with the stand-in's users of these usernames. */
    static JSONObject createRoom(String name, String... usernames) throws Exception {
        // page_size=all returns every user in one response, so every username can be looked up.
        JSONArray all = json("GET", "/api/users/?page_size=all", appToken(), null).getJSONArray("results");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            // The ids follow the server's user order, not the order of the usernames; names with
            // no match are skipped.
            for (String u : usernames) if (u.equals(all.getJSONObject(i).getString("username"))) ids.put(all.getJSONObject(i).getLong("id"));
        }
        String[] r = call("POST", "/api/rooms/", appToken(), new JSONObject().put("name", name).put("subscriber_ids", ids).toString());
        // 201 is required, and the created room's JSON is returned so callers can read its id.
        assertEquals(201, Integer.parseInt(r[0]));
        return new JSONObject(r[1]);
    }
}
