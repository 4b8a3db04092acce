package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;

/**
 * Binds a service and the message to remove; the room it is removed from arrives per call.
 */
final class ServiceMessageRoomMapper implements f.c.e_2 {
    private final SocketService service;
    private final ChatMessage message;

    private ServiceMessageRoomMapper(SocketService service, ChatMessage message) {
        this.service = service;
        this.message = message;
    }

    public static f.c.e_2 create(SocketService service, ChatMessage message) {
        return new ServiceMessageRoomMapper(service, message);
    }

    @Override
    public Object p(Object args) {
        // The captured message always comes first and the incoming Room second; a non-Room
        // argument throws ClassCastException.
        return service.removeMessage(message, (Room) args);
    }
}
