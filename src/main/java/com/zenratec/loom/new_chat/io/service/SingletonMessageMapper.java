/*
 * Shared stateless Rx mapping function that turns each emitted ChatMessage into the result of
 * SocketService.access$6700.
 */
package com.zenratec.loom.new_chat.io.service;

import com.zenratec.loom.db.entity.message.ChatMessage;

final class SingletonMessageMapper implements rx.functions.Func1 {
    private static final SingletonMessageMapper INSTANCE = new SingletonMessageMapper();

    private SingletonMessageMapper() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object p) {
        // The result becomes this step's output; input that is not a ChatMessage or null throws
        // ClassCastException.
        return SocketService.access$6700((ChatMessage) p);
    }
}
