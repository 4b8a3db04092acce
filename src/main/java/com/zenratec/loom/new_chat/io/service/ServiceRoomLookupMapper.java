/*
 * Rx mapping step that turns each emitted Room into the result of updateRoomInDb on the bound
 * service.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.room.Room;

final class ServiceRoomLookupMapper implements rx.functions.Func1 {
    private final SocketService service;

    private ServiceRoomLookupMapper(SocketService service) {
        this.service = service;
    }

    public static rx.functions.Func1 create(SocketService service) {
        return new ServiceRoomLookupMapper(service);
    }

    @Override
    public Object call(Object args) {
        // The returned value becomes this step's output; a non-Room input throws
        // ClassCastException.
        return service.updateRoomInDb((Room) args);
    }
}
