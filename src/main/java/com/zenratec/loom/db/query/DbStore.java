/*
 * Serves as one entry point for reading and writing rooms, their subscribers, chat messages and
 * users through the content provider. Entities become rows through DatabaseSchema.toContentValues,
 * and cursors become entities through CursorMapper. Every method is static synchronized, so within
 * the process all calls share one class-level lock and run one at a time. Saving or updating a
 * room also replaces that room's subscriber rows: they are deleted, then the non-blocked
 * subscribers are inserted again.
 */
package com.zenratec.loom.db.query;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenratec.loom.db.DatabaseSchema;
import com.zenratec.loom.db.cursor.CursorMapper;
import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.io.provider.uri.UriFactory;

import java.util.ArrayList;

public class DbStore {
    private static final String LOG_TAG = DbStore.class.getSimpleName();

    /**
     * Inserts the room and then rewrites its subscribers. saveSubscribers runs even when the
     * insert returns a null URI.
     */
    public static synchronized void saveRoom(Context context, Room room) {
        Uri roomUri = UriFactory.roomUri();
        Uri uri = context.getContentResolver().insert(roomUri, DatabaseSchema.toContentValues(room, "ROOM_TABLE"));
        if (uri != null) {
        }
        saveSubscribers(context, room.getSubscribers(), room.getId());
    }

    /**
     * Applies the same steps as saveRoom to each room in turn, with one insert per room and no
     * bulk insert.
     */
    public static synchronized void saveRooms(Context context, ArrayList<Room> rooms) {
        Uri uri;
        for (Room room : rooms) {
            uri = context.getContentResolver().insert(UriFactory.roomUri(), DatabaseSchema.toContentValues(room, "ROOM_TABLE"));
            if (uri != null) {
            }
            saveSubscribers(context, room.getSubscribers(), room.getId());
        }
    }

    /**
     * Updates the room row matched by ROOM_ID and then replaces its subscriber rows. The
     * subscribers are rewritten even when no room row matched.
     */
    public static synchronized void updateRoom(Context context, Room room) {
        Uri roomUri = UriFactory.roomUri();
        ContentValues cv = DatabaseSchema.toContentValues(room, "ROOM_TABLE");
        long rowId = context.getContentResolver().update(roomUri, cv, "ROOM_ID=?", new String[]{String.valueOf(room.getId())});
        deleteSubscribers(context, room.getId());
        saveSubscribers(context, room.getSubscribers(), room.getId());
    }

    /**
     * Updates only the room row; the subscriber rows stay as they are.
     */
    public static synchronized void updateRoomFields(Context context, Room room) {
        Uri roomUri = UriFactory.roomUri();
        ContentValues cv = DatabaseSchema.toContentValues(room, "ROOM_TABLE");
        long rowId = context.getContentResolver().update(roomUri, cv, "ROOM_ID=?", new String[]{String.valueOf(room.getId())});
    }

    public static synchronized Room getRoom(Context context, long id) {
        Cursor cursor = null;
        Room room = null;

        try {
            cursor = context.getContentResolver().query(UriFactory.roomUri(), DatabaseSchema.ColumnNames.roomSubscriberJoinColumns, "ROOM_ID=?", new String[]{String.valueOf(id)}, null);

            // The finally block closes the cursor whether or not CursorMapper.findRoom throws.
            room = CursorMapper.findRoom(cursor);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return room;
    }

    public static synchronized ArrayList<Room> getRooms(Context context) {
        Cursor cursor = null;
        ArrayList<Room> list = new ArrayList<>();

        try {
            // The list is sorted by ROOM_UPDATED_AT descending, so the most recently updated room
            // comes first.
            cursor = context.getContentResolver().query(UriFactory.roomUri(), DatabaseSchema.ColumnNames.roomSubscriberJoinColumns, null, null, "ROOM_UPDATED_AT DESC");

            list = CursorMapper.listRooms(cursor);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public static synchronized void deleteRoom(Context context, long id) {
        // Deletes only the room row. This method issues no delete on that room's subscriber rows.
        long rowId = context.getContentResolver().delete(UriFactory.roomUri(), "ROOM_ID=?", new String[]{String.valueOf(id)});
    }

    public static synchronized void clearRooms(Context context) {
        // A null selection deletes every row behind roomUri.
        long rowId = context.getContentResolver().delete(UriFactory.roomUri(), null, null);
    }

    public static synchronized void clearRoomIndex(Context context) {
        // Clears every row behind roomCursorUri, which is a different URI from roomUri.
        long rowId = context.getContentResolver().delete(UriFactory.roomCursorUri(), null, null);
    }

    public static synchronized void saveChatMessage(Context context, ChatMessage message) {
        Uri uri = context.getContentResolver().insert(UriFactory.chatMessageUri(), DatabaseSchema.toContentValues(message, "CHAT_MESSAGE"));
        if (uri != null) {
        }
    }

    public static synchronized void saveChatMessages(Context context, ArrayList<ChatMessage> messages) {
        // Converts the whole list to a ContentValues array and passes it to bulkInsert in one
        // call. The inserted-row count is not used.
        int rows = context.getContentResolver().bulkInsert(UriFactory.chatMessageUri(), DatabaseSchema.toContentValuesArray(messages, "CHAT_MESSAGE"));
    }

    public static synchronized void updateMessagesStatus(Context context, long roomId, int status) {
        ContentValues values = new ContentValues();
        values.put("CHAT_MESSAGE_STATUS", status);
        // Sets the new status on the room's messages, except rows already at status 2 or 1 and
        // system rows whose IS_SYSTEM is 1. For example, with status 3 a row at 0 becomes 3, while
        // rows at 1 or 2 keep their value.
        long rows = context.getContentResolver().update(UriFactory.chatMessageUri(), values, "CHAT_MESSAGE_ROOM_ID=? AND CHAT_MESSAGE_STATUS!=? AND CHAT_MESSAGE_STATUS!=? AND CHAT_MESSAGE_IS_SYSTEM!=?", new String[]{String.valueOf(roomId), String.valueOf(2), String.valueOf(1), String.valueOf(1)});
    }

    public static synchronized void updateChatMessage(Context context, ChatMessage message) {
        // Finds the row through CHAT_MESSAGE_CLEINT_ID, whatever its CHAT_MESSAGE_ID is, and
        // overwrites it with the full entity.
        long rows = context.getContentResolver().update(UriFactory.chatMessageUri(), DatabaseSchema.toContentValues(message, "CHAT_MESSAGE"), "CHAT_MESSAGE_CLEINT_ID=?", new String[]{String.valueOf(message.getClientId())});
    }

    public static synchronized ChatMessage getLastMessage(Context context, long roomId) {
        // LIMIT 1 is carried in the sort text, so only the newest message of the room is read,
        // provided the query appends that text after ORDER BY.
        Cursor cursor = context.getContentResolver().query(UriFactory.chatMessageUri(), DatabaseSchema.ColumnNames.chatMessageColumns, "CHAT_MESSAGE_ROOM_ID=?", new String[]{String.valueOf(roomId)}, "CHAT_MESSAGE_CREATED_AT DESC LIMIT 1");
        return CursorMapper.findMessage(cursor);
    }

    public static synchronized ArrayList<ChatMessage> getMessages(Context context, long roomId, int num) {
        // num is concatenated into the sort text as a LIMIT. For example, num 20 gives the 20
        // newest messages, newest first.
        Cursor cursor = context.getContentResolver().query(UriFactory.chatMessageUri(), DatabaseSchema.ColumnNames.chatMessageColumns, "CHAT_MESSAGE_ROOM_ID=?", new String[]{String.valueOf(roomId)}, "CHAT_MESSAGE_CREATED_AT DESC LIMIT " + num);
        return CursorMapper.listMessages(cursor);
    }

    public static synchronized void deleteChatMessage(Context context, ChatMessage message) {
        // Matches on CHAT_MESSAGE_ID, unlike updateChatMessage, which matches the client id
        // column.
        long rows = context.getContentResolver().delete(UriFactory.chatMessageUri(), "CHAT_MESSAGE_ID=?", new String[]{String.valueOf(message.getId())});
    }

    public static synchronized void clearChatMessages(Context context) {
        long rows = context.getContentResolver().delete(UriFactory.chatMessageUri(), null, null);
    }

    public static synchronized void saveUser(Context context, User user) {
        Uri uri = context.getContentResolver().insert(UriFactory.userUri(), DatabaseSchema.toContentValues(user, "USER_TABLE"));
        if (uri != null) {
        }
    }

    public static synchronized User getUser(Context context, long id) {
        // Looks the user up by USER_ID in the user table, not in the subscriber table.
        Cursor cursor = context.getContentResolver().query(UriFactory.userUri(), DatabaseSchema.ColumnNames.userColumns, "USER_ID=?", new String[]{String.valueOf(id)}, null);
        User user = CursorMapper.findUser(cursor);
        return user;
    }

    /**
     * The room's existing subscriber rows are always deleted first, so an empty list leaves the
     * room with none. Blocked users are skipped. Each kept user object has roomId written into it
     * before the insert.
     */
    public static synchronized void saveSubscribers(Context context, ArrayList<User> subscribers, long roomId) {
        Uri uri;
        deleteSubscribers(context, roomId);
        for (User subscriber : subscribers) {
            if (!subscriber.isBlocked()) {
                subscriber.setRoomId(roomId);
                uri = context.getContentResolver().insert(UriFactory.subscriberUri(), DatabaseSchema.toContentValues(subscriber, "SUBSCRIBER_TABLE"));
                if (uri != null) {
                }
            }
        }
    }

    public static synchronized void clearSubscribers(Context context) {
        long rows = context.getContentResolver().delete(UriFactory.subscriberUri(), null, null);
    }

    public static synchronized void deleteSubscribers(Context context, long roomId) {
        long rows = context.getContentResolver().delete(UriFactory.subscriberUri(), "SUBSCRIBER_ROOM_ID=?", new String[]{String.valueOf(roomId)});
    }

    // Reads the count from the first column of the first row
    public static synchronized boolean hasRoomRows(Context contet, long id, Uri uri) {
        // Applies countProjection and a ROOM_ID filter to whatever uri is passed, so the table
        // behind that uri needs a ROOM_ID column. Returns false when the query gives no cursor.
        Cursor cursor = contet.getContentResolver().query(uri, DatabaseSchema.ColumnNames.countProjection, "ROOM_ID=?", new String[]{String.valueOf(id)}, null);
        boolean rows = false;
        if (cursor != null) {
            cursor.moveToFirst();
            rows = cursor.getInt(0) > 0;
            cursor.close();
        }
        return rows;
    }

}
