package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;

/**
 * Function object for f.c.e_2 that takes a Room and returns the result of
 * SocketService.resetMessageStatus for the message captured at creation.
 */
final class RoomSendFunc implements f.c.e_2 {

    private final SocketService service;
    private final ChatMessage message;

    private RoomSendFunc(SocketService service, ChatMessage message) {
        this.service = service;
        this.message = message;
    }

    public static f.c.e_2 create(SocketService service, ChatMessage message) {
        return new RoomSendFunc(service, message);
    }

    @Override
    public Object p(Object room) {
        // The argument is cast to Room, so any other type passed in throws ClassCastException.
        return service.resetMessageStatus(message, (Room) room);
    }
}
