package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.room.Room;

/**
 * Binds a service and one Room; a second Room arrives at call time.
 */
final class ServiceRoomPairMapper implements f.c.e_2 {
    private final SocketService service;
    private final Room room;

    private ServiceRoomPairMapper(SocketService service, Room room) {
        this.service = service;
        this.room = room;
    }

    public static f.c.e_2 create(SocketService service, Room room) {
        return new ServiceRoomPairMapper(service, room);
    }

    @Override
    public Object p(Object args) {
        // The captured room comes first and the incoming one second, so swapping them changes
        // which room each parameter receives.
        return service.loadLastMessage(room, (Room) args);
    }
}
