package com.zenratec.loom.io.rest.helper;

import android.content.Context;

import com.zenratec.loom.io.rest.entity.HttpResponseHolder;
import com.zenratec.loom.new_chat.io.api.model.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the session token of a response: the backend answers a sign-in with "token" in the JSON
 * body. A body without one (or one that is not a JSON object) gives a null token.
 */
public class AuthTokenParser {

    /**
     * Attaches the token and status of the response to it as its UserSession. A request that was
     * never made (null) comes back as an empty, failed response.
     */
    public static HttpResponseHolder checkResponse(Context context, HttpResponseHolder response) {
        if (response == null) {
            response = new HttpResponseHolder();
        }
        response.setListener(parse(context, response));
        return response;
    }

    public static UserSession parse(Context context, HttpResponseHolder response) {
        String token = null;
        if (response.getBuffer() != null) {
            try {
                JSONObject body = new JSONObject(response.getBuffer().toString());
                if (!body.isNull("token")) {
                    token = body.getString("token");
                }
            } catch (JSONException e) {
                // not an object: no token
            }
        }
        return new UserSession(token, response.getResponseCode());
    }
}
