/*
 * Covers the whole life of one pinned message across two screens and the backend's pinned list. A
 * message is pinned from a row of the old chat screen, and pinning it a second time must be
 * refused. The room's settings screen then opens the pinned list, where the same message is
 * unpinned. After each step the test checks the backend with the other subscriber's token, and
 * after unpinning it also checks the empty-state label. Screen helpers come from LegacyChatTest
 * and RoomSettingsTest.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.appToken;
import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.login;
import static com.zenratec.loom.LegacyChatTest.openLegacyChat;
import static com.zenratec.loom.LegacyChatTest.rowWithText;
import static com.zenratec.loom.RoomSettingsTest.groupRoom;
import static com.zenratec.loom.RoomSettingsTest.openRoom;
import static com.zenratec.loom.RoomSettingsTest.openSettings;
import static com.zenratec.loom.RoomSettingsTest.tapDialogItem;
import static com.zenratec.loom.RoomSettingsTest.userId;
import static com.zenratec.loom.RoomSettingsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenratec.loom.chat.ChatActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.PinnedActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pinned messages: a message pinned from the chat, listed from the room's settings and unpinned there. */
@RunWith(RobolectricTestRunner.class)
public class PinnedMessagesTest {
    /**
     * A fresh backend per test keeps pins and rooms from carrying over.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    /**
     * Reads the pinned entries as the given user sees them. Each entry wraps the pinned message
     * under "message".
     */
    static JSONArray pinned(String token, long roomId) throws Exception {
        return json("GET", "/api/rooms/" + roomId + "/pinned_messages/", token, null).getJSONArray("results");
    }

    /**
     * Searches only laid-out rows of the pinned list for an exact text match and returns the
     * message TextView, or null.
     */
    static View pinnedRow(Activity list, String text) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_pinned);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.message);
            if (t != null && text.contentEquals(t.getText())) return t;
        }
        return null;
    }

    @Test
    public void messageIsPinnedListedAndUnpinned() throws Exception {
        LoomActivity loom = AppHarness.signIn("alice-token");
        String bob = login("bob-token");
        // The second user is a subscriber, so their token can read the room's pins after the app's
        // user pins.
        long roomId = groupRoom(appToken(), "Pin board", userId(bob));
        json("POST", "/api/rooms/" + roomId + "/messages/", bob, "{\"text\":\"Meet at 8\"}");

        ChatActivity chat = openLegacyChat(roomId, "Pin board");
        waitFor(() -> rowWithText(chat, "Meet at 8") != null, "message shown");
        // A tap on the message opens a dialog of actions, and tapDialogItem picks one by its
        // label.
        rowWithText(chat, "Meet at 8").performClick();
        tapDialogItem("Pin");
        // The toast is the only sign on screen that the pin took effect.
        waitFor(() -> "Message pinned".equals(ShadowToast.getTextOfLatestToast()), "pin confirmed");
        // Reading with the other user's token shows that the pin is stored for the room, not only
        // for the user who pinned.
        JSONArray pins = pinned(bob, roomId);
        assertEquals(1, pins.length());
        assertEquals("Meet at 8", pins.getJSONObject(0).getJSONObject("message").getString("text"));

        rowWithText(chat, "Meet at 8").performClick();
        tapDialogItem("Pin");
        // Pinning the same message again must show this toast instead of the success one.
        waitFor(() -> "This message is already pinned".equals(ShadowToast.getTextOfLatestToast()), "second pin refused");
        // The backend still holds exactly one pin, so the refused attempt added none.
        assertEquals(1, pinned(bob, roomId).length());

        // The settings are reached from the main screen's room entry, not from the chat opened
        // above.
        Activity settings = openSettings(openRoom(loom, "Pin board"));
        settings.findViewById(R.id.iv_add_friends).performClick();
        Activity[] list = new Activity[1];
        // The lambda both tests and stores the started activity, so the pinned list is kept once
        // it is opened.
        waitFor(() -> (list[0] = AppHarness.startNextActivity(settings)) != null, "pinned list opened");
        assertEquals(PinnedActivity.class, list[0].getClass());
        // The pinned list's toolbar shows "Settings", not the room name.
        assertEquals("Settings", ((TextView) list[0].findViewById(R.id.tv_toolbar_title)).getText().toString());
        // The pinned rows load after the activity opens, so this waits and dumps the view tree on
        // failure.
        waitFor(() -> pinnedRow(list[0], "Meet at 8") != null, "pinned message listed:\n" + AppHarness.describe(list[0].getWindow().getDecorView()));

        pinnedRow(list[0], "Meet at 8").performClick();
        tapDialogItem("Unpin");
        // The row must vanish from the list without reopening the screen.
        waitFor(() -> pinnedRow(list[0], "Meet at 8") == null, "unpinned message gone from the list");
        assertEquals(0, pinned(bob, roomId).length());
        // With no pins left, the empty-state label is shown in place of rows.
        assertTrue(list[0].findViewById(R.id.tv_empty_field).isShown());
    }
}
