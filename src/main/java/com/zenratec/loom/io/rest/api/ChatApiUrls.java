package com.zenratec.loom.io.rest.api;

import android.net.Uri;

/**
 * Addresses of the legacy chat's message lists.
 */
public class ChatApiUrls {

    private static final String HOST = "https://api.messenger.example";

    public static String getMessagesUrl(String roomId) {
        return HOST + "/api/rooms/" + roomId + "/messages/";
    }

    /**
     * The page of the room's messages that the given cursor (a base64 string) points at.
     */
    public static String getMessagesPageUrl(String roomId, String cursor) {
        return getMessagesUrl(roomId) + "?cursor=" + Uri.encode(cursor);
    }
}
