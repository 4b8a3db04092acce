/*
 * Rx mapping step that keeps one ChatMessage and, for each emitted Room, returns the result of
 * removeUnreadMessage for that message and room.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;

final class ServiceMessageRoomLoader implements rx.functions.Func1 {
    private final SocketService service;
    private final ChatMessage message;

    /**
     * The message is fixed at construction, so each emitted Room is paired with the same message.
     */
    private ServiceMessageRoomLoader(SocketService service, ChatMessage message) {
        this.service = service;
        this.message = message;
    }

    public static rx.functions.Func1 create(SocketService service, ChatMessage message) {
        return new ServiceMessageRoomLoader(service, message);
    }

    @Override
    public Object call(Object args) {
        // Input that is not a Room or null throws ClassCastException.
        return service.removeUnreadMessage(message, (Room) args);
    }
}
