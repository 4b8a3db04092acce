package com.zenratec.loom.new_chat.io.api.url;

import com.zenratec.loom.db.entity.user.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * JSON bodies of the new chat's requests.
 */
public class RequestBodyBuilder {

    /**
     * Body of POST /api/rooms/: the room's name and the ids of the chosen members.
     */
    public static String build(String name, ArrayList<User> users) {
        JSONObject body = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            for (User user : users) {
                ids.put(user.getId());
            }
            body.put("name", name);
            body.put("subscriber_ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Body of POST /api/rooms/{id}/mark-as-read/: everything up to the given UTC time is read.
     */
    public static String markAsReadBody(String readTo) {
        JSONObject body = new JSONObject();
        try {
            body.put("read_to", readTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
