package com.zenratec.loom.io.rest.request;

import android.content.Context;

import com.zenratec.loom.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON bodies of the notification and room-setting requests.
 */
public class NotificationRequests {

    /**
     * Body of POST /api/notification/device/gcm/: the GCM registration id and this device's id.
     */
    public static String buildGcmBody(Context context, String registrationId) {
        JSONObject body = new JSONObject();
        try {
            body.put("registration_id", registrationId);
            body.put("device_id", AppUtils.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Body of PUT /api/rooms/{id}/mute/.
     */
    public static String muteRequest(boolean isMuted) {
        JSONObject body = new JSONObject();
        try {
            body.put("is_muted", isMuted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Body of PATCH /api/rooms/{id}/ renaming the room.
     */
    public static String roomNameRequest(String name) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
