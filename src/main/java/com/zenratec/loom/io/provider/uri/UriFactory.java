package com.zenratec.loom.io.provider.uri;

import android.net.Uri;

/**
 * Builds content URIs under the com.zenratec.loom authority. The path segments are table names and
 * must match what the provider handles.
 */
public class UriFactory {

    public static Uri friendUserTableUri() {
        return Uri.parse("content://com.zenratec.loom/FR_USER_TABLE");
    }

    public static Uri tlItemUriById(int tlItemId) {
        return Uri.parse("content://com.zenratec.loom/TL_ITEMS_TABLE/" + tlItemId);
    }

    public static Uri tlItemsUri() {
        return Uri.parse("content://com.zenratec.loom/TL_ITEMS_TABLE");
    }

    public static Uri friendSentUri() {
        return Uri.parse("content://com.zenratec.loom/FR_SENT_TABLE");
    }

    public static Uri friendOpenedUri() {
        return Uri.parse("content://com.zenratec.loom/FR_OPENED_TABLE");
    }

    /**
     * This is the friendChatUri path plus one segment, so friendChatUriById(7) ends in
     * FR_CHAT_TABLE/7.
     */
    public static Uri friendChatUriById(int friendId) {
        return Uri.parse("content://com.zenratec.loom/FR_CHAT_TABLE/" + friendId);
    }

    public static Uri friendChatUri() {
        return Uri.parse("content://com.zenratec.loom/FR_CHAT_TABLE");
    }

    public static Uri roomCursorUri() {
        return Uri.parse("content://com.zenratec.loom/ROOM_CURSOR_TABLE");
    }

    public static Uri roomUri() {
        return Uri.parse("content://com.zenratec.loom/ROOM_TABLE");
    }

    public static Uri chatMessageUri() {
        return Uri.parse("content://com.zenratec.loom/CHAT_MESSAGE");
    }

    public static Uri userUri() {
        return Uri.parse("content://com.zenratec.loom/USER_TABLE");
    }

    public static Uri subscriberUri() {
        return Uri.parse("content://com.zenratec.loom/SUBSCRIBER_TABLE");
    }
}
