/*
 * Same shape as CacheRoomFunc but routes through cacheSearchRoom; the presenter uses it for rooms
 * from a page-size load, before ShowRoomsAction shows them.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Func1;

final class CacheSearchRoomFunc implements Func1<Room, Room> {
    private final RoomsPresenter presenter;

    private CacheSearchRoomFunc(RoomsPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1<Room, Room> of(RoomsPresenter presenter) {
        return new CacheSearchRoomFunc(presenter);
    }

    @Override
    public Room call(Room room) {
        return this.presenter.cacheSearchRoom(room);
    }
}
