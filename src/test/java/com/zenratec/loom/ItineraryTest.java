/*
 * Robolectric tests that create, edit and delete trips and apply trip codes the way a user would.
 * Each test starts from LoomActivity, opens CreateItineraryActivity and works through place
 * search, calendar day taps and dialogs. Asynchronous results are awaited with
 * AppHarness.waitUntil; the tests then check the matches tab list (trips) and the itineraries the
 * backend returns (stored). The calendar helpers find a day by scanning every grid in GRIDS for a
 * cell with the same year and day of year. When a creation screen finishes, done or finished must
 * pass its result to LoomActivity through receiveResult before the matches tab can reflect the
 * change.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.appToken;
import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.login;
import static com.zenratec.loom.AppHarness.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratec.loom.calendar.caldroid.CellView;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.calendar.CalendarAdapter;
import com.zenratec.loom.ui.dialog.EnterCodeDialog;
import com.zenratec.loom.ui.dialog.MatchSelectOptionDialog;
import com.zenratec.loom.ui.fragment.create_itinerary.CodeInfoFragment;
import com.zenratec.loom.ui.view.TripCode;
import com.zenratec.loom.ui.fragment.create_itinerary.MonthFragment;
import com.zenratec.loom.ui.fragment.main.MapFragment;
import com.zenratec.loom.ui.fragment.main.MatchesFragment;
import com.zenratec.loom.util.entity.DateCalendarItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Creating, editing and deleting a trip, and applying a trip code, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryTest {
    /**
     * These are the ids of the month grids the creation screen may hold; the day helpers skip any
     * id not present on the screen.
     */
    private static final int[] GRIDS = {R.id.grid_0, R.id.grid_1, R.id.grid_2, R.id.grid_3, R.id.grid_4, R.id.grid_5,
            R.id.grid_6, R.id.grid_7, R.id.grid_8, R.id.grid_9, R.id.grid_10, R.id.grid_11, R.id.grid_12, R.id.grid_13};

    @Before
    public void setUp() throws Exception {
        // The backend is running before each test; tearDown stops it.
        AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    @Test
    public void createsAPlaceTripAndAHotelTripSeenInTheMatchesTabAndStored() throws Exception {
        LoomActivity loom = AppHarness.signIn("alice-token");
        // The first trip is created from the map tab's add button, the second from the matches
        // tab.
        CreateItineraryActivity create = openFrom(loom, MapFragment.class);
        pick(create, "Lis", "Lisbon");
        pickDates(create, 20, 24);
        done(loom, create);
        // After a trip is created, LoomActivity shows pager page 1, the matches tab.
        assertEquals(1, ((android.support.v4.view.ViewPager) loom.findViewById(R.id.vp_main)).getCurrentItem());
        assertTrue(AppHarness.waitUntil(() -> trips(loom).equals(list("Lisbon")), 10000));

        create = openFrom(loom, MatchesFragment.class);
        ((TabLayout) create.findViewById(R.id.tabs)).getTabAt(1).select();
        pick(create, "Savoy", "The Savoy");
        pickDates(create, 40, 43);
        done(loom, create);
        // Right after creation, the list shows only the new trip; the explicit refresh then lists
        // both, with Lisbon first.
        assertTrue(AppHarness.waitUntil(() -> trips(loom).equals(list("The Savoy")), 10000));
        fragment(loom, MatchesFragment.class).onRefresh();
        assertTrue(AppHarness.waitUntil(() -> trips(loom).equals(list("Lisbon", "The Savoy")), 10000));

        JSONArray stored = stored();
        assertEquals(2, stored.length());
        assertEquals("Lisbon", stored.getJSONObject(0).getJSONObject("location").getString("short_name"));
        // Dates are compared as ISO yyyy-MM-dd strings built by day from today's date.
        assertEquals(day(20), stored.getJSONObject(0).getString("start_date"));
        assertEquals(day(24), stored.getJSONObject(0).getString("end_date"));
        assertEquals("The Savoy", stored.getJSONObject(1).getJSONObject("location").getString("short_name"));
        assertEquals(day(43), stored.getJSONObject(1).getString("end_date"));
    }

    @Test
    public void editsATripsDatesThenDeletesIt() throws Exception {
        String token = login("alice-token");
        // The trip is seeded over HTTP before sign-in, so the matches tab loads it without any
        // creation step.
        request("POST", "/api/itinerary/", token, trip(7, 20, 24));
        LoomActivity loom = AppHarness.signIn("alice-token");
        ((android.support.v4.view.ViewPager) loom.findViewById(R.id.vp_main)).setCurrentItem(1);
        assertTrue(AppHarness.waitUntil(() -> trips(loom).equals(list("Lisbon")), 10000));

        CreateItineraryActivity edit = editTrip(loom, 0);
        // The delete icon shows only when the screen is editing an existing trip.
        assertTrue(edit.findViewById(R.id.iv_delete_itinerary).isShown());
        // Reset clears the trip's current dates so that the next two taps pick a new range.
        edit.findViewById(R.id.tv_reset).performClick();
        pickDates(edit, 26, 29);
        done(loom, edit);
        assertTrue(AppHarness.waitUntil(() -> trips(loom).equals(list("Lisbon")), 10000));
        // The edit changed the stored trip in place: there is still one itinerary, now dated days
        // 26 to 29.
        JSONArray stored = stored();
        assertEquals(1, stored.length());
        assertEquals(day(26), stored.getJSONObject(0).getString("start_date"));
        assertEquals(day(29), stored.getJSONObject(0).getString("end_date"));

        CreateItineraryActivity delete = editTrip(loom, 0);
        delete.findViewById(R.id.iv_delete_itinerary).performClick();
        // Deleting asks for confirmation first; the screen finishes only after the positive
        // answer.
        assertShows(loom.getString(R.string.really_want_delete));
        tapPositive();
        finished(loom, delete);
        assertTrue(AppHarness.waitUntil(() -> trips(loom).isEmpty(), 10000));
        assertEquals(0, stored().length());
    }

    @Test
    public void appliesATripCodeAndSeesItsTrips() throws Exception {
        LoomActivity loom = AppHarness.signIn("alice-token");
        CreateItineraryActivity create = openFrom(loom, MatchesFragment.class);
        // The code is typed without a space; the backend stores it split into two groups of three,
        // as the final assertion shows.
        enterCode(create, "ABCDEF");
        assertTrue(AppHarness.waitUntil(() -> fragment(create, CodeInfoFragment.class) != null
                && fragment(create, CodeInfoFragment.class).getView() != null, 10000));
        String screen = AppHarness.describe(create.getWindow().getDecorView());
        assertTrue(screen, screen.contains("\"Paris\"") && screen.contains("\"Berlin\""));
        create.findViewById(R.id.tv_add).performClick();
        assertShows(create.getString(R.string.want_add_trip));
        tapPositive();
        // Adding the code's trips finishes the creation screen and starts a new LoomActivity,
        // which is started by hand here.
        assertTrue(AppHarness.waitUntil(create::isFinishing, 10000));
        LoomActivity again = (LoomActivity) AppHarness.startNextActivity(create);
        assertTrue(AppHarness.waitUntil(() -> fragment(again, MatchesFragment.class) != null
                && fragment(again, MatchesFragment.class).getView() != null && trips(again).equals(list("Paris")), 10000));
        // The new LoomActivity opens on the matches tab (page 1).
        assertEquals(1, ((android.support.v4.view.ViewPager) again.findViewById(R.id.vp_main)).getCurrentItem());
        fragment(again, MatchesFragment.class).onRefresh();
        // Before the refresh only Paris is listed; the refresh brings in Berlin as well.
        assertTrue(AppHarness.waitUntil(() -> trips(again).equals(list("Paris", "Berlin")), 10000));
        JSONArray stored = stored();
        assertEquals(2, stored.length());
        // The trip_set code is held with a space between its two halves of three characters.
        assertEquals("ABC DEF", stored.getJSONObject(0).getJSONObject("trip_set").getString("code"));
    }

    @Test
    public void aTripOverlappingOneOfTheUsersShowsTheServersMessageAndOneFromItsLastDayIsTaken() throws Exception {
        LoomActivity loom = AppHarness.signIn("alice-token");
        CreateItineraryActivity create = openFrom(loom, MatchesFragment.class);
        pick(create, "Lis", "Lisbon");
        // meanwhile a trip to Rome is planned on another device: the calendar doesn't show it yet
        String token = appToken();
        request("POST", "/api/itinerary/", token, trip(4, 20, 25));
        // Days 22 to 27 overlap Rome's days 20 to 25, so Done is refused with the server's
        // message.
        pickDates(create, 22, 27);
        create.findViewById(R.id.tv_done).performClick();
        assertShows("You already have an itinerary in Rome from " + day(20) + " to " + day(25) + ".");
        // The refusal keeps the screen open and stores nothing new: only the Rome trip is held.
        assertTrue(!create.isFinishing());
        assertEquals(1, stored().length());

        tapPositive();
        create.findViewById(R.id.tv_reset).performClick();
        // Starting on Rome's last day (day 25) is accepted, so sharing that end day does not count
        // as an overlap.
        pickDates(create, 25, 27);
        done(loom, create);
        assertEquals(2, stored().length());
    }

    @Test
    public void tripCodeErrorsShowTheirMessages() throws Exception {
        String token = login("alice-token");
        // The code is applied ahead of time (its space URL-encoded), so entering it again later is
        // refused with cannot_apply_code.
        request("POST", "/api/trip-sets/XYZ%20123/apply/", token, null);
        // The Paris trip on days 61 and 62 is the one the ABCDEF trips later collide with.
        request("POST", "/api/itinerary/", token, trip(2, 61, 62));
        LoomActivity loom = AppHarness.signIn("alice-token");
        CreateItineraryActivity create = openFrom(loom, MatchesFragment.class);

        EnterCodeDialog dialog = enterCode(create, "QQQ999");
        assertShows("No trip set has the code QQQ 999.");
        // Exactly one other dialog is showing besides the code dialog: the error message on top of
        // it.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d != dialog.getDialog()).count());
        // The message is dismissed and the code dialog cancelled, so the next enterCode opens a
        // fresh dialog.
        messageDialog().dismiss();
        dialog.getView().findViewById(R.id.tv_cancel).performClick();

        EnterCodeDialog applied = enterCode(create, "XYZ123");
        assertShows(create.getString(R.string.cannot_apply_code));
        // A refused code leaves no CodeInfoFragment behind.
        assertEquals(null, fragment(create, CodeInfoFragment.class));
        messageDialog().dismiss();
        applied.getView().findViewById(R.id.tv_cancel).performClick();

        enterCode(create, "ABCDEF");
        assertTrue(AppHarness.waitUntil(() -> fragment(create, CodeInfoFragment.class) != null, 10000));
        create.findViewById(R.id.tv_add).performClick();
        assertShows(create.getString(R.string.want_add_trip));
        tapPositive();
        // Adding the ABCDEF trips is refused because they meet the Paris trip on days 61 to 62.
        assertShows("These trips meet your itinerary in Paris from " + day(61) + " to " + day(62) + ".");
        // the Rome trip of the code applied before and the Paris trip: nothing of the refused code
        assertEquals(2, stored().length());
    }

    @Test
    public void theIndexAndTheTopTabFindPlacesAndTheCalendarKeepsTheUsersTripDays() throws Exception {
        request("POST", "/api/itinerary/", login("alice-token"), trip(7, 20, 24));
        LoomActivity loom = AppHarness.signIn("alice-token");
        CreateItineraryActivity create = openFrom(loom, MatchesFragment.class);
        // a letter of the places tab's index lists the places beginning with it
        tapIndexLetter(create, 'R');
        // Touching the letter R lists only the places that begin with it, here Rome.
        assertTrue(AppHarness.waitUntil(() -> shownPlaces(create).equals(list("Rome")), 10000));
        ((TabLayout) create.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2 lists its places in the server's order rather than alphabetically.
        assertTrue(AppHarness.waitUntil(() -> shownPlaces(create).equals(list("London", "Paris", "Berlin", "Barcelona")), 10000));
        pick(create, "Bar", "Barcelona");
        // the Lisbon trip's days are greyed, and a day inside it can't be picked
        assertTrue(AppHarness.waitUntil(() -> dayCell(create, 22).getCustomState() == R.attr.state_medium_day, 10000));
        assertEquals(R.attr.state_first_day, dayCell(create, 20).getCustomState());
        tapDay(create, 22);
        // Tapping a day that already belongs to a trip is refused with has_itinerary instead of
        // being selected.
        assertShows(create.getString(R.string.has_itinerary));
    }

    // ---- the user's steps ----
    /** Opens the trip's options on the matches tab, taps "edit trip" and returns the screen it opens. */
    static CreateItineraryActivity editTrip(LoomActivity loom, int position) {
        // getGroupView with a null convertView builds a new row for the position, and its option
        // icon is clicked there.
        ExpandableListView list = (ExpandableListView) fragment(loom, MatchesFragment.class).getView().findViewById(R.id.elv_matches);
        list.getExpandableListAdapter().getGroupView(position, false, null, list).findViewById(R.id.iv_option).performClick();
        // The options open as a MatchSelectOptionDialog fragment, which must have a view before
        // its edit item can be clicked.
        assertTrue(AppHarness.waitUntil(() -> fragment(loom, MatchSelectOptionDialog.class) != null
                && fragment(loom, MatchSelectOptionDialog.class).getView() != null, 5000));
        fragment(loom, MatchSelectOptionDialog.class).getView().findViewById(R.id.ll_edit_trip).performClick();
        CreateItineraryActivity edit = (CreateItineraryActivity) AppHarness.startNextActivity(loom);
        // the trip's dates show as the selection
        TextView dates = (TextView) month(edit).getView().findViewById(R.id.tv_date);
        // Waiting for a non-empty tv_date ensures the trip's dates have loaded into the calendar
        // before the caller resets or picks days.
        assertTrue(AppHarness.waitUntil(() -> dates.isShown() && dates.getText().length() > 0, 10000));
        return edit;
    }

    /** Taps "add code", types the six characters into the code cells and taps OK. */
    static EnterCodeDialog enterCode(CreateItineraryActivity create, String code) {
        // The code dialog is a fragment and must have a view before its cells are looked up.
        create.findViewById(R.id.tv_add_code).performClick();
        assertTrue(AppHarness.waitUntil(() -> fragment(create, EnterCodeDialog.class) != null
                && fragment(create, EnterCodeDialog.class).getView() != null, 5000));
        EnterCodeDialog dialog = fragment(create, EnterCodeDialog.class);
        // the user takes a while to type (the dialog brings up the keyboard after 100 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TripCode cells = (TripCode) dialog.getView().findViewById(R.id.et_code);
        // Characters are appended one at a time, as typing into the code cells would add them.
        for (char c : code.toCharArray()) cells.append(String.valueOf(c));
        dialog.getView().findViewById(R.id.tv_ok).performClick();
        // The dialog is returned so the caller can cancel it once an error has been shown.
        return dialog;
    }


    /** Taps the add button of a tab (map or my trips) and returns the creation screen it opens. */
    static CreateItineraryActivity openFrom(LoomActivity loom, Class<? extends Fragment> tab) {
        // Waiting for the tab fragment's view ensures its add button exists.
        assertTrue(AppHarness.waitUntil(() -> fragment(loom, tab) != null && fragment(loom, tab).getView() != null, 5000));
        fragment(loom, tab).getView().findViewById(R.id.fb_add).performClick();
        return (CreateItineraryActivity) AppHarness.startNextActivity(loom);
    }

    /** Types into the shown tab's search and taps the result with that name. */
    static void pick(CreateItineraryActivity create, String typed, String name) {
        // An always-false condition turns this into a plain 100 ms wait before typing; the result
        // is ignored.
        AppHarness.waitUntil(() -> false, 100);
        ((TextView) create.findViewById(R.id.et_search)).setText(typed);
        ListView list = (ListView) create.findViewById(R.id.lv_city);
        assertTrue(AppHarness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // In place result rows the tv_date view holds the place name.
            if (name.equals(((TextView) row.findViewById(R.id.tv_date)).getText().toString())) {
                list.performItemClick(row, i, i);
                assertTrue(AppHarness.waitUntil(() -> month(create) != null && month(create).getView() != null, 5000));
                // the user's own trips are loaded into the calendar
                View progress = month(create).getView().findViewById(R.id.pb_month_data);
                // A hidden pb_month_data means the user's own trips have loaded into the calendar,
                // so day states are final.
                assertTrue(AppHarness.waitUntil(() -> progress.getVisibility() == View.GONE, 10000));
                return;
            }
        }
        // Reaching this point means no result row carried the wanted name.
        fail(name + " not among the results");
    }

    /** Touches a letter of the shown tab's A-Z index. */
    static void tapIndexLetter(Activity create, char letter) {
        View index = create.findViewById(R.id.indexer_layout);
        // A zero height would put every letter at y = 0, so the index must be laid out first.
        assertTrue(index.getHeight() > 0);
        // The index is divided into 26 equal bands and the tap lands mid-band; for example, height
        // 520 and R (17) give 20 × 17.5 = 350.
        float y = index.getHeight() / 26f * (letter - 'A' + 0.5f);
        long now = android.os.SystemClock.uptimeMillis();
        // Only y selects the letter; x stays at 5 px inside the index.
        index.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        index.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** The place names the shown tab lists. */
    static List<String> shownPlaces(Activity create) {
        ListView list = (ListView) create.findViewById(R.id.lv_city);
        List<String> names = new ArrayList<>();
        // A missing list or adapter yields an empty list, so the method can be polled before the
        // tab is ready.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_date)).getText().toString());
        }
        return names;
    }

    /** Taps the first and the last day of the trip (days from today) on the calendar. */
    static void pickDates(Activity create, int fromDays, int toDays) {
        // The first tap sets the start day and the second the end day.
        tapDay(create, fromDays);
        tapDay(create, toDays);
    }

    /** The calendar's cell for the day (days from today), as its adapter draws it now. */
    static CellView dayCell(Activity create, int days) {
        // The target day is today plus days; matching both YEAR and DAY_OF_YEAR keeps a range that
        // crosses New Year correct.
        Calendar wanted = Calendar.getInstance();
        wanted.add(Calendar.DAY_OF_YEAR, days);
        for (int id : GRIDS) {
            GridView grid = (GridView) create.findViewById(id);
            // Grid ids that are not on the screen are skipped.
            if (grid == null) continue;
            CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                DateCalendarItem item = adapter.getItemAt(p);
                if (item != null && item.getCalendar().get(Calendar.YEAR) == wanted.get(Calendar.YEAR)
                        && item.getCalendar().get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR)) {
                    // The cell is rebuilt from the adapter with no convertView, so its state shows
                    // the adapter's data now rather than the last drawing.
                    return (CellView) adapter.getView(p, null, grid).findViewById(R.id.calendar_tv);
                }
            }
        }
        // null means no month grid holds that day.
        return null;
    }

    static void tapDay(Activity create, int days) {
        Calendar wanted = Calendar.getInstance();
        wanted.add(Calendar.DAY_OF_YEAR, days);
        for (int id : GRIDS) {
            GridView grid = (GridView) create.findViewById(id);
            if (grid == null) continue;
            CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                DateCalendarItem item = adapter.getItemAt(p);
                if (item != null && item.getCalendar().get(Calendar.YEAR) == wanted.get(Calendar.YEAR)
                        && item.getCalendar().get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR)) {
                    // The laid-out child is clicked when it is on screen, and a cell built by the
                    // adapter is used otherwise.
                    View cell = grid.getChildAt(p - grid.getFirstVisiblePosition());
                    if (cell == null) cell = adapter.getView(p, null, grid);
                    cell.findViewById(R.id.calendar_tv).performClick();
                    // The 50 ms pause lets the tap be handled before the next one.
                    AppHarness.waitUntil(() -> false, 50);
                    return;
                }
            }
        }
        // Reaching this point means no month grid holds that day.
        fail("no calendar day " + days + " days from today");
    }

    /** Taps Done and, once the creation screen has finished, hands its result back as Android does. */
    static void done(LoomActivity loom, Activity create) {
        create.findViewById(R.id.tv_done).performClick();
        finished(loom, create);
    }

    static void finished(LoomActivity loom, Activity create) {
        // If the screen does not finish, the failure message shows its rendered view tree.
        assertTrue(AppHarness.describe(create.getWindow().getDecorView()), AppHarness.waitUntil(create::isFinishing, 10000));
        // The creation screen's intent, result code and data are passed to LoomActivity as a
        // result, standing in for delivery by the system.
        shadowOf(loom).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // A 100 ms pause lets LoomActivity act on the result before the caller checks the matches
        // tab.
        AppHarness.waitUntil(() -> false, 100);
    }

    // ---- what the user sees and what the stand-in holds ----

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only fragments added to this activity's support fragment manager are searched; the first
        // instance of the type is returned, or null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    static MonthFragment month(FragmentActivity create) {
        return fragment(create, MonthFragment.class);
    }

    /** The trips listed on the matches tab, by place name. */
    static List<String> trips(LoomActivity loom) {
        ExpandableListView list = (ExpandableListView) fragment(loom, MatchesFragment.class).getView().findViewById(R.id.elv_matches);
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A missing adapter or a list that is not visible counts as no trips.
        if (adapter == null || list.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Group views are built without a convertView, so they reflect the adapter's current
            // data.
            names.add(((TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.tv_city)).getText().toString());
        }
        return names;
    }

    static List<String> list(String... names) {
        return java.util.Arrays.asList(names);
    }

    /** The message dialog shown last and still showing; null if none. */
    static Dialog messageDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs newest first, passing over dialogs that are not showing or lack
        // non-empty text in android.R.id.message.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = (TextView) shown.get(i).findViewById(android.R.id.message);
            if (shown.get(i).isShowing() && message != null && message.getText().length() > 0) return shown.get(i);
        }
        return null;
    }

    static String shownMessage() {
        Dialog dialog = messageDialog();
        // Returns null when no message dialog is showing.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the message to show in a dialog. */
    static void assertShows(String message) {
        // The wait's result is ignored; the assertEquals after it reports the expected and the
        // shown message on failure.
        AppHarness.waitUntil(() -> message.equals(shownMessage()), 10000);
        assertEquals(message, shownMessage());
    }

    /**
     * A message dialog must be showing, and it must be a support AlertDialog for the cast to work.
     */
    static void tapPositive() {
        ((android.support.v7.app.AlertDialog) messageDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** {"location_id", "start_date", "end_date"} with the dates in days from today. */
    static String trip(int location, int fromDays, int toDays) throws Exception {
        // The location id goes in unchanged, and both dates are turned into ISO strings relative
        // to today.
        return new JSONObject().put("location_id", location).put("start_date", day(fromDays)).put("end_date", day(toDays)).toString();
    }

    static String day(int days) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form that the backend's dates are compared
        // against.
        return LocalDate.now().plusDays(days).toString();
    }

    /** The signed-in user's itineraries as the stand-in holds them. */
    static JSONArray stored() throws Exception {
        // page_size=all asks for every itinerary in one results array rather than the first page,
        // with the app's own token.
        return json("GET", "/api/itinerary/?page_size=all", appToken(), null).getJSONArray("results");
    }
}
