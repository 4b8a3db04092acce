/*
 * Robolectric tests that drive a room's settings screens through the app's UI and check each
 * outcome against the backend that AppHarness starts before every test and stops after it. Other
 * members act over HTTP with tokens from login, and the static helpers read the room back as those
 * members see it. aliceGroup builds the common start: it signs in, creates a group room with two
 * other members, opens the room from the chat tab and then its settings, and waits until two
 * participants are listed. Screens that the settings start for a result are built by hand with
 * start, and their result is handed back with finishAndReturn.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.appToken;
import static com.zenratec.loom.AppHarness.call;
import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenratec.loom.new_chat.ui.activity.ChatActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.chat_setting_activity.ChatSettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A room's settings, from the chat tab through the room to its settings screens. */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingsTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    // ---- helpers: the stand-in over HTTP, as another member or the signed-in user ----

    static long userId(String token) throws Exception {
        // Fetches the token owner's own profile and keeps only its numeric id, the form the room
        // JSON uses in its subscribers and admin entries.
        return json("GET", "/api/users/me/", token, null).getLong("id");
    }

    /** The room as the member with this token sees it at the stand-in. */
    static JSONObject room(String token, long roomId) throws Exception {
        return json("GET", "/api/rooms/" + roomId + "/", token, null);
    }

    /**
     * Linear scan of the subscribers array by id: an empty array or an absent id gives false, and
     * a room JSON without a subscribers key throws.
     */
    static boolean hasMember(JSONObject room, long user) throws Exception {
        JSONArray subs = room.getJSONArray("subscribers");
        for (int i = 0; i < subs.length(); i++) if (subs.getJSONObject(i).getLong("id") == user) return true;
        return false;
    }

    /**
     * Fails the test with the given message if the condition doesn't hold within the harness's
     * 10000 timeout; callers build the message before the wait starts.
     */
    static void waitFor(java.util.function.BooleanSupplier condition, String what) {
        assertTrue(what, AppHarness.waitUntil(condition, 10000));
    }

    /** Opens the chat tab and taps the room with this title; returns the chat screen. */
    static Activity openRoom(LoomActivity loom, String title) {
        ((ViewPager) loom.findViewById(R.id.vp_main)).setCurrentItem(3);
        // A one-element array lets the lambda hand back the row it found, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        // The view-tree description is built before polling begins, so a failure shows the screen
        // as it was when the search started.
        waitFor(() -> (row[0] = findRoomRow(loom, title)) != null, "room " + title + " listed:\n" + AppHarness.describe(loom.getWindow().getDecorView()));
        row[0].performClick();
        Activity[] chat = new Activity[1];
        // startNextActivity is polled until the click has started the chat screen and yields it.
        waitFor(() -> (chat[0] = AppHarness.startNextActivity(loom)) != null, "chat opened");
        return chat[0];
    }

    /**
     * Only rows laid out as children of the RecyclerView are searched, so a room scrolled out of
     * view isn't found; a missing list also returns null, and waitFor keeps polling. The view
     * returned is the row's container, which takes the click, not the title.
     */
    static View findRoomRow(LoomActivity loom, String title) {
        RecyclerView list = (RecyclerView) loom.findViewById(R.id.rv_rooms_chat);
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = (TextView) row.findViewById(R.id.tv_room_title);
            if (t != null && title.contentEquals(t.getText())) return row.findViewById(R.id.ll_room_container);
        }
        return null;
    }

    /** From the chat screen, its settings button. */
    static Activity openSettings(Activity chat) {
        Activity[] settings = new Activity[1];
        // findViewById runs again on every poll so a view inflated later is still found, and the
        // button must be shown, not merely present, before it is clicked.
        waitFor(() -> chat.findViewById(R.id.iv_setting_room) != null && chat.findViewById(R.id.iv_setting_room).isShown(), "settings button");
        chat.findViewById(R.id.iv_setting_room).performClick();
        waitFor(() -> (settings[0] = AppHarness.startNextActivity(chat)) != null, "settings opened");
        return settings[0];
    }

    /**
     * Creates a public group room through POST with the owner's token. Ids are joined with commas
     * and no leading separator, so ids 7 and 9 give [7,9] and no ids give []. The name goes into
     * the JSON unescaped, so it must hold no quote or backslash.
     */
    static long groupRoom(String ownerToken, String name, long... members) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (long m : members) ids.append(ids.length() == 0 ? "" : ",").append(m);
        return json("POST", "/api/rooms/", ownerToken, "{\"name\":\"" + name + "\",\"is_private\":false,\"subscriber_ids\":[" + ids + "]}").getLong("id");
    }

    /** A shown DialogFragment's view by id. */
    static View dialogView(Activity host, Class<?> dialog, int id) {
        // Finds only a fragment added under the tag equal to the class's toString(), which is
        // "class " plus the full name. Null comes back while the fragment or its dialog doesn't
        // exist yet, and waitFor treats that as not ready.
        android.support.v4.app.DialogFragment f = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().findFragmentByTag(dialog.toString());
        return f == null || f.getDialog() == null ? null : f.getDialog().findViewById(id);
    }

    /** The latest AlertDialog's button, as the user taps it. */
    static void tapDialogButton(int which) {
        // Takes the dialog that Robolectric saw shown most recently; any dialog other than the
        // support AlertDialog makes the cast throw.
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("dialog shown", d != null && d.isShowing());
        // which is one of DialogInterface's BUTTON_ constants, as the callers pass
        // BUTTON_POSITIVE.
        d.getButton(which).performClick();
        AppHarness.waitUntil(() -> true, 100);
    }

    /** The latest list dialog's item with this text, as the user taps it. */
    static void tapDialogItem(String text) {
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("dialog shown", d != null && d.isShowing());
        // Items match on String.valueOf of the adapter item. A fresh item view is built from the
        // adapter for performItemClick, with the position also used as the id.
        android.widget.ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHarness.waitUntil(() -> true, 100);
                return;
            }
        }
        // Reached only when no item's text equals the wanted text, which fails the test.
        throw new AssertionError("no item " + text);
    }

    /** Taps the row of the friend list (FriendsListAdapter) whose name starts with this first name. */
    static boolean tapFriend(Activity screen, String firstName) {
        // As in findRoomRow, only laid-out children are searched, and false means "not yet" so a
        // waitFor caller retries. The match is a prefix of the shown first name, so the first row
        // whose name starts with it wins, and the click goes to the item container.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        if (list == null) return false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_friend_first_name);
            if (name != null && name.getText().toString().startsWith(firstName)) {
                list.getChildAt(i).findViewById(R.id.ll_friends_item).performClick();
                AppHarness.waitUntil(() -> true, 50);
                return true;
            }
        }
        return false;
    }

    /** Runs the screen that the settings asked for with request code 41 until it closes, then hands its result back. */
    static void finishAndReturn(Activity settings, Activity screen, Intent asked) {
        // The result is delivered only once the screen is finishing, always as RESULT_OK with no
        // data, whatever the screen set itself. So only the fact of success reaches the settings
        // screen.
        waitFor(screen::isFinishing, "screen closed");
        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, null);
    }

    static Intent lastAsked(Activity from) {
        // Only peeks, leaving the recorded request in place; the Intent is kept so finishAndReturn
        // can pass it to receiveResult, which matches the result to that request.
        return shadowOf(from).peekNextStartedActivityForResult().intent;
    }

    /**
     * Builds the activity named by the Intent's component and runs it through Robolectric's setup
     * (create, start, resume, visible) with that Intent. A class not on the classpath becomes an
     * IllegalStateException.
     */
    static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String participants(Activity settings) {
        // The tests check only the label's ending, such as "(2)", the participant count in
        // parentheses.
        return ((TextView) settings.findViewById(R.id.tv_participants)).getText().toString();
    }

    /** Alice signed in with a group room of hers with Bob and Carol, its settings open. */
    static class Group {
        /**
         * State shared by a test's steps: tokens of the two invited members, their ids and the id
         * of a fourth user outside the room, the room id, and the open chat and settings screens.
         */
        LoomActivity loom;
        String bob, carol;
        long bobId, carolId, daveId, roomId;
        Activity chat, settings;
    }

    static Group aliceGroup() throws Exception {
        Group g = new Group();
        // The app itself signs in with this token, while login only returns tokens for acting over
        // HTTP.
        g.loom = AppHarness.signIn("alice-token");
        g.bob = login("bob-token");
        g.carol = login("carol-token");
        g.bobId = userId(g.bob);
        g.carolId = userId(g.carol);
        // Only this user's id is kept; it is the one later added to the room.
        g.daveId = userId(login("dave-token"));
        // The room is created with the app's own token, so the signed-in user owns it and the two
        // ids become its subscribers.
        g.roomId = groupRoom(appToken(), "Berlin crew", g.bobId, g.carolId);
        // The chat screen is kept too, because the rename test reads its toolbar after the
        // settings change.
        g.settings = openSettings(g.chat = openRoom(g.loom, "Berlin crew"));
        assertTrue(g.settings instanceof ChatSettingActivity);
        // "(2)" counts the two invited members only; the admin is left out of the count, as the
        // invite test's three-besides-the-admin check also shows.
        waitFor(() -> participants(g.settings).endsWith("(2)"), "participants shown");
        return g;
    }

    // ---- jobs ----

    @Test
    public void adminRenamesTheRoom() throws Exception {
        Group g = aliceGroup();
        TextView name = (TextView) g.settings.findViewById(R.id.tv_group_name);
        assertEquals("Berlin crew", name.getText().toString());
        name.performClick();
        // Each dialog lookup is repeated rather than kept, since dialogView gives null until the
        // dialog is shown.
        waitFor(() -> dialogView(g.settings, com.zenratec.loom.ui.dialog.EditGroupNameDialog.class, R.id.et_edit_group_name) != null, "rename dialog");
        ((android.widget.EditText) dialogView(g.settings, com.zenratec.loom.ui.dialog.EditGroupNameDialog.class, R.id.et_edit_group_name)).setText("Berlin 2024");
        dialogView(g.settings, com.zenratec.loom.ui.dialog.EditGroupNameDialog.class, R.id.tv_edit).performClick();
        // The label changes only after the rename round trip. Another member's view of the room
        // then confirms the server stored the name, and the chat screen still open underneath must
        // pick it up too.
        waitFor(() -> "Berlin 2024".contentEquals(name.getText()), "new name shown");
        assertEquals("Berlin 2024", room(g.bob, g.roomId).getString("name"));
        waitFor(() -> "Berlin 2024".contentEquals(((TextView) g.chat.findViewById(R.id.tv_toolbar_title)).getText()), "open chat shows the new name");
    }

    @Test
    public void adminChangesTheRoomImage() throws Exception {
        Group g = aliceGroup();
        // A small real PNG is written to the cache dir so that the Uri handed back as the gallery
        // pick points at a decodable file.
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "room.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage permissions are granted up front so that a permission check doesn't stop the
        // gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        g.settings.findViewById(R.id.iv_group_setting).performClick();
        // The photo sheet is looked up under EditGroupNameDialog's tag, so it must be shown under
        // that same tag.
        waitFor(() -> dialogView(g.settings, com.zenratec.loom.ui.dialog.EditGroupNameDialog.class, R.id.ll_choose_from_gallery) != null, "photo sheet");
        dialogView(g.settings, com.zenratec.loom.ui.dialog.EditGroupNameDialog.class, R.id.ll_choose_from_gallery).performClick();
        // The gallery request is consumed from Robolectric's list, and its Intent is reused so
        // receiveResult answers that pending request.
        Intent gallery = shadowOf(g.settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(g.settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        // Polls as another member until the image field holds this room's media path; checked
        // exceptions are rethrown unchecked because BooleanSupplier can't throw.
        waitFor(() -> {
            try {
                return room(g.bob, g.roomId).optString("image").contains("/media/rooms/" + g.roomId);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "stand-in holds the new image");
        String image = room(g.bob, g.roomId).getString("image");
        // Only the path from /media/ onward is fetched, so the host stored in the URL plays no
        // part; element 0 of call's answer is the status code.
        String[] got = call("GET", image.substring(image.indexOf("/media/")), null, null);
        assertEquals("200", got[0]);
    }

    @Test
    public void adminMutesTheRoom() throws Exception {
        Group g = aliceGroup();
        // The switch starts off, is toggled with raw touch events from tap instead of
        // performClick, and the test then waits for isChecked to reflect the server's answer.
        com.zenratec.loom.ui.view.SwitchMute mute = (com.zenratec.loom.ui.view.SwitchMute) g.settings.findViewById(R.id.sw_mute);
        assertFalse(mute.isChecked());
        tap(mute);
        waitFor(mute::isChecked, "switch follows the server");
        // Mute is kept per user: the admin's state is now on, while another member's stays off.
        assertTrue(json("GET", "/api/rooms/" + g.roomId + "/mute/", appToken(), null).getBoolean("is_muted"));
        assertFalse(json("GET", "/api/rooms/" + g.roomId + "/mute/", g.bob, null).getBoolean("is_muted"));
    }

    static void tap(View v) {
        // A down and an up with the same down time, 50 apart, form one tap at (1,1) near the
        // view's top-left corner; the final 0 is the meta state.
        long now = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void adminAddsAndRemovesAMember() throws Exception {
        Group g = aliceGroup();
        // For the admin this button opens the manage screen; its request Intent is recorded before
        // start() builds the screen from the list of started activities.
        g.settings.findViewById(R.id.tv_invite_manage).performClick();
        Intent asked = lastAsked(g.settings);
        Activity manage = start(shadowOf(g.settings).getNextStartedActivity());
        // Tapping the fourth user's row selects them, and tv_start then commits the addition.
        waitFor(() -> tapFriend(manage, "Dave"), "Invite New lists Dave:\n" + AppHarness.describe(manage.getWindow().getDecorView()));
        manage.findViewById(R.id.tv_start).performClick();
        finishAndReturn(g.settings, manage, asked);
        // The addition is confirmed from another member's view, then the settings count moves from
        // (2) to (3).
        assertTrue(hasMember(room(g.bob, g.roomId), g.daveId));
        waitFor(() -> participants(g.settings).endsWith("(3)"), "three participants shown");

        g.settings.findViewById(R.id.tv_invite_manage).performClick();
        Intent again = lastAsked(g.settings);
        Activity remove = start(shadowOf(g.settings).getNextStartedActivity());
        // Second round: the manage screen has two tabs, and the one at index 1 lists members to
        // remove.
        waitFor(() -> ((android.support.design.widget.TabLayout) remove.findViewById(R.id.tl_participants)).getTabCount() == 2, "tabs");
        ((android.support.design.widget.TabLayout) remove.findViewById(R.id.tl_participants)).getTabAt(1).select();
        waitFor(() -> tapFriend(remove, "Carol"), "Remove lists Carol");
        remove.findViewById(R.id.tv_start).performClick();
        finishAndReturn(g.settings, remove, again);
        JSONObject seen = room(g.bob, g.roomId);
        assertFalse(hasMember(seen, g.carolId));
        assertTrue(hasMember(seen, g.daveId) && hasMember(seen, g.bobId));
        // The removed member now gets 404 for the room, so removal ends their access and not only
        // the listing.
        assertEquals("404", call("GET", "/api/rooms/" + g.roomId + "/", g.carol, null)[0]);
        waitFor(() -> participants(g.settings).endsWith("(2)"), "two participants shown");
    }

    @Test
    public void adminAppointsANewAdminAndLeaves() throws Exception {
        Group g = aliceGroup();
        // Leaving as admin first asks for confirmation, and confirming opens a screen to pick the
        // next admin instead of leaving at once.
        g.settings.findViewById(R.id.tv_leave).performClick();
        tapDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Intent asked = lastAsked(g.settings);
        Activity appoint = start(shadowOf(g.settings).getNextStartedActivity());
        waitFor(() -> tapFriend(appoint, "Bob"), "members listed");
        assertTrue(appoint.findViewById(R.id.tv_start).isShown());
        appoint.findViewById(R.id.tv_start).performClick();
        finishAndReturn(g.settings, appoint, asked);
        // The backend's admin entry now holds the chosen member's id, and the settings screen
        // shows that member's full name.
        assertEquals(g.bobId, room(g.bob, g.roomId).getJSONObject("admin").getLong("id"));
        TextView admin = (TextView) g.settings.findViewById(R.id.tv_admin);
        waitFor(() -> "Bob Baker".contentEquals(admin.getText()), "new admin shown:\n" + AppHarness.describe(g.settings.getWindow().getDecorView()));

        // No longer admin, the same button and confirmation leave directly: settings starts the
        // main LoomActivity and finishes.
        g.settings.findViewById(R.id.tv_leave).performClick();
        tapDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Activity[] back = new Activity[1];
        waitFor(() -> (back[0] = AppHarness.startNextActivity(g.settings)) != null, "back to the app");
        assertEquals(LoomActivity.class, back[0].getClass());
        assertTrue(g.settings.isFinishing());
        JSONObject seen = room(g.bob, g.roomId);
        // The member list drops the signed-in user, who then gets 404 for the room; the local
        // database row is polled until gone, with the id narrowed to int for DbStore.
        assertFalse(hasMember(seen, userId(appToken())));
        assertEquals("404", call("GET", "/api/rooms/" + g.roomId + "/", appToken(), null)[0]);
        waitFor(() -> com.zenratec.loom.db.query.DbStore.getRoom(RuntimeEnvironment.getApplication(), (int) g.roomId) == null, "room gone locally");
    }

    @Test
    public void memberWhoIsNotAdminInvitesAFriend() throws Exception {
        // Here the app signs in as a plain member: another user creates the room, so the signed-in
        // user is a subscriber but not admin.
        LoomActivity loom = AppHarness.signIn("bob-token");
        String alice = login("alice-token");
        long carolId = userId(login("carol-token"));
        long roomId = groupRoom(alice, "Road trip", userId(appToken()), userId(login("dave-token")));
        Activity settings = openSettings(openRoom(loom, "Road trip"));
        TextView invite = (TextView) settings.findViewById(R.id.tv_invite_manage);
        // For a non-admin the button reads "Invite" and the group name has no click listener, so
        // renaming isn't offered.
        waitFor(() -> "Invite".contentEquals(invite.getText()), "invite offered:\n" + AppHarness.describe(settings.getWindow().getDecorView()));
        assertFalse(settings.findViewById(R.id.tv_group_name).hasOnClickListeners());
        invite.performClick();
        Intent asked = lastAsked(settings);
        Activity pick = start(shadowOf(settings).getNextStartedActivity());
        waitFor(() -> tapFriend(pick, "Carol"), "friends not in the room listed:\n" + AppHarness.describe(pick.getWindow().getDecorView()));
        pick.findViewById(R.id.tv_start).performClick();
        finishAndReturn(settings, pick, asked);
        JSONObject seen = room(alice, roomId);
        assertTrue(hasMember(seen, carolId));
        // Four subscribers are the two initial ones, the invited one and the creator, while the
        // settings count of (3) leaves out the admin.
        assertEquals(4, seen.getJSONArray("subscribers").length());
        waitFor(() -> participants(settings).endsWith("(3)"), "three participants besides the admin");
    }

    @Test
    public void oneToOneMuteSwitchFollowsTheServer() throws Exception {
        LoomActivity loom = AppHarness.signIn("alice-token");
        String bob = login("bob-token");
        // A one-to-one room with only the other user's id, muted on the server before the app
        // opens it, so the switch must take its first state from the server.
        long roomId = json("POST", "/api/rooms/", appToken(), "{\"is_one_to_one\":true,\"subscriber_ids\":[" + userId(bob) + "]}").getLong("id");
        json("PUT", "/api/rooms/" + roomId + "/mute/", appToken(), "{\"is_muted\":true}");
        // A one-to-one room is listed under the other person's full name rather than a room name.
        Activity chat = openRoom(loom, "Bob Baker");
        waitFor(() -> "Bob Baker".contentEquals(((TextView) chat.findViewById(R.id.tv_toolbar_title)).getText()), "friend's name as title");
        Activity settings = openSettings(chat);
        // For one-to-one rooms the settings button opens a different screen class.
        assertEquals(com.zenratec.loom.ui.activity.IndividualChatSettingActivity.class, settings.getClass());
        com.zenratec.loom.ui.view.SwitchMute mute = (com.zenratec.loom.ui.view.SwitchMute) settings.findViewById(R.id.sw_mute);
        waitFor(mute::isChecked, "switch shows the server's state");
        // The switch's text follows its state: "On" while muted, then "Off" after the tap.
        assertEquals("On", mute.getText().toString());
        tap(mute);
        waitFor(() -> !mute.isChecked(), "switch follows the server");
        assertEquals("Off", mute.getText().toString());
        assertFalse(json("GET", "/api/rooms/" + roomId + "/mute/", appToken(), null).getBoolean("is_muted"));
    }
}
