/*
 * Keeps local copies of items and friend chat messages through the app's content provider. Rows
 * are built as ContentValues by column name and read back through CursorReader. Item writes first
 * look for an existing row by _id and then insert or update. A single friend message is inserted
 * only when its message id is not stored yet. Reads query the whole table and close the cursor
 * after mapping it. Friend message updates and deletes use a URI built from the room id parsed as
 * an int, so the room id must be numeric text.
 */
package com.zenratec.loom.db.items;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zenratec.loom.db.entity.Item;
import com.zenratec.loom.io.provider.uri.UriFactory;
import com.zenratec.loom.io.rest.entity.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ItemFriendStore {
    private static final String LOG_TAG = ItemFriendStore.class.getSimpleName();

    /**
     * Updates the row with a matching _id; the id goes both into the URI and into the selection.
     * The returned value is the number of rows changed, not a row id, and it is only logged. When
     * no row matches, nothing is inserted.
     */
    public static void saveItem(Context context, Item item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("TL_ITEM_NAME", item.getName());
        values.put("TL_ITEM_IMAGE_URL", item.getImageUrl());
        long rowId = context.getContentResolver().update(UriFactory.tlItemUriById(item.getId()), values, "_id=?", new String[]{String.valueOf(item.getId())});
        Log.i(LOG_TAG, item.getName() + " - item updated: " + rowId);
    }

    /**
     * One ContentValues object is reused across the loop. Each insert puts the same three keys, so
     * the previous item's values are overwritten before the next insert. Each item costs one
     * existence query plus one insert or update.
     */
    public static void saveItems(Context context, ArrayList<Item> items) {
        ContentValues values = new ContentValues();
        for (Item item : items) {
            if (!itemExists(context, item)) {
                values.put("_id", item.getId());
                values.put("TL_ITEM_NAME", item.getName());
                values.put("TL_ITEM_IMAGE_URL", item.getImageUrl());
                context.getContentResolver().insert(UriFactory.tlItemsUri(), values);
                Log.i(LOG_TAG, item.getName() + " - item added");
            } else {
                saveItem(context, item);
            }
        }
    }

    public static ArrayList<Item> getItems(Context context) {
        String[] selectColumns = new String[]{"_id", "TL_ITEM_NAME", "TL_ITEM_IMAGE_URL"};
        // There is no selection and no sort order, so the list holds every stored item in whatever
        // order the provider returns.
        Cursor cursor = context.getContentResolver().query(UriFactory.tlItemsUri(), selectColumns, null, null, null);
        ArrayList<Item> items = CursorReader.readItems(cursor);
        if (cursor != null) {
            cursor.close();
        }

        return items;
    }

    /**
     * Returns true when the query by _id gives at least one row. Only the row count is used; the
     * selected columns are never read.
     */
    public static boolean itemExists(Context context, Item item) {
        String[] selectColumns = new String[]{"_id", "TL_ITEM_NAME", "TL_ITEM_IMAGE_URL"};
        String selectStatement = "_id=?";

        Cursor cursor = context.getContentResolver().query(UriFactory.tlItemsUri(), selectColumns, selectStatement, new String[]{String.valueOf(item.getId())}, null);
        if ((cursor.getCount() == 0)) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    public static void saveFriendMessage(Context context, ChatMessage message) {
        ContentValues values = new ContentValues();
        // The existence check uses the message id alone, across all rooms. A message whose id is
        // already stored is dropped without any notice.
        if (!friendMessageExists(context, message)) {
            values.put("FR_CHAT_ROOM_ID", message.getRoom());
            values.put("FR_CHAT_MESSAGE_ID", message.getId());
            values.put("FR_CHAT_AUTHOR_ID", message.getAuthor().getId());
            values.put("FR_CHAT_AUTHOR_FIRST_NAME", message.getAuthor().getFirstName());
            values.put("FR_CHAT_AUTHOR_LAST_NAME", message.getAuthor().getLastName());
            values.put("FR_CHAT_AUTHOR_IMAGE", message.getAuthor().getProfileImage());
            values.put("FR_CHAT_MESSAGE_TEXT", message.getText());
            values.put("FR_CHAT_MESSAGE_TIME_CREATE", message.getCreatedAt());
            // Unlike saveFriendMessages, this method stores the message's own position value as
            // the send progress.
            values.put("FR_CHAT_MESSAGE_SEND_PROGRESS", message.getPosition());
            values.put("FR_CHAT_MESSAGE_STATUS", message.getStatus());
            context.getContentResolver().insert(UriFactory.friendChatUri(), values);
        }
    }

    /**
     * A message without an id takes its room id as its id. Such messages skip the
     * friendMessageExists check, so each one is inserted. Send progress is
     * stored as 1 for every inserted message.
     */
    public static void saveFriendMessages(Context context, List<ChatMessage> messages) {
        ContentValues values = new ContentValues();
        for (ChatMessage message : messages) {
            boolean hasNoId = message.getId() == null;
            if (hasNoId) {
                // This changes the caller's object, so the id stays set to the room id after the
                // method returns.
                message.setId(message.getRoom());
            }
            // hasNoId is captured before setId, so the substituted id never reaches the existence
            // check. For example, two id-less messages in room "3" are both inserted with message
            // id "3".
            if (hasNoId || !friendMessageExists(context, message)) {
                values.put("FR_CHAT_ROOM_ID", message.getRoom());
                values.put("FR_CHAT_MESSAGE_ID", message.getId());
                values.put("FR_CHAT_AUTHOR_ID", message.getAuthor().getId());
                values.put("FR_CHAT_AUTHOR_FIRST_NAME", message.getAuthor().getFirstName());
                values.put("FR_CHAT_AUTHOR_LAST_NAME", message.getAuthor().getLastName());
                values.put("FR_CHAT_AUTHOR_IMAGE", message.getAuthor().getProfileImage());
                values.put("FR_CHAT_MESSAGE_TEXT", message.getText());
                values.put("FR_CHAT_MESSAGE_TIME_CREATE", message.getCreatedAt());
                values.put("FR_CHAT_MESSAGE_SEND_PROGRESS", 1);
                values.put("FR_CHAT_MESSAGE_STATUS", message.getStatus());
                context.getContentResolver().insert(UriFactory.friendChatUri(), values);
            }
        }
    }

    /**
     * Every friend chat row is loaded, and CursorReader then filters by room. The cost grows with
     * the whole table, not with the size of one room.
     */
    public static ArrayList<ChatMessage> getFriendMessages(Context context, String roomId) {
        String[] selectColumns = new String[]{"FR_CHAT_ROOM_ID", "FR_CHAT_MESSAGE_ID", "FR_CHAT_AUTHOR_ID", "FR_CHAT_AUTHOR_FIRST_NAME", "FR_CHAT_AUTHOR_LAST_NAME",
                "FR_CHAT_AUTHOR_IMAGE", "FR_CHAT_MESSAGE_TEXT", "FR_CHAT_MESSAGE_SEND_PROGRESS", "FR_CHAT_MESSAGE_STATUS", "FR_CHAT_MESSAGE_TIME_CREATE"};
        Cursor cursor = context.getContentResolver().query(UriFactory.friendChatUri(), selectColumns, null, null, null);
        ArrayList<ChatMessage> messages = CursorReader.readFriendMessages(cursor, roomId);
        if (cursor != null) {
            cursor.close();
        }

        return messages;
    }

    public static boolean friendMessageExists(Context context, ChatMessage message) {
        String[] selectColumns = new String[]{"FR_CHAT_ROOM_ID", "FR_CHAT_MESSAGE_ID", "FR_CHAT_AUTHOR_ID", "FR_CHAT_AUTHOR_FIRST_NAME", "FR_CHAT_AUTHOR_LAST_NAME",
                "FR_CHAT_AUTHOR_IMAGE", "FR_CHAT_MESSAGE_TEXT", "FR_CHAT_MESSAGE_SEND_PROGRESS", "FR_CHAT_MESSAGE_STATUS", "FR_CHAT_MESSAGE_TIME_CREATE"};
        // The match uses the message id only; the room id is not part of the check.
        String selectStatement = "FR_CHAT_MESSAGE_ID=?";
        // String.valueOf turns a null id into the text "null", so a message without an id matches
        // only a row stored with that literal id.
        Cursor cursor = context.getContentResolver().query(UriFactory.friendChatUri(), selectColumns, selectStatement, new String[]{String.valueOf(message.getId())}, null);
        if ((cursor.getCount() == 0)) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * Finds the row by room, text and send progress, not by message id. Every column, including
     * the message id, is then overwritten from the message, so the stored row takes on the
     * message's final values.
     */
    public static void updateFriendMessage(Context context, ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("FR_CHAT_ROOM_ID", message.getRoom());
        values.put("FR_CHAT_MESSAGE_ID", message.getId());
        values.put("FR_CHAT_AUTHOR_ID", message.getAuthor().getId());
        values.put("FR_CHAT_AUTHOR_FIRST_NAME", message.getAuthor().getFirstName());
        values.put("FR_CHAT_AUTHOR_LAST_NAME", message.getAuthor().getLastName());
        values.put("FR_CHAT_AUTHOR_IMAGE", message.getAuthor().getProfileImage());
        values.put("FR_CHAT_MESSAGE_TEXT", message.getText());
        values.put("FR_CHAT_MESSAGE_TIME_CREATE", message.getCreatedAt());
        values.put("FR_CHAT_MESSAGE_SEND_PROGRESS", message.getPosition());
        values.put("FR_CHAT_MESSAGE_STATUS", message.getStatus());

        // Text is part of the match, so two pending messages with the same text in one room are
        // updated together.
        String selection = "FR_CHAT_ROOM_ID=? and FR_CHAT_MESSAGE_TEXT=? and FR_CHAT_MESSAGE_SEND_PROGRESS=?";

        // The room id is parsed as an int for the URI, so a non-numeric room throws
        // NumberFormatException before any update. The first pass looks for progress -1.
        long rowId = context.getContentResolver().update(UriFactory.friendChatUriById(Integer.parseInt(message.getRoom())), values,
                selection, new String[]{String.valueOf(message.getRoom()), String.valueOf(message.getText()), String.valueOf(-1)});
        // No row with progress -1 matched, try the rows with progress 0
        if (rowId == 0) {
            // This pass runs only when the -1 pass changed zero rows. Rows at 0 are therefore left
            // alone whenever some -1 row matched.
            rowId = context.getContentResolver().update(UriFactory.friendChatUriById(Integer.parseInt(message.getRoom())), values,
                    selection, new String[]{String.valueOf(message.getRoom()), String.valueOf(message.getText()), String.valueOf(0)});
        }
    }

    /**
     * Deletes by both room and message id. The deleted-row count is not checked, so a message that
     * is not stored leaves the table unchanged.
     */
    public static void deleteFriendMessage(Context context, String roomId, String messageId) {
        long rowId = context.getContentResolver().delete(UriFactory.friendChatUriById(Integer.parseInt(roomId)),
                "FR_CHAT_ROOM_ID=? And FR_CHAT_MESSAGE_ID=?", new String[]{roomId, messageId});
    }
}
