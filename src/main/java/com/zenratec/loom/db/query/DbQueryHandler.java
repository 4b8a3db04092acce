/*
 * Runs room, room-cursor, chat-message, user and subscriber operations through AsyncQueryHandler,
 * each tagged with an integer token. Completion callbacks forward the token, cookie and result to
 * a QueryListener held only through a weak reference. saveRoom builds an upsert from two steps: it
 * records the room as pending and issues an update, and onUpdateComplete issues an insert when
 * that update matched no row. Public methods synchronize on the handler, and so does the
 * pending-save check, so pendingSaves is guarded by one monitor.
 */
package com.zenratec.loom.db.query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.zenratec.loom.db.DatabaseSchema;
import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.room.RoomCursor;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.io.provider.uri.UriFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DbQueryHandler extends AsyncQueryHandler {

	private static final String LOG_TAG = DbQueryHandler.class.getSimpleName();


	/**
	 * Held weakly, so the handler does not keep the listener alive. Once the listener is
	 * collected, results are dropped.
	 */
	private WeakReference<QueryListener> listenerRef;

	/**
	 * Rooms passed to saveRoom whose update has not yet completed. Only these can trigger the
	 * insert fallback.
	 */
	private final ArrayList<Room> pendingSaves = new ArrayList<>();


	public DbQueryHandler(ContentResolver cr, QueryListener listener) {
		super(cr);
		setListener(listener);
	}

	public void setListener(QueryListener listener) {
		listenerRef = new WeakReference<>(listener);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		QueryListener listener = listenerRef.get();
		if (listener != null) {
			listener.onQueryComplete(token, cookie, cursor);
		} else if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		QueryListener listener = listenerRef.get();
		if (listener != null) {
			listener.onInsertComplete(token, cookie, uri);
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		boolean insert;
		synchronized (this) {
			// remove runs whenever the token is 4, so a pending entry is cleared even when the
			// update changed rows. updateRoom also uses token 4, but its room is not in
			// pendingSaves, so it never triggers an insert.
			insert = token == 4 && pendingSaves.remove(cookie) && result == 0;
		}
		if (insert) {
			// Example: saveRoom on room 12 with no stored row gives an update result of 0, and
			// room 12 is then inserted with the same token and cookie.
			startInsert(4, cookie,
					UriFactory.roomUri(),
					DatabaseSchema.toContentValues((Room) cookie, "ROOM_TABLE"));
		}
		QueryListener listener = listenerRef.get();
		if (listener != null) {
			listener.onUpdateComplete(token, cookie, result);
		}
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		QueryListener listener = listenerRef.get();
		if (listener != null) {
			listener.onDeleteComplete(token, cookie, result);
		}
	}

	// ------------------------------------------------------------------------------- //
	// -- Room Queries -- //

	public synchronized void queryRoomById(long roomId) {
		startQuery(6, null,
				UriFactory.roomUri(),
				DatabaseSchema.ColumnNames.roomSubscriberJoinColumns,
				"ROOM_ID=?",
				new String[]{String.valueOf(roomId)},
				null + " DESC");
	}

	public synchronized void queryRooms() {
		startQuery(1, null,
				UriFactory.roomUri(),
				DatabaseSchema.ColumnNames.roomSubscriberJoinColumns,
				null,
				null,
				"ROOM_UPDATED_AT DESC");
	}

	public synchronized void updateRoom(Room room) {
		startUpdate(4, room,
				UriFactory.roomUri(),
				DatabaseSchema.toContentValues(room, "ROOM_TABLE"),
				"ROOM_ID=?",
				new String[]{String.valueOf(room.getId())});
	}

	/**
	 * Updates the room row, inserting it when the update matched no row; its subscribers are
	 * rewritten. Shares token 4 with updateRoom.
	 */
	public synchronized void saveRoom(Room room) {
		long roomId = room.getId();
		// The room is added before the update starts so that the completion callback can find it.
		pendingSaves.add(room);
		startUpdate(4, room,
				UriFactory.roomUri(),
				DatabaseSchema.toContentValues(room, "ROOM_TABLE"),
				"ROOM_ID=?",
				new String[]{String.valueOf(roomId)});

		// Subscribers are rewritten at once, without waiting for the room update or the insert
		// fallback to finish.
		saveSubscribers(roomId, room.getSubscribers());
	}

	public synchronized void deleteRoom(long roomId) {
		// The cookie is the room id, boxed as a Long.
		startDelete(3, roomId,
				UriFactory.roomUri(),
				"ROOM_ID=?",
				new String[]{String.valueOf(roomId)});
	}

	// -- RoomCursor -- //

	public synchronized void insertRoomCursor(RoomCursor roomCursor) {
		startInsert(31, null,
				UriFactory.roomCursorUri(),
				DatabaseSchema.toContentValues(roomCursor, "ROOM_CURSOR_TABLE"));
	}

	public synchronized void queryRoomCursor(long roomId) {
		startQuery(32, null,
				UriFactory.roomCursorUri(),
				DatabaseSchema.ColumnNames.roomCursorColumns,
				"ROOM_CURSOR_RID=?",
				new String[]{String.valueOf(roomId)},
				null);
	}

	// ------------------------------------------------------------------------------- //
	// -- Chat Message Queries -- //

	public synchronized void insertMessage(ChatMessage message) {
		startInsert(9, message,
				UriFactory.chatMessageUri(),
				DatabaseSchema.toContentValues(message, "CHAT_MESSAGE"));
	}

	public synchronized void updateMessage(ChatMessage message) {
		startUpdate(11, message,
				UriFactory.chatMessageUri(),
				DatabaseSchema.toContentValues(message, "CHAT_MESSAGE"),
				"CHAT_MESSAGE_ID=?",
				new String[]{String.valueOf(message.getId())});
	}

	public synchronized void queryMessagesAfter(long roomId, String createdAt) {
		// After, before and recent queries all report under token 15, so the listener cannot tell
		// them apart by token. createdAt is compared as a string.
		startQuery(15, null,
				UriFactory.chatMessageUri(),
				DatabaseSchema.ColumnNames.chatMessageColumns,
				"CHAT_MESSAGE_ROOM_ID=? AND CHAT_MESSAGE_CREATED_AT>?",
				new String[]{String.valueOf(roomId), String.valueOf(createdAt)},
				"CHAT_MESSAGE_CREATED_AT");
	}

	public synchronized void queryMessagesBefore(long roomId, String createdAt) {
		startQuery(15, null,
				UriFactory.chatMessageUri(),
				DatabaseSchema.ColumnNames.chatMessageColumns,
				"CHAT_MESSAGE_ROOM_ID=? AND CHAT_MESSAGE_CREATED_AT<?",
				new String[]{String.valueOf(roomId), String.valueOf(createdAt)},
				"CHAT_MESSAGE_CREATED_AT");
	}

	public void queryRecentMessages(long roomId) {
		// The LIMIT clause rides on the sort order, giving at most the 30 newest messages, newest
		// first.
		startQuery(15, null,
				UriFactory.chatMessageUri(),
				DatabaseSchema.ColumnNames.chatMessageColumns,
				"CHAT_MESSAGE_ROOM_ID=?",
				new String[]{String.valueOf(roomId)},
				"CHAT_MESSAGE_CREATED_AT DESC LIMIT 30");
	}

	public void queryMessagesBeforeTime(long roomId, String time) {
		// This query uses the count projection under its own token, 35, with the same room and
		// time filter as queryMessagesBefore.
		startQuery(35, null,
				UriFactory.chatMessageUri(),
				DatabaseSchema.ColumnNames.countProjection,
				"CHAT_MESSAGE_ROOM_ID=? AND CHAT_MESSAGE_CREATED_AT<?",
				new String[]{String.valueOf(roomId), String.valueOf(time)},
				null);
	}

	public synchronized void deleteMessages(long roomId) {
		startDelete(13, null,
				UriFactory.chatMessageUri(),
				"CHAT_MESSAGE_ROOM_ID=?",
				new String[]{String.valueOf(roomId)});
	}

	// ------------------------------------------------------------------------------- //
	// -- User Queries -- //

	public synchronized void queryUser(long userId) {
		startQuery(23, null,
				UriFactory.userUri(),
				DatabaseSchema.ColumnNames.userColumns,
				"USER_ID=?",
				new String[]{String.valueOf(userId)},
				null);
	}

	// ------------------------------------------------------------------------------- //
	// -- Subscriber Queries -- //

	public synchronized void saveSubscribers(long roomId, ArrayList<User> subscribers) {
		// The existing subscriber rows for the room are deleted first, and the inserts follow. The
		// subscribers list must not be null.
		deleteSubscribers(roomId);

		for (User subscriber : subscribers) {
			// Blocked subscribers are not stored. Each stored subscriber's room id is set in place
			// on the passed object.
			if (!subscriber.isBlocked()) {
				subscriber.setRoomId(roomId);
				startInsert(27, null,
						UriFactory.subscriberUri(),
						DatabaseSchema.toContentValues(subscriber, "SUBSCRIBER_TABLE"));
			}
		}
	}

	public synchronized void deleteSubscribers(long roomId) {
		startDelete(28, null,
				UriFactory.subscriberUri(),
				"SUBSCRIBER_ROOM_ID=?",
				new String[]{String.valueOf(roomId)});
	}


	public interface QueryListener {

		void onQueryComplete(int token, Object cookie, Cursor cursor);

		void onInsertComplete(int token, Object cookie, Uri uri);

		void onUpdateComplete(int token, Object cookie, int result);

		void onDeleteComplete(int token, Object cookie, int result);

	}
}
