package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;

/**
 * Function object for rx.functions.Func1 that takes a Room and returns the result of
 * SocketService.saveRoomWithMessage for the message captured at creation.
 */
final class RoomSaveFunc implements rx.functions.Func1 {

    private final SocketService service;
    private final ChatMessage message;

    private RoomSaveFunc(SocketService service, ChatMessage message) {
        this.service = service;
        this.message = message;
    }

    public static rx.functions.Func1 create(SocketService service, ChatMessage message) {
        return new RoomSaveFunc(service, message);
    }

    @Override
    public Object call(Object room) {
        // The argument is cast to Room, so any other type passed in throws ClassCastException.
        return service.saveRoomWithMessage(message, (Room) room);
    }
}
