/*
 * Rx callback that holds an Object[] from its creator and passes it, with each emitted Room, to
 * SocketService.access$5600.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.room.Room;

final class RoomArrayDispatcher implements rx.functions.Action1 {
    private final Object[] args;

    private RoomArrayDispatcher(Object[] args) {
        this.args = args;
    }

    public static rx.functions.Action1 create(Object[] args) {
        return new RoomArrayDispatcher(args);
    }

    @Override
    public void call(Object p) {
        // An emission that is not a Room or null throws ClassCastException.
        SocketService.access$5600(args, (Room) p);
    }
}
