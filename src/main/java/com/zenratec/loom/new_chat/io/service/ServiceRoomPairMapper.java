/*
 * Rx mapping step that keeps one Room and, for each Room emitted upstream, returns loadLastMessage
 * for the kept room and the emitted one.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.room.Room;

final class ServiceRoomPairMapper implements rx.functions.Func1 {
    private final SocketService service;
    private final Room room;

    private ServiceRoomPairMapper(SocketService service, Room room) {
        this.service = service;
        this.room = room;
    }

    public static rx.functions.Func1 create(SocketService service, Room room) {
        return new ServiceRoomPairMapper(service, room);
    }

    @Override
    public Object call(Object args) {
        // The captured room is the first argument and the emitted room the second; other input
        // types throw ClassCastException.
        return service.loadLastMessage(room, (Room) args);
    }
}
