/*
 * RxJava Action1 that forwards each emitted room list to the bound fragment's syncRooms; the
 * private constructor leaves of as the only way to build one.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Action1;

import java.util.List;

final class DisplayRoomsAction implements Action1<List<Room>> {
    private final RoomsChatFragment fragment;

    private DisplayRoomsAction(RoomsChatFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1<List<Room>> of(RoomsChatFragment fragment) {
        return new DisplayRoomsAction(fragment);
    }

    @Override
    public void call(List<Room> rooms) {
        this.fragment.syncRooms(rooms);
    }
}
