/*
 * Defines the SQLite tables behind DatabaseHelper and maps Room, ChatMessage, User and RoomCursor
 * objects to ContentValues rows. onCreate issues CREATE TABLE IF NOT EXISTS for each table.
 * onUpgrade drops every table it knows and then calls onCreate, so any version change discards all
 * stored rows. ColumnNames holds projection arrays whose names must match the columns created
 * here. Those names must also match the keys written by toContentValues and toContentValuesArray,
 * which choose the row layout from a table-name string and write the same columns per table, so a
 * column change touches onCreate, both converters and the matching projection.
 */
package com.zenratec.loom.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.room.RoomCursor;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.util.AppUtils;

import java.util.ArrayList;

public class DatabaseSchema {

    /**
     * Projection arrays for queries on the tables built in onCreate; a name that is missing from
     * the queried table makes SQLite reject the query. Cursor column indexes follow each array's
     * order, not the CREATE order: in roomColumns ROOM_IS_BLOCKED is index 10 and
     * ROOM_LAST_MESSAGE index 11, although ROOM_TABLE declares ROOM_LAST_MESSAGE first.
     */
    public static class ColumnNames {

        /**
         * Matches SUBSCRIBER_TABLE with _id first so the cursor carries the local row key; the
         * remaining order sets their indexes, e.g. SUBSCRIBER_ROOM_ID is index 2 and
         * SUBSCRIBER_ABOUT_ME index 13.
         */
        public static String[] subscriberColumns = {
                "_id", "SUBSCRIBER_ID", "SUBSCRIBER_ROOM_ID",
                "SUBSCRIBER_IS_ADMIN", "SUBSCRIBER_IS_BLOCKED",
                "SUBSCRIBER_URL", "SUBSCRIBER_NAME",
                "SUBSCRIBER_FIRST_NAME", "SUBSCRIBER_LAST_NAME",
                "SUBSCRIBER_EMAIL", "SUBSCRIBER_PHONE_NUMBER",
                "SUBSCRIBER_AVATAR", "SUBSCRIBER_THUMBNAIL_AVATAR",
                "SUBSCRIBER_ABOUT_ME"
        };

        /**
         * Full USER_TABLE row: USER_ID at index 1 is the unique user id, separate from the local
         * AUTOINCREMENT _id at index 0.
         */
        public static String[] userColumns = {
                "_id", "USER_ID", "USER_URL", "USER_NAME",
                "USER_FIRST_NAME", "USER_LAST_NAME",
                "USER_EMAIL", "USER_PHONE_NUMBER", "USER_AVATAR",
                "USER_THUMBNAIL_AVATAR", "USER_ABOUT_ME"
        };

        /**
         * ROOM_CURSOR_TABLE row; because ROOM_CURSOR_RID is UNIQUE, a query by room id returns at
         * most one URI.
         */
        public static String[] roomCursorColumns = {
                "_id", "ROOM_CURSOR_RID", "ROOM_CURSOR_URI"
        };

        //room_table
        public static String[] roomColumns = {
                "_id", "ROOM_ID", "ROOM_URL", "ROOM_NAME",
                "ROOM_IMAGE", "ROOM_CREATED_AT", "ROOM_UPDATED_AT",
                "ROOM_PRIVATE", "ROOM_YOU_ADMIN", "ROOM_IS_MUTED",
                "ROOM_IS_BLOCKED", "ROOM_LAST_MESSAGE",
                "ROOM_NEW_MESSAGES"
        };

        //the primary keys of both tables get their own aliases so they stay apart
        public static String[] roomSubscriberJoinColumns = {
                "ROOM_TABLE._id AS ROOM_PK_ALIAS",
                "ROOM_ID", "ROOM_URL", "ROOM_NAME",
                "ROOM_IMAGE", "ROOM_CREATED_AT", "ROOM_UPDATED_AT",
                "ROOM_PRIVATE", "ROOM_YOU_ADMIN", "ROOM_IS_MUTED",
                "ROOM_IS_BLOCKED", "ROOM_LAST_MESSAGE",
                "ROOM_NEW_MESSAGES", "SUBSCRIBER_TABLE._id AS SUBSCRIBER_PK_ALIAS",
                "SUBSCRIBER_ID", "SUBSCRIBER_ROOM_ID",
                "SUBSCRIBER_IS_ADMIN", "SUBSCRIBER_IS_BLOCKED",
                "SUBSCRIBER_URL", "SUBSCRIBER_NAME",
                "SUBSCRIBER_FIRST_NAME", "SUBSCRIBER_LAST_NAME",
                "SUBSCRIBER_EMAIL", "SUBSCRIBER_PHONE_NUMBER",
                "SUBSCRIBER_AVATAR", "SUBSCRIBER_THUMBNAIL_AVATAR",
                "SUBSCRIBER_ABOUT_ME"
        };

        //chat messages joined with user rows; both primary keys are qualified by table
        public static String[] chatMessageUserJoinColumns = {
                "CHAT_MESSAGE._id",
                "CHAT_MESSAGE_ID", "CHAT_MESSAGE_CLEINT_ID",
                "CHAT_MESSAGE_URL", "CHAT_MESSAGE_ROOM_ID",
                "CHAT_MESSAGE_AUTHOR", "CHAT_MESSAGE_IS_SYSTEM",
                "CHAT_MESSAGE_CREATED_AT", "CHAT_MESSAGE_TEXT",
                "CHAT_MESSAGE_STATUS", "USER_TABLE._id",
                "USER_ID", "USER_URL", "USER_NAME",
                "USER_FIRST_NAME", "USER_LAST_NAME", "USER_EMAIL",
                "USER_PHONE_NUMBER", "USER_AVATAR",
                "USER_THUMBNAIL_AVATAR", "USER_ABOUT_ME"
        };

        /**
         * Plain CHAT_MESSAGE projection; unlike chatMessageUserJoinColumns it needs no table
         * prefix on _id because only one table is read.
         */
        public static String[] chatMessageColumns = {
                "_id", "CHAT_MESSAGE_ID", "CHAT_MESSAGE_CLEINT_ID",
                "CHAT_MESSAGE_URL", "CHAT_MESSAGE_ROOM_ID", "CHAT_MESSAGE_AUTHOR",
                "CHAT_MESSAGE_IS_SYSTEM", "CHAT_MESSAGE_CREATED_AT",
                "CHAT_MESSAGE_TEXT", "CHAT_MESSAGE_STATUS"
        };

        /**
         * Selecting COUNT(*) yields exactly one row with one column, read at index 0, and that
         * value is 0 when nothing matches.
         */
        public static String[] countProjection = { "COUNT(*)" };

        /**
         * Returns a single column, at index 0, for each matched ROOM_TABLE row.
         */
        public static String[] roomIdProjection = { "ROOM_ID" };

        /**
         * Selects the pair that identifies a subscription; the same SUBSCRIBER_ID can appear under
         * several SUBSCRIBER_ROOM_ID values because SUBSCRIBER_TABLE puts no UNIQUE constraint on
         * either column.
         */
        public static String[] subscriberIdProjection = {
                "SUBSCRIBER_ID",
                "SUBSCRIBER_ROOM_ID"
        };

    }

    /**
     * Tag for the log line written by onUpgrade: the fully qualified class name.
     */
    private final static String LOG_TAG = DatabaseSchema.class.getName();

    /**
     * Runs when the database file is first created, through DatabaseHelper.onCreate, and again at
     * the end of onUpgrade; IF NOT EXISTS turns each statement into a no-op for a table already
     * present, so a repeated call does not fail.
     */
    public static void onCreate(SQLiteDatabase db) {

        // _id is a plain INTEGER here, not a key, so duplicate or null ids are accepted and rows
        // are told apart only by SQLite's hidden rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS TL_ITEMS_TABLE (_id INTEGER, "
                + "TL_ITEM_NAME TEXT, TL_ITEM_IMAGE_URL TEXT);");

        // TL_USER_ID is NOT NULL UNIQUE, so a second row with the same id, or a row with no id,
        // violates a constraint; AUTOINCREMENT keeps local _id values from being reused after
        // deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS TL_USER_TABLE (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "TL_USER_ID INTEGER  NOT NULL UNIQUE, "
                + "TL_USER_NAME TEXT, "
                + "TL_USER_URL TEXT, "
                + "TL_USER_EMAIL TEXT, "
                + "TL_FIRST_NAME TEXT, "
                + "TL_LAST_NAME TEXT, "
                + "TL_PROFILE_IMAGE TEXT);");

        // Same key pattern as TL_USER_TABLE, unique on TL_ITINERARY_ID; dates are kept as TEXT
        // while the location fields are INTEGER columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS TL_ITINARERY_TABLE (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "TL_ITINERARY_ID INTEGER  NOT NULL UNIQUE, "
                + "TL_USER_NAME TEXT, "
                + "TL_USER_EMAIL TEXT, "
                + "TL_PROFILE_IMAGE TEXT, "
                + "TL_URL TEXT, "
                + "TL_START_DATE TEXT, "
                + "TL_END_DATE TEXT, "
                + "TL_SHOT_NAME TEXT, "
                + "TL_FULL_NAME TEXT, "
                + "TL_LATITUDE INTEGER, "
                + "TL_LONGITUDE INTEGER, "
                + "TL_PARENT_LOCATION INTEGER, "
                + "TL_CITY INTEGER, "
                + "TL_BIG_IMAGE TEXT, "
                + "TL_SMALL_IMAGE TEXT, "
                + "TL_LIVE_HERE INTEGER, "
                + "TL_MISS INTEGER, "
                + "TL_MATCH INTEGER);");

        // The key column is named _id_chat rather than _id, so a cursor over this table has no _id
        // column unless the query aliases one, and Android cursor adapters look that column up by
        // name.
        db.execSQL("CREATE TABLE IF NOT EXISTS FR_CHAT_TABLE (_id_chat"
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "FR_CHAT_ROOM_ID TEXT, "
                + "FR_CHAT_AUTHOR_ID TEXT, "
                + "FR_CHAT_AUTHOR_FIRST_NAME TEXT, "
                + "FR_CHAT_AUTHOR_LAST_NAME TEXT, "
                + "FR_CHAT_AUTHOR_IMAGE TEXT, "
                + "FR_CHAT_MESSAGE_ID TEXT, "
                + "FR_CHAT_MESSAGE_TIME_CREATE TEXT, "
                + "FR_CHAT_MESSAGE_STATUS TEXT, "
                + "FR_CHAT_MESSAGE_SEND_PROGRESS INTEGER, "
                + "FR_CHAT_MESSAGE_TEXT TEXT);");

        // FR_USER_ID carries no UNIQUE constraint, so the same user id can be stored in several
        // rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS FR_USER_TABLE (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "FR_USER_ID INTEGER, "
                + "FR_FIRST_NAME TEXT, "
                + "FR_LAST_NAME TEXT, "
                + "FR_USER_AVATAR TEXT, "
                + "FR_USER_NAME_FIRST_LETTER TEXT, "
                + "FR_USER_BLOCKED INTEGER, "
                + "FR_USER_ABOUT TEXT, "
                + "FR_USER_RECENT TEXT);");

        // Reuses the FR_USER_ID, name and avatar column names of FR_USER_TABLE and has no column
        // holding a room id.
        db.execSQL("CREATE TABLE IF NOT EXISTS SUBSCRIBERS_IN_ROOM_TABLE (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "FR_USER_ID INTEGER, "
                + "FR_FIRST_NAME TEXT, "
                + "FR_LAST_NAME TEXT, "
                + "FR_USER_AVATAR TEXT);");

        // Backs the USER_TABLE branch of both converters; USER_ID UNIQUE rejects a second row for
        // the same user, while several rows may leave USER_ID NULL because SQLite never treats
        // NULLs as equal under UNIQUE.
        db.execSQL("CREATE TABLE IF NOT EXISTS USER_TABLE (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "USER_ID INTEGER UNIQUE, "
                + "USER_URL TEXT, "
                + "USER_NAME TEXT, "
                + "USER_FIRST_NAME TEXT, "
                + "USER_LAST_NAME TEXT, "
                + "USER_EMAIL TEXT, "
                + "USER_PHONE_NUMBER TEXT, "
                + "USER_AVATAR TEXT, "
                + "USER_THUMBNAIL_AVATAR TEXT, "
                + "USER_ABOUT_ME TEXT);");

        // One row per user per room, filled by the SUBSCRIBER_TABLE converter branch.
        // SUBSCRIBER_ROOM_ID refers to ROOM_TABLE.ROOM_ID, which can serve as a parent key because
        // it is UNIQUE, rather than to ROOM_TABLE._id. When foreign-key enforcement is on for the
        // connection, deleting a room deletes its subscriber rows and changing a ROOM_ID rewrites
        // theirs.
        db.execSQL("CREATE TABLE IF NOT EXISTS SUBSCRIBER_TABLE (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "SUBSCRIBER_ID INTEGER, "
                + "SUBSCRIBER_ROOM_ID INTEGER, "
                + "SUBSCRIBER_IS_ADMIN INTEGER, "
                + "SUBSCRIBER_IS_BLOCKED INTEGER, "
                + "SUBSCRIBER_URL TEXT, "
                + "SUBSCRIBER_NAME TEXT, "
                + "SUBSCRIBER_FIRST_NAME TEXT, "
                + "SUBSCRIBER_LAST_NAME TEXT, "
                + "SUBSCRIBER_EMAIL TEXT, "
                + "SUBSCRIBER_PHONE_NUMBER TEXT, "
                + "SUBSCRIBER_AVATAR TEXT, "
                + "SUBSCRIBER_THUMBNAIL_AVATAR TEXT, "
                + "SUBSCRIBER_ABOUT_ME TEXT, "
                + "FOREIGN KEY(SUBSCRIBER_ROOM_ID) REFERENCES "
                + "ROOM_TABLE(ROOM_ID)"
                + " ON UPDATE CASCADE ON DELETE CASCADE"
                + ");");

        // ROOM_ID is UNIQUE, which keeps one row per room id and lets SUBSCRIBER_TABLE reference
        // it. ROOM_LAST_MESSAGE holds the Gson JSON text written by the converters, and the flag
        // columns hold AppUtils.booleanToInt results.
        db.execSQL("CREATE TABLE IF NOT EXISTS ROOM_TABLE (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ROOM_ID INTEGER UNIQUE, "
                + "ROOM_URL TEXT, "
                + "ROOM_NAME TEXT, "
                + "ROOM_IMAGE TEXT, "
                + "ROOM_CREATED_AT TEXT, "
                + "ROOM_UPDATED_AT TEXT, "
                + "ROOM_PRIVATE INTEGER, "
                + "ROOM_YOU_ADMIN INTEGER, "
                + "ROOM_IS_MUTED INTEGER, "
                + "ROOM_LAST_MESSAGE TEXT, "
                + "ROOM_IS_BLOCKED INTEGER, "
                + "ROOM_NEW_MESSAGES INTEGER "
                + ");");

        // One URI string per room id; a second insert with the same ROOM_CURSOR_RID fails the
        // UNIQUE constraint unless the insert names a conflict strategy such as replace.
        db.execSQL("CREATE TABLE IF NOT EXISTS ROOM_CURSOR_TABLE (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ROOM_CURSOR_RID INTEGER UNIQUE, "
                + "ROOM_CURSOR_URI TEXT "
                + ");");

        // CHAT_MESSAGE_ID UNIQUE identifies a message; CHAT_MESSAGE_AUTHOR stores the whole author
        // as JSON text, and CHAT_MESSAGE_ROOM_ID is a plain INTEGER with no foreign key, so
        // deleting a room leaves its messages in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS CHAT_MESSAGE (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "CHAT_MESSAGE_ID INTEGER UNIQUE, "
                + "CHAT_MESSAGE_CLEINT_ID TEXT, "
                + "CHAT_MESSAGE_ROOM_ID INTEGER, "
                + "CHAT_MESSAGE_AUTHOR TEXT, "
                + "CHAT_MESSAGE_URL TEXT, "
                + "CHAT_MESSAGE_IS_SYSTEM INTEGER, "
                + "CHAT_MESSAGE_CREATED_AT TEXT, "
                + "CHAT_MESSAGE_TEXT TEXT, "
                + "CHAT_MESSAGE_STATUS INTEGER "
                + ");");
    }

    /**
     * oldVersion and newVersion are used only in the log line: every version change drops the
     * tables and rebuilds them empty, so all stored rows are lost.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // IF EXISTS lets each drop succeed whether or not the table is present, which covers
        // FR_SENT_TABLE and FR_OPENED_TABLE, two tables onCreate does not create.
        db.execSQL("DROP TABLE IF EXISTS TL_ITEMS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS TL_USER_TABLE");
        db.execSQL("DROP TABLE IF EXISTS TL_ITINARERY_TABLE");
        db.execSQL("DROP TABLE IF EXISTS FR_SENT_TABLE");
        db.execSQL("DROP TABLE IF EXISTS FR_OPENED_TABLE");
        db.execSQL("DROP TABLE IF EXISTS FR_CHAT_TABLE");
        db.execSQL("DROP TABLE IF EXISTS FR_USER_TABLE");
        db.execSQL("DROP TABLE IF EXISTS SUBSCRIBERS_IN_ROOM_TABLE");

        db.execSQL("DROP TABLE IF EXISTS ROOM_TABLE");
        db.execSQL("DROP TABLE IF EXISTS ROOM_CURSOR_TABLE");
        db.execSQL("DROP TABLE IF EXISTS CHAT_MESSAGE");
        db.execSQL("DROP TABLE IF EXISTS USER_TABLE");
        db.execSQL("DROP TABLE IF EXISTS SUBSCRIBER_TABLE");
        // Recreates every table empty; SQLiteOpenHelper runs onUpgrade inside a transaction, so a
        // failure in any drop or create rolls the whole upgrade back and the stored version stays
        // unchanged.
        onCreate(db);
    }

    /**
     * Converts a list to one ContentValues per element, in list order, for a multi-row insert into
     * tableName. The element type must match the table: Room for ROOM_TABLE, ChatMessage for
     * CHAT_MESSAGE, User for USER_TABLE and SUBSCRIBER_TABLE, RoomCursor for ROOM_CURSOR_TABLE. An
     * empty list or an unrecognised table name gives a zero-length array, and a null tableName
     * throws NullPointerException from the string switch.
     */
    public static ContentValues[] toContentValuesArray(ArrayList<?> object, String tableName) {

        ArrayList<ContentValues> contentValuesArrayList = new ArrayList<>();

        switch (tableName) {
            // This path writes the same room columns as toContentValues.
            case "ROOM_TABLE": {

                // The cast is unchecked, so an element of the wrong type surfaces as a
                // ClassCastException when the loop reads that element rather than at this line.
                ArrayList<Room> rooms = (ArrayList<Room>) object;

                for (Room room : rooms) {
                    ContentValues values = new ContentValues();

                    values.put("ROOM_ID", room.getId());
                    values.put("ROOM_URL", room.getUrl());
                    values.put("ROOM_NAME", room.getName());
                    values.put("ROOM_IMAGE", room.getImage());
                    values.put("ROOM_CREATED_AT", room.getCreatedAt());
                    values.put("ROOM_UPDATED_AT", room.getUpdatedAt());
                    values.put("ROOM_PRIVATE", AppUtils.booleanToInt(room.isPrivate()));
                    values.put("ROOM_YOU_ADMIN", AppUtils.booleanToInt(room.isAdmin()));
                    values.put("ROOM_IS_MUTED", AppUtils.booleanToInt(room.isMuted()));
                    values.put("ROOM_IS_BLOCKED", AppUtils.booleanToInt(room.isBlocked()));
                    // The last message is stored as Gson JSON text; getExtra() must be non-null,
                    // and a null last message is written as the text "null".
                    values.put("ROOM_LAST_MESSAGE", new Gson().toJson(room.getExtra().getLastMessage()));
                    values.put("ROOM_NEW_MESSAGES", room.getExtra().getNewMessages());

                    contentValuesArrayList.add(values);
                }

                break;
            }
            // Each message becomes one row identified by CHAT_MESSAGE_ID, so a batch holding the
            // same id twice can fail that column's UNIQUE constraint on insert.
            case "CHAT_MESSAGE": {

                ArrayList<ChatMessage> chatMessages = (ArrayList<ChatMessage>) object;

                for (ChatMessage chatMessage : chatMessages) {
                    ContentValues values = new ContentValues();

                    values.put("CHAT_MESSAGE_ID", chatMessage.getId());
                    values.put("CHAT_MESSAGE_CLEINT_ID", chatMessage.getClientId());
                    values.put("CHAT_MESSAGE_URL", chatMessage.getUrl());
                    values.put("CHAT_MESSAGE_ROOM_ID", chatMessage.getRoomId());
                    // The author object is stored whole as a JSON string rather than as a
                    // reference to a USER_TABLE row.
                    values.put("CHAT_MESSAGE_AUTHOR", new Gson().toJson(chatMessage.getAuthor()));
                    values.put("CHAT_MESSAGE_IS_SYSTEM",
                            AppUtils.booleanToInt(chatMessage.isSystem()));
                    values.put("CHAT_MESSAGE_CREATED_AT", chatMessage.getCreatedAt());
                    values.put("CHAT_MESSAGE_TEXT", chatMessage.getText());
                    values.put("CHAT_MESSAGE_STATUS", chatMessage.getStatus());

                    contentValuesArrayList.add(values);
                }

                break;
            }
            // Builds the standalone profile row; getProfileImage and getProfileImageThumbnail fill
            // USER_AVATAR and USER_THUMBNAIL_AVATAR.
            case "USER_TABLE": {

                ArrayList<User> users = (ArrayList<User>) object;

                for (User user : users) {
                    ContentValues values = new ContentValues();

                    values.put("USER_ID", user.getId());
                    values.put("USER_URL", user.getUrl());
                    values.put("USER_NAME", user.getName());
                    values.put("USER_FIRST_NAME", user.getFirstName());
                    values.put("USER_LAST_NAME", user.getLastName());
                    values.put("USER_EMAIL", user.getEmail());
                    values.put("USER_PHONE_NUMBER", user.getPhoneNumber());
                    values.put("USER_AVATAR", user.getProfileImage());
                    values.put("USER_THUMBNAIL_AVATAR", user.getProfileImageThumbnail());
                    values.put("USER_ABOUT_ME", user.getAboutMe());

                    contentValuesArrayList.add(values);
                }

                break;
            }
            // Reads the same User type as USER_TABLE but also records membership: getRoomId fills
            // SUBSCRIBER_ROOM_ID, which ties the row to a ROOM_TABLE.ROOM_ID through the foreign
            // key, and isAdmin and isBlocked become integer flags.
            case "SUBSCRIBER_TABLE": {

                ArrayList<User> users = (ArrayList<User>) object;

                for (User user : users) {
                    ContentValues values = new ContentValues();

                    values.put("SUBSCRIBER_ID", user.getId());
                    values.put("SUBSCRIBER_ROOM_ID", user.getRoomId());
                    values.put("SUBSCRIBER_IS_ADMIN", AppUtils.booleanToInt(user.isAdmin()));
                    values.put("SUBSCRIBER_IS_BLOCKED", AppUtils.booleanToInt(user.isBlocked()));
                    values.put("SUBSCRIBER_URL", user.getUrl());
                    values.put("SUBSCRIBER_NAME", user.getName());
                    values.put("SUBSCRIBER_FIRST_NAME", user.getFirstName());
                    values.put("SUBSCRIBER_LAST_NAME", user.getLastName());
                    values.put("SUBSCRIBER_EMAIL", user.getEmail());
                    values.put("SUBSCRIBER_PHONE_NUMBER", user.getPhoneNumber());
                    values.put("SUBSCRIBER_AVATAR", user.getProfileImage());
                    values.put("SUBSCRIBER_THUMBNAIL_AVATAR", user.getProfileImageThumbnail());
                    values.put("SUBSCRIBER_ABOUT_ME", user.getAboutMe());

                    contentValuesArrayList.add(values);
                }

                break;
            }
            // Only the room id and URI are written; _id is left for AUTOINCREMENT to assign.
            case "ROOM_CURSOR_TABLE": {

                ArrayList<RoomCursor> roomCursors = (ArrayList<RoomCursor>) object;

                for (RoomCursor roomCursor : roomCursors) {
                    ContentValues values = new ContentValues();

                    values.put("ROOM_CURSOR_RID", roomCursor.getRoomId());
                    values.put("ROOM_CURSOR_URI", roomCursor.getUri());

                    contentValuesArrayList.add(values);
                }

                break;
            }
        }

        // Passing an array sized to the list lets toArray fill it directly; for an empty list the
        // result is a zero-length array, never null.
        return contentValuesArrayList.toArray(new ContentValues[contentValuesArrayList.size()]);
    }

    /**
     * Single-object counterpart of toContentValuesArray that writes the same keys per table;
     * object must be of the type tableName implies or the cast throws ClassCastException, and an
     * unrecognised table name returns an empty ContentValues.
     */
    public static ContentValues toContentValues(Object object, String tableName) {
        ContentValues values = new ContentValues();

        switch (tableName) {
            case "ROOM_TABLE": {
                Room room = (Room) object;

                values.put("ROOM_ID", room.getId());
                values.put("ROOM_URL", room.getUrl());
                values.put("ROOM_NAME", room.getName());
                values.put("ROOM_IMAGE", room.getImage());
                values.put("ROOM_CREATED_AT", room.getCreatedAt());
                values.put("ROOM_UPDATED_AT", room.getUpdatedAt());
                values.put("ROOM_PRIVATE", AppUtils.booleanToInt(room.isPrivate()));
                values.put("ROOM_YOU_ADMIN", AppUtils.booleanToInt(room.isAdmin()));
                values.put("ROOM_IS_MUTED", AppUtils.booleanToInt(room.isMuted()));
                values.put("ROOM_IS_BLOCKED", AppUtils.booleanToInt(room.isBlocked()));
                // Same Gson serialisation as the array path; room.getExtra() is dereferenced, so a
                // Room without extra data throws NullPointerException here.
                values.put("ROOM_LAST_MESSAGE", new Gson().toJson(room.getExtra().getLastMessage()));
                values.put("ROOM_NEW_MESSAGES", room.getExtra().getNewMessages());

                break;
            }
            case "CHAT_MESSAGE": {
                ChatMessage chatMessage = (ChatMessage) object;

                values.put("CHAT_MESSAGE_ID", chatMessage.getId());
                values.put("CHAT_MESSAGE_CLEINT_ID", chatMessage.getClientId());
                values.put("CHAT_MESSAGE_URL", chatMessage.getUrl());
                values.put("CHAT_MESSAGE_ROOM_ID", chatMessage.getRoomId());
                values.put("CHAT_MESSAGE_AUTHOR", new Gson().toJson(chatMessage.getAuthor()));
                values.put("CHAT_MESSAGE_IS_SYSTEM",
                        AppUtils.booleanToInt(chatMessage.isSystem()));
                values.put("CHAT_MESSAGE_CREATED_AT", chatMessage.getCreatedAt());
                values.put("CHAT_MESSAGE_TEXT", chatMessage.getText());
                values.put("CHAT_MESSAGE_STATUS", chatMessage.getStatus());

                break;
            }
            case "USER_TABLE": {
                User user = (User) object;

                values.put("USER_ID", user.getId());
                values.put("USER_URL", user.getUrl());
                values.put("USER_NAME", user.getName());
                values.put("USER_FIRST_NAME", user.getFirstName());
                values.put("USER_LAST_NAME", user.getLastName());
                values.put("USER_EMAIL", user.getEmail());
                values.put("USER_PHONE_NUMBER", user.getPhoneNumber());
                values.put("USER_AVATAR", user.getProfileImage());
                values.put("USER_THUMBNAIL_AVATAR", user.getProfileImageThumbnail());
                values.put("USER_ABOUT_ME", user.getAboutMe());

                break;
            }
            // Writes the membership columns as well as the profile fields, so a subscriber row
            // carries its own copy of the user data instead of joining to USER_TABLE.
            case "SUBSCRIBER_TABLE": {
                User user = (User) object;

                values.put("SUBSCRIBER_ID", user.getId());
                values.put("SUBSCRIBER_ROOM_ID", user.getRoomId());
                values.put("SUBSCRIBER_IS_ADMIN", AppUtils.booleanToInt(user.isAdmin()));
                values.put("SUBSCRIBER_IS_BLOCKED", AppUtils.booleanToInt(user.isBlocked()));
                values.put("SUBSCRIBER_URL", user.getUrl());
                values.put("SUBSCRIBER_NAME", user.getName());
                values.put("SUBSCRIBER_FIRST_NAME", user.getFirstName());
                values.put("SUBSCRIBER_LAST_NAME", user.getLastName());
                values.put("SUBSCRIBER_EMAIL", user.getEmail());
                values.put("SUBSCRIBER_PHONE_NUMBER", user.getPhoneNumber());
                values.put("SUBSCRIBER_AVATAR", user.getProfileImage());
                values.put("SUBSCRIBER_THUMBNAIL_AVATAR", user.getProfileImageThumbnail());
                values.put("SUBSCRIBER_ABOUT_ME", user.getAboutMe());

                break;
            }
            // ROOM_CURSOR_RID comes from getRoomId; the UNIQUE constraint on that column means a
            // second cursor for the same room needs an update or replace, not a plain insert.
            case "ROOM_CURSOR_TABLE": {
                RoomCursor roomCursor = (RoomCursor) object;

                values.put("ROOM_CURSOR_RID", roomCursor.getRoomId());
                values.put("ROOM_CURSOR_URI", roomCursor.getUri());

                break;
            }
        }

        // Returned empty when no case matched tableName.
        return values;
    }
}
