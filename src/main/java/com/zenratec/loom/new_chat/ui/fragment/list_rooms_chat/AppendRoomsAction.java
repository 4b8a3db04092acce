/*
 * Adapts the fragment's applyRooms to an RxJava Action1, so a stream can hand each emitted room
 * list to the RoomsChatFragment bound by the of factory.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Action1;

import java.util.List;

final class AppendRoomsAction implements Action1<List<Room>> {
    private final RoomsChatFragment fragment;

    private AppendRoomsAction(RoomsChatFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1<List<Room>> of(RoomsChatFragment fragment) {
        return new AppendRoomsAction(fragment);
    }

    @Override
    public void call(List<Room> rooms) {
        this.fragment.applyRooms(rooms);
    }
}
