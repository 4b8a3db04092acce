/*
 * Robolectric tests for sharing trips to Facebook, run against the backend AppHarness starts
 * before each test. pickTrips seeds three trips two months ahead, opens the sharing screen from
 * the main activity and checks the given rows. The main test plays the SDK's requests by hand: it
 * builds each FacebookActivity, passes its result back to the sharing screen, and fetches the link
 * from the web dialog's URL to compare the PNG's Description text with the picked trips. Other
 * tests cover a picked trip deleted before sharing and a single trip shared from the trips tab's
 * option sheet.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.login;
import static com.zenratec.loom.AppHarness.request;
import static com.zenratec.loom.FriendsMapTest.addTrip;
import static com.zenratec.loom.FriendsMapTest.ownTrips;
import static com.zenratec.loom.FriendsMapTest.ticking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.FacebookActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.SharingActivity;
import com.zenratec.loom.ui.fragment.ContextSharingFragment;
import com.zenratec.loom.ui.fragment.SharingFragment;
import com.zenratec.loom.util.UiEnums;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.YearMonth;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Sharing trips on Facebook: the picked trips' picture from the toolbar, and a trip's place from its options. */
@RunWith(RobolectricTestRunner.class)
public class ShareTripsTest {
    /**
     * Two months ahead keeps every seeded trip in the future, and days 3 to 25 exist in any month.
     */
    private final YearMonth month = YearMonth.now().plusMonths(2);

    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
        // Android grants an app its normal permissions when it is installed; Facebook's web dialogs check this one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    @Test
    public void twoOfThreePickedTripsAreSharedAsOnePicture() throws Exception {
        SharingActivity sharing = pickTrips(0, 2);
        sharing.findViewById(R.id.tv_share).performClick();
        // Waits until the fragment in fl_sharing turns into the preview, then spends the harness's
        // full 200 on a never-true condition so the preview settles before it is described.
        assertTrue(AppHarness.waitUntil(() -> sharing.getSupportFragmentManager().findFragmentById(R.id.fl_sharing) instanceof ContextSharingFragment, 10000));
        AppHarness.waitUntil(() -> false, 200);
        String shown = AppHarness.describe(sharing.getWindow().getDecorView());
        // Rows 0 and 2 were checked, so the first and third trips appear and the middle one
        // doesn't.
        assertTrue(shown, shown.contains("Berlin") && shown.contains("Rome") && !shown.contains("Paris"));

        // The SDK can't show a photo without Facebook's app: its activity hands back that error, and the
        // app shares the picture as a link through Facebook's web dialog instead.
        sharing.findViewById(R.id.tv_sharing).performClick();
        ShadowActivity.IntentForResult[] call = new ShadowActivity.IntentForResult[1];
        // The first SDK request is the photo share; building its FacebookActivity yields the
        // result code and intent passed back for that same request Intent.
        assertTrue(AppHarness.waitUntil(ticking(() -> (call[0] = facebookCall(sharing)) != null), 10000));
        Activity photo = Robolectric.buildActivity(FacebookActivity.class, call[0].intent).setup().get();
        shadowOf(sharing).receiveResult(call[0].intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        // The request that follows the photo result is the feed dialog, whose activity shows a
        // dialog holding a WebView.
        assertTrue(AppHarness.waitUntil(() -> (call[0] = facebookCall(sharing)) != null, 10000));
        Activity feed = Robolectric.buildActivity(FacebookActivity.class, call[0].intent).setup().get();
        AppHarness.waitUntil(() -> false, 200);
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The dialog's last loaded URL carries the shared picture's address in its link query
        // parameter.
        String link = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("link");
        assertTrue(link, link.startsWith("http://api.service.example/media/shares/"));

        // The picture at that link is the stand-in's drawing of the two picked trips.
        IIOMetadata meta = readPng(link);
        // javax_imageio_1.0 is the standard metadata format, in which a PNG text chunk appears as
        // a TextEntry node with keyword and value attributes.
        String drawn = text(meta.getAsTree("javax_imageio_1.0"));
        // One line per picked trip, each a city, then start and end day in LocalDate's ISO form,
        // joined by a newline.
        assertEquals("Berlin, " + month.atDay(3) + " - " + month.atDay(8) + "\nRome, " + month.atDay(20) + " - " + month.atDay(25), drawn);

        // Facebook's dialog posts and redirects to its success address; the app returns to the trips tab.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success?post_id=1_2");
        AppHarness.waitUntil(() -> false, 200);
        shadowOf(sharing).receiveResult(call[0].intent, shadowOf(feed).getResultCode(), shadowOf(feed).getResultIntent());
        Intent back = shadowOf(sharing).getNextStartedActivity();
        assertEquals(LoomActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(UiEnums.HomeTab.MATCH, back.getSerializableExtra("LOOM_ACTION"));
        assertTrue(sharing.isFinishing());
    }

    @Test
    public void aPickedTripGoneMeanwhileSharesNothing() throws Exception {
        SharingActivity sharing = pickTrips(0, 2);
        JSONArray own = ownTrips();
        // The third trip in ownTrips' order is deleted on the server after the rows were checked.
        // Sharing then fails, the app shows its network error dialog, and the picking fragment
        // stays in place.
        request("DELETE", "/api/itinerary/" + own.getJSONObject(2).getInt("id") + "/", login("alice-token"), null);
        sharing.findViewById(R.id.tv_share).performClick();
        assertTrue(AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHarness.describe(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Check your network connection"), 10000));
        assertTrue(sharing.getSupportFragmentManager().findFragmentById(R.id.fl_sharing) instanceof SharingFragment);
    }

    @Test
    public void optionsSheetSharesTheTripsPlaceAsALink() throws Exception {
        // With only one trip, the first iv_option found by id belongs to that trip.
        addTrip("alice-token", 3, month.atDay(3), month.atDay(8));
        LoomActivity loom = AppHarness.signIn("alice-token");
        ((ViewPager) loom.findViewById(R.id.vp_main)).setCurrentItem(1);
        View[] option = new View[1];
        assertTrue(AppHarness.waitUntil(() -> (option[0] = loom.findViewById(R.id.iv_option)) != null && option[0].isShown(), 10000));
        option[0].performClick();
        AppHarness.waitUntil(() -> false, 200);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_trip).performClick();
        ShadowActivity.IntentForResult[] call = new ShadowActivity.IntentForResult[1];
        assertTrue(AppHarness.waitUntil(() -> (call[0] = facebookCall(loom)) != null, 10000));
        // The SDK carries the share's arguments in the METHOD_ARGS bundle, with the content under
        // params; the link ends with the same 3 that addTrip was given.
        Bundle params = call[0].intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("http://api.service.example/media/locations/3_1280x720.png", params.getString("link"));
        assertEquals("I'm going to Berlin. Hey, let's go together!", params.getString("name"));
    }

    /** Alice's three coming trips in the sharing screen, with the given rows checked. */
    private SharingActivity pickTrips(int... rows) throws Exception {
        // The trips run in ascending days (3 to 8, 12 to 14, 20 to 25). The list must show exactly
        // three laid-out rows before rows are clicked by child index.
        addTrip("alice-token", 3, month.atDay(3), month.atDay(8));
        addTrip("alice-token", 2, month.atDay(12), month.atDay(14));
        addTrip("alice-token", 4, month.atDay(20), month.atDay(25));
        LoomActivity loom = AppHarness.signIn("alice-token");
        loom.findViewById(R.id.iv_sharing).performClick();
        SharingActivity sharing = (SharingActivity) AppHarness.startNextActivity(loom);
        ListView list = (ListView) sharing.findViewById(R.id.lv_sharing);
        assertTrue(AppHarness.waitUntil(() -> list.getChildCount() == 3, 10000));
        for (int row : rows) {
            list.getChildAt(row).findViewById(R.id.cb_itinerary_sharing).performClick();
        }
        View share = sharing.findViewById(R.id.tv_share);
        // The share button becomes visible only after a check, so waiting for it confirms the
        // clicks took effect.
        assertTrue(AppHarness.waitUntil(ticking(() -> share.getVisibility() == View.VISIBLE), 10000));
        return sharing;
    }

    static IIOMetadata readPng(String url) throws Exception {
        // Opens the URL directly, decodes the first image to prove the data is a readable picture,
        // then returns that image's metadata. next() throws if no reader recognises the data.
        try (ImageInputStream in = ImageIO.createImageInputStream(new URL(url).openStream())) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            assertNotNull(reader.read(0));
            return reader.getImageMetadata(0);
        }
    }

    /** The value of the PNG's "Description" text. */
    static String text(Node node) {
        // Depth-first search returning the first match in document order, or null when no
        // Description entry exists anywhere in the tree.
        if ("TextEntry".equals(node.getNodeName()) && "Description".equals(((Element) node).getAttribute("keyword"))) {
            return ((Element) node).getAttribute("value");
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            String found = text(child);
            if (found != null) return found;
        }
        return null;
    }

    /** The next activity that the app started for a result from Facebook's SDK. */
    static ShadowActivity.IntentForResult facebookCall(Activity activity) {
        ShadowActivity.IntentForResult call;
        // Each call consumes entries from Robolectric's queue, so non-Facebook starts before a
        // match are dropped and a later call sees only newer requests; null once the queue is
        // empty.
        while ((call = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (call.intent.getComponent() != null && call.intent.getComponent().getClassName().equals(FacebookActivity.class.getName())) {
                return call;
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking the view itself before its children; the first match wins, and
        // null means no view of that type lies under it.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
