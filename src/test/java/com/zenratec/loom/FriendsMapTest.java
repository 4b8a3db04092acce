/*
 * Seeds friends' trips in two months ahead through the itinerary API before each test, then drives
 * the map tab of the signed-in app under Robolectric with native graphics. The month wheel's rows,
 * the GoogleMap's markers and the app's private fields are read by reflection, and dialogs come
 * from ShadowDialog. Taps are synthesized as touch events at a marker's screen point. Each test
 * picks wheel row 4, month A, and waits for its markers. It then checks joining a shared trip,
 * copying a friend's dates, a clash with an existing own trip, or a dropped pin leading to nearby
 * places.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.login;
import static com.zenratec.loom.AppHarness.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.main.MapFragment;
import com.zenratec.loom.ui.view.wheel.WheelView;
import com.zenratec.loom.ui.view.wheel.adapter.WheelViewAdapter;
import com.zenratec.loom.util.MySupportMapFragment;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.LocationItineraryItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Friends' trips on the map tab: month counts on the wheel, the month's markers, joining a trip, a dropped pin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsMapTest {
    /** The months the friends travel in: four and five months from now, where the stand-in's data has no trips. */
    private final YearMonth monthA = YearMonth.now().plusMonths(4);
    /**
     * Month B directly follows month A; the tests expect wheel rows 4 and 5 to show them.
     */
    private final YearMonth monthB = YearMonth.now().plusMonths(5);

    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
        // Bob and Carol in Berlin (3) and Dave in Lisbon (7) in month A; Bob in Paris (2) in month B.
        addTrip("bob-token", 3, monthA.atDay(3), monthA.atDay(8));
        // Carol's trip shares Bob's location in month A, so the two end up on one marker.
        addTrip("carol-token", 3, monthA.atDay(5), monthA.atDay(9));
        // Dave's dates, days 12 to 15, are what the same-dates tests expect to be copied.
        addTrip("dave-token", 7, monthA.atDay(12), monthA.atDay(15));
        // The only trip in month B, giving that month a count of 1.
        addTrip("bob-token", 2, monthB.atDay(10), monthB.atDay(12));
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    @Test
    public void wheelShowsMonthCountsAndPickedMonthShowsFriendsMarkersToJoin() throws Exception {
        LoomActivity loom = AppHarness.signIn("alice-token");
        MapFragment map = mapFragment(loom);
        WheelView wheel = openMonthWheel(map);
        List<String> labels = wheelLabels(wheel);
        // A label is the month name, one or more spaces, then the trip count in parentheses: three
        // trips in A, one in B.
        assertTrue(labels.get(4), labels.get(4).matches(monthName(monthA) + " +\\(3\\)"));
        assertTrue(labels.get(5), labels.get(5).matches(monthName(monthB) + " +\\(1\\)"));

        GoogleMap googleMap = pickMonth(map, wheel, 4);
        // After picking, the date label reads the full month name and the year.
        assertEquals(monthName(monthA) + " " + monthA.getYear(), ((TextView) map.getView().findViewById(R.id.tv_date)).getText().toString());
        // Two markers, not three, because the two Berlin trips share one.
        assertEquals(2, markers(googleMap).size());
        Marker lisbon = markerAt(googleMap, 38.72);
        assertEquals("Dave Dalton", lisbon.getTitle());
        assertTrue(lisbon.getSnippet().endsWith("#/!Lisbon"));
        // Each friend's marker shows the friend's avatar, which the stand-in serves at the size the pin asks for.
        for (ItineraryItem item : (List<ItineraryItem>) field(map, "items")) {
            if (item.getCount() > 1) continue;
            // The avatar is fetched from the user's profile image URL to compare against the
            // marker's icon.
            Bitmap avatar = BitmapFactory.decodeStream(new URL(item.getUser().getProfileImage()).openStream());
            // The item's note is matched against the marker ids to find its marker.
            Bitmap icon = markers(googleMap).stream().filter(m -> m.getId().equals(item.getNote())).findFirst().get().getIconBitmap();
            // Icon width times scaleRatio must equal the avatar width. For example, a 120-pixel
            // icon at ratio 0.5 must match a 60-pixel avatar.
            assertEquals(avatar.getWidth(), (int) (icon.getWidth() * (double) field(map, "scaleRatio")));
            // The icon pixel at (width/2, width/2) must equal the avatar's top-left pixel.
            assertEquals(avatar.getPixel(0, 0), icon.getPixel(icon.getWidth() / 2, icon.getWidth() / 2));
        }

        // Bob and Carol share Berlin: one marker, whose tap lists both and offers to join.
        tapMarker(map, markerAt(googleMap, 52.52));
        // A condition that never holds makes this a 200 ms pause, giving the dialog time to show.
        AppHarness.waitUntil(() -> false, 200);
        View friends = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String shown = AppHarness.describe(friends);
        // describe puts quoted text for each view, so the title and friend count are matched with
        // their quotes.
        assertTrue(shown, shown.contains("\"Going to Berlin in " + monthName(monthA) + "\"") && shown.contains("\"2 of your friends\""));
        // Each friend appears as a tv_name_go view with their first name.
        assertTrue(shown, shown.contains("#tv_name_go \"Bob\"") && shown.contains("#tv_name_go \"Carol\""));
        friends.findViewById(R.id.tv_join).performClick();
        // The join is checked by its started intent, without launching the activity.
        Intent join = shadowOf(loom).getNextStartedActivity();
        assertEquals(CreateItineraryActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("Berlin", ((LocationItineraryItem) join.getParcelableExtra("LOCATION")).getShortName());
    }

    @Test
    public void sameDatesAsOneFriendStoresTheTrip() throws Exception {
        LoomActivity loom = AppHarness.signIn("alice-token");
        MapFragment map = mapFragment(loom);
        GoogleMap googleMap = pickMonth(map, openMonthWheel(map), 4);
        AlertDialog dialog = openSameDates(map, googleMap);
        // Here the negative button is the one that saves the trip with the friend's dates.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ViewPager pager = (ViewPager) loom.findViewById(R.id.vp_main);
        // Saving moves the main pager to page 1.
        assertTrue(AppHarness.waitUntil(() -> pager.getCurrentItem() == 1, 10000));
        JSONArray own = ownTrips();
        // Exactly one own trip, carrying Dave's place and both of his dates.
        assertEquals(1, own.length());
        assertEquals("Lisbon", own.getJSONObject(0).getJSONObject("location").getString("short_name"));
        assertEquals(monthA.atDay(12).toString(), own.getJSONObject(0).getString("start_date"));
        assertEquals(monthA.atDay(15).toString(), own.getJSONObject(0).getString("end_date"));
    }

    @Test
    public void sameDatesMeetingOwnTripOffersANewItinerary() throws Exception {
        // The user's own trip, days 14 to 20, overlaps Dave's days 12 to 15 on the 14th and 15th.
        addTrip("alice-token", 1, monthA.atDay(14), monthA.atDay(20));
        LoomActivity loom = AppHarness.signIn("alice-token");
        MapFragment map = mapFragment(loom);
        GoogleMap googleMap = pickMonth(map, openMonthWheel(map), 4);
        openSameDates(map, googleMap).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The clash raises a second AlertDialog. The wait holds until it is showing and offers a
        // new itinerary.
        assertTrue(AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && AppHarness.describe(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("New itinerary"), 10000));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.describe(offer.getWindow().getDecorView()).contains("You already have an itinerary in London"));
        // Still one trip, so the clash stored nothing.
        assertEquals(1, ownTrips().length());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(loom).getNextStartedActivity();
        assertEquals(CreateItineraryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Lisbon", ((LocationItineraryItem) edit.getParcelableExtra("LOCATION")).getShortName());
    }

    @Test
    public void droppedPinLeadsToTheNearbyPlaces() {
        LoomActivity loom = AppHarness.signIn("alice-token");
        MapFragment map = mapFragment(loom);
        GoogleMap googleMap = pickMonth(map, openMonthWheel(map), 4);
        // A tap on the map east of Berlin drops the pin; a tap on the pin plans a trip from there.
        float[] berlin = screenPoint(map, markerAt(googleMap, 52.52));
        // Sixty pixels to the right of the Berlin marker's screen point, on open map.
        tapMap(map, berlin[0] + 60, berlin[1]);
        // ticking moves the paused clock on while polling, so the pin's icon can be delivered.
        assertTrue(AppHarness.waitUntil(ticking(() -> markers(googleMap).size() == 3), 10000));
        // The pin is the third marker, after the month's two.
        Marker pin = markers(googleMap).get(2);
        // The pin lies east of the Berlin marker, as the tap to its right implies.
        assertTrue(pin.getPosition().longitude > 13.5);
        tapMarker(map, pin);
        Activity next = AppHarness.startNextActivity(loom);
        assertTrue(next instanceof CreateItineraryActivity);
        // The planning screen receives the pin's exact position.
        assertEquals(pin.getPosition(), next.getIntent().getParcelableExtra("LATLONG"));
        ListView places = (ListView) next.findViewById(R.id.lv_city);
        assertTrue(AppHarness.waitUntil(() -> places.getAdapter() != null && places.getAdapter().getCount() == 3, 10000));
        String shown = AppHarness.describe(places);
        // All three places must appear, in this order, in the list's description.
        assertTrue(shown, shown.indexOf("Hotel Adlon") >= 0 && shown.indexOf("Hotel Adlon") < shown.indexOf("Hotel Le Meurice")
                && shown.indexOf("Hotel Le Meurice") < shown.indexOf("The Savoy"));
    }

    // ---- helpers ----

    /**
     * The condition, after moving the device's clock on by 100 ms: Picasso hands its pictures to the
     * main thread after a delay, which the paused clock would never reach.
     */
    static BooleanSupplier ticking(BooleanSupplier condition) {
        return () -> {
            // idleFor advances the main looper's clock and runs whatever falls due, so each poll
            // moves time on 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        };
    }

    static String monthName(YearMonth month) {
        // Locale.US keeps the expected names in English, whatever the default locale is.
        return month.getMonth().getDisplayName(TextStyle.FULL, Locale.US);
    }

    /** The date label's tap opens the month wheel. */
    static WheelView openMonthWheel(MapFragment map) {
        TextView date = (TextView) map.getView().findViewById(R.id.tv_date);
        // The date label is only tapped once it is visible.
        assertTrue(AppHarness.waitUntil(() -> date.getVisibility() == View.VISIBLE, 10000));
        date.performClick();
        // The wheel is found inside the latest dialog, the one the tap just opened.
        return (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker1);
    }

    /** Turns the wheel to that row and sets it; returns the map once the month's markers are on it. */
    static GoogleMap pickMonth(MapFragment map, WheelView wheel, int row) {
        // The dialog is taken before any other dialog can replace it as the latest.
        Dialog dialog = ShadowDialog.getLatestDialog();
        wheel.setCurrentItem(row);
        dialog.findViewById(R.id.btn_set).performClick();
        GoogleMap googleMap = googleMap(map);
        // At least two, since a dropped pin can add more markers later.
        assertTrue(AppHarness.waitUntil(() -> markers(googleMap).size() >= 2, 10000));
        return googleMap;
    }

    /** Dave's marker in Lisbon: a tap shows its window, a tap on the window asks about the same dates. */
    static AlertDialog openSameDates(MapFragment map, GoogleMap googleMap) {
        Marker lisbon = markerAt(googleMap, 38.72);
        tapMarker(map, lisbon);
        assertTrue(lisbon.isInfoWindowShown());
        tapMarker(map, lisbon);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is identified by its "Add itinerary" text, not by its class alone.
        assertTrue(AppHarness.describe(dialog.getWindow().getDecorView()).contains("Add itinerary"));
        return dialog;
    }

    static JSONArray ownTrips() throws Exception {
        // Logs in afresh on each call, then lists that user's itineraries.
        return json("GET", "/api/itinerary/", login("alice-token"), null).getJSONArray("results");
    }

    static Marker markerAt(GoogleMap map, double latitude) {
        for (Marker m : markers(map)) {
            // A tolerance of 0.01 degrees of latitude. It tells the Berlin (52.52) and Lisbon
            // (38.72) markers apart.
            if (Math.abs(m.getPosition().latitude - latitude) < 0.01) return m;
        }
        // The message includes the marker count to help diagnose a failed lookup.
        throw new AssertionError("no marker at latitude " + latitude + ": " + markers(map).size());
    }

    static float[] screenPoint(MapFragment fragment, Marker marker) {
        try {
            // toScreen isn't public, so it is called by reflection. It returns the point as {x,
            // y}.
            Method m = GoogleMap.class.getDeclaredMethod("toScreen", LatLng.class);
            m.setAccessible(true);
            return (float[]) m.invoke(googleMap(fragment), marker.getPosition());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap just above the marker's point, on its pin. */
    static void tapMarker(MapFragment fragment, Marker marker) {
        float[] point = screenPoint(fragment, marker);
        // Ten pixels up from the point, on the pin's body.
        tapMap(fragment, point[0], point[1] - 10);
    }

    static MapFragment mapFragment(LoomActivity loom) {
        MapFragment[] found = new MapFragment[1];
        AppHarness.waitUntil(() -> {
            for (Fragment f : loom.getSupportFragmentManager().getFragments()) {
                // The last MapFragment with a view wins. The wait also needs its map field to be
                // set.
                if (f instanceof MapFragment && f.getView() != null) found[0] = (MapFragment) f;
            }
            return found[0] != null && googleMap(found[0]) != null;
        }, 10000);
        // This only checks the fragment. The map is re-read by each caller through googleMap.
        assertNotNull(found[0]);
        return found[0];
    }

    static GoogleMap googleMap(MapFragment fragment) {
        return (GoogleMap) field(fragment, "map");
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) {
        try {
            Method m = GoogleMap.class.getDeclaredMethod("getMarkers");
            m.setAccessible(true);
            // The copy stays fixed even if the map's own list changes later.
            return new ArrayList<>((List<Marker>) m.invoke(map));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows that the wheel shows, as its adapter makes them. */
    static List<String> wheelLabels(WheelView wheel) {
        WheelViewAdapter adapter = (WheelViewAdapter) field(wheel, "viewAdapter");
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A null convert view and parent make the adapter build a fresh row for each index.
            View row = adapter.getItemView(i, null, null);
            labels.add(((TextView) row.findViewById(R.id.tv_item_wheel)).getText().toString());
        }
        return labels;
    }

    static Object field(Object owner, String name) {
        try {
            // Only fields declared on the object's runtime class are found, not inherited ones.
            // Any reflection failure becomes an IllegalStateException.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap on the map's view at that place, as a finger gives it. */
    static void tapMap(MapFragment fragment, float x, float y) {
        // The touches go to the mapView of the child MySupportMapFragment, not the fragment's root
        // view.
        View view = ((MySupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map_fragment)).mapView;
        long now = SystemClock.uptimeMillis();
        // Down, then up 50 ms later at the same point, with no move in between, reads as a single
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void addTrip(String who, long location, LocalDate start, LocalDate end) throws Exception {
        // Each trip is posted with a fresh login for its owner. location is the location_id the
        // server resolves.
        request("POST", "/api/itinerary/", login(who), new JSONObject().put("location_id", location)
                .put("start_date", start.toString()).put("end_date", end.toString()).toString());
    }
}
