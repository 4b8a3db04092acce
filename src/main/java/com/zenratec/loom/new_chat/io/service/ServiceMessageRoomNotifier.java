/*
 * Rx callback that keeps one ChatMessage and, for each emitted Room, calls persistRoomUpdate on
 * the bound service with that message and room.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;

final class ServiceMessageRoomNotifier implements rx.functions.Action1 {
    private final SocketService service;
    private final ChatMessage message;

    /**
     * The message is fixed at construction, so each emitted Room is paired with the same message.
     */
    private ServiceMessageRoomNotifier(SocketService service, ChatMessage message) {
        this.service = service;
        this.message = message;
    }

    public static rx.functions.Action1 create(SocketService service, ChatMessage message) {
        return new ServiceMessageRoomNotifier(service, message);
    }

    @Override
    public void call(Object p) {
        // An emission that is not a Room or null throws ClassCastException.
        service.persistRoomUpdate(message, (Room) p);
    }
}
