/*
 * Tests the "My trips" tab of LoomActivity against the local backend by posting trips through the
 * backend API as the user, then reading the expandable list row by row. Each trip row shows three
 * counts: friends there at the same time, friends there at other times, and friends living there.
 * Tapping a count expands a child row with those friends' avatars, and the option icon opens
 * MatchSelectOptionDialog, whose entries start other screens or show the description. Other tests
 * cover stored trips shown offline and reloaded on a connectivity broadcast, plus paging. settle
 * runs the main looper in 20 ms steps, because layout and delayed posts only advance with
 * Robolectric's clock.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.login;
import static com.zenratec.loom.AppHarness.request;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.dialog.MatchSelectOptionDialog;
import com.zenratec.loom.ui.fragment.create_itinerary.MonthFragment;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room.AddUsersInNewRoomFragment;
import com.zenratec.loom.ui.library.widget.HListView;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.entity.ItineraryItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** My trips with their matches, misses and friends living there; the trip options sheet. */
@RunWith(RobolectricTestRunner.class)
public class TripMatchesTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
        // granted at install, as Android does for the manifest's normal permissions (Facebook's dialogs check it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    @Test
    public void myTripShowsItsMatchesMissesAndLocalsAndItsOptionsSheetDoesEachPart() throws Exception {
        // Carol (home Berlin) is in Berlin on +32..+40, Bob on +30..+35, Dave on +100..+103.
        request("POST", "/api/itinerary/", login("dave-token"), trip(3, 100, 103, null));
        // Alice's trip to location 3 (Berlin) on +36..+38 overlaps Carol's +32..+40, which gives
        // one match. Bob's +30..+35 and Dave's +100..+103 fall on other days, which gives two
        // misses. Carol's home is Berlin, which gives one friend living there.
        request("POST", "/api/itinerary/", login("alice-token"), trip(3, 36, 38, "Berlin with friends"));
        LoomActivity loom = AppHarness.signIn("alice-token");
        ExpandableListView list = openMyTrips(loom);

        View row = group(list, 0);
        assertEquals("Berlin", text(row, R.id.tv_city));
        assertEquals("1", text(row, R.id.btn_match));
        assertEquals("2", text(row, R.id.btn_missed));
        assertEquals("1", text(row, R.id.btn_here));
        // Each count, when tapped, lists its friends by full name, in the order the child row
        // shows them.
        assertEquals(Arrays.asList("Carol Cooper"), avatars(list, 0, R.id.btn_match));
        assertEquals(Arrays.asList("Bob Baker", "Dave Dalton"), avatars(list, 0, R.id.btn_missed));
        assertEquals(Arrays.asList("Carol Cooper"), avatars(list, 0, R.id.btn_here));

        // edit: the trip opens in CreateItineraryActivity on its month calendar
        optionsSheet(loom, list).findViewById(R.id.ll_edit_trip).performClick();
        // The edit entry starts its activity for a result, so its intent is read from the
        // for-result queue.
        Intent edit = shadowOf(loom).peekNextStartedActivityForResult().intent;
        assertEquals(CreateItineraryActivity.class.getName(), edit.getComponent().getClassName());
        // The trip itself travels as a parcelable extra; its location's short name identifies it.
        assertEquals("Berlin", ((ItineraryItem) edit.getParcelableExtra("ITINERARY_ITEM")).getLocation().getShortName());
        AppCompatActivity create = (AppCompatActivity) AppHarness.startNextActivity(loom);
        assertTrue(settle(() -> shows(create, MonthFragment.class)));

        // start chat: the participants screen for a new room named after the trip's place
        optionsSheet(loom, list).findViewById(R.id.ll_start_chat).performClick();
        // The chat entry opens the participants screen in ADD_FRIENDS_IN_NEW_ROOM mode, with the
        // room named after the place and 3 as the first passed user id.
        Intent chat = shadowOf(loom).peekNextStartedActivityForResult().intent;
        assertEquals(ManagerSubscriberChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(UiEnums.ChatPermission.ADD_FRIENDS_IN_NEW_ROOM, chat.getSerializableExtra("PARTICIPANT_FRAGMENT"));
        assertEquals("Berlin", chat.getStringExtra("ROOM_NAME"));
        assertEquals(3, chat.getIntArrayExtra("IDS_USER")[0]);
        AppCompatActivity participants = (AppCompatActivity) AppHarness.startNextActivity(loom);
        assertTrue(settle(() -> shows(participants, AddUsersInNewRoomFragment.class)));

        // share: Facebook's share dialog opens
        optionsSheet(loom, list).findViewById(R.id.ll_share_trip).performClick();
        // Share starts a plain activity, not one for a result. Reading it with
        // getNextStartedActivity consumes it from the queue.
        Intent share = shadowOf(loom).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());

        // about: the trip's description
        optionsSheet(loom, list).findViewById(R.id.ll_about_trip).performClick();
        // About opens an alert dialog whose message view holds the trip's description.
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Berlin with friends", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void everyTripShowsItsLabelledCountsAndATapOnAMissOrALiveHereShowsThoseFriends() throws Exception {
        // Dave (home Rome) is in Barcelona on +10..+12: trip k has one friend under count k.
        String alice = login("alice-token");
        // Dave's only trip is Barcelona +10..+12 and his home is Rome (location 4). Trip 0
        // (location 5 on +11..+13) overlaps his stay, so it counts him as a match. Trip 1
        // (location 5 on +50..+52) counts him as a miss. Trip 2 (location 4) counts him as living
        // there.
        json("POST", "/api/itinerary/", alice, trip(5, 11, 13, null));
        json("POST", "/api/itinerary/", alice, trip(5, 50, 52, null));
        json("POST", "/api/itinerary/", alice, trip(4, 60, 62, null));
        ExpandableListView list = openMyTrips(AppHarness.signIn("alice-token"));
        int[] counts = {R.id.btn_match, R.id.btn_missed, R.id.btn_here};
        int[] labels = {R.id.tv_match, R.id.tv_missed, R.id.tv_here};
        List<String> words = Arrays.asList("Match", "Missed", "Here");
        // For every trip, each count and its label must be visible. Only the count whose index
        // equals the trip's index reads "1"; the labels read Match, Missed and Here.
        for (int trip = 0; trip < 3; trip++) {
            View row = scrollTo(list, trip);
            for (int k = 0; k < 3; k++) {
                assertTrue(row.findViewById(counts[k]).isShown() && row.findViewById(labels[k]).isShown());
                assertEquals(trip == k ? "1" : "0", text(row, counts[k]));
                assertEquals(words.get(k), text(row, labels[k]));
            }
        }
        // Tapping the miss count of trip 1, or the here count of trip 2, lists Dave alone.
        assertEquals(Arrays.asList("Dave Dalton"), avatars(list, 1, R.id.btn_missed));
        assertEquals(Arrays.asList("Dave Dalton"), avatars(list, 2, R.id.btn_here));
    }

    @Test
    public void offlineTheStoredTripsShowAndAreAskedForAgainWhenTheNetworkReturns() throws Exception {
        String alice = login("alice-token");
        request("POST", "/api/itinerary/", alice, trip(3, 36, 38, null));
        // The first visit, made with the network on, lets the app store the trips from the
        // backend's answer.
        openMyTrips(AppHarness.signIn("alice-token"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // the app comes back offline: the trips stored from the last answer show, with their counts
        LoomActivity loom = Robolectric.buildActivity(LoomActivity.class).setup().get();
        ExpandableListView list = openMyTrips(loom);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Berlin", text(group(list, 0), R.id.tv_city));
        // Without Dave's trip, the counts are one of each: Carol overlaps (match), Bob is there on
        // other days (missed), and Carol lives in Berlin (here).
        assertEquals("1", text(group(list, 0), R.id.btn_match));
        assertEquals("1", text(group(list, 0), R.id.btn_missed));
        assertEquals("1", text(group(list, 0), R.id.btn_here));

        // This Paris trip (location 2) is posted while the app is offline, so only a reload can
        // bring it in.
        request("POST", "/api/itinerary/", alice, trip(2, 50, 52, null));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Setting the shadow network sends no broadcast, so CONNECTIVITY_ACTION is sent by hand to
        // trigger the reload.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The reload must grow the list to two groups, with the new trip as group 1.
        assertTrue(settle(() -> list.getExpandableListAdapter().getGroupCount() == 2 && group(list, 1) != null));
        assertEquals("Paris", text(group(list, 1), R.id.tv_city));
    }

    @Test
    public void aTripWithoutDescriptionOffersNoAboutAndItsSheetWaitsForTheNetwork() throws Exception {
        request("POST", "/api/itinerary/", login("alice-token"), trip(3, 36, 38, null));
        LoomActivity loom = AppHarness.signIn("alice-token");
        ExpandableListView list = openMyTrips(loom);
        View sheet = optionsSheet(loom, list);
        // With no description, the about entry is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_about_trip).getVisibility());
        sheet.findViewById(R.id.ll_cancel).performClick();
        // The sheet is looked up by its class's toString as its tag; Cancel removes it.
        assertTrue(settle(() -> loom.getSupportFragmentManager().findFragmentByTag(MatchSelectOptionDialog.class.toString()) == null));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With the network off, tapping the option icon must not open the sheet.
        group(list, 0).findViewById(R.id.iv_option).performClick();
        // A condition that holds at once still gives the tap one 20 ms looper step to act before
        // the check.
        settle(() -> true);
        assertNull(loom.getSupportFragmentManager().findFragmentByTag(MatchSelectOptionDialog.class.toString()));
        // Restores the connection for the tests that run after this one.
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    @Test
    public void theNextPageOfTripsComesAsTheListNearsItsEnd() throws Exception {
        String alice = login("alice-token");
        // Eleven trips, five days apart, with locations cycling 1 to 7. The last one (k=10) gets 1
        // + 10 % 7 = 4, the location the list names Rome.
        for (int k = 0; k < 11; k++) request("POST", "/api/itinerary/", alice, trip(1 + k % 7, 40 + 5 * k, 42 + 5 * k, null));
        ExpandableListView list = openMyTrips(AppHarness.signIn("alice-token"));
        assertEquals(11, list.getExpandableListAdapter().getGroupCount());
        // The adapter reports all 11 groups up front, but group 10 is still null, so the total is
        // known before every item has arrived.
        assertNull(list.getExpandableListAdapter().getGroup(10));
        assertTrue(settle(() -> {
            // Each step moves the selection one row past the last visible one, clamped to the
            // final row, until the next page fills group 10.
            list.setSelection(Math.min(list.getLastVisiblePosition() + 1, list.getCount() - 1));
            return list.getExpandableListAdapter().getGroup(10) != null;
        }));
        // The loaded page fills existing slots rather than adding groups, so the count stays 11.
        assertEquals(11, list.getExpandableListAdapter().getGroupCount());
        assertTrue(settle(() -> group(list, 10) != null));
        assertEquals("Rome", text(group(list, 10), R.id.tv_city));
    }

    /** Runs services, the main looper and its clock (for layout and delayed posts) until the condition holds. */
    static boolean settle(BooleanSupplier condition) {
        // Polls for up to 15 s. Every check first advances the main looper and its clock by 20 ms,
        // so posted and delayed work can run.
        return AppHarness.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 15000);
    }

    static boolean shows(AppCompatActivity activity, Class<?> fragment) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The fragment list can be null when nothing has been added. A fragment counts as shown
        // only once it has a view.
        return fragments != null && fragments.stream().anyMatch(f -> fragment.isInstance(f) && f.getView() != null);
    }

    /** Switches to the "My trips" tab and waits for its list. */
    static ExpandableListView openMyTrips(LoomActivity loom) {
        ((ViewPager) loom.findViewById(R.id.vp_main)).setCurrentItem(1);
        // Page 1 of the pager is the trips tab. The wait covers both the adapter being set and its
        // first row being laid out.
        ExpandableListView list = (ExpandableListView) loom.findViewById(R.id.elv_matches);
        assertTrue(settle(() -> list.getExpandableListAdapter() != null && group(list, 0) != null));
        return list;
    }

    /** The shown row of a group, or null. */
    static View group(ExpandableListView list, int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // The list holds views only for visible rows, so the flat position is offset by the first
        // visible one: flat 5 with first visible 3 gives child 2. An index outside the shown views
        // gives null.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** Scrolls a group's row to the top of the list and returns it. */
    static View scrollTo(ExpandableListView list, int group) {
        list.setSelectedGroup(group);
        assertTrue(settle(() -> group(list, group) != null));
        return group(list, group);
    }

    /** The shown row of a group's first child, or null. */
    static View child(ExpandableListView list, int group) {
        // A collapsed group has no child row, and only the first child's position is used.
        if (!list.isGroupExpanded(group)) return null;
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a shown count button of a trip and returns the names under the avatars it shows, once their pictures are in. */
    static List<String> avatars(ExpandableListView list, int group, int button) {
        View count = scrollTo(list, group).findViewById(button);
        // Keeps the adapter of the child row already shown, if any, so the wait below can ignore
        // that old content and accept only the list this tap loads.
        Object before = child(list, group) == null ? null : ((HListView) child(list, group).findViewById(R.id.hlv_user)).getAdapter();
        assertTrue(count.isShown());
        count.performClick();
        List<String> names = new ArrayList<>();
        assertTrue(settle(() -> {
            names.clear();
            View child = child(list, group);
            // Not ready while the child is missing, still loading, or showing the old adapter.
            if (child == null || child.findViewById(R.id.pb_load).getVisibility() == View.VISIBLE) return false;
            HListView users = (HListView) child.findViewById(R.id.hlv_user);
            if (users.getAdapter() == before) return false;
            for (int i = 0; i < users.getChildCount(); i++) {
                View avatar = users.getChildAt(i);
                // Each avatar must also have finished loading and hold a picture before its name
                // counts.
                if (avatar.findViewById(R.id.pb_load).getVisibility() == View.VISIBLE) return false;
                assertNotNull(((ImageView) avatar.findViewById(R.id.iv_avatar)).getDrawable());
                names.add(text(avatar, R.id.tv_name));
            }
            // An empty list keeps the wait going, so a count with no friends would time out here.
            return !names.isEmpty();
        }));
        return names;
    }

    /** Taps the first trip's option icon and returns the sheet's view. */
    static View optionsSheet(LoomActivity loom, ExpandableListView list) {
        // The sheet is always opened for the first trip, which must be laid out.
        group(list, 0).findViewById(R.id.iv_option).performClick();
        Fragment[] sheet = new Fragment[1];
        assertTrue(settle(() -> (sheet[0] = loom.getSupportFragmentManager().findFragmentByTag(MatchSelectOptionDialog.class.toString())) != null
                && sheet[0].getView() != null));
        return sheet[0].getView();
    }

    /** {"location_id", "start_date", "end_date"} with the dates in days from today. */
    static String trip(int location, int fromDays, int toDays, String description) throws Exception {
        // A null description leaves the key out, since JSONObject.put removes a name mapped to
        // null. Dates are written as yyyy-MM-dd through LocalDate.toString.
        return new JSONObject().put("location_id", location).put("description", description)
                .put("start_date", LocalDate.now().plusDays(fromDays).toString())
                .put("end_date", LocalDate.now().plusDays(toDays).toString()).toString();
    }
}
