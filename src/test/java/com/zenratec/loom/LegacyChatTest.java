/*
 * Drives the old chat screen end to end against the backend AppHarness runs for each test. The
 * test sets up a public room with a second subscriber and a message from that subscriber through
 * the JSON API. It then starts ChatActivity the way its callers do, waits for that message to
 * appear, types and sends a reply, and checks both the screen and the stored messages.
 * openLegacyChat and rowWithText are static so other tests can open the same screen and find a
 * message row.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.appToken;
import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.login;
import static com.zenratec.loom.RoomSettingsTest.userId;
import static com.zenratec.loom.RoomSettingsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenratec.loom.chat.ChatActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legacy chat screen opens on a room, loads its messages and sends one. */
@RunWith(RobolectricTestRunner.class)
public class LegacyChatTest {
    /**
     * Each test needs a fresh backend, because rooms and messages created here would otherwise
     * leak into the next test.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Stops the backend even when the test fails, so the next test's startBackend starts clean.
     */
    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    /** The legacy chat as its callers start it: the room id (an int), a title and the opening screen's name. */
    static ChatActivity openLegacyChat(long roomId, String title) {
        // The screen reads its room, title and origin only from these intent extras, so building
        // this intent by hand stands in for any caller.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        // The room id goes as an int extra, so a long id above Integer.MAX_VALUE would wrap to a
        // different number here.
        intent.putExtra("ID_ROOM", (int) roomId);
        intent.putExtra("TITLE_BAR", title);
        intent.putExtra("FRAGMENT_NAME", "ROOMS");
        // setup() drives the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The texts of the rows the message list shows. */
    static String shownTexts(ChatActivity chat) {
        // getChildCount and getChildAt cover only the rows the RecyclerView has laid out, not
        // every adapter item, so an off-screen message is not seen.
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messages);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.message);
            // Rows without a message TextView are skipped, and each text found ends with a newline
            // so callers can test with contains.
            if (t != null) b.append(t.getText()).append('\n');
        }
        return b.toString();
    }

    /**
     * Returns the message TextView inside the row, not the row itself, or null when no laid-out
     * row shows exactly this text. Callers click the returned view.
     */
    static View rowWithText(ChatActivity chat, String text) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messages);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.message);
            // contentEquals compares the CharSequence without converting it to a String, and the
            // match must be exact, not a substring.
            if (t != null && text.contentEquals(t.getText())) return t;
        }
        return null;
    }

    @Test
    public void opensOnARoomLoadsItsMessagesAndSendsOne() throws Exception {
        AppHarness.signIn("alice-token");
        String bob = login("bob-token");
        // The room is created with the app's own token and lists the second user as a subscriber,
        // so that user may post and read in it.
        long roomId = json("POST", "/api/rooms/", appToken(), "{\"name\":\"Old friends\",\"is_private\":false,\"subscriber_ids\":[" + userId(bob) + "]}").getLong("id");
        json("POST", "/api/rooms/" + roomId + "/messages/", bob, "{\"text\":\"Hello from Bob\"}");

        ChatActivity chat = openLegacyChat(roomId, "Old friends");
        assertEquals("Old friends", ((TextView) chat.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // On failure, the message includes a dump of the view tree to show what the list held
        // instead.
        waitFor(() -> shownTexts(chat).contains("Hello from Bob"), "loaded message shown:\n" + AppHarness.describe(chat.getWindow().getDecorView()));

        ((EditText) chat.findViewById(R.id.message_input)).setText("Hi Bob");
        // Sending must both add the row and reach the backend; the next two waits check these
        // separately because each finishes on its own schedule.
        chat.findViewById(R.id.send_button).performClick();
        waitFor(() -> shownTexts(chat).contains("Hi Bob"), "sent message shown");
        // A one-element array lets the lambda store the last response, since a lambda may only
        // capture effectively final locals.
        JSONArray[] stored = new JSONArray[1];
        waitFor(() -> {
            try {
                stored[0] = json("GET", "/api/rooms/" + roomId + "/messages/", bob, null).getJSONArray("results");
                // The count of two is the earlier message plus the one just sent.
                return stored[0].length() == 2;
            } catch (Exception e) {
                // Any request or JSON failure is turned into an unchecked exception, so the lambda
                // does not need to declare checked exceptions.
                throw new IllegalStateException(e);
            }
        }, "stand-in holds the sent message");
        // Index 0 holding the sent text means the test expects the newest message first in
        // results.
        assertEquals("Hi Bob", stored[0].getJSONObject(0).getString("text"));
        // The author is the signed-in account, not the second subscriber whose token was used for
        // the read.
        assertEquals("Alice", stored[0].getJSONObject(0).getJSONObject("author").getString("first_name"));
        // After a send the input box must be emptied.
        assertEquals("", ((EditText) chat.findViewById(R.id.message_input)).getText().toString());
    }
}
