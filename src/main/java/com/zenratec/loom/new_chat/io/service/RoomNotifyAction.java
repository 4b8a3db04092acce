package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;

/**
 * Action for rx.functions.Action1 that calls the static SocketService.removeMessage with the captured message
 * and the Room it receives.
 */
final class RoomNotifyAction implements rx.functions.Action1 {

    private final ChatMessage message;

    private RoomNotifyAction(ChatMessage message) {
        this.message = message;
    }

    public static rx.functions.Action1 create(ChatMessage message) {
        return new RoomNotifyAction(message);
    }

    @Override
    public void call(Object room) {
        // Nothing is returned; the cast to Room throws on any other argument type.
        SocketService.removeMessage(message, (Room) room);
    }
}
