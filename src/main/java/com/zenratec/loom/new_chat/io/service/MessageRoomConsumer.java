/*
 * Rx callback that binds a ChatMessage and a Room when it is created and forwards both, together
 * with each emitted Room, to SocketService.access$4900.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;

final class MessageRoomConsumer implements rx.functions.Action1 {
    private final ChatMessage message;
    private final Room room;

    private MessageRoomConsumer(ChatMessage message, Room room) {
        this.message = message;
        this.room = room;
    }

    public static rx.functions.Action1 create(ChatMessage message, Room room) {
        return new MessageRoomConsumer(message, room);
    }

    @Override
    public void call(Object p) {
        // The bound room and the emitted room are passed as separate arguments; a non-Room
        // emission throws ClassCastException.
        SocketService.access$4900(message, room, (Room) p);
    }
}
