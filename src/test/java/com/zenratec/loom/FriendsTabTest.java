/*
 * Robolectric tests for the friends tab. Before each test a backend is started through AppHarness,
 * and it is stopped after. Each test seeds trips over HTTP (login, request), signs Alice in and
 * drives the LoomActivity pager and its expandable lists with clicks and touch events. Every
 * asynchronous result is awaited with settle before the test checks the views, the backend's
 * itineraries or the friends the app wrote to its content provider. The static helpers row,
 * answer, openFriendsTab and tap hold the shared waiting and scrolling, so the tests never read a
 * row or dialog before it is laid out.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.login;
import static com.zenratec.loom.AppHarness.request;
import static com.zenratec.loom.TripMatchesTest.child;
import static com.zenratec.loom.TripMatchesTest.group;
import static com.zenratec.loom.TripMatchesTest.openMyTrips;
import static com.zenratec.loom.TripMatchesTest.settle;
import static com.zenratec.loom.TripMatchesTest.shows;
import static com.zenratec.loom.TripMatchesTest.text;
import static com.zenratec.loom.TripMatchesTest.trip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenratec.loom.io.provider.LoomProvider;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.create_itinerary.MonthFragment;
import com.zenratec.loom.ui.fragment.main.FriendsFragment;
import com.zenratec.loom.ui.library.widget.HListView;
import com.zenratec.loom.util.entity.LocationItineraryItem;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The friends tab, friends and their trips; a friend tapped on the matches tab. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTabTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from a running backend; the third test also stops and restarts it
        // partway through.
        AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    @Test
    public void friendsAndTheirTripsPageByPageCopyOneOpenAnotherAndAFriendFromTheMatchesTab() throws Exception {
        // Bob: Berlin +30 (data), Paris +60, Rome +70, Lisbon +80; Dave: Barcelona +10 (data), like Alice.
        addBobsTrips();
        // Alice's trip (days 10 to 12) is posted before the app signs in, so the first load of the
        // matches tab already contains it.
        String alice = login("alice-token");
        request("POST", "/api/itinerary/", alice, trip(5, 10, 12, null));
        LoomActivity loom = AppHarness.signIn("alice-token");
        ViewPager pager = (ViewPager) loom.findViewById(R.id.vp_main);

        // the matches tab: Dave meets Alice in Barcelona; his avatar opens the friends tab on him
        ExpandableListView matches = openMyTrips(loom);
        // The wait below needs the group's child row and exactly one avatar in its horizontal user
        // list before the avatar can be tapped.
        group(matches, 0).findViewById(R.id.btn_match).performClick();
        assertTrue(settle(() -> child(matches, 0) != null && ((HListView) child(matches, 0).findViewById(R.id.hlv_user)).getChildCount() == 1));
        // Tapping that single avatar should move the pager to page 2 and expand the matching
        // friend's group, which the next wait checks together.
        tap((HListView) child(matches, 0).findViewById(R.id.hlv_user), 0);
        ExpandableListView friends = (ExpandableListView) loom.findViewById(R.id.elv_friends);
        // Page 2 of vp_main is the friends tab, and group 2 is the third friend by name order,
        // Dave.
        assertTrue(settle(() -> pager.getCurrentItem() == 2 && friends.getExpandableListAdapter() != null && friends.isGroupExpanded(2)));
        assertEquals(Arrays.asList("Bob Baker", "Carol Cooper", "Dave Dalton"), names(friends));
        assertFalse(friends.isGroupExpanded(0));
        assertEquals("Barcelona", text(row(friends, ExpandableListView.getPackedPositionForChild(2, 0)), R.id.tv_city));
        // The friends are also read back from TL_USER_TABLE, which checks that they were stored
        // locally in id order and not only shown.
        assertEquals(Arrays.asList("Bob", "Carol", "Dave"), storedFriends());

        // Bob's first page of trips, then the next one
        View bobRow = row(friends, ExpandableListView.getPackedPositionForGroup(0));
        // The collapsed row lists only the first page of Bob's trips: Berlin (+30) plus Paris and
        // Rome; Lisbon (+80) is not yet loaded.
        assertEquals("Berlin, Paris, Rome", text(bobRow, R.id.tv_friend_city));
        friends.performItemClick(bobRow, friends.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        assertTrue(settle(() -> friends.isGroupExpanded(0)));
        // Four children means three trips plus a load-more row at child index 3.
        assertEquals(4, friends.getExpandableListAdapter().getChildrenCount(0));
        row(friends, ExpandableListView.getPackedPositionForChild(0, 3)).findViewById(R.id.tv_load_more).performClick();
        assertTrue(settle(() -> friends.getExpandableListAdapter().getChild(0, 3) != null));
        // The count stays at 4 after loading because Lisbon takes the load-more row's place and,
        // with the last page reached, no new load-more row follows.
        assertEquals(4, friends.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Lisbon", text(row(friends, ExpandableListView.getPackedPositionForChild(0, 3)), R.id.tv_city));

        // Rome, not on the same dates: CreateItineraryActivity on Rome's calendar
        row(friends, ExpandableListView.getPackedPositionForChild(0, 2)).performClick();
        // Declining the same-dates copy makes the app start CreateItineraryActivity with Rome as
        // its LOCATION extra; peekNext leaves that intent queued for startNextActivity.
        answer(AlertDialog.BUTTON_NEGATIVE);
        Intent create = shadowOf(loom).peekNextStartedActivityForResult().intent;
        assertEquals(CreateItineraryActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("Rome", ((LocationItineraryItem) create.getParcelableExtra("LOCATION")).getShortName());
        AppCompatActivity createActivity = (AppCompatActivity) AppHarness.startNextActivity(loom);
        assertTrue(settle(() -> shows(createActivity, MonthFragment.class)));

        // Paris on the same dates: stored at the stand-in, and My trips shows it
        row(friends, ExpandableListView.getPackedPositionForChild(0, 1)).performClick();
        // Accepting copies Paris on Bob's own dates, after which the app switches the pager to
        // page 1.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(settle(() -> pager.getCurrentItem() == 1));
        JSONArray mine = json("GET", "/api/itinerary/", alice, null).getJSONArray("results");
        // Alice's trip at index 0 plus the copy at index 1, carrying Bob's Paris dates of +60 to
        // +62.
        assertEquals(2, mine.length());
        assertEquals("Paris", mine.getJSONObject(1).getJSONObject("location").getString("short_name"));
        assertEquals(LocalDate.now().plusDays(60).toString(), mine.getJSONObject(1).getString("start_date"));
        assertEquals(LocalDate.now().plusDays(62).toString(), mine.getJSONObject(1).getString("end_date"));
        // The matches tab must reload on its own to show the copy; no refresh is called here.
        assertTrue(settle(() -> group(matches, 0) != null && "Paris".equals(text(group(matches, 0), R.id.tv_city))));
    }

    @Test
    public void copyingATripOnDatesAlreadyTakenShowsTheServersReasonAndOffersToEdit() throws Exception {
        // Alice's trip on days 31 to 33 overlaps Bob's Berlin trip at +30, so copying it on the
        // same dates is refused by the server.
        request("POST", "/api/itinerary/", login("alice-token"), trip(1, 31, 33, null));
        LoomActivity loom = AppHarness.signIn("alice-token");
        ExpandableListView friends = openFriendsTab(loom);
        // Clicking flat position 0 expands Bob's group, making child 0 (Berlin) reachable.
        friends.performItemClick(group(friends, 0), 0, 0);
        row(friends, ExpandableListView.getPackedPositionForChild(0, 0)).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        // The wait needs the newest dialog to be showing with no visible neutral button before its
        // message is read.
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() != View.VISIBLE));
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("You already have an itinerary in London"));
        // The positive button of the refusal opens the edit screen on Berlin; getNext consumes the
        // started intent.
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent edit = shadowOf(loom).getNextStartedActivityForResult().intent;
        assertEquals("Berlin", ((LocationItineraryItem) edit.getParcelableExtra("LOCATION")).getShortName());
        // A count of 1 confirms that the refused copy left nothing stored.
        assertEquals(1, json("GET", "/api/itinerary/", login("alice-token"), null).getInt("count"));
    }

    @Test
    public void aFailedPageOfTripsOffersLoadMoreAgainAndAnEndedSessionShowsTheSignInError() throws Exception {
        addBobsTrips();
        LoomActivity loom = AppHarness.signIn("alice-token");
        ExpandableListView friends = openFriendsTab(loom);
        friends.performItemClick(group(friends, 0), 0, 0);
        assertTrue(settle(() -> friends.isGroupExpanded(0)));

        // the next page of Bob's trips can't be had: the error shows and "load more" is offered again
        AppHarness.stopBackend();
        // With the backend stopped, the request for the second page of trips fails.
        row(friends, ExpandableListView.getPackedPositionForChild(0, 3)).findViewById(R.id.tv_load_more).performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // Dismissing the error dialog makes getLatestDialog stop reporting a showing dialog, so
        // the later wait can only pass on a new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        View loadMore = row(friends, ExpandableListView.getPackedPositionForChild(0, 3));
        // After the failure the row shows the load-more text again and hides its progress bar, so
        // the user can retry.
        assertEquals(View.VISIBLE, loadMore.findViewById(R.id.tv_load_more).getVisibility());
        assertEquals(View.GONE, loadMore.findViewById(R.id.pb_load_more).getVisibility());

        // a stand-in started afresh no longer knows the session: a refresh shows the sign-in error
        AppHarness.startBackend();
        // The refresh is called directly on the fragment, bypassing any pull gesture.
        ItineraryTest.fragment(loom, FriendsFragment.class).onRefresh();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        String shown = AppHarness.describe(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog's rendered view tree doubles as the assertion message, so a failure shows
        // what was on screen.
        assertTrue(shown, shown.contains(loom.getString(R.string.error_occurred)));
    }

    /** Bob's Paris +60, Rome +70 and Lisbon +80, after his Berlin +30 (data): his trips come in two pages. */
    static void addBobsTrips() throws Exception {
        // Three trips are posted for Bob; together with his Berlin trip from the data that makes
        // four, one more than the first page shows.
        String bob = login("bob-token");
        request("POST", "/api/itinerary/", bob, trip(2, 60, 62, null));
        request("POST", "/api/itinerary/", bob, trip(4, 70, 72, null));
        request("POST", "/api/itinerary/", bob, trip(7, 80, 82, null));
    }

    /** The friends tab, once its first friend shows. */
    static ExpandableListView openFriendsTab(LoomActivity loom) {
        ((ViewPager) loom.findViewById(R.id.vp_main)).setCurrentItem(2);
        ExpandableListView friends = (ExpandableListView) loom.findViewById(R.id.elv_friends);
        // Waiting for the adapter and group 0's row ensures the friends list has loaded before
        // callers click.
        assertTrue(settle(() -> friends.getExpandableListAdapter() != null && group(friends, 0) != null));
        return friends;
    }

    /** Presses a button of the dialog that shows last. */
    static void answer(int button) {
        // The latest dialog must be a showing AlertDialog, because buttons are looked up by the
        // AlertDialog button constants.
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Settling with an always-true condition gives the click's queued work one pass before the
        // caller inspects the screen.
        settle(() -> true);
    }

    /** The row at a packed position, scrolled into sight and laid out. */
    static View row(ExpandableListView list, long packed) {
        // The flat position is computed once, so callers must ask again after expanding or
        // collapsing groups.
        int flat = list.getFlatListPosition(packed);
        // A one-element array lets the lambda hand out the row, since a lambda cannot assign a
        // local variable.
        View[] row = new View[1];
        assertTrue(settle(() -> {
            // A row off screen is scrolled to with setSelection and the check returns false, so
            // settle retries after layout.
            if (flat < list.getFirstVisiblePosition() || flat > list.getLastVisiblePosition()) {
                list.setSelection(flat);
                return false;
            }
            // Visible children are indexed from the first visible position; for example, flat 7
            // with first visible 5 gives getChildAt(2).
            return (row[0] = list.getChildAt(flat - list.getFirstVisiblePosition())) != null;
        }));
        return row[0];
    }

    static List<String> names(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // Every group goes through row, so groups below the screen are scrolled into view
            // before their name is read.
            names.add(text(row(list, ExpandableListView.getPackedPositionForGroup(g)), R.id.tv_friend_name));
        }
        return names;
    }

    /** First names of the friends the app stored in TL_USER_TABLE. */
    static List<String> storedFriends() {
        List<String> names = new ArrayList<>();
        // A raw SQL statement is passed as the selection to the provider's rawQueryUri; the
        // try-with-resources block closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LoomProvider.rawQueryUri, null,
                "SELECT TL_FIRST_NAME FROM TL_USER_TABLE ORDER BY TL_USER_ID", null, null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    /** A finger's tap on an item of a horizontal list. */
    static void tap(HListView list, int index) {
        // The index counts only the laid-out children of the horizontal list, not adapter
        // positions.
        View item = list.getChildAt(index);
        // The tap lands at the centre of the item; for example, left 100 and right 300 give x =
        // 200.
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one down time and point, with UP stamped 50 ms later, forming a single
        // short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by 500 ms runs work posted with a delay, such as click
        // handling after the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
