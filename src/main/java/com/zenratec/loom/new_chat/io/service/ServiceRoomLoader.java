package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.room.Room;

/**
 * Adapter binding a SocketService so insertRoomIfAbsent can be used as a mapping function.
 */
final class ServiceRoomLoader implements f.c.e_2 {
    private final SocketService service;

    private ServiceRoomLoader(SocketService service) {
        this.service = service;
    }

    public static f.c.e_2 create(SocketService service) {
        return new ServiceRoomLoader(service);
    }

    @Override
    public Object p(Object args) {
        // The argument must be a Room, otherwise ClassCastException is thrown.
        return service.insertRoomIfAbsent((Room) args);
    }
}
