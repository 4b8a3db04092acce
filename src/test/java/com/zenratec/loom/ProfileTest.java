/*
 * Tests the own-profile screens of ProfileSettingActivity against the AppHarness backend. The
 * covered paths are the statistics, picking a home city, editing names, status and photo, the
 * camera screen's pause and save handling, the privacy link, the notification switch and a refused
 * save. Camera is shadowed by PictureCamera, so a shot yields a plain-coloured JPEG whose size
 * follows pictureWidth. The camera, city picker and main screen are started and given their
 * results by hand through startForResult and deliverResult, in the order Android would use. Photos
 * are checked by comparing the centre pixel's colour with a small tolerance, because JPEG coding
 * shifts colours slightly.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.appToken;
import static com.zenratec.loom.AppHarness.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratec.loom.ui.activity.FbAuthActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.ProfileSettingActivity;
import com.zenratec.loom.ui.activity.SelectCityActivity;
import com.zenratec.loom.ui.activity.TakePhotoActivity;
import com.zenratec.loom.ui.dialog.SelectTakePhotoDialog;
import com.zenratec.loom.ui.fragment.EditProfileFragment;
import com.zenratec.loom.ui.fragment.main.ProfileFragment;
import com.zenratec.loom.ui.view.NotificationSwitch;
import com.zenratec.loom.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** The own profile, its home city, the edit screen with the camera, the privacy link and the notification switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProfileTest.PictureCamera.class)
public class ProfileTest {
    /** The colour of everything the camera sees. */
    static final int SCENE = 0x3366CC;
    /** The camera's picture width; its height is three quarters of it. */
    static int pictureWidth = 320;

    /**
     * Robolectric's camera, taking a picture: the four-argument takePicture (the one TakePhotoActivity calls)
     * hands the shutter callback its call and the JPEG callback a 320x240 JPEG of a plain {@link #SCENE} scene.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Robolectric injects the shadowed Camera here, and it is passed back to the JPEG callback
         * as the camera that took the picture.
         */
        @RealObject
        private Camera camera;

        /**
         * Only the JPEG and shutter callbacks are called. The raw and postview callbacks are never
         * called, even when given.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) throws Exception {
            // The height is the width times 3/4 in integer arithmetic: 320 gives 240, and 1280
            // gives 960.
            BufferedImage scene = new BufferedImage(pictureWidth, pictureWidth * 3 / 4, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < scene.getWidth(); x++) for (int y = 0; y < scene.getHeight(); y++) scene.setRGB(x, y, SCENE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encoding with ImageIO makes real JPEG bytes that the app's decoding and the server's
            // resizing can read.
            ImageIO.write(scene, "jpeg", out);
            // The shutter is called before the JPEG callback, which is the order Camera uses.
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * Sends Android log output to the console, so the app's log lines appear in the test output.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /**
     * pictureWidth is static and one test raises it, so it is reset here for later tests.
     */
    @After
    public void tearDown() {
        pictureWidth = 320;
        AppHarness.stopBackend();
    }

    @Test
    public void profileShowsStatisticsPicksHomeCityAndEditsNamesStatusAndPhoto() throws Exception {
        LoomActivity loom = AppHarness.signIn("erin-token");
        ProfileSettingActivity profile = openProfile(loom);
        JSONObject me = json("GET", "/api/users/me/", appToken(), null);
        JSONObject stats = me.getJSONObject("statistics");
        // The statistics arrive after the screen opens, so the test waits for the friend count to
        // be filled before comparing.
        assertTrue(AppHarness.waitUntil(() -> !text(profile, R.id.tv_friend_loom).isEmpty(), 10000));
        assertEquals(String.valueOf(stats.getInt("friends")), text(profile, R.id.tv_friend_loom));
        // Besides matching the backend, the count is pinned to this account's known fixture of two
        // friends.
        assertEquals("2", text(profile, R.id.tv_friend_loom));
        assertEquals(String.valueOf(stats.getInt("past_itineraries")), text(profile, R.id.tv_past_trip));
        assertEquals(String.valueOf(stats.getInt("expected_itineraries")), text(profile, R.id.tv_future_trips));
        assertEquals("Erin", text(profile, R.id.tv_first_name));

        // no home city yet: the label opens the city picker; typing narrows the list, a tap picks
        assertEquals(" Set up your location", text(profile, R.id.tv_city));
        // Tapping the label starts the city picker for a result, and pickCity takes it from there.
        profile.findViewById(R.id.tv_city).performClick();
        pickCity(profile, "berl");
        // The label changes only after the picked city is saved and shown.
        assertTrue(AppHarness.waitUntil(() -> text(profile, R.id.tv_city).equals(" Lives in Berlin"), 10000));
        assertEquals("Berlin", json("GET", "/api/users/me/", appToken(), null).getJSONObject("home_location").getString("short_name"));

        // edit: two fields and a photo from the camera, then Done
        profile.findViewById(R.id.iv_setting_profile).performClick();
        EditProfileFragment edit = editScreen(profile);
        // Done stays hidden until a field on the edit screen changes.
        assertEquals(View.GONE, profile.findViewById(R.id.tv_done).getVisibility());
        ((EditText) edit.getView().findViewById(R.id.et_firstname)).setText("Erina");
        ((EditText) edit.getView().findViewById(R.id.et_status)).setText("Sailing south");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_done).getVisibility());
        // Takes the shot with the default 320-wide picture and keeps the bytes the camera screen
        // saved.
        byte[] photo = takePhoto(profile, edit);
        profile.findViewById(R.id.tv_done).performClick();
        // Saving returns from the edit screen to the profile screen. The wait covers the backend
        // round trip and the fragment's view being created.
        assertTrue(AppHarness.waitUntil(() -> profileScreen(profile) != null && profileScreen(profile).getView() != null, 15000));

        me = json("GET", "/api/users/me/", appToken(), null);
        assertEquals("Erina", me.getString("first_name"));
        // The status is stored under the "citate" field.
        assertEquals("Sailing south", me.getString("citate"));
        try (InputStream served = new URL(me.getString("profile_image")).openStream()) {
            // a photo of 1500 bytes or less goes out as the camera screen saved it
            assertTrue(photo.length <= 1500);
            org.junit.Assert.assertArrayEquals(photo, served.readAllBytes());
        }

        // a new start shows the new values and the picture the stand-in serves
        FbAuthActivity launcher = Robolectric.buildActivity(FbAuthActivity.class).setup().get();
        // The launcher starts its next screen asynchronously, so the test waits for that start to
        // be queued.
        assertTrue(AppHarness.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 10000));
        ProfileSettingActivity again = openProfile((LoomActivity) AppHarness.startNextActivity(launcher));
        assertEquals("Erina", text(again, R.id.tv_first_name));
        // The status is shown wrapped in double quotes.
        assertEquals("\"Sailing south\"", text(again, R.id.tv_status));
        assertEquals(" Lives in Berlin", text(again, R.id.tv_city));
        ImageView avatar = (ImageView) again.findViewById(R.id.iv_avatar);
        // The avatar progress bar going away marks that the picture has finished loading into
        // iv_avatar.
        assertTrue(AppHarness.waitUntil(() -> again.findViewById(R.id.pb_avatar).getVisibility() == View.GONE, 15000));
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // Only the centre pixel is checked, within assertColour's tolerance.
        assertColour(SCENE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aLargeCameraPhotoIsResizedAndUploadedWithANewHomeCityFromTheSameEdit() throws Exception {
        // A 1280-wide shot gives a 1280x960 JPEG, and the next assertions expect it to exceed 1500
        // bytes.
        pictureWidth = 1280;
        ProfileSettingActivity profile = openProfile(AppHarness.signIn("dave-token"));
        // This account starts with a home city already set.
        assertTrue(AppHarness.waitUntil(() -> text(profile, R.id.tv_city).equals(" Lives in Rome"), 10000));
        profile.findViewById(R.id.iv_setting_profile).performClick();
        EditProfileFragment edit = editScreen(profile);
        byte[] photo = takePhoto(profile, edit);
        // Shows that this photo is above the 1500-byte size at which the first test sent the file
        // unchanged.
        assertTrue(photo.length > 1500);
        // Here the city is changed from the edit screen, in the same edit as the photo, instead of
        // from the profile label.
        edit.getView().findViewById(R.id.tv_edit_city).performClick();
        pickCity(profile, "lisb");
        profile.findViewById(R.id.tv_done).performClick();
        assertTrue(AppHarness.waitUntil(() -> profileScreen(profile) != null && profileScreen(profile).getView() != null, 15000));

        // the stand-in keeps both: the new city and a smaller picture made from the photo
        JSONObject me = json("GET", "/api/users/me/", appToken(), null);
        assertEquals("Lisbon", me.getJSONObject("home_location").getString("short_name"));
        BufferedImage taken = ImageIO.read(new java.io.ByteArrayInputStream(photo));
        BufferedImage served = ImageIO.read(new URL(me.getString("profile_image")));
        // The served picture is smaller than the shot in both width and height, so it was resized
        // rather than stored as taken.
        assertTrue(served.getWidth() < taken.getWidth() && served.getHeight() < taken.getHeight());
        assertColour(SCENE, served.getRGB(served.getWidth() / 2, served.getHeight() / 2));

        // the profile shows them
        assertTrue(AppHarness.waitUntil(() -> text(profile, R.id.tv_city).equals(" Lives in Lisbon"), 10000));
        ImageView avatar = (ImageView) profile.findViewById(R.id.iv_avatar);
        // The progress bar check is wrapped in FriendsMapTest.ticking before being polled.
        assertTrue(AppHarness.waitUntil(FriendsMapTest.ticking(() -> profile.findViewById(R.id.pb_avatar).getVisibility() == View.GONE), 15000));
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertColour(SCENE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void theCameraIsFreedWhileItsScreenIsAwayAndAShotThatCannotBeSavedReturnsNoPhoto() throws Exception {
        ProfileSettingActivity profile = openProfile(AppHarness.signIn("alice-token"));
        profile.findViewById(R.id.iv_setting_profile).performClick();
        TakePhotoActivity camera = openCamera(profile, editScreen(profile));

        // another app comes to the front and back: the camera is released meanwhile, then opened again
        Camera opened = ReflectionHelpers.getField(camera, "camera");
        Instrumentation instrumentation = new Instrumentation();
        // Calls onPause directly, as when another app covers the screen.
        instrumentation.callActivityOnPause(camera);
        assertTrue(((ShadowCamera) Shadow.extract(opened)).isReleased());
        // On resume the field must hold a camera that is open again.
        instrumentation.callActivityOnResume(camera);
        Camera reopened = ReflectionHelpers.getField(camera, "camera");
        assertFalse(((ShadowCamera) Shadow.extract(reopened)).isReleased());

        // the photo folder can't be made (a file stands in its way): no photo comes back
        File util = new File(Environment.getExternalStorageDirectory(), "Android/data/" + camera.getPackageName() + "/Util");
        // Creates the parent folders so that createNewFile can place a plain file at the Util
        // path.
        util.getParentFile().mkdirs();
        // createNewFile returns true only when the file did not exist yet, so a file left from
        // elsewhere would fail here.
        assertTrue(util.createNewFile());
        camera.findViewById(R.id.btn_take_photo).performClick();
        // The save fails, so the camera screen sets no result intent.
        assertNull(shadowOf(camera).getResultIntent());
        deliverResult(profile, camera);
        // With no photo returned, the edit screen records no change and Done stays hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.tv_done).getVisibility());
    }

    @Test
    public void privacyLinkOpensTheBrowserAndTheNotificationSwitchKeepsItsSetting() {
        ProfileSettingActivity profile = openProfile(AppHarness.signIn("alice-token"));
        profile.findViewById(R.id.iv_setting_profile).performClick();
        EditProfileFragment edit = editScreen(profile);
        edit.getView().findViewById(R.id.tv_privacy_policy).performClick();
        Intent browser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent's data is the privacy-policy link from the app's string resources.
        assertEquals(profile.getString(R.string.link_privacy_policy), browser.getDataString());

        NotificationSwitch notifications = (NotificationSwitch) edit.getView().findViewById(R.id.sv_notification);
        // Notifications start enabled for this account.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        // A single click turns the setting off and writes it to AppPreferences at once, without
        // Done.
        assertFalse(AppPreferences.getInstance(profile).isNotification());
        // Leaving and reopening the edit screen builds it again, so the unchecked state must be
        // read back from the preferences.
        profile.onBackPressed();
        profile.findViewById(R.id.iv_setting_profile).performClick();
        assertFalse(((NotificationSwitch) editScreen(profile).getView().findViewById(R.id.sv_notification)).isChecked());
    }

    @Test
    public void emptyFirstNameIsRefusedByTheBackendAndTheProfileStaysAsItWas() throws Exception {
        ProfileSettingActivity profile = openProfile(AppHarness.signIn("bob-token"));
        profile.findViewById(R.id.iv_setting_profile).performClick();
        EditProfileFragment edit = editScreen(profile);
        ((EditText) edit.getView().findViewById(R.id.et_firstname)).setText("");
        profile.findViewById(R.id.tv_done).performClick();
        // A refused save shows the network-connection message in a dialog. The test finds that
        // message by searching the dialog's view dump for the string.
        assertTrue(AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHarness.describe(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(profile.getString(R.string.check_your_network_connection)), 10000));
        // The same edit fragment instance stays on screen, so the failed save did not leave the
        // edit screen.
        assertTrue(editScreen(profile) == edit);
        assertEquals("Bob", json("GET", "/api/users/me/", appToken(), null).getString("first_name"));
        // The locally stored first name is also unchanged, so the refusal wrote nothing locally.
        assertEquals("Bob", AppPreferences.getInstance(profile).getFirstName());
    }

    // ---- helpers ----

    static ProfileSettingActivity openProfile(LoomActivity loom) {
        // The profile opens as an activity started for a result.
        loom.findViewById(R.id.iv_profile).performClick();
        ProfileSettingActivity profile = (ProfileSettingActivity) startForResult(loom);
        // The result of this wait is ignored. After 5 seconds the profile is returned even if its
        // fragment is not there yet.
        AppHarness.waitUntil(() -> profileScreen(profile) != null, 5000);
        return profile;
    }

    /** In the city picker that the profile opened: typing narrows the list to one city, a tap picks it. */
    static void pickCity(ProfileSettingActivity profile, String typed) {
        // The picker must already have been started for a result by the caller's tap.
        SelectCityActivity cities = (SelectCityActivity) startForResult(profile);
        ListView list = (ListView) cities.findViewById(R.id.lv_city);
        // The full list must hold exactly 7 cities, and the typed text must then narrow it to
        // exactly 1.
        assertTrue(AppHarness.waitUntil(() -> list.getAdapter().getCount() == 7, 10000));
        ((EditText) cities.findViewById(R.id.et_search)).setText(typed);
        assertTrue(AppHarness.waitUntil(() -> list.getAdapter().getCount() == 1, 10000));
        // Clicks the first row with a freshly made view, position 0 and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Hands the picked city back to the profile the same way Android would.
        deliverResult(profile, cities);
    }

    /** On the edit screen: the photo sheet, the camera, its shot handed back; returns the photo's bytes. */
    static byte[] takePhoto(ProfileSettingActivity profile, EditProfileFragment edit) throws Exception {
        TakePhotoActivity camera = openCamera(profile, edit);
        camera.findViewById(R.id.btn_take_photo).performClick();
        // The result intent's data is a file path, and the photo's bytes are read from that file
        // before the result is handed on.
        byte[] photo = java.nio.file.Files.readAllBytes(new java.io.File(shadowOf(camera).getResultIntent().getData().getPath()).toPath());
        deliverResult(profile, camera);
        return photo;
    }

    /** On the edit screen: the photo sheet, then its camera. */
    static TakePhotoActivity openCamera(ProfileSettingActivity profile, EditProfileFragment edit) {
        // Granting these runtime permissions first lets the sheet go on to the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.getView().findViewById(R.id.tv_edit_image).performClick();
        // The condition is never true, so waitUntil spends its full 200 ms, giving the photo sheet
        // time to appear.
        AppHarness.waitUntil(() -> false, 200);
        // The sheet is found by a tag equal to its class's toString().
        SelectTakePhotoDialog sheet = (SelectTakePhotoDialog) profile.getSupportFragmentManager()
                .findFragmentByTag(SelectTakePhotoDialog.class.toString());
        sheet.getView().findViewById(R.id.ll_take_photo).performClick();
        return (TakePhotoActivity) startForResult(profile);
    }

    /** Starts, as Android does, the activity that {@code from} started for a result. */
    static Activity startForResult(Activity from) {
        // Peeking does not take the request from the queue. An unexpected start fails the
        // assertion with a clear message before the activity is started.
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("no activity started for a result", next);
        return AppHarness.startNextActivity(from);
    }

    /** Hands the finished activity's result to the one that started it, as Android does. */
    static void deliverResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        // Taking the next request removes it from the queue. If none is left, the finished
        // activity's own intent is used to match the result.
        ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(request != null ? request.intent : finished.getIntent(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // The condition is never true, so 100 ms pass for the result to be handled.
        AppHarness.waitUntil(() -> false, 100);
    }

    /**
     * Returns null while any other fragment, or none, fills the content area.
     */
    static ProfileFragment profileScreen(ProfileSettingActivity activity) {
        Object f = activity.getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
        return f instanceof ProfileFragment ? (ProfileFragment) f : null;
    }

    static EditProfileFragment editScreen(ProfileSettingActivity activity) {
        // After up to 5 seconds the cast runs anyway. A different fragment would throw
        // ClassCastException, and an empty area gives null.
        AppHarness.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_tab_content) instanceof EditProfileFragment, 5000);
        return (EditProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares blue, green and red in turn (shifts 0, 8 and 16) and ignores alpha. Each channel
     * may differ by at most 11. For example, with expected 0x3366CC and actual 0x3468C8, blue
     * gives 204 against 200, a difference of 4, so it passes.
     */
    static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
            assertTrue(String.format("colour %06x, expected about %06x", actual & 0xffffff, expected), Math.abs(e - a) < 12);
        }
    }
}
