package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Func1;

/**
 * Stateless singleton that lets a stream filter rooms through the fragment's static room check.
 */
final class RoomMapFunc implements Func1<Room, Boolean> {
    private static final RoomMapFunc INSTANCE = new RoomMapFunc();

    private RoomMapFunc() {
    }

    public static Func1<Room, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(Room room) {
        return RoomsChatFragment.mapRoom(room);
    }
}
