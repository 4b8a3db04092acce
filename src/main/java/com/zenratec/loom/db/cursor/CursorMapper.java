/*
 * Turns Android database cursor rows into user, room, room-cursor and chat-message entities. Each
 * public method takes ownership of the cursor it is given and closes it in a finally block, so
 * callers must not read the cursor afterwards. The room methods read rows that join a room with
 * its subscribers, one subscriber per row, and fold consecutive rows with the same ROOM_ID into
 * one Room holding its subscriber list. The private read helpers map one row each by column name,
 * and Gson decodes the columns that hold JSON.
 */
package com.zenratec.loom.db.cursor;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.room.RoomCursor;
import com.zenratec.loom.db.entity.room.RoomExtra;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.util.AppUtils;

import java.util.ArrayList;

import org.apache.commons.collections4.map.ListOrderedMap;

public class CursorMapper {

	private static final String LOG_TAG = CursorMapper.class.getSimpleName();


	@Nullable
	public static User findUser(Cursor cursor) {
		User user = null;
		try {
			// A null, already closed or empty cursor gives null. The finally block still closes a
			// non-null cursor, even when readUser throws.
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				user = readUser(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return user;
	}

	@Nullable
	public static Room findRoom(Cursor cursor) {
		Room room = null;
		try {
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				ArrayList<User> subscribers = null;
				do {
					// A new Room starts whenever ROOM_ID differs from the current room's id, so
					// rows must arrive grouped by room. Each row, including the first row of a
					// room, adds one subscriber.
					if (room == null || room.getId() != cursor.getLong(cursor.getColumnIndex("ROOM_ID"))) {
						room = readRoom(cursor);
						subscribers = new ArrayList<>();
					}

					subscribers.add(readSubscriber(cursor));

					// The subscriber list is attached only after the last row. For rows (room 5,
					// a), (room 5, b) this returns room 5 with subscribers [a, b].
					if (!cursor.moveToNext()) {
						room.setSubscribers(subscribers);
						break;
					}
				} while (true);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return room;
	}

	public static ArrayList<Room> listRooms(Cursor cursor) {
		ArrayList<Room> rooms = new ArrayList<>();
		ArrayList<User> subscribers = null;
		try {
			// An empty or closed cursor returns an empty list, never null.
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				Room room = null;
				do {
					// A change of ROOM_ID flushes the previous room with its collected subscribers
					// before the next one is read. For rows 7, 7, 9, room 7 with two subscribers
					// is added when the third row is reached.
					if (room == null || room.getId() != cursor.getLong(cursor.getColumnIndex("ROOM_ID"))) {
						if (room != null) {
							room.setSubscribers(subscribers);
							rooms.add(room);
						}

						room = readRoom(cursor);
						subscribers = new ArrayList<>();
					}
					subscribers.add(readSubscriber(cursor));

					// The final room has no following id change to flush it, so it is added here
					// on the last row. In the 7, 7, 9 example this adds room 9 with one
					// subscriber.
					if (cursor.isLast()) {
						room.setSubscribers(subscribers);
						rooms.add(room);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return rooms;
	}

	@Nullable
	public static RoomCursor findRoomCursor(Cursor cursor) {
		RoomCursor roomCursor = null;
		try {
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				roomCursor = readRoomCursor(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return roomCursor;
	}

	@Nullable
	public static ChatMessage findMessage(Cursor cursor) {
		ChatMessage message = null;
		try {
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				message = readMessage(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return message;
	}

	public static ArrayList<ChatMessage> listMessages(Cursor cursor) {
		ArrayList<ChatMessage> messages = new ArrayList<>();
		try {
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				do {
					messages.add(readMessage(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messages;
	}

	/**
	 * ListOrderedMap keeps entries in cursor order, which lets callers look messages up by id and
	 * still iterate them in query order.
	 */
	public static ListOrderedMap<Long, ChatMessage> mapMessagesById(Cursor cursor) {
		ListOrderedMap<Long, ChatMessage> messages = new ListOrderedMap<>();
		try {
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				do {
					ChatMessage message = readMessage(cursor);
					// If the same id appears twice, the later row replaces the value and the key
					// keeps its first position.
					messages.put(message.getId(), message);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messages;
	}

	private static User readSubscriber(Cursor cursor) {
		User user = new User();
		// The subscriber columns carry a SUBSCRIBER_ prefix, which keeps them apart from the room
		// columns in the same joined row.
		user.setRelationStatus(cursor.getInt(cursor.getColumnIndex("SUBSCRIBER_PK_ALIAS")));
		user.setId(cursor.getLong(cursor.getColumnIndex("SUBSCRIBER_ID")));
		user.setRoomId(cursor.getLong(cursor.getColumnIndex("SUBSCRIBER_ROOM_ID")));
		user.setAdmin(AppUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("SUBSCRIBER_IS_ADMIN"))));
		user.setBlocked(AppUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("SUBSCRIBER_IS_BLOCKED"))));
		user.setUrl(cursor.getString(cursor.getColumnIndex("SUBSCRIBER_URL")));
		user.setName(cursor.getString(cursor.getColumnIndex("SUBSCRIBER_NAME")));
		user.setFirstName(cursor.getString(cursor.getColumnIndex("SUBSCRIBER_FIRST_NAME")));
		user.setLastName(cursor.getString(cursor.getColumnIndex("SUBSCRIBER_LAST_NAME")));
		user.setEmail(cursor.getString(cursor.getColumnIndex("SUBSCRIBER_EMAIL")));
		user.setPhoneNumber(cursor.getString(cursor.getColumnIndex("SUBSCRIBER_PHONE_NUMBER")));
		user.setProfileImage(cursor.getString(cursor.getColumnIndex("SUBSCRIBER_AVATAR")));
		user.setProfileImageThumbnail(cursor.getString(cursor.getColumnIndex("SUBSCRIBER_THUMBNAIL_AVATAR")));
		user.setAboutMe(cursor.getString(cursor.getColumnIndex("SUBSCRIBER_ABOUT_ME")));
		return user;
	}

	private static User readUser(Cursor cursor) {
		User user = new User();
		user.setRelationStatus(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		user.setId(cursor.getLong(cursor.getColumnIndex("USER_ID")));
		user.setUrl(cursor.getString(cursor.getColumnIndex("USER_URL")));
		user.setName(cursor.getString(cursor.getColumnIndex("USER_NAME")));
		user.setFirstName(cursor.getString(cursor.getColumnIndex("USER_FIRST_NAME")));
		user.setLastName(cursor.getString(cursor.getColumnIndex("USER_LAST_NAME")));
		user.setEmail(cursor.getString(cursor.getColumnIndex("USER_EMAIL")));
		user.setPhoneNumber(cursor.getString(cursor.getColumnIndex("USER_PHONE_NUMBER")));
		user.setProfileImage(cursor.getString(cursor.getColumnIndex("USER_AVATAR")));
		user.setProfileImageThumbnail(cursor.getString(cursor.getColumnIndex("USER_THUMBNAIL_AVATAR")));
		user.setAboutMe(cursor.getString(cursor.getColumnIndex("USER_ABOUT_ME")));
		return user;
	}

	private static RoomCursor readRoomCursor(Cursor cursor) {
		RoomCursor roomCursor = new RoomCursor();
		roomCursor.setRoomId(cursor.getLong(cursor.getColumnIndex("ROOM_CURSOR_RID")));
		roomCursor.setUri(cursor.getString(cursor.getColumnIndex("ROOM_CURSOR_URI")));
		return roomCursor;
	}

	private static Room readRoom(Cursor cursor) {
		RoomExtra extra = new RoomExtra();
		extra.setNewMessages(cursor.getInt(cursor.getColumnIndex("ROOM_NEW_MESSAGES")));
		// The last-message column holds JSON that Gson decodes into a ChatMessage. A null column
		// gives a null last message.
		extra.setLastMessage(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("ROOM_LAST_MESSAGE")), ChatMessage.class));

		Room room = new Room();
		room.setType(cursor.getInt(cursor.getColumnIndex("ROOM_PK_ALIAS")));
		room.setId(cursor.getLong(cursor.getColumnIndex("ROOM_ID")));
		room.setUrl(cursor.getString(cursor.getColumnIndex("ROOM_URL")));
		room.setName(cursor.getString(cursor.getColumnIndex("ROOM_NAME")));
		room.setImage(cursor.getString(cursor.getColumnIndex("ROOM_IMAGE")));
		room.setCreatedAt(cursor.getString(cursor.getColumnIndex("ROOM_CREATED_AT")));
		room.setUpdatedAt(cursor.getString(cursor.getColumnIndex("ROOM_UPDATED_AT")));
		room.setPrivate(AppUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("ROOM_PRIVATE"))));
		room.setAdmin(AppUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("ROOM_YOU_ADMIN"))));
		room.setMuted(AppUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("ROOM_IS_MUTED"))));
		room.setBlocked(AppUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("ROOM_IS_BLOCKED"))));
		room.setDescription(cursor.getString(cursor.getColumnIndex("ROOM_LAST_MESSAGE")));
		room.setExtra(extra);
		return room;
	}

	private static ChatMessage readMessage(Cursor cursor) {
		ChatMessage message = new ChatMessage();
		message.setType(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		message.setId(cursor.getLong(cursor.getColumnIndex("CHAT_MESSAGE_ID")));
		message.setClientId(cursor.getString(cursor.getColumnIndex("CHAT_MESSAGE_CLEINT_ID")));
		message.setRoomId(cursor.getLong(cursor.getColumnIndex("CHAT_MESSAGE_ROOM_ID")));
		// The author is stored as a JSON User and decoded with a fresh Gson instance for each row.
		message.setAuthor(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("CHAT_MESSAGE_AUTHOR")), User.class));
		message.setUrl(cursor.getString(cursor.getColumnIndex("CHAT_MESSAGE_URL")));
		message.setSystem(AppUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("CHAT_MESSAGE_IS_SYSTEM"))));
		message.setCreatedAt(cursor.getString(cursor.getColumnIndex("CHAT_MESSAGE_CREATED_AT")));
		message.setText(cursor.getString(cursor.getColumnIndex("CHAT_MESSAGE_TEXT")));
		message.setStatus(cursor.getInt(cursor.getColumnIndex("CHAT_MESSAGE_STATUS")));
		return message;
	}
}
