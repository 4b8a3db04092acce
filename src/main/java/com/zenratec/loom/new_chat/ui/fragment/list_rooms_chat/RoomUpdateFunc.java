/*
 * Func1 holding a room that maps each cached room through RoomsChatFragment.updateRoom, passing
 * the held room first and the emitted cached room second.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Func1;

final class RoomUpdateFunc implements Func1<Room, Room> {
    private final Room room;

    private RoomUpdateFunc(Room room) {
        this.room = room;
    }

    public static Func1<Room, Room> of(Room room) {
        return new RoomUpdateFunc(room);
    }

    @Override
    public Room call(Room cached) {
        return RoomsChatFragment.updateRoom(this.room, cached);
    }
}
