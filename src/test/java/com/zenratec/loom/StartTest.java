/*
 * Starts the app from FbAuthActivity under Robolectric with a local backend running, once with no
 * stored user and once after a sign-in. The first test steps the lifecycle by hand to catch the
 * splash fragment before the sign-in page appears. The second test lets the launcher forward to
 * LoomActivity and checks its pager.
 */
package com.zenratec.loom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.zenratec.loom.ui.activity.FbAuthActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.SplashFragment;
import com.zenratec.loom.ui.fragment.main.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start from the manifest's launcher, with no user and with a signed-in one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    @Test
    public void launcherWithoutUserShowsSplashThenFacebookSignIn() {
        // Only create() runs here, so the first fragment can be checked before start and resume
        // let the launcher move on.
        ActivityController<FbAuthActivity> controller = Robolectric.buildActivity(FbAuthActivity.class).create();
        FbAuthActivity activity = controller.get();
        // Commits queued fragment transactions so findFragmentById can see the splash fragment
        // right away.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_fb_auth) instanceof SplashFragment);
        controller.start().resume().visible();
        // After resume, the sign-in page replaces the splash within 5 s and shows the Facebook
        // button.
        assertTrue(AppHarness.waitUntil(() -> AppHarness.signInPage(activity) != null, 5000));
        assertNotNull(activity.findViewById(R.id.btn_fb_login));
        System.out.println(AppHarness.describe(activity.getWindow().getDecorView()));
    }

    @Test
    public void signedInUserReachesLoomActivityWithItsFourTabs() {
        AppHarness.signIn("alice-token");
        FbAuthActivity launcher = Robolectric.buildActivity(FbAuthActivity.class).setup().get();
        // A condition that never holds makes waitUntil just run the harness for 300 ms, which
        // gives the launcher time to start the next activity.
        AppHarness.waitUntil(() -> false, 300);
        LoomActivity loom = (LoomActivity) AppHarness.startNextActivity(launcher);
        assertNotNull(loom);
        ViewPager pager = (ViewPager) loom.findViewById(R.id.vp_main);
        // Four pages, with the first one selected.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Another 500 ms run lets the first page's map fragment create its view.
        AppHarness.waitUntil(() -> false, 500);
        assertTrue(loom.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MapFragment && f.getView() != null));
        System.out.println(AppHarness.describe(loom.getWindow().getDecorView()));
    }
}
