package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.room.Room;

/**
 * Adapter binding a SocketService so updateRoomInDb can be used as a mapping function.
 */
final class ServiceRoomLookupMapper implements f.c.e_2 {
    private final SocketService service;

    private ServiceRoomLookupMapper(SocketService service) {
        this.service = service;
    }

    public static f.c.e_2 create(SocketService service) {
        return new ServiceRoomLookupMapper(service);
    }

    @Override
    public Object p(Object args) {
        // The argument must be a Room, otherwise ClassCastException is thrown.
        return service.updateRoomInDb((Room) args);
    }
}
