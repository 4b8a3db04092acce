package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;

/**
 * Function object for f.c.e_2 that takes a Room and returns the result of
 * SocketService.saveRoomWithMessage for the message captured at creation.
 */
final class RoomSaveFunc implements f.c.e_2 {

    private final SocketService service;
    private final ChatMessage message;

    private RoomSaveFunc(SocketService service, ChatMessage message) {
        this.service = service;
        this.message = message;
    }

    public static f.c.e_2 create(SocketService service, ChatMessage message) {
        return new RoomSaveFunc(service, message);
    }

    @Override
    public Object p(Object room) {
        // The argument is cast to Room, so any other type passed in throws ClassCastException.
        return service.saveRoomWithMessage(message, (Room) room);
    }
}
