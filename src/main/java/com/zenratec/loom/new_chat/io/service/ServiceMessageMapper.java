/*
 * Rx mapping step that turns each emitted ChatMessage into the result of the bound service's
 * fetchRoomForMessage call.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;

final class ServiceMessageMapper implements rx.functions.Func1 {
    private final SocketService service;

    private ServiceMessageMapper(SocketService service) {
        this.service = service;
    }

    public static rx.functions.Func1 create(SocketService service) {
        return new ServiceMessageMapper(service);
    }

    @Override
    public Object call(Object p) {
        // Input that is not a ChatMessage or null throws ClassCastException.
        return service.fetchRoomForMessage((ChatMessage) p);
    }
}
