/*
 * Exposes the app's SQLite tables to content resolvers under one authority, routing each request
 * by its URI path. A static UriMatcher maps every registered path, either bare or followed by a
 * numeric row id, to an int code. getType, insert, query, delete and update each switch on that
 * code to pick a table, a join or a MIME type. Most id forms add "_id = <id>" to the caller's
 * selection. Some tables also send notifyChange or set a notification URI on their cursors. The
 * four data methods open their database through the helper that onCreate builds.
 */
package com.zenratec.loom.io.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenratec.loom.db.DatabaseHelper;
import com.zenratec.loom.io.provider.uri.UriFactory;

/**
 * The same table switch is repeated in each method. Adding a table means a new addURI pair plus a
 * case in getType, insert, query, delete and update. A code with no case in one of those switches
 * falls to that switch's default and throws IllegalArgumentException.
 */
public class LoomProvider extends ContentProvider {

    private static final String LOG_TAG = LoomProvider.class.getName();

    /**
     * Root of every public URI here. Its authority must equal the string passed to each addURI
     * call below, or URIs built from it match no code.
     */
    private static final Uri baseUri = Uri.parse("content://com.zenratec.loom");

    /**
     * List URI of USER_TABLE, code USERS_URI. Appending a numeric id, as
     * ContentUris.withAppendedId does, gives the single-row form that matches USER_URI.
     */
    public static final Uri usersUri = baseUri.buildUpon().appendPath("USER_TABLE").build();

    // The TL user table is addressed by a path made of its create statement
    public static final Uri createTableUri = baseUri.buildUpon().appendPath("CREATE TABLE IF NOT EXISTS TL_USER_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TL_USER_ID INTEGER  NOT NULL UNIQUE, TL_USER_NAME TEXT, TL_USER_URL TEXT, TL_USER_EMAIL TEXT, TL_FIRST_NAME TEXT, TL_LAST_NAME TEXT, TL_PROFILE_IMAGE TEXT);").build();
    /**
     * The appended segment must equal its addURI pattern exactly, including the ITINARERY
     * spelling, because UriMatcher compares segments as literal text.
     */
    public static final Uri itemsUri = baseUri.buildUpon().appendPath("TL_ITEMS_TABLE").build();
    /**
     * insert returns itinerary rows as this URI plus the new row id, so a row with id 7 comes back
     * as TL_ITINARERY_TABLE/7 under baseUri.
     */
    public static final Uri itineraryUri = baseUri.buildUpon().appendPath("TL_ITINARERY_TABLE").build();

    /**
     * insert builds the URI it returns for FR_USER_TABLE rows from this base. Its id form matches
     * USER_F_URI.
     */
    public static final Uri frUserUri = baseUri.buildUpon().appendPath("FR_USER_TABLE").build();
    /**
     * Only a list pattern is registered for this path. Appending an id to it therefore matches no
     * code, and every method throws for that URI.
     */
    public static final Uri subscribersInRoomUri = baseUri.buildUpon().appendPath("SUBSCRIBERS_IN_ROOM_TABLE").build();

    /**
     * Querying this URI runs the selection argument as a complete SQL statement, as the
     * RAWQUERY_URI case in query shows. insert, delete and update have no case for it, so they
     * throw.
     */
    public static final Uri rawQueryUri = baseUri.buildUpon().appendPath("_RAWQUERY").build();

    /**
     * Filled once in the static block below and only read by match afterwards. It is shared by
     * every instance of the provider.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Set in onCreate. Each insert, query, delete and update call asks it for a writable database.
     */
    private DatabaseHelper dbHelper;

    /**
     * Codes 8 to 12 and 16 to 25 have no named constant and appear as bare numbers in every
     * switch. All codes, named or not, must stay distinct, because each switch reads back exactly
     * the number that was registered with the pattern.
     */
    private static final int USERS_URI = 1;
    private static final int USER_URI = 2;

    private static final int ITEMS_URI = 3;
    private static final int ITEM_PLAN_URI = 4;

    private static final int ITINERARY_URI = 5;
    private static final int ITINERARY_ACT_URI = 6;

    private static final int USERS_F_URI = 13;
    private static final int USER_F_URI = 14;

    private static final int SUBSCRIBERS_IN_ROOM_URI = 15;

    /**
     * RAWQUERY_URI takes 7, between the itinerary and FR_SENT codes. The numeric order carries no
     * meaning; only uniqueness matters.
     */
    private static final int RAWQUERY_URI = 7;

    static {
        // With NO_MATCH as the root code, the bare authority and any unregistered path return
        // UriMatcher.NO_MATCH, which is -1. Every switch sends -1 to its default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Registers the create statement as a single path segment. The statement contains no
        // slash, so addURI keeps it whole. appendPath in createTableUri encodes its spaces,
        // brackets and semicolon, and the decoded path segment gives back the same text when
        // matching. A slash inside the statement would split the pattern but not the built URI,
        // and the two would stop matching.
        uriMatcher.addURI("com.zenratec.loom", "CREATE TABLE IF NOT EXISTS TL_USER_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TL_USER_ID INTEGER  NOT NULL UNIQUE, TL_USER_NAME TEXT, TL_USER_URL TEXT, TL_USER_EMAIL TEXT, TL_FIRST_NAME TEXT, TL_LAST_NAME TEXT, TL_PROFILE_IMAGE TEXT);", 24);
        // The same statement followed by a numeric id. Code 25 is the single-row form of code 24,
        // and both read and write TL_USER_TABLE.
        uriMatcher.addURI("com.zenratec.loom", "CREATE TABLE IF NOT EXISTS TL_USER_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TL_USER_ID INTEGER  NOT NULL UNIQUE, TL_USER_NAME TEXT, TL_USER_URL TEXT, TL_USER_EMAIL TEXT, TL_FIRST_NAME TEXT, TL_LAST_NAME TEXT, TL_PROFILE_IMAGE TEXT);/#", 25);

        uriMatcher.addURI("com.zenratec.loom", "TL_ITEMS_TABLE", ITEMS_URI);
        uriMatcher.addURI("com.zenratec.loom", "TL_ITEMS_TABLE/#", ITEM_PLAN_URI);

        uriMatcher.addURI("com.zenratec.loom", "TL_ITINARERY_TABLE", ITINERARY_URI);
        uriMatcher.addURI("com.zenratec.loom", "TL_ITINARERY_TABLE/#", ITINERARY_ACT_URI);

        uriMatcher.addURI("com.zenratec.loom", "FR_USER_TABLE", USERS_F_URI);
        uriMatcher.addURI("com.zenratec.loom", "FR_USER_TABLE/#", USER_F_URI);

        // FR_SENT_TABLE has only a list pattern. insert, query and delete work on it by selection
        // alone. update has no case 8, so it throws for this table.
        uriMatcher.addURI("com.zenratec.loom", "FR_SENT_TABLE", 8);

        // FR_OPENED_TABLE and FR_CHAT_TABLE register an id form, but query, delete and update pass
        // the caller's selection unchanged for codes 10 and 12. The trailing number therefore does
        // not narrow the rows they touch. update also accepts only these id forms, so codes 9 and
        // 11 throw there.
        uriMatcher.addURI("com.zenratec.loom", "FR_OPENED_TABLE", 9);
        uriMatcher.addURI("com.zenratec.loom", "FR_OPENED_TABLE/#", 10);

        uriMatcher.addURI("com.zenratec.loom", "FR_CHAT_TABLE", 11);
        uriMatcher.addURI("com.zenratec.loom", "FR_CHAT_TABLE/#", 12);

        uriMatcher.addURI("com.zenratec.loom", "SUBSCRIBERS_IN_ROOM_TABLE", SUBSCRIBERS_IN_ROOM_URI);

        // The raw-query path has no id form and is handled only by getType and query.
        uriMatcher.addURI("com.zenratec.loom", "_RAWQUERY", RAWQUERY_URI);

        // ROOM_TABLE reads go through a join with SUBSCRIBER_TABLE, while writes for codes 16 and
        // 17 touch ROOM_TABLE alone.
        uriMatcher.addURI("com.zenratec.loom", "ROOM_TABLE", 16);
        uriMatcher.addURI("com.zenratec.loom", "ROOM_TABLE/#", 17);

        uriMatcher.addURI("com.zenratec.loom", "CHAT_MESSAGE", 18);
        uriMatcher.addURI("com.zenratec.loom", "CHAT_MESSAGE/#", 19);

        // Registering USER_TABLE after the other paths does not change matching. UriMatcher looks
        // up each segment by its exact text, and # accepts only a run of digits.
        uriMatcher.addURI("com.zenratec.loom", "USER_TABLE", USERS_URI);
        uriMatcher.addURI("com.zenratec.loom", "USER_TABLE/#", USER_URI);

        uriMatcher.addURI("com.zenratec.loom", "SUBSCRIBER_TABLE", 20);
        uriMatcher.addURI("com.zenratec.loom", "SUBSCRIBER_TABLE/#", 21);

        uriMatcher.addURI("com.zenratec.loom", "ROOM_CURSOR_TABLE", 22);
        uriMatcher.addURI("com.zenratec.loom", "ROOM_CURSOR_TABLE/#", 23);
    }

    /**
     * Creates the helper that the data methods later ask for their database. The framework
     * attaches the context before onCreate runs, so getContext is usable here.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return false;
    }

    /**
     * Maps each matched code to a MIME type. List paths get the vnd.android.cursor.dir prefix and
     * id paths get vnd.android.cursor.item, each followed by vnd., the authority and the
     * registered path. For example, USER_TABLE/3 yields the item prefix ending in .USER_TABLE.
     */
    @Override
    public String getType(Uri uri) {

        String contentType;
        switch (uriMatcher.match(uri)) {
            case USERS_URI:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.USER_TABLE";
                break;
            case USER_URI:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.USER_TABLE";
                break;
            case ITEMS_URI:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.TL_ITEMS_TABLE";
                break;
            case ITEM_PLAN_URI:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.TL_ITEMS_TABLE";
                break;
            case ITINERARY_URI:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.TL_ITINARERY_TABLE";
                break;
            case ITINERARY_ACT_URI:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.TL_ITINARERY_TABLE";
                break;
            case RAWQUERY_URI:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom._RAWQUERY";
                break;
            // FR_SENT_TABLE gets only a dir type, matching its lone list pattern.
            case 8:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.FR_SENT_TABLE";
                break;

            case 9:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.FR_OPENED_TABLE";
                break;
            case 10:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.FR_OPENED_TABLE";
                break;

            case 11:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.FR_CHAT_TABLE";
                break;
            case 12:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.FR_CHAT_TABLE";
                break;

            case USERS_F_URI:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.FR_USER_TABLE";
                break;
            case USER_F_URI:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.FR_USER_TABLE";
                break;

            // Only a dir type here, because the subscriber-in-room path has no id pattern.
            case SUBSCRIBERS_IN_ROOM_URI:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.SUBSCRIBERS_IN_ROOM_TABLE";
                break;

            case 16:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.ROOM_TABLE";
                break;
            case 17:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.ROOM_TABLE";
                break;

            case 18:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.CHAT_MESSAGE";
                break;
            case 19:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.CHAT_MESSAGE";
                break;

            case 20:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.SUBSCRIBER_TABLE";
                break;
            case 21:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.SUBSCRIBER_TABLE";
                break;

            case 22:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.ROOM_CURSOR_TABLE";
                break;
            case 23:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.ROOM_CURSOR_TABLE";
                break;

            // The subtype repeats the registered path text in full, here the whole create
            // statement. Callers comparing types must use that same string.
            case 24:
                contentType = "vnd.android.cursor.dir/vnd.com.zenratec.loom.CREATE TABLE IF NOT EXISTS TL_USER_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TL_USER_ID INTEGER  NOT NULL UNIQUE, TL_USER_NAME TEXT, TL_USER_URL TEXT, TL_USER_EMAIL TEXT, TL_FIRST_NAME TEXT, TL_LAST_NAME TEXT, TL_PROFILE_IMAGE TEXT);";
                break;
            case 25:
                contentType = "vnd.android.cursor.item/vnd.com.zenratec.loom.CREATE TABLE IF NOT EXISTS TL_USER_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TL_USER_ID INTEGER  NOT NULL UNIQUE, TL_USER_NAME TEXT, TL_USER_URL TEXT, TL_USER_EMAIL TEXT, TL_FIRST_NAME TEXT, TL_LAST_NAME TEXT, TL_PROFILE_IMAGE TEXT);";
                break;

            // Every registered code 1 to 25 has a case above, so only NO_MATCH reaches this
            // branch. An example is SUBSCRIBERS_IN_ROOM_TABLE/5, which has no pattern.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return contentType;
    }

    /**
     * Writes one row into the table the URI selects and returns that table's base URI with the new
     * row id appended. The list and id forms insert the same way. A number in the request path is
     * not read, so the row id comes from values or from SQLite's own key assignment.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        // The database is opened before matching, so an unsupported URI still opens it before the
        // IllegalArgumentException.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;
        Uri outputUri;

        switch (uriMatcher.match(uri)) {
            case USERS_URI:
                // CONFLICT_REPLACE deletes any existing row that clashes on a UNIQUE or primary
                // key and then inserts the new one, instead of failing. The returned id is the new
                // row's id, or -1 on error, which makes the URI end in /-1.
                id = db.insertWithOnConflict("USER_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // UriFactory.userUri() supplies the base URI, and withAppendedId adds the id as a
                // new last segment of whatever that base is.
                outputUri = ContentUris.withAppendedId(UriFactory.userUri(), id);
                break;
            case USER_URI:
                id = db.insertWithOnConflict("USER_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                outputUri = ContentUris.withAppendedId(UriFactory.userUri(), id);
                break;


            case ITEMS_URI:
                id = db.insertWithOnConflict("TL_ITEMS_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Sent after the row exists, so observers that re-query see it. The notified URI
                // is the one the caller passed, which is the same URI that query registers on
                // cursors for this path.
                getContext().getContentResolver().notifyChange(uri, null);
                outputUri = ContentUris.withAppendedId(UriFactory.tlItemsUri(), id);
                break;
            case ITEM_PLAN_URI:
                id = db.insertWithOnConflict("TL_ITEMS_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                outputUri = ContentUris.withAppendedId(UriFactory.tlItemsUri(), id);
                break;

            case ITINERARY_URI:
                id = db.insertWithOnConflict("TL_ITINARERY_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                // Unlike the user and items cases, the itinerary result is built from the
                // itineraryUri constant rather than from UriFactory.
                outputUri = ContentUris.withAppendedId(itineraryUri, id);
                break;
            case ITINERARY_ACT_URI:
                id = db.insertWithOnConflict("TL_ITINARERY_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                outputUri = ContentUris.withAppendedId(itineraryUri, id);
                break;

            // FR_SENT_TABLE has no id form, so code 8 is its only insert path.
            case 8:
                id = db.insertWithOnConflict("FR_SENT_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                outputUri = ContentUris.withAppendedId(UriFactory.friendSentUri(), id);
                break;

            case 9:
                id = db.insertWithOnConflict("FR_OPENED_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                outputUri = ContentUris.withAppendedId(UriFactory.friendOpenedUri(), id);
                break;
            case 10:
                id = db.insertWithOnConflict("FR_OPENED_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                outputUri = ContentUris.withAppendedId(UriFactory.friendOpenedUri(), id);
                break;


            case 11:
                id = db.insertWithOnConflict("FR_CHAT_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                // There is no constant for FR_CHAT_TABLE, so its base is rebuilt here from
                // baseUri. Code 12 has no insert case and throws.
                outputUri = ContentUris.withAppendedId(baseUri.buildUpon().appendPath("FR_CHAT_TABLE").build(), id);
                break;


            case USERS_F_URI:
                id = db.insertWithOnConflict("FR_USER_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                outputUri = ContentUris.withAppendedId(frUserUri, id);
                break;


            case SUBSCRIBERS_IN_ROOM_URI:
                id = db.insertWithOnConflict("SUBSCRIBERS_IN_ROOM_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                outputUri = ContentUris.withAppendedId(subscribersInRoomUri, id);
                break;

            // TL_USER_TABLE rows come back as createTableUri plus the id. That is the
            // create-statement path with a number, which matches code 25 again.
            case 24:
                id = db.insertWithOnConflict("TL_USER_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                outputUri = ContentUris.withAppendedId(createTableUri, id);
                break;
            case 25:
                id = db.insertWithOnConflict("TL_USER_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null);
                outputUri = ContentUris.withAppendedId(createTableUri, id);
                break;


            // From here down, no insert sends notifyChange, the same as USER_TABLE above.
            // Observers of ROOM_TABLE, CHAT_MESSAGE, SUBSCRIBER_TABLE and ROOM_CURSOR_TABLE hear
            // nothing from this method.
            case 16:
                id = db.insertWithOnConflict("ROOM_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                outputUri = ContentUris.withAppendedId(UriFactory.roomUri(), id);
                break;
            case 17:
                id = db.insertWithOnConflict("ROOM_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                outputUri = ContentUris.withAppendedId(UriFactory.roomUri(), id);
                break;

             case 18:
                id = db.insertWithOnConflict("CHAT_MESSAGE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                outputUri = ContentUris.withAppendedId(UriFactory.chatMessageUri(), id);
                break;
             case 19:
                id = db.insertWithOnConflict("CHAT_MESSAGE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                outputUri = ContentUris.withAppendedId(UriFactory.chatMessageUri(), id);
                break;


            case 20:
                // This is a plain insert, the only case without the replace policy. A row that
                // breaks a constraint is not written, insert returns -1, and the returned URI ends
                // in /-1.
                id = db.insert("SUBSCRIBER_TABLE", null, values);
                outputUri = ContentUris.withAppendedId(UriFactory.subscriberUri(), id);
                break;
            case 21:
                id = db.insert("SUBSCRIBER_TABLE", null, values);
                outputUri = ContentUris.withAppendedId(UriFactory.subscriberUri(), id);
                break;

            case 22:
                id = db.insertWithOnConflict("ROOM_CURSOR_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                outputUri = ContentUris.withAppendedId(UriFactory.roomCursorUri(), id);
                break;
            case 23:
                id = db.insertWithOnConflict("ROOM_CURSOR_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                outputUri = ContentUris.withAppendedId(UriFactory.roomCursorUri(), id);
                break;


            // Reached for NO_MATCH and for the codes with no insert case: 7 for the raw query, 12
            // for FR_CHAT_TABLE/#, and USER_F_URI, which is 14.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return outputUri;
    }

    /**
     * Builds a cursor for the matched table or join through SQLiteQueryBuilder. Projection,
     * selection, arguments and sort order pass straight through, with no group-by or having
     * clause. Id forms first fold the last path segment into the selection. The TL, FR and
     * subscriber-in-room cases then register the request URI on the cursor.
     */
    @Override
    public Cursor query(@NonNull Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        // A writable database is requested even though this method only reads.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A new builder is made for each call. Each case sets its table or join string before
        // querying, and the raw-query case never uses the builder.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case USERS_URI:
                queryBuilder.setTables("USER_TABLE");
                // USER_TABLE cursors get no notification URI, so they are not marked for reload by
                // notifyChange calls.
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;
            case USER_URI:
                // For USER_TABLE/42 with selection "x = ?", the selection becomes "x = ? AND _id =
                // 42"; with an empty or null selection it is just "_id = 42". The # pattern
                // ensures the segment is digits. selectionArgs still bind only the caller's
                // placeholders.
                String userId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + userId;
                } else {
                    selection = selection + " AND _id = " + userId;
                }
                queryBuilder.setTables("USER_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;


            case ITEMS_URI:
                queryBuilder.setTables("TL_ITEMS_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                // Registering the request URI lets a later notifyChange on that same URI, sent by
                // the write methods for this table, mark the cursor for reload.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;
            case ITEM_PLAN_URI:
                String itemId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + itemId;
                } else {
                    selection = selection + " AND _id = " + itemId;
                }
                queryBuilder.setTables("TL_ITEMS_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;


            case ITINERARY_URI:
                queryBuilder.setTables("TL_ITINARERY_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;
            case ITINERARY_ACT_URI:
                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id;
                } else {
                    selection = selection + " AND _id = " + id;
                }
                queryBuilder.setTables("TL_ITINARERY_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;

            case RAWQUERY_URI:
                // Runs the caller's selection string as the whole SQL statement with no bind
                // arguments. Projection, selectionArgs and sortOrder are not used. The cursor
                // observes _RAWQUERY, a URI that no write method here ever notifies.
                cursor = db.rawQuery(selection, null);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;

            case 8:
                queryBuilder.setTables("FR_SENT_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;

            case 9:
                queryBuilder.setTables("FR_OPENED_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;
            // The same as code 9: the number in FR_OPENED_TABLE/# is not read, so the caller's
            // selection alone picks the rows.
            case 10:
                queryBuilder.setTables("FR_OPENED_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;


            case 11:
                queryBuilder.setTables("FR_CHAT_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;
            // The same as code 11: the selection is passed unchanged, so the id in FR_CHAT_TABLE/#
            // does not filter the rows.
            case 12:
                queryBuilder.setTables("FR_CHAT_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;


            case USERS_F_URI:
                queryBuilder.setTables("FR_USER_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;
            case USER_F_URI:
                String userFriendId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + userFriendId;
                } else {
                    selection = selection + " AND _id = " + userFriendId;
                }
                queryBuilder.setTables("FR_USER_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;

            case SUBSCRIBERS_IN_ROOM_URI:
                queryBuilder.setTables("SUBSCRIBERS_IN_ROOM_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;


            case 16:
                // This is an inner join, so a room appears only if some SUBSCRIBER_TABLE row has a
                // SUBSCRIBER_ROOM_ID equal to its ROOM_ID, and it appears once per such row. A
                // room with 3 subscribers yields 3 rows, and a room with none yields no rows.
                // Column names that exist in both tables need a table prefix in projection and
                // selection.
                queryBuilder.setTables("ROOM_TABLE INNER JOIN SUBSCRIBER_TABLE ON (ROOM_TABLE.ROOM_ID = SUBSCRIBER_TABLE.SUBSCRIBER_ROOM_ID)");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;
            case 17:
                String roomId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    // Prefixed with ROOM_TABLE because SUBSCRIBER_TABLE also has an _id column,
                    // which the code 21 cases filter on. An unqualified _id inside the join would
                    // be ambiguous to SQLite.
                    selection = "ROOM_TABLE._id = " + roomId;
                } else {
                    selection = selection + " AND ROOM_TABLE._id = " + roomId;
                }
                queryBuilder.setTables("ROOM_TABLE INNER JOIN SUBSCRIBER_TABLE ON (ROOM_TABLE.ROOM_ID = SUBSCRIBER_TABLE.SUBSCRIBER_ROOM_ID)");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

             // From here to code 23, cursors set no notification URI, the same as USER_TABLE.
             case 18:
                queryBuilder.setTables("CHAT_MESSAGE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                 break;
             case 19:
                String messageId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + messageId;
                } else {
                    selection = selection + " AND _id = " + messageId;
                }
                queryBuilder.setTables("CHAT_MESSAGE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                 break;


            case 20:
                queryBuilder.setTables("SUBSCRIBER_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 21:
                String subscriberId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + subscriberId;
                } else {
                    selection = selection + " AND _id = " + subscriberId;
                }
                queryBuilder.setTables("SUBSCRIBER_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 22:
                queryBuilder.setTables("ROOM_CURSOR_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 23:
                String roomCursorId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + roomCursorId;
                } else {
                    selection = selection + " AND _id = " + roomCursorId;
                }
                queryBuilder.setTables("ROOM_CURSOR_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            // Codes 24 and 25 read TL_USER_TABLE. In this method the create statement in their
            // path serves only as a route key and is not executed.
            case 24:
                queryBuilder.setTables("TL_USER_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                // Registers the create-statement path the caller passed. Inserts and deletes
                // through codes 24 and 25, and updates through code 25, notify that same path.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case 25:
                String currentEventId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + currentEventId;
                } else {
                    selection = selection + " AND _id = " + currentEventId;
                }
                queryBuilder.setTables("TL_USER_TABLE");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;


            // Every registered code has a query case, so only NO_MATCH ends up here.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return cursor;
    }

    /**
     * Removes the rows that match the selection from the table the URI names and returns how many
     * were removed. For a list URI with a null selection, SQLiteDatabase.delete removes every row
     * of the table. Id forms, apart from codes 10 and 12, narrow the delete to one _id.
     * Notification covers the same tables that insert notifies.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Opened before matching, as in insert.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int deleteCount;

        switch (uriMatcher.match(uri)) {
            case USERS_URI:
                // An empty selection here clears USER_TABLE completely. The count comes straight
                // from SQLiteDatabase.delete.
                deleteCount = db.delete("USER_TABLE", selection, selectionArgs);
                break;
            case USER_URI:
                String userId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + userId;
                } else {
                    selection = selection + " AND _id = " + userId;
                }
                deleteCount = db.delete("USER_TABLE", selection, selectionArgs);
                break;


            case ITEMS_URI:
                deleteCount = db.delete("TL_ITEMS_TABLE", selection, selectionArgs);
                // Sent after the rows are gone, on the request URI, which is the URI that query
                // cursors for this table observe.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ITEM_PLAN_URI:
                String itemId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + itemId;
                } else {
                    selection = selection + " AND _id = " + itemId;
                }
                deleteCount = db.delete("TL_ITEMS_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ITINERARY_URI:
                deleteCount = db.delete("TL_ITINARERY_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ITINERARY_ACT_URI:
                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id;
                } else {
                    selection = selection + " AND _id = " + id;
                }
                deleteCount = db.delete("TL_ITINARERY_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case 8:
                deleteCount = db.delete("FR_SENT_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case 9:
                deleteCount = db.delete("FR_OPENED_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 10:
                deleteCount = db.delete("FR_OPENED_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case 11:
                deleteCount = db.delete("FR_CHAT_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 12:
                deleteCount = db.delete("FR_CHAT_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;


            case USERS_F_URI:
                deleteCount = db.delete("FR_USER_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case USER_F_URI:
                String itemFup = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + itemFup;
                } else {
                    selection = selection + " AND _id = " + itemFup;
                }
                deleteCount = db.delete("FR_USER_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case SUBSCRIBERS_IN_ROOM_URI:
                deleteCount = db.delete("SUBSCRIBERS_IN_ROOM_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case 24:
                deleteCount = db.delete("TL_USER_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 25:
                String eventId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + eventId;
                } else {
                    selection = selection + " AND _id = " + eventId;
                }
                deleteCount = db.delete("TL_USER_TABLE", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;


            // Deletes ROOM_TABLE rows only; this call removes no SUBSCRIBER_TABLE rows.
            case 16:
                deleteCount = db.delete("ROOM_TABLE", selection, selectionArgs);
                break;
            case 17:
                // ROOM_TABLE is used alone here, unlike the join in query, so a bare _id needs no
                // prefix. For ROOM_TABLE/9 with no selection, the where clause is "_id = 9".
                String roomId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + roomId;
                } else {
                    selection = selection + " AND _id = " + roomId;
                }
                deleteCount = db.delete("ROOM_TABLE", selection, selectionArgs);
                break;

            case 18:
                deleteCount = db.delete("CHAT_MESSAGE", selection, selectionArgs);
                break;
             case 19:
                String messageId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + messageId;
                } else {
                    selection = selection + " AND _id = " + messageId;
                }
                deleteCount = db.delete("CHAT_MESSAGE", selection, selectionArgs);
                break;


            case 20:
                deleteCount = db.delete("SUBSCRIBER_TABLE", selection, selectionArgs);
                break;
            case 21:
                String subscriberId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + subscriberId;
                } else {
                    selection = selection + " AND _id = " + subscriberId;
                }
                deleteCount = db.delete("SUBSCRIBER_TABLE", selection, selectionArgs);
                break;

            case 22:
                deleteCount = db.delete("ROOM_CURSOR_TABLE", selection, selectionArgs);
                break;
            case 23:
                String roomCursorId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + roomCursorId;
                } else {
                    selection = selection + " AND _id = " + roomCursorId;
                }
                deleteCount = db.delete("ROOM_CURSOR_TABLE", selection, selectionArgs);
                break;


            // Every registered code except 7 has a delete case, so _RAWQUERY and NO_MATCH arrive
            // here.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return deleteCount;
    }

    /**
     * Applies values to the rows that match the selection in the URI's table and returns the count
     * from SQLiteDatabase.update. Id forms add the _id clause as the other methods do, except
     * codes 10 and 12, which keep the selection unchanged. Only codes 4, 6, 10, 12, 14, 15 and 25
     * send notifyChange.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Starts at 0 because the ITEMS_URI, ITINERARY_URI, USERS_F_URI and 24 cases break without
        // writing, and the method then returns this 0.
        int updateCount = 0;

        switch (uriMatcher.match(uri)) {
            case USERS_URI:
                updateCount = db.update("USER_TABLE", values, selection, selectionArgs);
                break;
            case USER_URI:
                String userId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + userId;
                } else {
                    selection = selection + " AND _id = " + userId;
                }
                updateCount = db.update("USER_TABLE", values, selection, selectionArgs);
                break;


            case ITEMS_URI:
                break;

            case ITEM_PLAN_URI:
                String itemId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + itemId;
                } else {
                    selection = selection + " AND _id = " + itemId;
                }
                updateCount = db.update("TL_ITEMS_TABLE", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ITINERARY_URI:
                break;
            case ITINERARY_ACT_URI:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id;
                } else {
                    selection = selection + " AND _id = " + id;
                }
                updateCount = db.update("TL_ITINARERY_TABLE", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            // For FR_OPENED_TABLE and FR_CHAT_TABLE only the id codes 10 and 12 update, and they
            // use the caller's selection alone. Codes 8, 9 and 11 fall to default and throw.
            case 10:
                updateCount = db.update("FR_OPENED_TABLE", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 12:
                updateCount = db.update("FR_CHAT_TABLE", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;


            case USERS_F_URI:
                break;
            case USER_F_URI:
                String FuserId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + FuserId;
                } else {
                    selection = selection + " AND _id = " + FuserId;
                }
                updateCount = db.update("FR_USER_TABLE", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            // Updates by selection and notifies the list URI, which is the one its query cursors
            // observe.
            case SUBSCRIBERS_IN_ROOM_URI:
                updateCount = db.update("SUBSCRIBERS_IN_ROOM_TABLE", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;


            case 24:
                break;
            case 25:
                String eventId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + eventId;
                } else {
                    selection = selection + " AND _id = " + eventId;
                }
                updateCount = db.update("TL_USER_TABLE", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;


            // Updates ROOM_TABLE alone, without the join that query uses. From here down, updates
            // to rooms, messages, subscribers and room cursors send no notification.
            case 16:
                updateCount = db.update("ROOM_TABLE", values, selection, selectionArgs);
                break;
            case 17:
                String roomId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + roomId;
                } else {
                    selection = selection + " AND _id = " + roomId;
                }
                updateCount = db.update("ROOM_TABLE", values, selection, selectionArgs);
                break;

            case 18:
                updateCount = db.update("CHAT_MESSAGE", values, selection, selectionArgs);
                break;
             case 19:
                String messageId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + messageId;
                } else {
                    selection = selection + " AND _id = " + messageId;
                }
                updateCount = db.update("CHAT_MESSAGE", values, selection, selectionArgs);
                break;

            case 20:
                updateCount = db.update("SUBSCRIBER_TABLE", values, selection, selectionArgs);
                break;
            case 21:
                String subscriberId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + subscriberId;
                } else {
                    selection = selection + " AND _id = " + subscriberId;
                }
                updateCount = db.update("SUBSCRIBER_TABLE", values, selection, selectionArgs);
                break;

            case 22:
                updateCount = db.update("ROOM_CURSOR_TABLE", values, selection, selectionArgs);
                break;
            case 23:
                String roomCursorId = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + roomCursorId;
                } else {
                    selection = selection + " AND _id = " + roomCursorId;
                }
                updateCount = db.update("ROOM_CURSOR_TABLE", values, selection, selectionArgs);
                break;

            // Reached for NO_MATCH and for codes 7, 8, 9 and 11.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }


        // Either the number of rows changed, as reported by SQLiteDatabase.update, or 0 from the
        // list cases that skip writing.
        return updateCount;
    }
}
