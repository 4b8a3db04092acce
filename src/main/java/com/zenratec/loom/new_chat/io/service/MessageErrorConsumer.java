/*
 * Error callback for an Rx subscription that keeps the ChatMessage it was created for and hands
 * it, with the failure, to SocketService.access$5000.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;

final class MessageErrorConsumer implements rx.functions.Action1 {
    private final ChatMessage message;

    private MessageErrorConsumer(ChatMessage message) {
        this.message = message;
    }

    public static rx.functions.Action1 create(ChatMessage message) {
        return new MessageErrorConsumer(message);
    }

    @Override
    public void call(Object p) {
        // A null error passes the cast as is; any value that is not a Throwable throws
        // ClassCastException.
        SocketService.access$5000(message, (Throwable) p);
    }
}
