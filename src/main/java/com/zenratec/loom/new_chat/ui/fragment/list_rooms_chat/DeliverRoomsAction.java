package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Action1;

import java.util.List;

/**
 * Delivers a cached list to the presenter. The field is named append, but it holds the replace
 * flag, so true means replace.
 */
final class DeliverRoomsAction implements Action1<List<Room>> {
    private final RoomsPresenter presenter;
    private final boolean append;

    private DeliverRoomsAction(RoomsPresenter presenter, boolean append) {
        this.presenter = presenter;
        this.append = append;
    }

    public static Action1<List<Room>> of(RoomsPresenter presenter, boolean z) {
        return new DeliverRoomsAction(presenter, z);
    }

    @Override
    public void call(List<Room> rooms) {
        this.presenter.deliverRooms(this.append, rooms);
    }
}
