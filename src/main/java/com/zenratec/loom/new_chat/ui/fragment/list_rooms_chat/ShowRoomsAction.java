/*
 * Last Action1 of the presenter's cacheSearchRooms stream: it hands the saved list to
 * RoomsPresenter.showRooms, which replaces the fragment's rooms and then notifies it that they
 * changed.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Action1;

import java.util.List;

final class ShowRoomsAction implements Action1<List<Room>> {
    private final RoomsPresenter presenter;

    private ShowRoomsAction(RoomsPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1<List<Room>> of(RoomsPresenter presenter) {
        return new ShowRoomsAction(presenter);
    }

    @Override
    public void call(List<Room> rooms) {
        this.presenter.showRooms(rooms);
    }
}
