package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Func1;

/**
 * Turns a boolean result into the fragment's room list, asking it to add the bound room when it is
 * missing.
 */
final class RoomConfirmFunc implements Func1<Boolean, rx.Observable<Room>> {
    private final RoomsChatFragment fragment;
    private final Room room;

    private RoomConfirmFunc(RoomsChatFragment fragment, Room room) {
        this.fragment = fragment;
        this.room = room;
    }

    public static Func1<Boolean, rx.Observable<Room>> of(RoomsChatFragment fragment, Room room) {
        return new RoomConfirmFunc(fragment, room);
    }

    @Override
    public rx.Observable<Room> call(Boolean confirmed) {
        // The confirmation flag is passed through unchanged, including null if the stream emits
        // null.
        return this.fragment.addRoomIfMissing(this.room, confirmed);
    }
}
