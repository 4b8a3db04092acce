/*
 * Rx mapping step that keeps one ChatMessage and, for each Room emitted upstream, returns the
 * result of appendMessageToRoom for that message and room.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;

final class ServiceMessageHandler implements rx.functions.Func1 {
    private final SocketService service;
    private final ChatMessage message;

    /**
     * The message is fixed at construction, so one instance serves one message across every Room
     * it sees.
     */
    private ServiceMessageHandler(SocketService service, ChatMessage message) {
        this.service = service;
        this.message = message;
    }

    public static rx.functions.Func1 create(SocketService service, ChatMessage message) {
        return new ServiceMessageHandler(service, message);
    }

    @Override
    public Object call(Object args) {
        // Input that is not a Room or null throws ClassCastException.
        return service.appendMessageToRoom(message, (Room) args);
    }
}
