/*
 * Turns the rows of a query cursor into lists of item and chat message objects, reading each
 * column by its name. Both readers start at the first row and walk forward to the last, so a null
 * or empty cursor gives an empty list. Neither reader closes the cursor; the caller still owns it
 * and must close it.
 */
package com.zenratec.loom.db.items;

import android.database.Cursor;

import com.zenratec.loom.db.entity.Item;
import com.zenratec.loom.io.rest.entity.model.ChatMessage;
import com.zenratec.loom.util.entity.FriendItem;

import java.util.ArrayList;

public class CursorReader {
    private static final String LOG_TAG = CursorReader.class.getSimpleName();

    /**
     * The cursor must hold the _id, TL_ITEM_NAME and TL_ITEM_IMAGE_URL columns. For a missing
     * column, getColumnIndex returns -1, which is not a valid index for the get calls.
     */
    public static ArrayList<Item> readItems(Cursor cursor) {
        ArrayList<Item> itemList = new ArrayList<>();
        Item item;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                item = new Item();
                // The id is read as text and then parsed, so a null or non-numeric _id value
                // throws from Integer.parseInt.
                item.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
                item.setName(cursor.getString(cursor.getColumnIndex("TL_ITEM_NAME")));
                item.setImageUrl(cursor.getString(cursor.getColumnIndex("TL_ITEM_IMAGE_URL")));
                itemList.add(item);
            } while (cursor.moveToNext());
        }

        return itemList;
    }

    /**
     * Rows are filtered by room in Java, not in the query. Every row is visited, and only the rows
     * whose FR_CHAT_ROOM_ID equals roomId are mapped. For example, rows with rooms "5", "7", "5"
     * and roomId "5" give two messages in cursor order.
     */
    public static ArrayList<ChatMessage> readFriendMessages(Cursor cursor, String roomId) {
        ArrayList<ChatMessage> messageList = new ArrayList<>();
        ChatMessage message;
        FriendItem author;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // equals is called on the column value, so a row with a null room id throws, and a
                // null roomId matches no row.
                if (cursor.getString(cursor.getColumnIndex("FR_CHAT_ROOM_ID")).equals(roomId)) {
                    message = new ChatMessage();
                    message.setRoom(cursor.getString(cursor.getColumnIndex("FR_CHAT_ROOM_ID")));
                    message.setId(cursor.getString(cursor.getColumnIndex("FR_CHAT_MESSAGE_ID")));
                    author = new FriendItem();
                    // The author columns sit flat on each row and are rebuilt here into a separate
                    // author object that is attached to the message.
                    author.setId(cursor.getInt(cursor.getColumnIndex("FR_CHAT_AUTHOR_ID")));
                    author.setProfileImage(cursor.getString(cursor.getColumnIndex("FR_CHAT_AUTHOR_IMAGE")));
                    author.setFirstName(cursor.getString(cursor.getColumnIndex("FR_CHAT_AUTHOR_FIRST_NAME")));
                    author.setLastName(cursor.getString(cursor.getColumnIndex("FR_CHAT_AUTHOR_LAST_NAME")));
                    message.setAuthor(author);
                    message.setCreatedAt(cursor.getString(cursor.getColumnIndex("FR_CHAT_MESSAGE_TIME_CREATE")));
                    message.setText(cursor.getString(cursor.getColumnIndex("FR_CHAT_MESSAGE_TEXT")));
                    // The send-progress column is read into the message's position field, which is
                    // the field ItemFriendStore writes back into that column.
                    message.setPosition(cursor.getInt(cursor.getColumnIndex("FR_CHAT_MESSAGE_SEND_PROGRESS")));
                    message.setStatus(cursor.getString(cursor.getColumnIndex("FR_CHAT_MESSAGE_STATUS")));
                    messageList.add(message);
                }
            } while (cursor.moveToNext());
        }

        return messageList;
    }
}
