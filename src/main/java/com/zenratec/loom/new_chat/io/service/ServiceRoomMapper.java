/*
 * Rx mapping step that turns each emitted Room into the result of deleteRoomFromDb on the bound
 * service.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.room.Room;

final class ServiceRoomMapper implements rx.functions.Func1 {
    private final SocketService service;

    private ServiceRoomMapper(SocketService service) {
        this.service = service;
    }

    public static rx.functions.Func1 create(SocketService service) {
        return new ServiceRoomMapper(service);
    }

    @Override
    public Object call(Object args) {
        // Input that is not a Room or null throws ClassCastException.
        return service.deleteRoomFromDb((Room) args);
    }
}
