/*
 * Rx mapping step that combines the ChatMessage it was built with and each emitted ChatMessage
 * through loadMessageRoom, returning that call's result as its output.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;

final class ServiceMessageChatMapper implements rx.functions.Func1 {
    private final SocketService service;
    private final ChatMessage message;

    private ServiceMessageChatMapper(SocketService service, ChatMessage message) {
        this.service = service;
        this.message = message;
    }

    public static rx.functions.Func1 create(SocketService service, ChatMessage message) {
        return new ServiceMessageChatMapper(service, message);
    }

    @Override
    public Object call(Object args) {
        // The captured message is the first argument and the emitted one the second; other input
        // types throw ClassCastException.
        return service.loadMessageRoom(message, (ChatMessage) args);
    }
}
