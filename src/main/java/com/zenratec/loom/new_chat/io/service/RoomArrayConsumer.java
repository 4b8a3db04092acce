/*
 * Rx callback that holds an Object[] from its creator and passes it, with each emitted Room, to
 * SocketService.access$5900.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.room.Room;

final class RoomArrayConsumer implements rx.functions.Action1 {
    /**
     * Only the reference is kept, so later changes to the array are visible here.
     */
    private final Object[] args;

    private RoomArrayConsumer(Object[] args) {
        this.args = args;
    }

    public static rx.functions.Action1 create(Object[] args) {
        return new RoomArrayConsumer(args);
    }

    @Override
    public void call(Object p) {
        SocketService.access$5900(args, (Room) p);
    }
}
