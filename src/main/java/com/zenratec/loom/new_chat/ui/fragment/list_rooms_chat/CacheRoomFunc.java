/*
 * RxJava Func1 bound to a presenter that maps each room through RoomsPresenter.cacheRoom, which
 * saves it via DbStore and returns that same room.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Func1;

final class CacheRoomFunc implements Func1<Room, Room> {
    private final RoomsPresenter presenter;

    private CacheRoomFunc(RoomsPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1<Room, Room> of(RoomsPresenter presenter) {
        return new CacheRoomFunc(presenter);
    }

    @Override
    public Room call(Room room) {
        return this.presenter.cacheRoom(room);
    }
}
