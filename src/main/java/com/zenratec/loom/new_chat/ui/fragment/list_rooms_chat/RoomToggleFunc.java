/*
 * Func1 that carries one room and, for each listed room in a stream, returns whatever the static
 * RoomsChatFragment.toggleRoom makes of the pair, bound room first.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Func1;

final class RoomToggleFunc implements Func1<Room, Room> {
    private final Room room;

    private RoomToggleFunc(Room room) {
        this.room = room;
    }

    public static Func1<Room, Room> of(Room room) {
        return new RoomToggleFunc(room);
    }

    @Override
    public Room call(Room listed) {
        return RoomsChatFragment.toggleRoom(this.room, listed);
    }
}
