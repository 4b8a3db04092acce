/*
 * Rx callback that, for each emitted ChatMessage, calls acknowledgeMessage on the bound service
 * with the argument array captured when the callback was created.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;

final class ServiceMessageArgsConsumer implements rx.functions.Action1 {
    private final SocketService service;
    private final Object[] args;

    private ServiceMessageArgsConsumer(SocketService service, Object[] args) {
        this.service = service;
        this.args = args;
    }

    public static rx.functions.Action1 create(SocketService service, Object[] args) {
        return new ServiceMessageArgsConsumer(service, args);
    }

    @Override
    public void call(Object p) {
        // The array comes first and the emitted message second; a non-ChatMessage emission throws
        // ClassCastException.
        service.acknowledgeMessage(args, (ChatMessage) p);
    }
}
