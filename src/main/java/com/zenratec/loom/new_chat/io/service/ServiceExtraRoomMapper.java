/*
 * Rx mapping step that captures a service, a RoomExtra and a Room, then turns each emitted
 * ChatMessage into the result of updateRoomLastMessage for that RoomExtra and Room.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.room.RoomExtra;

final class ServiceExtraRoomMapper implements rx.functions.Func1 {
    private final SocketService service;
    private final RoomExtra roomExtra;
    private final Room room;

    private ServiceExtraRoomMapper(SocketService service, RoomExtra roomExtra, Room room) {
        this.service = service;
        this.roomExtra = roomExtra;
        this.room = room;
    }

    /**
     * Each call builds a new instance with its own captured references, so one pipeline's values
     * do not leak into another.
     */
    public static rx.functions.Func1 create(SocketService service, RoomExtra roomExtra, Room room) {
        return new ServiceExtraRoomMapper(service, roomExtra, room);
    }

    @Override
    public Object call(Object args) {
        // The return value becomes this step's output; input that is not a ChatMessage or null
        // throws ClassCastException.
        return service.updateRoomLastMessage(roomExtra, room, (ChatMessage) args);
    }
}
