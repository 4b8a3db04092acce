package com.zenratec.loom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenratec.loom.app.LoomApplication;
import com.zenratec.loom.io.rest.RestCalls;
import com.zenratec.loom.io.rest.entity.HttpResponseHolder;
import com.zenratec.loom.io.rest.helper.AuthTokenParser;
import com.zenratec.loom.new_chat.io.service.SocketService;
import com.zenratec.loom.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 9: the app's own request classes and socket client reach the backend stand-in at the app's host names. */
@RunWith(RobolectricTestRunner.class)
public class BackendReachTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        AppHarness.stopBackend();
    }

    @Test
    public void signInAndUserAnswerOverHttpAndHttpsAndTheSocketConnectsWithTheToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String token = null;
        for (String host : new String[]{"http://api.tripplanner.example", "https://api.travel-service.example"}) {
            HttpResponseHolder login = RestCalls.postEntity(app, host + "/api/auth/login/facebook/", "{\"access_token\": \"dave-token\"}");
            assertTrue(host, login.isStreaming());
            token = AuthTokenParser.parse(app, login).getToken();
            int id = new JSONObject(login.getBuffer().toString()).getInt("id");

            HttpResponseHolder user = RestCalls.fetchByToken(app, token, host + "/api/users/" + id);
            assertEquals(200, user.getResponseCode());
            assertEquals("Dave", new JSONObject(user.getBuffer().toString()).getString("first_name"));
            assertEquals(401, RestCalls.fetchByToken(app, "no-such-session", host + "/api/users/" + id).getResponseCode());
        }

        AppPreferences.getInstance(app).setUserToken(token);
        ((LoomApplication) app).connectSocket();
        try {
            assertTrue(AppHarness.waitUntil(() -> SocketService.socket != null && SocketService.socket.connected(), 10000));
        } finally {
            ((LoomApplication) app).disconnectSocket();
            AppHarness.waitUntil(() -> SocketService.socket == null, 5000);
        }
    }
}
