/*
 * Drives the app's Facebook sign-in, silent re-login, retry dialog and sign-out under Robolectric,
 * against a local backend that AppHarness starts before each test and stops after it. Each test
 * signs in through AppHarness or hands a Facebook token to the sign-in page. It then checks what
 * reached AppPreferences, the DbStore user table and the backend's own API, and which activity or
 * dialog came next. Losing the network means clearing the shadow ConnectivityManager's active
 * network, and losing the backend means stopping it; the connected network captured in setUp lets
 * a test put the connection back. Because the app's requests finish asynchronously, every check
 * waits through AppHarness.waitUntil.
 */
package com.zenratec.loom;

import static com.zenratec.loom.AppHarness.json;
import static com.zenratec.loom.AppHarness.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.ui.activity.FbAuthActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.ProfileSettingActivity;
import com.zenratec.loom.ui.fragment.EditProfileFragment;
import com.zenratec.loom.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;

/** Facebook sign-in, push registration, the silent re-login, the retry dialog, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The connected network as it stood when the test began, kept so a test that sets the active
     * network to null can restore the same state later.
     */
    private NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
        // Read after the backend starts and before any test touches connectivity, so it holds the
        // default connected network.
        online = connectivity().getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    @Test
    public void signInStoresTheUserAndRegistersTheDeviceAtTheBackend() throws Exception {
        // signIn returns the LoomActivity reached after a full sign-in. The preferences, the local
        // database and the backend's /api/users/me/ must then all name the same user id.
        LoomActivity loom = AppHarness.signIn("alice-token");
        AppPreferences prefs = AppPreferences.getInstance(loom);
        assertEquals("Alice", prefs.getFirstName());
        assertEquals("Archer", prefs.getLastName());
        User stored = DbStore.getUser(loom, prefs.getUserId());
        assertEquals("Alice", stored.getFirstName());
        assertEquals(prefs.getUserId(), json("GET", "/api/users/me/", prefs.getUserToken(), null).getInt("id"));

        // Under the session's token, the backend must list exactly one device registration, and it
        // must carry the push id that the app saved in preferences.
        JSONObject devices = json("GET", "/api/notification/device/gcm/", prefs.getUserToken(), null);
        assertEquals(1, devices.getJSONArray("results").length());
        assertEquals(prefs.getGcmRegId(), devices.getJSONArray("results").getJSONObject(0).getString("registration_id"));
        // the device's serial reads "unknown" here: the id comes from the fallbacks instead
        assertNotEquals(Build.UNKNOWN, devices.getJSONArray("results").getJSONObject(0).getString("device_id"));
    }

    @Test
    public void signOutClearsTheSessionAndShowsTheSignInPageWhereAnotherUserSignsIn() throws Exception {
        LoomActivity loom = AppHarness.signIn("alice-token");
        AppPreferences prefs = AppPreferences.getInstance(loom);
        String session = prefs.getUserToken();
        int alice = prefs.getUserId();
        // openEditProfile goes to the profile screen and its settings tab; clickLogout then
        // confirms the logout dialog there.
        ProfileSettingActivity profile = openEditProfile(loom);
        clickLogout(profile);
        // Sign-out ends when the profile screen starts another activity, so that start is the
        // signal that the logout request and the local cleanup are done. The Facebook access token
        // must be cleared too.
        assertTrue(AppHarness.waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null, 15000));
        assertNull(AccessToken.getCurrentAccessToken());

        // startedLauncher checks that the started intent targets FbAuthActivity and then brings it
        // up. The SHOW_LOGIN extra and the finishing profile screen show the launcher replacing
        // the old screen, with the Facebook button present.
        FbAuthActivity login = startedLauncher(profile);
        assertTrue(login.getIntent().getBooleanExtra("SHOW_LOGIN", false));
        assertTrue(profile.isFinishing());
        assertNotNull(login.findViewById(R.id.btn_fb_login));
        // On the device, the session token, the name and the cached user row are gone. The old
        // token now gets a 401 from the backend, which shows the logout reached the server and did
        // not just clear local state.
        assertNull(prefs.getUserToken());
        assertNull(prefs.getFirstName());
        assertNull(DbStore.getUser(login, alice));
        assertEquals(401, status("GET", "/api/users/me/", session));

        // A second user signs in on the same launcher. Alice's row staying absent shows that the
        // new sign-in does not bring back the data the sign-out removed.
        LoomActivity bob = signInOn(login, "bob-token");
        assertEquals("Bob", prefs.getFirstName());
        assertEquals("Bob", DbStore.getUser(bob, prefs.getUserId()).getFirstName());
        assertNull(DbStore.getUser(bob, alice));
    }

    @Test
    public void signInWithoutBackendShowsTheErrorAndTheNextStartSignsInSilently() throws Exception {
        // The launcher reaches its sign-in page first; the backend is stopped only then, so the
        // token exchange that follows has nothing to reach.
        FbAuthActivity first = AppHarness.startLauncher();
        AppHarness.stopBackend();
        giveFacebookToken(first, "carol-token");
        View buttons = first.findViewById(R.id.ll_login_button);
        // The failed exchange shows the network-error dialog. The login buttons stay visible for
        // another try, and no session token is stored.
        assertTrue(AppHarness.waitUntil(() -> dialogText().contains("Check your network connection"), 15000));
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertNull(AppPreferences.getInstance(first).getUserToken());

        // the app starts again with the backend back: Facebook still has the token, LOG_IN is set
        ShadowDialog.getLatestDialog().dismiss();
        // With the backend running again, a fresh launcher is built through setup(), which runs
        // its whole lifecycle. The Facebook token from before is still current, so the launcher
        // signs in with no tap and forwards to LoomActivity.
        AppHarness.startBackend();
        FbAuthActivity again = Robolectric.buildActivity(FbAuthActivity.class).setup().get();
        assertTrue(nextActivity(again) instanceof LoomActivity);
        assertEquals("Carol", AppPreferences.getInstance(again).getFirstName());
    }

    @Test
    public void silentReLoginWithoutNetworkShowsTheRetryDialogAndRetrySignsIn() {
        AppHarness.startLauncher(); // a first start, with no user, initialises Facebook's SDK
        // A current Facebook token with no stored session makes the next launcher attempt a silent
        // re-login. Because the active network is cleared first, that attempt fails and shows the
        // retry dialog.
        AccessToken.setCurrentAccessToken(AppHarness.facebookToken("dave-token"));
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        FbAuthActivity launcher = Robolectric.buildActivity(FbAuthActivity.class).setup().get();
        assertTrue(AppHarness.waitUntil(() -> dialogText().contains("Check your network connection"), 5000));
        // The first dialog object is kept so the wait below can tell a newly shown dialog from it.
        Dialog offline = ShadowDialog.getLatestDialog();

        // OK while still offline asks again; OK with the network back signs in
        ((AlertDialog) offline).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK while still offline must bring up a different dialog with the same message.
        // This proves the retry ran again and failed again, not that the first dialog merely
        // stayed open.
        assertTrue(AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != offline && dialogText().contains("Check your network"), 5000));
        // Restores the connected network captured in setUp, so the next OK signs in.
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second OK, pressed with the network back, completes the re-login and opens
        // LoomActivity for Dave.
        assertTrue(nextActivity(launcher) instanceof LoomActivity);
        assertEquals("Dave", AppPreferences.getInstance(launcher).getFirstName());
    }

    @Test
    public void refusedFacebookTokenBringsBackTheSignInPageAndNoSession() {
        AppHarness.startLauncher();
        // the backend answers 400 {"non_field_errors": …} for a blank access token: LoomService replies 203
        AccessToken.setCurrentAccessToken(AppHarness.facebookToken(" "));
        // setup() runs the launcher through its lifecycle, so it attempts the silent re-login with
        // the blank token as soon as it starts.
        FbAuthActivity launcher = Robolectric.buildActivity(FbAuthActivity.class).setup().get();
        // The refused token leaves the launcher on its sign-in page with the network-error
        // message, no session token stored and no next activity started.
        assertTrue(AppHarness.waitUntil(() -> AppHarness.signInPage(launcher) != null && dialogText().contains("Check your network"), 15000));
        assertNull(AppPreferences.getInstance(launcher).getUserToken());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void signOutOfASessionTheBackendNoLongerKnowsShowsTheErrorThenSignsOutHere() throws Exception {
        LoomActivity loom = AppHarness.signIn("bob-token");
        AppPreferences prefs = AppPreferences.getInstance(loom);
        // Logging out straight through the backend API, which answers 204, ends the session on the
        // server while the device still holds its token.
        assertEquals(204, status("DELETE", "/api/auth/logout/", prefs.getUserToken()));
        ProfileSettingActivity profile = openEditProfile(loom);
        clickLogout(profile);

        // 401 → reply 204 → the error dialog; its OK ends the session on the device
        assertTrue(AppHarness.waitUntil(() -> dialogText().contains("An error occurred"), 15000));
        // While the error dialog waits for its OK, the token is still stored, so the device ends
        // the session only after the user answers.
        assertNotNull(prefs.getUserToken());
        // The tabs' own requests fail with the same message at the same time: each is answered.
        AppHarness.waitUntil(() -> {
            // Each pass presses OK on every shown dialog carrying the error, since several can be
            // open at once. The wait ends when the profile screen starts the launcher.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && AppHarness.describe(dialog.getWindow().getDecorView()).contains("An error occurred")) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
            return shadowOf(profile).peekNextStartedActivity() != null;
        }, 15000);
        // Only after the last dialog is answered does the launcher come up on its sign-in page
        // with the session cleared.
        FbAuthActivity login = startedLauncher(profile);
        assertNotNull(AppHarness.signInPage(login));
        assertNull(prefs.getUserToken());
    }

    @Test
    public void signOutWithoutNetworkOrBackendKeepsTheSession() throws Exception {
        LoomActivity loom = AppHarness.signIn("alice-token");
        AppPreferences prefs = AppPreferences.getInstance(loom);
        String session = prefs.getUserToken();
        ProfileSettingActivity profile = openEditProfile(loom);

        // With no active network, sign-out fails at once with the network message.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        clickLogout(profile);
        assertTrue(AppHarness.waitUntil(() -> dialogText().contains("Check your network connection"), 5000));
        // The dismissed dialog stops showing, so the next dialogText check cannot pass on this old
        // dialog and must wait for the new one.
        ShadowDialog.getLatestDialog().dismiss();

        // connected, but the backend can't be reached: LoomService replies 201
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        // Connected but with the backend stopped, the second attempt reaches the same message by a
        // different route.
        AppHarness.stopBackend();
        clickLogout(profile);
        assertTrue(AppHarness.waitUntil(() -> dialogText().contains("Check your network connection"), 15000));
        // Neither failure touches the stored session token or starts another activity.
        assertEquals(session, prefs.getUserToken());
        assertNull(shadowOf(profile).getNextStartedActivity());
        AppHarness.startBackend();
    }

    // ---- helpers ----

    private static ConnectivityManager connectivity() {
        // The shadow of this same service is what the tests use to set or clear the active
        // network.
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Facebook's login handing the token back to the sign-in page, as its SDK does. */
    private static void giveFacebookToken(FbAuthActivity launcher, String token) {
        // Sets the token as current, then calls the sign-in page's onSuccess directly. The
        // LoginResult grants the token's own permissions and denies none.
        AccessToken accessToken = AppHarness.facebookToken(token);
        AccessToken.setCurrentAccessToken(accessToken);
        AppHarness.signInPage(launcher).onSuccess(new LoginResult(accessToken, new HashSet<>(accessToken.getPermissions()), new HashSet<String>()));
    }

    private static LoomActivity signInOn(FbAuthActivity launcher, String token) {
        giveFacebookToken(launcher, token);
        // Waits up to 15 s for the next activity; the assertion message names whatever came up
        // instead of LoomActivity, or null.
        Activity next = nextActivity(launcher);
        assertTrue("sign-in did not open LoomActivity: " + next, next instanceof LoomActivity);
        return (LoomActivity) next;
    }

    private static Activity nextActivity(Activity from) {
        // The lambda cannot assign a local variable, so a one-element array carries out the last
        // attempt. The result is null if the 15 s ran out.
        Activity[] next = new Activity[1];
        AppHarness.waitUntil(() -> (next[0] = AppHarness.startNextActivity(from)) != null, 15000);
        return next[0];
    }

    private static ProfileSettingActivity openEditProfile(LoomActivity loom) {
        // The profile icon starts ProfileSettingActivity, which is brought up at once. Its
        // settings icon then swaps the tab content to EditProfileFragment.
        loom.findViewById(R.id.iv_profile).performClick();
        ProfileSettingActivity profile = (ProfileSettingActivity) AppHarness.startNextActivity(loom);
        profile.findViewById(R.id.iv_setting_profile).performClick();
        assertTrue(AppHarness.waitUntil(() -> profile.getSupportFragmentManager().findFragmentById(R.id.fl_tab_content) instanceof EditProfileFragment, 5000));
        return profile;
    }

    /** tv_logout, then the dialog's "Log out". */
    private static void clickLogout(ProfileSettingActivity profile) {
        // The logout text lives in the fragment's view, so the fragment is looked up in the tab
        // container first.
        EditProfileFragment edit = (EditProfileFragment) profile.getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
        edit.getView().findViewById(R.id.tv_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Presses the positive button of the confirmation dialog, then waits briefly for it to
        // close.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil(() -> !confirm.isShowing(), 2000);
    }

    /** The launcher that the app restarted (sign-out), started as Android would. */
    private static FbAuthActivity startedLauncher(Activity from) {
        Intent[] started = new Intent[1];
        // Peeks without consuming the intent, so startNextActivity can still start it afterwards.
        assertTrue(AppHarness.waitUntil(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null, 15000));
        assertEquals(FbAuthActivity.class.getName(), started[0].getComponent().getClassName());
        FbAuthActivity login = (FbAuthActivity) AppHarness.startNextActivity(from);
        // The launcher counts as ready only once its sign-in page fragment is attached.
        assertTrue(AppHarness.waitUntil(() -> AppHarness.signInPage(login) != null, 5000));
        return login;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing, so any contains check fails and the
        // wait keeps polling.
        return dialog != null && dialog.isShowing() ? AppHarness.describe(dialog.getWindow().getDecorView()) : "";
    }
}
