/*
 * RxJava Action1 that ends the presenter's persist stream: the flag fixed at creation decides,
 * through deliverRooms, whether the saved list replaces the fragment's rooms or is appended.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import com.zenratec.loom.db.entity.room.Room;

import rx.functions.Action1;

import java.util.List;

/**
 * Delivers a cached list to the presenter; true means replace.
 */
final class DeliverRoomsAction implements Action1<List<Room>> {
    private final RoomsPresenter presenter;
    /**
     * Fixed per instance: handleCollection passes true for refresh and search, and false for
     * next-page loads.
     */
    private final boolean replace;

    private DeliverRoomsAction(RoomsPresenter presenter, boolean replace) {
        this.presenter = presenter;
        this.replace = replace;
    }

    public static Action1<List<Room>> of(RoomsPresenter presenter, boolean replace) {
        return new DeliverRoomsAction(presenter, replace);
    }

    @Override
    public void call(List<Room> rooms) {
        this.presenter.deliverRooms(this.replace, rooms);
    }
}
