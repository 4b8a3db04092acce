package com.zenratec.loom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.zenratec.loom.new_chat.io.service.SocketService;
import com.zenratec.loom.stub.BackendServer;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.ui.activity.FbAuthActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.facebook.FbAuthorizingFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part around the app under Robolectric: starts the services and activities that the
 * app asks for, runs the main looper, and starts the backend stand-in.
 */
public final class AppHarness {
    private static int startId;

    private AppHarness() {
    }

    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /** Also clears the chat socket, whose static field outlives the test and would reconnect to the next stand-in. */
    public static void stopBackend() {
        if (SocketService.socket != null) {
            SocketService.socket.disconnect();
            SocketService.socket = null;
        }
        BackendServer.stop();
    }

    /** Creates each service that the app started and hands it its intent, as Android does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs services and the main looper until the condition holds; false after the timeout. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Starts, as Android would, the activity that the given one asked for last; null if none. */
    public static Activity startNextActivity(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The access token that Facebook's login hands back to the app, as its SDK builds it (Facebook
     * itself is a sign-in service that isn't rebuilt: the backend stand-in names the person from it).
     */
    public static AccessToken facebookToken(String token) {
        return new AccessToken(token, "1234567890", token + "-fb-id",
                Arrays.asList("email", "public_profile", "user_friends"), Collections.<String>emptyList(),
                null, new Date(System.currentTimeMillis() + 3600_000L), new Date());
    }

    /** Starts the launcher: the splash, then the Facebook sign-in page. */
    public static FbAuthActivity startLauncher() {
        FbAuthActivity activity = Robolectric.buildActivity(FbAuthActivity.class).setup().get();
        waitUntil(() -> signInPage(activity) != null, 5000);
        return activity;
    }

    public static FbAuthorizingFragment signInPage(FbAuthActivity activity) {
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_fb_auth);
        return fragment instanceof FbAuthorizingFragment ? (FbAuthorizingFragment) fragment : null;
    }

    /**
     * Signs in from the launcher as Facebook's login does: the SDK sets the current access token and
     * calls the login button's callback with the result. Returns the LoomActivity that the app opens.
     */
    public static LoomActivity signIn(String token) {
        FbAuthActivity launcher = startLauncher();
        AccessToken accessToken = facebookToken(token);
        AccessToken.setCurrentAccessToken(accessToken);
        signInPage(launcher).onSuccess(new LoginResult(accessToken, new HashSet<>(accessToken.getPermissions()), new HashSet<String>()));
        Activity[] next = new Activity[1];
        waitUntil(() -> (next[0] = startNextActivity(launcher)) != null, 15000);
        if (!(next[0] instanceof LoomActivity)) {
            throw new AssertionError("sign-in did not open LoomActivity: " + next[0]);
        }
        return (LoomActivity) next[0];
    }

    /** The screen as text: each shown view's class and its text, indented by depth. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // a generated id has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    // ---- the stand-in over HTTP, as a given user (the session token, or none) ----

    /** The stand-in's status code and body for a request with this session token (none if null). */
    public static String[] call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Token " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) in.transferTo(bytes);
        return new String[]{String.valueOf(code), bytes.toString("UTF-8")};
    }

    public static int status(String method, String path, String token) {
        try {
            return Integer.parseInt(call(method, path, token, null)[0]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body of a request that must succeed. */
    public static String request(String method, String path, String token, String body) throws Exception {
        String[] r = call(method, path, token, body);
        if (!r[0].startsWith("2")) throw new AssertionError(method + " " + path + " → " + r[0] + " " + r[1]);
        return r[1];
    }

    public static JSONObject json(String method, String path, String token, String body) throws Exception {
        return new JSONObject(request(method, path, token, body));
    }

    /** Signs in at the stand-in as that person's app would; returns the session token. */
    public static String login(String accessToken) throws Exception {
        return json("POST", "/api/auth/login/facebook/", null, new JSONObject().put("access_token", accessToken).toString()).getString("token");
    }

    /** The session token of the user signed in on the app. */
    public static String appToken() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getUserToken();
    }
}
